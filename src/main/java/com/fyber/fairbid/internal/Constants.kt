/*
 * The ad types; ChartboostInterceptor keys its kept data by their names.
 */
package com.fyber.fairbid.internal

object Constants {
    enum class AdType {
        REWARDED, INTERSTITIAL
    }
}
