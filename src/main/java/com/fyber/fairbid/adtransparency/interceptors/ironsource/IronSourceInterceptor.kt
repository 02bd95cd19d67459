/*
 * Keeps each of the three hook kinds under its own key, with the calling class and method names
 * first. latestData therefore holds the latest JavaScript message, finished page and interface
 * call side by side, each replaced by the next one of its kind.
 */
package com.fyber.fairbid.adtransparency.interceptors.ironsource

import android.webkit.WebView
import com.fyber.fairbid.adtransparency.interceptors.Interceptor

object IronSourceInterceptor : Interceptor() {
    fun javascriptMessage(className: String, methodName: String, message: Any?, value: Any?) =
        keep("javascriptMessage", className, methodName, message, value)

    fun onPageFinished(className: String, methodName: String, webView: WebView?, url: String?) =
        keep("onPageFinished", className, methodName, webView, url)

    fun javascriptInterface(className: String, methodName: String, data: Any?, webView: WebView?) =
        keep("javascriptInterface", className, methodName, data, webView)
}
