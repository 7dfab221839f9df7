/*
 * Runs a phone-dialing puzzle. createPhoneStuff turns the parser's button and number Knopf maps
 * into image views, with only "number0001" visible at first. Each click on a button view goes to
 * onKnopfPressed, which flashes the pressed bitmap for 700 ms, calls tryDialing and plays a tone.
 * tryDialing compares the pressed name with phoneNumber at phoneNumberDigitIndex. On a match it
 * moves the index and the visible number image forward; otherwise it flashes the current number
 * image. When the index reaches the sequence length, every phone view is hidden, the santa text
 * view is moved over the given image, and the success listener is called. createPhoneStuff must
 * run before any press, because later methods dereference both maps with !!.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dancingsquirrel.elf.R

import java.util.Locale

import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.svg.Image

/**
 * santaText is the text put into santaPhoneTextView once the whole sequence has been dialed.
 */
class PhoneBoss(private val screenHelper: ScreenHelper, private val successListener: OnPhoneSuccessListener, private val santaText: String) {
    /**
     * Clickable keys, keyed by image file name; each key's view carries its Knopf as its tag.
     */
    private var buttons: Map<String, Knopf>? = null
    /**
     * Progress images named "number0001", "number0002" and so on, one for each dialing step;
     * tryDialing keeps at most the current one visible.
     */
    private var numbers: Map<String, Knopf>? = null
    /**
     * Number of entries dialed correctly so far, from 0 up to phoneNumber.size; it only moves
     * forward on a match and is reset in createPhoneStuff.
     */
    private var phoneNumberDigitIndex: Int = 0
    /**
     * Looked up in the parent of the root view, not in the root view itself; showPhoneTextView
     * later moves it into the root view.
     */
    private val santaPhoneTextView: TextView
    /**
     * Its position and size decide where the success text goes, so it must be non-null by the time
     * the last entry is dialed.
     */
    private var imageUsedToPlaceTextView: Image? = null
    private val onKnopfPressedListener = View.OnClickListener { v -> onKnopfPressed(v) }

    /**
     * Handler() with no Looper argument binds to the current thread's looper, so this object has
     * to be built on the UI thread for the delayed resets to touch views.
     */
    private val handler = Handler()
    /**
     * The player of the most recent tone; playSound replaces it on every press.
     */
    private var mpRing: MediaPlayer? = null

    init {
        val rootParent = screenHelper.rootView.parent as ViewGroup
        santaPhoneTextView = rootParent.findViewById(R.id.santaPhoneTextView)
    }

    private fun tryDialing(name: String) {
	// After the full number is dialed, further presses change nothing here, but onKnopfPressed
	// still flashes the key and plays a tone.
	if(phoneNumberDigitIndex == phoneNumber.size) {
	    return
	}
	numbers!!.run {
	    // first, hide all knöpfe
	    values.forEach { knopf -> knopf.imageView!!.visibility = View.INVISIBLE }

	    // show up the next knopf to press
	    val knopfIdentifier = String.format(Locale.US, "number%04d", (phoneNumberDigitIndex + 1))
	    get(knopfIdentifier)?.imageView?.visibility = View.VISIBLE

	    // Example: at index 0 the expected name is "hat"; pressing hat shows number0002 and sets
	    // the index to 1, while pressing star leaves the index at 0.
	    if(name == phoneNumber[phoneNumberDigitIndex]) {
		// valid button was pressed!
		// show the next knopf
		val nextKnopfIdentifier = String.format(Locale.US, "number%04d", (phoneNumberDigitIndex + 2))
		// The !! below requires an image for index + 2 at every correct press, so the tenth
		// correct press needs a "number0011" entry in the map.
		val nextKnopf = get(nextKnopfIdentifier)

		// first, hide all knöpfe
		values.forEach { knopf -> knopf.imageView!!.visibility = View.INVISIBLE }

		// then show the next one to press
		nextKnopf!!.imageView!!.visibility = View.VISIBLE

		phoneNumberDigitIndex++
	    }
	    else {
		// On a wrong press the index does not change, so the user retries the same entry while its
		// image flashes pressed.
		val knopfIdentifier = String.format(Locale.US, "number%04d", (phoneNumberDigitIndex + 1))
		val knopf = get(knopfIdentifier)!!

		// first, hide all knöpfe
		values.forEach { otherKnopf -> otherKnopf.imageView!!.visibility = View.INVISIBLE }

		// show pressed knopf for a 700 ms time
		knopf.imageView!!.setImageBitmap(knopf.pressedBitmap)
		knopf.imageView!!.visibility = View.VISIBLE

		// Only the bitmap is restored after 700 ms; the view stays visible.
		handler.postDelayed( { -> resetKnopf(knopf.imageView!!, knopf) }, 700)
	    }

	    // This is checked after the increment, so the tenth correct press triggers success within
	    // the same call.
	    if(phoneNumberDigitIndex == phoneNumber.size) {
		onSuccessDial()
	    }
	}
    }

    /**
     * Shared by both flash paths; both arguments must be non-null, because the !! calls throw on
     * null.
     */
    protected fun resetKnopf(imageView: ImageView?, knopf: Knopf?) {
	imageView!!.setImageBitmap(knopf!!.normalBitmap)
    }

