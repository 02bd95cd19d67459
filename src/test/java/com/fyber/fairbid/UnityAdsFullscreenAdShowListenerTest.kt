/*
 * Drives UnityAdsFullscreenAdShowListener by calling its callbacks directly and inspects the event
 * streams of the FullscreenCachedAd it wraps. One test walks start, click and complete in turn and
 * checks the display, click and close results; the other feeds each listed show error through
 * onUnityAdsShowFailure and checks which display error type it becomes.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.DisplayResult.ErrorType.*
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState
import com.unity3d.ads.UnityAds.UnityAdsShowError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UnityAdsFullscreenAdShowListenerTest {
    /**
     * JUnit builds a new instance per test method, so each test gets its own ad with empty
     * streams.
     */
    private val ad = FullscreenCachedAd("instance-1", "UnityAds")

    @Test
    fun showCallbacksReachTheAdStreams() {
        var closedWith: UnityAdsShowCompletionState? = null
        val listener = UnityAdsFullscreenAdShowListener(ad) {
            // Asserting here proves the close callback runs before the listener marks the ad
            // finished.
            assertFalse(ad.isFinished)
            closedWith = it
        }
        listener.onUnityAdsShowStart("p")
        listener.onUnityAdsShowClick("p")
        listener.onUnityAdsShowComplete("p", UnityAdsShowCompletionState.SKIPPED)
        assertEquals(listOf(DisplayResult.SUCCESS), ad.eventStreams.displayEventStream.events)
        assertEquals(listOf(true), ad.eventStreams.clickEventStream.events)
        assertEquals(UnityAdsShowCompletionState.SKIPPED, closedWith)
        assertTrue(ad.isFinished)
    }

    @Test
    fun eachShowErrorMapsToItsDisplayError() {
        val listener = UnityAdsFullscreenAdShowListener(ad) {}
        val expected = mapOf(
            UnityAdsShowError.NOT_INITIALIZED to NOT_READY, UnityAdsShowError.NOT_READY to NOT_READY,
            UnityAdsShowError.VIDEO_PLAYER_ERROR to INTERNAL_ERROR, UnityAdsShowError.INVALID_ARGUMENT to INTERNAL_ERROR,
            UnityAdsShowError.INTERNAL_ERROR to INTERNAL_ERROR, UnityAdsShowError.NO_CONNECTION to REQUEST_ERROR,
            UnityAdsShowError.TIMEOUT to TIMEOUT, UnityAdsShowError.ALREADY_SHOWING to AD_REUSED
        )
        // mapOf keeps insertion order and each message embeds its error name, so the expected list
        // lines up one-to-one with the recorded events.
        expected.keys.forEach { listener.onUnityAdsShowFailure("p", it, "m-$it") }
        assertEquals(
            expected.map { (error, type) -> DisplayResult(DisplayResult.Error(type, "m-$error", null)) },
            ad.eventStreams.displayEventStream.events
        )
    }
}
