/*
 * The transform consumes the classes of the project, subprojects and external libraries, so every
 * input has to be copied to an output to stay in the build. One ClassPool spans the boot classpath
 * and every input before any jar is processed, so classes from any jar and from android.* resolve.
 * Jars go through InjectionCommonProcess and directories are copied unchanged. The process then
 * writes its generated classes into an InjectionStatus output, and its final check runs last.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.BaseExtension
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.getMediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.shouldProcess
import javassist.ClassPool
import org.gradle.api.Project

/**
 * The transform registered on old Android Gradle plugins: every jar of the app goes through
 * InjectionCommonProcess, and InjectionStatus is written beside them.
 */
class FairBidTransformer(
    private val project: Project,
    private val baseExtension: BaseExtension,
    private val tpnInfoCollector: TpnInfoCollector,
    private val currentFairBidVersion: String,
    private val agpVersion: String,
) : Transform() {

    override fun getName(): String = "fairBidTransformer"

    override fun getInputTypes(): MutableSet<QualifiedContent.ContentType> =
        mutableSetOf(QualifiedContent.DefaultContentType.CLASSES)

    override fun getScopes(): MutableSet<in QualifiedContent.Scope> = mutableSetOf(
        QualifiedContent.Scope.PROJECT,
        QualifiedContent.Scope.SUB_PROJECTS,
        QualifiedContent.Scope.EXTERNAL_LIBRARIES
    )

    /**
     * Not incremental, so each run receives every input and rewrites all outputs.
     */
    override fun isIncremental(): Boolean = false

    override fun transform(transformInvocation: TransformInvocation) {
        val outputProvider = transformInvocation.outputProvider
        val inputs = transformInvocation.inputs

        // ClassPool(true) starts from the JVM's system class path; the appends below add Android's
        // boot classpath and every input.
        val pool = ClassPool(true)
        baseExtension.bootClasspath.forEach { pool.appendClassPath(it.absolutePath) }
        inputs.forEach { input ->
            input.jarInputs.forEach { pool.appendClassPath(it.file.absolutePath) }
            input.directoryInputs.forEach { pool.appendClassPath(it.file.absolutePath) }
        }

        // An absent network property is passed as an empty string. failIfInjectionProblem is true
        // only for the text "true" in any case, so TRUE gives true, while yes or an absent
        // property gives false.
        val process = InjectionCommonProcess(
            tpnInfoCollector,
            "FairBidTransformer",
            currentFairBidVersion,
            agpVersion,
            project.gradle.gradleVersion,
            project.findProperty("failIfInjectionProblemWithNetwork")?.toString() ?: "",
            project.findProperty("failIfInjectionProblem")?.toString().toBoolean()
        ) { message, logLevel ->
            when (logLevel) {
                // Gradle shows info messages only when the build runs with --info or more verbose
                // logging.
                LogLevel.INFO -> project.logger.info(message)
                LogLevel.WARN -> project.logger.warn(message)
                LogLevel.ERROR -> project.logger.error(message)
            }
        }

        inputs.forEach { input ->
            input.jarInputs.forEach { jarInput ->
                process.processInput(jarInput, pool, JarInput::shouldProcess, { it.file }, JarInput::getMediationNetwork) {
                    val destination = outputProvider.getContentLocation(it.name, it.contentTypes, it.scopes, Format.JAR)
                    it.file.copyTo(destination, overwrite = true).absolutePath
                }
            }
            // Class directories skip the process; each is copied as it is to its directory output.
            input.directoryInputs.forEach {
                val destination = outputProvider.getContentLocation(it.name, it.contentTypes, it.scopes, Format.DIRECTORY)
                it.file.copyRecursively(destination, overwrite = true)
            }
        }

        // Uses the transform's own input types with PROJECT scope, so the status classes form one
        // directory output named InjectionStatus.
        val statusDirectory = outputProvider.getContentLocation(
            "InjectionStatus", inputTypes, mutableSetOf(QualifiedContent.Scope.PROJECT), Format.DIRECTORY
        )
        // Each class the process hands over is written under its package folders in that
        // directory; the second callback argument is unused.
        process.generateControllingClass(pool) { ctClass, _ -> ctClass.writeFile(statusDirectory.absolutePath) }

        // Runs after every jar, every directory and the status classes have been written.
        process.checkInjectionFinalStatus()
    }
}
