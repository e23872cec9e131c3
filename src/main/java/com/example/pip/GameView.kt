package com.example.pip

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Hosts the game: runs the fixed-timestep loop, feeds input, and renders. */
class GameView(context: Context, firstLevel: Int = 0) : SurfaceView(context), SurfaceHolder.Callback, Runnable {

    /** Invoked on the UI thread when the game requests a purchase. */
    var onPurchaseRequested: (() -> Unit)? = null

    internal val input = Input()
    private val controls = Controls()
    internal val game = Game(input, firstLevel)
    private val renderer = Renderer()
    private val audio = Audio(context)

    private var thread: Thread? = null
    /**
     * Written on the UI thread and read by the loop thread, so it must be volatile for the loop to
     * see a stop.
     */
    @Volatile private var running = false

    /**
     * Keeps resume() from starting the loop before a surface exists to draw on.
     */
    private var surfaceReady = false

    init {
        holder.addCallback(this)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        requestFocus()
        resume()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        controls.layout(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        pause()
    }

    fun resume() {
        // The running check stops a second loop thread from starting on repeated resumes.
        if (surfaceReady && !running) {
            running = true
            audio.resume()
            thread = Thread(this, "GameLoop").also { it.start() }
        }
    }

    fun pause() {
        // Cleared before the join, so the loop exits its while and join returns. After that,
        // nothing draws to a destroyed surface.
        running = false
        input.requestPause()
        try {
            thread?.join()
        } catch (_: InterruptedException) {
        }
        thread = null
        audio.pause()
    }

    fun release() = audio.release()

    /** Game loop: fixed-rate updates, variable-rate rendering. */
    override fun run() {
        val dt = 1f / 60f
        var last = System.nanoTime()
        var accumulator = 0f
        while (running) {
            val now = System.nanoTime()
            // Clamped so that after a stall, at most 15 updates run (0.25 s at 60 Hz) instead of a
            // long catch-up burst.
            accumulator += ((now - last) / 1_000_000_000f).coerceAtMost(0.25f)
            last = now

            // Any leftover fraction below dt carries into the next frame.
            while (accumulator >= dt) {
                game.update(dt)
                accumulator -= dt
            }

            // Drive audio and rumble from the simulation; device-only work stays here on the loop thread.
            for (s in game.sounds) {
                audio.play(s)
                when (s) {
                    Sound.HURT -> rumble(150, 180)
                    Sound.DIE -> rumble(400, 255)
                    Sound.BOSS_FALL -> rumble(600, 200)
                    else -> {}
                }
            }
            // Cleared after draining, so each queued sound plays and rumbles once.
            game.sounds.clear()
            // getAndSet consumes the request exactly once. post moves the callback onto the UI
            // thread.
            if (game.purchaseRequest.getAndSet(false)) post { onPurchaseRequested?.invoke() }
            audio.music = game.music
            audio.suspended = game.state == State.PAUSED

            val canvas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // May return null when the surface is unavailable, and then the frame is skipped.
                holder.lockHardwareCanvas() else holder.lockCanvas()
            canvas?.let {
                try {
                    renderer.render(it, game, input, controls)
                } finally {
                    // Unlocked in finally, so a throwing render never leaves the surface locked.
                    holder.unlockCanvasAndPost(it)
                }
            }
        }
    }

    // On-device touch controls ride alongside hardware input on the same Input state.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        var left = false; var right = false; var jump = false; var run = false; var down = false
        // On UP or CANCEL every flag stays false, releasing all held buttons.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            for (i in 0 until event.pointerCount) {
                // The lifting finger is still in the event on POINTER_UP, so it is skipped.
                if (action == MotionEvent.ACTION_POINTER_UP && i == event.actionIndex) continue
                when (controls.buttonAt(event.getX(i), event.getY(i))) {
                    Button.LEFT -> left = true
                    Button.RIGHT -> right = true
                    Button.JUMP -> jump = true
                    Button.RUN -> run = true
                    Button.DOWN -> down = true
                    // Honor the physical pointer so one finger's touch down can't fire
                    // pause for the finger currently resting on the button.
                    Button.PAUSE -> if (i == event.actionIndex &&
                        (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                    ) input.pressStart()
                }
            }
        }
        input.gamepadActive = false // a touch returns control from any attached gamepad
        // Presses fire only on the rising edge. A finger resting on the button does not retrigger.
        if (jump && !input.touchJump) input.pressJump()
        if (run && !input.touchRun) input.pressRun()
        input.touchLeft = left; input.touchRight = right; input.touchJump = jump; input.touchRun = run; input.touchDown = down
        // Every new touch is also reported as a tap at its relative height.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // Guards against zero height before layout. A touch at y 540 on a 1080 px view reports
            // 0.5.
            input.tap(event.getY(event.actionIndex) / height.coerceAtLeast(1))
        }
        return true
    }

    // Hardware input (gamepad, D-pad, keyboard) -> the same Input state the game reads.

    /** Whether the event comes from a gamepad or a joystick. */
    private fun isGamepad(event: InputEvent): Boolean =
        event.isFromSource(InputDevice.SOURCE_GAMEPAD) ||
            event.isFromSource(InputDevice.SOURCE_JOYSTICK)

    // Physical keys currently held. Kept as raw keycodes (not a count of roles) so a
    // gamepad and keyboard pressing the same action can't cancel out and leave it
    // released after the other is let go.
    private val heldKeys = HashSet<Int>()

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val action = KeyMap.actionOf(keyCode) ?: return super.onKeyDown(keyCode, event)
        // Only gamepad or joystick key events set the rumble target.
        if (isGamepad(event)) padDeviceId = event.deviceId   // rumble only works on a gamepad
        input.gamepadActive = true                           // a keypress takes control from touch
        when (action) {
            // repeatCount 0 ignores auto-repeat, so a held key presses only once.
            KeyMap.Action.JUMP -> if (event.repeatCount == 0) input.pressJump()
            KeyMap.Action.RUN -> if (event.repeatCount == 0) input.pressRun()
            KeyMap.Action.START -> if (event.repeatCount == 0) input.pressStart()
            else -> {}
        }
        heldKeys.add(keyCode)
        updateKeys()
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Unmapped keys go to default handling.
        KeyMap.actionOf(keyCode) ?: return super.onKeyUp(keyCode, event)
        heldKeys.remove(keyCode)
        updateKeys()
        return true
    }

    private fun isHeld(action: KeyMap.Action): Boolean =
        heldKeys.any { KeyMap.actionOf(it) == action }

    private fun updateKeys() {
        // Each flag is rebuilt from every held key, so releasing one of two keys for an action
        // keeps it held.
        input.keyLeft = isHeld(KeyMap.Action.LEFT)
        input.keyRight = isHeld(KeyMap.Action.RIGHT)
        input.keyDown = isHeld(KeyMap.Action.DOWN)
        input.keyJump = isHeld(KeyMap.Action.JUMP)
        input.keyRun = isHeld(KeyMap.Action.RUN)
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // Only joystick movement is consumed here. Everything else goes to default handling.
        if (event.isFromSource(InputDevice.SOURCE_JOYSTICK) && event.action == MotionEvent.ACTION_MOVE) {
            padDeviceId = event.deviceId
            // The strongest of the four trigger axes wins, whichever the pad reports.
            val trigger = maxOf(
                event.getAxisValue(MotionEvent.AXIS_RTRIGGER),
                event.getAxisValue(MotionEvent.AXIS_LTRIGGER),
                event.getAxisValue(MotionEvent.AXIS_GAS),
                event.getAxisValue(MotionEvent.AXIS_BRAKE),
            )
            input.setAxes(
                event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y),
                event.getAxisValue(MotionEvent.AXIS_HAT_X), event.getAxisValue(MotionEvent.AXIS_HAT_Y),
                trigger,
            )
            return true
        }
        return super.onGenericMotionEvent(event)
    }

    // Rumble

    @Volatile private var padDeviceId = -1

    /** Rumble a short pulse on the last-used gamepad; a no-op on devices without one. */
    private fun rumble(ms: Long, strength: Int) {
        // padDeviceId stays -1 until a gamepad event arrives. With no matching device, this
        // returns before vibrating.
        val device = InputDevice.getDevice(padDeviceId) ?: return
        try {
            // API 31+ reaches the vibrator through VibratorManager.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                device.vibratorManager.defaultVibrator else @Suppress("DEPRECATION") device.vibrator
            if (!vibrator.hasVibrator()) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Strength is an amplitude from 1 to 255. DIE uses the maximum.
                vibrator.vibrate(VibrationEffect.createOneShot(ms, strength))
            } else {
                @Suppress("DEPRECATION") vibrator.vibrate(ms)
            }
        } catch (_: RuntimeException) {
            // Rumble is best-effort; ignore devices that refuse it.
        }
    }
}
