/*
 * Shows each loaded interstitial over the given activity at once; a failed load is only logged as
 * a warning, and nothing else reacts to it here.
 */
package util

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialCallback(private val activity: Activity) : InterstitialAdLoadCallback() {
  override fun onAdLoaded(interstitialAd: InterstitialAd) {
    interstitialAd.show(activity)
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    Log.w("InterstitialCallback", "Interstitial failed to load: ${error.message}")
  }
}
