package com.example.pip

import android.content.Intent
import android.graphics.PixelFormat
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.example.pip.stubs.LicenseServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Starts Pip as a player does: MainActivity with its GameView and Game, the licence asked of the
 * stand-in server. Events go into GameView; the test steps Game.update at the loop's fixed step.
 */
class Play(firstLevel: Int = 0) {
    val controller = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(MainActivity.EXTRA_LEVEL, firstLevel),
    )
    val activity: MainActivity = controller.get()

    init {
        controller.create()
        activity.license = LicenseCheck(server.url)
        controller.start().resume().visible()
        // The size the surface would get: the touch controls are laid out on it.
        view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, view.width, view.height)
    }

    val view: GameView get() = activity.view
    val game: Game get() = view.game
    val player: Player get() = game.player

    fun key(code: Int, down: Boolean, source: Int = InputDevice.SOURCE_KEYBOARD) {
        val now = SystemClock.uptimeMillis()
        val action = if (down) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP
        view.dispatchKeyEvent(KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, source))
    }

    /** A key pressed for one frame. */
    fun press(code: Int, source: Int = InputDevice.SOURCE_KEYBOARD) {
        key(code, true, source); step(); key(code, false, source)
    }

    fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** A tap at a fraction of the view's width and height. */
    fun tap(fx: Float, fy: Float) {
        touch(MotionEvent.ACTION_DOWN, view.width * fx, view.height * fy)
        touch(MotionEvent.ACTION_UP, view.width * fx, view.height * fy)
    }

    fun step(frames: Int = 1) = repeat(frames) { game.update(DT) }

    fun run(seconds: Float) = step((seconds * 60).toInt())

    /** Steps until [done] holds, at most [seconds] of game time; false if it never did. */
    fun until(seconds: Float = 30f, done: () -> Boolean): Boolean {
        repeat((seconds * 60).toInt()) {
            if (done()) return true
            game.update(DT)
        }
        return done()
    }

    /** From the title, a new game through its intro into play. */
    fun newGame(): Play {
        press(KeyEvent.KEYCODE_ENTER)
        check(until { game.state == State.PLAYING })
        return this
    }

    companion object {
        const val DT = 1f / 60f
        val server by lazy { LicenseServer() }
    }
}
