package json

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class JsonHelper {
  private val gson = Gson()

  fun toJson(value: Any?): String = gson.toJson(value)

  /**
   * Returns null for an empty or unparsable string.
   */
  fun <T> fromJson(json: String, type: Type): T? = try {
    gson.fromJson<T>(json, type)
  } catch (e: JsonParseException) {
    null
  }
}
