/*
 * Translates Android key codes from keyboards, D-pads and gamepads into one of six actions through
 * a single lookup; codes outside the table yield null.
 */
package com.example.pip

import android.view.KeyEvent

/**
 * Maps hardware key codes (keyboard, d-pad, gamepad) to game/menu actions.
 */
object KeyMap {
    enum class Action { LEFT, RIGHT, DOWN, JUMP, RUN, START }

    /**
     * Each code matches at most one branch, so callers must handle null for unmapped keys.
     */
    fun actionOf(keyCode: Int): Action? = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A -> Action.LEFT
        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D -> Action.RIGHT
        KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S -> Action.DOWN
        // Up has no action of its own and counts as JUMP.
        KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W,
        KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_BUTTON_A,
        KeyEvent.KEYCODE_BUTTON_B -> Action.JUMP
        KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT,
        KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_BUTTON_X,
        KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1,
        KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2 -> Action.RUN
        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_BUTTON_START,
        KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_ESCAPE -> Action.START
        else -> null
    }
}
