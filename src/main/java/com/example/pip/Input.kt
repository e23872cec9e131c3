package com.example.pip

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Cross-frame input state. Touch buttons, keyboard holds and gamepad
 * sticks/hat all feed the same movement flags. Shortcut actions are single
 * atomic "press" events that the reader consumes (and clears).
 */
class Input {
    // --- on-screen touch buttons ---
    @Volatile var touchLeft = false
    @Volatile var touchRight = false
    @Volatile var touchJump = false
    @Volatile var touchRun = false
    @Volatile var touchDown = false

    // --- last screen press on the playing field ---
    @Volatile var tapY = 0.5f
    private val tapped = AtomicBoolean(false)

    // --- held keyboard keys ---
    @Volatile var keyLeft = false
    @Volatile var keyRight = false
    @Volatile var keyJump = false
    @Volatile var keyRun = false
    @Volatile var keyDown = false

    // --- gamepad ---
    @Volatile var padLeft = false
    @Volatile var padRight = false
    @Volatile var padDown = false
    @Volatile var padTrigger = false
    @Volatile var gamepadActive = false

    /**
     * Presses latch until consumed, so a tap shorter than a frame still registers once.
     */
    private val jumpPress = AtomicBoolean(false)
    private val runPress = AtomicBoolean(false)
    private val startPress = AtomicBoolean(false)
    private val pauseRequest = AtomicBoolean(false)

    val left: Boolean get() = touchLeft || keyLeft || padLeft
    val right: Boolean get() = touchRight || keyRight || padRight
    /**
     * No stick or hat direction feeds jump.
     */
    val jump: Boolean get() = touchJump || keyJump
    val run: Boolean get() = touchRun || keyRun || padTrigger
    val down: Boolean get() = touchDown || keyDown || padDown

    fun tap(yFraction: Float = 0.5f) { tapY = yFraction; tapped.set(true) }

    fun pressJump() = jumpPress.set(true)
    fun pressRun() = runPress.set(true)
    fun pressStart() = startPress.set(true)
    fun requestPause() = pauseRequest.set(true)

    /**
     * getAndSet reads and clears in one step, so each press is reported to exactly one consumer
     * and a press set between read and clear is not lost.
     */
    fun consumeJumpPress() = jumpPress.getAndSet(false)
    fun consumeRunPress() = runPress.getAndSet(false)
    fun consumeStartPress() = startPress.getAndSet(false)
    fun consumePauseRequest() = pauseRequest.getAndSet(false)
    fun consumeTap() = tapped.getAndSet(false)

    /** Analog stick + D-pad hat + right trigger. */
    fun setAxes(x: Float, y: Float, hatX: Float, hatY: Float, trigger: Float) {
        // Any axis event marks the gamepad active, even a centred stick.
        gamepadActive = true
        // The stick needs more than 0.35 of travel (x = -0.3 stays neutral); hat values past ±0.5
        // count as held.
        padLeft = x < -STICK_DEAD_ZONE || hatX < -0.5f
        padRight = x > STICK_DEAD_ZONE || hatX > 0.5f
        // Positive y is down; down needs a firmer push (0.6) than sideways.
        padDown = y > 0.6f || hatY > 0.5f
        val trig = trigger > 0.5f
        // Holding the trigger gives one run press; another needs it released to 0.5 or below
        // first.
        if (trig && !padTrigger) pressRun()   // rising edge acts like a press
        padTrigger = trig
    }

    companion object {
        const val STICK_DEAD_ZONE = 0.35f
    }
}
