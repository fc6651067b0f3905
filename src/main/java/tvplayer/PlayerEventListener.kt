/*
 * When playback fails, tells the user in a long toast that names the error code, e.g.
 * ERROR_CODE_IO_BAD_HTTP_STATUS.
 */
package tvplayer

import android.app.Activity
import android.widget.Toast
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

class PlayerEventListener(private val activity: Activity) : Player.Listener {
  override fun onPlayerError(error: PlaybackException) {
    Toast.makeText(activity, "This channel can't be played (${error.errorCodeName})", Toast.LENGTH_LONG).show()
  }
}
