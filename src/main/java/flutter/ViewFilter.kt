/*
 * Answers whether a given View matches by class.
 */
package flutter

import android.view.View

interface ViewFilter {
    fun matchesViewClass(view: View): Boolean
}
