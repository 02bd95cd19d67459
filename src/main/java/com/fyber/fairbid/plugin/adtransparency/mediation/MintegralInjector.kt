/*
 * Adds a public getCampaignEx() accessor to the Mintegral rewarded video activity so that its
 * CampaignEx field can be read from outside the class. transform first checks the jar's class list
 * for the activity and then loads it from the pool. It finds the first declared field of type
 * CampaignEx and injects a getter that returns that field. The modified class is the only possible
 * result. A missing class or field logs a warning and returns an empty list.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.NotFoundException

class MintegralInjector(
    logger: (String, LogLevel) -> Unit
) : Injector(logger) {

    override val network: MediationNetwork
        get() = MediationNetwork.MINTEGRAL

    override val classesToTransform: Set<String>
        get() = setOf(mbRewardedVideoActivity)

    override val hasMultipleMavenEntries: Boolean
        get() = true


    @Throws(NotFoundException::class, CannotCompileException::class)
    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val results = arrayListOf<CtClass>()

        // This is a substring match, so an entry with a suffix or a nested class name that
        // contains this name also counts as present.
        val classInJar = allClassesInJar.any { classInJar ->
            classInJar.contains(mbRewardedVideoActivity)
        }

        if (classInJar) {
            // ClassPool.get throws NotFoundException if the pool cannot resolve the name, as the
            // @Throws declaration states.
            val mBRewardVideoActivity: CtClass = pool.get(mbRewardedVideoActivity)

            // First declared field holding the CampaignEx instance
            val campaignExField =
                mBRewardVideoActivity.declaredFields.firstOrNull { ctField ->
                    ctField.type.name == "com.mbridge.msdk.foundation.entity.CampaignEx"
                }

            if (campaignExField != null) {
                // The getter body uses the name of the field found here, so it works whatever the
                // field is called.
                mBRewardVideoActivity.injectNewMethod(
                    "public com.mbridge.msdk.foundation.entity.CampaignEx getCampaignEx() { return this.${campaignExField.name}; }"
                )

                results.add(mBRewardVideoActivity)
            } else {
                logger("$TAG - No field of type com.mbridge.msdk.foundation.entity.CampaignEx found in $mbRewardedVideoActivity", LogLevel.WARN)
            }
        } else {
            logger("$TAG - Cannot inject - '$mbRewardedVideoActivity' class is not in the processed jar", LogLevel.WARN)
        }

        // The list holds at most one class and is empty when nothing was injected.
        return results
    }

    companion object {
        private const val mbRewardedVideoActivity = "com.mbridge.msdk.reward.player.MBRewardVideoActivity"
    }
}
