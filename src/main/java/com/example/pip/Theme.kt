/*
 * Enumerates the seven level themes; the enum holds no data or behavior.
 */
package com.example.pip

// Level themes.
enum class Theme {
    OVERWORLD, UNDERGROUND, SKY, CASTLE, DESERT, CRYSTAL, SNOW
}
