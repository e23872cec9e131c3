package com.example.pip

/**
 * Entry order sets the ordinals. Adding at the end keeps existing ones.
 */
enum class State { TITLE, INTRO, PLAYING, PAUSED, TRANSFORM, PIPE_DOWN, PIPE_UP, DYING, FLAG, BRIDGE, BOSS_DOWN, LEVEL_CLEAR, WORLD_CLEAR, CREDITS, GAME_OVER, UPSELL }
