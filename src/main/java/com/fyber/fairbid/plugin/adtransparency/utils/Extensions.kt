/*
 * Rewrites jar files in place and tests jar names against TpnInfo records for a bytecode rewriting
 * step that uses Javassist classes. addClasses keeps the jar's existing entries except those
 * replaced by the given classes, then adds those classes from a temporary directory.
 * getMediationNetwork and shouldProcess apply the same file-name test. markSnooped and
 * wasAlreadyVisited share one annotation name, so a behavior marked by the first is reported by
 * the second.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.fyber.fairbid.plugin.MediationNetwork
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javassist.CannotCompileException
import javassist.CtBehavior
import javassist.CtClass
import javassist.bytecode.AnnotationsAttribute
import javassist.bytecode.annotation.Annotation

private const val SNOOPED_ANNOTATION = "com.fyber.fairbid.adtransparency.SnoopysBeenHere"

/**
 * The jar is moved to a temporary path and rebuilt at its own path, so on return this File holds
 * the old entries plus the new classes.
 */
@Throws(IOException::class, CannotCompileException::class)
fun File.addClasses(files: Collection<CtClass>): File {
    // createTempFile makes a file, mkdirs on it does nothing, and delete frees the unique path, so
    // the rename or copy target does not exist.
    val inputJar = File.createTempFile(name, null).apply {
        mkdirs()
        delete()
    }

    // Fall back to copying when the rename fails
    if (!renameTo(inputJar)) {
        // copyTo refuses an existing target, which the deletion above prevents, and a failed copy
        // is rethrown wrapped.
        runCatching {
            copyTo(inputJar)
        }.exceptionOrNull()?.let { throwable: Throwable ->
            throw RuntimeException("Could not rename the file ${this.absolutePath} to ${inputJar.absolutePath}", throwable)
        }
    }

    val buffer = ByteArray(1024)

    val zis = ZipInputStream(FileInputStream(inputJar))
    val zos = ZipOutputStream(FileOutputStream(this))
    var zipEntry = zis.nextEntry

    //get files paths in the classpath
    val classNames = files.map { it.toJarPath() }
    while (zipEntry != null) {
        if (!zipEntry.isDirectory) {
            // Entries named like a replacement class are dropped so each class is written once
            // below, since ZipOutputStream rejects duplicate names; directory entries are not
            // carried over.
            val entryName = zipEntry.name.takeIf { !classNames.contains(it) }
            if (entryName != null) {
                zos.putNextEntry(ZipEntry(entryName))
                var len: Int = zis.read(buffer)
                while (len > 0) {
                    zos.write(buffer, 0, len)
                    len = zis.read(buffer)
                }
            }
        }
        zipEntry = zis.nextEntry
    }

    // The order is reversed here, so the temporary path ends up as an empty directory, into which
    // writeFile lays the classes out by package.
    val tempDirJar = File.createTempFile(name, null).apply {
        delete()
        mkdirs()
    }

    files.forEach {
        it.writeFile(tempDirJar.absolutePath)
    }

    val fileList = listFilesForFolder(tempDirJar, mutableListOf())

    for (file in fileList) {
        if (!file.isDirectory) {
            val fileInputStream = FileInputStream(file)

            var entryName = file.absolutePath
            // Strips the directory prefix and its separator, so /tmp/x1/com/a/B.class becomes
            // com/a/B.class.
            entryName = entryName.substring(tempDirJar.absolutePath.length + 1)
            zos.putNextEntry(ZipEntry(entryName))

            var len: Int = fileInputStream.read(buffer)
            while (len > 0) {
                zos.write(buffer, 0, len)
                len = fileInputStream.read(buffer)
            }
            fileInputStream.close()

        }
    }
    zis.close()
    zos.close()
    tempDirJar.deleteRecursively()
    inputJar.delete()

    return this
}


