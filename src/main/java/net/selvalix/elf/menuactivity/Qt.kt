/*
 * Wraps Android Toast and AlertDialog in one-call helpers for short messages. Each toast overload
 * shows a LENGTH_SHORT toast built from either text or a string resource. Each dialog or alert
 * builds a cancelable AlertDialog whose positive button only cancels it, then shows the dialog at
 * once.
 */
package net.selvalix.elf.menuactivity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

object Qt {
    fun toast(context: Context?, text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic fun toast(context: Context?, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmOverloads
    fun dialog(
            appContext: Context?, text: String?, buttonLabel: String?,
            explainButtonClickedListener: DialogInterface.OnClickListener? = null,
            explainButtonLabel: String? = null
    ) {
        // AlertDialog needs a context with a window, such as an Activity, to be shown.
        val builder = AlertDialog.Builder(appContext)
        builder.setMessage(text)
            .setCancelable(true)
            .setPositiveButton(
              buttonLabel,
              DialogInterface.OnClickListener { d: DialogInterface, id: Int -> d.cancel() }
            )
            .setNeutralButton(
              explainButtonLabel,
              explainButtonClickedListener
            )

        val alert = builder.create()
        alert.show()
    }

    /**
     * Same pattern as dialog, but with the platform's OK label and no neutral button.
     */
    fun alert(appContext: Context?, text: String?) {
        val builder = AlertDialog.Builder(appContext)
        builder.setMessage(text)
            .setCancelable(true)
            .setPositiveButton(
              android.R.string.ok,
              DialogInterface.OnClickListener { d: DialogInterface, id: Int -> d.cancel() }
            )
        val alert = builder.create()
        alert.show()
    }

    @JvmStatic fun alert(appContext: Context?, resourceId: Int) {
        val builder = AlertDialog.Builder(appContext)
        builder.setMessage(resourceId)
            .setCancelable(true)
            .setPositiveButton(
              android.R.string.ok,
              DialogInterface.OnClickListener { d: DialogInterface, id: Int -> d.cancel() }
            )

        val alert = builder.create()
        alert.show()
    }
}
