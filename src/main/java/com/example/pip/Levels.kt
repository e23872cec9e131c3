/*
 * Builds the game's eight fixed levels and gives each one a display subtitle. create maps a
 * zero-based index to a private function that starts a LevelBuilder with a name, a number (212,
 * 192 and so on), a Theme and sometimes bonusRooms. That function then calls placement methods
 * with numeric arguments and returns the builder's level. subtitle reads only the name string each
 * function gave its builder, so those names and the subtitle keys must match exactly.
 */
package com.example.pip

/**
 * The eight hand-built levels.
 */
object Levels {

    /**
     * Equals the number of distinct levels create can return: the seven listed indices plus the
     * else branch.
     */
    const val COUNT = 8

    /**
     * Calls a builder function on every request, so each call assembles a new Level. Any index
     * outside 0..6, including negatives and 8 or more, falls through to level24.
     */
    fun create(index: Int): Level = when (index) {
        0 -> level11()
        1 -> level12()
        2 -> level13()
        3 -> level14()
        4 -> level21()
        5 -> level22()
        6 -> level23()
        else -> level24()
    }

    /**
     * Matches on the name passed to LevelBuilder. "2-4" and any unknown name both land in else, so
     * a level renamed without updating this table silently gets the last subtitle.
     */
    fun subtitle(level: Level): String = when (level.name) {
        "1-1" -> "La pradera"
        "1-2" -> "La cueva"
        "1-3" -> "Las copas de los árboles"
        "1-4" -> "El castillo del Rey Babosa"
        "2-1" -> "El desierto"
        "2-2" -> "La cueva de cristal"
        "2-3" -> "La montaña nevada"
        else -> "El regreso del Rey Babosa Rojo"
    }

    // 1-1 · La pradera -------------------------------------------------------------------

    private fun level11(): Level {
        // The last ground span below ends at 211, one less than the 212 passed here; level14 and
        // level24 likewise fill stone from 0 to the given number minus one.
        val b = LevelBuilder("1-1", 212, Theme.OVERWORLD, bonusRooms = 1)
        // The spans leave 69–70, 86–88 and 147–148 without ground.
        b.ground(0, 68); b.ground(71, 85); b.ground(89, 146); b.ground(149, 211)
        b.blocks(9, 16, "?"); b.blocks(9, 20, "BMB?C")
        b.blocks(5, 22, "?"); b.gem(22, 2)
        b.enemy(22)
        b.tube(28, 2); b.tube(38, 3); b.enemy(41)
        b.tube(46, 4); b.enemy(51); b.enemy(53)
        b.tube(57, 4)
        b.hidden(64, 8); b.coins(9, 66, 6)
        b.blocks(9, 77, "B?B"); b.blocks(5, 80, "BBBBBBBB")
        b.gem(86, 2)
        b.enemy(80, 4); b.enemy(82, 4)
        b.blocks(5, 91, "BBB?"); b.coins(4, 91, 3)
        b.blocks(9, 94, "?"); b.enemy(97); b.enemy(99)
        b.blocks(9, 100, "BS"); b.blocks(9, 106, "?")
        b.blocks(9, 109, "?"); b.blocks(9, 112, "?"); b.blocks(5, 109, "M")
        b.enemy(114); b.enemy(116); b.blocks(9, 118, "C")
        b.blocks(5, 121, "BBB"); b.enemy(124); b.enemy(126)
        b.blocks(5, 128, "B??B"); b.blocks(9, 129, "BB")
        b.enemy(130); b.enemy(132)
        // Stairs up and down, twice.
        b.stairsUp(134, 4); b.stairsDown(139, 4)
        // stairsDown starts at 149, the same column where the last ground span resumes after the
        // 147–148 gap.
        b.stairsUp(143, 4); b.gem(147, 6); b.stairsDown(149, 4)
        b.tube(158, 2); b.enemy(162); b.enemy(164)
        b.blocks(9, 166, "BB?C"); b.coins(8, 166, 4)
        b.enemy(171); b.tube(174, 2)
        // Final staircase and the flag.
        b.stairsUp(178, 9, 8); b.coins(3, 186, 3)
        b.flag(195)
        // Both arguments repeat tube columns, tube(57, 4) and tube(158, 2). The constructor asked
        // for bonusRooms = 1, and this is the one bonusRoom call.
        b.bonusRoom(57, 158)
        return b.level
    }

    // 1-2 · La cueva ----------------------------------------------------------------------

