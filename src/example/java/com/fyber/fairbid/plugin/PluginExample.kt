/*
 * Drives FairBidSdkPlugin outside Gradle. GradleHost answers Gradle and Android Gradle plugin
 * calls through Mockito mocks whose default answer is a function, so only the calls the plugin
 * makes get values and the rest return null. The steps must run in order. Applying the plugin runs
 * its configuration and withId actions at once, which fills resolveActions and transform. resolve
 * then feeds those actions, and runTransform needs the captured transform.
 */
package com.fyber.fairbid.plugin

import android.webkit.WebView
import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import com.android.build.gradle.BaseExtension
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.ConfigurationContainer
import org.gradle.api.artifacts.DependencyResolveDetails
import org.gradle.api.artifacts.ModuleVersionSelector
import org.gradle.api.artifacts.ResolutionStrategy
import org.gradle.api.invocation.Gradle
import org.gradle.api.logging.Logger
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.plugins.PluginContainer
import org.mockito.Mockito
import org.mockito.invocation.InvocationOnMock

/**
 * Every call on the mock, stubbed or not, goes to answer, and its result becomes the call's return
 * value.
 */
private inline fun <reified T> mockOf(noinline answer: (InvocationOnMock) -> Any?): T = Mockito.mock(T::class.java, answer)

/**
 * Gradle's and the Android Gradle plugin's part, played with Mockito: a project with an "android"
 * extension and the given Gradle properties, its dependency resolution, and one run of the
 * transform registered on it.
 */
class GradleHost(properties: Map<String, String> = emptyMap()) {
    // Set when the plugin calls registerTransform on the android extension; runTransform uses it
    // with !!, so it throws if nothing was registered.
    var transform: Transform? = null
    // Filled by the plugin's eachDependency calls; resolve runs the kept actions in registration
    // order on one mocked request.
    private val resolveActions = mutableListOf<Action<in DependencyResolveDetails>>()

    private val android: BaseExtension = mockOf { invocation ->
        when (invocation.method.name) {
            "getBootClasspath" -> listOf(File(WebView::class.java.protectionDomain.codeSource.location.toURI()))
            "registerTransform" -> null.also { transform = invocation.arguments[0] as Transform }
            else -> null
        }
    }
    // Only single-argument info, warn and error calls print, prefixed by the upper-cased level,
    // e.g. "WARN message"; every other call is dropped.
    private val logger: Logger = mockOf { invocation ->
        if (invocation.method.name in setOf("info", "warn", "error") && invocation.arguments.size == 1) {
            println("${invocation.method.name.uppercase()} ${invocation.arguments[0]}")
        }
        null
    }
    private val strategy: ResolutionStrategy = mockOf { invocation ->
        if (invocation.method.name == "eachDependency") {
            @Suppress("UNCHECKED_CAST")
            resolveActions += invocation.arguments[0] as Action<in DependencyResolveDetails>
        }
        // Every call returns the strategy itself, so chained calls keep reaching this answer.
        invocation.mock
    }
    private val configuration: Configuration = mockOf { if (it.method.name == "getResolutionStrategy") strategy else null }
    private val configurations: ConfigurationContainer = mockOf { invocation ->
        @Suppress("UNCHECKED_CAST")
        (invocation.arguments.singleOrNull() as? Action<Configuration>)?.takeIf { invocation.method.name == "all" }?.execute(configuration)
        null
    }
    private val plugins: PluginContainer = mockOf { invocation ->
        @Suppress("UNCHECKED_CAST")
        if (invocation.method.name == "withId" && invocation.arguments[0] == "com.android.application") {
            (invocation.arguments[1] as Action<Plugin<*>>).execute(Mockito.mock(Plugin::class.java))
        }
        null
    }
    private val extensions: ExtensionContainer = mockOf { if (it.method.name == "findByName" && it.arguments[0] == "android") android else null }
    // getGradleVersion is the only Gradle call answered; FairBidTransformer passes the value to
    // InjectionCommonProcess.
    private val gradle: Gradle = mockOf { if (it.method.name == "getGradleVersion") "7.5.1" else null }

    val project: Project = mockOf { invocation ->
        when (invocation.method.name) {
            "getExtensions" -> extensions
            "getLogger" -> logger
            "getGradle" -> gradle
            "getPlugins" -> plugins
            "getConfigurations" -> configurations
            "findProperty" -> properties[invocation.arguments[0]]
            else -> null
        }
    }

