package com.example.pip

/** A spinning bar of fire around a pivot. */
class FireBar(val cx: Float, val cy: Float, val length: Int, val speed: Float) {
    /**
     * Starts at zero, so all bars begin at the same orientation.
     */
    var angle = 0f
}
