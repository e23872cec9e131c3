// Stand-in for the device's display surface under Robolectric, whose stock SurfaceView holder
// has no hardware canvas. The holder hands the game loop a canvas over [bitmap] when one is
// given, as lockHardwareCanvas does on a device, and null (a skipped frame) when none is.
package com.example.pip.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

@Implements(SurfaceView::class)
class BitmapSurface : ShadowSurfaceView() {
    private val surface = Holder()

    @Implementation
    override fun getHolder(): SurfaceHolder = surface

    class Holder : ShadowSurfaceView.FakeSurfaceHolder() {
        /** What the screen shows; null until the host gives it one. */
        @Volatile var bitmap: Bitmap? = null

        override fun lockHardwareCanvas(): Canvas? = lockCanvas()

        override fun lockCanvas(): Canvas? = bitmap?.let { Canvas(it) }

        override fun getSurfaceFrame() = Rect(0, 0, bitmap?.width ?: 0, bitmap?.height ?: 0)
    }
}
