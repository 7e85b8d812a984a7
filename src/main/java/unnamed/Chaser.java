package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Enemy that closes in on the prince, attacks, leaps at him and can fall or be crushed. update()
 * runs one state per frame, and transition() takes the new state plus a second value that it
 * passes on to Actor.
 */
public class Chaser extends Actor
{
    int    spawnX;      // spawn X position
    int     spawnY;      // spawn Y position
    int     spawnFacing;
    int     tick;        // counts update() calls
    int     lastTick;
    long     frameTime;   // time of the current frame (starts as constructor time)
    long     lastAttack;
    long     lastLeap;
    int     distance;    // abs(x - prince.x), recomputed each frame
    long     cooldownA;   // min elapsed ms since lastAttack before entering state 8
    long     cooldownB;   // min elapsed ms since lastAttack before entering state 6
    long     cooldownC;   // min elapsed ms since lastLeap before entering state 6
    boolean   dead;        // set by startDeath() and by the final landing in state 11
    int     airFrames;   // frames of the fall in state 11 that ended in the air
    int     spawnHealth;
    int     flashState;  // 0=idle, 1=flash, 2=done
    long     flashStart;  // System.currentTimeMillis() when startFlash() ran

    static
    {
        MultiME.classLoaded("bx");
    }

    public Chaser(boolean useSheet)
    {
        if (useSheet)
        {
            loadSheet("e", false, false);
        }
        else
        {
            setSprites(PrinceCanvas.chaserSprites);
        }

        tick      = 0;
        lastTick  = 0;
        active    = true;
        visible   = true;
        done      = false;
        frameTime = System.currentTimeMillis();
        lastLeap  = lastAttack = frameTime;
    }

