// Stand-in for an attached gamepad under Robolectric, which has no input devices: device ID is a
// gamepad whose vibrator is the host's system vibrator, which records what it is asked to do.
package com.example.pip.stubs

import android.os.VibratorManager
import android.view.InputDevice
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowInputDevice

@Implements(InputDevice::class)
class Gamepad : ShadowInputDevice() {

    @Implementation
    protected fun getVibratorManager(): VibratorManager? =
        RuntimeEnvironment.getApplication().getSystemService(VibratorManager::class.java)

    companion object {
        const val ID = 7

        @JvmStatic
        @Implementation
        protected fun getDevice(id: Int): InputDevice? = if (id != ID) null else InputDeviceBuilder.newBuilder()
            .setId(ID).setSources(InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK).setHasVibrator(true).build()
    }
}
