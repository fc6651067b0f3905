/*
 * Runs the player screen under Robolectric with a channel sent as JSON in the "tv" extra: HLS
 * playback from a local HTTP server, web channels and their chrome client, title and back image,
 * orientation, and lifecycle of player, banners and WebView.
 */
package com.lorsaria.tv.ui.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.*
import android.webkit.WebView
import android.widget.*
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.lorsaria.tv.malaysia.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import model.Channel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TVPlayerActivityTest {
  private val website = Channel("Awani", "website", "https://example.com/live")

  /**
   * Encodes the channel with Gson under "tv", the same extra the grid screen's test decodes.
   */
  private fun build(channel: Channel) = Robolectric.buildActivity(
    TVPlayerActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), TVPlayerActivity::class.java).putExtra("tv", Gson().toJson(channel))
  )

  /**
   * Polls for up to 20 seconds, advancing the main looper 20 ms per round so posted tasks run and
   * sleeping 10 ms so the playback thread can progress; the final assert fails once time runs out.
   */
  private fun awaitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      Thread.sleep(10)
    }
    assertTrue(done())
  }

  private fun TVPlayerActivity.player() = findViewById<StyledPlayerView>(R.id.playerView).player as ExoPlayer

  @Test
  fun anHlsChannelPlaysItsLinkAndReportsPlaybackErrors() {
    // one second of HLS packed audio: 43 ADTS frames of a 7-byte header and 9 silent bytes
    val frame = byteArrayOf(-1, -15, 0x50, 0x40, 0x02, 0x1F, -4) + ByteArray(9)
    // One segment of 43 frames of 16 bytes, 688 in all; "#EXT-X-ENDLIST" marks the playlist as
    // complete rather than live.
    val files = mapOf(
      "/live.m3u8" to "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nsegment.aac\n#EXT-X-ENDLIST\n".toByteArray(),
      "/segment.aac" to (1..43).fold(ByteArray(0)) { bytes, _ -> bytes + frame }
    )
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") {
      val body = files[it.requestURI.path]
      // An unknown path gets 404 with length -1, meaning no body; a known one gets 200 and its
      // exact size.
      it.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
      body?.let(it.responseBody::write)
      it.close()
    }
    server.start()
    try {
      val base = "http://127.0.0.1:${server.address.port}"
      val player = build(Channel("News", "hls", "$base/live.m3u8")).setup().get().player()
      // Reaching READY means the playlist and segment were fetched and read far enough to play.
      awaitUntil { player.playbackState == Player.STATE_READY }
      // The missing playlist returns 404, which reaches the listener as a bad HTTP status error
      // named in its toast.
      build(Channel("Gone", "hls", "$base/gone.m3u8")).setup()
      awaitUntil { ShadowToast.getTextOfLatestToast()?.contains("ERROR_CODE_IO_BAD_HTTP_STATUS") == true }
    } finally {
      // Stopped even when an await fails, so the server does not outlive the test.
      server.stop(0)
    }
  }

  @Test
  fun aWebChannelLoadsInTheWebViewWithItsChromeClient() {
    val activity = build(website).setup().get()
    val webView = activity.findViewById<WebView>(R.id.videoWebView)
    val shadowWebView = shadowOf(webView)
    assertEquals(website.link, shadowWebView.lastLoadedUrl)
    // Returning true means the page stays in this WebView, which loads the URL itself, as the next
    // check shows.
    assertTrue(shadowWebView.webViewClient.shouldOverrideUrlLoading(webView, "https://example.com/next"))
    assertEquals("https://example.com/next", shadowWebView.lastLoadedUrl)

    val chromeClient = shadowWebView.webChromeClient
    val progress = activity.findViewById<View>(R.id.progress)
    chromeClient.onProgressChanged(webView, 40)
    assertEquals(View.VISIBLE, progress.visibility)
    chromeClient.onProgressChanged(webView, 100)
    assertEquals(View.GONE, progress.visibility)
    // With no active network, progress 100 counts as offline and raises the toast.
    shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    chromeClient.onProgressChanged(webView, 100)
    assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())

    val video = View(activity)
    var hidden = false
    // The lambda serves as the WebView's callback; hidden flips once onHideCustomView answers it.
    chromeClient.onShowCustomView(video) { hidden = true }
    val videoLayout = activity.findViewById<ViewGroup>(R.id.videoLayout)
    val nonVideoLayout = activity.findViewById<View>(R.id.nonVideoLayout)
    assertSame(video, videoLayout.getChildAt(0))
    assertEquals(View.INVISIBLE, nonVideoLayout.visibility)
    chromeClient.onHideCustomView()
    assertEquals(0, videoLayout.childCount)
    assertEquals(View.VISIBLE, nonVideoLayout.visibility)
    assertTrue(hidden)
  }

  @Test
  fun theTitleShowsTheNameAndItOrTheBackImageGoesBack() {
    val activity = build(website).setup().get()
    val title = activity.findViewById<TextView>(R.id.tvTitle)
    assertEquals("Awani", title.text)
    title.performClick()
    assertTrue(activity.isFinishing)
    val second = build(website).setup().get()
    second.findViewById<View>(R.id.imgBack).performClick()
    assertTrue(second.isFinishing)
  }

  @Test
  fun landscapeHidesTheBarsAndPortraitShowsThem() {
    val activity = build(website).setup().get()
    val actionBarView = activity.findViewById<View>(R.id.actionBarView)
    val systemBars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
    for ((qualifier, visible) in listOf("+land" to false, "+port" to true)) {
      RuntimeEnvironment.setQualifiers(qualifier)
      activity.onConfigurationChanged(activity.resources.configuration)
      assertEquals(visible, actionBarView.visibility == View.VISIBLE)
      // Both status and navigation bars must be requested visible for the check to hold.
      assertEquals(visible, activity.window.insetsController!!.requestedVisibleTypes and systemBars == systemBars)
    }
    RuntimeEnvironment.setQualifiers("+land")
    // A screen created in landscape hides the bar from the start, not only after a change.
    assertEquals(View.GONE, build(website).setup().get().findViewById<View>(R.id.actionBarView).visibility)
  }

  @Test
  fun resumeLoadsBannersAndPlaysStopPausesAndDestroyReleases() {
    val controller = build(Channel("News", "hls", "http://127.0.0.1:9/live.m3u8")).setup()
    val activity = controller.get()
    val player = activity.player()
    val webView = shadowOf(activity.findViewById<WebView>(R.id.videoWebView))
    // Pausing first means that playWhenReady being true after resume shows resume restarted
    // playback.
    player.pause()
    controller.pause().resume()
    assertTrue(player.playWhenReady)
    // setup resumed once already, so two loads mark the second resume.
    assertEquals(2, activity.findViewById<AdView>(R.id.adView).loadCount)
    assertEquals(1, activity.findViewById<LinearLayout>(R.id.fbBannerView).childCount)

    controller.pause().stop()
    assertFalse(player.playWhenReady)
    assertTrue(webView.wasOnPauseCalled())
    controller.restart().resume()
    assertTrue(player.playWhenReady)
    // The thread is taken before destroy; its ending within 5 seconds shows the player was
    // released.
    val playbackThread = player.playbackLooper.thread
    controller.pause().stop().destroy()
    playbackThread.join(5_000)
    assertFalse(playbackThread.isAlive)
    assertTrue(webView.wasDestroyCalled())
  }
}
