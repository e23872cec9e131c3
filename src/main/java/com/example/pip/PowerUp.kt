package com.example.pip

/** A pickup item. */
class PowerUp(x: Float, y: Float, val kind: ItemKind) : Body(x, y, 14f, 14f) {
    var remove = false
    /**
     * Starts at 16, two more than the 14-unit box height.
     */
    var emerge = 16f
}
