/*
 * Extension shortcut that loads a URL into this ImageView without a placeholder.
 */
@file:JvmName("ImageLoaderKt")

package selvalix.common.ui.utils

import android.widget.ImageView

fun ImageView.loadImage(url: String) {

    ImageLoader.loadImage(this, url, placeHolderResourceId = null)
}
