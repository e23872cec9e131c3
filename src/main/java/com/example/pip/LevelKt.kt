@file:JvmName("LevelKt")

package com.example.pip

/**
 * Matches the 36 columns LevelBuilder reserves per bonus room.
 */
private const val ROOM_WIDTH = 36
