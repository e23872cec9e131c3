package com.example.pip

/** A level: a rectangular tile grid plus the things spawned in it. */
class Level(
    val name: String,        // e.g. "1-1"
    val width: Int,
    val theme: Theme,
    val time: Float,
) {
    /**
     * Fixed at 15 rows; the floor band at rows 13-14 is the bottom two.
     */
    val height = 15
    /** tiles[row][col] */
    val tiles = Array(height) { CharArray(width) { Tile.EMPTY } }

    val coinSpots = mutableListOf<Pair<Int, Int>>()   // col,row
    val gemSpots = mutableListOf<Pair<Int, Int>>()
    val spawns = mutableListOf<Spawn>()
    val fireBars = mutableListOf<FireBarSpec>()
    val areas = mutableListOf<Area>()                 // theme bands
    val warps = mutableListOf<Warp>()                 // pipe transitions to bonus rooms
    var startCol = 8
    /**
     * -1 here and below means none placed.
     */
    var flagCol = -1

    var leverCol = -1; var leverRow = -1     // axe at the bridge's end
    var bridgeFrom = -1; var bridgeTo = -1   // lava span to knock down
    var bossCol = -1; var bossTier = 1

    /**
     * The name must start with digits before '-': "1-1" gives 1, anything else throws
     * NumberFormatException.
     */
    val world: Int get() = name.substringBefore('-').toInt()

    fun get(col: Int, row: Int): Char {
        // Columns off either side read as solid 'X'; rows above or below read as empty '.'.
        if (col < 0 || col >= width) return Tile.STONE   // walls either side
        if (row < 0 || row >= height) return Tile.EMPTY
        return tiles[row][col]
    }

    fun set(col: Int, row: Int, c: Char) {
        // Out-of-range writes are dropped silently.
        if (col in 0 until width && row in 0 until height) tiles[row][col] = c
    }

    fun isSolid(col: Int, row: Int) = Tile.isSolid(get(col, row))
}
