package com.example.pip

/** An axis-aligned box in world units that moves and collides. */
open class Body(var x: Float, var y: Float, var w: Float, var h: Float) {
    var vx = 0f
    var vy = 0f
    var onGround = false

    /** Whether the two boxes share any area; touching edges don't count. */
    fun overlaps(o: Body) = x < o.x + o.w && o.x < x + w && y < o.y + o.h && o.y < y + h

    /** Whether a circle at (cx, cy) with radius r reaches into the box. */
    fun touchesCircle(cx: Float, cy: Float, r: Float): Boolean {
        val dx = cx - cx.coerceIn(x, x + w)
        val dy = cy - cy.coerceIn(y, y + h)
        return dx * dx + dy * dy < r * r
    }
}
