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

    /** A touch event with a finger at each of [at], finger i having id i. */
    fun touch(action: Int, vararg at: Pos) {
        val now = SystemClock.uptimeMillis()
        val fingers = Array(at.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(at.size) { MotionEvent.PointerCoords().apply { x = at[it].x; y = at[it].y } }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.size, fingers, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    /** Where a touch control is, as GameView lays them out on its size. */
    fun control(b: Button): Pos = Controls().apply { layout(view.width, view.height) }.pointOf(b)

    /** A tap at a fraction of the view's width and height. */
    fun tap(fx: Float, fy: Float) {
        val at = Pos().apply { set(view.width * fx, view.height * fy) }
        touch(MotionEvent.ACTION_DOWN, at)
        touch(MotionEvent.ACTION_UP, at)
    }

    /** A gamepad's stick, hat and trigger as one joystick motion event. */
    fun pad(x: Float = 0f, y: Float = 0f, hatX: Float = 0f, hatY: Float = 0f, trigger: Float = 0f) {
        val now = SystemClock.uptimeMillis()
        val coords = MotionEvent.PointerCoords().apply {
            setAxisValue(MotionEvent.AXIS_X, x); setAxisValue(MotionEvent.AXIS_Y, y)
            setAxisValue(MotionEvent.AXIS_HAT_X, hatX); setAxisValue(MotionEvent.AXIS_HAT_Y, hatY)
            setAxisValue(MotionEvent.AXIS_RTRIGGER, trigger)
        }
        val stick = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_UNKNOWN }
        view.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(stick), arrayOf(coords), 0, 0, 1f, 1f, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0))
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

    /** Waits in real time, while the loop runs the game, until [done] holds; false after [seconds]. */
    fun await(seconds: Float = 10f, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (!done()) {
            if (System.nanoTime() > end) return false
            Thread.sleep(20)
        }
        return true
    }

    /** Pip stood at [col] on the floor whose top is [row], with no enemy about unless [enemies]. */
    fun stand(col: Int, row: Int = 13, enemies: Boolean = false) {
        if (!enemies) game.enemies.clear()
        player.x = col * TILE + (TILE - player.w) / 2f
        player.y = row * TILE - player.h
        player.vx = 0f
        check(player.x >= game.camX)                       // the camera never goes back
        check(until(2f) { player.onGround && player.vy == 0f || game.state != State.PLAYING })
    }

    /** One short jump from where Pip stands, until he is down again. */
    fun hop() {
        press(KeyEvent.KEYCODE_SPACE)
        check(until(3f) { player.onGround || game.state != State.PLAYING })
    }

    /** Pip stood on the item that came out last, once it has, to take it. */
    fun take(kind: ItemKind) {
        check(until(2f) { game.powerUps.any { it.kind == kind && it.emerge <= 0f } })
        val item = game.powerUps.first { it.kind == kind }
        player.x = item.x
        player.y = item.y + item.h - player.h
        step()
    }

    /** From the title, a new game through its intro into play; [licensed] by the test's own call. */
    fun newGame(licensed: Boolean = false): Play {
        game.licensed = licensed
        press(KeyEvent.KEYCODE_ENTER)
        check(until { game.state == State.PLAYING })
        return this
    }

    companion object {
        const val DT = 1f / 60f
        const val PAD = com.example.pip.stubs.Gamepad.ID
        val server by lazy { LicenseServer() }
    }
}
