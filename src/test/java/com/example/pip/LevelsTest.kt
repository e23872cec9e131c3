/*
 * Checks level data built by Levels and LevelBuilder: bonus-room warps, castle boss bridges, the
 * walls and open edges of a Level's grid, the shapes the builder's recipes stamp, and that every
 * level can be started and finished. Tiles are read as characters through get, with '.' as empty.
 * Columns count from 0 across the main area and then any bonus rooms after it.
 */
package com.example.pip

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LevelsTest {

    @Test
    fun bonusRoomWarpsLeadInAndBackOut() {
        // level index to (entry tube, exit tube)
        for ((index, tubes) in mapOf(0 to (57 to 158), 1 to (55 to 141), 4 to (72 to 140), 5 to (45 to 146))) {
            val level = Levels.create(index)
            val (entry, exit) = level.warps
            val room = level.areas[entry.destArea]
            // Each level's first warp leads into area 1, the bonus room, and the second leads back
            // out.
            assertEquals(1, entry.destArea)
            assertEquals(tubes.first, entry.col)
            // Each warp stands on its tube's top row, and the way back rises out of the exit tube.
            assertEquals('T', level.get(entry.col, entry.topRow))
            assertEquals('.', level.get(entry.col, entry.topRow - 1))
            // The room is entered two columns in from its left edge.
            assertEquals(room.from + 2, entry.destCol)
            assertTrue(exit.col in room.from..room.to && level.get(exit.col, exit.topRow) == 'T')
            assertEquals(0, exit.destArea)
            assertEquals(tubes.second, exit.destCol)
            // The way back lands on a tube in the main area at the listed column and rises out of
            // it.
            assertEquals('T', level.get(exit.destCol, exit.destRow))
            assertTrue(exit.rise && !entry.rise)
            // The room starts right after the main area and runs to the level's last column.
            assertEquals(level.areas[0].to + 1, room.from)
            assertEquals(level.width - 1, room.to)
        }
    }

    @Test
    fun castleBridgesCarryTheirBoss() {
        for ((index, expected) in mapOf(3 to listOf(101, 114, 110, 1), 7 to listOf(127, 142, 136, 2))) {
            val level = Levels.create(index)
            // For levels 3 and 7 these are the bridge's start and end, the boss column and the
            // boss tier.
            assertEquals(expected, listOf(level.bridgeFrom, level.bridgeTo, level.bossCol, level.bossTier))
            assertEquals('=', level.get(level.bridgeFrom, 10))
            assertEquals('L', level.get(level.bridgeTo, 13))
            assertEquals('A', level.get(level.leverCol, level.leverRow))
            // The lever stands one column past the bridge's end.
            assertEquals(level.bridgeTo + 1, level.leverCol)
        }
        // The ground past the bridge stops at the main area, leaving a bonus room clear.
        val b = LevelBuilder("1-4", 60, Theme.CASTLE, bonusRooms = 1)
        b.bonusRoom(40, 40)
        b.bossBridge(40, 50, bossCol = 45, tier = 1)
        // Row 14 of column 59, the main area's last column, is ground, while row 11 of column 62
        // inside the room stays empty.
        assertEquals(listOf('X', '.'), listOf(b.level.get(59, 14), b.level.get(62, 11)))
    }

    @Test
    fun levelsAreWalledAtTheSidesOpenAboveAndBelowAndNamedByWorld() {
        val level = Level("2-3", 10, Theme.SNOW, 100f)
        // Beyond either side every tile reads as wall ('X'), and above or below the grid every
        // tile reads as empty.
        assertEquals('X', level.get(-1, 5))
        assertEquals('X', level.get(10, 5))
        assertEquals('.', level.get(3, -1))
        assertEquals('.', level.get(3, 15))
        // Writes outside the grid are dropped, so the grid stays all empty.
        level.set(10, 0, '#'); level.set(0, 15, '#'); level.set(-1, 3, '#')
        assertTrue(level.tiles.all { row -> row.all { it == '.' } })
        assertTrue(level.isSolid(-1, 0) && !level.isSolid(0, 0))
        // The world number comes from the first part of the name, so "2-3" is world 2.
        assertEquals(2, level.world)
        assertTrue("HALRKY.".all { !Tile.isSolid(it) } && "#BC?UM=PXTI".all { Tile.isSolid(it) })
    }

    @Test
    fun recipesShapeStairsTreetopsTubesAndRooms() {
        val b = LevelBuilder("1-1", 60, Theme.OVERWORLD, bonusRooms = 1)
        fun height(col: Int) = (0..12).count { b.level.get(col, it) != '.' }
        b.stairsUp(0, 5, 3)
        b.stairsDown(10, 3)
        // stairsUp(0, 5, 3) climbs one tile per column to a height of 3 and holds it to column 4;
        // stairsDown(10, 3) steps down 3, 2, 1.
        assertEquals(listOf(1, 2, 3, 3, 3, 0, 0, 0, 0, 0, 3, 2, 1), (0..12).map(::height))
        b.treetop(20, 2, 8)
        b.treetop(30, 5, 8)
        // A two-wide treetop puts no 'K' tiles below it. A five-wide one leaves only its end
        // columns 30 and 34 open at row 9 and has 'K' at column 33.
        assertEquals(0, (20..21).sumOf { col -> (9..14).count { b.level.get(col, it) == 'K' } })
        assertEquals(listOf(30, 34), (30..34).filter { b.level.get(it, 9) == '.' })
        assertEquals('K', b.level.get(33, 14))
        b.tube(40, 2)
        // A tube of height 2 at column 40 puts 'T' in column 41 at rows 11 and 12.
        assertEquals(listOf(11, 12), (0..14).filter { b.level.get(41, it) == 'T' })
        b.bonusRoom(40, 40)
        b.bonusRoom(40, 40)                                   // beyond the rooms given: nowhere
        // Only the first bonusRoom call adds a room, so the width grows from 60 by 36 to 96.
        assertEquals(96, b.level.width)
        assertEquals(listOf(0 to 59, 60 to 95, 96 to 131), b.level.areas.map { it.from to it.to })
        // The room has brick at column 95, its last column.
        assertEquals('B', b.level.get(95, 5))
        // An overworld level's room uses the underground theme.
        assertEquals(Theme.UNDERGROUND, b.level.areas[1].theme)
    }

    @Test
    fun everyLevelStartsOnGroundAndEndsAtAFlagOrABridge() {
        val subtitles = (0 until Levels.COUNT).map { Levels.create(it) }.onEach { level ->
            assertTrue(level.isSolid(level.startCol, 13) && !level.isSolid(level.startCol, 12))
            // A flag level has ground for eleven columns from the flag on. A castle level has its
            // boss on the bridge and the lever just past it.
            if (level.flagCol >= 0) assertTrue((level.flagCol..level.flagCol + 10).all { level.isSolid(it, 13) })
            else assertTrue(level.bossCol in level.bridgeFrom..level.bridgeTo && level.leverCol == level.bridgeTo + 1)
        }.map { Levels.subtitle(it) }
        // No two levels share a subtitle.
        assertEquals(Levels.COUNT, subtitles.toSet().size)
    }
}
