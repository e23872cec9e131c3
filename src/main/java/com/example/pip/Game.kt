package com.example.pip

const val VIEW_ROWS = 15
/**
 * Multiply a column or row by T to get world units.
 */
const val T = 16f            // tile size in world units
const val GEMS_PER_LEVEL = 3
