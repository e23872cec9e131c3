package com.example.pip

/**
 * Integer column and row, unlike the Float coordinates that bodies use.
 */
class Spawn(val col: Int, val row: Int, val kind: EnemyKind)
