/*
 * Routes each library input to at most one mediation-network injector, writes the classes it
 * changes back into that input's archive, and copies the input to the destination on every path,
 * errors included. Injector instances persist across processInput calls, so their transformation
 * flags and collected versions build up over a whole run. Once all inputs are processed,
 * checkInjectionFinalStatus can fail the build for one named network, and generateControllingClass
 * writes a class recording per-network results and the plugin, AGP and Gradle versions. Failures
 * are logged and only abort when failIfInjectionProblem is set or the failing network's name
 * matches failIfInjectionProblemWithNetwork.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.MediationNetwork.APPLOVIN
import com.fyber.fairbid.plugin.MediationNetwork.CHARTBOOST
import com.fyber.fairbid.plugin.MediationNetwork.IRONSOURCE
import com.fyber.fairbid.plugin.MediationNetwork.MINTEGRAL
import com.fyber.fairbid.plugin.MediationNetwork.PANGLE
import com.fyber.fairbid.plugin.MediationNetwork.UNITYADS
import com.fyber.fairbid.plugin.MediationNetwork.VUNGLE
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.adtransparency.mediation.AppLovinInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.ChartboostInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.Injector
import com.fyber.fairbid.plugin.adtransparency.mediation.IronSourceInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.MintegralInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.PangleInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.UnityAdsInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.VungleInjector
import com.fyber.fairbid.plugin.adtransparency.utils.Helpers
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel.ERROR
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel.INFO
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector.TpnInfo
import com.fyber.fairbid.plugin.adtransparency.utils.addClasses
import com.fyber.fairbid.plugin.adtransparency.utils.asClassFileName
import com.fyber.fairbid.plugin.adtransparency.utils.getListOfClasses
import com.fyber.fairbid.plugin.adtransparency.utils.stackTraceToString

import java.io.File

import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.CtField
import javassist.Modifier
import javassist.NotFoundException
import javassist.bytecode.ClassFile

/**
 * Main class where the transformations are controlled
 * @param tpnInfoCollector Collector with infos about the mediation network maven libraries
 */
