package com.example.pip

/** A rare gem. */
class Gem(x: Float, y: Float) : Body(x, y, 12f, 12f) {
    /**
     * Starts false, so every gem begins collectable.
     */
    var collected = false
}
