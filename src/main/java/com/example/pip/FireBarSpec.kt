package com.example.pip

/** Placement of a spinning bar of flame around a pivot. */
class FireBarSpec(val col: Int, val row: Int, val length: Int, val speed: Float)