    private fun level12(): Level {
        val b = LevelBuilder("1-2", 192, Theme.UNDERGROUND, bonusRooms = 1)
        b.ground(0, 79); b.ground(82, 120); b.ground(124, 191)
        // The first pair runs to 157, just before stairsUp(158, 8) begins.
        b.fill(0, 157, 1, 2, Tile.BRICK)
        b.blocks(9, 12, "??M?C"); b.enemy(18); b.enemy(20)
        b.stairsUp(24, 4); b.stairsDown(28, 4)
        b.coins(7, 25, 6); b.gem(27, 4)
        b.hidden(34, 8); b.enemy(34); b.enemy(36)
        b.fill(40, 42, 9, 12, Tile.BRICK); b.coins(8, 40, 3)
        b.blocks(9, 46, "BBCBBB"); b.coins(8, 46, 6); b.blocks(5, 46, "BB?BBB")
        b.spiky(48, 4)
        b.tube(55, 3); b.enemy(59); b.tube(63, 2)
        b.blocks(9, 67, "BSB?BBB"); b.enemy(69, 8)
        b.coins(11, 74, 5)
        b.blocks(9, 86, "B?B")
        b.enemy(90); b.enemy(92); b.spiky(96)
        // Two pillars.
        b.column(99, 2); b.column(100, 4)
        b.fill(101, 102, 7, 12, Tile.BRICK); b.coins(6, 101, 2); b.gem(102, 4)
        b.enemy(106); b.enemy(108)
        b.blocks(9, 110, "?M??")
        b.blocks(9, 127, "BB?BB"); b.gem(129, 6)
        b.spiky(132); b.enemy(136); b.enemy(138)
        b.tube(141, 4); b.tube(147, 2); b.enemy(151)
        b.coins(9, 152, 5)
        b.stairsUp(158, 8)
        b.flag(174)
        // Pairs tube(55, 3) with tube(141, 4), the same pattern as 1-1.
        b.bonusRoom(55, 141)
        return b.level
    }

    // 1-3 · Las copas de los árboles --------------------------------------------------------

    private fun level13(): Level {
        // Omits bonusRooms, so the builder's default applies; the level also makes no bonusRoom
        // call.
        val b = LevelBuilder("1-3", 180, Theme.SKY)
        // Ground exists only at 0–15 and 158–179. Every column between is reached through treetop
        // calls, so moving a treetop changes the jumps between them.
        b.ground(0, 15)
        b.treetop(18, 4, 11)
        b.treetop(24, 6, 9); b.coins(7, 25, 4)
        b.treetop(31, 4, 11); b.gem(33, 7)
        b.treetop(37, 8, 8); b.spiky(40, 7)
        b.hidden(43, 4)
        b.treetop(47, 3, 10)
        b.treetop(52, 7, 7); b.coins(5, 53, 5)
        b.enemy(55, 6)
        b.treetop(61, 4, 10); b.blocks(6, 62, "M")
        b.treetop(67, 5, 12)
        b.treetop(74, 10, 9); b.spiky(77, 8); b.spiky(81, 8)
        b.treetop(86, 3, 6); b.coins(4, 86, 3); b.gem(87, 2)
        b.treetop(91, 6, 10); b.enemy(94, 9)
        b.treetop(99, 4, 8); b.blocks(4, 100, "?S")
        b.treetop(105, 8, 11); b.spiky(108, 10); b.coins(8, 113, 3)
        b.treetop(116, 4, 9)
        b.treetop(122, 6, 7); b.enemy(125, 6)
        b.treetop(130, 3, 10)
        b.treetop(135, 5, 8); b.coins(6, 135, 5)
        b.treetop(142, 4, 11); b.gem(145, 7)
        b.treetop(148, 8, 9); b.spiky(151, 8)
        b.ground(158, 179)
        // Sits inside the closing ground span 158–179.
        b.flag(164)
        return b.level
    }

    // 1-4 · El castillo del Rey Babosa ----------------------------------------------------------

