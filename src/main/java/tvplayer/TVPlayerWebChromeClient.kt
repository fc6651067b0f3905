/*
 * Drives the web channel's loading bar and full-screen video: the callback kept by
 * onShowCustomView is answered and dropped by onHideCustomView.
 */
package tvplayer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import helper.ConnectivityHelper

/**
 * Shows the page's loading progress, and plays a full-screen video in [videoLayout] in place of [nonVideoLayout].
 */
class TVPlayerWebChromeClient(
  private val activity: Activity,
  private val nonVideoLayout: View,
  private val videoLayout: ViewGroup,
  private val progress: ProgressBar,
  private val webView: WebView
) : WebChromeClient() {
  /**
   * Null skips the connection check, so no offline toast ever appears.
   */
  var connectivityHelper: ConnectivityHelper? = null
  private var customViewCallback: CustomViewCallback? = null

  override fun onProgressChanged(view: WebView, newProgress: Int) {
    val offline = connectivityHelper?.isConnected() == false
    // Online, the bar shows below 100, e.g. at 40, and hides at 100; offline it stays hidden, and
    // the toast appears at 100.
    progress.visibility = if (newProgress < 100 && !offline) View.VISIBLE else View.GONE
    if (offline && newProgress == 100) {
      Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show()
    }
  }

  override fun onShowCustomView(view: View, callback: CustomViewCallback) {
    customViewCallback = callback
    videoLayout.addView(view)
    videoLayout.visibility = View.VISIBLE
    nonVideoLayout.visibility = View.INVISIBLE
  }

  override fun onHideCustomView() {
    videoLayout.removeAllViews()
    videoLayout.visibility = View.INVISIBLE
    nonVideoLayout.visibility = View.VISIBLE
    // Tells the WebView the video is gone; clearing afterwards stops a repeated hide from calling
    // the same callback again.
    customViewCallback?.onCustomViewHidden()
    customViewCallback = null
  }
}
