/*
 * Checks the purchase and licence paths against the stub server, whose every answer is a 403. Taps
 * on the title and on the UPSELL screen must reach the host as a browser intent for the server's
 * /buy URL. Starting the activity must send exactly one /license request, and the refusal must
 * leave the game unlicensed.
 */
package com.example.pip

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    /** The browser intent that the game's purchase request became, once the loop handed it on. */
    private fun purchase(play: Play): Intent {
        // The loop hands the request on from its own thread, so up to 100 tries, 20 ms apart, idle
        // the main looper and look for a started activity.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(play.activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no purchase reached the host")
    }

    @Test
    fun purchasesReachTheBrowserAndALicenceGoesOnPastTheDemo() {
        val play = Play()
        // Creating the surface starts the real loop, which handles the tap.
        play.view.surfaceCreated(play.view.holder)
        play.tap(0.5f, 0.9f)
        val fromTitle = purchase(play)
        assertEquals(Intent.ACTION_VIEW, fromTitle.action)
        assertTrue(fromTitle.data.toString().startsWith(Play.server.url + "/buy?id="))
        play.view.surfaceDestroyed(play.view.holder)

        // 1-1 played to its end: Pip set on top of the last staircase walks right to the flag.
        play.newGame()
        play.player.x = 186 * TILE
        play.player.y = 5 * TILE - play.player.h
        play.key(KeyEvent.KEYCODE_DPAD_RIGHT, true)
        // Unlicensed, finishing 1-1 leads to UPSELL rather than to the next level.
        assertTrue(play.until(60f) { play.game.state == State.UPSELL })

        play.view.surfaceCreated(play.view.holder)
        play.tap(0.5f, 0.5f)
        // The upsell's purchase must open the same URL as the title's.
        assertEquals(fromTitle.data, purchase(play).data)
        play.game.licensed = true
        // Only the running loop moves the game now, so this waits in real time for the 1-2 intro.
        assertTrue(play.await { play.game.state == State.INTRO })
        assertEquals("1-2", play.game.level.name)
        play.controller.pause()
    }

    @Test
    fun theLicenceCheckAsksTheServerAndARefusalLeavesTheGameUnlicensed() {
        // Play.server is shared by every Play, so only requests after this count are checked.
        val asked = Play.server.requests.size
        val play = Play()
        assertTrue(play.await { Play.server.requests.size > asked })
        assertTrue(Play.server.requests.drop(asked).single().startsWith("/license?id="))
        // The pause gives the refused reply time to be handled before licensed is checked.
        Thread.sleep(100)
        assertFalse(play.game.licensed)
    }
}
