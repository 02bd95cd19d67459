/*
 * Keeps each advertisement and placement pair under "processAd", replacing any earlier pair.
 */
package com.fyber.fairbid.adtransparency.interceptors.vungle

import com.fyber.fairbid.adtransparency.interceptors.Interceptor

object VungleInterceptor : Interceptor() {
    fun processAd(advertisement: Any?, placement: Any?) = keep("processAd", advertisement, placement)
}
