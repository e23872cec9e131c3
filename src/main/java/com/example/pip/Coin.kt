package com.example.pip

/** A collectible coin. */
class Coin(x: Float, y: Float) : Body(x, y, 10f, 12f) {
    /**
     * Starts false, so every coin begins collectable.
     */
    var collected = false
}
