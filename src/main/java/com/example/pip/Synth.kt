/*
 * Renders sound effects and looping music into 16-bit mono PCM arrays at RATE samples per second,
 * computing every sample procedurally. Each request builds a fresh Buf sized in seconds and lays
 * tones onto it, either directly or through notes(). notes() turns a space-separated note list
 * into evenly stepped tones, using freq() for the pitches. toPcm then converts the float mix to
 * shorts. Tones are summed into the shared float array, so overlapping layers mix additively and
 * only toPcm limits the result.
 */
package com.example.pip

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random

// Procedural 8-bit music and sound effects — no asset files.
object Synth {

    /**
     * Sample rate in Hz; every time in seconds is multiplied by it to get a sample index, so 0.1 s
     * is 2205 samples.
     */
    const val RATE = 22050

    /** A keyed note: e.g. "C4", "F#5", "Bb3". */
    private fun freq(name: String): Float {
        // Semitone offsets of the natural notes above C; an unknown first letter makes the !!
        // below throw.
        val base = mapOf('C' to 0, 'D' to 2, 'E' to 4, 'F' to 5, 'G' to 7, 'A' to 9, 'B' to 11)
        var semis = base[name[0]]!!
        var i = 1
        // An optional sharp or flat after the letter shifts by one semitone; the name must have a
        // character after the letter, or indexing throws.
        if (name[i] == '#') { semis += 1; i++ } else if (name[i] == 'b') { semis -= 1; i++ }
        // The rest of the string must parse as an integer octave, or toInt throws
        // NumberFormatException.
        val octave = name.substring(i).toInt()
        // MIDI numbering puts C4 at 60, so A4 gives 5 × 12 + 9 = 69.
        val midi = (octave + 1) * 12 + semis
        // Equal temperament around A4 = 440 Hz: midi 69 maps to 440, and C4 (60) to 440 ×
        // 2^(-9/12) ≈ 261.6 Hz.
        return (440.0 * 2.0.pow((midi - 69) / 12.0)).toFloat()
    }

    private enum class Wave { SQUARE, TRIANGLE, NOISE }

    /** A mixable mono buffer in which we drop tones. */
    private class Buf(seconds: Float) {
        /**
         * One sample is added past the rounded-down length, so 0.18 s gives 3969 + 1 = 3970
         * samples, all starting at 0.
         */
        val data = FloatArray((RATE * seconds).toInt() + 1)

        /** Adds one tone. Frequency can glide [startFreq]→[endFreq]. */
        fun tone(
            start: Float, dur: Float,
            startFreq: Float, endFreq: Float = startFreq,
            wave: Wave = Wave.SQUARE, vol: Float = 0.3f,
            duty: Float = 0.5f, decay: Boolean = true,
        ) {
            // Start and length are truncated to whole samples; a tone shorter than one sample (n =
            // 0) writes nothing.
            val s0 = (start * RATE).toInt()
            val n = (dur * RATE).toInt()
            var phase = 0.0
            var lastNoise = 0f
            for (i in 0 until n) {
                val idx = s0 + i
                // Samples past the buffer end are dropped, so a tone or note list longer than the
                // buffer is cut off rather than failing.
                if (idx >= data.size) break
                // t runs from 0 toward 1 over the tone and drives both the frequency glide and the
                // decay.
                val t = i.toFloat() / n
                val f = startFreq + (endFreq - startFreq) * t
                // Accumulating phase by the current frequency, instead of computing f × time,
                // keeps the waveform continuous while the pitch glides.
                phase += f / RATE
                val p = (phase % 1.0).toFloat()
                val sample = when (wave) {
                    // duty is the fraction of each cycle spent high, so 0.25 gives a thinner tone
                    // than 0.5.
                    Wave.SQUARE -> if (p < duty) 1f else -1f
                    // Maps phase 0 to 1, phase 0.5 to -1, and rises back to 1 at the cycle end.
                    Wave.TRIANGLE -> abs(p - 0.5f) * 4f - 1f
                    Wave.NOISE -> {
                        // Sample-and-hold noise picks a new random level every RATE / f samples,
                        // so 900 Hz holds each value for 24 samples; max keeps the period at least
                        // 1 when f exceeds RATE.
                        if (i % max(1, (RATE / f).toInt()) == 0)
                            lastNoise = Random.nextFloat() * 2f - 1f
                        lastNoise
                    }
                }
                // A 4 ms linear fade-in (about 88 samples) and a 10 ms fade-out (about 220) keep
                // the tone edges from clicking.
                val attack = min(1f, i / (RATE * 0.004f))
                val release = min(1f, (n - i) / (RATE * 0.01f))
                // With decay, loudness falls linearly to 40% by the end; without it the tone stays
                // at full level between the fades.
                val env = (attack * release) * (if (decay) 1f - 0.6f * t else 1f)
                // Adds rather than assigns, so overlapping tones mix; sums can exceed ±1 until
                // toPcm clamps them.
                data[idx] += sample * vol * env
            }
        }

