/*
 * Shows a fixed list of channels as text cells, one per channel, and hands a tapped cell's channel
 * to onItemClick.
 */
package listing

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorsaria.tv.malaysia.R
import model.Channel

class ChannelAdapter(private val context: Context, private val channels: List<Channel>) :
  RecyclerView.Adapter<ChannelAdapter.ViewHolder>() {
  /** The view type of a cell that fills a whole row. */
  val fullSpanViewType = 1
  /**
   * Read when a cell is tapped, not when it is bound, so a handler set later still applies; null
   * ignores taps.
   */
  var onItemClick: ((Channel) -> Unit)? = null

  class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

  /**
   * The item_channel layout's root must itself be a TextView, or this cast throws.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false) as TextView)

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val channel = channels[position]
    holder.name.text = channel.name
    holder.name.setOnClickListener { onItemClick?.invoke(channel) }
  }

  override fun getItemCount() = channels.size
}
