// Stand-in for Google Mobile Ads (an ad service, not served here): no network, no ads shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
  fun initialize(context: Context) = initialize(context, null)

  fun initialize(context: Context, listener: OnInitializationCompleteListener?) {
    listener?.onInitializationComplete(InitializationStatus())
  }
}

class AdRequest private constructor() {
  class Builder {
    fun build() = AdRequest()
  }
}

class LoadAdError(val message: String)

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  var loadCount = 0

  /**
   * Here loadAd only counts calls; the real AdView requests and shows an ad.
   */
  fun loadAd(request: AdRequest) {
    loadCount++
  }
}