        /** Lays a sequence of notes from a space-separated spec, "." = rest. */
        fun notes(
            start: Float, step: Float, names: String,
            wave: Wave = Wave.SQUARE, vol: Float = 0.25f, duty: Float = 0.5f,
        ) {
            // Blank pieces from repeated spaces are dropped, but rests keep their index, so each
            // "." still takes one step of silence. Each note sounds for 95% of the step, leaving a
            // short gap between repeated notes.
            names.split(" ").filter { it.isNotBlank() }.forEachIndexed { i, name ->
                if (name != ".") tone(start + i * step, step * 0.95f, freq(name), wave = wave, vol = vol, duty = duty)
            }
        }

        fun toPcm(): ShortArray {
            val out = ShortArray(data.size)
            for (i in data.indices) {
                // Scales to just under the Short range and clamps, so loud mixes clip instead of
                // wrapping around when converted.
                val v = (data[i] * 32000f).coerceIn(-32000f, 32000f)
                out[i] = v.toInt().toShort()
            }
            return out
        }
    }

    // ---------- sound effects ----------

    fun sound(s: Sound): ShortArray {
        // Each case sizes its buffer a little beyond its last tone, since anything past the end
        // would be cut off.
        val b: Buf = when (s) {
            Sound.JUMP -> Buf(0.18f).apply {
                // A rising "hop" gliding up.
                tone(0f, 0.17f, 280f, 720f, Wave.SQUARE, 0.22f, duty = 0.25f)
            }
            Sound.COIN -> Buf(0.32f).apply {
                // The first blip skips the decay so it holds full level, and the second starts
                // exactly where it ends.
                tone(0f, 0.06f, freq("C6"), vol = 0.2f, duty = 0.25f, decay = false)
                tone(0.06f, 0.25f, freq("G6"), vol = 0.2f, duty = 0.25f)
            }
            Sound.STOMP -> Buf(0.14f).apply {
                // Sharp "head-bop": high chirp dropping to a low thud.
                tone(0f, 0.13f, 500f, 120f, Wave.SQUARE, 0.3f)
            }
            Sound.BUMP -> Buf(0.1f).apply {
                tone(0f, 0.09f, 160f, 90f, Wave.TRIANGLE, 0.5f)
                // A short noise burst starts at the same moment as the falling triangle thud and
                // is layered over it.
                tone(0f, 0.05f, 900f, vol = 0.15f, wave = Wave.NOISE)
            }
            Sound.BREAK -> Buf(0.3f).apply {
                tone(0f, 0.28f, 1200f, 300f, Wave.NOISE, 0.35f)
                tone(0f, 0.12f, 140f, 70f, Wave.TRIANGLE, 0.4f)
            }
            Sound.POWER_APPEAR -> Buf(0.5f).apply {
                notes(0f, 0.06f, "G4 B4 D5 G5 B5 D6 G6 B6", vol = 0.15f, duty = 0.25f)
            }
            Sound.POWER_UP -> Buf(0.7f).apply {
                notes(0f, 0.05f, "C5 G4 C5 E5 G5 C6 E5 G5 C6 E6 G6 C7", vol = 0.17f)
            }
            Sound.HURT -> Buf(0.4f).apply {
                tone(0f, 0.38f, 700f, 150f, Wave.SQUARE, 0.25f, duty = 0.25f)
                // A second, quieter square starts 50 ms later and slightly lower, so the two fall
                // together but apart in pitch.
                tone(0.05f, 0.3f, 650f, 120f, Wave.SQUARE, 0.12f, duty = 0.5f)
            }
            Sound.DIE -> Buf(1.4f).apply {
                // Classic little "you died" jingle.
                tone(0f, 0.12f, freq("B5"), vol = 0.2f)
                tone(0.12f, 0.12f, freq("F5"), vol = 0.2f)
                // A gap from 0.24 s to 0.40 s separates the first two notes from the descending
                // run.
                tone(0.40f, 0.18f, freq("E5"), vol = 0.2f)
                tone(0.58f, 0.18f, freq("C5"), vol = 0.2f)
                tone(0.76f, 0.18f, freq("A4"), vol = 0.2f)
                // The final note glides from D4 down to C4 over 0.4 s, ending at 1.34 s, inside
                // the 1.4 s buffer.
                tone(0.94f, 0.40f, freq("D4"), freq("C4"), vol = 0.2f)
                // The triangle bass runs underneath at 0.2 s per slot: seven slots cover 1.4 s,
                // two of them rests.
                notes(0f, 0.2f, "G2 . E2 C2 A1 . G1", wave = Wave.TRIANGLE, vol = 0.35f)
            }
            Sound.ONE_UP -> Buf(0.5f).apply {
                notes(0f, 0.07f, "C6 E6 G6 E6 C7 G6", vol = 0.17f, duty = 0.25f)
            }
            Sound.FLAG -> Buf(0.9f).apply {
                tone(0f, 0.85f, 1400f, 250f, Wave.SQUARE, 0.2f, duty = 0.25f)
            }
            Sound.FIRE -> Buf(0.35f).apply {
                tone(0f, 0.33f, 2000f, 400f, Wave.NOISE, 0.25f)
                tone(0f, 0.2f, 220f, 90f, Wave.SQUARE, 0.12f, duty = 0.25f)
            }
            Sound.BOSS_FALL -> Buf(1.4f).apply {
                // A mighty defeat: a falling boom and a scatter of shards.
                tone(0f, 1.30f, 500f, 40f, Wave.SQUARE, 0.25f)
                tone(0f, 1.30f, 1500f, 100f, Wave.NOISE, 0.18f)
            }
            Sound.LEVEL_CLEAR -> Buf(2.2f).apply {
                // Both layers share the 0.13 s step, so melody slot k lines up with bass slot k;
                // 16 slots take 2.08 s of the 2.2 s buffer.
                notes(0f, 0.13f, "C5 E5 G5 C6 . G5 C6 . D6 . E6 E6 E6 . . .", vol = 0.2f)
                notes(0f, 0.13f, "C3 . G3 . C3 . G3 . G3 . C4 C4 C4 . . .", wave = Wave.TRIANGLE, vol = 0.35f)
            }
            Sound.WORLD_CLEAR -> Buf(4.5f).apply {
                // 32 × 0.14 s = 4.48 s, so the closing C5 plays out.
                notes(0f, 0.14f, "G4 C5 E5 G5 . E5 G5 . A5 G5 F5 E5 D5 . . . F4 A4 D5 F5 . D5 F5 . G5 F5 E5 D5 C5 . . .", vol = 0.18f)
                notes(0f, 0.14f, "C3 . G3 . C3 . G3 . F3 . C4 . G3 . . . D3 . A3 . D3 . A3 . G3 . B3 . C4 . . .", wave = Wave.TRIANGLE, vol = 0.35f)
            }
            Sound.PIPE -> Buf(0.75f).apply {
                // Three identical falling blips 0.24 s apart; the last ends at 0.48 + 0.12 = 0.6
                // s.
                repeat(3) { i -> tone(start = i * 0.24f, dur = 0.12f, startFreq = 260f, endFreq = 110f, vol = 0.25f, duty = 0.5f) }
            }
            Sound.SHOOT -> Buf(0.15f).apply {
                tone(0f, 0.14f, 1800f, 500f, Wave.SQUARE, 0.18f, duty = 0.125f)
                tone(0f, 0.06f, 3000f, vol = 0.08f, wave = Wave.NOISE)
            }
            Sound.GEM -> Buf(0.7f).apply {
                notes(0f, 0.06f, "E6 B6 E7 . B6 E7", vol = 0.14f, duty = 0.125f)
                // A quieter layer with its own notes trails the main line by 30 ms, using a wider
                // duty.
                notes(0.03f, 0.06f, "B5 E6 B6 . E6 B6", vol = 0.08f, duty = 0.25f)
            }
            Sound.GAME_OVER -> Buf(3.9f).apply {
                // 13 × 0.30 s = 3.9 s, filling the buffer.
                notes(0f, 0.30f, "C5 . G4 . E4 . A4 B4 A4 G#4 Bb4 G#4 G4", vol = 0.17f)
                notes(0f, 0.30f, "C3 . . . C3 . F3 . . . E3 . C3", wave = Wave.TRIANGLE, vol = 0.35f)
            }
        }
        // The when is an expression, so it must cover every Sound value for this to compile.
        return b.toPcm()
    }

