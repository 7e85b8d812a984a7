package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The player, driven by PrinceCanvas's key flags. His sequence number is his state: 0 stand,
 * 1 walk, 11 dying, 19 strike, 20 crouch, 21 jump, 40 leaving by the exit.
 */
public class Prince extends Actor
{
    int spawnX;
    int spawnY;
    int spawnFacing;
    boolean letterbox;    // the bars close in while true
    boolean cheatEnabled; // no health display and no damage
    boolean armed;        // sword drawn
    boolean disarmed;     // the sword is put away on the next update
    boolean attacking;
    Chaser attacker;

    static
    {
        MultiME.classLoaded("Prince");
    }

    public Prince(boolean useSheet)
    {
        loadSheet(useSheet ? "Prince" : "", true, true);
        active = true;
    }

    final void update()
    {
        if (disarmed)
        {
            armed = false;
            disarmed = false;
        }
        if (PrinceCanvas.keyZero)
        {
            PrinceCanvas.keyZero = false;
            armed = !armed;
        }
        boolean free = state == 0 || state == 1 || state == 20 || isAnimDone() && state != 11 && state != 40;
        if (free && PrinceCanvas.level.tileAt(x, y + 1, true) != -1) control();
        // The jump carries him forward over gaps and up, then gravity takes over again.
        falls = state != 21 || isAnimDone();
        super.update();
        if (state == 21 && !isAnimDone()) y += frame <= 4 ? -4 : 4;
        if (state == 19 && animStep == 2 && stepFrame == 0)
        {
            // The blow lands on the first guard within reach in front of him.
            Actor guard = guardAhead(36);
            if (guard != null) guard.hit();
        }
        attacking = state == 19;
        letterbox = state == 40;
        if (y > PrinceCanvas.level.floorY && state != 11)
        {
            if (cheatEnabled) restart();
            else die();
        }
    }

    private void control()
    {
        int next = 0;
        if (PrinceCanvas.keyUp && PrinceCanvas.keyFire)
        {
            next = 21;
        }
        else if (PrinceCanvas.keyOk && armed)
        {
            next = 19;
        }
        else if (PrinceCanvas.keyDown)
        {
            next = 20;
        }
        else if (PrinceCanvas.keyLeft || PrinceCanvas.keyRight)
        {
            facing = PrinceCanvas.keyLeft ? 8192 : 0;
            // A guard in his way stops him.
            next = guardAhead(16) == null ? 1 : 0;
        }
        if (next != state || isAnimDone()) transition(next, next);
    }

    /** The first live guard within reach px in front of him, or null. */
    private Actor guardAhead(int reach)
    {
        for (int i = 1; i < PrinceCanvas.level.actorCount; i++)
        {
            Actor actor = PrinceCanvas.level.actors[i];
            int ahead = facing == 0 ? actor.x - x : x - actor.x;
            if (actor instanceof Chaser && !actor.done && actor.health > 0 && ahead >= 0 && ahead <= reach
                    && actor.y > y - 3 && actor.y < y + 3) return actor;
        }
        return null;
    }

    final void hit()
    {
        if (cheatEnabled) return;
        health--;
        if (health <= 0) die();
    }

    final void die()
    {
        health = 0;
        transition(11, 11);
    }

    /** A guard's blow. */
    final void strike()
    {
        hit();
    }

    /** A guard knocks the sword out of his hand. */
    final void dropItem()
    {
        armed = false;
    }

    /** Draws his health; once the dying animation is over the level restarts him. */
    final void updateStatus()
    {
        Graphics g = PrinceCanvas.graphics;
        g.setClip(0, 0, 176, 204);
        g.setColor(200, 0, 0);
        for (int i = 0; i < health; i++)
        {
            g.fillRect(4 + 9 * i, 8, 6, 6);
        }
        if (health <= 0 && isAnimDone()) PrinceCanvas.gameState = 10;
    }

    /** Back to the level start with full health; every other actor of the level is reset. */
    final void restart()
    {
        x = spawnX;
        y = spawnY;
        facing = spawnFacing;
        health = 3;
        armed = false;
        attacker = null;
        transition(0, 0);
        for (int i = 1; i < PrinceCanvas.level.actorCount; i++)
        {
            PrinceCanvas.level.actors[i].reset();
        }
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Prince");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
