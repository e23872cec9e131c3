/*
 * Launches MainActivity through Play and checks what a user sees first: the launcher entry,
 * landscape full screen with no action bar, the game view as the content and the title state.
 * Giving the view a surface must start the game loop, which shows as the game's clock advancing.
 */
package com.example.pip

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherOpensFullScreenOnTitleAndTheLoopRuns() {
        val play = Play()
        val activity = play.activity
        val launcher = activity.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.packageName), 0,
        ).single().activityInfo
        assertEquals(MainActivity::class.java.name, launcher.name)
        // The activity is fixed to landscape, and the sensor picks which way round.
        assertTrue(launcher.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertNull(activity.actionBar)
        assertSame(play.view, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        assertEquals(State.TITLE, play.game.state)

        // Handed a surface, the real loop runs the game.
        play.view.surfaceCreated(play.view.holder)
        val clock = play.game.clock
        assertTrue(play.await { play.game.clock > clock })
        // Pausing, stopping and destroying the activity pause and then release the view, which
        // ends the loop.
        play.controller.pause().stop().destroy()
    }
}
