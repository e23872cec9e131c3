/*
 * Plays the game through Play as a user would: key events, touches on the on-screen controls,
 * gamepad axes and buttons, and the activity's lifecycle. After each input the test lets the game
 * advance and checks what the player would notice: the intro and play states, walking and running
 * speed, how high and when jumps happen, pausing, and the gamepad's rumble. Most tests start a new
 * game and call stand before giving any input.
 */
package com.example.pip

import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Vibrator
import com.example.pip.stubs.Gamepad
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 2 to 6: starting, moving, running and jumping from every input, and pausing. */
@RunWith(RobolectricTestRunner::class)
class InputJobsTest {

    @Test
    fun aTapJumpOrStartOpensTheIntroThenPlay() {
        // Each of the three ways to begin, a tap on the screen, Space or Enter, must open level
        // 1-1's intro.
        val begins = listOf<(Play) -> Unit>({ it.tap(0.25f, 0.4f) }, { it.press(KeyEvent.KEYCODE_SPACE) }, { it.press(KeyEvent.KEYCODE_ENTER) })
        for (begin in begins) {
            val play = Play()
            begin(play)
            play.step()
            assertEquals(State.INTRO, play.game.state)
            assertEquals("1-1", play.game.level.name)
            assertEquals("La pradera", Levels.subtitle(play.game.level))
            // The intro lasts more than 2 s and ends within 2.3 s.
            play.run(2f)
            assertEquals(State.INTRO, play.game.state)
            play.run(0.3f)
            assertEquals(State.PLAYING, play.game.state)
        }
    }

    @Test
    fun keysMoveRunAndJump() {
        val play = Play().newGame()
        play.stand(10)
        play.key(KeyEvent.KEYCODE_DPAD_RIGHT, true)
        play.run(1f)
        // A second of held input is enough to reach full walking speed.
        assertEquals(Game.WALK_SPEED, play.player.vx, 0.01f)
        play.key(KeyEvent.KEYCODE_SHIFT_LEFT, true)
        play.run(1f)
        assertEquals(Game.RUN_SPEED, play.player.vx, 0.01f)
        play.key(KeyEvent.KEYCODE_SHIFT_LEFT, false)
        play.key(KeyEvent.KEYCODE_DPAD_RIGHT, false)
        // A is a left key, and moving left turns the player to face -1.
        play.key(KeyEvent.KEYCODE_A, true)
        play.run(1f)
        assertEquals(-Game.WALK_SPEED, play.player.vx, 0.01f)
        assertEquals(-1, play.player.facing)
        play.key(KeyEvent.KEYCODE_A, false)
        play.press(KeyEvent.KEYCODE_DPAD_UP)
        // Up is a jump key, so the player rises (negative vy) and JUMP is among the game's sounds.
        assertTrue(play.player.vy < 0f && Sound.JUMP in play.game.sounds)
    }

