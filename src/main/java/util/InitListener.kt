/*
 * Only logs at debug level once the ads SDK reports it is initialized; the status is not
 * inspected.
 */
package util

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class InitListener : OnInitializationCompleteListener {
  override fun onInitializationComplete(status: InitializationStatus) {
    Log.d("InitListener", "Mobile Ads initialized")
  }
}
