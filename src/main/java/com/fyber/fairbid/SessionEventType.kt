/*
 * The kinds of session event an Event carries; here there is only the background one.
 */
package com.fyber.fairbid

enum class SessionEventType {
    USER_SESSION_IN_BACKGROUND
}