    private fun level14(): Level {
        // Has no flag call; the level ends at the bossBridge below.
        val b = LevelBuilder("1-4", 140, Theme.CASTLE)
        // The stone band covers 0 to 139, the full 140 passed to the builder.
        b.fill(0, 139, 0, 2, Tile.STONE)
        b.ground(0, 14)
        // Lava spans fill the ground gaps exactly: 15–17, 33–35, 53–58 and 81–83 lie between
        // consecutive ground calls, and the bridge starts at 101, right after the ground ending at
        // 100.
        b.lava(15, 17)
        b.ground(18, 32)
        b.blocks(9, 21, "M"); b.gem(21, 5)
        // No speed is given, so LevelBuilder's default is used. Other bars pass negative or
        // positive speeds.
        b.fireBar(27, 9)
        b.lava(33, 35)
        b.ground(36, 52)
        b.fill(38, 50, 3, 5, Tile.STONE)
        b.fireBar(44, 9, speed = -2f)
        b.spiky(49); b.blocks(9, 50, "S")
        b.lava(53, 58)
        b.fill(55, 56, 10, 14, Tile.STONE); b.gem(55, 7)
        b.ground(59, 80)
        b.fireBar(64, 8); b.enemy(68)
        b.fireBar(72, 9, speed = -1.6f)
        b.spiky(77)
        b.lava(81, 83)
        b.ground(84, 100)
        b.fireBar(89, 9, speed = 2.2f); b.gem(92, 6)
        b.stairsUp(95, 3)
        b.fill(98, 100, 10, 12, Tile.STONE)
        // bossCol 110 lies inside the bridge range 101–114. tier 1 here and tier 2 in level24 are
        // the only difference between the two bossBridge calls.
        b.bossBridge(101, 114, bossCol = 110, tier = 1)
        return b.level
    }

    // 2-1 · El desierto ----------------------------------------------------------------------

    private fun level21(): Level {
        val b = LevelBuilder("2-1", 210, Theme.DESERT, bonusRooms = 1)
        b.ground(0, 40); b.ground(43, 90); b.ground(94, 130); b.ground(133, 209)
        // Cacti, two or three tall depending on the column.
        for (x in intArrayOf(5, 19, 39, 61, 99, 137, 171, 192)) b.cactus(x, x % 2 + 2)
        b.blocks(9, 14, "?M?"); b.coins(5, 14, 3)
        b.enemy(20); b.bird(26, 9); b.enemy(30)
        b.stairsUp(32, 3); b.stairsDown(36, 3); b.gem(35, 6); b.coins(9, 41, 2)
        b.stairsUp(48, 5); b.stairsDown(53, 5)
        b.coins(6, 50, 6); b.bird(60, 8)
        b.enemy(64); b.enemy(66); b.bird(68, 10)
        b.tube(72, 3); b.tube(80, 2)
        b.blocks(9, 84, "BCB"); b.coins(9, 91, 3)
        b.blocks(9, 98, "?S?"); b.blocks(5, 99, "B"); b.hidden(104, 9)
        b.spiky(106); b.spiky(110); b.bird(112, 7)
        b.blocks(9, 112, "B?"); b.blocks(5, 115, "BBBB")
        b.gem(117, 3)
        // The two staircases frame the 131–132 gap, and stairsDown begins at 133, where ground
        // resumes.
        b.stairsUp(124, 4); b.stairsDown(133, 4); b.coins(7, 130, 3)
        b.tube(140, 2); b.enemy(146); b.enemy(148); b.bird(152, 9)
        b.blocks(9, 156, "?M?C"); b.gem(161, 6)
        b.spiky(166); b.enemy(170)
        b.bird(175, 8)
        b.stairsUp(182, 8)
        b.flag(199)
        // Links tube(72, 3) and tube(140, 2).
        b.bonusRoom(72, 140)
        return b.level
    }

    // 2-2 · La cueva de cristal --------------------------------------------------------------

    private fun level22(): Level {
        val b = LevelBuilder("2-2", 196, Theme.CRYSTAL, bonusRooms = 1)
        b.ground(0, 60); b.ground(63, 100); b.ground(104, 140); b.ground(143, 195)
        b.fill(0, 160, 1, 2, Tile.BRICK)
        // Each entry places two crystals three columns apart with different second arguments. For
        // example, 10 yields crystal(10, 3) and crystal(13, 12).
        for (x in intArrayOf(10, 25, 47, 70, 90, 115, 135, 155)) {
            b.crystal(x, 3); b.crystal(x + 3, 12)
        }
        b.blocks(9, 12, "?C?M"); b.enemy(18); b.spiky(22)
        b.fill(28, 30, 10, 12, Tile.BRICK); b.coins(9, 28, 3)
        b.blocks(6, 34, "BBSBB")
        b.enemy(36, 5); b.gem(38, 4)
        b.tube(45, 3); b.enemy(50); b.enemy(52)
        b.coins(9, 61, 2); b.stairsUp(66, 3); b.fill(69, 72, 10, 12, Tile.STONE)
        b.hidden(71, 6); b.stairsDown(73, 3)
        b.spiky(78); b.enemy(82); b.enemy(84)
        b.blocks(9, 88, "B?B?B")
        b.fill(93, 97, 9, 9, Tile.BRICK); b.gem(95, 11); b.coins(12, 93, 2)
        b.coins(9, 101, 3)
        b.tube(108, 2); b.spiky(112); b.enemy(116); b.enemy(118)
        b.stairsUp(119, 3); b.fill(122, 123, 8, 12, Tile.BRICK)
        b.coins(7, 122, 2)
        b.blocks(9, 128, "CC")
        b.coins(9, 141, 2); b.tube(146, 3); b.blocks(8, 150, "B?B"); b.gem(151, 4)
        b.enemy(156); b.spiky(160)
        b.stairsUp(163, 8)
        b.flag(180)
        // Links tube(45, 3) and tube(146, 3).
        b.bonusRoom(45, 146)
        return b.level
    }

