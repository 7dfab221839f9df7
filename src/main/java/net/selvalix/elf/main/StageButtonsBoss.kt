/*
 * Shows and wires the story-again and menu buttons from the given activity's layout, and each add
 * method returns this so calls can be chained. addButtons must run before hideStoryButton, which
 * otherwise throws on the null storyButton.
 */
package net.selvalix.elf.main

import android.view.View
import com.dancingsquirrel.elf.R
import net.selvalix.elf.menuactivity.MenuActivity
import net.selvalix.elf.narrator.NarratorBoss

const val SHOW_BACK_BUTTON__GLOBAL_FLAG = false;

class StageButtonsBoss(private val activity: MetricsActivity) {
    private var storyButton: View? = null;
    private var storyAgainClickListener: View.OnClickListener? = null;
    private var narratorBoss: NarratorBoss? = null;

    fun addButtons(
        narratorBoss: NarratorBoss?,
        shouldShowBackButton: Boolean
    ): StageButtonsBoss {
        this.narratorBoss = narratorBoss;
        val button = activity.findViewById<View>(R.id.storyAgainButton);
        // The click handler reads storyAgainClickListener at click time, so reassigning that field
        // changes the behavior without registering a new listener.
        button.setOnClickListener { storyAgainClickListener?.onClick(it); }
        button.visibility = View.VISIBLE;
        this.storyButton = button;
        this.storyAgainClickListener = View.OnClickListener {
            // Does nothing when addButtons was given a null narratorBoss.
            narratorBoss?.show(true);
        };


        return this;
    }

    private fun onSuccessButtonPressed() {
        narratorBoss!!.showSuccessView(null);
    }

    fun addMenuButton(): StageButtonsBoss {
        val button = activity.findViewById<View>(R.id.menuButton);
        button.setOnClickListener {
            MenuActivity.launch(activity);
        };
        button.visibility = View.VISIBLE;
        return this;
    }

    fun hideStoryButton() {
        storyButton!!.visibility = View.GONE;
    }
}
