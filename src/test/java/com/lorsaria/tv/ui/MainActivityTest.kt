/*
 * Checks the channel grid screen under Robolectric: sorting and columns, click counting and the
 * player intent, the double-back exit, banners on resume, and which stored click counts show an
 * interstitial.
 */
package com.lorsaria.tv.ui

import android.os.Looper
import android.widget.*
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.lorsaria.tv.malaysia.R
import com.lorsaria.tv.ui.main.TVPlayerActivity
import common.ChannelComparator
import java.time.Duration
import json.JsonHelper
import model.Channel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import prefs.PrefsHolder
import util.ChannelRepository

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private fun start(clickCount: String? = null): MainActivity {
    val controller = Robolectric.buildActivity(MainActivity::class.java).create()
    // Written after create, once the preferences are set up, and committed synchronously before
    // start and resume; a null count removes the key.
    PrefsHolder.preferences.edit().apply {
      if (clickCount == null) remove("USER_CLICK_COUNT") else putString("USER_CLICK_COUNT", clickCount)
    }.commit()
    return controller.start().resume().visible().get()
  }

  private fun cells(activity: MainActivity): List<TextView> {
    val grid = activity.findViewById<RecyclerView>(R.id.gridView)
    // Laying out at 1080x1920 makes the grid create its visible cells.
    grid.layout(0, 0, 1080, 1920)
    return (0 until grid.childCount).map { grid.getChildAt(it) as TextView }
  }

  @Test
  fun theGridShowsTheSortedChannelsInThreeColumns() {
    val activity = start()
    val layoutManager = activity.findViewById<RecyclerView>(R.id.gridView).layoutManager as GridLayoutManager
    assertEquals(3, layoutManager.spanCount)
    assertEquals(1, layoutManager.spanSizeLookup.getSpanSize(0))
    // Expected names come from the same comparator, so the grid must follow its order rather than
    // a fixed list.
    val expected = ChannelRepository.channels.sortedWith(ChannelComparator()).map { it.name }
    assertEquals(expected, cells(activity).map { it.text.toString() })
  }

  @Test
  fun tappingACellCountsTheClickAndOpensThePlayer() {
    val activity = start()
    val first = cells(activity)[0]
    first.performClick()
    first.performClick()
    // The key starts absent, so two taps leave "1" then "2": the count is stored as a string and
    // rises by one per tap.
    assertEquals("2", PrefsHolder.preferences.getString("USER_CLICK_COUNT", null))
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(TVPlayerActivity::class.java.name, intent.component?.className)
    // The "tv" extra carries the channel as JSON; its name must match the tapped cell's text.
    val channel = JsonHelper().fromJson<Channel>(intent.getStringExtra("tv")!!, Channel::class.java)
    assertEquals(first.text, channel?.name)
  }

  @Test
  fun backTwiceWithinTwoSecondsExits() {
    val activity = start()
    activity.onBackPressed()
    assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
    assertFalse(activity.isFinishing)
    // Waiting 2001 ms lets the window lapse, so the next back counts as a first press again and
    // only the one after it finishes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001))
    activity.onBackPressed()
    assertFalse(activity.isFinishing)
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun everyResumeLoadsBothBanners() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // setup already resumed once, so this second resume should bring loadCount to 2, while the
    // other banner holder still has just one child.
    controller.pause().resume()
    val activity = controller.get()
    assertEquals(2, activity.findViewById<AdView>(R.id.adView).loadCount)
    val fbBannerView = activity.findViewById<LinearLayout>(R.id.fbBannerView)
    assertEquals(1, fbBannerView.childCount)
    assertTrue((fbBannerView.getChildAt(0) as com.facebook.ads.AdView).loaded)
  }

  @Test
  fun onlyAClickCountOfThreeShowsAnInterstitial() {
    // shown is null when no interstitial was loaded
    for ((count, shown) in listOf("3" to true, "2" to null, "4" to null, "three" to null, null to null)) {
      // Reset each round so an earlier round's ad is not read as this one's.
      InterstitialAd.lastLoaded = null
      start(count)
      // Only "3" shows an ad; "2", "4", the non-number "three" and an absent count load none.
      assertEquals("count $count", shown, InterstitialAd.lastLoaded?.shown)
    }
  }

  @Test
  fun channelsSortByNameIgnoringCase() {
    val channels = listOf("b", "C", "A").map { Channel(it, "hls", "") }
    // A case-sensitive sort would give A, C, b, since uppercase letters sort before lowercase.
    assertEquals(listOf("A", "b", "C"), channels.sortedWith(ChannelComparator()).map { it.name })
  }
}
