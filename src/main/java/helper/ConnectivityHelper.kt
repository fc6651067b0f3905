/*
 * Reports whether the active network is connected; having no active network counts as not
 * connected.
 */
package helper

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityHelper(private val context: Context) {
  @Suppress("DEPRECATION")
  fun isConnected(): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
  }
}
