/*
 * Keeps each full response string handed over under "processAd", replacing the previous one.
 */
package com.fyber.fairbid.adtransparency.interceptors.applovin

import com.fyber.fairbid.adtransparency.interceptors.Interceptor

object AppLovinInterceptor : Interceptor() {
    fun processAd(fullResponse: String?) = keep("processAd", fullResponse)
}
