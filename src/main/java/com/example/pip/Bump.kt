/*
 * Marks a bumped tile cell; Game advances t until BUMP_TIME, then drops it.
 */
package com.example.pip

class Bump(val col: Int, val row: Int) {
    var t = 0f
}