    final void update()
    {
        if (done) return;
        frameTime = System.currentTimeMillis();
        // distance has to be computed before facePlayer(false) on the next line, because that call
        // reads it.
        distance  = x - PrinceCanvas.prince.x;
        if (distance < 0) distance = -distance;
        // States 10 and 12 are skipped here because state 10 copies the prince's facing itself and
        // state 12 only sinks.
        if (state != 10 && state != 12) facePlayer(false);
        super.update();
        tick++;

        switch (state)
        {
            // ------------------------------------------------------------------
            case 0: // idle — wait for the player to come near
                if (playerNear())
                {
                    if (playerAdjacent()) transition(4, 5);
                    else                  transition(1, 0);
                }
                break;

            // ------------------------------------------------------------------
            case 1:
                // playerNear() already implies the Y overlap, so playerAdjacent() here just means
                // distance <= 36. Distance 0–23 or 37–71 goes to state 2, and 24–36 goes to state
                // 3.
                if (!playerNear())
                {
                    transition(3, 2);
                }
                else if (!playerAdjacent() || distance < 24)
                {
                    transition(2, 1);
                }
                else
                {
                    transition(3, 2);
                }
                break;

            // ------------------------------------------------------------------
            case 2:
                // wantsDeath is checked before the range tests, so it takes effect even after the
                // prince has left.
                if (wantsDeath) { transition(13, 12); return; }
                if (!playerNear())
                {
                    transition(3, 2);
                }
                else if (playerAdjacent() && distance >= 24)
                {
                    transition(3, 2);
                }
                break;

            // ------------------------------------------------------------------
            case 3:
                // State 3 lasts one frame: it decides between idle and combat from adjacency
                // alone.
                if (!playerAdjacent())
                {
                    transition(0, 5);
                }
                else
                {
                    transition(4, 5);
                }
                break;

            // ------------------------------------------------------------------
            case 4: // choose the next action from distance, prince state and cooldowns
                // Out of range it stays in state 4, and playerNear() has already released
                // prince.attacker.
                if (!playerNear()) break;

                // While the prince is in state 19 the chaser keeps choosing here even when he is
                // beyond 36 px.
                if (!playerAdjacent() && PrinceCanvas.prince.state != 19)
                {
                    transition(5, 6);
                    break;
                }

                // This fires on one frame in four at most. No break follows, so the checks below
                // still run and may call transition() again in the same frame.
                if (PrinceCanvas.prince.state == 19 && playerAdjacent() && tick % 4 == 0)
                {
                    transition(13, 12);
                }

                // Step back or forward when close
                if (distance < 20)
                {
                    if (distance > 4)
                    {
                        if (canStep(-4, 0)) transition(13, 12);
                        else if (canStep(8,  0)) transition(1,  0);
                    }
                    else if (canStep(4, 0))
                    {
                        transition(1, 0);
                    }
                }

                if (PrinceCanvas.prince.state == 19 && frameTime - lastAttack > cooldownA)
                {
                    // Breaking here leaves lastAttack unchanged, so the attack is tried again next
                    // frame.
                    if (distance < 17) break; // too close, wait
                    facePlayer(true);
                    if (tick > lastTick + 6)
                    {
                        // With facing 0 the prince must be left of x + 38; otherwise he must be
                        // right of x - 38.
                        if ((facing == 0 && PrinceCanvas.prince.x < x + 38)
                                || (facing != 0 && PrinceCanvas.prince.x > x - 38))
                        {
                            transition(8, -1);
                        }
                        // This is stamped even when the range test failed, so cooldownA restarts
                        // either way.
                        lastAttack = frameTime;
                    }
                }
                else if (PrinceCanvas.prince.state != 20 && frameTime - lastLeap > cooldownC && frameTime - lastAttack > cooldownB)
                {
                    if (distance < 16) break; // too close
                    facePlayer(true);
                    if (tick > lastTick + 6)
                    {
                        transition(6, 7);
                        lastLeap = frameTime;
                    }
                }
                break;

            // ------------------------------------------------------------------
            case 5: // wait for the animation to finish, then back to state 4
                if (!isAnimDone()) break;
                transition(4, 5);
                break;

            // ------------------------------------------------------------------
            case 6:
                // The strike is tested on every frame where animStep is 4, not once per animation.
                if (animStep == 4 && PrinceCanvas.prince.state != 22 && PrinceCanvas.prince.state != 11 && PrinceCanvas.prince.state != 21)
                {
                    // Hit prince if within 36 px on the facing side
                    if (facing != 0)
                    {
                        if (PrinceCanvas.prince.x >= x - 36) PrinceCanvas.prince.strike();
                    }
                    else if (PrinceCanvas.prince.x <= x + 36) PrinceCanvas.prince.strike();
                }
                if (!isAnimDone()) break;
                transition(4, 5);
                break;

            // ------------------------------------------------------------------
            case 7:
                if (frame == 8)
                {
                    // Both facings make the same nudge(-1, 0) call; only the 32 px limit test is
                    // mirrored.
                    if (facing == 0)
                        { if (x < PrinceCanvas.prince.x + 32) nudge(-1, 0); }
                    else
                        { if (x > PrinceCanvas.prince.x - 32) nudge(-1, 0); }
                }
                if (!isAnimDone()) break;
                transition(4, 5);
                break;

            // ------------------------------------------------------------------
            case 8:
                // The grab is abandoned as soon as the prince leaves state 19.
                if (PrinceCanvas.prince.state != 19)
                {
                    transition(4, 5);
                    break;
                }
                if (PrinceCanvas.prince.animStep > 3)
                {
                    // Entering state 7 also plays sound 10 through transition().
                    transition(7, 8);
                    PrinceCanvas.prince.dropItem();
                }
                break;

            // ------------------------------------------------------------------
            case 9: // hit: wait for the animation, then back to state 4
                // The chaser leaves when the animation ends, or at once when health is 0 and
                // animStep is 0.
                if (!isAnimDone() && (health != 0 || animStep != 0)) break;
                transition(4, 5);
                break;

            // ------------------------------------------------------------------
            case 10: // mirror prince facing, finish once the animation is done
                facing = PrinceCanvas.prince.facing;
                if (!isAnimDone()) break;
                // done stops both update() and tickState() from doing anything.
                done = true;
                break;

            // ------------------------------------------------------------------
            case 11: // fall up to 6 px per frame
            {
                for (int i = 0; i < 6; i++)
                {
                    // Returning here skips the landing test and the airFrames increment for this
                    // frame.
                    if (interrupted()) return;
                    if (PrinceCanvas.level.tileAt(x, y + 1, true) != -1)
                    {
                        // Setting i to 10 ends the loop early.
                        i = 10; // solid below, stop falling
                    }
                    else
                    {
                        y++;
                    }
                }
                if (PrinceCanvas.level.tileAt(x, y + 1, true) != -1)
                {
                    // Landed: move up out of the solid tile
                    while (PrinceCanvas.level.tileAt(x, y, true) != -1) y--;
                    if (airFrames >= 2)
                    {
                        dead = true;
                        // State 9 is set directly, not through transition(), so that die() takes
                        // its state-12 branch. Because dead is set, no sound plays and the chaser
                        // is nudged by 12.
                        queuedState = -1;
                        state = 9;
                        die();
                        return;
                    }
                    transition(0, 5);
                    break;
                }
                // This counts frames that end still in the air. Falling 6 px per frame, a drop of
                // 12 px lands on frame 2 with a count of 1 and survives. A drop of 13 px or more
                // lands with a count of 2 or more and kills.
                airFrames++;
                break;
            }

            // ------------------------------------------------------------------
            case 12: // after the animation, move down 10 px per frame until 224 px below floorY
                if (!isAnimDone()) break;
                // Starting at floorY, it takes 23 steps of 10 px to reach 230 > 224, so done is
                // set on the 24th frame after the animation.
                if (y - PrinceCanvas.level.floorY > 224) { done = true; break; }
                y += 10;
                break;

            // ------------------------------------------------------------------
            case 13:
                if (!isAnimDone()) break;
                transition(4, 5);
                break;
        }
    }

