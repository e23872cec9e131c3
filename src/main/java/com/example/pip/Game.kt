/*
 * Advances the whole game by one fixed step per update call. Each step reads edge and held input
 * from Input, runs a state machine (title, intro, playing, pipes, flag, bridge, boss, death and
 * clear screens) and changes the player, enemy, item and effect lists in place. Tile collision for
 * every Body goes through moveX and then moveY. For the player, moveY reports ceiling hits to
 * hitBlock. Sounds are only appended to sounds, so the caller must clear them. Every transition
 * goes through setState, which restarts stateTimer, the timeline that most states run on.
 */
package com.example.pip

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin
import kotlin.random.Random

const val VIEW_ROWS = 15
/**
 * Multiply a column or row by TILE to get world units.
 */
const val TILE = 16f          // tile size in world units
/**
 * Only the third gem of a level gives the extra life, and loadLevel resets the count.
 */
const val GEMS_PER_LEVEL = 3

/**
 * The whole game simulation: states, physics, collisions, transitions.
 */
class Game(
    private val input: Input,
    /** Nivel donde arranca una partida nueva (0-indexed). */
    private val firstLevel: Int = 0,
) {

    /** True when the player owns the full game. */
    @Volatile var licensed = false

    /** Set when the player asks to buy the full game; read by the host. */
    val purchaseRequest = AtomicBoolean(false)

    /**
     * Changed only by setState, so stateTimer always restarts with a transition.
     */
    var state = State.TITLE
        private set

    /**
     * The index that nextLevel and newGame set before loadLevel builds from it.
     */
    var levelIndex = 0
        private set
    /**
     * Tiles are changed during play by hitBlock and updateBridge. loadLevel assigns a new
     * Levels.create result on each start or restart.
     */
    var level = Levels.create(0)
        private set
    var player = Player(0f, 0f)
        private set
    /**
     * Null when the level has no boss or once it has fallen out of the world. updateBossDown and
     * updateBridge use null as the sign that the fall is over.
     */
    var boss: Boss? = null
        private set

    /**
     * Enemies start inactive and are removed through their remove flag, which updateEnemies sweeps
     * after its loops.
     */
    val enemies = ArrayList<Enemy>()
    val coins = ArrayList<Coin>()
    val gems = ArrayList<Gem>()
    val powerUps = ArrayList<PowerUp>()
    val fireBars = ArrayList<FireBar>()
    val fireballs = ArrayList<Fireball>()
    val sparks = ArrayList<Spark>()
    val coinPops = ArrayList<CoinPop>()
    val particles = ArrayList<Particle>()
    val texts = ArrayList<FloatText>()
    val bumps = ArrayList<Bump>()
    /**
     * Per-step sound queue; Game only appends to it and never clears it.
     */
    val sounds = ArrayList<Sound>()
    /** Per-tile hit count for coin bricks. */
    private val coinBrickHits = HashMap<Int, Int>()

    /**
     * Index into level.areas. Area 0 is the only one where the flag and lever are checked.
     */
    var area = 0
        private set
    /**
     * Set by startTransform; updateTransform compares the two to decide whether the player grew.
     */
    var transformFrom = Form.SMALL
        private set
    var transformTo = Form.BIG
        private set
    var lives = 3
        private set
    var time = 300f
        private set
    var viewW = 400f
    var gemsFound = 0
        private set
    /**
     * Seconds since the last setState. It doesn't advance while paused, because update returns
     * first.
     */
    var stateTimer = 0f
        private set

    /** Monotonic game clock, drives every ambient animation. */
    var clock = 0f
        private set

    var score = 0
        private set
    var coinCount = 0
        private set
    var camX = 0f
        private set
    /**
     * Flag drop position: reset to 34 on load and moved toward 176 during FLAG.
     */
    var flagY = 0f
        private set

    /**
     * The pipe in use from startPipe onward. PIPE_UP clears it; a non-rising exit leaves it set
     * until the next startPipe or load.
     */
    private var warp: Warp? = null
    /**
     * Next bridge column to remove, counting down from bridgeTo; a value below bridgeFrom means
     * the whole bridge is gone.
     */
    private var bridgeNext = 0
    /**
     * Ground grace in seconds, refilled every step while grounded.
     */
    private var coyoteTime = 0f
    private var dustTimer = 0f
    /**
     * Seconds a jump press stays pending until the player can jump.
     */
    private var jumpBuffer = 0f
    /**
     * Held state from the previous step, so a hold that begins without a queued press still counts
     * as one press.
     */
    private var jumpWasHeld = false
    private var runWasHeld = false

    init {
        // Level index 0 is loaded before any game starts, so the level data is never empty.
        loadLevel(Form.SMALL)
    }

    val theme: Theme get() = level.areas[area].theme
    /**
     * Runs from 0 to 1 over TRANSFORM_TIME; for example, 0.6 s into a transform gives 0.5.
     */
    val transformProgress: Float get() = (stateTimer / TRANSFORM_TIME).coerceIn(0f, 1f)

    /**
     * The playing-like states pick music by theme, and an active star overrides it. CREDITS has
     * its own track, and every other state is silent.
     */
    val music: Music get() = when (state) {
        State.PLAYING, State.PAUSED,
        State.BRIDGE, State.TRANSFORM,
        State.PIPE_DOWN, State.PIPE_UP, State.BOSS_DOWN ->
            if (player.starTimer > 0f) Music.STAR else when (theme) {
                Theme.OVERWORLD -> Music.OVERWORLD
                Theme.UNDERGROUND, Theme.CRYSTAL -> Music.UNDERGROUND
                Theme.SKY -> Music.SKY
                Theme.CASTLE -> Music.CASTLE
                Theme.DESERT -> Music.DESERT
                Theme.SNOW -> Music.SNOW
            }
        State.CREDITS -> Music.SKY
        else -> Music.NONE
    }

    /**
     * Rebuilds every per-level object from the level data and resets time, area, camera and flag.
     * Score, coins and lives are left alone.
     */
    private fun loadLevel(form: Form) {
        level = Levels.create(levelIndex)
        // The start y is a fixed 194 in every level; x is two units into the start column.
        player = Player(level.startCol * TILE + 2f, 194f)
        player.form = form
        enemies.clear()
        for (s in level.spawns) {
            // Birds hang near the top of their row, and walkers stand on its floor. Row 11 gives y
            // 177 for a bird and 192 - 14 = 178 for a 14-high walker.
            val y = if (s.kind == EnemyKind.BIRD) s.row * TILE + 1f
            else (s.row + 1) * TILE - 14f
            enemies.add(Enemy(s.col * TILE + 1f, y, s.kind))
        }
        coins.clear()
        for ((c, r) in level.coinSpots) coins.add(Coin(c * TILE + 3f, r * TILE + 2f))
        gems.clear()
        for ((c, r) in level.gemSpots) gems.add(Gem(c * TILE + 2f, r * TILE + 2f))
        gemsFound = 0
        fireBars.clear()
        for (s in level.fireBars) fireBars.add(FireBar(s.col * TILE + 8f, s.row * TILE + 8f, s.length, s.speed))
        // The boss spawns at a fixed y of 130; updateBoss adds no gravity until it activates.
        boss = if (level.bossCol >= 0)
            Boss(level.bossCol * TILE, 130f, level.bossTier) else null
        powerUps.clear(); fireballs.clear(); sparks.clear()
        coinPops.clear(); particles.clear(); texts.clear(); bumps.clear()
        coinBrickHits.clear()
        time = level.time
        area = 0; warp = null
        camX = 0f
        flagY = 34f
    }

    /**
     * Score, coins and lives reset. Without a license the game always starts at index 0, whatever
     * startLevel is passed.
     */
    private fun newGame(startLevel: Int = 0) {
        score = 0; coinCount = 0; lives = 3
        // Only a licensed game may start past the first level.
        levelIndex = if (licensed) startLevel else 0
        loadLevel(Form.SMALL)
        setState(State.INTRO)
    }

    /**
     * Unlicensed play stops after one level. Otherwise the index is capped at 7, and the player's
     * current form carries over.
     */
    private fun nextLevel() {
        if (!licensed) {
            // The demo ends after the first level: hand over to the purchase screen.
            setState(State.UPSELL)
            return
        }
        levelIndex = min(levelIndex + 1, 7)
        loadLevel(player.form)
        setState(State.INTRO)
    }

    /**
     * Each transition resets stateTimer; only these three states queue their jingle here.
     */
    private fun setState(s: State) {
        state = s
        stateTimer = 0f
        when (s) {
            State.LEVEL_CLEAR -> sounds.add(Sound.LEVEL_CLEAR)
            State.WORLD_CLEAR -> sounds.add(Sound.WORLD_CLEAR)
            State.GAME_OVER -> sounds.add(Sound.GAME_OVER)
            else -> Unit
        }
    }

    fun update(dt: Float) {
        // Start and pause requests are consumed on every call, so a stale request can't act in a
        // later state.
        val startPressed = input.consumeStartPress()
        // A pause request only takes effect while playing.
        if (input.consumePauseRequest() && state == State.PLAYING) {
            setState(State.PAUSED)
        }

        // Paused: freeze everything, drain the edge-triggered flags so they
        // can't fire a jump/shot the instant the game resumes.
        if (state == State.PAUSED) {
            // Paused steps drain jump, run and tap so none of them fire on resume. Recording held
            // state keeps a button still down from looking like a new press.
            val tapPause = input.consumeTap()
            input.consumeJumpPress(); input.consumeRunPress()
            jumpWasHeld = input.jump; runWasHeld = input.run
            if (startPressed || tapPause) setState(State.PLAYING)
            return
        }

        // The clock and stateTimer advance only in unpaused steps.
        clock += dt
        stateTimer += dt

        val jumpHeld = input.jump
        var jumpPressed = input.consumeJumpPress()
        // A hold that begins this step counts as a press even with no queued event. When a queued
        // press exists as well, both simply set the same flag.
        if (jumpHeld && !jumpWasHeld) jumpPressed = true
        jumpWasHeld = jumpHeld
        val runHeld = input.run
        var runPressed = input.consumeRunPress()
        if (runHeld && !runWasHeld) runPressed = true
        runWasHeld = runHeld
        val tapConfirm = input.consumeTap()

        when (state) {
            State.TITLE -> {
                when {
                    // Unlicensed: a tap low on the screen, or RUN, asks for
                    // the purchase.
                    !licensed && (tapConfirm && input.tapY > 0.8f || runPressed) ->
                        purchaseRequest.set(true)
                    // Any other confirm starts at firstLevel, which newGame ignores when
                    // unlicensed.
                    tapConfirm || jumpPressed || startPressed ->
                        newGame(startLevel = firstLevel)
                }
            }
            State.UPSELL -> {
                // Order matters. A license that arrives first wins, then a low tap returns to the
                // title, any other confirm asks for the purchase, and RUN alone also leaves.
                when {
                    // Licensed while this screen is up: carry on to the next level.
                    licensed -> nextLevel()
                    tapConfirm && input.tapY > 0.8f -> setState(State.TITLE)
                    tapConfirm || jumpPressed || startPressed ->
                        purchaseRequest.set(true)
                    runPressed -> setState(State.TITLE)
                }
            }
            State.INTRO -> {
                // The intro card shows for 2.2 s.
                if (stateTimer > 2.2f) setState(State.PLAYING)
            }
            State.PAUSED -> Unit
            State.PLAYING -> {
                // START pauses while playing.
                if (startPressed) setState(State.PAUSED)
                else updatePlaying(dt, jumpPressed, jumpHeld, runPressed)
            }
            State.DYING -> updateDying(dt)
            State.TRANSFORM -> updateTransform()
            State.PIPE_DOWN -> updatePipeDown(dt)
            State.PIPE_UP -> updatePipeUp(dt)
            State.FLAG -> updateFlag(dt)
            State.BOSS_DOWN -> updateBossDown(dt)
            State.BRIDGE -> updateBridge(dt)
            State.CREDITS -> {
                // Skippable after 3 s; otherwise lands back on the title
                // after CREDITS_TIME.
                if ((tapConfirm || jumpPressed || startPressed) && stateTimer > 3f
                    || stateTimer > CREDITS_TIME
                ) setState(State.TITLE)
            }
            State.LEVEL_CLEAR -> {
                // After 2.5 s of LEVEL_CLEAR the next level loads.
                if (stateTimer > 2.5f) nextLevel()
            }
            State.WORLD_CLEAR -> {
                if ((tapConfirm || jumpPressed || startPressed) && stateTimer > 1.5f) {
                    // Indices below 7 continue to the next level; index 7 rolls the credits.
                    if (levelIndex < 7) nextLevel() else setState(State.CREDITS)
                }
            }
            State.GAME_OVER -> {
                // A new game after game over uses the default start level 0, not firstLevel.
                if ((tapConfirm || jumpPressed || startPressed) && stateTimer > 1.5f) newGame()
            }
        }

        // Effects advance in every unpaused state, so particles, texts and bumps keep moving
        // during transitions.
        updateEffects(dt)
    }

    /**
     * Runs in this order: timer, player, spark shot, camera, then world. It returns early after
     * any step that can leave PLAYING, so no later code acts on a stale state.
     */
    private fun updatePlaying(dt: Float, jumpPressed: Boolean, jumpHeld: Boolean, shootPressed: Boolean) {
        time -= dt
        // Running out of time kills the player, and time stays clamped at 0.
        if (time <= 0f) {
            time = 0f
            killPlayer(); return
        }

        updatePlayer(dt, jumpPressed, jumpHeld)
        if (state != State.PLAYING) return   // a transition started this frame

        // RUN doubles as the shoot button. At most two sparks exist at a time, and only the
        // ELECTRIC form fires them.
        if (shootPressed && player.form == Form.ELECTRIC && sparks.size < 2) shootSpark()

        // Scrolling never backs up.
        updateCamera()

        updateEnemies(dt)
        updateSparks(dt)
        updateBoss(dt)
        updateHazards(dt)
        updatePowerUps(dt)
        collectCoins()
        // Enemy, boss, hazard and item collisions above may have started a transform or death.
        if (state != State.PLAYING) return

        // Pits and lava kill instantly.
        if (player.y > level.height * TILE + 16f || touchesLava(player)) {
            killPlayer(); return
        }

        // Pipes: press DOWN to go in.
        if (input.down && player.onGround) {
            val cx = player.x + player.w / 2f
            for (w in level.warps) {
                // Entering a pipe needs the feet within half a unit of its top and the centre at
                // least 4 units inside its two-tile width. For column 10, the centre must lie
                // between 164 and 188.
                val onTop = abs(player.y + player.h - w.topRow * TILE) < 0.5f
                if (onTop && cx > w.col * TILE + 4f && cx < (w.col + 2) * TILE - 4f) {
                    startPipe(w); return
                }
            }
        }

        // The flag and lever only exist in area 0.
        if (area != 0) return
        if (level.flagCol >= 0 && player.x + player.w >= level.flagCol * TILE - 1f) startFlag()
        // The lever trips once the right edge is 2 units into its column while the player's top is
        // above the bottom of the lever row.
        if (level.leverCol >= 0 && player.x + player.w >= level.leverCol * TILE + 2f
            && player.y < (level.leverRow + 1) * TILE
        ) startBridge()
    }

    // ---- Player -----------------------------------------------------------

    private fun updatePlayer(dt: Float, jumpPressed: Boolean, jumpHeld: Boolean) {
        val p = player
        if (p.invuln > 0f) p.invuln -= dt
        if (p.starTimer > 0f) p.starTimer -= dt

        // Ice is sampled one unit below the centre of the feet.
        val onIce = p.onGround &&
            level.get(cell(p.x + p.w / 2f), cell(p.y + p.h + 1f)) == Tile.ICE
        val left = input.left
        val right = input.right
        val maxSpeed = if (input.run) RUN_SPEED else WALK_SPEED
        val accel = if (p.onGround) 520f else 380f
        // Ice cuts acceleration to 35%; on the ground that is 520 * 0.35 = 182 per second squared.
        val accelF = accel * (if (onIce) 0.35f else 1f)

        val prevVx = abs(p.vx)
        when {
            left && !right -> {
                // Pushing against the current motion doubles acceleration, so turning around is
                // quicker.
                p.vx -= accelF * dt * (if (p.vx > 0) 2f else 1f)
                p.facing = -1
            }
            right && !left -> {
                p.vx += accelF * dt * (if (p.vx < 0) 2f else 1f)
                p.facing = 1
            }
            else -> {
                // With no direction held, friction is 500 on the ground or 150 in the air, times
                // 0.12 on ice. Speed snaps to zero rather than crossing it.
                val f = (if (p.onGround) 500f else 150f) * (if (onIce) 0.12f else 1f) * dt
                p.vx = if (abs(p.vx) <= f) 0f else p.vx - sign(p.vx) * f
            }
        }
        // Above the speed cap, slow down gradually towards it.
        if (abs(p.vx) > maxSpeed) {
            // Over the cap, speed falls by at most 300 per second but never below the cap.
            // Releasing RUN at 175 gives 170 on the next 60 Hz step. Taking the smaller of the old
            // and new speed keeps acceleration from raising it further.
            val cap = max(maxSpeed, minOf(abs(p.vx), prevVx) - 300f * dt)
            p.vx = sign(p.vx) * cap
        }

        jumpBuffer = if (jumpPressed) JUMP_BUFFER_TIME else jumpBuffer - dt
        coyoteTime = if (p.onGround) COYOTE_TIME else coyoteTime - dt
        // A jump needs a pending press and recent ground. vy >= 0 stops a jump from firing again
        // while the player is still rising.
        if (jumpBuffer > 0f && coyoteTime > 0f && p.vy >= 0f) {
            // At run speed 175 the launch is 400 + 52.5 = 452.5 upward.
            p.vy = -(400f + abs(p.vx) * 0.30f)   // faster = higher
            p.onGround = false
            jumpBuffer = 0f
            coyoteTime = 0f
            sounds.add(Sound.JUMP)
        }
        // Variable jump height: rising while the button is held floats higher.
        val gravity = if (p.vy < 0f && jumpHeld) 1000f else 2200f
        // Fall speed is capped at 480.
        p.vy = min(p.vy + gravity * dt, 480f)

        moveX(p, dt)
        // The camera's left edge acts as a wall.
        if (p.x < camX) { p.x = camX; if (p.vx < 0f) p.vx = 0f }
        // Horizontal movement runs before vertical. Only the player's vertical move reports
        // ceiling hits, to hitBlock.
        moveY(p, dt) { col, row -> hitBlock(col, row) }

        if (p.onGround && abs(p.vx) > 1f) p.walkAnim += abs(p.vx) * dt * 0.12f

        // Dust at speed, and a spark trail near run speed.
        dustTimer -= dt
        // Dust appears above 115 (walk speed + 25), at most every 0.06 s. The spark trail needs
        // more than 160.
        if (abs(p.vx) > WALK_SPEED + 25f && dustTimer <= 0f) {
            dustTimer = 0.06f
            // x is the trailing side of the body relative to its motion.
            val x = p.x + p.w / 2f - sign(p.vx) * p.w / 2f
            if (p.onGround) {
                val dust = if (theme == Theme.SNOW) ParticleKind.SNOW else ParticleKind.DUST
                particles.add(Particle(x, p.y + p.h - 2f, -sign(p.vx) * 20f, -15f, dust))
            }
            if (abs(p.vx) > RUN_SPEED - 15f) {
                val py = p.y + p.h * 0.2f
                particles.add(Particle(x - sign(p.vx) * 4f, py, -sign(p.vx) * 40f,
                    (Random.nextFloat() - 0.5f) * 60f, ParticleKind.SPARK))
            }
        }
    }

    /** Scrolling: free to go forward, never backward. */
    private fun updateCamera() {
        // camX follows the player at 40% of the view width, moves only forward and stays inside
        // the area. When the area is narrower than the view, max equals min and the camera stays
        // put. For example, player x 500 with viewW 400 targets 340.
        val a = level.areas[area]
        val min = a.from * TILE
        val max = max(min, (a.to + 1) * TILE - viewW)
        camX = max(camX, player.x - viewW * 0.4f).coerceIn(min, max)
    }

    /**
     * Resetting to the area start first lets the forward-only rule in updateCamera land correctly
     * after a warp moves backward.
     */
    private fun snapCamera() {
        val a = level.areas[area]
        camX = a.from * TILE
        updateCamera()
    }

    /**
     * moveY calls this with the one ceiling tile nearest the player's centre.
     */
    private fun hitBlock(col: Int, row: Int) {
        when (level.get(col, row)) {
            Tile.COIN_BLOCK -> {
                level.set(col, row, Tile.USED)
                popCoin(col, row)
            }
            Tile.BRICK -> {
                // When player.big, the brick is removed with four debris particles and 50 points;
                // otherwise it only bumps.
                if (player.big) {
                    level.set(col, row, Tile.EMPTY)
                    val cx = col * TILE + 8f
                    val cy = row * TILE + 8f
                    particles.add(Particle(cx - 4f, cy - 4f, -60f, -300f))
                    particles.add(Particle(cx + 4f, cy - 4f, 60f, -300f))
                    particles.add(Particle(cx - 4f, cy + 4f, -60f, -200f))
                    particles.add(Particle(cx + 4f, cy + 4f, 60f, -200f))
                    score += 50
                    sounds.add(Sound.BREAK)
                } else {
                    bumps.add(Bump(col, row))
                    sounds.add(Sound.BUMP)
                }
            }
            Tile.COIN_BRICK -> {
                // The key packs the cell as col * 100 + row, which stays distinct only while row
                // is between 0 and 99. The eighth hit turns the brick into a used block.
                val key = col * 100 + row
                val hits = (coinBrickHits[key] ?: 0) + 1
                coinBrickHits[key] = hits
                if (hits >= 8) level.set(col, row, Tile.USED)
                popCoin(col, row)
            }
            Tile.HIDDEN -> {
                level.set(col, row, Tile.USED)
                bumps.add(Bump(col, row))
                powerUps.add(PowerUp(col * TILE + 1f, row * TILE, ItemKind.GOLD_APPLE))
                sounds.add(Sound.POWER_APPEAR)
            }
            Tile.POWER_BLOCK -> {
                level.set(col, row, Tile.USED)
                bumps.add(Bump(col, row))
                // A small Pip gets an apple, otherwise a volt fruit.
                val kind = if (player.form == Form.SMALL) ItemKind.APPLE else ItemKind.VOLT_FRUIT
                powerUps.add(PowerUp(col * TILE + 1f, row * TILE, kind))
                sounds.add(Sound.POWER_APPEAR)
            }
            Tile.STAR_BRICK -> {
                level.set(col, row, Tile.USED)
                bumps.add(Bump(col, row))
                powerUps.add(PowerUp(col * TILE + 1f, row * TILE, ItemKind.RAINBOW))
                sounds.add(Sound.POWER_APPEAR)
            }
            else -> { sounds.add(Sound.BUMP); return }
        }
        // Flip any walking enemy standing on the block we just hit.
        for (e in enemies) {
            // Walking enemies whose feet are within 2 units of the block top and that overlap its
            // column are flipped. Plain solid tiles return early above, so they never flip
            // anything.
            if (e.state == EnemyState.WALKING
                && abs(e.y + e.h - row * TILE) < 2f
                && e.x + e.w > col * TILE && e.x < (col + 1) * TILE
            ) flipEnemy(e)
        }
    }

    /**
     * Shows a bumped block with a coin rising from just above it, counts the coin and shows 200
     * points 20 units above the tile top.
     */
    private fun popCoin(col: Int, row: Int) {
        bumps.add(Bump(col, row))
        coinPops.add(CoinPop(col * TILE + 8f, row * TILE - 8f))
        addCoin()
        sounds.add(Sound.COIN)
        addScore(200, col * TILE + 8f, row * TILE - 20f)
    }

    // ---- Enemies ----------------------------------------------------------

    private fun updateEnemies(dt: Float) {
        val p = player
        for (e in enemies) {
            if (!e.active) {
                // An enemy wakes when its left edge comes within one tile past the view's right
                // edge, and it stays active after that.
                if (e.x < camX + viewW + TILE) e.active = true else continue
            }
            when (e.state) {
                // Squished enemies linger for 0.5 s before removal.
                EnemyState.SQUISHED -> { e.timer -= dt; if (e.timer <= 0f) e.remove = true }
                EnemyState.FLIPPED -> {
                    e.vy += 1500f * dt
                    e.x += e.vx * dt
                    e.y += e.vy * dt
                    // Flipped enemies ignore tiles and fall until they are 32 below the level
                    // bottom.
                    if (e.y > level.height * TILE + 32f) e.remove = true
                }
                EnemyState.WALKING -> {
                    if (e.kind == EnemyKind.BIRD) {
                        // Birds fly in their own lane: no tiles, no pits.
                        e.timer += dt
                        e.x += e.vx * dt
                        // Bird y is baseY + 18 * sin(2.5 t), an 18-unit swing around the spawn
                        // height. Birds are removed four tiles behind the camera's left edge.
                        e.y = e.baseY + sin(e.timer * 2.5f) * 18f
                        if (e.x < camX - TILE * 4) e.remove = true
                    } else {
                        e.vy = min(e.vy + 1500f * dt, 400f)
                        val vx = e.vx
                        // moveX zeroes vx on a wall hit, so the saved speed is negated to turn the
                        // enemy around.
                        if (moveX(e, dt)) e.vx = -vx
                        moveY(e, dt)
                        if (e.kind == EnemyKind.SPIKY && e.onGround) {
                            // Spikies turn around at ledges.
                            val nose = if (e.vx > 0) e.x + e.w + 1f else e.x - 1f
                            // A spiky probes one unit past its leading edge and one unit below its
                            // feet, and an empty cell there reverses it.
                            if (!level.isSolid(cell(nose), cell(e.y + e.h + 1f))) e.vx = -e.vx
                        }
                        if (e.y > level.height * TILE + 32f || touchesLava(e)) {
                            e.remove = true; continue
                        }
                    }

                    // Contact is checked only while PLAYING, so once one hit starts a transform,
                    // later enemies this step do nothing.
                    if (state != State.PLAYING || !p.overlaps(e)) continue
                    // Stomp: falling, and the feet are roughly on the head.
                    val isStomp = p.vy > 0f && p.y + p.h < e.y + e.h * 0.6f
                    // An active star flips anything it touches.
                    if (p.starTimer > 0f) { flipEnemy(e); continue }
                    when {
                        isStomp && e.kind != EnemyKind.SPIKY -> {
                            if (e.kind == EnemyKind.BIRD) {
                                flipEnemy(e)
                            } else {
                                e.state = EnemyState.SQUISHED; e.timer = 0.5f; e.vx = 0f
                                addScore(100, e.x + e.w / 2f, e.y - 4f)
                                sounds.add(Sound.STOMP)
                            }
                            // Hold jump after a stomp to bounce higher.
                            p.vy = if (input.jump) -400f else -230f
                        }
                        // Contact that isn't a stomp hurts outside invulnerability; a spiky always
                        // ends up here.
                        p.invuln <= 0f -> hurtPlayer()
                    }
                }
            }
        }

        // Walking enemies that touch turn away from each other.
        for (i in enemies.indices) {
            val a = enemies[i]
            if (!a.active || a.state != EnemyState.WALKING || a.kind == EnemyKind.BIRD) continue
            for (j in i + 1 until enemies.size) {
                val b = enemies[j]
                if (!b.active || b.state != EnemyState.WALKING || b.kind == EnemyKind.BIRD) continue
                if (a.overlaps(b)) {
                    // Each touching pair turns so the left one heads left and the right one heads
                    // right, keeping their speeds.
                    if (a.x < b.x) { a.vx = -abs(a.vx); b.vx = abs(b.vx) }
                    else { a.vx = abs(a.vx); b.vx = -abs(b.vx) }
                }
            }
        }
        // Removal happens after both loops, so the pair loop sees stable indices.
        enemies.removeAll { it.remove }
    }

    /** Flip a walking enemy on its back and knock it away. */
    private fun flipEnemy(e: Enemy) {
        // Only walking enemies flip, so repeated hits give no further points.
        if (e.state != EnemyState.WALKING) return
        e.state = EnemyState.FLIPPED
        e.vy = -250f
        // The enemy is knocked away from the player's centre.
        e.vx = if (e.x + e.w / 2f < player.x + player.w / 2f) -40f else 40f
        addScore(200, e.x + e.w / 2f, e.y - 4f)
        sounds.add(Sound.STOMP)
    }

    // ---- Bolts ------------------------------------------------------------

    private fun shootSpark() {
        val p = player
        // The spark spawns just outside the player's front edge.
        val x = if (p.facing > 0) p.x + p.w else p.x - 8f
        sparks.add(Spark(x, p.y + 6f, p.facing))
        sounds.add(Sound.SHOOT)
    }

    private fun updateSparks(dt: Float) {
        for (s in sparks) {
            // Sparks fall with gravity 1200, capped at 400, bounce at -210 on landing and die on
            // any wall hit.
            s.vy = min(s.vy + 1200f * dt, 400f)
            if (moveX(s, dt)) {
                s.remove = true
                particles.add(Particle(s.x + 4f, s.y + 4f, 0f, -20f, ParticleKind.SPARK))
                continue
            }
            moveY(s, dt)
            if (s.onGround) s.vy = -210f   // bouncing ball
            // A spark is removed more than a tile beyond either screen edge, below the level or in
            // lava.
            if (s.x < camX - TILE || s.x > camX + viewW + TILE
                || s.y > level.height * TILE || touchesLava(s)
            ) { s.remove = true; continue }
            for (e in enemies) {
                if (e.active && e.state == EnemyState.WALKING && s.overlaps(e)) {
                    // One spark flips at most one enemy.
                    flipEnemy(e); s.remove = true; break
                }
            }
            val b = boss
            // Each spark costs the boss one hp, so it takes 5 hits, or 8 from tier 2.
            if (!s.remove && b != null && !b.defeated && s.overlaps(b)) {
                s.remove = true
                b.hp -= 1
                b.hitFlash = 0.2f
                sounds.add(Sound.BUMP)
                if (b.hp <= 0) defeatBoss(b)
            }
        }
        sparks.removeAll { it.remove }
    }

    // ---- Boss -------------------------------------------------------------

    private fun updateBoss(dt: Float) {
        val b = boss ?: return
        if (b.hitFlash > 0f) b.hitFlash -= dt
        if (b.defeated) return
        if (!b.active) {
            // The boss activates when its left edge comes within 1.5 tiles of the view's right
            // edge.
            if (b.x < camX + viewW - TILE * 1.5f) b.active = true else return
        }
        val tough = b.tier >= 2

        // The boss paces the bridge columns, and its right limit keeps its whole width on the
        // span.
        val limitL = level.bridgeFrom * TILE
        val limitR = (level.bridgeTo + 1) * TILE - b.w
        b.turnTimer -= dt
        if (b.turnTimer <= 0f) {
            // Every 1 to 2.5 s it picks a random direction, which the span limits below then
            // override.
            b.dir = if (Random.nextBoolean()) 1 else -1
            b.turnTimer = 1.0f + Random.nextFloat() * 1.5f
        }
        if (b.x <= limitL) b.dir = 1
        if (b.x >= limitR) b.dir = -1
        b.vx = b.dir * (if (tough) 42f else 28f)

        // Occasional hop.
        b.jumpTimer -= dt
        if (b.jumpTimer <= 0f && b.onGround) {
            b.vy = if (tough) -380f else -330f
            // The next hop comes 1.2 to 3.2 s later when tough, otherwise 1.8 to 3.8 s.
            b.jumpTimer = (if (tough) 1.2f else 1.8f) + Random.nextFloat() * 2f
        }

        // Spits fireballs; a tough boss spits two at different heights.
        b.fireTimer -= dt
        if (b.fireTimer <= 0f) {
            // Fireballs always leave the boss's left side heading left.
            fireballs.add(Fireball(b.x - 10f, b.y + 8f, -95f))
            if (tough) fireballs.add(Fireball(b.x - 10f, b.y + 20f, -130f))
            sounds.add(Sound.FIRE)
            b.fireTimer = (if (tough) 1.6f else 2.2f) + Random.nextFloat() * 1.5f
        }

        b.vy = min(b.vy + 1500f * dt, 450f)
        moveX(b, dt)
        moveY(b, dt)
        // Keep the boss on the bridge span.
        b.x = b.x.coerceIn(limitL, limitR)

        // hurtPlayer checks the state and star again.
        if (b.overlaps(player) && player.invuln <= 0f && player.starTimer <= 0f) hurtPlayer()
    }

    /**
     * Clears live fireballs and switches to BOSS_DOWN, where the boss falls out of the world.
     */
    private fun defeatBoss(b: Boss) {
        b.defeated = true
        b.vy = -300f
        fireballs.clear()
        sounds.add(Sound.BOSS_FALL)
        setState(State.BOSS_DOWN)
    }

    /**
     * The boss falls until it is 40 below the level, for 10000 points. After that, and once
     * stateTimer passes 2 s, the remaining time is tallied before WORLD_CLEAR.
     */
    private fun updateBossDown(dt: Float) {
        val b = boss
        if (b != null) {
            b.vy = min(b.vy + 1200f * dt, 450f)
            b.y += b.vy * dt
            if (b.y > level.height * TILE + 40f) {
                boss = null
                addScore(10000, player.x, player.y - 8f)
            }
        } else if (stateTimer > 2f) {
            if (tallyTime()) setState(State.WORLD_CLEAR)
        }
    }

    // ---- Hazards ----------------------------------------------------------

    private fun updateHazards(dt: Float) {
        val p = player
        // Invulnerability or a star makes both fire bars and fireballs harmless.
        val safe = p.invuln > 0f || p.starTimer > 0f
        for (f in fireBars) {
            f.angle += f.speed * dt
            if (!safe && state == State.PLAYING) {
                val cs = cos(f.angle)
                val sn = sin(f.angle)
                for (i in 0 until f.length) {
                    // Each bar is sampled as length points 8 units apart, starting at the pivot,
                    // and each point is a circle of radius 3.
                    val cx = f.cx + cs * i * 8f
                    val cy = f.cy + sn * i * 8f
                    // A bar hurts at most once per step.
                    if (p.touchesCircle(cx, cy, 3f)) { hurtPlayer(); break }
                }
            }
        }
        for (fb in fireballs) {
            fb.x += fb.vx * dt
            fb.y += sign(p.y + p.h / 2f - (fb.y + fb.h / 2f)) * 18f * dt  // gentle homing
            if (state == State.PLAYING && !safe && fb.overlaps(p)) hurtPlayer()
        }
        // Fireballs are removed two tiles left of the camera.
        fireballs.removeAll { it.x < camX - TILE * 2 }
    }

    // ---- Items ------------------------------------------------------------

    private fun updatePowerUps(dt: Float) {
        for (pu in powerUps) {
            if (pu.emerge > 0f) {
                // Emerging items rise at 24 per second until emerge is spent, then pick their
                // speed by kind.
                val rise = min(pu.emerge, 24f * dt)
                pu.y -= rise
                pu.emerge -= rise
                if (pu.emerge <= 0f) pu.vx = when (pu.kind) {
                    ItemKind.VOLT_FRUIT -> 0f     // a volt fruit stays where it popped
                    ItemKind.RAINBOW -> 70f       // a rainbow bounces across
                    else -> 50f
                }
                continue
            }
            // Volt fruit never move or fall after emerging.
            if (pu.kind != ItemKind.VOLT_FRUIT) {
                pu.vy = min(pu.vy + 1500f * dt, 400f)
                val vx = pu.vx
                if (moveX(pu, dt)) pu.vx = -vx
                moveY(pu, dt)
                if (pu.kind == ItemKind.RAINBOW && pu.onGround) pu.vy = -330f
            }
            if (pu.y > level.height * TILE + 32f || touchesLava(pu)) pu.remove = true
            // Items are collected only while PLAYING.
            if (pu.overlaps(player) && state == State.PLAYING) {
                pu.remove = true
                collect(pu)
            }
        }
        powerUps.removeAll { it.remove }
    }

    private fun collect(pu: PowerUp) {
        val p = player
        when (pu.kind) {
            ItemKind.APPLE -> {
                addScore(1000, pu.x + 7f, pu.y - 4f)
                // A big Pip ignores it but still takes the points.
                if (p.form == Form.SMALL) startTransform(Form.BIG) else sounds.add(Sound.POWER_UP)
            }
            ItemKind.VOLT_FRUIT -> {
                addScore(1000, pu.x + 7f, pu.y - 4f)
                if (p.form != Form.ELECTRIC) startTransform(Form.ELECTRIC)
                else sounds.add(Sound.POWER_UP)
            }
            ItemKind.RAINBOW -> {
                addScore(1000, pu.x + 7f, pu.y - 4f)
                // A star lasts 10 s, counted down in updatePlayer.
                p.starTimer = STAR_TIME
                sounds.add(Sound.POWER_UP)
            }
            ItemKind.GOLD_APPLE -> {
                // The gold apple gives a life but no points.
                lives += 1
                texts.add(FloatText(pu.x + 7f, pu.y - 4f, "1UP"))
                sounds.add(Sound.ONE_UP)
            }
        }
    }

    private fun collectCoins() {
        // Coins add 200 without floating text, while gems use addScore.
        for (c in coins) {
            if (!c.collected && c.overlaps(player)) {
                c.collected = true
                addCoin()
                score += 200
                sounds.add(Sound.COIN)
            }
        }
        coins.removeAll { it.collected }

        for (g in gems) {
            if (!g.collected && g.overlaps(player)) {
                g.collected = true
                gemsFound += 1
                addScore(2000, g.x + 6f, g.y - 4f)
                sounds.add(Sound.GEM)
                // Equality means only the third gem pays the life.
                if (gemsFound == GEMS_PER_LEVEL) {
                    lives += 1
                    texts.add(FloatText(player.x + player.w / 2f, player.y - 14f, "\u00a13 GEMAS! 1UP"))
                    sounds.add(Sound.ONE_UP)
                }
            }
        }
        gems.removeAll { it.collected }
    }

    private fun addCoin() {
        coinCount += 1
        // 100 coins roll over and give a life; for example, 99 plus one becomes 0.
        if (coinCount >= 100) {
            coinCount -= 100
            lives += 1
            texts.add(FloatText(player.x + player.w / 2f, player.y - 6f, "1UP"))
            sounds.add(Sound.ONE_UP)
        }
    }

    private fun addScore(points: Int, x: Float, y: Float) {
        score += points
        texts.add(FloatText(x, y, points.toString()))
    }

    // ---- Life, transformation, death -------------------------------------

    private fun hurtPlayer() {
        // Each hit drops one form: electric becomes big, big becomes small, and small dies.
        if (state != State.PLAYING || player.starTimer > 0f) return
        when (player.form) {
            Form.ELECTRIC -> startTransform(Form.BIG)
            Form.BIG -> startTransform(Form.SMALL)
            Form.SMALL -> killPlayer()
        }
    }

    /**
     * Starts a death hop of 380 upward and removes any star or invulnerability.
     */
    private fun killPlayer() {
        setState(State.DYING)
        sounds.add(Sound.DIE)
        player.form = Form.SMALL
        player.vx = 0f; player.vy = -380f
        player.invuln = 0f
        player.starTimer = 0f
    }

    private fun updateDying(dt: Float) {
        val p = player
        // The player hangs still for 0.4 s, then falls under gravity 1200, capped at 600.
        if (stateTimer > 0.4f) {
            p.vy = min(p.vy + 1200f * dt, 600f)
            p.y += p.vy * dt
        }
        // After 3 s a life is spent. The level reloads in small form with fresh time, or the game
        // ends when lives reach 0.
        if (stateTimer > 3f) {
            lives -= 1
            if (lives > 0) { loadLevel(Form.SMALL); setState(State.INTRO) }
            else setState(State.GAME_OVER)
        }
    }

    /**
     * Growing is judged by Form order (SMALL, BIG, ELECTRIC), and the player freezes during the
     * transform.
     */
    private fun startTransform(to: Form) {
        transformFrom = player.form
        transformTo = to
        val growing = to.ordinal > player.form.ordinal
        setState(State.TRANSFORM)
        player.vx = 0f; player.vy = 0f
        sounds.add(if (growing) Sound.POWER_UP else Sound.HURT)
    }

    private fun updateTransform() {
        // The form changes after 1.2 s, and shrinking then grants 2 s of invulnerability.
        if (stateTimer < TRANSFORM_TIME) return
        val growing = transformTo.ordinal > transformFrom.ordinal
        player.form = transformTo
        if (!growing) player.invuln = 2f
        setState(State.PLAYING)
    }

    // ---- Pipes ------------------------------------------------------------

    private fun startPipe(w: Warp) {
        warp = w
        setState(State.PIPE_DOWN)
        player.vx = 0f; player.vy = 0f
        // Centres the player on the two-tile pipe: col * 16 + 16 - w / 2.
        player.x = w.col * TILE + TILE - player.w / 2f   // centred on the pipe
        sounds.add(Sound.PIPE)
    }

    private fun updatePipeDown(dt: Float) {
        // The player sinks at 30 per second for 1 s before the warp applies.
        player.y += 30f * dt                 // sink into it
        if (stateTimer < 1f) return
        val w = warp ?: return
        area = w.destArea
        fireballs.clear(); sparks.clear()
        player.vy = 0f
        // rise chooses between climbing out of a destination pipe and appearing directly at
        // destCol and destRow.
        if (w.rise) {
            // A rising exit climbs out of another pipe.
            player.x = w.destCol * TILE + TILE - player.w / 2f
            // The player starts two units below the destination row's top, inside the pipe, and
            // climbs up to destRow * 16 - h.
            player.y = w.destRow * TILE + 2f
            setState(State.PIPE_UP)
            sounds.add(Sound.PIPE)
        } else {
            player.x = w.destCol * TILE
            player.y = w.destRow * TILE
            setState(State.PLAYING)
        }
        // The area changed, so the camera is rebuilt from the new area's start.
        snapCamera()
    }

    private fun updatePipeUp(dt: Float) {
        val w = warp ?: return
        player.y -= 30f * dt
        val top = w.destRow * TILE - player.h
        if (player.y <= top) {
            player.y = top
            player.onGround = true
            warp = null
            setState(State.PLAYING)
        }
    }

    // ---- Level end --------------------------------------------------------

    private fun startFlag() {
        val p = player
        setState(State.FLAG)
        p.vx = 0f; p.vy = 0f
        p.onGround = false
        // The player's right edge lines up with the pole centre.
        p.x = level.flagCol * TILE + TILE / 2f - p.w
        sounds.add(Sound.FLAG)

        // The flag pays more the higher you grab it.
        val y = p.y
        // By grab height: y under 80 gives 5000, under 128 gives 2000, under 160 gives 800, and
        // anything lower gives 100.
        val pts = when {
            y < 5 * TILE -> 5000
            y < 8 * TILE -> 2000
            y < 10 * TILE -> 800
            else -> 100
        }
        addScore(pts, p.x, p.y - 4f)
    }

    private fun updateFlag(dt: Float) {
        val p = player
        // The door sits 7.5 tiles right of the flag column.
        val doorX = (level.flagCol + 7.5f) * TILE
        when {
            stateTimer < 1.3f -> {
                // For the first 1.3 s the flag moves at 150 per second toward 176, and the player
                // slides down at 150 until landing.
                flagY = min(flagY + dt * 150f, 176f)
                // Slide down the pole.
                if (!p.onGround) { p.vy = 150f; moveY(p, dt) }
            }
            !p.hidden -> {
                p.facing = 1
                p.vx = 70f
                p.vy = min(p.vy + 2200f * dt, 480f)
                // The player walks right at 70; a wall hit while grounded starts a 300 hop over
                // the step.
                if (moveX(p, dt) && p.onGround) p.vy = -300f   // hop the step
                moveY(p, dt)
                p.walkAnim += p.vx * dt * 0.12f
                // Walking in through the door ends the walk.
                if (p.x + p.w / 2f >= doorX) { p.hidden = true; p.vx = 0f }
            }
            // Once the player is hidden, the time tally runs each step until it finishes.
            tallyTime() -> setState(State.LEVEL_CLEAR)
        }
        updateCamera()
    }

    private fun startBridge() {
        setState(State.BRIDGE)
        player.vx = 0f
        player.facing = -1
        fireballs.clear()
        // Collapse begins at the far end of the bridge.
        bridgeNext = level.bridgeTo
        sounds.add(Sound.BOSS_FALL)
    }

    private fun updateBridge(dt: Float) {
        val b = boss
        // The bridge collapses one tile at a time, starting from bridgeTo.
        if (bridgeNext >= level.bridgeFrom && stateTimer > 0.5f) {
            // After 0.5 s, one column of row 10 goes every 0.06 s. At 0.77 s, col is bridgeTo - 4.
            val col = level.bridgeTo - ((stateTimer - 0.5f) / 0.06f).toInt()
            // Catches up when several columns fall due in one step, and never goes below
            // bridgeFrom.
            while (bridgeNext >= maxOf(col, level.bridgeFrom)) {
                level.set(bridgeNext, 10, Tile.EMPTY)
                bridgeNext--
            }
        }
        if (b != null) {
            // The boss stops walking and falls once the floor under it is gone, earning 5000 when
            // it leaves the world.
            b.vx = 0f
            b.vy = min(b.vy + 1500f * dt, 450f)
            moveY(b, dt)
            if (b.y > level.height * TILE + 40f) {
                boss = null
                addScore(5000, player.x, player.y - 8f)
            }
        }
        // WORLD_CLEAR needs the boss gone, the bridge gone and more than 2 s elapsed, then the
        // full time tally.
        if (boss == null && bridgeNext < level.bridgeFrom && stateTimer > 2f) {
            if (tallyTime()) setState(State.WORLD_CLEAR)
        }
    }

    /** Counts the clock down into points, a few per frame. */
    private fun tallyTime(): Boolean {
        // Turns up to two whole seconds per call into 50 points each and returns true once less
        // than a second remains, dropping that remainder. Time 3.4 becomes 1.4 after one call,
        // then 0 with true after the next, adding 150 points.
        var n = 0
        while (n < 2 && time >= 1f) { time -= 1f; score += 50; n++ }
        if (time < 1f) { time = 0f; return true }
        return false
    }

    // ---- Effects ----------------------------------------------------------

    private fun updateEffects(dt: Float) {
        // Coin pops fall back under gravity 900 until their life runs out.
        for (c in coinPops) {
            c.vy += 900f * dt
            c.y += c.vy * dt
            c.life -= dt
        }
        coinPops.removeAll { it.life <= 0f }
        for (p in particles) {
            // Only brick particles get gravity; the others drift in a straight line.
            if (p.kind == ParticleKind.BRICK) p.vy += 900f * dt
            p.x += p.vx * dt; p.y += p.vy * dt; p.life -= dt
        }
        particles.removeAll { it.life <= 0f }
        for (t in texts) { t.y -= 30f * dt; t.life -= dt }
        texts.removeAll { it.life <= 0f }
        for (b in bumps) b.t += dt
        bumps.removeAll { it.t >= BUMP_TIME }
        // While PLAYING, updateHazards spins the bars, so this covers every other unpaused state
        // without spinning them twice.
        if (state != State.PLAYING) for (f in fireBars) f.angle += f.speed * dt  // keep spinning
    }

    /** Current visual offset of a tile being bumped (negative = up). */
    fun bumpOffset(col: Int, row: Int): Float {
        // A half-sine over BUMP_TIME that peaks at -5 at the midpoint.
        for (b in bumps) if (b.col == col && b.row == row) {
            return -sin(b.t / BUMP_TIME * PI).toFloat() * 5f
        }
        return 0f
    }

    // ---- Collision --------------------------------------------------------

    private fun cell(v: Float) = floor(v / TILE).toInt()

    private fun touchesLava(b: Body): Boolean {
        // Scans every cell the box covers. Subtracting 0.001 keeps an edge lying exactly on a tile
        // boundary out of the next cell.
        for (row in cell(b.y)..cell(b.y + b.h - 0.001f))
            for (col in cell(b.x)..cell(b.x + b.w - 0.001f))
                if (level.get(col, row) == Tile.LAVA) return true
        return false
    }

    /**
     * Moves the body, then checks only the leading column. On a solid cell it places the body
     * flush against it, zeroes vx and returns true.
     */
    private fun moveX(b: Body, dt: Float): Boolean {
        b.x += b.vx * dt
        val top = cell(b.y)
        val bot = cell(b.y + b.h - 0.001f)
        if (b.vx > 0) {
            val col = cell(b.x + b.w - 0.001f)
            for (row in top..bot) if (level.isSolid(col, row)) {
                b.x = col * TILE - b.w; b.vx = 0f; return true
            }
        } else if (b.vx < 0) {
            val col = cell(b.x)
            for (row in top..bot) if (level.isSolid(col, row)) {
                b.x = (col + 1) * TILE; b.vx = 0f; return true
            }
        }
        return false
    }

    private fun moveY(b: Body, dt: Float, onCeiling: ((Int, Int) -> Unit)? = null) {
        val oldY = b.y
        b.y += b.vy * dt
        // onGround holds only if this call lands the body, so staying grounded needs a downward vy
        // every step, which the gravity steps give.
        b.onGround = false
        val left = cell(b.x)
        val right = cell(b.x + b.w - 0.001f)
        if (b.vy > 0) {
            val row = cell(b.y + b.h - 0.001f)
            for (col in left..right) if (level.isSolid(col, row)) {
                b.y = row * TILE - b.h; b.vy = 0f; b.onGround = true; return
            }
        } else if (b.vy < 0) {
            val row = cell(b.y)
            // When two tiles are hit at once, only the one nearest the centre counts.
            var hitCol = Int.MIN_VALUE
            var best = Float.MAX_VALUE
            val mid = b.x + b.w / 2f
            for (col in left..right) {
                val tile = level.get(col, row)
                // Hidden blocks are solid only from below. That requires a ceiling callback and a
                // body whose top started at or below the block's bottom edge.
                val hiddenBlock = onCeiling != null && tile == Tile.HIDDEN &&
                    oldY >= (row + 1) * TILE - 0.01f
                if (Tile.isSolid(tile) || hiddenBlock) {
                    // Ties keep the first column found, which is the leftmost.
                    val d = abs((col + 0.5f) * TILE - mid)
                    if (d < best) { best = d; hitCol = col }
                }
            }
            if (hitCol != Int.MIN_VALUE) {
                b.y = (row + 1) * TILE; b.vy = 0f
                // The body is pushed flush under the tile before the callback runs.
                onCeiling?.invoke(hitCol, row)
            }
        }
    }

    companion object {
        const val WALK_SPEED = 90f
        const val RUN_SPEED = 175f
        /** How long the credits roll before returning to the title. */
        const val CREDITS_TIME = 22f
        /** Tap height (0..1) beyond which a tap hits the purchase hotspot. */
        const val UNLOCK_ZONE = 0.8f
        /** How long after leaving the ground a jump still counts. */
        private const val COYOTE_TIME = 0.1f
        /**
         * A press stays pending for 0.15 s before landing.
         */
        private const val JUMP_BUFFER_TIME = 0.15f
        private const val STAR_TIME = 10f
        /**
         * The length of the TRANSFORM state, which also scales transformProgress.
         */
        private const val TRANSFORM_TIME = 1.2f
        /**
         * How long a bump lasts, both in updateEffects and in bumpOffset.
         */
        private const val BUMP_TIME = 0.15f
    }
}
