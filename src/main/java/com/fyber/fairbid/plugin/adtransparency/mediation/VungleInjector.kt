/*
 * Rewrites the Vungle web client class so that, after its page-finished callback runs, it passes
 * the ad and placement to an interceptor's processAd. transform first checks the jar's class list,
 * then loads the class from the Javassist pool, finds the callback with the expected signature and
 * appends the call. The changed class is returned for writing back. If the class is missing, a
 * warning is logged and the list comes back empty.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

class VungleInjector(logger: (String, LogLevel) -> Unit) : Injector(logger) {

    override val classesToTransform: Set<String>
        get() = setOf(vungleWebClient)

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val affectedClasses: MutableList<CtClass> = mutableListOf()
        // This is a substring test on entry names; the lookup below then uses the exact class
        // name.
        if (allClassesInJar.any { it.contains(vungleWebClient) }) {
            val clazz = pool[vungleWebClient]

            // Targets onPageFinished(android.webkit.WebView, String)
            val processAdMethod = clazz.injectMethod({ ctClass ->
                "onPageFinished" to ctClass.declaredMethods.find {
                    // The first parameter must be WebView by full name, but the second is matched
                    // only by simple name String; any other overload is skipped.
                    it.name == "onPageFinished" && it.parameterTypes.size == 2 && it.parameterTypes[0].name == "android.webkit.WebView" && it.parameterTypes[1].simpleName == "String"
                }
            }, { ctMethod, _ ->
                ctMethod.insertAfter(
                    "com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor.INSTANCE.processAd(advertisement, placement);".toJavassist()
                )
            })

            // Only a non-null result is kept, so a class where injection found nothing is not
            // written back.
            processAdMethod?.let { affectedClasses.add(it) }
        } else {
            logger(
                "$TAG - Cannot inject - '$vungleWebClient' class is not in the processed jar",
                LogLevel.WARN
            )
        }

        return affectedClasses
    }

    override val network: MediationNetwork
        get() = MediationNetwork.VUNGLE

    companion object {
        private const val vungleWebClient = "com.vungle.ads.internal.ui.VungleWebClient"
    }
}
