/*
 * Runs the advent-calendar doors screen. It builds the background, door, smoke and elf image views
 * from an SVG scene, and it filters door taps by the pre-countdown, the date and the door order.
 * State changes are saved through doorsTable, and the day activity for a door launches after the
 * stage fades out. The constructor loads the doors, can open doors 1–11 up front, and may show a
 * banner. Each onResume rebuilds the views and starts the smoke and wink loops. freeAllBitmaps
 * cancels any pending wink and releases the bitmaps.
 */
package net.selvalix.elf.doorsactivity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.dancingsquirrel.elf.R
import java.util.Calendar
import java.util.Random
import net.selvalix.ads.BannerAdsBoss
import net.selvalix.ads.BannerSizeHelper
import net.selvalix.common.BackButtonListener
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door.Id.*
import net.selvalix.elf.flashlightactivity.FlashlightActivity
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.Settings
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.menuactivity.Qt
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.DayActivity
import net.selvalix.elf.puzzleactivity.PuzzleActivity
import net.selvalix.elf.scratchingactivity.ScratchingActivity
import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.tannenbaumactivity.TannenbaumActivity

/**
 * settings must be non-null, because init dereferences it with !! when it builds PreCountdownBoss.
 */
class DoorsBoss(
    private val activity: MetricsActivity,
    private val doorsTable: DoorsTable,
    shouldOpenFirstDoors: Boolean,
    settings: Settings?
)
    : View.OnClickListener,
    Door.OnDoorOpenedListener,
    DoorsActivity.AfterFadeOutLauncher,
    BackButtonListener {

    private val sceneRootDir = "main_screen"
    private var bannersBoss: BannerAdsBoss? = null
    /**
     * Replaced on every onResume. Winks are posted to whichever handler is current, and
     * freeAllBitmaps removes callbacks from that same instance.
     */
    private var handler = Handler()
    private val screenHelper = ScreenHelper(activity, sceneRootDir)
    private val narratorBoss: NarratorBoss
    private val doors: Map<Door.Id, Door>
    private val preCountdownBoss: PreCountdownBoss
    private var bitmapLoader: BitmapLoader? = null
    /**
     * Counts calls to startWinkAnimation since the last generateViews. Once it reaches 50, the
     * wink loop stops rescheduling.
     */
    private var winkenPlayed = 0
    /**
     * Stays null until an onResume runs with door 1 already touched. Until then, playWinken posts
     * nothing.
     */
    private var winkRunnable: Runnable? = null

    /**
     * narratorBoss is assigned inside the run block, before addButtons uses it. doors must be
     * loaded before the opening loop, PreCountdownBoss and maybeShowBanner, which all read it.
     */
    init {
        StageButtonsBoss(activity).run {
            addMenuButton()
            narratorBoss = NarratorBoss(activity, screenHelper.rootView, NarratorBoss.StoryPage.INTRO)
            addButtons(narratorBoss, false)
        }
        doors = doorsTable.getChristmasDoors()
        // Doors 1 to 11 that are still UNTOUCHED are opened and saved through doorsTable.update.
        // Doors in any other state are left as they are.
        if (shouldOpenFirstDoors) {
            for (id in arrayOf(
                Door.Id.DOOR1, Door.Id.DOOR2, Door.Id.DOOR3, Door.Id.DOOR4, Door.Id.DOOR5,
                Door.Id.DOOR6, Door.Id.DOOR7, Door.Id.DOOR8, Door.Id.DOOR9, Door.Id.DOOR10, Door.Id.DOOR11
            )) {
                // Throws if doorsTable returned no entry for one of these ids.
                doors[id]!!.run {
                    if (stateIs(Door.State.UNTOUCHED)) {
                        state = Door.State.OPENED
                        doorsTable.update(this)
                    }
                }
            }
        }
        this.preCountdownBoss = PreCountdownBoss(activity, this, doorsTable, settings!!)
        maybeShowBanner(activity)
    }

    /**
     * Shows the banner unless door 23 is touched while door 24 is still untouched. For example, 23
     * OPENED with 24 UNTOUCHED gives no banner, and 23 UNTOUCHED gives a banner whatever door 24's
     * state. door24 is only dereferenced when door 23 is touched.
     */
    fun maybeShowBanner(activity: MetricsActivity) {
        // Requires the root view's parent to be a ViewGroup that contains adsContainerLayout.
        val parent = (screenHelper.rootView.parent as ViewGroup)
        val adsContainerLayout = parent.findViewById<ViewGroup>(R.id.adsContainerLayout)
        val door24 = doors[Door.Id.DOOR24]
        val isDoor23Untouched = doors[Door.Id.DOOR23]!!.stateIs(Door.State.UNTOUCHED)
        if (isDoor23Untouched || !door24!!.stateIs(Door.State.UNTOUCHED)) {
            // show banner
            this.bannersBoss = BannerAdsBoss(
                activity = activity,
                adsViewGroup = adsContainerLayout,
                bannerSizeHelper = BannerSizeHelper(activity)
            ) {}
            bannersBoss!!.showBanner()
        }
    }

    /**
     * Called on every onResume. Views are added in this order: background, doors, smoke, then
     * elves when allowed. Each door is given its image, click listener and open listener.
     */
    private fun generateViews(shouldDisplayWavingElves: Boolean, bitmapLoader: BitmapLoader) {
        val doorsParser = createDoorsLoader(screenHelper.scaleFactor, "$sceneRootDir/$sceneRootDir.svg")
        screenHelper.addImageView(doorsParser.backgroundImage)

        // convert "_closed" to "_open" for the already open doors
        val doorImages = doorsParser.imagesDoors
        doors.values.forEach { door ->
            door.setOnOpenedListener(this)
            door.setContextAndBitmapLoader(bitmapLoader)

            // A door that is not UNTOUCHED must have an image here, or !! throws. Its name is
            // switched from "_closed" to "_open", so "x_closed" becomes "x_open".
            val img = doorImages[door.id]
            if (!door.stateIs(Door.State.UNTOUCHED)) {
                // show with opened door image
                img!!.filenameWithoutExtension = convertToOpenDoorImageFileName(img.filenameWithoutExtension)
            }
            door.image = img
        }

        // add the (non-animated) doors. Just click handlers
        doors.values.forEach { door ->
            val img = door.image ?: throw IllegalStateException("No image for door.id='${door.id}'.")
            val imageView = screenHelper.addImageView(img)
            door.setImageView(imageView)
            imageView.run {
                // The tag lets onClick get the Door back from the clicked view.
                setOnClickListener(this@DoorsBoss)
                tag = door
            }
        }

        // Resetting here gives each resume a fresh budget of 50 wink calls.
        winkenPlayed = 0

        addChimneySmoke(doorsParser)

        if (shouldDisplayWavingElves) {
            addElves(doorsParser)
        }
    }

    private fun addChimneySmoke(doorsParser: DoorsSvgFileLoader) {
        screenHelper.addImageView(doorsParser.smokeImage)
    }

    /**
     * Adds every animated elf. A static elf is added with a 1-in-5 chance,
     * but only while no elf has been added yet.
     */
    fun addElves(doorsParser: DoorsSvgFileLoader) {
        val elfImages = doorsParser.elfImages
        var shouldRemoveOutstandingElfs = false
        // Seeded from the current time, so which static elf appears varies between runs.
        val rand = Random(System.currentTimeMillis())
        elfImages.forEach { elfImage ->
            var shouldAddThisElf = false
            // The draw also runs for animated elves while the flag is false, and a hit on one uses
            // up the static chance. For example, with [static, animated, static]: the first static
            // elf has a 1-in-5 chance. If it misses, the animated elf is added and sets the flag,
            // so the third elf never gets a draw.
            if (!shouldRemoveOutstandingElfs && rand.nextInt(5) == 0) {
                shouldRemoveOutstandingElfs = true
                shouldAddThisElf = true
            }
            if (elfImage.isAnimation()) {
                shouldAddThisElf = true
            }
            if (shouldAddThisElf) {
                screenHelper.addImageView(elfImage)
                shouldRemoveOutstandingElfs = true
            }
        }
    }

    /**
     * Replaces every occurrence of "_closed", not only a suffix.
     */
    private fun convertToOpenDoorImageFileName(shortFileName: String): String
            = shortFileName.replace("_closed", "_open")

    private fun createDoorsLoader(scaleFactor: Float, svgFile: String): DoorsSvgFileLoader {
        // The container is closed in finally. That happens both after the loader is built and when
        // getParser returns null and the exception is thrown.
        var xmlParserContainer: AssetXmlParserContainer? = null
        try {
            xmlParserContainer = AssetXmlParserContainer(activity.applicationContext)
            val parser = xmlParserContainer.getParser(svgFile) ?: throw IllegalStateException(
                "Can't load file '$svgFile'."
            )
            return DoorsSvgFileLoader(parser, scaleFactor)
        } finally {
            xmlParserContainer!!.close()
        }
    }

    /**
     * While the pre-countdown is visible, only doors 1–3 go through. Taps on other doors are
     * dropped silently, unless door 3 is already touched, in which case a toast explains.
     */
    override fun onClick(view: View) {
        val door = view.tag as Door
        val clickedDoorId = door.id
        if (preCountdownBoss.isCountdownVisible()
            && clickedDoorId !in arrayListOf(Door.Id.DOOR1, Door.Id.DOOR2, Door.Id.DOOR3)) {
            if (!doors[Door.Id.DOOR3]!!.stateIs(Door.State.UNTOUCHED)) {
                Toast.makeText(activity, R.string.pre_countdown_later_door_clicked, Toast.LENGTH_LONG).show()
            }
            return
        }
        MetricsActivity.logEventWithOneParam("onDoorClicked", "doorId", door.id.name)
        openADoor(door)
    }

    /**
     * The date and order checks run first. Touched doors navigate straight away. An untouched door
     * is opened and saved, and navigation then relies on the onDoorOpened listener registered in
     * generateViews. Any other state is ignored.
     */
    fun openADoor(door: Door) {
        if (!checkIfCanBeOpenedAndMaybeShowMessage(door)) {
            return
        }
        when (door.state) {
            Door.State.OPENED, Door.State.COMPLETED, Door.State.VIEWED -> {
                goToScreenForDoor(door.id)
            }
            Door.State.UNTOUCHED -> {
                door.open(activity.applicationContext)
                doorsTable.update(door)
            }
            else -> { /* Do nothing */ }
        }
    }

    private fun checkIfCanBeOpenedAndMaybeShowMessage(door: Door): Boolean {
        if (!canDoorBeOpenedBasedOnDate(door.id)) {
            showTooSoonMessage(door.decemberDay)
            return false
        }
        if (!isThePreviousDoorAlreadyOpened(door)) {
            showPleaseOpenPreviousDoorFirstMessage()
            return false
        }
        return true
    }

    /**
     * November always returns false, and December 24 onward always returns true. December 1–23
     * defers to the door's own rule, and every other month returns true. For example, January 5
     * gives true, while December 10 asks canBeOpenedOnDecemberX(10).
     */
    fun canDoorBeOpenedBasedOnDate(clickedDoorId: Door.Id): Boolean {
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

        // not ready yet
        if (currentMonth == Calendar.NOVEMBER) {
            return false
        }

        return when (currentMonth) {
            Calendar.DECEMBER -> {
                when (currentDayOfMonth > 23) {
                    true -> true
                    else -> clickedDoorId.canBeOpenedOnDecemberX(currentDayOfMonth)
                }
            }
            else -> true
        }
    }

    /**
     * @param clickedDoor The door that was clicked on
     * @return true if the door can be opened due to order, false otherwise
     */
    private fun isThePreviousDoorAlreadyOpened(clickedDoor: Door): Boolean {
        // DOOR1 has no predecessor, so it is never blocked by order.
        if (clickedDoor.id == DOOR1) {
            return true
        }
        val previousDoorId = clickedDoor.getPreviousDoorId()
        // Throws if the previous door id is missing from the map.
        val previousDoor = doors[previousDoorId]!!
        return !previousDoor.stateIs(Door.State.UNTOUCHED)
    }

    /**
     * @param doorNumber The December day of the clicked door
     */
    private fun showTooSoonMessage(doorNumber: Int) {
        activity.run {
            val res = resources
            MetricsActivity.logEventWithOneParam("onDoorClicked", "doorDenied", "locked4date")
            // Replaces the "{x}" placeholder with the door's December day. The listener passed to
            // Qt.dialog cancels the dialog and then opens the more-info dialog.
            val text = res.getString(R.string.toast_door_locked_date).replace("{x}", "$doorNumber")
            Qt.dialog(this, text, res.getString(R.string.toast_door_locked_date_ok_button), DialogInterface.OnClickListener { dialog, _ ->
                dialog.cancel()
                showMoreInfoDialog(res)
            }, res.getString(R.string.toast_door_locked_date_please_explain_button))
        }
    }

    private fun showMoreInfoDialog(res: Resources) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.toast_door_locked_date_more_info)
        builder.setCancelable(true)
        .setPositiveButton(R.string.toast_door_locked_date_open_wikipedia) { _, _ -> openWikipediaScreen(activity) }
        .setNegativeButton(R.string.toast_door_locked_date_cancel) { dialog, _ -> dialog.cancel() }
        builder.create().show()
    }

    private fun showPleaseOpenPreviousDoorFirstMessage() {
        MetricsActivity.logEventWithOneParam("onDoorClicked", "doorDenied", "locked4sequence")
        Qt.toast(activity, activity.resources.getString(R.string.toast_door_locked_sequence))
    }

    fun onResume() {
        screenHelper.onResume()

        // screenHelper.onResume runs first so that its bitmapLoader is available. A null loader
        // aborts the resume with an exception.
        bitmapLoader = screenHelper.bitmapLoader ?: throw IllegalStateException("bitmapLoader was null")
        handler = Handler()

        // Door 1 decides the mode. If it is untouched, the narrator is shown, but only in
        // December, and there are no waving elves or winks. Once it is touched, elves are shown
        // and the wink loop starts after fade-in.
        val isDoor1Untouched = doors[Door.Id.DOOR1]!!.stateIs(Door.State.UNTOUCHED)
        val doorOneOpenOrSkipped = !isDoor1Untouched
        if (!doorOneOpenOrSkipped && isInDecember()) {
            narratorBoss.show(false)
        }

        generateViews(doorOneOpenOrSkipped, bitmapLoader!!)
        preCountdownBoss.update()

        // Runs only after the fade-in finishes.
        screenHelper.fadeInStage {
            narratorBoss.allowInput()

            if (doorOneOpenOrSkipped) {
                // keep a tag to be able to cancel a winking animation happening on leaving the activity.
                winkRunnable = Runnable { startWinkAnimation() }
                playWinken()
            }
            // play the smoke asap
            val smokeAnim = screenHelper.animatedViews["smoke"]
            smokeAnim!!.playInLoop(300)

            narratorBoss.allowInput()
        }
    }

    private fun isInDecember(): Boolean {
        val calendar = Calendar.getInstance()
        return (calendar.get(Calendar.MONTH) == Calendar.DECEMBER)
    }

    /**
     * Posts the wink after 2 seconds. This does nothing when winkRunnable was never created.
     */
    fun playWinken() {
        val winkRunnable = this.winkRunnable ?: return
        handler.postDelayed(winkRunnable, 2_000L)
    }

    /**
     * Forms a self-rescheduling loop: each call replays the wink and posts the next one. The
     * counter is incremented before the focus check, so unfocused calls still count. A finishing
     * or unfocused activity ends the loop without reposting, until the next onResume. With
     * 2-second spacing, 50 calls last about 100 seconds.
     */
    protected fun startWinkAnimation() {
        if (winkenPlayed >= 50) { // Stop ASAP
            return
        }
        winkenPlayed++

        if (activity.isFinishing || !activity.hasWindowFocus()) {
            return
        }
        val anim = screenHelper.animatedViews["elf_five_winken"]
        anim?.play()

        playWinken()
    }

    fun freeAllBitmaps() {
        // Pending winks are cancelled before the bitmaps are freed, so a queued wink cannot play
        // on released images.
        winkRunnable?.let {
            handler.removeCallbacks(it)
        }
        screenHelper.freeAllBitmaps()
    }

    override fun onDoorOpened(doorId: Door.Id) {
        goToScreenForDoor(doorId)
    }

    /**
     * Maps each calendar door to its day activity. A null id or a Thanksgiving id throws.
     */
    private fun goToScreenForDoor(doorId: Door.Id?) {
        when (doorId ?: throw IllegalStateException("Unsupported doorId: '$doorId'.")) {
            DOOR1 -> launch(ScratchingActivity::class.java, doorId)
            DOOR2 -> launch(PuzzleActivity::class.java, doorId)
            DOOR3 -> launch(PuzzleActivity::class.java, doorId)
            DOOR4 -> launch(PuzzleActivity::class.java, doorId)
            DOOR5 -> launch(PuzzleActivity::class.java, doorId)
            DOOR6 -> launch(PuzzleActivity::class.java, doorId)
            DOOR7 -> launch(PuzzleActivity::class.java, doorId)
            DOOR8 -> launch(PuzzleActivity::class.java, doorId)
            DOOR9 -> launch(PuzzleActivity::class.java, doorId)
            DOOR10 -> launch(PuzzleActivity::class.java, doorId)
            DOOR11 -> launch(PuzzleActivity::class.java, doorId)
            DOOR12 -> launch(FlashlightActivity::class.java, doorId)
            DOOR13 -> launch(PuzzleActivity::class.java, doorId)
            DOOR14 -> launch(PuzzleActivity::class.java, doorId)
            DOOR15 -> launch(PuzzleActivity::class.java, doorId)
            DOOR16 -> launch(PuzzleActivity::class.java, doorId)
            DOOR17 -> launch(PuzzleActivity::class.java, doorId)
            DOOR18 -> launch(PuzzleActivity::class.java, doorId)
            DOOR19 -> launch(PuzzleActivity::class.java, doorId)
            DOOR20 -> launch(PuzzleActivity::class.java, doorId)
            DOOR21 -> launch(ScratchingActivity::class.java, doorId)
            DOOR22 -> launch(PuzzleActivity::class.java, doorId)
            DOOR23 -> launch(ScratchingActivity::class.java, doorId)
            DOOR24 -> launch(TannenbaumActivity::class.java, doorId)
            THANKSGIVING_01_DINE, THANKSGIVING_02_SLEEP, THANKSGIVING_03_PAINT_MENU -> {
                throw IllegalStateException("Unsupported doorId: '$doorId'.")
            }
        }
    }

    /**
     * The launch is deferred until the fade-out completes.
     */
    private fun launch(classToLaunch: Class<out DayActivity>, doorId: Door.Id) {
        screenHelper.fadeOutStage {
            DayActivity.launch(activity, classToLaunch, doorId)
        }
    }

    /**
     * Only acts if a banner was created in maybeShowBanner.
     */
    fun releaseHandlers() {
        bannersBoss?.releaseHandler()
    }

    /**
     * "Opened" here means any state other than UNTOUCHED.
     */
    fun wasDoor10Opened(): Boolean {
        val door10 = doors[Door.Id.DOOR10]!!
        return !door10.stateIs(Door.State.UNTOUCHED)
    }

    /**
     * Any state other than UNTOUCHED counts as opened.
     */
    fun wasDoor24Opened(): Boolean {
        val door24 = doors[Door.Id.DOOR24]!!
        return !door24.stateIs(Door.State.UNTOUCHED)
    }

    override fun fadeOutAndRun(runnable: Runnable?) {
        // runnable is dereferenced only when the fade-out completes, so a null runnable throws at
        // that point.
        screenHelper.fadeOutStage { runnable!!.run() }
    }

    override fun onBackPressedAndReturnTrueIfConsumed(): Boolean {
        // Back is consumed only if the narrator reports that it handled it.
        return narratorBoss.onBackPressedAndReturnTrueIfConsumed()
    }

    companion object {

        /**
         * Opens the URL stored in resources with ACTION_VIEW. startActivity throws
         * ActivityNotFoundException if no app can handle it.
         */
        fun openWikipediaScreen(activity: Activity) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(activity.resources.getString(R.string.toast_door_wikipedia_url)))
            )
        }
    }
} // END OF CLASS
