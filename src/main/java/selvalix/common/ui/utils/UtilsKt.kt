/*
 * Standalone extension helpers for Android UI code: Gson JSON conversion, view visibility and
 * margins, a data binding adapter for left drawables, hex digests of strings, toasts, soft
 * keyboard control and small formatters. The functions share no state, and each builds what it
 * needs per call, such as a fresh Gson or MessageDigest.
 */
package selvalix.common.ui.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.databinding.BindingAdapter
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.Reader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import net.selvalix.common.SECONDS

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

const val BR = "\n"

/**
 * Instant values go through InstantAdapter, and any thrown Exception is logged under the "json"
 * tag and turned into a fixed placeholder string.
 */
fun Any?.toJson() : String = try {
    GsonBuilder()
        .registerTypeAdapter(Instant::class.java, InstantAdapter())
        .setPrettyPrinting()
        .create()
        .toJson(this)
}
catch (e: Exception) {
    Log.e("json","Error converting object to json: [${e.message}.].")
    "(error converting to JSON)"
}

/**
 * Uses a default Gson with no registered adapters, so Instant fields do not go through
 * InstantAdapter here.
 */
inline fun <reified T> String.jsonParse(): T? = Gson().fromJson(this, T::class.java)

inline fun <reified T> Reader.jsonParse(): T? = Gson().fromJson(this, T::class.java)

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

/**
 * Only the left slot is replaced; the top, right and bottom compound drawables are read back and
 * passed on unchanged.
 */
@BindingAdapter("android:drawableLeft")
fun setDrawableLeft(textView: TextView, resourceId: Int) {
    textView.apply {

        // Get the Drawable instance from of it's resource id
        val drawable: Drawable? = context.getDrawable(resourceId)

        // Allow the vector asset of given id to set its own size
        setIntrinsicBounds(drawable)

        // Apply the Drawable in the left of the TextView
        setCompoundDrawables(
            drawable,

            compoundDrawables[1],
            compoundDrawables[2],
            compoundDrawables[3]
        )
    }
}

/**
 * setCompoundDrawables draws nothing for a drawable without bounds, so this sizes it to its
 * intrinsic width and height; null is ignored.
 */
private fun setIntrinsicBounds(drawable: Drawable?) {
    drawable?.let {
        it.setBounds(
            0,  // Left
            0,  // Top
            it.intrinsicWidth,   // Right
            it.intrinsicHeight   // Bottom
        )
    }
}

/**
 * Formats an Instant instance to a string.
 */
fun Instant?.asIso8601() : String? =
    if (this == null) null else DateTimeFormatter.ISO_LOCAL_DATE_TIME.withZone(ZoneId.of("UTC")).format(this)

@Throws(NoSuchAlgorithmException::class)
fun String.sha512() = hashString("SHA-512", this)

@Throws(NoSuchAlgorithmException::class)
fun String.sha256() = hashString("SHA-256", this)

@Throws(NoSuchAlgorithmException::class)
fun String.sha1() = hashString("SHA-1", this)

@Throws(NoSuchAlgorithmException::class)
private fun hashString(type: String, input: String): String {
    val bytes = MessageDigest.getInstance(type).digest(input.toByteArray())
    val result = StringBuilder(bytes.size * 2) // Each byte has two hex characters nibbles
    bytes.forEach {
        // Byte.toInt sign-extends, so each nibble is masked to 0..15; byte 0xFF gives i = -1, and
        // both lookups give 15, appending "FF".
        val i = it.toInt()
        result.append("0123456789ABCDEF"[i shr 4 and 0x0f])
        result.append("0123456789ABCDEF"[i and 0x0f])
    }
    return result.toString()
}

/**
 * Does nothing when the string is null.
 */
fun String?.maybeLoadIn(imageView : ImageView, placeHolderResourceId : Int? = null) {
    this?.let { ImageLoader.loadImage(imageView, it, placeHolderResourceId) }
}

/**
 * "abcdefg" gives "abcde", "abc" gives "abc", and null gives "".
 */
fun String?.safePrefix(length: Int = 5) : String =
    this?.substring(0, length.coerceAtMost(this.length)) ?: ""

fun Int.seconds(): Long {
    return this * SECONDS
}

fun RecyclerView.setTopMargin(topMarginInPixels: Int) {
    // The cast throws unless the layout params are RelativeLayout.LayoutParams; the left, right
    // and bottom margins are reset to 0.
    val params = this.layoutParams as RelativeLayout.LayoutParams
    params.setMargins(0, topMarginInPixels, 0, 0)
    this.layoutParams = params
}

fun getAndroidOSVersionString(): String {
    // BASE_OS exists only from API 23 (M), so older devices report "unknown".
    val version: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Build.VERSION.BASE_OS
    } else {
        "unknown"
    }
    return "$version, release: ${Build.VERSION.RELEASE}(${Build.VERSION.CODENAME})"
}

fun Boolean.formatAsYesOrNo(yes : String = "YES", no : String = "NO") : String =
    if (this) yes else no

/**
 * With a null context nothing is shown and null is returned.
 */
fun Context?.toast(message: CharSequence, length: Int = Toast.LENGTH_SHORT): Toast? {
    return if (this == null) {
        null
    }
    else {
        val toast = Toast.makeText(this, message, length)
        toast.show()
        toast
    }
}

/**
 * Uses the default locale, so 3.14159 may give "3.14" or "3,14".
 */
fun Double.formatWith2Digits(): String =
    "%.2f".format(this)

fun Fragment.showSoftKeyboard(context: Context?, input: View) {
    // Both keyboard helpers do nothing when the context is null or yields no InputMethodManager.
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(input, InputMethodManager.SHOW_FORCED)
}

fun Fragment.hideSoftKeyboard(context: Context?, input: View) {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(input.windowToken, 0)
}

// Returns the binding unchanged; the layoutId argument only marks the layout as used.
inline fun<reified T : ViewDataBinding> T.ohAndByTheWayJustSoThatYouKnowThisUses(layoutId: Int) = this