    // ---------- music tracks ----------

    /** A looping chip track: a melody and a bass line, both stepped at the same rate. */
    private class Song(
        val bpm: Int,
        val melody: String,      // space-separated notes, "." = rest
        val bass: String,        // space-separated notes, "." = rest
        val duty: Float,
    )

    /**
     * Tunes keyed by Music. Melody and bass are read slot by slot at the same step, so matching
     * slot counts keep them aligned.
     */
    private val songs: Map<Music, Song> = mapOf(
        Music.OVERWORLD to Song(152, "E5 G5 A5 G5 E5 C5 D5 E5 G5 E5 D5 C5 D5 . . . E5 G5 A5 C6 B5 A5 G5 E5 F5 E5 D5 E5 C5 . . . A4 C5 D5 E5 G5 E5 D5 C5 D5 E5 G5 A5 G5 . . . A5 G5 E5 D5 C5 D5 E5 G5 E5 D5 . C5 C5 . . .", "C3 . G3 . C3 . G3 . G2 . D3 . G2 . D3 . A2 . E3 . A2 . E3 . F2 . C3 . G2 . B2 . F2 . C3 . F2 . C3 . G2 . D3 . G2 . D3 . F2 . C3 . A2 . E3 . G2 . D3 . C3 . G2 .", 0.5f),
        Music.UNDERGROUND to Song(118, "A4 . C5 . E5 . D5 C5 B4 . . . G4 . . . A4 . C5 . E5 . G5 F5 E5 . . . . . . . F5 . E5 . D5 . C5 . B4 . C5 . D5 . E5 . A4 . C5 . B4 . G#4 . A4 . . . . . . .", "A2 . A2 . E3 . A2 . G2 . G2 . D3 . G2 . A2 . A2 . E3 . A2 . E2 . E2 . B2 . E2 . F2 . F2 . C3 . F2 . G2 . G2 . D3 . G2 . A2 . A2 . E2 . E2 . A2 . E3 . A2 . . .", 0.25f),
        Music.SKY to Song(138, "F#5 . A5 . D6 . A5 . B5 . A5 . F#5 . . . G5 . B5 . E6 . D6 . C#6 . B5 . A5 . . . F#5 . A5 . D6 . E6 . F#6 . E6 . D6 . . . B5 . A5 . G5 . E5 . D5 . . . . . . .", "D3 . A3 . F#3 . A3 . D3 . A3 . F#3 . A3 . E3 . B3 . G3 . B3 . A2 . E3 . C#3 . E3 . D3 . A3 . F#3 . A3 . B2 . F#3 . D3 . F#3 . G2 . D3 . A2 . E3 . D3 . A3 . D3 . . .", 0.125f),
        Music.CASTLE to Song(132, "E4 F4 E4 . E4 F4 E4 . G4 F#4 G4 . G4 F#4 G4 . B4 C5 B4 . A4 G4 F#4 . E4 . . . D#4 . . . E4 F4 E4 . E4 F4 E4 . C5 B4 C5 . C5 B4 A4 . B4 . G4 . F#4 . D#4 . E4 . . . . . . .", "E2 E2 E2 E2 E2 E2 E2 E2 E2 E2 E2 E2 E2 E2 E2 E2 C2 C2 C2 C2 C2 C2 C2 C2 B1 B1 B1 B1 B1 B1 B1 B1 E2 E2 E2 E2 E2 E2 E2 E2 A1 A1 A1 A1 A1 A1 A1 A1 B1 B1 B1 B1 B1 B1 B1 B1 E2 E2 E2 E2 E2 E2 E2 E2", 0.25f),
        Music.DESERT to Song(128, "D5 . F5 E5 D5 . A4 . Bb4 . A4 G4 A4 . . . D5 . F5 G5 A5 . F5 . E5 . C#5 . D5 . . . A5 . G5 F5 E5 . D5 . F5 E5 D5 C#5 D5 . A4 . Bb4 . C5 . D5 . E5 . F5 E5 C#5 . D5 . . .", "D3 . A3 . D3 . A3 . G2 . D3 . G2 . D3 . D3 . A3 . D3 . A3 . A2 . E3 . A2 . E3 . D3 . A3 . D3 . A3 . Bb2 . F3 . Bb2 . F3 . G2 . D3 . A2 . E3 . D3 . A2 . D3 . . .", 0.25f),
        Music.SNOW to Song(112, "G5 . . D5 G5 . A5 . B5 . . A5 G5 . D5 . E5 . . C5 E5 . G5 . F#5 . . E5 D5 . . . G5 . . D5 G5 . A5 . B5 . . D6 C6 . B5 . A5 . G5 . F#5 . A5 . G5 . . . . . . .", "G2 . D3 . B2 . D3 . G2 . D3 . B2 . D3 . C3 . G3 . E3 . G3 . D3 . A3 . F#3 . A3 . G2 . D3 . B2 . D3 . E2 . B2 . G2 . B2 . C3 . G3 . D3 . A3 . G2 . D3 . G2 . . .", 0.125f),
        Music.STAR to Song(176, "C5 E5 G5 C6 G5 E5 C5 E5 D5 F5 A5 D6 A5 F5 D5 F5 E5 G5 B5 E6 B5 G5 E5 G5 F5 A5 C6 F6 C6 A5 G5 B5 C5 E5 G5 C6 G5 E5 C5 E5 D5 F5 A5 D6 A5 F5 D5 F5 E5 G5 B5 E6 D6 C6 B5 A5 G5 . G5 . C6 . . .", "C3 C3 G3 G3 C3 C3 G3 G3 D3 D3 A3 A3 D3 D3 A3 A3 E3 E3 B3 B3 E3 E3 B3 B3 F3 F3 C4 C4 G3 G3 D4 D4 C3 C3 G3 G3 C3 C3 G3 G3 D3 D3 A3 A3 D3 D3 A3 A3 E3 E3 B3 B3 E3 E3 B3 B3 G3 . G3 . C3 . . .", 0.25f),
    )

    fun music(m: Music): ShortArray {
        // getValue throws NoSuchElementException for a Music with no entry here.
        val s = songs.getValue(m)
        // Length comes from the melody alone, as slots × half a beat; at 152 bpm a step is 60 /
        // 152 / 2 ≈ 0.197 s. Any bass notes past that length are cut off by tone().
        val b = Buf(s.melody.split(" ").count { it.isNotBlank() } * (60f / s.bpm / 2f))
        val step = 60f / s.bpm / 2f   // half a beat per note
        b.notes(0f, step, s.melody, vol = 0.14f, duty = s.duty)
        // The bass is louder than the melody and always triangle; the song's duty applies only to
        // the melody.
        b.notes(0f, step, s.bass, vol = 0.3f, wave = Wave.TRIANGLE)
        return b.toPcm()
    }
}
