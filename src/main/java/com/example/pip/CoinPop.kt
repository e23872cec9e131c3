package com.example.pip

/** A coin that jumps out of a block, spins up and vanishes. */
class CoinPop(var x: Float, var y: Float) {
    var vy = -260f
    var life = 0.5f
}