    // Resets position, facing, health and state to the spawn values
    final void reset()
    {
        // tick, lastAttack, lastLeap and airFrames are not reset and keep their values.
        transition(0, 5);
        x         = spawnX;
        y         = spawnY;
        facing    = spawnFacing;
        health    = spawnHealth;
        done      = false;
        stepCount = 0;
        dead      = false;
        flashState = 0;
    }

    /**
     * True when the prince's X is within a 144-px wide window centred on this chaser
     * and within Y overlap. Stores this chaser in prince.attacker while true and
     * clears it otherwise.
     */
    private final boolean playerNear()
    {
        // The Y test is strict, so only dy of -2..2 counts. X is also strict, so |dx| <= 71.
        int verticalOverlap = 3;
        if (PrinceCanvas.prince.x < x + 72 && PrinceCanvas.prince.x > x - 72
                && PrinceCanvas.prince.y < y + verticalOverlap && PrinceCanvas.prince.y > y - verticalOverlap)
        {
            PrinceCanvas.prince.attacker = this;
            return true;
        }
        // The link is cleared only if this chaser owns it, so a claim made by another chaser
        // survives.
        if (PrinceCanvas.prince.attacker == this) PrinceCanvas.prince.attacker = null;
        return false;
    }

    /** True when prince is within melee adjacent range: 72 px wide window, Y overlap 3. */
    private final boolean playerAdjacent()
    {
        // X is inclusive (±36) and Y is strict (±2). Unlike playerNear(), this does not touch
        // prince.attacker.
        int verticalOverlap = 3;
        if (PrinceCanvas.prince.x <= x + 36 && PrinceCanvas.prince.x >= x - 36
                && PrinceCanvas.prince.y < y + verticalOverlap && PrinceCanvas.prince.y > y - verticalOverlap) return true;
        return false;
    }

