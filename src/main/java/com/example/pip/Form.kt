package com.example.pip

/** Pip's current form. */
enum class Form { SMALL, BIG, ELECTRIC }
