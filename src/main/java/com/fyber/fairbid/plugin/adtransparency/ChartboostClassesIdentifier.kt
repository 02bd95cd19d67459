/*
 * Runs once per jar with that jar's class names, a ClassPool and a logging callback. On success it
 * stores three field names. When the interstitial class is not in the jar, getApi() is missing, a
 * class cannot be found or no path exists, it logs a warning and returns.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import javassist.ClassPool
import javassist.NotFoundException

/**
 * Finds, by their types' shape, the fields that lead from an ad's getApi() to its app request and
 * the request's ad unit.
 */
object ChartboostClassesIdentifier {
    private const val interstitialClass = "com.chartboost.sdk.ads.Interstitial"

    /**
     * The three names are set together and only by a successful search. They stay null until then
     * and keep their values after a later failing call.
     */
    var fieldToAccessAdSessionManager: String? = null
        private set
    var fieldToAccessAppRequest: String? = null
        private set
    var fieldToAccessAdUnit: String? = null
        private set

    fun identifyClassesInJar(pool: ClassPool, allClassesInJar: List<String>, logger: (String, LogLevel) -> Unit) {
        // contains matches the class name anywhere in an entry, so an entry with a path or a
        // .class suffix still counts.
        if (allClassesInJar.none { it.contains(interstitialClass) }) {
            logger("ChartboostClassesIdentifier - '$interstitialClass' is not in the processed jar", LogLevel.WARN)
            return
        }
        try {
            // pool[...], returnType and the field types throw NotFoundException when a class is
            // not in the pool. first throws NoSuchElementException when no method, inherited
            // public ones included, is named getApi.
            val api = pool[interstitialClass].methods.first { it.name == "getApi" }.returnType
            // The first field in declaration order whose type reaches both steps wins. A session
            // field whose type holds a field typed ...AppRequest..., which in turn holds one typed
            // ...AdUnit..., yields the three names.
            api.declaredFields.forEach { sessionField ->
                val appRequestField = sessionField.type.declaredFields.firstOrNull { it.type.simpleName.contains("AppRequest") }
                val adUnitField = appRequestField?.type?.declaredFields?.firstOrNull { it.type.simpleName.contains("AdUnit") }
                if (adUnitField != null) {
                    fieldToAccessAdSessionManager = sessionField.name
                    fieldToAccessAppRequest = appRequestField.name
                    fieldToAccessAdUnit = adUnitField.name
                    return
                }
            }
            logger("ChartboostClassesIdentifier - No field leading to the app request found in ${api.name}", LogLevel.WARN)
        } catch (e: NotFoundException) {
            logger("ChartboostClassesIdentifier - Class not found: ${e.message}", LogLevel.WARN)
        } catch (e: NoSuchElementException) {
            logger("ChartboostClassesIdentifier - No getApi() in $interstitialClass", LogLevel.WARN)
        }
    }
}
