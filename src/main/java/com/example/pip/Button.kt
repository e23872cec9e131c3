/*
 * Names each touch control that Controls lays out, draws and hit-tests.
 */
package com.example.pip

enum class Button { LEFT, RIGHT, DOWN, JUMP, RUN, PAUSE }
