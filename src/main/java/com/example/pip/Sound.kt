package com.example.pip

/**
 * Entry order fixes each ordinal. Appending keeps existing ordinals unchanged.
 */
enum class Sound {
    JUMP, COIN, STOMP, BUMP, BREAK, POWER_APPEAR, POWER_UP, HURT, DIE, ONE_UP,
    FLAG, FIRE, BOSS_FALL, LEVEL_CLEAR, WORLD_CLEAR, GAME_OVER, PIPE, SHOOT, GEM,
}
