/*
 * Groups the main screen's views, all passed in ready-made: root layout, two banner holders,
 * channel grid and progress bar.
 */
package databinding

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView

class ActivityMainBinding(
  val root: RelativeLayout,
  val adView: AdView,
  val fbBannerView: LinearLayout,
  val gridView: RecyclerView,
  val progress: ProgressBar
)
