/*
 * Enemy life states: only WALKING enemies move, flip or hurt.
 */
package com.example.pip

enum class EnemyState { WALKING, SQUISHED, FLIPPED }
