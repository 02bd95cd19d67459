/*
 * The callbacks a PauseSignal invokes on pause and on resume, passing itself as the argument.
 */
package com.fyber.fairbid

interface PauseListener {
    fun onPause(pauseSignal: PauseSignal)

    fun onResume(pauseSignal: PauseSignal)
}
