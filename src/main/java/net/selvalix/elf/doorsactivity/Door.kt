/*
 * Models one advent-calendar door (24 December days plus three Thanksgiving scenes) and tracks its
 * progress from UNTOUCHED onward. Each Door takes its window shape from its Id when it is built.
 * The caller must supply a BitmapLoader and an ImageView before calling open. open then builds a
 * DoorAnimation for that shape, plays it, and tells the listener once the animation's duration has
 * passed. Companion factories build EnumMaps of fresh doors, and the Id enum maps doors to scene
 * folders, SVG paths and December days.
 */
package net.selvalix.elf.doorsactivity

import android.content.Context
import android.widget.ImageView
import java.util.Calendar
import java.util.EnumMap
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.doorsactivity.Door.Id.*
import net.selvalix.elf.svg.Image

class Door(val id: Id) {
    /**
     * Exposed to Java as a plain field, so callers outside this class set the state directly, as
     * the factories below do.
     */
    @JvmField
    var state = State.UNTOUCHED

    var image: Image? = null

    private var anim: DoorAnimation? = null
    /**
     * Fixed at construction and null for the Thanksgiving ids, which makes open throw for those
     * doors.
     */
    private val shape: Shape?
    private var bitmapLoader: BitmapLoader? = null
    private var imageView: ImageView? = null
    private var openedListener: OnDoorOpenedListener? = null

    init {
        this.shape = getDoorShape(id)
    }

    /**
     * Only an UNTOUCHED door reacts; in any later state this does nothing, so repeated taps never
     * replay the animation. If the animation cannot start, the exception leaves the state
     * UNTOUCHED, because the assignment comes after the call.
     */
    fun open(context: Context) {
        if (state === State.UNTOUCHED) {
            loadAndStartOpeningAnimation(context)
            state = State.OPENED
        }
    }

    /**
     * Copies the mutable properties into locals so the null checks smart-cast them.
     * setContextAndBitmapLoader and setImageView must have run first. The listener is read when
     * the delayed callback fires, not now, so a listener set during the animation is still
     * notified.
     */
    private fun loadAndStartOpeningAnimation(context: Context) {
        val bitmapLoader = this.bitmapLoader
        val imageView = this.imageView
        val shape = this.shape
        if (bitmapLoader != null && imageView != null && shape != null) {
            anim = DoorAnimation(context, bitmapLoader, shape)
            anim!!.load()
            anim!!.runAnim(imageView) {
                openedListener?.onDoorOpened(id)
            }
        } else {
            throw Exception("Unable to start animation")
        }
    }

    fun setOnOpenedListener(listener: OnDoorOpenedListener?) {
        this.openedListener = listener
    }

    /**
     * Stores only the loader; the Context reaches the door separately, through open.
     */
    fun setContextAndBitmapLoader(loader: BitmapLoader) {
        this.bitmapLoader = loader
    }

    fun setImageView(doorImageView: ImageView?) {
        this.imageView = doorImageView
    }

    @Deprecated("bad name")
    fun `is`(stateToCheck: State): Boolean {
        return state === stateToCheck
    }

    fun stateIs(stateToCheck: State): Boolean {
        return state === stateToCheck
    }

    /**
     * Steps back one December day. DOOR1 maps to itself instead of failing, and the Thanksgiving
     * ids throw.
     */
    @Throws(Exception::class)
    fun getPreviousDoorId(): Id {
        return when (id) {
            DOOR1 -> DOOR1
            DOOR2 -> DOOR1
            DOOR3 -> DOOR2
            DOOR4 -> DOOR3
            DOOR5 -> DOOR4
            DOOR6 -> DOOR5
            DOOR7 -> DOOR6
            DOOR8 -> DOOR7
            DOOR9 -> DOOR8
            DOOR10 -> DOOR9
            DOOR11 -> DOOR10
            DOOR12 -> DOOR11
            DOOR13 -> DOOR12
            DOOR14 -> DOOR13
            DOOR15 -> DOOR14
            DOOR16 -> DOOR15
            DOOR17 -> DOOR16
            DOOR18 -> DOOR17
            DOOR19 -> DOOR18
            DOOR20 -> DOOR19
            DOOR21 -> DOOR20
            DOOR22 -> DOOR21
            DOOR23 -> DOOR22
            DOOR24 -> DOOR23
            THANKSGIVING_01_DINE, THANKSGIVING_02_SLEEP, THANKSGIVING_03_PAINT_MENU -> throw Exception("Unsupported Episode : '$id'.")
        }
    }

    /**
     * Based on the ordinal, so DOOR1 gives 1 and DOOR24 gives 24. This relies on the December
     * constants being declared first and in order.
     */
    val decemberDay : Int get() = id.ordinal + 1

    enum class State {
        UNTOUCHED, OPENED, VIEWED, COMPLETED;

        companion object {
            @JvmStatic
            fun parse(state: String): State {
                for (candidate in State.values()) {
                    if (candidate.name == state) {
                        return candidate
                    }
                }
                throw RuntimeException("could not parse door state:$state")
            }
        }
    }

    interface OnDoorOpenedListener {
        fun onDoorOpened(doorId: Id)
    }

