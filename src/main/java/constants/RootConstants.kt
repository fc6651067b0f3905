/*
 * Holds what root detection checks against: root and tampering app packages, system folders that
 * should not be writable, and folders to search for a root binary.
 */
package constants

object RootConstants {
  val KNOWN_ROOT_APPS_PACKAGES = arrayOf(
    "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
    "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su", "com.topjohnwu.magisk",
    "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot", "com.zhiqupk.root.global",
    "com.alephzain.framaroot"
  )

  val KNOWN_DANGEROUS_APPS_PACKAGES = arrayOf(
    "com.koushikdutta.rommanager", "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch",
    "com.chelpus.luckypatcher", "com.ramdroid.appquarantine", "com.blackmartalpha", "org.blackmart.market",
    "cc.madkite.freedom", "org.meowcat.edxposed.manager"
  )

  val PATHS_THAT_SHOULD_NOT_BE_WRITABLE = arrayOf(
    "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"
  )

  private val SU_PATHS = listOf(
    "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/",
    "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
    "/system/xbin/", "/cache/", "/data/", "/dev/"
  )

  /**
   * The folders where a root binary may lie, each ending with "/": the known ones, then those on the PATH.
   */
  fun getPaths(): Array<String> {
    // An unset PATH yields an empty list, and empty entries such as those from "::" are dropped;
    // "/usr/bin" becomes "/usr/bin/" so a file name can be appended directly.
    val pathFolders = System.getenv("PATH").orEmpty().split(":").filter { it.isNotEmpty() }
      .map { if (it.endsWith("/")) it else "$it/" }
    // distinct keeps the first occurrence, so a PATH folder that repeats a known one, e.g.
    // "/system/bin/", stays where the known list puts it.
    return (SU_PATHS + pathFolders).distinct().toTypedArray()
  }
}
