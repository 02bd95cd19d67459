/*
 * Registers FairBidTransformer through the android extension's registerTransform, the transform
 * registration path on BaseExtension. If the project has no "android" extension of that type,
 * nothing is registered and nothing is logged.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.gradle.BaseExtension
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import org.gradle.api.Project

fun useOldTransformer(
    project: Project,
    tpnInfoCollector: TpnInfoCollector,
    currentFairBidVersion: String,
    agpVersion: String,
) {
    // The safe cast yields null when the extension is missing or of another type, which skips the
    // block below.
    val baseExtension = project.extensions.findByName("android") as? BaseExtension
    baseExtension?.also {
        val transform = FairBidTransformer(project, baseExtension, tpnInfoCollector, currentFairBidVersion, agpVersion)

        project.logger.info("FairBidSdkPlugin - Registering transform")
        baseExtension.registerTransform(transform)
    }
}
