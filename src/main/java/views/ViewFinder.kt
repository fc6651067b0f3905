package views

import android.view.View
import android.view.ViewGroup

object ViewFinder {
  /**
   * Finds the view with the given id below the direct children of [rootView], or null.
   */
  fun findChildViewById(id: Int, rootView: View): View? {
    val group = rootView as? ViewGroup ?: return null
    for (index in 0 until group.childCount) {
      group.getChildAt(index).findViewById<View>(id)?.let { return it }
    }
    return null
  }
}
