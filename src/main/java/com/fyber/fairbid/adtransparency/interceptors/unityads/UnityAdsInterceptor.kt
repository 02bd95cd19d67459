/*
 * Keeps category, id and parameter array under "captureEvent"; the array stays one element, and
 * the log line prints its contents.
 */
package com.fyber.fairbid.adtransparency.interceptors.unityads

import com.fyber.fairbid.adtransparency.interceptors.Interceptor

object UnityAdsInterceptor : Interceptor() {
    fun captureEvent(eventCategory: Enum<*>?, eventId: Enum<*>?, params: Array<Any?>?) =
        keep("captureEvent", eventCategory, eventId, params)
}
