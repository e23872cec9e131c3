/*
 * Plays the real levels through Play and checks what each mechanic does to Game's state: blocks,
 * items and forms, enemies, lives, pipes, the flag, castles, deaths and the level order. Each test
 * builds a fresh Play on a level index and calls newGame to go from the title into PLAYING. It
 * then places Pip directly, with stand, take or by setting the player's coordinates. Time moves
 * only through step, run, press and until, each frame being one fixed 1/60 s update, so every
 * timing here counts frames rather than waiting on a clock.
 */
package com.example.pip

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 7 to 16 and 21, played on the real levels. */
@RunWith(RobolectricTestRunner::class)
class PlayJobsTest {

    @Test
    fun blocksGiveCoinsAndItemsAndBricksBumpOrBreak() {
        // The licence is set on the game itself, since the unlicensed case shown by the last test
        // starts 1-1 whatever index is asked for.
        val play = Play(1).newGame(licensed = true)          // 1-2: ??M?C at row 9 from 12
        val level = play.game.level
        play.stand(12); play.hop()
        assertEquals(1, play.game.coinCount)
        assertEquals('U', level.get(12, 9))
        // The item from column 14 is never taken, so it stays in powerUps and is the first of the
        // three kinds listed further down.
        play.stand(14); play.hop()
        play.stand(16)
        // The coin block pays once per hop: after seven hops it is still 'C', and the eighth turns
        // it 'U'. With the coin from column 12 that makes 9, that is 1 + 8.
        repeat(7) { play.hop() }
        assertEquals('C', level.get(16, 9))
        play.hop()
        assertEquals('U', level.get(16, 9))
        assertEquals(9, play.game.coinCount)
        play.stand(34)
        // Holding jump for 40 frames, two-thirds of a second, gives a full-height jump where a
        // one-frame press only hops.
        play.key(KeyEvent.KEYCODE_SPACE, true)                // the hidden block is higher
        play.step(40)
        play.key(KeyEvent.KEYCODE_SPACE, false)
        // A SMALL Pip's hop on a brick only bumps it: the tile stays 'B' and BUMP is recorded.
        play.stand(67); play.hop()
        assertEquals('B', level.get(67, 9))
        assertTrue(Sound.BUMP in play.game.sounds)
        play.stand(68); play.hop()
        assertEquals(listOf(ItemKind.APPLE, ItemKind.GOLD_APPLE, ItemKind.RAINBOW), play.game.powerUps.map { it.kind })
        // The form is set directly to BIG so that the next brick breaks, leaving '.'.
        play.player.form = Form.BIG
        play.stand(69); play.hop()
        assertEquals('.', level.get(69, 9))
    }

    @Test
    fun itemsGrowGiveALifeStarAndElectrify() {
        val play = Play(1).newGame(licensed = true)
        play.stand(14); play.hop()
        // take waits until the apple has finished emerging, then puts Pip's feet on its bottom
        // edge for one frame.
        play.take(ItemKind.APPLE)
        assertEquals(State.TRANSFORM, play.game.state)
        assertEquals(Form.SMALL to Form.BIG, play.game.transformFrom to play.game.transformTo)
        // 36 frames bring the change to about half, so it takes roughly 1.2 s; 1.3 s in all then
        // sees it done.
        play.run(0.6f)
        assertEquals(0.5f, play.game.transformProgress, 0.05f)
        play.run(0.7f)
        assertEquals(Form.BIG, play.player.form)
        // Lives are read before the gold apple so that its single extra life is counted on its
        // own.
        val lives = play.game.lives
        play.stand(34)
        play.key(KeyEvent.KEYCODE_SPACE, true)
        play.step(40)
        play.key(KeyEvent.KEYCODE_SPACE, false)
        play.take(ItemKind.GOLD_APPLE)
        assertEquals(lives + 1, play.game.lives)
        play.stand(68); play.hop()
        play.take(ItemKind.RAINBOW)
        assertTrue(play.player.starTimer > 0f)
        assertEquals(Music.STAR, play.game.music)
        play.stand(111); play.hop()
        play.take(ItemKind.VOLT_FRUIT)
        // The volt fruit's change is given the same 1.3 s as the apple's.
        play.run(1.3f)
        assertEquals(Form.ELECTRIC, play.player.form)
    }

