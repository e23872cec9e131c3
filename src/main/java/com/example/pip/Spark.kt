package com.example.pip

/** A projectile launched in direction [dir]. */
class Spark(x: Float, y: Float, dir: Int) : Body(x, y, 8f, 8f) {
    var remove = false

    init {
        // A dir of 1 gives vx 230 and a dir of -1 gives -230. vy always starts at 60.
        vx = 230f * dir
        vy = 60f
    }
}