    // 2-3 · La montaña nevada ------------------------------------------------------------

    private fun level23(): Level {
        val b = LevelBuilder("2-3", 206, Theme.SNOW)
        // Every ice range here lies within the ground span placed just before it, such as 8–14
        // inside 0–20 and 165–175 inside 163–205.
        b.ground(0, 20); b.ice(8, 14)
        b.treetop(23, 5, 11)
        b.ground(30, 45); b.ice(33, 42)
        b.enemy(38); b.bird(44, 8); b.treetop(48, 4, 10)
        b.treetop(54, 4, 8); b.coins(6, 54, 4)
        b.treetop(60, 6, 10); b.spiky(63, 9)
        b.ground(68, 90); b.ice(70, 88)
        b.enemy(74); b.enemy(78); b.blocks(9, 80, "?S?"); b.gem(81, 5)
        b.bird(86, 8)
        b.treetop(93, 3, 11); b.treetop(98, 4, 9)
        b.treetop(104, 3, 7); b.coins(5, 104, 3); b.gem(108, 6)
        b.treetop(110, 6, 10); b.spiky(113, 9)
        b.ground(118, 140); b.ice(120, 138)
        b.blocks(9, 124, "B B"); b.hidden(125, 9)
        b.enemy(128); b.enemy(132); b.bird(136, 9)
        b.treetop(143, 4, 11)
        b.treetop(149, 4, 9); b.treetop(155, 5, 11); b.gem(157, 7)
        b.ground(163, 205); b.ice(165, 175)
        b.blocks(9, 167, "?M?"); b.enemy(170); b.bird(176, 8)
        b.stairsUp(178, 8)
        // Falls inside the final ground span 163–205, after stairsUp(178, 8).
        b.flag(193)
        return b.level
    }

    // 2-4 · El regreso del Rey Babosa Rojo ------------------------------------------------------

    private fun level24(): Level {
        // Follows the same lava-and-ground alternation as 1-4 but is longer and has more fire
        // bars.
        val b = LevelBuilder("2-4", 170, Theme.CASTLE)
        b.fill(0, 169, 0, 2, Tile.STONE)
        b.ground(0, 14)
        b.lava(15, 17)
        b.ground(18, 30)
        b.blocks(9, 20, "M"); b.gem(20, 5)
        b.fireBar(25, 9)
        b.lava(31, 33)
        b.ground(34, 50)
        b.fireBar(40, 9, speed = -2.2f)
        // Passes a third positional argument, 7, and a fourth, 2f, while the other fireBar calls
        // in this file set at most speed by name.
        b.fireBar(46, 8, 7, 2f); b.spiky(48)
        b.lava(51, 56)
        b.fill(53, 54, 10, 14, Tile.STONE)
        b.ground(57, 78)
        b.fireBar(62, 9, speed = 2.4f); b.gem(65, 6)
        b.enemy(66); b.blocks(9, 68, "S")
        b.spiky(70); b.fireBar(74, 8, speed = -1.8f)
        b.lava(79, 81)
        b.ground(82, 100)
        b.fill(86, 92, 3, 6, Tile.STONE)
        b.fireBar(89, 10, speed = -2.5f)
        b.lava(101, 103)
        b.ground(104, 126)
        b.hidden(106, 9); b.enemy(108); b.enemy(112); b.gem(111, 6)
        b.fireBar(116, 9)
        b.stairsUp(121, 3); b.fill(124, 126, 10, 12, Tile.STONE)
        // The bridge covers 127–142 and bossCol 136 lies inside it. Ground and lava stop at 126,
        // so 127 continues directly from the last ground span.
        b.bossBridge(127, 142, bossCol = 136, tier = 2)
        return b.level
    }
}
