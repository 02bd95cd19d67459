/*
 * The plugin works in two parts. A resolution hook on every configuration feeds one shared
 * TpnInfoCollector. Once com.android.application is present, useOldTransformer receives that
 * collector and both version strings.
 */
package com.fyber.fairbid.plugin

import com.android.builder.model.Version
import com.fyber.fairbid.plugin.adtransparency.useOldTransformer
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector.TpnInfo
import com.fyber.fairbid.plugin.adtransparency.utils.isFairBidMediation
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Applied as "com.fyber.fairbid.plugin.adtransparency": records the mediation networks' libraries
 * the app resolves and has their jars rewritten by FairBidTransformer.
 */
class FairBidSdkPlugin : Plugin<Project> {
    companion object {
        const val VERSION = "1.0"
    }

    override fun apply(project: Project) {
        val tpnInfoCollector = TpnInfoCollector()

        project.configurations.all { configuration ->
            configuration.resolutionStrategy.eachDependency { details ->
                if (details.isFairBidMediation()) {
                    val requested = details.requested
                    // first throws NoSuchElementException when "group:name" has no entry in
                    // TpnMappings; the three Mintegral artifacts all land under MINTEGRAL.
                    val network = TpnMappings.packageToTpn.first { it.first == "${requested.group}:${requested.name}" }.second
                    // A null requested version is stored as an empty string; the collector's set
                    // drops repeats of the same coordinates.
                    tpnInfoCollector.add(network, TpnInfo(requested.group, requested.name, requested.version ?: ""))
                }
            }
        }

        // Gradle runs a withId action at once if the plugin is already applied, and otherwise when
        // it is applied later.
        project.plugins.withId("com.android.application") {
            useOldTransformer(project, tpnInfoCollector, VERSION, Version.ANDROID_GRADLE_PLUGIN_VERSION)
        }
    }
}
