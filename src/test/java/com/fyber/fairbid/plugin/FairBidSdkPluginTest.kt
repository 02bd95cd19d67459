/*
 * Applies FairBidSdkPlugin to a GradleHost, resolves two dependencies, and runs the transform the
 * plugin registered over a synthetic network jar plus other inputs. The first test expects the
 * network jar to be rewritten with a reference to its interceptor, the other jar and a class
 * folder to be copied with their content, and a generated InjectionStatus class that records the
 * injection as done. The second expects the transform to throw when the build names a network that
 * was not transformed, with the jar still written.
 */
package com.fyber.fairbid.plugin

import com.fyber.fairbid.plugin.adtransparency.FairBidTransformer
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.adtransparency.utils.toJarPath
import java.io.File
import java.net.URLClassLoader
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import javassist.ClassPool
import javassist.CtField
import javassist.CtNewMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FairBidSdkPluginTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The file name matches the resolved vungle-ads coordinate, and the one class gets a
     * WebViewClient superclass, two fields and onPageFinished, the shape the rewrite is expected
     * to hook.
     */
    private fun vungleJar(): File {
        val pool = ClassPool(true)
        val client = pool.makeClass("com.vungle.ads.internal.ui.VungleWebClient", pool["android.webkit.WebViewClient"])
        listOf("Object advertisement;", "Object placement;").forEach { client.addField(CtField.make(it, client)) }
        client.addMethod(CtNewMethod.make("public void onPageFinished(android.webkit.WebView v, String url) {}", client))
        return tmp.newFile("vungle-ads-7.1.0.jar").also { jar ->
            JarOutputStream(jar.outputStream()).use { it.putNextEntry(ZipEntry(client.toJarPath())); it.write(client.toBytecode()) }
        }
    }

    /**
     * Both coordinates are resolved after apply, so the plugin sees one network artifact and one
     * unrelated artifact.
     */
    private fun applied(properties: Map<String, String> = emptyMap()) = GradleHost(properties).apply {
        FairBidSdkPlugin().apply(project)
        resolve("com.vungle:vungle-ads:7.1.0")
        resolve("androidx.core:core:1.0.0")
    }

    @Test
    fun appliedPluginRewritesResolvedNetworksJarsAndCopiesEveryInput() {
        val host = applied()
        assertTrue(host.transform is FairBidTransformer)
        // An entry with no bytes is enough here, since only the entry names of the copy are
        // compared.
        val other = tmp.newFile("core-1.0.0.jar").apply { JarOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("a/A.class")) } }
        val classes = tmp.newFolder("classes").apply { File(this, "b/B.class").apply { parentFile.mkdirs() }.writeText("B") }
        val out = tmp.newFolder("out")

        host.runTransform(out, vungleJar(), other, classes)

        val client = JarFile(File(out, "vungle-ads-7.1.0.jar")).use {
            ClassPool(true).makeClass(it.getInputStream(it.getEntry("com/vungle/ads/internal/ui/VungleWebClient.class")))
        }
        assertTrue("com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor" in client.refClasses)
        assertEquals(listOf("a/A.class"), JarFile(File(out, "core-1.0.0.jar")).use { jar -> jar.entries().toList().map { it.name } })
        assertEquals("B", File(out, "classes/b/B.class").readText())
        // A null parent keeps the test classpath out, so InjectionStatus can only come from the
        // written output folder.
        val status = URLClassLoader(arrayOf(File(out, "InjectionStatus").toURI().toURL()), null)
            .loadClass("com.fyber.fairbid.InjectionStatus").getDeclaredField("vungle").apply { isAccessible = true }
        assertEquals(true, status.get(null))
    }

    @Test
    fun buildFailsWhenTheNetworkItNamesIsNotFullyTransformed() {
        val out = tmp.newFolder("out")
        // The named network has no jar among the inputs, so it cannot be fully transformed.
        assertThrows(InjectionException::class.java) {
            applied(mapOf("failIfInjectionProblemWithNetwork" to "Pangle")).runTransform(out, vungleJar())
        }
        assertTrue(File(out, "vungle-ads-7.1.0.jar").exists())
    }
}
