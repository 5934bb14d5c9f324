// Stand-in for Google Mobile Ads (not served; no ad service here): nothing is shown. An
// interstitial's load request is recorded in InterstitialAd.loadRequests and never reports loaded.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Does nothing in this stub, while the real call starts the Mobile Ads SDK.
     */
    @JvmStatic fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLoaded() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

class InterstitialAd(context: Context?) {
    private var adUnitId: String? = null

    /** No ad is ever served here, so none is loaded and show() has nothing to show. */
    val isLoaded: Boolean get() = false

    fun setAdUnitId(adUnitId: String) { this.adUnitId = adUnitId }
    /** Nothing is loaded, shown or clicked here, so the listener is never called. */
    fun setAdListener(adListener: AdListener) {}
    fun loadAd(request: AdRequest) { loadRequests.add(adUnitId) }
    fun show() {}

    companion object {
        /** The ad unit of each load request, in order (a test reads or clears it). */
        @JvmField val loadRequests = ArrayList<String?>()
    }
}
