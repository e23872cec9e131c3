package com.example.pip

/** The hero. Small (12x14) or big (16x26). */
class Player(x: Float, y: Float) : Body(x, y, 12f, 14f) {
    val big: Boolean get() = form != Form.SMALL

    var form: Form = Form.SMALL
        set(f) {
            // Read before the field changes, because big is derived from form.
            val wasBig = big
            field = f
            // Grow/shrink keeping the feet on the same spot.
            if (big && !wasBig) {
                // Width grows by 4, split 2 per side. Height grows by 12 upward.
                x -= 2f; w = 16f; y -= 12f; h = 26f
            } else if (!big && wasBig) {
                x += 2f; w = 12f; y += 12f; h = 14f
            }
        }

    var invuln = 0f
    var starTimer = 0f
    var hidden = false
    var facing = 1
    var walkAnim = 0f
}
