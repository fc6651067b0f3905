// Stand-in for Firebase Remote Config (not served here). Defaults come from an XML resource; a fetch
// reads a properties file named by the system property "remote.config.file" and fails when it is unset.
// Activated values win over defaults.
package com.google.firebase.remoteconfig

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException
import java.util.Properties
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
  class Builder {
    private var interval = 43200L

    fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { interval = seconds }

    fun build() = FirebaseRemoteConfigSettings(interval)
  }
}

class FirebaseRemoteConfig private constructor(private val app: Application) {
  var configSettings = FirebaseRemoteConfigSettings.Builder().build()
    private set
  private val defaults = HashMap<String, String>()
  private val activated = HashMap<String, String>()

  fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
    configSettings = settings
    return Tasks.forResult(null)
  }

  fun setDefaultsAsync(resourceId: Int): Task<Void> {
    val parser = app.resources.getXml(resourceId)
    var key: String? = null
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
      if (parser.eventType != XmlPullParser.START_TAG) continue
      when (parser.name) {
        "key" -> key = parser.nextText()
        "value" -> key?.let { defaults[it] = parser.nextText() }
      }
    }
    return Tasks.forResult(null)
  }

  /**
   * Rereads the file on every call, ignoring the minimum fetch interval, and reports true whenever
   * it succeeds, unlike Firebase.
   */
  fun fetchAndActivate(): Task<Boolean> {
    val path = System.getProperty("remote.config.file")
      ?: return Tasks.forException(IOException("no remote config source is set"))
    val fetched = Properties()
    try {
      File(path).inputStream().use { fetched.load(it) }
    } catch (e: IOException) {
      return Tasks.forException(e)
    }
    activated.clear()
    fetched.stringPropertyNames().forEach { activated[it] = fetched.getProperty(it) }
    return Tasks.forResult(true)
  }

  /**
   * Only "true" in any letter case reads as true here; Firebase also takes values such as "1",
   * "yes" and "on".
   */
  fun getBoolean(key: String): Boolean = (activated[key] ?: defaults[key]).toBoolean()

  companion object {
    private var instance: FirebaseRemoteConfig? = null

    fun getInstance(): FirebaseRemoteConfig {
      val app = android.app.ActivityThread.currentApplication()
      return instance?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { instance = it }
    }
  }
}
