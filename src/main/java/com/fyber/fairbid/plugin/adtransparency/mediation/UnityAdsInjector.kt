/*
 * Hooks Unity Ads web view classes so that an interceptor receives each event before the original
 * method handles it. transform takes every jar entry under the com.unity3d.services.core.webview
 * package and strips ".class" from it. It loads each name the pool can resolve and runs
 * transformOp on that class. A class is collected only when transformOp returns non-null. Because
 * classesToTransform is empty, the targets come from this package scan rather than from a fixed
 * list.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass
import javassist.Modifier

class UnityAdsInjector(
    logger: (String, LogLevel) -> Unit
) : Injector(logger) {

    override val network: MediationNetwork
        get() = MediationNetwork.UNITYADS

    override val classesToTransform: Set<String>
        get() = emptySet()

    /**
     * The finder lambda returns a name-method pair, or DONT_LOG_NAME paired with null when no
     * method matches. The second lambda inserts the interceptor call into the matched method.
     */
    private fun transformOp(webViewAppClass: CtClass) =
        webViewAppClass.injectMethod(
            { ctClass ->
            // Non-static method taking (Enum, Enum, Object[])
            val method = ctClass.declaredMethods.firstOrNull { method ->

                val parameterTypes = method.parameterTypes

                // Only the first declared method with exactly this shape is chosen, so a second
                // matching method in the same class is left unchanged.
                parameterTypes.size == 3 &&
                    parameterTypes[0].name == "java.lang.Enum" &&
                    parameterTypes[1].name == "java.lang.Enum" &&
                    parameterTypes[2].name == "java.lang.Object[]" &&
                    !Modifier.isStatic(method.modifiers)
            }
            method?.run {
                method.name to method
            } ?: DONT_LOG_NAME to null
        }, { ctMethod, _ ->

            val body = "{\n   com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor.INSTANCE.captureEvent(@1, @2, @3);\n}".toJavassist()

            // The interceptor gets the three arguments before the original body dispatches the event.
            ctMethod.insertBefore(body)
        })

    override val isNetworkFullyTransformed: Boolean get() = transformedClasses.isNotEmpty()

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val transformedCtClasses = ArrayList<CtClass>()

        // startsWith also matches subpackages. For example,
        // "com.unity3d.services.core.webview.WebViewApp.class" becomes
        // "com.unity3d.services.core.webview.WebViewApp", and a name without ".class" is kept
        // whole.
        val webViewEventCategoryClasses = allClassesInJar.filter {
            it.startsWith("com.unity3d.services.core.webview")
        }.map { clazz -> clazz.substringBeforeLast(".class") }

        webViewEventCategoryClasses
            .mapNotNull { pool.getOrNull(it) }
            .forEach { ctClass ->
                transformOp(ctClass)?.let {
                    // A non-null result from transformOp is taken to mean that the class was
                    // changed.
                    transformedCtClasses.add(ctClass)
                }
            }

        // The check reads isNetworkFullyTransformed, which depends on transformedClasses and not
        // on the local list built above.
        if (!isNetworkFullyTransformed) {
            logger("$TAG - There are no transformed classes", LogLevel.WARN)
        }

        return transformedCtClasses
    }
}
