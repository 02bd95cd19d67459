/*
 * Keeps the web view and URL of each finished page under "onPageFinished", replacing the previous
 * pair.
 */
package com.fyber.fairbid.adtransparency.interceptors.pangle

import android.webkit.WebView
import com.fyber.fairbid.adtransparency.interceptors.Interceptor

object PangleInterceptor : Interceptor() {
    fun onPageFinished(webView: WebView?, url: String?) = keep("onPageFinished", webView, url)
}