fun File.getListOfClasses(): List<String> {
    val listOfClasses = mutableListOf<String>()
    val zipInputStream = ZipInputStream(FileInputStream(this))
    var zipEntry = zipInputStream.nextEntry
    while (zipEntry != null) {
        if (!zipEntry.isDirectory && zipEntry.name.endsWith(".class")) {
            // Slashes become dots and the suffix stays, so com/a/B.class gives com.a.B.class.
            listOfClasses.add(zipEntry.name.replace('/', '.'))
        }
        zipEntry = zipInputStream.nextEntry
    }
    zipInputStream.close()

    return listOfClasses
}


/**
 * Returns the key of the first map entry, in iteration order, that holds a TpnInfo matching the
 * file name, or null if none matches; the release pattern counts only for com.fyber:fairbid-sdk,
 * matching e.g. fairbid-sdk-release.jar.
 */
fun File.getMediationNetwork(tpnInfoCollector: TpnInfoCollector): MediationNetwork? {
    for (entry in tpnInfoCollector.tpnInfoMap.entries) {
        for (tpnInfo in entry.value) {
            val containsJar = name.contains("${tpnInfo.name}-${tpnInfo.version}") || name.contains("${tpnInfo.group}:${tpnInfo.name}:${tpnInfo.version}")
            val releaseCheck = Regex(".*${tpnInfo.name}-release.*\\.jar").matches(name) && tpnInfo.name == "fairbid-sdk" && tpnInfo.group == "com.fyber"
            if (containsJar || releaseCheck) {
                return entry.key
            }
        }
    }
    return null
}

/**
 * Recurses depth-first and adds only regular files to the given list, which it also returns;
 * listFiles gives null for a non-directory, which adds nothing.
 */
fun listFilesForFolder(folder: File, files: MutableList<File>): List<File> {

    folder.listFiles()?.forEach { fileEntry ->
        if (fileEntry.isDirectory) {
            listFilesForFolder(fileEntry, files)
        } else if (fileEntry.isFile) {
            files.add(fileEntry)
        }
    }
    return files
}

/**
 * Reuses an existing visible annotations attribute so its other annotations are kept, or else
 * attaches a new one built on the same constant pool.
 */
fun CtBehavior.markSnooped() {
    val constPool = methodInfo.constPool
    val newAnnotation = Annotation(SNOOPED_ANNOTATION, constPool)
    val annotationsAttribute = methodInfo.getAttribute(AnnotationsAttribute.visibleTag) as? AnnotationsAttribute
    if (annotationsAttribute != null) {
        annotationsAttribute.addAnnotation(newAnnotation)
    } else {
        AnnotationsAttribute(constPool, AnnotationsAttribute.visibleTag)
            .let {
                it.addAnnotation(newAnnotation)
                methodInfo.addAttribute(it)
            }
    }
}

/**
 * Applies the same name test as getMediationNetwork but without the network lookup.
 */
fun File.shouldProcess(list: List<TpnInfoCollector.TpnInfo>): Boolean {
    if (list.isEmpty()) return false
    return list.any { tpnInfo ->
        val containsJar = name.contains("${tpnInfo.name}-${tpnInfo.version}") || name.contains("${tpnInfo.group}:${tpnInfo.name}:${tpnInfo.version}")
        val releaseCheck = Regex(".*${tpnInfo.name}-release.*\\.jar").matches(name) && tpnInfo.name == "fairbid-sdk" && tpnInfo.group == "com.fyber"
        return@any containsJar || releaseCheck
    }
}

fun Throwable.stackTraceToString(): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    printStackTrace(pw)
    pw.flush()
    return sw.toString()
}

fun CtBehavior.wasAlreadyVisited() = hasAnnotation(SNOOPED_ANNOTATION)
fun String.toJavassist(surroundWithTryCatch: Boolean = true) = if (surroundWithTryCatch) {
    """try {
            |    $this
            |} catch (Throwable t) {
            |    if (com.fyber.fairbid.internal.Logger.isEnabled()) {
            |        com.fyber.fairbid.internal.Logger.trace("Error in injected code", t);
            |    }
            |}""".trimMargin().replace("@", "\$")
} else {
    replace("@", "\$")
}
