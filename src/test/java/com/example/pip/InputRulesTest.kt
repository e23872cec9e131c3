/*
 * Checks input rules that need no running game: how Controls lays out its buttons and picks the
 * one under a point, how KeyMap maps key codes to actions, and how Input latches presses and turns
 * analog axes into held directions. Each test builds its object directly and reads its results.
 */
package com.example.pip

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InputRulesTest {

    @Test
    fun controlsPickTheButtonUnderATouch() {
        val c = Controls().apply { layout(1920, 1080) }
        // On a 1920 by 1080 layout the radius is 97.2 px, and LEFT's centre is at x 145.8, which
        // is 1.5 radii in from the edge.
        assertEquals(97.2f, c.radius, 0.01f)
        assertEquals(145.8f, c.left.x, 0.01f)
        val pause = c.radiusOf(Button.PAUSE)
        // Pause's hit area reaches past its radius: 1.25 of its radii to its left is still PAUSE,
        // while 1.35 goes to JUMP.
        assertEquals(Button.PAUSE, c.buttonAt(c.pause.x - pause * 1.25f, c.pause.y))
        assertEquals(Button.JUMP, c.buttonAt(c.pause.x - pause * 1.35f, c.pause.y))
        // The left half never misses: DOWN within its radius, else split between LEFT and RIGHT.
        assertEquals(Button.DOWN, c.buttonAt(c.down.x, c.down.y + c.radiusOf(Button.DOWN) * 0.9f))
        val mid = (c.left.x + c.right.x) / 2f
        assertEquals(Button.LEFT, c.buttonAt(mid - 1f, 10f))
        assertEquals(Button.RIGHT, c.buttonAt(mid + 1f, 10f))
        // 959 is the last column of the left half, so 960 is the first column where the choice is
        // between JUMP and RUN.
        assertEquals(Button.RIGHT, c.buttonAt(959f, 1079f))
        // The right half takes the nearer of JUMP and RUN.
        assertEquals(Button.RUN, c.buttonAt(960f, 1079f))
        assertEquals(Button.JUMP, c.buttonAt(1919f, 0f))
    }

    @Test
    fun keysMapToTheirActions() {
        val expected = mapOf(
            KeyMap.Action.LEFT to listOf(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A),
            KeyMap.Action.RIGHT to listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D),
            KeyMap.Action.DOWN to listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S),
            KeyMap.Action.JUMP to listOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B),
            KeyMap.Action.RUN to listOf(
                KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
                KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
            ),
            KeyMap.Action.START to listOf(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_ESCAPE),
        )
        // Each listed code must map to its action, and BACK and Q map to nothing.
        for ((action, codes) in expected) for (code in codes) assertEquals(action, KeyMap.actionOf(code))
        assertNull(KeyMap.actionOf(KeyEvent.KEYCODE_BACK))
        assertNull(KeyMap.actionOf(KeyEvent.KEYCODE_Q))
    }

    @Test
    fun pressesLatchUntilReadOnceAndAxesHaveTheirThresholds() {
        val input = Input()
        input.pressJump(); input.pressStart()
        assertTrue(input.consumeJumpPress())
        assertFalse(input.consumeJumpPress())
        assertTrue(input.consumeStartPress())
        input.tap(0.9f)
        // A tap latches once and keeps its y for the reader.
        assertTrue(input.consumeTap() && input.tapY == 0.9f)
        assertFalse(input.consumeTap())

        // The first two axes give left and down only past their thresholds: -0.3 and 0.55 are too
        // small, while -0.36 and 0.65 are enough. Any axis input marks the gamepad as active.
        input.setAxes(-0.3f, 0.55f, 0f, 0f, 0f)
        assertTrue(input.gamepadActive)
        assertFalse(input.left || input.down)
        input.setAxes(-0.36f, 0.65f, 0f, 0f, 0f)
        assertTrue(input.left && input.down)
        // At 0.6 the third and fourth axes give right and down, and neither gives a jump.
        input.setAxes(0f, 0f, 0.6f, 0.6f, 0f)
        assertTrue(input.right && input.down && !input.jump)
        // Holding the trigger gives one run press; the next needs it let go first.
        input.setAxes(0f, 0f, 0f, 0f, 0.6f)
        input.setAxes(0f, 0f, 0f, 0f, 1f)
        assertTrue(input.consumeRunPress() && input.run)
        input.setAxes(0f, 0f, 0f, 0f, 1f)
        assertFalse(input.consumeRunPress())
        // 0.5 counts as let go, so rising to 0.6 after it latches a new run press.
        input.setAxes(0f, 0f, 0f, 0f, 0.5f)
        input.setAxes(0f, 0f, 0f, 0f, 0.6f)
        assertTrue(input.consumeRunPress())
        // jump and run also become true from touch and key sources.
        input.touchJump = true
        input.keyRun = true
        assertTrue(input.jump && input.run)
    }
}
