/*
 * Helpers for the jar transform: converting between Javassist class names and jar entry paths,
 * matching a jar to its mediation network, and rewriting a jar in place without given entries.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.android.build.api.transform.JarInput
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.TpnMappings
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javassist.CtClass
import org.gradle.api.artifacts.DependencyResolveDetails

/**
 * Turns slashes into dots and adds the suffix, so "a/b/C" becomes "a.b.C.class"; toJarPath below
 * does the reverse.
 */
fun CtClass.asClassFileName() = "${name.replace('/', '.')}.class"

fun JarInput.getListOfClasses(): List<String> {
    return file.getListOfClasses()
}

/**
 * Scans every network's entries in map order and returns the first network that matches; null
 * means no match or no file.
 */
fun JarInput.getMediationNetwork(tpnInfoCollector: TpnInfoCollector): MediationNetwork? {
    file?.let { input ->
        tpnInfoCollector.tpnInfoMap.forEach {
            it.value.forEach { tpnInfo ->
                val matchesLibraryFileName = input.name.contains("${tpnInfo.name}-${tpnInfo.version}")
                val matchesLibraryDependencyNotation =
                    this.name.contains("${tpnInfo.group}:${tpnInfo.name}:${tpnInfo.version}")
                // The release-jar name pattern counts only for the com.fyber fairbid-sdk entry.
                val matchesFairbidMediationJar =
                    input.name.matches(Regex(".*${tpnInfo.name}-release.*\\.jar"))
                            && tpnInfo.name == "fairbid-sdk"
                            && tpnInfo.group == "com.fyber"

                if (matchesLibraryFileName || matchesLibraryDependencyNotation || matchesFairbidMediationJar) {
                    return it.key
                }
            }
        }
    }

    return null
}

/**
 * True when "group:name" of the requested module is the first item of any pair in packageToTpn.
 */
fun DependencyResolveDetails.isFairBidMediation(): Boolean =
    TpnMappings.packageToTpn.any { it.first == "${requested.group}:${requested.name}" }

fun File.removeFiles(files: Collection<String>) = also {
    // The temp file is deleted right after it is created, which frees its path as the target for
    // renameTo.
    val tmpFile = File.createTempFile(name, null)
    tmpFile.mkdirs()
    tmpFile.delete()
    // If rename fails, the content is copied; if the copy fails too, a RuntimeException wraps the
    // cause.
    if (!renameTo(tmpFile)) {
        runCatching {
            copyTo(tmpFile, overwrite = false)
        }
            .onFailure { exception ->
                throw RuntimeException(
                    "Could not rename the file $absolutePath to ${tmpFile.absolutePath}",
                    exception
                )
            }
    }

    ZipInputStream(tmpFile.inputStream()).use { zin ->
        ZipOutputStream(outputStream()).use { zout ->
            while (true) {
                val entry = zin.nextEntry ?: break
                // Directory entries and names listed in files are dropped. A fresh ZipEntry
                // carries over only the entry's name.
                if (!entry.isDirectory && !files.contains(entry.name)) {
                    zout.putNextEntry(ZipEntry(entry.name))
                    val buffer = ByteArray(1024)
                    while (true) {
                        // read returns -1 at the end of the current entry, which ends this copy
                        // loop.
                        val count = zin.read(buffer)
                        if (count <= 0) {
                            break
                        }

                        zout.write(buffer, 0, count)
                    }
                }
            }
        }
    }

    // The temp copy is deleted only after both streams are closed.
    tmpFile.delete()
}

/**
 * A JarInput with no file is never processed.
 */
fun JarInput.shouldProcess(list: List<TpnInfoCollector.TpnInfo>) =
    file?.shouldProcess(list) ?: false

fun CtClass.toJarPath() = "${name.replace('.', '/')}.class"
