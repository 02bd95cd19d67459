/*
 * Holds a cached fullscreen ad's id, name and finished flag, and two streams that append every
 * event sent to them, one for display results and one for click flags. Only finish() sets the
 * flag, and nothing in the class clears it.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult

class FullscreenCachedAd(val instanceId: String, private val name: String) {
    val eventStreams = EventStreams()
    var isFinished = false
        private set

    fun displayName() = name

    fun finish() {
        isFinished = true
    }

    class EventStreams {
        val displayEventStream = EventStream<DisplayResult>()
        val clickEventStream = EventStream<Boolean>()
    }

    class EventStream<T> {
        val events = mutableListOf<T>()

        fun sendEvent(event: T) {
            events.add(event)
        }
    }
}
