/*
 * Patches the AppLovin class that dispatches ad display events so that each ad's raw full response
 * is passed to the ad transparency interceptor. transform gets that class name from
 * AppLovinClassesIdentifier, checks that the jar contains it, and has injectMethod prepend code to
 * the two-argument method a. A successful patch is returned and sets the fully-transformed flag.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.AppLovinClassesIdentifier
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

class AppLovinInjector(
    logger: (String, LogLevel) -> Unit
) : Injector(logger) {

    override val network: MediationNetwork
        get() = MediationNetwork.APPLOVIN

    /**
     * Empty because transform finds its target class by inspecting the jar, not by a fixed name.
     */
    override val classesToTransform: Set<String>
        get() = emptySet()
    /**
     * Stays false until transform patches the method, and nothing here resets it.
     */
    private var networkFullyTransformed: Boolean = false
    override val isNetworkFullyTransformed: Boolean
        get() = networkFullyTransformed

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val modified = mutableListOf<CtClass>()
        val onAdLoadedClass = AppLovinClassesIdentifier.identifyAdEventNotifierClassInJar(pool, allClassesInJar, logger)

        // This is a substring match on jar entries. With no match, nothing is patched and the
        // returned list is empty.
        if (allClassesInJar.any { it.contains(onAdLoadedClass) }) {
            val ctClass = pool[onAdLoadedClass]
            ctClass.injectMethod({ ctClassIt ->
                // Finds the dispatch method a(AppLovinAdDisplayListener, AppLovinAd)
                "a" to ctClassIt.declaredMethods.firstOrNull {
                    // The method must match by name and by exact parameter types. If none matches,
                    // firstOrNull hands null to injectMethod as the method.
                    it.name == "a" && it.parameterTypes.size == 2 &&
                            it.parameterTypes[0].name == "com.applovin.sdk.AppLovinAdDisplayListener" &&
                            it.parameterTypes[1].name == "com.applovin.sdk.AppLovinAd"
                }
            }, { method, _ ->
                method.insertBefore(
                    """
                    if (@2 instanceof com.applovin.impl.sdk.ad.AppLovinAdImpl) {
                           com.applovin.impl.sdk.ad.AppLovinAdImpl castAd = (com.applovin.impl.sdk.ad.AppLovinAdImpl) @2;
                           java.lang.String fullResponse = castAd.getRawFullResponse();
                           com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor.INSTANCE.processAd(fullResponse);
                       }
                    """.trimIndent().toJavassist()
                )
            })?.let {
                modified.add(it)
                networkFullyTransformed = true
            }
        }
        return modified
    }
}
