// Stand-in for Unity Ads' UnityAds class (the SDK isn't served): only the two enums the runtime uses.
package com.unity3d.ads

object UnityAds {
    enum class UnityAdsShowError {
        NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR, TIMEOUT
    }

    enum class UnityAdsShowCompletionState {
        SKIPPED, COMPLETED
    }
}