    @Test
    fun jumpsRiseHigherWhileHeldAndForgiveEarlyAndLatePresses() {
        val play = Play().newGame()
        val p = play.player
        play.stand(10)
        // Holds jump for the given number of steps, then tracks the highest point reached until
        // the player lands.
        fun rise(frames: Int): Float {
            val ground = p.y
            var top = ground
            play.key(KeyEvent.KEYCODE_SPACE, true)
            repeat(frames) { play.step(); top = minOf(top, p.y) }
            play.key(KeyEvent.KEYCODE_SPACE, false)
            play.until { top = minOf(top, p.y); p.onGround }
            return ground - top
        }
        // A held jump must rise more than half as high again as a tapped one.
        assertTrue(rise(40) > rise(1) * 1.5f)

        // Dropped from the same height, a press up to 0.15 s before landing jumps on landing.
        fun drop(pressAt: Int): Boolean {
            play.stand(10)
            p.y -= 60f
            p.onGround = false
            var frames = 0
            play.until { if (frames++ == pressAt) play.view.input.pressJump(); p.onGround }
            // Two more steps let the landing take the buffered jump, which shows as upward speed.
            play.step(2)
            return p.vy < 0f
        }
        var fall = 0
        play.stand(10); p.y -= 60f; p.onGround = false
        // Counts the steps a 60-unit drop takes, so a jump can later be pressed a known number of
        // steps before landing.
        play.until { fall++; p.onGround }
        // Pressing 8 steps early must still jump on landing, and 11 steps early must not, which
        // brackets the window.
        assertTrue(drop(fall - 8))
        // Waits for the first drop's jump to come down and settle before the next drop.
        play.until { p.onGround && p.vy == 0f }
        assertFalse(drop(fall - 11))

        // Off a ledge, a jump still counts for 0.1 s.
        fun offLedge(col: Int, late: Int): Boolean {
            play.stand(col)
            play.key(KeyEvent.KEYCODE_DPAD_RIGHT, true)
            play.until { !p.onGround }
            // late counts steps taken after the player has left the ground.
            play.step(late)
            play.press(KeyEvent.KEYCODE_SPACE)
            play.key(KeyEvent.KEYCODE_DPAD_RIGHT, false)
            return p.vy < 0f
        }
        // Walking right from column 67, a press 4 steps after leaving the ground still jumps; from
        // column 84, a press 7 steps after does not.
        assertTrue(offLedge(67, 4))
        play.until { p.onGround }
        assertFalse(offLedge(84, 7))
    }

