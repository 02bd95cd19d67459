/*
 * Each manager owns one session tracker, event context and user info, reachable from outside only
 * through the companion's static getters. Construction adds a BackgroundSessionObserver for this
 * manager to the pause signal, so every later pause or resume of that signal reaches it. A signal
 * shared by two managers notifies both. resumeSession clears the tracker's background time and
 * ignores its argument.
 */
package com.fyber.fairbid.mediation

import com.fyber.fairbid.BackgroundSessionObserver
import com.fyber.fairbid.EventFactory
import com.fyber.fairbid.EventSender
import com.fyber.fairbid.PauseSignal

class MediationManager(userId: String?, val pauseSignal: PauseSignal = PauseSignal()) {
    private val sessionTracker = SessionTracker()
    private val sessionContext = SessionContext()
    private val userInfo = UserInfo(userId)

    init {
        pauseSignal.addListener(BackgroundSessionObserver(this))
    }

    fun resumeSession(pauseSignal: PauseSignal) {
        sessionTracker.trackForeground()
    }

    companion object {
        @JvmStatic
        fun getSessionTracker(manager: MediationManager) = manager.sessionTracker

        @JvmStatic
        fun getSessionContext(manager: MediationManager) = manager.sessionContext

        @JvmStatic
        fun getUserInfo(manager: MediationManager) = manager.userInfo
    }
}

class SessionTracker {
    /**
     * Null while the app is in the foreground. trackBackground stores the current time in
     * milliseconds, overwriting any earlier value, and trackForeground clears it.
     */
    var backgroundSince: Long? = null
        private set

    fun trackBackground() {
        backgroundSince = System.currentTimeMillis()
    }

    fun trackForeground() {
        backgroundSince = null
    }
}

class SessionContext {
    val eventFactory = EventFactory()
    val eventSender = EventSender()
}

class UserInfo(private val userId: String?) {
    fun getRawUserId() = userId
}
