package com.dravezo.anasmugally.MyInterface

interface OnCompleteShowRewardedAdListener {
    /**
     * Called once a rewarded ad has been watched to its end.
     */
    fun onCompleteShowRewardedAd()
}
