/*
 * Forwards Unity Ads show callbacks to the event streams of a FullscreenCachedAd. A show start is
 * sent as a successful display, a click as true, and a failure as a display error whose type comes
 * from the Unity error. On completion the supplied close action gets the completion state, and
 * then the ad is finished.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class UnityAdsFullscreenAdShowListener(
    val fullscreenCachedAd: FullscreenCachedAd,
    val onCloseAction: (state: UnityAds.UnityAdsShowCompletionState) -> Unit
) : IUnityAdsShowListener {

    override fun onUnityAdsShowStart(placementId: String) {
        // This is the only callback that reports DisplayResult.SUCCESS, so a show start counts as
        // the impression.
        Logger.debug("${fullscreenCachedAd.displayName()} - onImpression() triggered for instance id: ${fullscreenCachedAd.instanceId}")
        fullscreenCachedAd.eventStreams.displayEventStream.sendEvent(
            DisplayResult.SUCCESS
        )
    }

    override fun onUnityAdsShowClick(placementId: String) {
        fullscreenCachedAd.run {
            DebugLog.log(
                StringBuilder().append(displayName()).append(" - onClick() for instance id: "),
                instanceId,
                " triggered"
            )
            // The click stream carries only a boolean, and every Unity click is sent as true.
            fullscreenCachedAd.eventStreams.clickEventStream.sendEvent(true)
        }
    }

    override fun onUnityAdsShowFailure(
        placementId: String,
        error: UnityAds.UnityAdsShowError,
        message: String
    ) {
        fullscreenCachedAd.run {
            Logger.debug("${displayName()} - onShowError() triggered for instance id: $instanceId with message \"$message\"")
            // The Unity message is passed on unchanged, and the third Error argument is null in
            // every branch.
            fullscreenCachedAd.eventStreams.displayEventStream.sendEvent(
                DisplayResult(
                    when (error) {
                        UnityAds.UnityAdsShowError.NOT_INITIALIZED,
                        UnityAds.UnityAdsShowError.NOT_READY -> DisplayResult.Error(
                            DisplayResult.ErrorType.NOT_READY,
                            message,
                            null
                        )

                        UnityAds.UnityAdsShowError.VIDEO_PLAYER_ERROR,
                        UnityAds.UnityAdsShowError.INVALID_ARGUMENT,
                        UnityAds.UnityAdsShowError.INTERNAL_ERROR -> {
                            DisplayResult.Error(
                                DisplayResult.ErrorType.INTERNAL_ERROR,
                                message,
                                null
                            )
                        }
                        // A lost connection is reported as a request error, and ALREADY_SHOWING
                        // below becomes AD_REUSED.
                        UnityAds.UnityAdsShowError.NO_CONNECTION -> DisplayResult.Error(
                            DisplayResult.ErrorType.REQUEST_ERROR,
                            message,
                            null
                        )
                        UnityAds.UnityAdsShowError.TIMEOUT -> DisplayResult.Error(
                            DisplayResult.ErrorType.TIMEOUT,
                            message,
                            null
                        )
                        UnityAds.UnityAdsShowError.ALREADY_SHOWING -> DisplayResult.Error(
                            DisplayResult.ErrorType.AD_REUSED,
                            message,
                            null
                        )
                    }
                )
            )
        }
    }

    override fun onUnityAdsShowComplete(
        placementId: String,
        state: UnityAds.UnityAdsShowCompletionState
    ) {
        Logger.debug("UnityAdsFullscreenAdShowListener - ad for \"$placementId\" was closed with state \"${state.name}\"")
        // The close action gets the completion state before finish() runs on the cached ad.
        onCloseAction(state)
        fullscreenCachedAd.finish()
    }

}
