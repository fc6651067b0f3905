/*
 * Sorts channels by name ignoring case; a null name counts as empty.
 */
package common

import model.Channel

class ChannelComparator : Comparator<Channel> {
  override fun compare(first: Channel, second: Channel): Int =
    (first.name ?: "").compareTo(second.name ?: "", ignoreCase = true)
}
