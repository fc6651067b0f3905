/*
 * A channel's name, playback type such as "hls", and link, each nullable.
 */
package model

data class Channel(val name: String?, val type: String?, val link: String?)
