package com.example.pip

/** The colours of one theme. A top layer of 0 means the ground has none. */
class Palette(
    val sky: Int,
    val ground: Int,
    val groundDark: Int,
    val top: Int,            // grass, sand or snow
    val topDark: Int,
    val castle: Boolean,     // stone walls and gloom instead of open scenery
    val brick: Int,
    val brickDark: Int,
    val block: Int,          // stone blocks and stairs
    val blockLight: Int,
    val blockDark: Int,
)