    /**
     * Builds views for both Knopf maps and resets dialing. It must be called once before any
     * press. A second call adds new views without removing the old ones.
     */
    fun createPhoneStuff(layersParser: PuzzleSvgFileParser, imageUsedToPlaceTextView: Image?) {
	this.imageUsedToPlaceTextView = imageUsedToPlaceTextView

	buttons = layersParser.buttons
	buttons!!.run {
	    for(knopf in values) {
		val knopfImageView = screenHelper.addImageView(knopf.asImage())
		// The normal bitmap is taken from the drawable that addImageView created, so resetKnopf
		// can restore it without loading the image again.
		knopf.setNormalImage((knopfImageView.drawable as BitmapDrawable).bitmap)
		knopf.setPressedImage(screenHelper.loadImage(knopf.pressedImage!!))
		knopfImageView.setOnClickListener(onKnopfPressedListener)
		// onKnopfPressed reads the Knopf back from this tag with an unchecked cast.
		knopfImageView.tag = knopf
		knopf.imageView = knopfImageView
	    }
	}

	// Number views get no click listener; they only show progress through the sequence.
	numbers = layersParser.numbers
	numbers!!.run {
	    for(knopf in values) {
		val wrongNumberImageView = screenHelper.addImageView(knopf.asImage())
		knopf.setNormalImage((wrongNumberImageView.drawable as BitmapDrawable).bitmap)
		knopf.setPressedImage(screenHelper.loadImage(knopf.pressedImage!!))
		knopf.imageView = wrongNumberImageView
		// Only the first progress image starts visible, and it marks the first entry to dial.
		if(knopf.name == "number0001") {
		    wrongNumberImageView.visibility = View.VISIBLE
		}
		else {
		    wrongNumberImageView.visibility = View.INVISIBLE
		}
	    }
	}

	// Starts dialing from the first entry of phoneNumber.
	phoneNumberDigitIndex = 0
    }

    /**
     * The flash is applied first and its reset is queued before the dialing logic runs, so a press
     * that completes the number still gets its reset queued.
     */
    private fun onKnopfPressed(v: View) {
	val knopf = v.tag as Knopf
	val imageView = v as ImageView
	// show pressed knopf for a 700 ms time
	imageView.setImageBitmap(knopf.pressedBitmap)

	handler.postDelayed( { -> resetKnopf(imageView, knopf) }, 700)

	tryDialing(knopf.name)

	playSound(knopf.name)
    }


    private fun playSound(name: String) {
	// Any name other than the four checked below keeps the plain dial tone.
	var ringtone = R.raw.day08_dialtone

	if ("tannenbaum" == name) {
	    ringtone = R.raw.day08_dialtone_a
	}

	if ("heart" == name) {
	    ringtone = R.raw.day08_dialtone_b
	}

	if ("star" == name) {
	    ringtone = R.raw.day08_dialtone_c
	}

	if ("hat" == name) {
	    ringtone = R.raw.day08_dialtone_d
	}

	// The previous player is released before a new one is created, so at most one tone plays and a
	// new press cuts off the last. The last one releases itself when its tone ends.
	if (mpRing != null) {
	    mpRing!!.release()
	}
	santaPhoneTextView.let {
	    // If the view has no context, the method returns without creating a player, and the
	    // previous player stays released.
	    val context = it.context ?: return
	    mpRing = MediaPlayer.create(context, ringtone)
	    mpRing?.setOnCompletionListener { player -> player.release() }
	    mpRing?.start()
	}
    }

    private fun onSuccessDial() {
	// Hides every number and button view before the text appears and the listener is told.
	numbers!!.values.forEach { it.imageView!!.visibility = View.INVISIBLE }
	buttons!!.values.forEach { it.imageView!!.visibility = View.INVISIBLE }
	showPhoneTextView()
	successListener.onPhoneDialSuccess()
    }

    private fun showPhoneTextView() {
	santaPhoneTextView.text = santaText
	val phoneTextViewParams = (santaPhoneTextView.layoutParams as FrameLayout.LayoutParams)
	var piecePosition = imageUsedToPlaceTextView!!.position
	// right and bottom are the image's far edges without the stage shift, and they are passed as
	// the right and bottom margins.
	val right = piecePosition.x + imageUsedToPlaceTextView!!.size.x
	val bottom = piecePosition.y + imageUsedToPlaceTextView!!.size.y
	// Placed like the stage's views: the image position plus the stage shift.
	phoneTextViewParams.setMargins(piecePosition.x + screenHelper.stageShift.x, piecePosition.y + screenHelper.stageShift.y, right, bottom)
	// An explicit width and height make the text box exactly the size of the image.
	phoneTextViewParams.width = imageUsedToPlaceTextView!!.size.x
	phoneTextViewParams.height = imageUsedToPlaceTextView!!.size.y

	val currentParent = santaPhoneTextView.parent as FrameLayout
	// The view is removed from its current parent first, because addView does not accept a view
	// that still has a parent.
	currentParent.removeView(santaPhoneTextView)
	val rootView = screenHelper.rootView
	rootView.addView(santaPhoneTextView, phoneTextViewParams)
	// Brings the text in front of the views that were added to the root earlier.
	rootView.bringChildToFront(santaPhoneTextView)
	santaPhoneTextView.layoutParams = phoneTextViewParams

	santaPhoneTextView.visibility = View.VISIBLE
    }

    interface OnPhoneSuccessListener {
	fun onPhoneDialSuccess()
    }

    companion object {
	/**
	 * Ten entries; each entry must equal a button's file name, or that step can never be matched.
	 */
	private val phoneNumber = arrayOf("hat", "tannenbaum", "tannenbaum", "heart", "star", "hat", "tannenbaum", "star", "heart", "heart")
    }
}
