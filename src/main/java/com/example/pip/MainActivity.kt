package com.example.pip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import java.util.UUID

/** The program's start: runs the game full screen and hands its purchases to the browser. */
class MainActivity : Activity() {

    internal lateinit var view: GameView
        private set

    /** Asked on every start and return; tests point it at the stand-in in stubs/. */
    internal var license = LicenseCheck()

    /** This install's id, made once and kept. */
    private val installId: String by lazy {
        val prefs = getSharedPreferences("pip", MODE_PRIVATE)
        prefs.getString("install_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("install_id", it).apply() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        view = GameView(this, intent.getIntExtra(EXTRA_LEVEL, 0))
        view.onPurchaseRequested = { startActivity(Intent(Intent.ACTION_VIEW, license.purchaseUri(installId))) }
        setContentView(view)
    }

    override fun onResume() {
        super.onResume()
        view.resume()
        // The server is asked off the UI thread; only a verified answer unlocks the game.
        val check = license
        val id = installId
        val game = view.game
        Thread({ if (check.verify(id)) game.licensed = true }, "LicenseCheck").start()
    }

    override fun onPause() {
        view.pause()
        super.onPause()
    }

    override fun onDestroy() {
        view.release()
        super.onDestroy()
    }

    companion object {
        /** Int extra: the level (0-indexed) that a new game starts at, when licensed. */
        const val EXTRA_LEVEL = "level"
    }
}
