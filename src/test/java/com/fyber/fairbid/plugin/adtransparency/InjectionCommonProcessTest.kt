/*
 * Exercises InjectionCommonProcess against jars built in memory with Javassist, one per mediation
 * network, each holding only the classes and members that network's hook is set up to need. Each
 * jar is registered with a TpnInfoCollector under its group, name and version and fed through
 * processInput with a writer that copies results into an out folder; most tests then run a second
 * process over a copy of the rewritten jar to show that a repeat build leaves each hook in place
 * without doubling it. Results are read back two ways: the generated controlling class is defined
 * in a throwaway loader and its static fields read as a name-to-value map, and the output jar's
 * classes are scanned for call sites into interceptor classes. The last two tests cover the
 * failure policy and the jar, file-name and version helpers.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.MediationNetwork.APPLOVIN
import com.fyber.fairbid.plugin.MediationNetwork.CHARTBOOST
import com.fyber.fairbid.plugin.MediationNetwork.IRONSOURCE
import com.fyber.fairbid.plugin.MediationNetwork.MINTEGRAL
import com.fyber.fairbid.plugin.MediationNetwork.PANGLE
import com.fyber.fairbid.plugin.MediationNetwork.UNITYADS
import com.fyber.fairbid.plugin.MediationNetwork.VUNGLE
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.adtransparency.utils.Helpers
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector.TpnInfo
import com.fyber.fairbid.plugin.adtransparency.utils.addClasses
import com.fyber.fairbid.plugin.adtransparency.utils.getListOfClasses
import com.fyber.fairbid.plugin.adtransparency.utils.getMediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.removeFiles
import com.fyber.fairbid.plugin.adtransparency.utils.shouldProcess
import com.fyber.fairbid.plugin.adtransparency.utils.toJarPath
import java.io.File
import java.net.URLClassLoader
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import javassist.ClassPool
import javassist.CtClass
import javassist.CtField
import javassist.CtNewMethod
import javassist.expr.ExprEditor
import javassist.expr.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class InjectionCommonProcessTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Builds the synthetic classes; the processes get their own pools and find these classes
     * through the jar's class path instead.
     */
    private val maker = ClassPool(true)
    /**
     * Shared across a test's jars; jar() adds to it, and the mintegral test adds a second artifact
     * to change its version match.
     */
    private val collector = TpnInfoCollector()

    /**
     * Creates empty public classes by name in maker, so destructuring takes as many as were named.
     */
    private fun make(vararg names: String) = names.map { maker.makeClass(it) }

    /**
     * A member string containing '(' is compiled as a method and any other as a field; a non-null
     * superName is looked up in maker and set as the superclass, and apply returns the class so
     * calls chain.
     */
    private fun CtClass.with(superName: String?, vararg members: String) = apply {
        superName?.let { superclass = maker[it] }
        members.forEach { if ('(' in it) addMethod(CtNewMethod.make(it, this)) else addField(CtField.make(it, this)) }
    }

    /**
     * Registers the coordinate in the collector before writing each class at its jar path, in a
     * file named name-version.jar.
     */
    private fun jar(network: MediationNetwork, group: String, name: String, version: String, classes: List<CtClass>): File {
        collector.add(network, TpnInfo(group, name, version))
        val file = tmp.newFile("$name-$version.jar")
        JarOutputStream(file.outputStream()).use { out ->
            classes.forEach { out.putNextEntry(ZipEntry(it.toJarPath())); out.write(it.toBytecode()) }
        }
        return file
    }

    /**
     * flag names a network whose injection problems should fail the build, failAll makes every
     * problem fatal, and the trailing two-argument callback ignores what it receives.
     */
    private fun process(flag: String = "", failAll: Boolean = false) =
        InjectionCommonProcess(collector, "Test", "3.50.0", "7.4.2", "7.5.1", flag, failAll) { _, _ -> }

    /**
     * Gives processInput a fresh pool with the jar on its class path; the last lambda copies the
     * resulting file into out under the same name, overwriting, and returns that path, and apply
     * returns the process for chaining.
     */
    private fun InjectionCommonProcess.run(jar: File) = apply {
        processInput(jar, ClassPool(true).apply { insertClassPath(jar.path) }, File::shouldProcess, { it }, File::getMediationNetwork) {
            it.copyTo(File(tmp.root, "out/${it.name}"), true).path
        }
    }

    /**
     * generateControllingClass hands the class it builds to the callback, which keeps only its
     * bytecode; every declared field is then read with a null receiver, so each must be static.
     */
    private fun status(process: InjectionCommonProcess): Map<String, Any?> {
        var bytes = ByteArray(0)
        process.generateControllingClass(ClassPool(true)) { ctClass, _ -> bytes = ctClass.toBytecode() }
        // defineClass with a null name takes the name from the bytes, and a new loader per call
        // keeps two status reads from clashing over one class name.
        val loaded = object : ClassLoader() { val c: Class<*> = defineClass(null, bytes, 0, bytes.size) }.c
        return loaded.declaredFields.associate { it.isAccessible = true; it.name to it.get(null) }
    }

    /** The jar as a build left it, under a path no JarFile of this JVM has cached. */
    private fun again(jar: File) = jar.copyTo(File(tmp.newFolder(), jar.name))

    /** A second build over the jar the first one rewrote: its InjectionStatus and its jar. */
    private fun injectTwice(jar: File): Pair<Map<String, Any?>, File> {
        process().run(jar)
        // Only the second process's status is returned; the first one's is discarded.
        val second = again(jar)
        return status(process().run(second)) to second
    }

    /**
     * Converts the dotted name to its entry path and parses the class in a fresh pool; the JarFile
     * closes after makeClass has consumed the stream.
     */
    private fun read(jar: File, className: String): CtClass = JarFile(jar).use {
        ClassPool(true).makeClass(it.getInputStream(it.getEntry(className.replace('.', '/') + ".class")))
    }

    /**
     * instrument visits every method call expression in the class; edit replaces nothing, so
     * counting calls whose declared class is callee gives the number of call sites, and a hook
     * injected twice would count 2.
     */
    private fun calls(jar: File, className: String, callee: String): Int {
        var count = 0
        read(jar, className).instrument(object : ExprEditor() {
            override fun edit(m: MethodCall) {
                if (m.className == callee) count++
            }
        })
        return count
    }

    private fun interceptor(name: String) = "com.fyber.fairbid.adtransparency.interceptors.$name"

    @Test
    fun appLovinNotifierHandsTheRawResponseToItsInterceptor() {
        // The listener and ad types are interfaces so the notifier's a(listener, ad) can take them
        // and AppLovinAdImpl can implement the ad.
        val (listener, ad) = listOf("com.applovin.sdk.AppLovinAdDisplayListener", "com.applovin.sdk.AppLovinAd").map { maker.makeInterface(it) }
        val (impl, notifier) = make("com.applovin.impl.sdk.ad.AppLovinAdImpl", "com.applovin.impl.sdk.n")
        impl.addInterface(ad)
        impl.with(null, "public String getRawFullResponse() { return \"{ad:1}\"; }")
        notifier.with(null, "boolean a;", "boolean b;", "public void a(${listener.name} l, ${ad.name} ad) {}")
        // The notifier gets two boolean fields, the a(listener, ad) method and fifty filler
        // methods; jarAndVersionRules shows a class with two booleans, forty-nine fillers and no a
        // method is not identified.
        repeat(50) { notifier.with(null, "public void m$it() {}") }
        val jar = jar(APPLOVIN, "com.applovin", "applovin-sdk", "11.0.0", listOf(listener, ad, impl, notifier))

        val (status, out) = injectTwice(jar)
        assertEquals(true, status["applovin"])
        // One interceptor call site after two builds means the second build did not add another
        // hook.
        assertEquals(1, calls(out, notifier.name, interceptor("applovin.AppLovinInterceptor")))
        // The test class loader is the parent, so the interceptor class resolves from the test
        // classpath and is the same class this test reads.
        URLClassLoader(arrayOf(out.toURI().toURL()), javaClass.classLoader).use { loader ->
            val (l, a, i, n) = listOf(listener, ad, impl, notifier).map { loader.loadClass(it.name) }
            // Calls a(null, new AppLovinAdImpl) on a fresh notifier loaded from the rewritten jar,
            // which runs the injected hook.
            n.getMethod("a", l, a).invoke(n.getConstructor().newInstance(), null, i.getConstructor().newInstance())
        }
        // latestData is static, so this reads what the injected call stored: the string
        // getRawFullResponse returned, under processAd.
        assertEquals(listOf("{ad:1}"), AppLovinInterceptor.latestData["processAd"])
    }

    @Test
    fun chartboostShowReportsItsLoadParams() {
        // The last three classes are chained by typed public fields, Api.s to Session, Session.r
        // to AppRequest and AppRequest.u to AdUnit, and are reached by index.
        val classes = make("com.chartboost.sdk.ads.Interstitial", "com.chartboost.sdk.ads.Rewarded", "com.chartboost.sdk.impl.Api",
            "com.chartboost.sdk.impl.Session", "com.chartboost.sdk.impl.AppRequest", "com.chartboost.sdk.impl.AdUnit")
        val (interstitial, rewarded, api) = classes
        // show() carries one Thread.yield call so the output can be checked for the method's own
        // body next to the injected hook.
        listOf(interstitial, rewarded).forEach { it.with(null, "public ${api.name} getApi() { return null; }", "public void show() { Thread.yield(); }") }
        api.with(null, "public int x;", "public ${classes[3].name} s;")
        classes[3].with(null, "public ${classes[4].name} r;")
        classes[4].with(null, "public ${classes[5].name} u;")
        val jar = jar(CHARTBOOST, "com.chartboost", "chartboost-sdk", "9.3.0", classes)

        val (status, out) = injectTwice(jar)
        assertEquals(true, status["chartboost"])
        listOf(interstitial, rewarded).forEach {
            // For both Interstitial and Rewarded: one interceptor call site, and the Thread.yield
            // call still present once.
            assertEquals(listOf(1, 1), listOf(calls(out, it.name, interceptor("chartboost.ChartboostInterceptor")), calls(out, it.name, "java.lang.Thread")))
        }
    }

    @Test
    fun ironSourceWebControllerClientAndHandlersAreHooked() {
        val (controller, handler) = make("com.ironsource.sdk.controller.WebController", "com.ironsource.sdk.controller.JSInterface")
        // WebController implements DownloadListener and holds a WebView field with an empty
        // onDownloadStart.
        controller.addInterface(maker["android.webkit.DownloadListener"])
        controller.with(null, "public android.webkit.WebView w;",
            "public void onDownloadStart(String a, String b, String c, String d, long e) {}")
        // Static nested classes are written as WebController$Client and WebController$Listener,
        // each its own jar entry.
        val client = controller.makeNestedClass("Client", true).with("android.webkit.WebViewClient",
            "public void onPageFinished(android.webkit.WebView v, String url) {}")
        val listener = controller.makeNestedClass("Listener", true).with(null,
            "public ${controller.name} c;", "public void onShowInterstitialSuccess(String s) {}")
        handler.with(null, "public void messageHandler(String a, String b) {}")
        val jar = jar(IRONSOURCE, "com.ironsource.sdk", "mediationsdk", "7.5.0", listOf(controller, client, listener, handler))

        val (status, out) = injectTwice(jar)
        assertEquals(true, status["ironsource"])
        // The synthetic controller makes no WebView calls of its own, so this single call site
        // comes from the injection.
        assertEquals(1, calls(out, controller.name, "android.webkit.WebView"))
        // The nested client, the nested listener and the handler each get exactly one interceptor
        // call site.
        listOf(client, listener, handler).forEach { assertEquals(1, calls(out, it.name, interceptor("ironsource.IronSourceInterceptor"))) }
    }

    @Test
    fun mintegralActivityGetsOneGetterAndItsVersionsAreMatched() {
        val (activity, campaign) = make("com.mbridge.msdk.reward.player.MBRewardVideoActivity", "com.mbridge.msdk.foundation.entity.CampaignEx")
        activity.with(null, "private ${campaign.name} c;")
        val jar = jar(MINTEGRAL, "com.mbridge.msdk.oversea", "reward", "16.5.1", listOf(activity, campaign))

        // A single registered reward artifact at 16.5.1 gives a version match on the first build.
        val first = status(process().run(jar))
        assertEquals(true, first["mintegralVersionMatch"])
        // A second mintegral artifact at 16.4.9 makes the registered versions disagree, while the
        // hook still counts as injected.
        collector.add(MINTEGRAL, TpnInfo("com.mbridge.msdk.oversea", "mbbid", "16.4.9"))
        val out = again(jar)
        val second = status(process().run(out))
        assertEquals(listOf(true, false), listOf(second["mintegral"], second["mintegralVersionMatch"]))
        // The jar already carried getCampaignEx from the first build, and the count of one shows
        // the second build did not add it again.
        assertEquals(1, read(out, activity.name).declaredMethods.count { it.name == "getCampaignEx" })
    }

    @Test
    fun unityAdsWebViewEventsGoToItsInterceptor() {
        val (app) = make("com.unity3d.services.core.webview.WebViewApp")
        // Thread.yield marks the method's own body, checked alongside the hook as for the
        // chartboost ads.
        app.with(null, "public void sendEvent(Enum c, Enum e, Object[] p) { Thread.yield(); }")
        val jar = jar(UNITYADS, "com.unity3d.ads", "unity-ads", "4.9.2", listOf(app))

        val (status, out) = injectTwice(jar)
        assertEquals(true, status["unityads"])
        assertEquals(listOf(1, 1), listOf(calls(out, app.name, interceptor("unityads.UnityAdsInterceptor")), calls(out, app.name, "java.lang.Thread")))
    }

    @Test
    fun vungleWebClientReportsItsAdWhenThePageFinishes() {
        val (client) = make("com.vungle.ads.internal.ui.VungleWebClient")
        // Same shape as the plugin test's jar: WebViewClient superclass, advertisement and
        // placement fields, and onPageFinished.
        client.with("android.webkit.WebViewClient", "Object advertisement;", "Object placement;",
            "public void onPageFinished(android.webkit.WebView v, String url) {}")
        val jar = jar(VUNGLE, "com.vungle", "vungle-ads", "7.1.0", listOf(client))

        val (status, out) = injectTwice(jar)
        assertEquals(true, status["vungle"])
        assertEquals(1, calls(out, client.name, interceptor("vungle.VungleInterceptor")))
    }

    @Test
    fun pangleWebViewClientsReportFinishedPages() {
        val (client, other) = make("com.bytedance.sdk.openadsdk.core.widget.SSWebViewClient", "com.bytedance.sdk.openadsdk.core.Other")
        client.with("android.webkit.WebViewClient", "public void onPageFinished(android.webkit.WebView v, String url) {}")
        // other has the same onPageFinished but neither the WebViewClient superclass nor the
        // client's name, and its zero count shows a matching method alone is not hooked.
        other.with(null, "public void onPageFinished(android.webkit.WebView v, String url) {}")
        val jar = jar(PANGLE, "com.pangle.global", "ads-sdk", "5.5.0", listOf(client, other))

        val (status, out) = injectTwice(jar)
        assertEquals(true, status["pangle"])
        assertEquals(1, calls(out, client.name, interceptor("pangle.PangleInterceptor")))
        assertEquals(0, calls(out, other.name, interceptor("pangle.PangleInterceptor")))
    }

    @Test
    fun injectionErrorsCopyTheJarAndFailOnlyWhenAskedTo() {
        val (client) = make("com.vungle.ads.internal.ui.VungleWebClient")
        // Unlike the vungle test, this client has no advertisement or placement fields, which is
        // where the injection problem in this test comes from.
        client.with("android.webkit.WebViewClient", "public void onPageFinished(android.webkit.WebView v, String url) {}")
        val jar = jar(VUNGLE, "com.vungle", "vungle-ads", "7.1.0", listOf(client))
        val output = File(tmp.root, "out/${jar.name}")

        // Naming a different network lets run finish despite the problem; the final check
        // afterwards throws, as in the plugin test where the named network has no jar.
        val lenient = process("Pangle").run(jar)
        // delete returning true proves the lenient run still wrote its output copy.
        assertTrue(output.delete())
        assertThrows(InjectionException::class.java) { lenient.checkInjectionFinalStatus() }
        // With the default arguments, the same problem passes both run and the final check.
        process().run(jar).checkInjectionFinalStatus()
        // Naming the failing network, here in mixed letter case, or setting failAll makes run
        // itself throw, and the output copy still exists afterwards.
        listOf(process("vUNGLE"), process(failAll = true)).forEach { strict ->
            output.delete()
            assertThrows(InjectionException::class.java) { strict.run(jar) }
            assertTrue(output.exists())
        }
    }

    @Test
    fun jarAndVersionRules() {
        val (a, b) = make("p.A", "p.B")
        val (n) = make("com.applovin.impl.sdk.N")
        n.with(null, "boolean a;", "boolean b;")
        repeat(49) { n.with(null, "public void m$it() {}") }
        val jar = jar(APPLOVIN, "com.applovin", "applovin-sdk", "11.0.0", listOf(a, b, n))
        // This class has two booleans and forty-nine fillers but no a(listener, ad) method, and
        // the identifier answers with the string Not Found rather than throwing.
        assertEquals("Not Found", AppLovinClassesIdentifier.identifyAdEventNotifierClassInJar(maker, jar.getListOfClasses()) { _, _ -> })

        // removeFiles returns the jar so addClasses can chain; adding B, already present, leaves
        // one entry for it in the sorted list below.
        jar.removeFiles(listOf("p/A.class")).addClasses(listOf(b, a))
        // Class names come back dotted with the .class suffix kept.
        assertEquals(listOf("com.applovin.impl.sdk.N.class", "p.A.class", "p.B.class"), jar.getListOfClasses().sorted())
        // A group:name:version string finds the registered network; a jar file name carrying
        // 11.0.1, a version never registered, gives null.
        assertEquals(APPLOVIN, File("com.applovin:applovin-sdk:11.0.0").getMediationNetwork(collector))
        assertEquals(null, File("applovin-sdk-11.0.1.jar").getMediationNetwork(collector))
        val release = listOf(TpnInfo("com.fyber", "fairbid-sdk", "3.50.0"))
        // Against the release list, only the fairbid-sdk-release file name is processed; the debug
        // variant and an unrelated jar are not, and the applovin jar is not processed against an
        // empty list.
        assertEquals(listOf(true, false, false), listOf("fairbid-sdk-release-3.jar", "fairbid-sdk-debug.jar", "x.jar")
            .map { File(it).shouldProcess(release) })
        assertEquals(false, jar.shouldProcess(emptyList()))
        // A leading v is stripped, the pre-release version collapses to its rc tag, and an
        // unparseable string becomes the fixed word other.
        assertEquals(listOf("3.4.1", "rc", "other"), listOf("v3.4.1", "8.0.0-rc01", "unknown").map { Helpers.sanitizeVersion(it) })
    }
}
