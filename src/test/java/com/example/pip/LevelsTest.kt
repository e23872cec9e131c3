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
            assertEquals(1, entry.destArea)
            assertEquals(tubes.first, entry.col)
            // Each warp stands on its tube's top row, and the way back rises out of the exit tube.
            assertEquals('T', level.get(entry.col, entry.topRow))
            assertEquals('.', level.get(entry.col, entry.topRow - 1))
            assertEquals(room.from + 2, entry.destCol)
            assertTrue(exit.col in room.from..room.to && level.get(exit.col, exit.topRow) == 'T')
            assertEquals(0, exit.destArea)
            assertEquals(tubes.second, exit.destCol)
            assertEquals('T', level.get(exit.destCol, exit.destRow))
            assertTrue(exit.rise && !entry.rise)
            assertEquals(level.areas[0].to + 1, room.from)
            assertEquals(level.width - 1, room.to)
        }
    }

    @Test
    fun castleBridgesCarryTheirBoss() {
        for ((index, expected) in mapOf(3 to listOf(101, 114, 110, 1), 7 to listOf(127, 142, 136, 2))) {
            val level = Levels.create(index)
            assertEquals(expected, listOf(level.bridgeFrom, level.bridgeTo, level.bossCol, level.bossTier))
            assertEquals('=', level.get(level.bridgeFrom, 10))
            assertEquals('L', level.get(level.bridgeTo, 13))
            assertEquals('A', level.get(level.leverCol, level.leverRow))
            assertEquals(level.bridgeTo + 1, level.leverCol)
        }
    }
}
