/*
 * Names four item kinds as enum constants, in a fixed order.
 */
package com.example.pip

enum class ItemKind { APPLE, VOLT_FRUIT, RAINBOW, GOLD_APPLE }
