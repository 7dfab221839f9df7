/*
 * Shows the success frame with a slide-in animation, and can first restyle it as a share prompt.
 * init looks up the views once and hides the container and title. Both public show methods end in
 * the same MoveAnimation. The continue button runs the listener supplied by NarratorBoss.
 */
package net.selvalix.elf.narrator

import android.app.Activity
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation

internal class SuccessFrameBoss(activity: Activity,private val listener:()->Unit) {

    private val successContainer:View
    private val textView:TextView
    private val successClickToExitView:ImageView

    fun showSuccessFrame(){
        startMoveInAnimation()
    }

    private fun startMoveInAnimation() {
        MoveAnimation(successContainer, PointF(0f, 1f), 1400).
        startReversedWithEaseOut()
    }

    /**
     * The span width, text, drawables and button image set here are never reset in this class. A
     * later showSuccessFrame call therefore keeps the sharing look.
     */
    fun showSuccessFrameForSharing() {
        val span = successContainer.findViewById<View>(R.id.bottomSpan)
        val lp = span.getLayoutParams()
        lp.width = successContainer.getResources().getDimensionPixelSize(R.dimen.success_bar__width__for_sharing)
        span.setLayoutParams(lp)
        span.setVisibility(View.VISIBLE)
        textView.setText(R.string.sharing__share_now)
        textView.setCompoundDrawables(null, null, null, null)
        textView.setVisibility(View.VISIBLE)
        successContainer.setVisibility(View.VISIBLE)
        successClickToExitView.setImageResource(R.drawable.share_button)
        startMoveInAnimation()
    }

    init {
        successContainer = activity.findViewById(R.id.successContainer)
        successContainer.visibility = View.INVISIBLE
        // Looked up from the whole activity, not inside successContainer. The title starts GONE
        // and only the sharing path shows it.
        textView = activity.findViewById(R.id.successTitleTextView)
        textView.visibility = View.GONE
        successClickToExitView = activity.findViewById(R.id.continueButton)
        // Fires the listener on every click, with no check that the frame is showing.
        successClickToExitView.setOnClickListener {listener.invoke()}
    }
}
