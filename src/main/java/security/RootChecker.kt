/*
 * Looks for signs of root: whether any listed package is installed, and whether a named file
 * exists in any folder that RootConstants.getPaths returns.
 */
package security

import android.content.Context
import android.content.pm.PackageManager
import constants.RootConstants
import java.io.File

class RootChecker(private val context: Context) {
  fun isAnyPackageInstalled(packages: List<String>): Boolean = packages.any {
    try {
      context.packageManager.getPackageInfo(it, 0)
      true
    } catch (e: PackageManager.NameNotFoundException) {
      false
    }
  }

  companion object {
    fun checkForBinary(filename: String): Boolean = RootConstants.getPaths().any { File(it + filename).exists() }
  }
}