    /** Resolves "group:name:version" as one of the project's dependencies. */
    fun resolve(notation: String) {
        // The notation needs at least three colon-separated parts, or destructuring throws; parts
        // after the third are ignored. "com.unity3d.ads:unity-ads:4.9.2" gives group
        // com.unity3d.ads, name unity-ads and version 4.9.2.
        val (group, name, version) = notation.split(":")
        val requested: ModuleVersionSelector = mockOf {
            when (it.method.name) { "getGroup" -> group; "getName" -> name; "getVersion" -> version; else -> null }
        }
        // Only getRequested is answered; every other call on the details returns null.
        val details: DependencyResolveDetails = mockOf { if (it.method.name == "getRequested") requested else null }
        resolveActions.forEach { it.execute(details) }
    }

    // Every input is presented as external-library classes, whatever the file holds. getName is
    // the file name, which the output provider in runTransform turns into the output path.
    private inline fun <reified T : QualifiedContent> content(file: File): T = mockOf {
        when (it.method.name) {
            "getFile" -> file
            "toString" -> file.path
            "getName" -> file.name
            "getContentTypes" -> setOf(QualifiedContent.DefaultContentType.CLASSES)
            "getScopes" -> mutableSetOf(QualifiedContent.Scope.EXTERNAL_LIBRARIES)
            else -> null
        }
    }

    /** Runs the registered transform over jars and class directories; each output goes to output/<its name>. */
    fun runTransform(output: File, vararg inputs: File) {
        // Anything that is not an existing directory, including a missing path, counts as a jar.
        val (directories, jars) = inputs.partition { it.isDirectory }
        val input: TransformInput = mockOf {
            when (it.method.name) {
                "getJarInputs" -> jars.map { jar -> content<JarInput>(jar) }
                "getDirectoryInputs" -> directories.map { directory -> content<DirectoryInput>(directory) }
                else -> null
            }
        }
        val outputProvider: TransformOutputProvider = mockOf {
            // The location depends only on the name: output/<input name> for jars and directories,
            // and output/InjectionStatus for the status classes. Content types, scopes and format
            // are ignored.
            if (it.method.name == "getContentLocation") File(output, it.arguments[0] as String) else null
        }
        // The invocation holds one TransformInput that contains every jar and directory given.
        transform!!.transform(mockOf<TransformInvocation> {
            when (it.method.name) { "getInputs" -> listOf(input); "getOutputProvider" -> outputProvider; else -> null }
        })
    }
}

/**
 * Applies the plugin to a project played by GradleHost, resolves the mediation dependency that the
 * jar's name gives (e.g. unity-ads-4.9.2.jar), and runs the registered transform over a copy of the
 * jar named as the first argument.
 */
fun main(args: Array<String>) {
    val jar = File(args[0])
    val host = GradleHost()
    FairBidSdkPlugin().apply(host.project)
    println("Registered transform: ${host.transform?.name}")

    // Picks the first mapping whose artifact name plus "-" starts the jar name:
    // unity-ads-4.9.2.jar matches com.unity3d.ads:unity-ads. first throws when nothing matches.
    val artifact = TpnMappings.packageToTpn.map { it.first }.first { jar.name.startsWith(it.substringAfter(':') + "-") }
    // Stripping "unity-ads-" and ".jar" leaves 4.9.2, so resolve receives
    // com.unity3d.ads:unity-ads:4.9.2.
    host.resolve("$artifact:${jar.name.removePrefix(artifact.substringAfter(':') + "-").removeSuffix(".jar")}")

    // A fresh temporary directory holds the copied input and all outputs, so copyTo never meets an
    // existing file.
    val work = Files.createTempDirectory("fairbid-transform").toFile()
    val output = File(work, "output")
    host.runTransform(output, jar.copyTo(File(work, "input/${jar.name}")))

    println("Rewritten jar: ${File(output, jar.name)}")
    val statusDirectory = File(output, "InjectionStatus")
    println("InjectionStatus: $statusDirectory")
    // CtClass.writeFile, which the transformer uses for the status classes, writes under package
    // folders, so a loader rooted at this directory finds com.fyber.fairbid.InjectionStatus.
    val status = URLClassLoader(arrayOf(statusDirectory.toURI().toURL())).loadClass("com.fyber.fairbid.InjectionStatus")
    status.declaredFields.forEach {
        it.isAccessible = true
        // get(null) reads each field as a static one; isAccessible lets private fields be read.
        println("  ${it.name} = ${it.get(null)}")
    }
}
