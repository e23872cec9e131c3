package com.example.pip

/**
 * The 36 columns LevelBuilder reserves per bonus room.
 */
private const val ROOM_WIDTH = 36

/**
 * Small construction helpers for level recipes. Coordinates are relative to
 * the level start; the ground band sits at floor rows 13-14.
 */
class LevelBuilder(name: String, width: Int, theme: Theme, time: Float = 300f, bonusRooms: Int = 0) {
    /**
     * Each bonus room adds 36 columns past the main area: width 200 with 2 rooms gives 272.
     */
    val level = Level(name, width + bonusRooms * ROOM_WIDTH, theme, time)
    private var nextRoom = width

    /**
     * Area 0 covers only the main width; bonus rooms append theirs and return warps target area 0.
     */
    init { level.areas.add(Area(0, width - 1, theme)) }

    fun ground(from: Int, to: Int) = fill(from, to, 13, 14, Tile.GROUND)

    fun fill(fromCol: Int, toCol: Int, fromRow: Int, toRow: Int, ch: Char) {
        for (x in fromCol..toCol) for (y in fromRow..toRow) level.set(x, y, ch)
    }

    /** A horizontal strip of blocks/coins starting at col; ' ' leaves a gap. */
    fun blocks(row: Int, from: Int, pattern: String) {
        pattern.forEachIndexed { i, c -> if (c != ' ') level.set(from + i, row, c) }
    }

    /**
     * Tubes are two columns wide and stand on row 13: height 2 fills rows 11-12.
     */
    fun tube(col: Int, height: Int) = fill(col, col + 1, 13 - height, 12, Tile.TUBE)
    fun column(col: Int, height: Int) = fill(col, col, 13 - height, 12, Tile.STONE)

    /** Stairstep of hard blocks rising to the right (n columns, optional cap). */
    fun stairsUp(col: Int, n: Int, maxHeight: Int = n) {
        // The cap flattens the top: n = 5, maxHeight = 3 gives heights 1,2,3,3,3.
        for (i in 0 until n) column(col + i, minOf(i + 1, maxHeight))
    }

    /** Descending stairstep to the right. */
    fun stairsDown(col: Int, n: Int) {
        // n = 3 gives heights 3,2,1.
        for (i in 0 until n) column(col + i, n - i)
    }

    /** Platform at [row], with a filled support beneath down to the floor. */
    fun treetop(col: Int, width: Int, row: Int) {
        fill(col, col + width - 1, row, row, Tile.PLATFORM)
        // The support is inset one column each side; widths under 3 get none.
        fill(col + 1, col + width - 2, row + 1, 14, Tile.TRUNK)
    }

    fun lava(from: Int, to: Int) = fill(from, to, 13, 14, Tile.LAVA)
    fun ice(from: Int, to: Int) = fill(from, to, 13, 13, Tile.ICE)
    fun cactus(col: Int, height: Int) = fill(col, col, 13 - height, 12, Tile.CACTUS)
    fun crystal(col: Int, row: Int) = level.set(col, row, Tile.CRYSTAL)
    fun hidden(col: Int, row: Int) = level.set(col, row, Tile.HIDDEN)

    fun coins(row: Int, from: Int, count: Int) {
        for (i in 0 until count) level.coinSpots.add((from + i) to row)
    }

    fun gem(col: Int, row: Int) { level.gemSpots.add(col to row) }

    fun enemy(col: Int, row: Int = 12) { level.spawns.add(Spawn(col, row, EnemyKind.SLIME)) }
    fun spiky(col: Int, row: Int = 12) { level.spawns.add(Spawn(col, row, EnemyKind.SPIKY)) }
    fun bird(col: Int, row: Int) { level.spawns.add(Spawn(col, row, EnemyKind.BIRD)) }

    fun fireBar(col: Int, row: Int, length: Int = 6, speed: Float = 1.8f) {
        level.set(col, row, Tile.USED)
        level.fireBars.add(FireBarSpec(col, row, length, speed))
    }

    fun flag(col: Int) {
        level.flagCol = col
        level.set(col, 12, Tile.STONE)
    }

    // ---- castle recipes ----

    /** Lava under [from,to], a bridge over it at row 10, solid ground
     *  continuing to the main area's end, the axe at (to+1, 9), and the boss's
     *  column and tier. */
    fun bossBridge(from: Int, to: Int, bossCol: Int, tier: Int) {
        lava(from, to)
        fill(from, to, 10, 10, Tile.BRIDGE)
        // Area 0 ends at the main width, so bonus room columns stay clear.
        fill(to + 1, level.areas[0].to, 10, 14, Tile.STONE)
        level.set(to + 1, 9, Tile.LEVER)
        level.leverCol = to + 1; level.leverRow = 9
        level.bridgeFrom = from; level.bridgeTo = to
        level.bossCol = bossCol; level.bossTier = tier
    }

    /** Top row of the tube at [col], or the level height if there is none. */
    private fun tubeTop(col: Int) = (0 until level.height).firstOrNull { level.get(col, it) == Tile.TUBE } ?: level.height

    /**
     * Bonus room: enter the tube at [entryCol] to go underground; the room's
     * own tube leads back out to the tube at [exitCol]. Rooms stack side by
     * side through the level's spare room space.
     */
    fun bonusRoom(entryCol: Int, exitCol: Int) {
        // Calls beyond the constructor's rooms count put the room past level.width, where set
        // drops every tile.
        val room = nextRoom
        nextRoom += ROOM_WIDTH
        val roomEnd = room + ROOM_WIDTH - 1
        // Read before the add, so it equals the new area's index.
        val areaId = level.areas.size
        level.areas.add(Area(room, roomEnd, if (level.theme == Theme.CRYSTAL) Theme.CRYSTAL else Theme.UNDERGROUND))
        fill(room, roomEnd, 13, 14, Tile.GROUND)
        fill(room, roomEnd, 0, 1, Tile.BRICK)            // ceiling
        fill(room, room, 2, 12, Tile.BRICK)              // walls...
        fill(roomEnd, roomEnd, 2, 12, Tile.BRICK)
        fill(room + 8, room + 20, 10, 12, Tile.BRICK)    // a raised ledge
        coins(9, room + 8, 13)
        coins(7, room + 9, 11)
        coins(5, room + 10, 9)
        coins(12, room + 3, 4)
        coins(12, room + 22, 5)
        blocks(5, room + 26, "?M?")
        tube(roomEnd - 4, 2)
        // The entry warp lands two columns inside the left wall, at row 2.
        level.warps.add(Warp(entryCol, tubeTop(entryCol), areaId, room + 2, 2, false))
        // The exit column needs a tube, or its top reads as 15.
        level.warps.add(Warp(roomEnd - 4, tubeTop(roomEnd - 4), 0, exitCol, tubeTop(exitCol), true))
    }

}
