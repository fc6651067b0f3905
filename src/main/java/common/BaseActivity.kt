package common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import prefs.PrefsHolder

/**
 * Base of the app's screens: sets up the stored preferences before a screen reads them.
 */
abstract class BaseActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    PrefsHolder.init(applicationContext)
  }
}
