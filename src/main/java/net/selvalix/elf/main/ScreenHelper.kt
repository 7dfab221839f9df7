/*
 * Builds and manages a scaled stage inside an activity. The constructor inflates a blank stage
 * layout, shows a loading view, and blocks touches and the back button. onResume then picks a
 * scale factor from the display size, creates the BitmapLoader, and sizes and centres rootView.
 * Scene images are added as ImageViews placed at their position plus the centring shift, and
 * animated ones are recorded by key for later playback. fadeInStage reveals the stage and unlocks
 * input, while fadeOutStage locks it, frees every bitmap and finishes the activity. onResume must
 * run before any image is added or stageShift is read, because shift and bitmapLoader stay null
 * until then.
 */
package net.selvalix.elf.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dancingsquirrel.elf.R

import net.selvalix.common.BitmapLoader
import net.selvalix.elf.scratchingactivity.SnowFlake
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.scratchingactivity.toSnowFlakeOrNull
import net.selvalix.elf.svg.Image

class ScreenHelper(private val activity: MetricsActivity, private val sceneRootDir: String) {

    /**
     * Returns a copy, so callers cannot move the stored offset. Throws if onResume has not yet
     * computed it.
     */
    val stageShift: Point
        get() = Point(shift!!)

    var bitmapLoader: BitmapLoader? = null
        private set

    /**
     * Pixels per design unit; it stays 0 until onResume sets it.
     */
    var scaleFactor = 0f
        private set

    private var shift: Point? = null

    /**
     * Animated views keyed by snowflake name or frame name. A repeated key replaces the earlier
     * entry.
     */
    private val animations: MutableMap<String, ViewAndAnimation> = LinkedHashMap()

    /**
     * Returning true consumes every touch on the stage while it is locked.
     */
    private val lockTouchListener = View.OnTouchListener { v, event -> true }
    private var lockClickListener: View.OnClickListener? = View.OnClickListener { }

    private val fadeOutAnimListener: Animation.AnimationListener

    private val fadeInAnimationListener: Animation.AnimationListener

    /**
     * Callbacks from the latest fadeOutStage or fadeInStage call, run by the animation listeners
     * once the fade ends.
     */
    private var runThisAfterFadeOut: () -> Unit = {}
    private var runThisAfterFadeIn: () -> Unit = {}

    private val displayMetrics: DisplayMetrics
    val rootView: FrameLayout
    private var rootRootLayout: RelativeLayout? = null
    private val loadingLayoutX: View

    init {
        fadeOutAnimListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                lockWhileLoading(rootRootLayout ?: error("rootRoot was null"))
            }

            // The stage is unlocked, the loading view replaces it and all bitmaps are freed before
            // the caller's callback runs, so that callback cannot rely on stage views. The
            // activity finishes last.
            override fun onAnimationEnd(animation: Animation) {
                val rootRoot = rootRootLayout ?: error("rootRoot was null")
                unlockAfterLoading(rootRoot)
                loadingLayoutX.visibility = View.VISIBLE
                rootRootLayout?.visibility = View.INVISIBLE
                freeAllBitmaps()
                runThisAfterFadeOut()
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }

        fadeInAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // The loading view ends up INVISIBLE, so it keeps its space in the layout.
                loadingLayoutX.visibility = View.GONE
                loadingLayoutX.visibility = View.INVISIBLE
            }

            // Input stays locked from construction until this fade-in ends.
            override fun onAnimationEnd(animation: Animation) {
                rootRootLayout?.visibility = View.VISIBLE

                val rootRoot = rootRootLayout ?: error("rootRoot was null")
                unlockAfterLoading(rootRoot)
                runThisAfterFadeIn()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }

        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        // The content view must be set before the findViewById calls below can find the stage
        // views.
        activity.setContentView(R.layout.blank_stage_screen)

        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        rootView = activity.findViewById<View>(R.id.rootFrameLayout) as FrameLayout
        rootRootLayout = activity.findViewById<View>(R.id.rootRootFrameLayout) as RelativeLayout
        // The stage stays hidden behind the loading view until a fade-in completes.
        rootRootLayout!!.visibility = View.INVISIBLE

        loadingLayoutX = activity.findViewById(R.id.loadingLayoutX)
        loadingLayoutX.visibility = View.VISIBLE

        // Blocks touches and the back button from the start. Only the fade listeners call
        // unlockAfterLoading to lift the lock.
        lockWhileLoading(rootRootLayout!!)
    }

    /**
     * Sets the activity's back-button flag and attaches listeners that swallow input on the given
     * layout. unlockAfterLoading undoes both.
     */
    fun lockWhileLoading(rootRootLayout: RelativeLayout) {
        activity.isBackButtonLocked = true
        rootRootLayout.setOnTouchListener(lockTouchListener)
        rootRootLayout.setOnClickListener(lockClickListener)
    }

    fun unlockAfterLoading(rootRootLayout: RelativeLayout) {
        rootRootLayout.setOnTouchListener(null)
        rootRootLayout.setOnClickListener(null)
        activity.isBackButtonLocked = false
    }

    fun onResume() {
        rootRootLayout?.visibility = View.INVISIBLE

        // Ends with screenWidth as the shorter display side and screenHeight as the longer,
        // whatever the orientation. A 1080x1920 portrait display gives 1080 and 1920, and so does
        // a 1920x1080 landscape display.
        var screenWidth = displayMetrics.heightPixels
        var screenHeight = displayMetrics.widthPixels
        if (screenHeight < screenWidth) {
            screenWidth = displayMetrics.widthPixels
            screenHeight = displayMetrics.heightPixels
        }

        val window = activity.window
        val rectangle = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rectangle)

        // Passed positionally, so calculateScaleFactor receives the longer side as its screenWidth
        // and the shorter side as its screenHeight.
        scaleFactor = calculateScaleFactor(screenWidth, screenHeight)
        // A new BitmapLoader is created on every resume, tied to the current scale.
        bitmapLoader = BitmapLoader(activity, scaleFactor)

        setStageSize(scaleFactor)
    }

    private fun setStageSize(scaleFactor: Float) {
        // Requires rootView's layout params to be RelativeLayout params; the cast throws
        // otherwise.
        val params = rootView.layoutParams as RelativeLayout.LayoutParams

        params.width = (DESIGN_STAGE_WIDTH * scaleFactor).toInt()
        params.height = (DESIGN_STAGE_HEIGHT * scaleFactor).toInt()

        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels

        // Centres the scaled stage using the display's own width and height, not the swapped
        // values. The shift goes negative where the stage overflows: at 1920x1080 with scale 1.5
        // the stage is 1920x1152, giving a shift of (0, -36).
        shift = Point((displayWidth - params.width) / 2, (displayHeight - params.height) / 2)

        rootView.layoutParams = params
    }

    fun addImageView(image: Image): ImageView {
        return if (image.isAnimation()) {
            createImageViewWithAnimation(image)
        } else {
            createImageViewWithStaticImage(image)
        }
    }

    /**
     * Loads the frames for the image's frame name and sizes the view to one frame. It shows frame
     * 0 and records the view with its duration and frame count in animations.
     */
    private fun createImageViewWithAnimation(image: Image): ImageView {
        val bitmapLoader = this.bitmapLoader ?: error("Bitmap loader was null.")
        val snowFlakeOrNull: SnowFlake?
        val frameName = image.getFrameName()
        var animationKey: String
        // Snowflake frames are shared, so each snowflake is keyed by the name parsed from its
        // Inkscape label. The key falls back to the frame name when the label does not parse.
        if (frameName == "snowflake") {
            snowFlakeOrNull = image.inkscapeLabel.toSnowFlakeOrNull()
            animationKey = if (snowFlakeOrNull != null) {
                snowFlakeOrNull.name
            } else {
                frameName
            }
        } else {
            snowFlakeOrNull = null
            animationKey = frameName
        }

        // The last argument is true only when a snowflake was parsed from the label.
        val animationLoader = AnimationLoader(activity.applicationContext, bitmapLoader,
                frameName, "$sceneRootDir/animations/$frameName", snowFlakeOrNull != null)
        val animatedDrawable = animationLoader.animatedDrawable
        val spritesheetSize = animationLoader.getAnimationFrameSize()

        val imageView = createImageView(image, spritesheetSize.x, spritesheetSize.y)
        imageView.setBackgroundColor(0xff4444)

        imageView.setImageDrawable(animatedDrawable.getFrame(0))

        // Only an image whose file name is exactly hideAfterPlay gets this flag.
        val hideAfterPlay = TAG_HIDE_AFTER_PLAY == image.filenameWithoutExtension

        animations[animationKey] = ViewAndAnimation(imageView,
                animatedDrawable, animationLoader.totalDuration, animationLoader.frameCount, hideAfterPlay, image)

        return imageView
    }

    /**
     * Images with a state list get a StatefulImageView. Other images get a plain ImageView sized
     * to the loaded bitmap.
     */
    private fun createImageViewWithStaticImage(image: Image): ImageView {
        val imageView: ImageView
        val stateImages = image.stateImages
        if (stateImages != null) {
            imageView = createStatefulImageView(image, stateImages)
        } else {
            val bitmap = loadBitmapForImage(image)
            imageView = createImageView(image, bitmap.width, bitmap.height)
            imageView.setImageDrawable(SafeBitmapDrawable(bitmap))
        }

        return imageView
    }

    /**
     * Requires onResume to have created bitmapLoader.
     */
    fun loadBitmapForImage(image: Image): Bitmap {
        // Load the image from assets:
        val imageSourceDirectoryOverride = image.imageSourceDirectoryOverride

        val fileName: String
        // The override is joined directly to the file name with no separator added, so it must
        // already end with one. Without an override the path is relative to the scene directory.
        fileName = if (imageSourceDirectoryOverride != null) {
            imageSourceDirectoryOverride + image.filenameWithoutExtension +
                    '.'.toString() + image.extension
        } else {
            "$sceneRootDir/${image.getFileNameWithLayerAndExtension()}"
        }

        return bitmapLoader!!.getBitmapFromAsset(fileName)
    }

    /**
     * The base image is loaded only for its size. The view shows the first non-empty state's
     * bitmap, and it has no drawable if every state name is empty.
     */
    private fun createStatefulImageView(image: Image, stateImages: String): StatefulImageView {
        val imageView = StatefulImageView(activity)
        // State image names are separated by commas
        val statefulImages = stateImages.split("\\,".toRegex()).toTypedArray()

        val baseImage = loadBitmapForImage(image)
        var baseImageDrawable: SafeBitmapDrawable? = null

        for (i in statefulImages.indices) {
            val stateImageName = statefulImages[i].trim { it <= ' ' }

            if (!stateImageName.isEmpty()) {
                val stateImage = loadBitmapForImage(image.cloneWithDifferentFilename(stateImageName))
                val stateDrawable = SafeBitmapDrawable(stateImage)
                imageView.setImageForState(stateImageName, stateDrawable)
                if (baseImageDrawable == null) {
                    baseImageDrawable = stateDrawable
                }
            }
        }

        if (baseImageDrawable != null) {
            imageView.setImageDrawable(baseImageDrawable)
        }

        // Unlike createImageView, this sets the tag to the plain file name without extension.
        imageView.tag = image.filenameWithoutExtension

        val params = FrameLayout.LayoutParams(baseImage.width, baseImage.height, Gravity.TOP or Gravity.LEFT)
        // Placed at the image's position plus the stage shift, so onResume must have set shift
        // first.
        params.setMargins(image.position.x + shift!!.x, image.position.y + shift!!.y, 0, 0)
        rootView.addView(imageView, params)

        return imageView
    }

    private fun createImageView(image: Image, width: Int, height: Int): ImageView  {
        val imageView = ImageView(activity)

        imageView.tag = image.getNameForTagOfImageView()

        val params = FrameLayout.LayoutParams(width, height, Gravity.TOP or Gravity.LEFT)
        params.setMargins(image.position.x + shift!!.x, image.position.y + shift!!.y, 0, 0)
        rootView.addView(imageView, params)

        return imageView
    }

    /**
     * Frees the memory used by each bitmap.
     *
     * CAUTION: rootView has no child views after freeAllBitmaps().
     */
    fun freeAllBitmaps() {
        // Only direct children of rootView are visited, so drawables of nested views are not
        // cleared here.
        val rootViewChildCount = rootView.childCount

        if (rootViewChildCount > 0) {
            for (i in 0 until rootViewChildCount) {
                val view = rootView.getChildAt(i)
                if (view is ImageView) {
                    view.setImageDrawable(null)
                }
            }
        }

        rootView.removeAllViews()

        BitmapLoader.releaseAllDrawables(rootView)
        // bitmapLoader is null if onResume never ran.
        if (bitmapLoader != null) {
            bitmapLoader!!.freeAllBitmaps()
        }
    }

    /**
     * Exposes the live map, so entries added later are visible to the caller.
     */
    val animatedViews: Map<String, ViewAndAnimation>
        get() {
            return animations
        }

    fun fadeInStage(runThisAfterFadeIn: () -> Unit) {
        // Stored for the listener, so a second fade started before this one ends replaces the
        // pending callback.
        this.runThisAfterFadeIn = runThisAfterFadeIn

        val fadeInAnimation = AlphaAnimation(0.0f, 1.0f)
        // 0.7 s gives 700 ms. Fading out uses the same duration.
        fadeInAnimation.setDuration((0.7f * 1000).toLong())
        fadeInAnimation.reset()

        fadeInAnimation.setAnimationListener(fadeInAnimationListener)

        // Nothing runs, including the callback, if the stage layout is null.
        rootRootLayout?.startAnimation(fadeInAnimation)
    }

    fun fadeOutStage(runThisAfterFadeOut: () -> Unit) {
        this.runThisAfterFadeOut = runThisAfterFadeOut

        val fadeOutAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeOutAnimation.setDuration((0.7f * 1000).toLong())
        fadeOutAnimation.reset()

        fadeOutAnimation.setAnimationListener(fadeOutAnimListener)

        rootRootLayout?.startAnimation(fadeOutAnimation)
    }

    fun loadImage(pressedImage: Image): Bitmap {
        return loadBitmapForImage(pressedImage)
    }

    companion object {
        /**
         * Returns the smaller of the fill scale and the safe-frame scale. The stage therefore
         * covers the screen unless that would crop into the 1024x660 safe frame; in that case it
         * shrinks until the safe frame fits. For 1920x1080, fill is max(1.5, 1.406) = 1.5 and safe
         * frame is min(1.875, 1.636) = 1.636, so 1.5 is used.
         */
        private fun calculateScaleFactor(screenHeight: Int, screenWidth: Int): Float {
            val scaleX = screenWidth.toFloat() / DESIGN_STAGE_WIDTH
            val scaleY = screenHeight.toFloat() / DESIGN_STAGE_HEIGHT

            val fillScale = Math.max(scaleX, scaleY)

            val safeFrameScaleX = screenWidth.toFloat() / STAGE_SAFEFRAME_WIDTH
            val safeFrameScaleY = screenHeight.toFloat() / STAGE_SAFEFRAME_HEIGHT

            val safeFrameScale = Math.min(safeFrameScaleX, safeFrameScaleY)

            return if (fillScale < safeFrameScale) {
                fillScale
            } else {
                safeFrameScale
            }
        }
    }
}

private const val TAG_HIDE_AFTER_PLAY = "hideAfterPlay"

/**
 * Design size of the stage before scaling. setStageSize multiplies it by scaleFactor.
 */
private const val DESIGN_STAGE_WIDTH = 1280

private const val DESIGN_STAGE_HEIGHT = 768

/**
 * Central region that calculateScaleFactor keeps fully on screen.
 */
private const val STAGE_SAFEFRAME_WIDTH = 1024

private const val STAGE_SAFEFRAME_HEIGHT = 660
