package util

import java.lang.reflect.Type

class TypeHolder {
  val type: Type = Int::class.javaObjectType
}