class InjectionCommonProcess(private val tpnInfoCollector: TpnInfoCollector,
                             private val sourceName: String,
                             private val currentFairBidVersion: String,
                             private val agpVersion: String,
                             private val gradleVersion: String,
                             private val failIfInjectionProblemWithNetwork: String,
                             private val failIfInjectionProblem: Boolean,
                             private val logger: (String, LogLevel) -> Unit) {

    /**
     * Order matters: setOf keeps insertion order and processInput takes the first pair whose check
     * accepts the input, so APPLOVIN wins if both it and CHARTBOOST would match. Each injector is
     * one shared instance, so state it gathers from one input is still there for later inputs and
     * for the final status class.
     */
    private val transformers: Set<Pair<MediationNetwork, Injector>> = setOf(
            APPLOVIN to AppLovinInjector(logger),
            CHARTBOOST to ChartboostInjector(logger),
            IRONSOURCE to IronSourceInjector(logger),
            MINTEGRAL to MintegralInjector(logger),
            UNITYADS to UnityAdsInjector(logger),
            VUNGLE to VungleInjector(logger),
            PANGLE to PangleInjector(logger)
    )

    companion object {
        // Used both as the generated class's fully qualified name and as the name handed to
        // actualWrite.
        private const val INJECTION_STATUS_CLASS: String = "com.fyber.fairbid.InjectionStatus"
    }

    /**
     * Generic over the input type T; the caller supplies how to decide relevance from the
     * network's TpnInfo list, how to get a File, how to find the network, and how to copy the
     * input, returning the output name.
     */
    fun <T> processInput(input: T, pool: ClassPool, shouldProcess: (T, List<TpnInfo>) -> Boolean,
                         inputConvertToFile: (T) -> File, mediationNetworkFromInput:(T, TpnInfoCollector) -> MediationNetwork?,
                         copyFileToDestination: (T) -> String) {
        logger("$sourceName - Processing jar $input", INFO)
        try {
            // At most one transformer is chosen; if none accepts the input, it is copied
            // untouched.
            transformers.firstOrNull {
                shouldProcess(input, tpnInfoCollector.getTpnInfoFor(it.first))
            }.let { networkTransformer ->
                if (networkTransformer != null) {
                    val (network, transformer) = networkTransformer
                    logger("$sourceName - Found transformer for $network", INFO)
                    val inputFile = inputConvertToFile(input)

                    // Class names in class-file form, used below to keep only transformed classes
                    // that really come from this input.
                    val classesList = inputFile.getListOfClasses()

                    // Map the classFile name to each CtClass that is going to be written
                    transformer.transform(pool, classesList).map {
                        // asClassFileName puts each CtClass into the same form as classesList so
                        // filterKeys can compare them; if two classes map to the same name, toMap
                        // keeps the later one.
                        it.asClassFileName() to it
                    }.toMap().filterKeys {
                        // Only worry about the classes we've also extracted
                        // Keys work since we directly do the name conversion earlier
                        it in classesList
                    }.let { filteredClasses ->
                        if (filteredClasses.isNotEmpty()) {
                            // The archive is rewritten in place before copyFileToDestination runs,
                            // so the copy contains the modified classes; reversing these steps
                            // would ship the originals.
                            logger("$sourceName - The $network jar contains classes that should be transformed", INFO)
                            // Rewrite all the classes
                            inputFile.addClasses(filteredClasses.values)

                            // Add the file to our outputs
                            val outputFileName = copyFileToDestination(input)
                            logger("$sourceName - Output for $network written to $outputFileName", INFO)
                        } else {
                            logger("$sourceName - The $network jar does not contain any class that should be transformed", INFO)

                            // Nothing to transform, copy the jar as is
                            copyFileToDestination(input)
                        }

                        // Every maven version known for this network is added each time one of its
                        // inputs is processed; generateControllingClass later reports a version
                        // match only when this collection holds exactly one entry.
                        if (transformer.hasMultipleMavenEntries) {
                            tpnInfoCollector.getTpnInfoFor(network).forEach {
                                transformer.versions.add(it.version)
                            }
                        }
                    }
                } else {
                    // Do not transform; this kind of library does not need to, just copy it
                    copyFileToDestination(input)
                }
            }
        } catch (e: CannotCompileException) {
            // Catch order goes from the specific javassist errors to the generic one, so each gets
            // its own message; an InjectionException from handleException is raised outside this
            // try and propagates to the caller.
            handleException(e, input, copyFileToDestination, mediationNetworkFromInput, "$sourceName - Error when injecting code - ${e.message}")
        } catch (e: NotFoundException) {
            handleException(e, input, copyFileToDestination, mediationNetworkFromInput, "$sourceName - Error in the transformer when looking for a class - ${e.message}")
        } catch (e: Exception) {
            handleException(e, input, copyFileToDestination, mediationNetworkFromInput, "$sourceName - Error in the transformer - ${e.message}")
        }
    }

    /**
     * Logs, copies the input, then decides whether to abort. A null network can only abort through
     * failIfInjectionProblem, because a non-null string never equals null, even ignoring case.
     */
    private fun <T> handleException(e: Exception, input: T, copyFileToDestination: (T) -> String,
                                    mediationNetworkFromInput:(T, TpnInfoCollector) -> MediationNetwork?, message: String) {
        logger("$message\n${e.stackTraceToString()}", ERROR)
        // Copy file to destination dir even on error
        copyFileToDestination(input)

        mediationNetworkFromInput(input, tpnInfoCollector).let { network ->
            // Check if build should fail
            if (failIfInjectionProblem || failIfInjectionProblemWithNetwork.equals(other = network?.tpnName, ignoreCase = true)) {
                throw InjectionException("Error when injecting code", e)
            }
        }
    }

    /**
     * Meant to run after every input is processed, since isNetworkFullyTransformed reflects all
     * the inputs seen so far. It compares the configured name with the injector's canonicalName,
     * while handleException compares it with tpnName.
     */
    @Throws(InjectionException::class)
    fun checkInjectionFinalStatus() {
        transformers.forEach{
            val tpn: String = it.second.network.canonicalName

            // Check if the network is included in the failIfInjectionProblemWithNetwork string and the network is not fully transformed. If yes, fail build.
            if (failIfInjectionProblemWithNetwork.equals(other = tpn, ignoreCase = true) && !it.second.isNetworkFullyTransformed) {
                throw InjectionException("Error when injecting code - Network '$tpn' needs changes!")
            }
        }
    }

    /**
     * Builds the status class in memory and passes it to actualWrite; any error is only logged, so
     * the build continues without this class.
     */
    fun generateControllingClass(pool: ClassPool, actualWrite: (CtClass, String) -> Unit) {
        try {
            logger("$sourceName - Creating new controlling class…", INFO)

            // A non-interface class with no explicit superclass, created directly in the shared
            // pool.
            val controllingClass = pool.makeClass(ClassFile(false, INJECTION_STATUS_CLASS, null), false)

            // Clears any fields the class already holds, so only the fields added below are
            // present.
            controllingClass.fields.forEach {
                controllingClass.removeField(it)
            }

            transformers.forEach {
                val networkField = CtField(CtClass.booleanType, it.second.network.canonicalName, controllingClass)
                networkField.modifiers = Modifier.PRIVATE or Modifier.STATIC
                // The initializer is Java source text, so the boolean becomes the literal "true"
                // or "false".
                controllingClass.addField(networkField, it.second.isNetworkFullyTransformed.toString())

                val networkVersionField = CtField(CtClass.booleanType, "${it.second.network.canonicalName}VersionMatch", controllingClass)
                networkVersionField.modifiers = Modifier.PRIVATE or Modifier.STATIC
                // With multiple maven entries, one collected version gives true, while two
                // different versions, or none collected, give false.
                val isMatchVersion = if (it.second.hasMultipleMavenEntries) {
                    it.second.versions.size == 1
                } else {
                    true // if the network has no multiple Maven entries, we assume it matches the version
                }
                controllingClass.addField(networkVersionField, isMatchVersion.toString())
            }

            val pluginVersionField = CtField(pool["java.lang.String"], "pluginVersion", controllingClass)
            pluginVersionField.modifiers = Modifier.PRIVATE or Modifier.STATIC
            // The quotes make the initializer a Java string literal; the version text goes in as
            // is, with no escaping.
            controllingClass.addField(pluginVersionField, "\"$currentFairBidVersion\"")

            val agpVersionField = CtField(pool["java.lang.String"], "agpVersion", controllingClass)
            agpVersionField.modifiers = Modifier.PRIVATE or Modifier.STATIC
            // The AGP and Gradle versions go through Helpers.sanitizeVersion before being
            // embedded, unlike the plugin version above.
            controllingClass.addField(agpVersionField, "\"${Helpers.sanitizeVersion(agpVersion)}\"")

            val gradleVersionField = CtField(pool["java.lang.String"], "gradleVersion", controllingClass)
            gradleVersionField.modifiers = Modifier.PRIVATE or Modifier.STATIC
            controllingClass.addField(gradleVersionField, "\"${Helpers.sanitizeVersion(gradleVersion)}\"")

            actualWrite(controllingClass, INJECTION_STATUS_CLASS)

            logger("$sourceName - Output for $INJECTION_STATUS_CLASS written", INFO)
        } catch (e: Exception) {
            logger("$sourceName - There was an error creating InjectionStatus class: \n${e.stackTraceToString()}", ERROR)
        }
    }
}
