/*
 * Checks the sound output by catching every buffer written to an AudioTrack through Robolectric's
 * ShadowAudioTrack listener and joining the buffers into one stream of samples. One test drives
 * the whole game through Play and compares that stream with Synth's overworld song. Another drives
 * Audio alone while changing its music, and a third reads Synth's jingle buffers directly. Song
 * positions are found by matching the first 2000 samples of a song, so a stream must already hold
 * a full match before it is searched.
 */
package com.example.pip

import android.view.KeyEvent
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    /**
     * The mixing thread adds to this list while the test thread reads it, so it is copy-on-write.
     */
    private val writes = CopyOnWriteArrayList<ByteArray>()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> writes.add(data) }

    @Before fun listen() = ShadowAudioTrack.addAudioDataListener(listener)

    @After fun stop() = ShadowAudioTrack.removeAudioDataListener(listener)

    /** Everything written so far, as samples. */
    private fun stream(): ShortArray {
        // Native byte order matches the buffer Audio fills before each write.
        val bytes = ByteBuffer.wrap(writes.fold(ByteArray(0)) { all, w -> all + w }).order(ByteOrder.nativeOrder())
        return ShortArray(bytes.remaining() / 2) { bytes.short }
    }

    /** Where [song]'s opening stands in [s]. */
    private fun find(s: ShortArray, song: ShortArray) = (0..s.size - 2000).first { i -> (0 until 2000).all { s[i + it] == song[it] } }

    @Test
    fun aJumpIsHeardOverTheMusicAndPausingSilencesIt() {
        val play = Play()
        play.view.surfaceCreated(play.view.holder)
        play.key(KeyEvent.KEYCODE_ENTER, true); play.key(KeyEvent.KEYCODE_ENTER, false)
        assertTrue(play.await { play.game.state == State.PLAYING })
        // Gives the mixing thread time to write several chunks of the song, well over the 2000
        // samples find needs.
        Thread.sleep(300)
        val song = Synth.music(Music.OVERWORLD)
        val before = stream()
        val at = find(before, song)
        // Until the jump, the track gets the level's song from its top.
        assertTrue((at until before.size).all { before[it] == song[it - at] })
        play.key(KeyEvent.KEYCODE_SPACE, true)
        // The jump's sound is added on top of the song, so some later sample must differ from the
        // song at the same offset.
        assertTrue(play.await { stream().let { after -> (before.size until after.size).any { after[it] != song[it - at] } } })

        play.key(KeyEvent.KEYCODE_ENTER, true)
        assertTrue(play.await { play.game.state == State.PAUSED })
        // The first wait lets the mixing thread see the pause and stop writing; over the second
        // wait, the write count must not grow.
        Thread.sleep(100)
        val paused = writes.size
        Thread.sleep(300)
        assertEquals(paused, writes.size)
        play.controller.pause()
    }

    @Test
    fun musicFollowsItsValueAndStopsOnNone() {
        val audio = Audio(RuntimeEnvironment.getApplication())
        audio.music = Music.CASTLE
        audio.resume()
        Thread.sleep(200)
        audio.music = Music.SNOW
        Thread.sleep(200)
        val snowFrom = stream().size
        Thread.sleep(200)
        audio.music = Music.NONE
        Thread.sleep(200)
        val quietFrom = stream().size
        Thread.sleep(200)
        audio.release()

        val s = stream()
        val castle = Synth.music(Music.CASTLE)
        val snow = Synth.music(Music.SNOW)
        // The first chunk already carries CASTLE, so its song begins at sample 0.
        assertEquals(0, find(s, castle))
        // A new value starts its song from the top, and it goes on while the value stays.
        val n = find(s, snow)
        assertTrue((n until snowFrom).all { s[it] == snow[it - n] })
        // With NONE and no sounds queued, each chunk stays all zeros.
        assertTrue((quietFrom until s.size).all { s[it] == 0.toShort() })
    }

    @Test
    fun jinglesPlayOutTheirLastNote() {
        // sound to the index and step of its last note
        for ((sound, last) in mapOf(Sound.GAME_OVER to (12 to 0.30f), Sound.WORLD_CLEAR to (28 to 0.14f))) {
            val pcm = Synth.sound(sound)
            val (i, step) = last
            // Note i spans i to i + 1 steps, and the test wants a non-silent sample between half
            // and nine tenths of the last note. For GAME_OVER that is 3.75 s to 3.87 s into the
            // buffer, and the buffer must also run past 3.87 s.
            val end = ((i + 0.9f) * step * Synth.RATE).toInt()
            assertTrue(end < pcm.size && (((i + 0.5f) * step * Synth.RATE).toInt() until end).any { pcm[it] != 0.toShort() })
        }
    }
}