    // Kills this chaser: plays sound 8 unless dead is set, clears path, starts state 10 or 12
    final void die()
    {
        // startDeath() and the final landing set dead first, so sound 8 plays only once.
        if (!dead) PrinceCanvas.playMusic(8);
        clearPath();
        clearTarget();
        health = 0;
        // Callers that first set state 9, such as hit() at zero health and the final landing, get
        // the sinking state 12. Every other caller gets state 10.
        if (state != 9)
        {
            facing = PrinceCanvas.prince.facing;
            transition(10, 11);
        }
        else
        {
            transition(12, 10);
            if (dead) nudge(12, 0);
            stepCount = 1;
        }
        // Killing the chaser disarms an armed prince and drops both the attacker and activeEnemy
        // links.
        if (PrinceCanvas.prince.armed) PrinceCanvas.prince.disarmed = true;
        PrinceCanvas.prince.attacker = null;
        PrinceCanvas.activeEnemy     = null;
    }

    final void transition(int newState, int anim)
    {
        switch (newState)
        {
            case 0:
                resetMotion();
                resetFrame();
                break;
            case 7:
                PrinceCanvas.playMusic(10);
                break;
            case 9:
                if (health == 0) { clearPath(); clearTarget(); }
                break;
        }
        super.transition(newState, anim);
    }

    // Does nothing once the chaser is done
    final void tickState(int steps)
    {
        if (!done) super.tickState(steps);
    }

    // Turns the chaser toward the player while the player is near and either
    // distance > 26 or force is set.
    private final void facePlayer(boolean force)
    {
        // Within 26 px the chaser keeps its facing unless force is set, so it does not flip back
        // and forth at close range.
        final int DETECT_RANGE = 26;
        if (!playerNear()) return;
        if (!force && distance <= DETECT_RANGE) return;
        // The chaser only ever turns toward the prince, so repeated calls do not change it
        // further.
        if (facing == 0)
        {
            if (PrinceCanvas.prince.x < x) facing = 8192;
        }
        else if (PrinceCanvas.prince.x >= x)
        {
            facing = 0;
        }
    }

    // Reduces health by 1 unless already dying; sets Level.alarmRaised; at zero health calls die()
    final void hit()
    {
        // Hits are ignored in states 9, 10 and 12.
        if (state == 9 || state == 10 || state == 12) return; // already dying

        health--;
        if (!Level.alarmRaised) Level.alarmRaised = true;
        if (health > 0)
        {
            PrinceCanvas.playMusic(9);
            transition(9, 9);
            queuedState = -1;
        }
        else
        {
            // state is set to 9 before die() so that die() chooses state 12.
            state = 9;
            die();
        }
    }

    // Draws one health pip per remaining point of health
    final void drawHealth()
    {
        for (int i = 0; i < health; i++)
        {
            // Pip i is clipped at x = 116 + 9i, and the image moves with it. The sheet always
            // lands 351 px left and 54 px above the clip, so every pip shows the same 42×6 region.
            PrinceCanvas.graphics.setClip(116 + 9 * i, 8, 42, 6);
            PrinceCanvas.graphics.drawImage(PrinceCanvas.images[0], -351 + 9 * i + 116, -54, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Starts the fall sequence (state 11)
    final void startDeath()
    {
        dead = true;
        PrinceCanvas.playMusic(8);
        transition(11, 4);
        airFrames = 0;
        clearPath();
    }

    // Makes this the active enemy and starts the one-second blinking of its health.
    // Only runs if flashState == 0.
    final void startFlash()
    {
        // Later calls are ignored until reset() sets flashState back to 0.
        if (flashState != 0) return;
        flashState = 1;
        PrinceCanvas.activeEnemy = this;
        flashStart = System.currentTimeMillis();
    }

    // Blinks the health display for one second after startFlash(), then shows it steadily.
    final void drawFlash()
    {
        if (flashState == 1)
        {
            if (System.currentTimeMillis() - flashStart < 1000L)
            {
                // The pips are drawn only on even frameCounter values, which makes them blink.
                if (PrinceCanvas.frameCounter % 2 == 0) drawHealth();
            }
            else
            {
                // After 1000 ms the state falls through and the steady pips are drawn in this same
                // frame.
                flashState = 2;
            }
        }
        if (flashState == 2) drawHealth();
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bx");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