    @Test
    fun electricSparksBounceFlipEnemiesAndHurtTheBoss() {
        val play = Play(3).newGame(licensed = true)          // 1-4
        play.player.form = Form.ELECTRIC
        play.stand(62)
        // The slime is set four columns ahead of Pip, on the floor he stands on.
        val slime = Enemy(66 * TILE, 12 * TILE + 2f, EnemyKind.SLIME)
        play.game.enemies.add(slime)
        play.press(KeyEvent.KEYCODE_X)
        assertEquals(1, play.game.sparks.size)
        var bounced = false
        // The lambda records whether any spark ever moved upward, while waiting up to 60 frames
        // for the slime to flip; both must hold.
        play.until(1f) { bounced = bounced || play.game.sparks.any { it.vy < 0f }; slime.state == EnemyState.FLIPPED }
        assertTrue(bounced && slime.state == EnemyState.FLIPPED)

        // Pip is placed on the castle floor at row 10, near the boss, and given half a second
        // before firing.
        play.stand(104, row = 10)
        play.run(0.5f)
        play.press(KeyEvent.KEYCODE_X)
        // The !! fails the test if 1-4 has no boss at this point.
        val boss = play.game.boss!!
        assertTrue(play.until(1f) { boss.hp < 5 })
    }

    @Test
    fun stompsSquishSpikesHurtBirdsFlyAndHurtShrinksThenKills() {
        val play = Play().newGame()
        play.stand(10)
        // The slime is put under Pip, and lifting him 24 units makes him fall onto it; a stomp
        // squishes it and sends him up.
        val slime = Enemy(play.player.x, 12 * TILE + 2f, EnemyKind.SLIME)
        val bird = Enemy(20 * TILE, 6 * TILE, EnemyKind.BIRD)
        play.game.enemies.addAll(listOf(slime, bird))
        play.player.y -= 24f
        play.until(1f) { slime.state != EnemyState.WALKING }
        assertEquals(EnemyState.SQUISHED, slime.state)
        assertTrue(play.player.vy < 0f)
        play.run(2f)
        // After 2 s the bird must have moved left of its starting column and kept within 18 units
        // of its base height.
        assertTrue(bird.x < 20 * TILE && kotlin.math.abs(bird.y - bird.baseY) <= 18f)

        play.player.form = Form.BIG
        play.stand(30)
        // The spiky walks into a BIG Pip; being hurt turns him SMALL through TRANSFORM instead of
        // killing him.
        play.game.enemies.add(Enemy(play.player.x + 10f, 12 * TILE + 2f, EnemyKind.SPIKY))
        assertTrue(play.until(2f) { play.game.state == State.TRANSFORM })
        play.run(1.3f)
        assertEquals(Form.SMALL, play.player.form)
        play.run(2.1f)                                        // past the invulnerability
        // The slime is placed exactly on a SMALL Pip, so one frame is enough to start DYING.
        play.game.enemies.add(Enemy(play.player.x, play.player.y, EnemyKind.SLIME))
        play.step()
        assertEquals(State.DYING, play.game.state)
    }

    @Test
    fun coinsAndGemsGiveLives() {
        val play = Play().newGame()
        val lives = play.game.lives
        // The list is copied so the loop is unaffected if taking a gem removes it from game.gems.
        for ((i, gem) in play.game.gems.toList().withIndex()) {
            play.player.x = gem.x; play.player.y = gem.y
            play.step()
            assertEquals(i + 1, play.game.gemsFound)
            // Only the third gem, i == 2, adds a life.
            assertEquals(lives + (if (i == 2) 1 else 0), play.game.lives)
        }
        // Reflection writes the count directly. At 99, one more coin turns it to 0 and adds a
        // life, so lives end two up: one from the gem, one from the coin.
        Game::class.java.getDeclaredField("coinCount").apply { isAccessible = true }.setInt(play.game, 99)
        val coin = play.game.coins.first { it.x > play.player.x }
        play.player.x = coin.x; play.player.y = coin.y
        play.step()
        assertEquals(0, play.game.coinCount)
        assertEquals(lives + 2, play.game.lives)
    }

