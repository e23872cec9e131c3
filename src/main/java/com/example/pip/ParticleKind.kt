package com.example.pip

/**
 * Only BRICK gets the longer particle life. Every other kind shares 0.35.
 */
enum class ParticleKind { BRICK, DUST, SPARK, SNOW }
