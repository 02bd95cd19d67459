/*
 * Checks, on a MediationManager built for one user id, that pausing its pause signal sets the
 * session tracker's backgroundSince and sends exactly one background event tagged with that id,
 * and that resuming clears the mark.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class BackgroundSessionObserverTest {
    @Test
    fun pauseSubmitsBackgroundEventAndResumeReachesManager() {
        val manager = MediationManager("user-42")
        val tracker = MediationManager.getSessionTracker(manager)
        manager.pauseSignal.pause()
        assertNotNull(tracker.backgroundSince)
        assertEquals(
            listOf(Event(SessionEventType.USER_SESSION_IN_BACKGROUND, mutableMapOf("user_id" to "user-42"))),
            MediationManager.getSessionContext(manager).eventSender.sentEvents
        )
        manager.pauseSignal.resume()
        assertNull(tracker.backgroundSince)
    }
}