    @Test
    fun aWarpPipeLeadsToTheBonusRoomAndItsPipeBackOut() {
        val play = Play().newGame()
        // The pipe's top is at row 9; holding down for a single frame is enough to enter
        // PIPE_DOWN.
        play.stand(57, row = 9)
        play.key(KeyEvent.KEYCODE_DPAD_DOWN, true)
        play.step()
        assertEquals(State.PIPE_DOWN, play.game.state)
        play.key(KeyEvent.KEYCODE_DPAD_DOWN, false)
        play.run(1.1f)
        assertEquals(1, play.game.area)
        assertEquals(Theme.UNDERGROUND, play.game.theme)
        assertEquals(State.PLAYING, play.game.state)
        // warps[1] is the bonus room's way out, and Pip is stood on its top.
        val out = play.game.level.warps[1]
        play.stand(out.col, row = out.topRow)
        play.key(KeyEvent.KEYCODE_DPAD_DOWN, true)
        play.step()
        play.key(KeyEvent.KEYCODE_DPAD_DOWN, false)
        assertTrue(play.until(3f) { play.game.state == State.PLAYING })
        assertEquals(0, play.game.area)
        // Pip comes out centred at 159 tiles, on the line between columns 158 and 159, with his
        // feet on the top of row 11.
        assertEquals(158 * TILE + TILE, play.player.x + play.player.w / 2f, 0.01f)
        assertEquals(11 * TILE, play.player.y + play.player.h, 0.01f)
    }

    @Test
    fun theFlagPaysByHeightThenPipWalksInTheTimeTalliesAndTheNextLevelStarts() {
        val play = Play().newGame(licensed = true)
        play.game.enemies.clear()
        // Pip is put just left of column 195, high at row 3, so the next frame touches the pole
        // near its top, which pays 5000.
        play.player.x = 195 * TILE - play.player.w
        play.player.y = 3 * TILE
        val score = play.game.score
        play.step()
        assertEquals(State.FLAG, play.game.state)
        assertEquals(score + 5000, play.game.score)
        assertTrue(play.until(10f) { play.player.hidden })
        assertEquals((195 + 7.5f) * TILE, play.player.x + play.player.w / 2f, 2f)
        // The whole seconds left are read before the tally. The tally drains time to 0 at 50
        // points a second: with 280 left, the score rises another 14000.
        val time = play.game.time.toInt()
        assertTrue(play.until(10f) { play.game.state == State.LEVEL_CLEAR })
        assertEquals(0f, play.game.time, 0f)
        assertEquals(score + 5000 + time * 50, play.game.score)
        assertTrue(play.until(3f) { play.game.state == State.INTRO })
        assertEquals("1-2", play.game.level.name)
    }

    @Test
    fun castlesBurnWithFireBarsAndLavaAndTheLeverDropsTheBossForTheWorldClear() {
        val play = Play(3).newGame(licensed = true)          // 1-4
        play.player.form = Form.BIG
        // Standing at column 27 hurts a BIG Pip within 4 s, and he shrinks after the change.
        play.stand(27)
        assertTrue(play.until(4f) { play.game.state == State.TRANSFORM })
        play.run(1.3f)
        assertEquals(Form.SMALL, play.player.form)

        // Reaching column 116 on row 10 starts BRIDGE within one frame. The bridge tiles, columns
        // 101 to 114, are then cleared and the boss removed.
        play.stand(116, row = 10)
        play.step()
        assertEquals(State.BRIDGE, play.game.state)
        assertTrue(play.until(5f) { play.game.boss == null })
        assertTrue((101..114).all { play.game.level.get(it, 10) == '.' })
        assertTrue(play.until(10f) { play.game.state == State.WORLD_CLEAR })
        // The 1.6 s wait comes before any key on the WORLD_CLEAR or GAME_OVER screens in these
        // tests. press steps one frame itself, so INTRO is checked right after.
        play.run(1.6f)
        play.press(KeyEvent.KEYCODE_SPACE)
        assertEquals(State.INTRO, play.game.state)
        assertEquals("2-1", play.game.level.name)
        play.until { play.game.state == State.PLAYING }

        // A second Play on 1-4 is moved to column 16 without stand; the lava there must kill
        // within a second.
        val lava = Play(3).newGame(licensed = true)
        lava.player.x = 16 * TILE
        assertTrue(lava.until(1f) { lava.game.state == State.DYING })
    }

