/*
 * Enemy kinds: birds fly a sine lane, and spikies can't be stomped.
 */
package com.example.pip

enum class EnemyKind { SLIME, SPIKY, BIRD }
