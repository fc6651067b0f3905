/*
 * Shows one TV channel, given as JSON in the "tv" intent extra, either as an ExoPlayer HLS stream
 * or in a web view. onCreate picks the path from the channel type, sets up the matching view and
 * hides the other. The lifecycle methods then act on whichever view is in use; player calls do
 * nothing on web channels because player stays null. onResume also reloads the AdMob and Facebook
 * banners, and orientation changes show or hide the title bar and system bars.
 */
package com.lorsaria.tv.ui.main

import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.facebook.ads.AdSize
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.lorsaria.tv.malaysia.R
import databinding.ActivityTvplayerBinding
import helper.ConnectivityHelper
import model.Channel
import tvplayer.PlayerEventListener
import tvplayer.TVPlayerWebChromeClient

class TVPlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTvplayerBinding
    private var player: ExoPlayer? = null
    /**
     * Position in milliseconds passed to seekTo when the stream is prepared; releasePlayer stores
     * the player's last position here.
     */
    private var playbackPosition: Long = DEFAULT_VALUE.toLong()
    private var currentChannel: Channel? = null
    /**
     * Whether playback starts once the stream is buffered; releasePlayer copies the player's value
     * back here.
     */
    private var playWhenReady: Boolean = true

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Copies the position and play state into the fields before releasing, so they keep the last
     * values after the player is gone.
     */
    private fun releasePlayer() {
        player?.also { exoPlayer ->
            playbackPosition = exoPlayer.currentPosition
            playWhenReady = exoPlayer.playWhenReady
            exoPlayer.release()
        }
        // Nulling the field makes later player?. calls no-ops.
        player = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Portrait brings back the title bar and system bars and lays content inside them.
        // Landscape removes both and draws edge to edge, with the bars showing briefly on swipe.
        // Any other orientation value changes nothing.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                binding.actionBarView.visibility = View.VISIBLE
                WindowCompat.setDecorFitsSystemWindows(window, true)
                WindowInsetsControllerCompat(window, window.decorView)
                    .apply {
                        show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
                    }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                binding.actionBarView.visibility = View.GONE
                WindowCompat.setDecorFitsSystemWindows(window, false)
                WindowInsetsControllerCompat(window, window.decorView).apply {
                    hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        binding = ActivityTvplayerBinding.inflate(layoutInflater)

        // For a landscape start only the title bar is hidden here; the system bars stay as they
        // are until onConfigurationChanged runs.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.actionBarView.visibility = View.GONE
        }

        setContentView(binding.root)

        val serializedChannel = intent.getStringExtra("tv")
        // A missing extra gives a null channel, so the null-safe calls below leave the title empty
        // and take the HLS branch with an empty link.
        val channel: Channel? = Gson().fromJson(serializedChannel, Channel::class.java)
        currentChannel = channel

        binding.tvTitle.text = channel?.name
        binding.tvTitle.setOnClickListener {
            onBackPressed()
        }

        binding.imgBack.setOnClickListener {
            onBackPressed()
        }

        // YouTube and website channels open in the web view, everything else is played as HLS
        if (channel?.type?.equals("youtube")?.not() ?: true &&
            channel?.type?.equals("website")?.not() ?: true
        ) {
            // A type such as "hls", or a null type, reaches this branch; "youtube" and "website"
            // do not.
            binding.nonVideoLayout.visibility = View.INVISIBLE
            player = ExoPlayer.Builder(this).build()
            player?.playWhenReady = true
            binding.playerView.player = player
            binding.playerView.setShutterBackgroundColor(Color.BLACK)

            val dataSourceFactory = DefaultHttpDataSource.Factory()

            val link = channel?.link ?: ""

            val mediaItem =
                MediaItem.Builder().setUri(Uri.parse(link)).build()

            val hlsMediaSource =
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

            player?.setMediaSource(hlsMediaSource)
            // After setMediaSource there is a single item, so the index is 0. Playback seeks to
            // playbackPosition, which still holds 0 here in a new activity.
            player?.seekTo(player?.currentMediaItemIndex ?: DEFAULT_VALUE, playbackPosition)
            // Reapplies the stored flag, which is still true at this point, so it overrides the
            // earlier assignment with the same value.
            player?.playWhenReady = playWhenReady
            player?.prepare()
            player?.addListener(PlayerEventListener(this))
        } else {
            with(binding) {
                // The chrome client receives both layouts, the progress bar and the web view.
                // connectivityHelper is set inside apply, before loadUrl below starts loading the
                // page.
                val webChromeClient = TVPlayerWebChromeClient(
                    this@TVPlayerActivity,
                    nonVideoLayout,
                    videoLayout,
                    progress,
                    videoWebView
                ).apply {
                    connectivityHelper = ConnectivityHelper(this@TVPlayerActivity)
                }

                binding.videoWebView.webChromeClient = webChromeClient
                binding.videoWebView.webViewClient = LoadInPlaceWebViewClient()

                val link = channel?.link ?: ""

                binding.videoWebView.loadUrl(link)

                binding.playerView.visibility = View.INVISIBLE

                // Tints the indeterminate spinner black, drawing the colour only over the
                // drawable's opaque pixels.
                binding.progress.indeterminateDrawable.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.BLACK,
                        BlendModeCompat.SRC_ATOP
                    )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On web channels releasePlayer finds no player to release. On stream channels the web
        // view was never loaded but is still destroyed here.
        releasePlayer()
        binding.videoWebView.destroy()
    }

    override fun onResume() {
        super.onResume()

        // Ads are initialised and requested on every resume, not only once in onCreate.
        MobileAds.initialize(this)
        binding.adView.loadAd(AdRequest.Builder().build())

        (binding.fbBannerView.getChildAt(0) as? com.facebook.ads.AdView)?.destroy()
        // The previous Facebook banner was destroyed just above and is now cleared, so each resume
        // leaves exactly one new banner in the container.
        binding.fbBannerView.removeAllViews()
        val adView = com.facebook.ads.AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50)
        binding.fbBannerView.addView(adView)
        adView.loadAd()

        // Restarts what onStop paused. On web channels player is null, so only the web view call
        // has an effect.
        player?.play()
        binding.videoWebView.onResume()
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
        binding.videoWebView.onPause()
    }

    private class LoadInPlaceWebViewClient : WebViewClient() {

        /**
         * Returning true after loading the URL into the same view keeps link navigation inside
         * this web view instead of handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}
