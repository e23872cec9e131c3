package com.example.pip

/** Enemy instance state, shared by walkers and flyers. */
class Enemy(x: Float, y: Float, val kind: EnemyKind) : Body(x, y, 14f, 14f) {
    var state = EnemyState.WALKING
    var active = false
    var remove = false
    /**
     * Captured once from the spawn y and never changed.
     */
    val baseY = y
    var timer = 0f

    /**
     * Birds start moving left faster than walkers, at -40 versus -30.
     */
    init { vx = if (kind == EnemyKind.BIRD) -40f else -30f }
}
