package com.example.pip

/** A point on the canvas, in pixels. */
class Pos {
    var x = 0f
    var y = 0f

    fun set(x: Float, y: Float) { this.x = x; this.y = y }
}
