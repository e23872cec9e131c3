package com.example.pip

/** Points or a message that drifts up from where it was earned. */
class FloatText(val x: Float, var y: Float, val text: String) {
    var life = 0.9f
}
