package com.example.pip

import android.graphics.Bitmap
import com.example.pip.stubs.BitmapSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RendererTest {

    @Test
    fun theLoopDrawsAPlayFrameAndTheViewFollowsTheAspect() {
        val play = Play().newGame()
        val surface = play.view.holder as BitmapSurface.Holder
        // 2:1 at two pixels a world unit: 240 world units high, so 480 across.
        val frame = Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888)
        surface.bitmap = frame
        play.view.surfaceCreated(surface)
        Thread.sleep(300)
        play.controller.pause()

        assertEquals(480f, play.game.viewW, 0.01f)
        assertEquals(0xFF6BA4F8.toInt(), frame.getPixel(300, 200))       // 1-1's sky
        assertEquals(0xFF8B5A2B.toInt(), frame.getPixel(80, 452))        // its ground, row 14
        assertEquals(0xFF4CAF50.toInt(), frame.getPixel(80, 418))        // grass on top of row 13
        // The HUD's white text across the top.
        assertTrue((0 until 960).any { x -> (0 until 60).any { y -> frame.getPixel(x, y) == 0xFFFFFFFF.toInt() } })
    }
}
