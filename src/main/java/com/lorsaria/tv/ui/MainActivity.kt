/*
 * Shows the channel list as a three-column grid and opens the player for a picked channel.
 * onCreate inflates the layout, binds its ad and grid views, copies the repository's channels into
 * a sorted list, and wires up the adapter, span lookup and click handler. onResume reloads both
 * banner ads each time the screen comes back. A click count stored as JSON in shared preferences
 * links the two: the click handler raises it before starting TVPlayerActivity, and onResume
 * requests an interstitial when it reads exactly 3. Back must be pressed twice within two seconds
 * to leave.
 */
package com.lorsaria.tv.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.lorsaria.tv.malaysia.R
import com.lorsaria.tv.ui.main.TVPlayerActivity
import common.BaseActivity
import common.ChannelComparator
import databinding.ActivityMainBinding
import json.JsonHelper
import listing.ChannelAdapter
import model.Channel
import prefs.PrefsHolder
import util.ChannelRepository
import util.InitListener
import util.InterstitialCallback
import util.TypeHolder

class MainActivity : BaseActivity() {
  private var adapter: ChannelAdapter? = null
  private lateinit var binding: ActivityMainBinding
  private var channels = ArrayList<Channel>()
  /**
   * Set by the first back press and cleared by a delayed task, so only a second press inside that
   * window exits.
   */
  private var backPressedOnce = false
  /**
   * Length of the back-press window in milliseconds, converted to Long when the reset is posted.
   */
  private val EXIT_MESSAGE_DURATION = 2000

  override fun onBackPressed() {
    if (backPressedOnce) {
      super.onBackPressed()
      // finishAffinity also closes the activities below this one in the task, not just this
      // screen.
      finishAffinity()
    } else {
      backPressedOnce = true
      Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_SHORT).show()
      Handler(Looper.getMainLooper()).postDelayed({ backPressedOnce = false }, EXIT_MESSAGE_DURATION.toLong())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val view = layoutInflater.inflate(R.layout.activity_main, null, false)
    // Each required child is looked up by ID, and a missing one fails at once with its resource
    // name, before the binding is built from all four.
    val adView = ViewBindings.findChildViewById(view, R.id.adView) as AdView?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.adView))
    val fbBannerView = ViewBindings.findChildViewById(view, R.id.fbBannerView) as LinearLayout?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.fbBannerView))
    val gridView = ViewBindings.findChildViewById(view, R.id.gridView) as RecyclerView?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.gridView))
    val progress = ViewBindings.findChildViewById(view, R.id.progress) as ProgressBar?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progress))
    binding = ActivityMainBinding(view as RelativeLayout, adView, fbBannerView, gridView, progress)
    setContentView(binding.root)

    // The repository list is sorted into a new list, while channels stays the same ArrayList
    // instance given to the adapter, so it is refilled in place.
    val sortedChannels = ChannelRepository.channels.sortedWith(ChannelComparator())
    channels.clear()
    channels.addAll(sortedChannels)

    adapter?.notifyDataSetChanged()

    adapter = ChannelAdapter(this, channels)

    val gridLayoutManager = GridLayoutManager(this, 3)
    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        // An item of the adapter's full-span view type fills all 3 columns, while every other item
        // takes one, so ordinary channels sit three to a row.
        return if (adapter?.getItemViewType(position) == adapter?.fullSpanViewType) 3 else 1
      }
    }

    binding.gridView.layoutManager = gridLayoutManager
    binding.gridView.adapter = adapter

    // every opened channel raises the stored click count
    adapter?.onItemClick = { channel ->
      val channelData = JsonHelper().toJson(channel)
      val userClickCount = JsonHelper().fromJson<Int>(PrefsHolder.preferences.getString("USER_CLICK_COUNT", "") ?: "", TypeHolder().type) ?: 0
      val incrementClickCount = userClickCount + 1

      JsonHelper().toJson(incrementClickCount).let { outputJson ->
        PrefsHolder.preferences.edit().putString("USER_CLICK_COUNT", outputJson).apply()
        // The player gets the channel serialized as JSON under the "tv" extra, and it starts only
        // after the new count has been queued for saving with apply.
        Intent(this, TVPlayerActivity::class.java).apply {
          putExtra("tv", channelData)
          startActivity(this)
        }
      }

    }
  }

  override fun onResume() {
    super.onResume()

    // MobileAds is initialized before the banner load on every resume, not just the first one.
    binding.adView.run {
      MobileAds.initialize(this@MainActivity)
      loadAd(AdRequest.Builder().build())
    }

    // Any earlier banner in the container is destroyed and removed before a fresh BANNER_HEIGHT_50
    // banner is added and loaded, so repeated resumes keep a single banner.
    binding.fbBannerView.apply {
      (getChildAt(0) as? com.facebook.ads.AdView)?.destroy()
      removeAllViews()
      com.facebook.ads.AdView(this@MainActivity, getString(R.string.fb_banner_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50).also {
        addView(it)
      }.run {
        loadAd()
      }
    }

    // The count is read with the same JSON type the click handler writes, and only exactly 3
    // passes the check below, so counts of 1, 2 or 4 and up load nothing.
    val userClicks = JsonHelper().fromJson<Int>(PrefsHolder.preferences.getString("USER_CLICK_COUNT", "") ?: "" , TypeHolder().type)

    // an interstitial is loaded once the third channel has been opened
    if (userClicks == 3) {
      MobileAds.initialize(this, InitListener())
      InterstitialAd.load(this, getString(R.string.interstitial_id), AdRequest.Builder().build(), InterstitialCallback(this))
    }
  }
}
