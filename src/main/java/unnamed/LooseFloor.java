package unnamed;

import multime.MultiME;

/**
 * Falling-block actor.
 *
 * State machine:
 *   0  idle — wait for an active actor standing on it
 *   1  triggered — play the animation, then start falling
 *   2  falling — drop up to 20 px per frame, crushing actors below
 *   3  landed — fall again if it landed on tile 28 and that tile is gone
 */
public class LooseFloor extends Actor
{
    int     spawnX;      // spawn X position
    int     spawnY;      // spawn Y position
    int     spawnFacing; // offset added to the animation index passed to transition()
    boolean onLedge;     // true when it landed on tile type 28

    static
    {
        MultiME.classLoaded("bz");
    }

    public LooseFloor(boolean useSheet)
    {
        if (useSheet)
        {
            loadSheet("f", false, false);
        }
        else
        {
            setSprites(PrinceCanvas.looseFloorSprites);
        }
        facing   = 0;
        stepCount = 0;
    }

    final void update()
    {
        if (done) return;

        // --- State 3: landed ---
        if (state == 3)
        {
            // The same y - 4 probe used while falling tells whether the supporting tile is gone.
            if (onLedge && PrinceCanvas.level.tileAt(x, y - 4, true) == -1)
            {
                transition(2, -1);
            }
            return;
        }

        // --- State 1: triggered ---
        if (state == 1)
        {
            super.update();
            if (isAnimDone()) transition(2, 2 + spawnFacing);
            return;
        }

        int count = PrinceCanvas.level.actorCount;

        // --- State 2: falling ---
        if (state == 2)
        {
            int i;
            for (i = 0; i < 20; i++)
            {
                // Each frame the block moves 1 px per step, for up to 20 steps.
                int tile = PrinceCanvas.level.tileAt(x, y - 4, true);
                if (tile != -1)
                {
                    // Floor found — land here
                    onLedge = (tile == 28);
                    break;
                }
                y++;
                // Crush every actor directly below
                for (int l = 1; l < count; l++)
                {
                    int ex = PrinceCanvas.level.actors[l].x;
                    int ey = PrinceCanvas.level.actors[l].y;
                    // Crush box: |ex - x| <= 9 and ey is 1–17 px below y.
                    if (PrinceCanvas.level.actors[l].state != 12 && !PrinceCanvas.level.actors[l].done
                            && ex >= x - 9 && ex <= x + 9 && ey > y && ey < y + 18)
                    {
                        PrinceCanvas.level.actors[l].die();
                        // Every actor in the box is crushed in this step before the block ends.
                        done = true;
                    }
                }
                if (done) return;
            }
            // i stays at 20 when no floor was found, so the block remains in state 2 and keeps
            // falling next frame.
            if (i < 20)
            {
                transition(3, 3 + spawnFacing);
            }
            return;
        }

        // --- State 0: idle ---
        if (isBlockedAhead()) return;

        for (int l = 0; l < count; l++)
        {
            if (!PrinceCanvas.level.actors[l].active) continue;
            int ex = PrinceCanvas.level.actors[l].x;
            int ey = PrinceCanvas.level.actors[l].y;
            // The block triggers when an active actor's x is within 9 px and its y is from 6 px
            // above up to y.
            if (ex >= x - 9 && ex <= x + 9 && ey <= y && ey >= y - 6)
            {
                transition(1, 1 + spawnFacing);
                return;
            }
        }
    }

    /**
     * Returns true if the point (hx, hy) hits this object.
     * Uses a 9-px X window (x ±9) and a Y band above y; always false in states 2 and 3.
     */
    final boolean canHit(int hx, int hy)
    {
        if (done) return false;
        if (state == 2 || state == 3) return false;
        if (hx < x - 9 || hx > x + 9) return false;
        // The triggered block is hit over a 10 px band; when idle the band is 5 px.
        if (state == 1) return hy <= y && hy >= y - 10;
        return hy <= y && hy >= y - 5;
    }

    final void reset()
    {
        done      = false;
        x         = spawnX;
        y         = spawnY;
        onLedge   = false;
        transition(0, 0 + spawnFacing);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bz");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
