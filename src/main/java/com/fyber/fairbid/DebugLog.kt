/*
 * Concatenates its arguments with no separator into one Logger debug line; a null part appears as
 * "null".
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger

object DebugLog {
    fun log(vararg parts: Any?) {
        Logger.debug(parts.joinToString(""))
    }
}
