/*
 * Keeps the app request and ad unit under the ad type's name, so REWARDED and INTERSTITIAL each
 * hold their latest pair.
 */
package com.fyber.fairbid.adtransparency.interceptors.chartboost

import com.fyber.fairbid.adtransparency.interceptors.Interceptor
import com.fyber.fairbid.internal.Constants

object ChartboostInterceptor : Interceptor() {
    fun processLoadParamsOnShow(adType: Constants.AdType, appRequest: Any?, adUnit: Any?) =
        keep(adType.name, appRequest, adUnit)
}
