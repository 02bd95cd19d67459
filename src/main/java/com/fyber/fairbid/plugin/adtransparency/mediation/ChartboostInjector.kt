/*
 * Rewrites the Chartboost rewarded and interstitial ad classes with Javassist so that their show
 * method first reports the ad type and load parameters to an interceptor. transform runs
 * ChartboostClassesIdentifier over the jar before it reads that object's field names to build the
 * injected source. Each listed class found in the jar is fetched from the pool and injected.
 * Classes that come back from the injection are returned to the caller, and absent classes only
 * log a warning.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.ChartboostClassesIdentifier
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

class ChartboostInjector(logger: (message: String, logLevel: LogLevel) -> Unit) :
    Injector(logger) {

    override val network: MediationNetwork
        get() = MediationNetwork.CHARTBOOST

    override val classesToTransform: Set<String>
        get() = setOf(
            rewardedClass,
            interstitialClass,
        )

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        val result = mutableListOf<CtClass>()

        ChartboostClassesIdentifier.identifyClassesInJar(
            pool,
            allClassesInJar,
            logger,
        )
        // A class counts as present when any jar entry contains its name as a substring, not only
        // when an entry matches it exactly.
        listOfClasses.forEach { (className, adType) ->
            if (allClassesInJar.any { it.contains(className) }) {
                val clazz = pool.get(className)

                clazz.injectMethod({ ctClass ->
                   "show" to ctClass.declaredMethods.find { it.name == "show" }
                },
                { ctMethod, _ ->
                    val appRequest = "this.getApi().${ChartboostClassesIdentifier.fieldToAccessAdSessionManager}.${ChartboostClassesIdentifier.fieldToAccessAppRequest}"
                    // The ad unit is one more field read on the same app-request expression, so
                    // both arguments follow one chain starting from getApi().
                    val adUnit = "$appRequest.${ChartboostClassesIdentifier.fieldToAccessAdUnit}"

                    // Reports the ad type and load parameters to the interceptor before the ad is shown
                    ctMethod.insertBefore("""
                    com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor.INSTANCE.processLoadParamsOnShow(
                    $adType,
                    $appRequest,
                    $adUnit);
                    """.trimIndent().toJavassist())
                },
                )?.let {
                    // Only classes for which injectMethod returns a non-null class are collected
                    // and returned.
                    result.add(it)
                }

            } else {
                logger(
                    "$TAG - Cannot inject into class \'$className\' as it is not in the processed jar",
                    LogLevel.WARN
                )
            }

        }
        return result
    }

    companion object {
        private const val interstitialClass = "com.chartboost.sdk.ads.Interstitial"
        private const val rewardedClass = "com.chartboost.sdk.ads.Rewarded"
        /**
         * Each pair maps a class name to the Java source of its ad-type constant, which is pasted
         * verbatim as the first argument of the injected call.
         */
        private val listOfClasses = listOf(
            rewardedClass to "com.fyber.fairbid.internal.Constants.AdType.REWARDED",
            interstitialClass to "com.fyber.fairbid.internal.Constants.AdType.INTERSTITIAL"
        )

    }
}
