package com.example.pip

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Plays Synth's 16-bit mono sounds mixed over its looping music, on one streaming AudioTrack
 * that a mixing thread feeds while the game is in front.
 */
class Audio(context: Context) {

    /** The song that loops. A new value starts it from the top; NONE is silence. */
    @Volatile var music = Music.NONE

    /** While true (the game is paused) nothing is heard. */
    @Volatile var suspended = false

    private val track = AudioTrack(
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build(),
        AudioFormat.Builder()
            .setSampleRate(Synth.RATE)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .build(),
        maxOf(AudioTrack.getMinBufferSize(Synth.RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), CHUNK * 2 * AHEAD),
        AudioTrack.MODE_STREAM,
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).generateAudioSessionId(),
    )

    /** A sound being heard, and how far it has got. */
    private class Voice(val pcm: ShortArray) { var pos = 0 }

    private val queued = ConcurrentLinkedQueue<Sound>()
    // Each buffer is made once, the first time it is needed, on the mixing thread.
    private val sounds = HashMap<Sound, ShortArray>()
    private val songs = HashMap<Music, ShortArray>()
    private val voices = ArrayList<Voice>()
    private var playing = Music.NONE
    private var songPos = 0

    @Volatile private var running = false
    private var thread: Thread? = null

    /** Heard at once, over the music and over sounds still playing. */
    fun play(s: Sound) {
        queued.add(s)
    }

    fun resume() {
        if (running) return
        running = true
        track.play()
        thread = Thread(::mixLoop, "Audio").also { it.start() }
    }

    fun pause() {
        running = false
        try {
            thread?.join()
        } catch (_: InterruptedException) {
        }
        thread = null
        track.pause()
        track.flush()
    }

    fun release() {
        pause()
        track.release()
    }

    private fun mixLoop() {
        val mix = IntArray(CHUNK)
        val out = ByteBuffer.allocateDirect(CHUNK * 2).order(ByteOrder.nativeOrder())
        var due = System.nanoTime()
        var quiet = false
        while (running) {
            if (suspended) {
                // Silence what is already queued, and write nothing until the game goes on.
                if (!quiet) { track.pause(); track.flush(); quiet = true }
                Thread.sleep(10)
                continue
            }
            if (quiet) { track.play(); quiet = false; due = System.nanoTime() }
            mixChunk(mix)
            out.clear()
            for (v in mix) out.putShort(v.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
            out.flip()
            track.write(out, CHUNK * 2, AudioTrack.WRITE_BLOCKING)
            // Stay no more than AHEAD chunks in front of the clock, so a new sound is heard at once.
            due += CHUNK * 1_000_000_000L / Synth.RATE
            val wait = (due - System.nanoTime()) / 1_000_000 - AHEAD * CHUNK * 1000L / Synth.RATE
            if (wait > 0) Thread.sleep(wait)
        }
    }

    private fun mixChunk(mix: IntArray) {
        mix.fill(0)
        val m = music
        if (m != playing) { playing = m; songPos = 0 }
        if (m != Music.NONE) {
            val song = songs.getOrPut(m) { Synth.music(m) }
            for (i in mix.indices) {
                mix[i] = song[songPos].toInt()
                songPos = (songPos + 1) % song.size
            }
        }
        while (true) {
            val s = queued.poll() ?: break
            voices.add(Voice(sounds.getOrPut(s) { Synth.sound(s) }))
        }
        for (v in voices) {
            val n = minOf(CHUNK, v.pcm.size - v.pos)
            for (i in 0 until n) mix[i] += v.pcm[v.pos + i]
            v.pos += n
        }
        voices.removeAll { it.pos >= it.pcm.size }
    }

    private companion object {
        const val CHUNK = 1024   // samples a write, about 46 ms
        const val AHEAD = 3      // chunks queued in front of the clock
    }
}
