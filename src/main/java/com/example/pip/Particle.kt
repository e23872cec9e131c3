package com.example.pip

/** A short-lived cosmetic particle. */
class Particle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    val kind: ParticleKind = ParticleKind.BRICK,
) {
    /**
     * Brick fragments outlive every other kind, at 1.2 against 0.35.
     */
    var life = if (kind == ParticleKind.BRICK) 1.2f else 0.35f
}
