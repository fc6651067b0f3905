package util

import model.Channel

/** The channels that the grid shows, with placeholder links. */
object ChannelRepository {
  val channels = listOf(
    Channel("TV3", "hls", "https://example.com/live/tv3/index.m3u8"),
    Channel("NTV7", "hls", "https://example.com/live/ntv7/index.m3u8"),
    Channel("Berita", "youtube", "https://www.youtube.com/embed/live_stream?channel=example"),
    Channel("Awani", "website", "https://example.com/awani/live")
  )
}
