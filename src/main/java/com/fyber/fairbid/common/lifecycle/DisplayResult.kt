/*
 * A show outcome: a null error means success and is shared as SUCCESS; otherwise the error gives
 * its type, message and cause.
 */
package com.fyber.fairbid.common.lifecycle

data class DisplayResult(val error: Error?) {
    data class Error(val type: ErrorType, val message: String?, val cause: Throwable?)

    enum class ErrorType {
        NOT_READY, INTERNAL_ERROR, REQUEST_ERROR, TIMEOUT, AD_REUSED
    }

    companion object {
        @JvmField
        val SUCCESS = DisplayResult(null)
    }
}
