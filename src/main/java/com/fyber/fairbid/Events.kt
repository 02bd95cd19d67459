package com.fyber.fairbid

data class Event(val type: SessionEventType, val customParams: MutableMap<String, Any?> = mutableMapOf())

class EventFactory {
    fun createEvent(type: SessionEventType) = Event(type)
}

/**
 * Keeps every event it is given: the event server is an ad service, so nothing leaves the app.
 */
class EventSender {
    val sentEvents = mutableListOf<Event>()

    fun send(event: Event) {
        sentEvents.add(event)
    }
}
