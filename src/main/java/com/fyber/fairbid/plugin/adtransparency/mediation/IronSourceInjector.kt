/*
 * Instruments classes from one ad network's controller package at build time, using Javassist to
 * add calls to an interceptor that receive JavaScript messages, page-load events and interstitial
 * setup. transform scans the package once and sends each class one of two ways. A class
 * implementing DownloadListener is treated as a web controller, and its nested classes are
 * examined with it. Any other class has its messageHandler methods patched. The count of returned
 * classes decides isNetworkFullyTransformed, so transform must run before that flag is read.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.markSnooped
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import com.fyber.fairbid.plugin.adtransparency.utils.wasAlreadyVisited
import java.util.concurrent.atomic.AtomicBoolean
import javassist.ClassPool
import javassist.CtClass

internal class IronSourceInjector(logger: (String, LogLevel) -> Unit) : Injector(logger) {

    // Set once exactly four classes have been transformed
    private val fullyTransformed = AtomicBoolean(false)

    override val classesToTransform: Set<String>
        get() = setOf()

    override val network: MediationNetwork
        get() = MediationNetwork.IRONSOURCE

    private fun transformMessageHandler(clazz: CtClass): CtClass? {
        val injected = clazz.declaredMethods.filter { it.name == "messageHandler" }
        injected.forEach {
            if (!it.wasAlreadyVisited()) {
                val injectedBody = """
                {
                    com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptMessage("${clazz.name}", "${it.name}", @1, @2);
                }
                """.trimIndent()

                it.insertBefore(injectedBody.toJavassist())

                it.markSnooped()
            }
        }
        // Returns the class whenever at least one messageHandler exists, even if every match was
        // already visited. A class without one gives null and is not collected.
        return clazz.takeIf { injected.isNotEmpty() }
    }

    /**
     * Edits are queued as lambdas rather than applied at once, so nothing in the nested classes is
     * changed unless the controller passes the check further down.
     */
    private fun transformWebControllerRelatedClasses(tentativeWebController: CtClass, pool: ClassPool): Set<CtClass> {
        val webClient = pool["android.webkit.WebViewClient"]
        val transformers = mutableListOf<() -> CtClass?>()

        val resultSet = mutableSetOf<CtClass>()

        val webViewClass = pool["android.webkit.WebView"]
        // The first declared field whose type is a WebView subtype is used both in the injected
        // interface call and in the constructor hook.
        val webViewField =
            tentativeWebController.declaredFields.firstOrNull { it.type.subtypeOf(webViewClass) }

        tentativeWebController.nestedClasses.forEach { possibleClient ->
            val clientClass = possibleClient.takeIf { it.subtypeOf(webClient) }
            // This is a web-view client
            if (clientClass != null) {
                val onLoadedMethod = clientClass.declaredMethods.firstOrNull {
                    it.name == "onPageFinished"
                }

                onLoadedMethod?.let { clientMethod ->
                    transformers += {
                        transformOp {
                            if (!clientMethod.wasAlreadyVisited()) {
                                clientMethod.insertBefore(
                                    """
                                {
                                    com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.onPageFinished("${possibleClient.name}", "${clientMethod.name}", @1, @2);
                                }
                                """.trimIndent().toJavassist()
                                )
                                clientMethod.markSnooped()
                            } else {
                                logger(
                                    "$TAG - the ${clientMethod.name} was already injected",
                                    LogLevel.INFO
                                )
                            }
                            possibleClient
                        }
                    }
                }
            } else {
                // Nested classes that are not WebViewClient subtypes are searched for
                // onShowInterstitialSuccess, and each match adds its own queued edit.
                val interfaceMethods = possibleClient.declaredMethods.filter {
                    it.name == "onShowInterstitialSuccess"
                }
                interfaceMethods.forEach { setupMethod ->
                    transformers += {
                        transformOp {
                            if (!setupMethod.wasAlreadyVisited()) {
                                val webControllerField =
                                    possibleClient.fields.firstOrNull { it.type == tentativeWebController }
                                setupMethod.insertBefore(
                                    """
                                {
                                    com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptInterface("${possibleClient.name}", "${setupMethod.name}", @1, ${webControllerField?.name}.${webViewField?.name});
                                }
                                """.trimIndent().toJavassist()
                                )
                                setupMethod.markSnooped()
                            } else {
                                logger(
                                    "$TAG - the ${setupMethod.name} was already injected",
                                    LogLevel.INFO
                                )
                            }
                            // Each lambda returns its nested class whether or not it injected
                            // anything, so an already-visited method still counts toward the
                            // result.
                            possibleClient
                        }
                    }
                }
            }
        }

        // Requires at least two queued edits and a WebView field. For example, one onPageFinished
        // client plus one onShowInterstitialSuccess method gives a size of 2 and passes. With
        // fewer, the controller and its nested classes are left unchanged and an empty set is
        // returned.
        if (transformers.size >= 2 && webViewField != null) {
            tentativeWebController.declaredConstructors.forEach { constructor ->
                if (!constructor.wasAlreadyVisited()) {
                    // The name under which the LoadListener object is exposed to page JavaScript
                    // through addJavascriptInterface.
                    val loadListenerNamed = "FairBidBridge"
                    // insertAfter puts the registration at the end of each constructor, after the
                    // constructor's own statements have run.
                    constructor.insertAfter(
                        """
                    {
                        this.${webViewField.name}.addJavascriptInterface(new com.fyber.fairbid.adtransparency.interceptors.Interceptor.LoadListener(), "$loadListenerNamed");
                    }
                    """.trimIndent().toJavassist()
                    )
                    constructor.markSnooped()
                }
            }
            resultSet += tentativeWebController
            // Runs the queued edits only now. Several edits on one nested class collapse to a
            // single entry in the set.
            transformers.mapNotNullTo(resultSet) { it() }
        }
        return resultSet
    }

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {

        val downloadListener = pool["android.webkit.DownloadListener"]
        // Get all classes in com.ironsource.sdk.controller
        val csClasses = allClassesInJar.filter {
            it.contains("com.ironsource.sdk.controller")
        }.map { it.substringBeforeLast(".class") }

        val resultSet = mutableSetOf<CtClass>()
        csClasses.forEach { clazz ->
            val ctClass = pool[clazz]
            // Skips a class already collected, for example a nested class added by an earlier
            // controller.
            if (!resultSet.contains(ctClass)) {
                if (ctClass.interfaces.contains(downloadListener)) {
                    resultSet += transformWebControllerRelatedClasses(ctClass, pool)
                } else {
                    transformMessageHandler(ctClass)?.let {
                        resultSet += it
                    }
                }
            }
        }

        // Needs exactly four distinct classes. One possible way to reach four is a controller, two
        // nested classes and one messageHandler class. A different total leaves the flag false and
        // logs the warning below.
        fullyTransformed.set(resultSet.size == 4)

        if (!isNetworkFullyTransformed) {
            logger("$TAG - Not all classes were transformed", LogLevel.WARN)
        }

        return resultSet.toList()
    }

    override val isNetworkFullyTransformed: Boolean
        get() = fullyTransformed.get()

    /**
     * Simply invokes the given lambda and returns its result.
     */
    private fun transformOp(transform: () -> CtClass?): CtClass? = transform()
}
