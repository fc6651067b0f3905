/*
 * Checks where the splash screen leads under Robolectric: forced update, refusal on signs of root,
 * or the channel grid. start points the Remote Config fetch at a temporary properties file, or at
 * none so the fetch fails, then drains the main looper.
 */
package com.lorsaria.tv.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorsaria.tv.ui.MainActivity
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import security.RootChecker

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun start(remoteConfig: String? = null): SplashScreenActivity {
    // Cleared first so a file from an earlier test does not carry over.
    System.clearProperty("remote.config.file")
    remoteConfig?.let {
      val file = File.createTempFile("remote", ".properties").apply { writeText(it); deleteOnExit() }
      System.setProperty("remote.config.file", file.path)
    }
    val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
    // Runs work queued on the main looper, such as the config callbacks, before anything is
    // asserted.
    shadowOf(Looper.getMainLooper()).idle()
    return activity
  }

  /**
   * A missing dialog gives the string "null" here rather than throwing, so the equality check
   * simply fails.
   */
  private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString()

  private fun clickDialogButton() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun remoteConfigAppliesItsSettingsThenActivatesFetchedValues() {
    val activity = start("force_update=false")
    // 900 differs from the 43200 default, showing the activity applied its own fetch settings.
    assertEquals(900L, FirebaseRemoteConfig.getInstance().configSettings.minimumFetchIntervalInSeconds)
    assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
  }

  @Test
  fun forceUpdateOpensTheStoreListing() {
    val activity = start("force_update=true")
    assertEquals("A new version is available. Please update the app.", dialogMessage())
    clickDialogButton()
    assertEquals("market://details?id=com.lorsaria.tv.malaysia", shadowOf(activity).nextStartedActivity.dataString)
    assertTrue(activity.isFinishing)

    // without a store app the web listing opens
    val webListing = "https://play.google.com/store/apps/details?id=com.lorsaria.tv.malaysia"
    // With activity checks on, starting an intent that nothing resolves throws; only the https
    // listing resolves, so the market link fails and the web listing is opened instead.
    shadowOf(app).checkActivities(true)
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(webListing)), ResolveInfo())
    val second = start("force_update=true")
    clickDialogButton()
    assertEquals(webListing, shadowOf(second).nextStartedActivity.dataString)
  }

  @Test
  fun aSignOfRootShowsTheRefusal() {
    // A package from the known root apps list is enough to refuse.
    shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = "com.topjohnwu.magisk" })
    val activity = start()
    assertEquals("We don't allow root device or Emulator run this app.", dialogMessage())
    clickDialogButton()
    assertTrue(activity.isFinishing)
    assertNull(shadowOf(activity).nextStartedActivity)

    shadowOf(app.packageManager).deletePackage("com.topjohnwu.magisk")
    // With the package removed, build tags containing "test-keys" alone also lead to the refusal;
    // the dialog record is reset so the new one is read.
    ShadowBuild.setTags("release-keys,test-keys")
    ShadowDialog.reset()
    start()
    assertEquals("We don't allow root device or Emulator run this app.", dialogMessage())
  }

  @Test
  fun aCleanDeviceOpensTheGrid() {
    val activity = start()
    assertNull(ShadowDialog.getLatestDialog())
    assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun rootCheckerFindsBinariesOnThePath() {
    // "ls" is found through the host's PATH; "su" must be absent from every searched folder on the
    // machine running the test.
    assertTrue(RootChecker.checkForBinary("ls"))
    assertFalse(RootChecker.checkForBinary("su"))
  }
}