    companion object {

        /**
         * Thanksgiving ids fall through to the else branch and get no shape.
         */
        private fun getDoorShape(id: Id): Door.Shape? {
            when (id) {
                DOOR1 -> return Shape.FENSTER_F
                DOOR2 -> return Shape.FENSTER_B
                DOOR3 -> return Shape.FENSTER_A
                DOOR4 -> return Shape.FENSTER_D
                DOOR5 -> return Shape.FENSTER_B
                DOOR6 -> return Shape.FENSTER_B
                DOOR7 -> return Shape.FENSTER_F
                DOOR8 -> return Shape.FENSTER_A
                DOOR9 -> return Shape.FENSTER_B
                DOOR10 -> return Shape.FENSTER_B
                DOOR11 -> return Shape.FENSTER_B
                DOOR12 -> return Shape.FENSTER_F
                DOOR13 -> return Shape.FENSTER_B
                DOOR14 -> return Shape.FENSTER_B
                DOOR15 -> return Shape.FENSTER_F
                DOOR16 -> return Shape.FENSTER_D
                DOOR17 -> return Shape.FENSTER_C
                DOOR18 -> return Shape.FENSTER_F
                DOOR19 -> return Shape.FENSTER_B
                DOOR20 -> return Shape.FENSTER_F
                DOOR21 -> return Shape.FENSTER_B
                DOOR22 -> return Shape.FENSTER_B
                DOOR23 -> return Shape.FENSTER_B
                DOOR24 -> return Shape.FENSTER_E
                else -> return null
            }
        }

        @JvmStatic
        fun fromId(id: Id): Door {
            return Door(id)
        }

        @JvmStatic
        fun createDoorsWithInitialValue(): EnumMap<Id, Door> {
            val doors = EnumMap<Id, Door>(Id::class.java)
            // initialize doors map
            for (id in Id.values()) {
                val door = fromId(id)
                door.state = State.UNTOUCHED
                doors[id] = door
            }
            return doors
        }

        @JvmStatic
        fun createThanksgivingDoorsWithInitialValue(): EnumMap<Id, Door> {
            val doors = EnumMap<Id, Door>(Id::class.java)
            // initialize doors map
            for (id in Id.allThanksgivingIds) {
                val door = fromId(id)
                door.state = State.UNTOUCHED
                doors[id] = door
            }
            return doors
        }

        /**
         * Reads the device's current day of month without checking the month, so 3 March also
         * yields 3.
         */
        @JvmStatic
        val doorNumberForToday: Int
            get() = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
    }

    /**
     * Each constant pairs a scene folder with the name of an SVG inside that folder. Declaration
     * order matters, because ordinals drive decemberDay and canBeOpenedOnDecemberX.
     */
    enum class Id private constructor(val sceneRootDir: String, private val svgFilename: String)
    {
        DOOR1("day_screens/day01", "day01.svg"), DOOR2("day_screens/day02", "day02.svg"), DOOR3("day_screens/day03", "day03.svg"), DOOR4("day_screens/day04", "day04.svg"), DOOR5("day_screens/day05", "day05.svg"), DOOR6("day_screens/day06", "day06.svg"), DOOR7("day_screens/day07", "day07.svg"), DOOR8("day_screens/day08", "day08.svg"), DOOR9("day_screens/day09", "day09.svg"), DOOR10("day_screens/day10", "day10.svg"), DOOR11("day_screens/day11", "day11.svg"), DOOR12("day_screens/day12", "day12.svg"), DOOR13("day_screens/day13", "day13.svg"), DOOR14("day_screens/day14", "day14.svg"), DOOR15(
                "day_screens/day15",
                "day15.svg"
        ),
        DOOR16("day_screens/day16", "day16.svg"), DOOR17("day_screens/day17", "day17.svg"), DOOR18("day_screens/day18", "day18.svg"), DOOR19("day_screens/day19", "day19.svg"), DOOR20("day_screens/day20", "day20.svg"), DOOR21("day_screens/day21", "day21.svg"), DOOR22("day_screens/day22", "day22.svg"), DOOR23("day_screens/day23", "day23.svg"), DOOR24("day_screens/day24", "day24.svg"),
        THANKSGIVING_01_DINE("thx/thx01_dine", "thx01_dine.svg"), THANKSGIVING_02_SLEEP("thx/thx02_sleep", "thx02_sleep.svg"), THANKSGIVING_03_PAINT_MENU("thx/thx03_paint_menu", "thx03_paint_menu.svg");

        /**
         * For example, DOOR1 yields "day_screens/day01/day01.svg".
         */
        fun getSvgFileName() = "${sceneRootDir}/${svgFilename}"

        /**
         * True once the given day reaches the door's own day: DOOR5 (ordinal 4) can open on day 5
         * or later, but not on day 4.
         */
        fun canBeOpenedOnDecemberX(dayIndexInDecember: Int): Boolean {
            return this.ordinal + 1 <= dayIndexInDecember
        }

        companion object {
            val allChristmasIds = listOf(DOOR1, DOOR2, DOOR3, DOOR4, DOOR5, DOOR6, DOOR7, DOOR8, DOOR9, DOOR10, DOOR11, DOOR12, DOOR13, DOOR14, DOOR15, DOOR16, DOOR17, DOOR18, DOOR19, DOOR20, DOOR21, DOOR22, DOOR23, DOOR24)
            /**
             * Builds a new array on each access.
             */
            val allThanksgivingIds: Array<Id>
                get() = arrayOf(THANKSGIVING_01_DINE, THANKSGIVING_02_SLEEP, THANKSGIVING_03_PAINT_MENU)

            @JvmStatic
            fun getForDecemberDay(dayInDecemberCount: Int): Id? {
                val index = dayInDecemberCount-1
                return if (index in allChristmasIds.indices) allChristmasIds[index] else null
            }
        }
    }

    enum class Shape {
        FENSTER_A, FENSTER_B, FENSTER_C, FENSTER_D, FENSTER_E, FENSTER_F
    }
}
