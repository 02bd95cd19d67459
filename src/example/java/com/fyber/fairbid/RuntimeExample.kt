/*
 * Drives MediationManager through its PauseSignal and then a UnityAds show listener, printing
 * state after each step. The manager adds its own pause listener when it is built, so pause() and
 * resume() on manager.pauseSignal reach it. Its tracker and event sender are read through the
 * companion's static getters.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager
import com.unity3d.ads.UnityAds

/**
 * Plays the library's caller: the app goes to the background and back, then Unity Ads shows one ad.
 */
object RuntimeExample {
    @JvmStatic
    fun main(args: Array<String>) {
        val manager = MediationManager("user-42")
        val tracker = MediationManager.getSessionTracker(manager)
        manager.pauseSignal.pause()
        println("R1 background recorded: ${tracker.backgroundSince != null}")
        println("R1 events submitted: ${MediationManager.getSessionContext(manager).eventSender.sentEvents}")
        manager.pauseSignal.resume()
        println("R1 session resumed: ${tracker.backgroundSince == null}")

        val ad = FullscreenCachedAd("instance-1", "UnityAds Interstitial")
        // The lambda is the listener's close action: it prints the value it receives and the ad's
        // finished flag at that moment.
        val listener = UnityAdsFullscreenAdShowListener(ad) { println("R2 close action ran with $it, ad finished: ${ad.isFinished}") }
        listener.onUnityAdsShowStart("placement")
        listener.onUnityAdsShowClick("placement")
        // Failure comes after a click and before completion, so the printed streams show what the
        // listener records for this order of callbacks.
        listener.onUnityAdsShowFailure("placement", UnityAds.UnityAdsShowError.NO_CONNECTION, "offline")
        listener.onUnityAdsShowComplete("placement", UnityAds.UnityAdsShowCompletionState.COMPLETED)
        println("R2 display stream: ${ad.eventStreams.displayEventStream.events}")
        println("R2 click stream: ${ad.eventStreams.clickEventStream.events}")
        println("R2 ad finished: ${ad.isFinished}")
    }
}
