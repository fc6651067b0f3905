// Stand-in for Meta Audience Network (an ad service, not served here): an empty banner view.
package com.facebook.ads

import android.content.Context
import android.view.View

enum class AdSize(val height: Int) { BANNER_HEIGHT_50(50) }

class AdView(context: Context, val placementId: String, val adSize: AdSize) : View(context) {
  var loaded = false

  fun loadAd() {
    loaded = true
  }

  fun destroy() {
    loaded = false
  }
}
