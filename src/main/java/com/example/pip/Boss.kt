package com.example.pip

/** A boss: tougher, turns around, jumps, and shoots fire. */
class Boss(x: Float, y: Float, val tier: Int) : Body(x, y, 26f, 30f) {
    var active = false
    var defeated = false
    /**
     * Tier 2 and above starts with 8 hit points, lower tiers with 5.
     */
    var hp = if (tier >= 2) 8 else 5
    var dir = -1
    var turnTimer = 1.5f
    var jumpTimer = 2f
    var fireTimer = 2.5f
    var hitFlash = 0f
}
