/*
 * Drains the main looper after setting up the splash, then prints either the dialog it shows or
 * the channels of the screen it started.
 */
package com.lorsaria.tv

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorsaria.tv.malaysia.R
import com.lorsaria.tv.ui.MainActivity
import com.lorsaria.tv.ui.main.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app at its launcher activity, as its host does, and prints the screen it ends on. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  @Test
  fun start() {
    val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    // With no started activity the splash is taken to have stopped at a dialog, so that dialog's
    // message is printed instead.
    val next = shadowOf(splash).nextStartedActivity
    if (next == null) {
      println("Dialog: " + ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
      return
    }
    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    val grid = main.findViewById<RecyclerView>(R.id.gridView)
    // Laying the grid out at 1080x1920 makes it create its visible cells, which are read back as
    // children.
    grid.layout(0, 0, 1080, 1920)
    println("Channels:")
    for (index in 0 until grid.childCount) println("  " + (grid.getChildAt(index) as TextView).text)
  }
}
