package com.fyber.fairbid.adtransparency.interceptors

import com.fyber.fairbid.internal.Logger
import java.util.Collections

/**
 * Receives what the code injected into an ad network's classes hands over.
 */
abstract class Interceptor {
    /** The latest data received, under the ad type where the call gives one, else the call's name. */
    val latestData: MutableMap<String, List<Any?>> = Collections.synchronizedMap(linkedMapOf())

    protected fun keep(key: String, vararg data: Any?) {
        latestData[key] = data.toList()
        Logger.debug("${javaClass.simpleName} - $key: ${data.contentDeepToString()}")
    }

    /** Bridged into the network's web page as "FairBidBridge". */
    class LoadListener
}
