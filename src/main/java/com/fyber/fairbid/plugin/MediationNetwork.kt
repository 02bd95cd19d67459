/*
 * Networks with a display name (tpnName) and a lowercase canonical name; TpnMappings maps Maven
 * artifacts onto them.
 */
package com.fyber.fairbid.plugin

enum class MediationNetwork(val tpnName: String, val canonicalName: String) {
    APPLOVIN("AppLovin", "applovin"),
    CHARTBOOST("Chartboost", "chartboost"),
    IRONSOURCE("IronSource", "ironsource"),
    MINTEGRAL("Mintegral", "mintegral"),
    PANGLE("Pangle", "pangle"),
    UNITYADS("UnityAds", "unityads"),
    VUNGLE("Vungle", "vungle")
}
