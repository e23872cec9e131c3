/*
 * Gives each tile kind a single-character glyph, so levels can be stored as rows of characters.
 * isSolid sorts glyphs into solid and pass-through; any character outside its exclusion list,
 * including unknown ones, counts as solid.
 */
package com.example.pip

// Tile glyphs.
object Tile {
    const val EMPTY = '.'
    const val GROUND = '#'
    const val BRICK = 'B'
    const val COIN_BRICK = 'C'
    const val COIN_BLOCK = '?'
    const val USED = 'U'
    const val POWER_BLOCK = 'M'
    const val HIDDEN = 'H'
    const val LEVER = 'A'
    const val BRIDGE = '='
    const val PLATFORM = 'P'
    const val STAR_BRICK = 'S'
    const val STONE = 'X'
    const val TUBE = 'T'
    const val LAVA = 'L'
    const val CRYSTAL = 'R'
    const val TRUNK = 'K'
    const val ICE = 'I'
    const val CACTUS = 'Y'

    // Every glyph is solid except the listed pass-through ones.
    fun isSolid(c: Char) =
        c != EMPTY && c != HIDDEN && c != LEVER && c != LAVA && c != CRYSTAL && c != TRUNK && c != CACTUS
}