    @Test
    fun gameViewHoldsKeysByKeyPressesOnceAndReleasesOnlyTheLiftedFinger() {
        val play = Play()
        val input = play.view.input
        // D and DPAD_RIGHT both mean right, and lifting D keeps right held while DPAD_RIGHT is
        // still down.
        play.key(KeyEvent.KEYCODE_D, true)
        play.key(KeyEvent.KEYCODE_DPAD_RIGHT, true)
        play.key(KeyEvent.KEYCODE_D, false)
        assertTrue(input.right)
        play.key(KeyEvent.KEYCODE_DPAD_RIGHT, false)
        assertFalse(input.right)
        // The last argument is the repeat count, so this is an auto-repeat, and it must not latch
        // a jump.
        play.view.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 1))
        assertFalse(input.consumeJumpPress())

        val left = play.control(Button.LEFT)
        val jump = play.control(Button.JUMP)
        play.touch(MotionEvent.ACTION_DOWN, left)
        // A pointer-down action carries the new finger's index shifted by
        // ACTION_POINTER_INDEX_SHIFT; here finger 1 lands on JUMP and latches a press.
        play.touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), left, jump)
        assertTrue(input.consumeJumpPress())
        play.touch(MotionEvent.ACTION_MOVE, left, jump)
        // A move with the same fingers on the same buttons latches nothing new.
        assertFalse(input.consumeJumpPress())
        play.touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), left, jump)
        // Lifting finger 1 frees only JUMP, and LEFT stays held by finger 0.
        assertTrue(input.touchLeft && !input.touchJump)
        // A finger resting on pause doesn't pause again when another comes down.
        val pause = play.control(Button.PAUSE)
        play.touch(MotionEvent.ACTION_DOWN, pause)
        assertTrue(input.consumeStartPress())
        play.touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), pause, left)
        assertFalse(input.consumeStartPress())
    }

    @Test
    fun touchControlsMoveRunAndJump() {
        val play = Play().newGame()
        play.stand(10)
        val right = play.control(Button.RIGHT)
        play.touch(MotionEvent.ACTION_DOWN, right)
        play.run(1f)
        assertEquals(Game.WALK_SPEED, play.player.vx, 0.01f)
        // Touch input must not mark the gamepad as the active input.
        assertFalse(play.view.input.gamepadActive)
        // More fingers join: run, then jump, while the first still holds right.
        play.touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), right, play.control(Button.RUN))
        play.run(1f)
        assertEquals(Game.RUN_SPEED, play.player.vx, 0.01f)
        // The third finger has index 2.
        play.touch(MotionEvent.ACTION_POINTER_DOWN or (2 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), right, play.control(Button.RUN), play.control(Button.JUMP))
        play.step()
        assertTrue(play.player.vy < 0f)
        play.touch(MotionEvent.ACTION_UP, right)
        play.run(1f)
        // ACTION_UP lifts the last finger, and after a second the player has stopped.
        assertEquals(0f, play.player.vx, 0.01f)
    }

    @Test
    fun aGamepadsStickTriggerHatAndButtonsPlay() {
        val play = Play().newGame()
        play.stand(10)
        // x = 0.9 pushes the stick right, which also marks the gamepad as the active input.
        play.pad(x = 0.9f)
        play.run(1f)
        assertEquals(Game.WALK_SPEED, play.player.vx, 0.01f)
        assertTrue(play.view.input.gamepadActive)
        play.pad(x = 0.9f, trigger = 1f)
        play.run(1f)
        assertEquals(Game.RUN_SPEED, play.player.vx, 0.01f)
        // The hat alone steers left, and 1.5 s is given to settle at walking speed in the other
        // direction.
        play.pad(hatX = -1f)
        play.run(1.5f)
        assertEquals(-Game.WALK_SPEED, play.player.vx, 0.01f)
        play.pad()
        play.run(1f)
        // The gamepad's A button jumps when its event comes from a gamepad source.
        play.press(KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD)
        assertTrue(play.player.vy < 0f)
    }

    @Test
    @Config(shadows = [Gamepad::class])
    fun theGamepadRumblesOnHurtAndDeath() {
        val play = Play().newGame()
        play.stand(10)
        play.pad()
        // The vibrator's shadow records the length of the last vibration.
        val vibrator = shadowOf(play.activity.getSystemService(Vibrator::class.java))
        play.player.form = Form.BIG
        // A slime placed inside the big player's box near the feet hurts the player on the next
        // step.
        play.game.enemies.add(Enemy(play.player.x, play.player.y + play.player.h - 14f, EnemyKind.SLIME))
        play.step()
        // The loop hands the game's sounds on to the pad.
        fun rumbled(ms: Long) {
            // The test expects sounds to reach the pad only while the loop runs, so each check
            // gives the view a surface and then takes it away.
            play.view.surfaceCreated(play.view.holder)
            assertTrue(play.await { vibrator.milliseconds == ms })
            play.view.surfaceDestroyed(play.view.holder)
        }
        // Being hurt rumbles for 150 ms.
        rumbled(150)
        // Moved to column 69, the player must be dying within 3 s, and death rumbles for 400 ms.
        play.player.x = 69 * TILE
        assertTrue(play.until(3f) { play.game.state == State.DYING })
        rumbled(400)
    }

    @Test
    fun startKeyPauseButtonAndTheBackgroundPauseTheGame() {
        val play = Play().newGame()
        play.press(KeyEvent.KEYCODE_ENTER)
        assertEquals(State.PAUSED, play.game.state)
        // The game's time must not move during a second of running while paused.
        val time = play.game.time
        play.run(1f)
        assertEquals(time, play.game.time, 0f)
        play.press(KeyEvent.KEYCODE_BUTTON_START, InputDevice.SOURCE_GAMEPAD)
        assertEquals(State.PLAYING, play.game.state)

        // The step between touch-down and touch-up lets the game read the pause press.
        play.touch(MotionEvent.ACTION_DOWN, play.control(Button.PAUSE))
        play.step()
        play.touch(MotionEvent.ACTION_UP, play.control(Button.PAUSE))
        assertEquals(State.PAUSED, play.game.state)
        // While paused, a tap anywhere resumes.
        play.tap(0.5f, 0.5f)
        play.step()
        assertEquals(State.PLAYING, play.game.state)

        // Going to the background pauses the game, and coming back leaves it paused until the
        // player resumes.
        play.controller.pause()
        play.step()
        assertEquals(State.PAUSED, play.game.state)
        play.controller.resume()
        play.run(1f)
        assertEquals(State.PAUSED, play.game.state)
    }
}
