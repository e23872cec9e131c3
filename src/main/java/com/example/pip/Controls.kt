/*
 * Places six circular touch buttons from the canvas size and maps any touch point to exactly one
 * of them. layout must run before buttonAt, because both the button centres and the half-width
 * split come from it. Until then width is zero, so every touch that misses pause falls in the
 * right half.
 */
package com.example.pip

import kotlin.math.hypot

/** On-screen touch controls laid out within the canvas. */
class Controls {
    var radius = 60f; private set
    val left = Pos(); val right = Pos(); val down = Pos()
    val jump = Pos(); val run = Pos(); val pause = Pos()
    private var width = 0f

    fun layout(width: Int, height: Int) {
        this.width = width.toFloat()
        val h = height.toFloat()
        // Buttons scale with canvas height; for example, 1080 px high gives a radius of 97.2.
        radius = h * 0.09f
        left.set(radius * 1.5f, h - radius * 2f)
        right.set(radius * 4.1f, h - radius * 2f)
        down.set(radius * 2.8f, h - radius * 0.65f)
        jump.set(width - radius * 1.7f, h - radius * 2f)
        run.set(width - radius * 4.3f, h - radius * 1.3f)
        pause.set(width - radius * 0.75f, h * 0.2f)
    }

    fun radiusOf(b: Button) = when (b) { Button.DOWN -> radius * 0.72f; Button.PAUSE -> radius * 0.45f; else -> radius }

    fun pointOf(b: Button): Pos = when (b) { Button.LEFT -> left; Button.RIGHT -> right; Button.DOWN -> down; Button.JUMP -> jump; Button.RUN -> run; Button.PAUSE -> pause }

    /** Which virtual button is under a touch point. Pause wins anywhere it's drawn. */
    fun buttonAt(x: Float, y: Float): Button {
        // The pause button has a generous tappable area.
        if (hypot(x - pause.x, y - pause.y) < radiusOf(Button.PAUSE) * 1.3f) return Button.PAUSE
        // On the left half a touch never misses: anything outside DOWN becomes LEFT or RIGHT,
        // split at the midpoint between their centres.
        if (x < width / 2f) {
            if (hypot(x - down.x, y - down.y) < radiusOf(Button.DOWN)) return Button.DOWN
            return if (x < (left.x + right.x) / 2f) Button.LEFT else Button.RIGHT
        }
        // On the right half the nearer of JUMP and RUN wins, and a tie goes to JUMP.
        val toJump = hypot(x - jump.x, y - jump.y)
        val toRun = hypot(x - run.x, y - run.y)
        return if (toJump <= toRun) Button.JUMP else Button.RUN
    }
}
