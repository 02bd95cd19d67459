package com.fyber.fairbid

/**
 * The app's pause and resume, told to every listener added to it.
 */
class PauseSignal {
    private val listeners = mutableListOf<PauseListener>()

    fun addListener(listener: PauseListener) {
        listeners.add(listener)
    }

    fun pause() {
        listeners.forEach { it.onPause(this) }
    }

    fun resume() {
        listeners.forEach { it.onResume(this) }
    }
}
