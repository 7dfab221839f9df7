/*
 * Declares a nested enum with the same six window-shape names as Door.Shape.
 */
package net.selvalix.elf.doorsactivity

class DoorAnimations {
    enum class DoorType {
        FENSTER_A, FENSTER_B, FENSTER_C, FENSTER_D, FENSTER_E, FENSTER_F
    }
}
