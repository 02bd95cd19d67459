/*
 * Handles app pause and resume for mediation. On pause it marks the session as backgrounded and
 * submits a user-session-in-background event tagged with the raw user id. On resume it passes the
 * pause signal to the mediation manager to resume the session.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.MediationManager

class BackgroundSessionObserver(
    val mediationManager: MediationManager
) : PauseListener {

    override fun onPause(pauseSignal: PauseSignal) {
        // The tracker is updated before the event is built, so it is updated even if building or
        // submitting the event fails.
        MediationManager.getSessionTracker(mediationManager).trackBackground()
        val sessionContext = MediationManager.getSessionContext(mediationManager)
        val rawUserId = MediationManager.getUserInfo(mediationManager).getRawUserId()
        // Report that the user session went to the background, tagged with the user id
        val event = sessionContext.eventFactory.createEvent(SessionEventType.USER_SESSION_IN_BACKGROUND)
        event.customParams.put("user_id", rawUserId)
        EventSubmitter.submit(sessionContext.eventSender, event, "event", event, true)
    }

    override fun onResume(pauseSignal: PauseSignal) {
        mediationManager.resumeSession(pauseSignal)
    }
}