    @Test
    fun pitsAndTimeKillAndTheLastLifeEndsInGameOverThenANewGame() {
        val play = Play().newGame()
        // stand's wait also ends once the state leaves PLAYING, so standing over this pit returns
        // as Pip falls. The lives go from 3 to 2.
        play.stand(69)
        assertTrue(play.until(2f) { play.game.state == State.DYING })
        assertTrue(play.until(4f) { play.game.state == State.INTRO })
        assertEquals(2, play.game.lives)
        play.until { play.game.state == State.PLAYING }
        play.game.enemies.clear()
        // With enemies cleared and Pip idle, the timer runs out within 301 s and the death leaves
        // it at exactly 0.
        assertTrue(play.until(301f) { play.game.state == State.DYING })
        assertEquals(0f, play.game.time, 0f)
        play.until { play.game.state == State.PLAYING }
        // The third death, at the same pit, ends in GAME_OVER.
        play.stand(69)
        assertTrue(play.until(5f) { play.game.state == State.GAME_OVER })
        play.run(1.6f)
        // After the 1.6 s wait, a tap at the left middle starts a new game on 1-1 with 3 lives.
        play.tap(0.25f, 0.5f)
        play.step()
        assertEquals(State.INTRO, play.game.state)
        assertEquals(3, play.game.lives)
        assertEquals("1-1", play.game.level.name)
    }

    @Test
    fun theRedKingFallsToEightSparksThenTheCreditsRollBackToTheTitle() {
        val play = Play(7).newGame(licensed = true)          // 2-4
        play.player.form = Form.ELECTRIC
        play.player.starTimer = 60f                           // fire can't stop him here
        play.stand(124, row = 10)
        val boss = play.game.boss!!
        assertEquals(2, boss.tier)
        assertTrue(play.until(20f) {
            // A spark is fired every 20 frames of game clock. Each press steps one more frame
            // inside the until loop.
            if ((play.game.clock * 60).toInt() % 20 == 0) play.press(KeyEvent.KEYCODE_X)
            play.game.state == State.BOSS_DOWN
        })
        assertTrue(play.until(10f) { play.game.state == State.WORLD_CLEAR })
        play.run(1.6f)
        play.press(KeyEvent.KEYCODE_ENTER)
        assertEquals(State.CREDITS, play.game.state)
        assertEquals(Music.SKY, play.game.music)
        // The credits last CREDITS_TIME; one more second is allowed for the return to TITLE.
        assertTrue(play.until(Game.CREDITS_TIME + 1f) { play.game.state == State.TITLE })
    }

    @Test
    fun allEightLevelsStartAndPlayWhenLicensedAndOnlyThen() {
        val names = listOf("1-1", "1-2", "1-3", "1-4", "2-1", "2-2", "2-3", "2-4")
        for (i in names.indices) {
            val play = Play(i).newGame(licensed = true)
            assertEquals(names[i], play.game.level.name)
            play.game.enemies.clear()
            play.key(KeyEvent.KEYCODE_DPAD_RIGHT, true)
            play.run(1f)
            assertEquals(State.PLAYING, play.game.state)
            // Holding right for 60 frames must carry Pip more than 60 units past his start column,
            // still on the ground and still PLAYING.
            assertTrue(play.player.onGround && play.player.x > play.game.level.startCol * TILE + 60f)
        }
        // Unlicensed, index 5 still starts 1-1.
        assertEquals("1-1", Play(5).newGame().game.level.name)
    }
}
