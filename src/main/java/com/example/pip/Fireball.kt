package com.example.pip

/** A fire ball moving at a horizontal speed. */
class Fireball(x: Float, y: Float, vx: Float) : Body(x, y, 12f, 6f) {
    /**
     * Copies the constructor speed into Body's vx. Vertical speed keeps its default.
     */
    init { this.vx = vx }
}
