package com.fyber.fairbid.internal

/**
 * The library's log, called by its own classes and by the code that the plugin injects into ad
 * networks' classes; lines go to standard output while it is enabled.
 */
object Logger {
    @JvmStatic
    var isEnabled: Boolean = true

    @JvmStatic
    fun debug(message: String) {
        if (isEnabled) println("FairBid D $message")
    }

    @JvmStatic
    fun trace(message: String, throwable: Throwable) {
        if (isEnabled) println("FairBid T $message\n${throwable.stackTraceToString()}")
    }
}
