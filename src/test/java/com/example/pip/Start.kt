package com.example.pip

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import com.example.pip.stubs.BitmapSurface
import com.example.pip.stubs.LicenseServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts Pip under Robolectric, its host here: MainActivity through its lifecycle, a landscape
 * surface for GameView so that the real loop runs, the keys named in -Dkeys (KeyEvent names
 * without KEYCODE_, comma-separated, each optionally held for :milliseconds) typed through the
 * activity with pauses between them, and what the screen shows written to target/pip.png.
 * It asserts nothing, and the plain test run leaves it out: mvn test -Dtest=Start -Dkeys=ENTER
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        LicenseServer().use { server ->
            val controller = Robolectric.buildActivity(MainActivity::class.java).create()
            val activity = controller.get()
            activity.license = LicenseCheck(server.url)
            controller.start().resume().visible()
            val view = activity.view
            val surface = view.holder as BitmapSurface.Holder
            surface.bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)
            view.surfaceCreated(surface)
            view.surfaceChanged(surface, PixelFormat.RGBA_8888, 1280, 720)

            for (key in System.getProperty("keys", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
                Thread.sleep(700)
                val code = KeyEvent.keyCodeFromString("KEYCODE_" + key.substringBefore(':'))
                val now = SystemClock.uptimeMillis()
                activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
                Thread.sleep(key.substringAfter(':', "100").toLong())
                activity.dispatchKeyEvent(KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
                shadowOf(Looper.getMainLooper()).idle()
            }
            Thread.sleep(1500)
            controller.pause()
            val png = File("target/pip.png")
            png.outputStream().use { surface.bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Pip: ${activity.view.game.state} in ${activity.view.game.level.name}; screen in ${png.absolutePath}")
            controller.stop().destroy()
        }
    }
}
