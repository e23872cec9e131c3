package com.example.pip

/** A band of columns [from, to] drawn and scored in one theme: the main level or a bonus room. */
class Area(val from: Int, val to: Int, val theme: Theme)
