/*
 * Inflates the player screen's layout and looks up each view by id once, at construction, so
 * callers reach them as plain properties.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.ads.AdView
import com.lorsaria.tv.malaysia.R

/**
 * The constructor is private, so an instance comes only from inflate, which supplies the inflated
 * root.
 */
class ActivityTvplayerBinding private constructor(val root: View) {
  val actionBarView: View = root.findViewById(R.id.actionBarView)
  val tvTitle: TextView = root.findViewById(R.id.tvTitle)
  val imgBack: ImageView = root.findViewById(R.id.imgBack)
  val playerView: StyledPlayerView = root.findViewById(R.id.playerView)
  val nonVideoLayout: ViewGroup = root.findViewById(R.id.nonVideoLayout)
  val videoLayout: ViewGroup = root.findViewById(R.id.videoLayout)
  val videoWebView: WebView = root.findViewById(R.id.videoWebView)
  val progress: ProgressBar = root.findViewById(R.id.progress)
  val adView: AdView = root.findViewById(R.id.adView)
  val fbBannerView: LinearLayout = root.findViewById(R.id.fbBannerView)

  companion object {
    // With a null parent the layout's root is inflated unattached and its own layout_ attributes
    // are ignored, so showing root is left to the caller.
    fun inflate(inflater: LayoutInflater) = ActivityTvplayerBinding(inflater.inflate(R.layout.activity_tvplayer, null, false))
  }
}
