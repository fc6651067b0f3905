/*
 * Gives app-wide access to the "tv_prefs" preferences; reading them before init throws.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

object PrefsHolder {
  lateinit var preferences: SharedPreferences

  fun init(context: Context) {
    preferences = context.getSharedPreferences("tv_prefs", Context.MODE_PRIVATE)
  }
}
