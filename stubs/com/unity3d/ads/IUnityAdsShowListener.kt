// Stand-in for Unity Ads' show listener (the SDK isn't served): only the callbacks the runtime implements.
package com.unity3d.ads

interface IUnityAdsShowListener {
    fun onUnityAdsShowStart(placementId: String)

    fun onUnityAdsShowClick(placementId: String)

    fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String)

    fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState)
}
