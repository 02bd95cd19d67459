/*
 * Hands the event to the sender, first logging the name and payload when asked; the name and
 * payload only feed that log line.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

object EventSubmitter {
    fun submit(sender: EventSender, event: Event, name: String, payload: Any, log: Boolean) {
        if (log) Logger.debug("EventSubmitter - submitting $name: $payload")
        sender.send(event)
    }
}
