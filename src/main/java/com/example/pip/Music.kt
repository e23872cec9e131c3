package com.example.pip

/** Background tracks. NONE is silence: Synth has no song for it. */
enum class Music { NONE, OVERWORLD, UNDERGROUND, SKY, CASTLE, DESERT, SNOW, STAR }
