/*
 * Decides whether the app may start. It fetches remote config and either pushes the user to the
 * store listing when force_update is set or runs a chain of root checks on the device. Remote
 * config is fetched and activated asynchronously, and its completion listener chooses between the
 * update dialog and verifyDevice. verifyDevice combines package lists, su and magisk binary
 * lookups, risky system properties, writable system mounts, test-keys build tags, a which su probe
 * and a native check, and skips the later checks once one finds root. A positive result shows a
 * dialog whose button closes the screen; otherwise MainActivity starts and this screen finishes.
 */
package com.lorsaria.tv.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.scottyab.rootbeer.RootBeerNative
import com.scottyab.rootbeer.util.QLog
import com.lorsaria.tv.malaysia.R
import com.lorsaria.tv.ui.MainActivity
import constants.RootConstants
import dialog.DialogHelper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Scanner
import security.RootChecker
import splash.SplashBaseActivity

class SplashScreenActivity : SplashBaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash_screen)

    val dialogHelper = DialogHelper()
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    remoteConfig.apply {
      // A fetched config is reused for up to 900 seconds (15 minutes) before the server is asked
      // again.
      FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(900L).build().run {
        setConfigSettingsAsync(this)
      }

      // getBoolean falls back to these local XML defaults for any key that has no fetched value.
      setDefaultsAsync(R.xml.remote_config_defaults)
    }.fetchAndActivate().addOnCompleteListener(
      this@SplashScreenActivity,
      OnCompleteListener {
        // asks for an update when the remote config requires one, otherwise checks the device
        if (remoteConfig.getBoolean("force_update")) {
          // The button handler is set right after show; pressing it opens the store listing and
          // closes the splash, so the app goes no further in this case.
          dialogHelper.show(this, "A new version is available. Please update the app.")
          dialogHelper.onButtonClick = {
            openStoreListing(this)
            finish()
          }
        } else {
          verifyDevice()
        }
      }
    )
  }

  fun verifyDevice() {
    val dialogHelper = DialogHelper()
    val rootChecker = RootChecker(applicationContext)
    // the checks run in order and stop at the first sign of root
    var rooted = rootChecker.isAnyPackageInstalled(RootConstants.KNOWN_ROOT_APPS_PACKAGES.toList())
    // Risky-app packages and an su binary are checked together, and only when no known root app
    // was found.
    if (!rooted) {
      rooted = rootChecker.isAnyPackageInstalled(RootConstants.KNOWN_DANGEROUS_APPS_PACKAGES.toList()) || RootChecker.checkForBinary("su")
    }
    if (!rooted) {
      // A property line counts only when it contains both the key and the bad value in brackets,
      // so a getprop line such as [ro.secure]: [0] matches the ro.secure entry.
      val dangerousProps = HashMap<String, String>()
      dangerousProps["ro.debuggable"] = "1"
      dangerousProps["ro.secure"] = "0"
      val props: List<String>? = try {
        val process = Runtime.getRuntime().exec("getprop")
        val inputStream = process.inputStream
        if (inputStream != null) {
          // Scanner with the \A delimiter reads the whole output as one token, and the process is
          // destroyed even if reading throws; empty output raises NoSuchElementException, which
          // gives null below.
          try { Scanner(inputStream).useDelimiter("\\A").next() } finally { process.destroy() }.split("\n").dropLastWhile { it.isEmpty() }
        } else {
          null
        }
      } catch (e: IOException) {
        e.printStackTrace()
        null
      } catch (e: NoSuchElementException) {
        e.printStackTrace()
        null
      }
      // A null list, from a failed exec or empty output, skips this check.
      if (props != null) {
        for (line in props) {
          for (key in dangerousProps.keys) {
            if (line.contains(key)) {
              val badValue = "[" + dangerousProps[key] + "]"
              if (line.contains(badValue)) {
                QLog.v("$key = $badValue detected!")
                rooted = true
              }
            }
          }
        }
      }
    }
    if (!rooted) {
      val mounts: List<String>? = try {
        val process = Runtime.getRuntime().exec("mount")
        val inputStream = process.inputStream
        if (inputStream != null) {
          try { Scanner(inputStream).useDelimiter("\\A").next() } finally { process.destroy() }.split("\n").dropLastWhile { it.isEmpty() }
        } else {
          null
        }
      } catch (e: IOException) {
        e.printStackTrace()
        null
      } catch (e: NoSuchElementException) {
        e.printStackTrace()
        null
      }
      if (mounts != null) {
        val sdkVersion = Build.VERSION.SDK_INT
        for (line in mounts) {
          val args = line.split(" ").dropLastWhile { it.isEmpty() }
          // A line with too few space-separated fields for the current layout is logged and
          // skipped rather than indexed, so on API 24+ a line needs at least 6 fields.
          if (sdkVersion <= 23 && args.size < 4 || sdkVersion > 23 && args.size < 6) {
            QLog.e("Error formatting mount line: $line")
          } else {
            val mountPoint: String
            var mountOptions: String
            // the column layout of the mount output changed after API 23
            if (sdkVersion > 23) {
              // On API 24+ a line like dev on /system type ext4 (ro,seclabel) holds the mount
              // point at index 2 and the bracketed options at index 5.
              mountPoint = args[2]
              mountOptions = args[5]
            } else {
              mountPoint = args[1]
              mountOptions = args[3]
            }
            val pathsToCheck = RootConstants.PATHS_THAT_SHOULD_NOT_BE_WRITABLE
            // The mount point is compared, ignoring case, with entries 0 to 6 of the path list.
            for (index in 0 until 7) {
              val pathToCheck = pathsToCheck[index]
              if (mountPoint.equals(pathToCheck, ignoreCase = true)) {
                if (Build.VERSION.SDK_INT > 23) {
                  // The parentheses are stripped so the first and last options compare cleanly,
                  // and (rw,seclabel) splits into rw and seclabel.
                  mountOptions = mountOptions.replace("(", "").replace(")", "")
                }
                for (option in mountOptions.split(",")) {
                  if (option.equals("rw", ignoreCase = true)) {
                    QLog.v("$pathToCheck path is mounted with rw permissions! $line")
                    rooted = true
                    // The break leaves only the option loop, so the other paths and lines are
                    // still scanned, which can only set rooted to true again.
                    break
                  }
                }
              }
            }
          }
        }
      }
    }
    if (!rooted) {
      val buildTags = Build.TAGS
      // A null TAGS value counts as not rooted.
      rooted = buildTags != null && buildTags.contains("test-keys")
    }
    if (!rooted) {
      var process: Process? = null
      rooted = try {
        // Any line printed by which su means an su binary is on the path, and any throwable,
        // including a failed exec, counts as not rooted.
        val started = Runtime.getRuntime().exec(arrayOf("which", "su"))
        process = started
        BufferedReader(InputStreamReader(started.inputStream)).readLine() != null
      } catch (e: Throwable) {
        false
      } finally {
        // process is set only after exec succeeds, so the finally block destroys a process only
        // when one was started.
        process?.destroy()
      }
    }
    if (!rooted) {
      val rootBeerNative = RootBeerNative()
      // If the native library did not load, the native check counts as not rooted and the magisk
      // binary check alone decides.
      val nativeRooted = if (!rootBeerNative.wasNativeLibraryLoaded()) {
        QLog.e("We could not load the native library to test for root")
        false
      } else {
        val paths = RootConstants.getPaths()
        val suPaths = arrayOfNulls<String>(paths.size)
        for (index in paths.indices) {
          // The su name is added directly to each directory, so an entry ending in a slash, such
          // as /system/bin/, becomes /system/bin/su.
          suPaths[index] = paths[index] + "su"
        }
        try {
          rootBeerNative.setLogDebugMessages(true)
          // A positive count from the native check means root, and an UnsatisfiedLinkError from a
          // missing native method counts as not rooted.
          rootBeerNative.checkForRoot(suPaths) > 0
        } catch (e: UnsatisfiedLinkError) {
          false
        }
      }
      rooted = nativeRooted || RootChecker.checkForBinary("magisk")
    }

    if (rooted) {
      dialogHelper.show(this, "We don't allow root device or Emulator run this app.")
      // Once root is found, the dialog button is the only way forward, and it just finishes this
      // activity.
      dialogHelper.onButtonClick = { finish() }
    } else {
      // Finishing after starting MainActivity keeps the splash out of the back stack.
      startActivity(Intent(this, MainActivity::class.java))
      finish()
    }
  }

  companion object {
    /**
     * Tries the store app through a market: URI and, when no activity can handle it, opens the web
     * listing for the same package name instead.
     */
    private fun openStoreListing(activity: SplashScreenActivity) {
      val appPackageName = activity.packageName
      try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))) // Play store
      } catch (anfe: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))) // Browser fallback
      }
    }
  }
}
