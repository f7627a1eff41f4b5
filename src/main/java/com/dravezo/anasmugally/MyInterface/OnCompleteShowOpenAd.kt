package com.dravezo.anasmugally.MyInterface

interface OnCompleteShowOpenAd {
    /**
     * Called by MyAds when the open-app ad shown on this screen is closed.
     */
    fun onDismissOpenAppAd()
}
