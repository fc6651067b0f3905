// Stand-in for Google Mobile Ads' interstitials (an ad service, not served here): every request is
// delivered at once to its callback; showing one only marks it shown.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

class InterstitialAd private constructor() {
  var shown = false

  fun show(activity: Activity) {
    shown = true
  }

  companion object {
    var lastLoaded: InterstitialAd? = null

    fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
      callback.onAdLoaded(InterstitialAd().also { lastLoaded = it })
    }
  }
}

abstract class InterstitialAdLoadCallback {
  open fun onAdLoaded(interstitialAd: InterstitialAd) {}

  open fun onAdFailedToLoad(error: LoadAdError) {}
}
