/*
 * Pangle's injector works per jar. It takes classes under com.bytedance.sdk.openadsdk that extend
 * android.webkit.WebViewClient and declare onPageFinished(WebView, String). At the start of that
 * method it inserts a call to PangleInterceptor.onPageFinished, and it returns the classes that
 * injectMethod yields.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

class PangleInjector(
    logger: (String, LogLevel) -> Unit
) : Injector(logger) {

    override val network: MediationNetwork
        get() = MediationNetwork.PANGLE

    /**
     * There is no fixed class list: transform chooses classes by package and supertype.
     */
    override val classesToTransform: Set<String>
        get() = emptySet()

    /**
     * Depends on transformedClasses from the base class, not on the list that transform returns;
     * the warning below uses the same test.
     */
    override val isNetworkFullyTransformed: Boolean get() = transformedClasses.isNotEmpty()

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val webViewClient = pool["android.webkit.WebViewClient"]

        // A name ending in .class loses that suffix and other names pass unchanged; null results
        // from getOrNull are dropped.
        val transformedCtClasses = allClassesInJar.filter {
            it.startsWith("com.bytedance.sdk.openadsdk")
        }.mapNotNull { pool.getOrNull(it.substringBeforeLast(".class")) }
            .filter { it.subtypeOf(webViewClient) }
            .mapNotNull { ctClass ->
                ctClass.injectMethod({ clazz ->
                    "onPageFinished" to clazz.declaredMethods.find {
                        // Only a method declared in the class itself matches, with exactly a
                        // WebView and a String parameter, so an implementation inherited from a
                        // superclass is not found here.
                        it.name == "onPageFinished" && it.parameterTypes.size == 2 &&
                            it.parameterTypes[0].name == "android.webkit.WebView" && it.parameterTypes[1].name == "java.lang.String"
                    }
                }, { ctMethod, _ ->
                    ctMethod.insertBefore(
                        "com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor.INSTANCE.onPageFinished(@1, @2);".toJavassist()
                    )
                })
            }

        if (!isNetworkFullyTransformed) {
            logger("$TAG - There are no transformed classes", LogLevel.WARN)
        }

        return transformedCtClasses
    }
}
