/*
 * Debug aid that logs each global focus change in a view tree at info level. Each entry shows the
 * old and new focused views' class names and ids, plus the class of the new view's parent.
 */
package selvalix.common.ui.utils

import android.view.View

class FocusDebugHelper {

    companion object {

        // Focus logging is switched off; addFocusChangeListener attaches it.
        fun maybeAddOn(contentView: View) {
        }

        fun addFocusChangeListener(rootView: View) {

            // The listener stays registered on this tree observer, because nothing here removes
            // it.
            rootView.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->

                val cleanClass = { input: String ->
                    input.replace(
                        "android.support.v17.",
                        ""
                    )
                }

                // Example: a focused view with id 5 prints as its cleaned class name followed by
                // /5, and a missing view prints [null].
                val oldName = if (oldFocus != null) {
                    "${cleanClass.invoke(oldFocus.javaClass.name)}/${oldFocus.id}"
                } else "[null]"

                val newName = if (newFocus != null) {
                    "${cleanClass.invoke(newFocus.javaClass.name)}/${newFocus.id}"
                } else "[null]"

                i("$oldName ==> $newName")

                val parentName = newFocus?.parent?.let {
                    it.javaClass.name
                }

                if (parentName != null) {
                    i("parent='${cleanClass.invoke(parentName)}'.")
                }
            }
        }

    }
}

private fun i(text: String) = info(FocusDebugHelper::class, { text })
