/*
 * Loads remote images into ImageViews through Glide. Both short overloads pass on to the full
 * overload, with null for the parts they leave out. The full overload builds one set of request
 * options: a red color drawable on error, an optional placeholder, disk caching of all data and an
 * optional size override. It then starts the request from the view's context.
 */
package selvalix.common.ui.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import selvalix.common.R

class ImageLoader {

    companion object {

        /**
         *  Load an image from [url] into [imageView] with Glide.
         *
         *  @param placeHolderResourceId placeholder drawable; null means no placeholder.
         */
        fun loadImage(
            imageView: ImageView,
            url: String,
            placeHolderResourceId: Int?
        ) {

            loadImage(
                imageView,
                url,
                width = null,
                height = null,
                listener = null,
                placeHolderResourceId = placeHolderResourceId
            )
        }

        fun loadImage(imageView: ImageView, url: String, listener: RequestListener<Drawable>?) {

            loadImage(
                imageView,
                url,
                width = null,
                height = null,
                listener = listener,
                placeHolderResourceId = null
            )
        }

        /**
         * @param   width
         * @param height target size of the loaded image,
         *               applied only when both are given.
         */

        fun loadImage(
            imageView: ImageView,
            url: String,
            width: Int?,
            height: Int?,
            listener: RequestListener<Drawable>?,
            placeHolderResourceId: Int?
        ) {

            val imageContext = imageView.context

            // The error drawable is built again on each call from the red color resource.
            val errorDrawableRed = ColorDrawable(ContextCompat.getColor(imageContext, R.color.red))

            val placeHolderResId = (placeHolderResourceId ?: 0)


            val requestOptions = RequestOptions()
                .error(errorDrawableRed)
                .placeholder(placeHolderResId)

            // This runs as a separate statement with its result unused, and takes effect because
            // Glide changes the options object in place.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)

            // Example: width 200 with height null skips the override, so Glide sizes the image to
            // fit the view.
            if ((width != null) && (height !=null)) {
                requestOptions.override(width, height)
            }

            // A null listener adds no callback. The loaded image replaces any earlier request on
            // this view.
            Glide.with(imageContext)
                .load(url)
                .apply(requestOptions)
                .listener(listener)
                .into(imageView)
        }

    }
}
