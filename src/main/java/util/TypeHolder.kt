/*
 * Captures Int as a Gson type by subclassing TypeToken.
 */
package util

import com.google.gson.reflect.TypeToken

class TypeHolder : TypeToken<Int>()
