package com.example.pip

// A pipe link to a destination spot in another area.
class Warp(val col: Int, val topRow: Int, val destArea: Int, val destCol: Int, val destRow: Int, val rise: Boolean)
