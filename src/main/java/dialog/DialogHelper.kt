package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Shows a message that only its button closes. The button runs [onButtonClick] as set at the time of the click.
 */
class DialogHelper {
  var onButtonClick: (() -> Unit)? = null

  fun show(activity: Activity, message: String) {
    AlertDialog.Builder(activity)
      .setMessage(message)
      .setCancelable(false)
      .setPositiveButton(android.R.string.ok) { _, _ -> onButtonClick?.invoke() }
      .show()
  }
}
