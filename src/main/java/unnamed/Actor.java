package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Base of the prince and of every level piece: position, state, health and the animation that
 * /anim.dat describes. The file holds 84 sequences of 4 bytes (u16 first step, u8 step count, u8
 * flags with bit 0 = loops), then 336 steps of 8 bytes (u16 srcX, u16 srcY, u8 w, u8 h, s8 dx =
 * forward px per frame while the step shows, u8 frames, 0 meaning 1), all little-endian. An
 * actor's set is a run of sequences; its sequence numbers count from the first one of its set.
 */
public class Actor
{
    /** The set names that loadSheet knows, and the first anim.dat sequence of each set. */
    static String[] setNames;
    static int[] setBases;

    int x;          // world px
    int y;          // world px of the feet line
    int state;
    int health;
    int sequence;   // animation number within the actor's own set
    int animStep;   // step within the sequence
    int frame;      // frames since the sequence began
    int queuedState = -1;
    int stepCount;
    int facing;     // 0 faces +x, any other value faces left and is drawn mirrored
    int kind;       // PrinceCanvas.images slot the frames are cut from
    boolean done;
    boolean visible;
    boolean active;
    boolean collides;
    boolean falls;
    boolean wantsDeath;
    boolean invulnerable;
    int base = -1;  // first anim.dat sequence of the set, -1 for none
    int stepFrame;  // frames the current step has shown
    boolean finished;
    boolean halted;

    static
    {
        MultiME.classLoaded("Actor");
        setNames = new String[]{"Prince", "e", "d", "f", "b", "GuardSprites", "PotionSprites", "SwordSprites", "ExitSprites"};
        setBases = new int[]{0, 42, 55, 57, 65, 70, 71, 72, 73};
    }

    /** Takes the set called name ("" for none) and the two flags; the set's data is read later. */
    void loadSheet(String name, boolean collides, boolean falls)
    {
        base = -1;
        for (int i = 0; i < setNames.length; i++)
        {
            if (setNames[i].equals(name)) base = setBases[i];
        }
        this.collides = collides;
        this.falls = falls;
    }

    /** Shares the animation set of src and draws from the same image. */
    void setSprites(Actor src)
    {
        base = src.base;
        kind = src.kind;
    }

    void update()
    {
        tickState(1);
        if (!halted && !isAnimDone())
        {
            int dx = (byte) stepByte(6);
            int nx = x + (facing == 0 ? dx : -dx);
            if (dx != 0 && (!collides || PrinceCanvas.level.tileAt(nx, y - 12, true) == -1)) x = nx;
        }
        if (falls)
        {
            for (int i = 0; i < 6 && PrinceCanvas.level.tileAt(x, y + 1, true) == -1; i++) y++;
        }
    }

    void tickState(int steps)
    {
        for (; steps > 0 && !isAnimDone(); steps--)
        {
            frame++;
            int frames = stepByte(7);
            if (++stepFrame < frames) continue;
            stepFrame = 0;
            if (animStep + 1 < header(2))
            {
                animStep++;
            }
            else if ((header(3) & 1) != 0)
            {
                animStep = 0;
            }
            else
            {
                finished = true;
                if (queuedState != -1)
                {
                    int next = queuedState;
                    queuedState = -1;
                    transition(next, -1);
                }
            }
        }
    }

    /** Sets the state; anim != -1 also starts that animation from its first step. */
    void transition(int newState, int anim)
    {
        state = newState;
        if (anim != -1)
        {
            sequence = anim;
            resetFrame();
            halted = false;
        }
    }

    /** True once the last step of a non-looping sequence has run, and always without a set. */
    boolean isAnimDone()
    {
        return base < 0 || finished;
    }

    boolean isIdle()
    {
        return !active;
    }

    boolean interrupted()
    {
        return done || y > PrinceCanvas.level.floorY;
    }

    boolean isBlockedAhead()
    {
        return PrinceCanvas.level.tileAt(x + (facing == 0 ? 8 : -8), y - 12, true) != -1;
    }

    /** dx counts forward from the facing: true when there is no wall there and floor under it. */
    boolean canStep(int dx, int dy)
    {
        int nx = x + (facing == 0 ? dx : -dx);
        return PrinceCanvas.level.tileAt(nx, y + dy - 12, true) == -1 && PrinceCanvas.level.tileAt(nx, y + dy + 1, true) != -1;
    }

    void nudge(int dx, int dy)
    {
        x += facing == 0 ? dx : -dx;
        y += dy;
    }

    /** Stops the motion of the current sequence; the next animation moves again. */
    void clearPath()
    {
        halted = true;
    }

    void resetMotion()
    {
        clearPath();
    }

    void resetFrame()
    {
        animStep = 0;
        frame = 0;
        stepFrame = 0;
        finished = false;
    }

    void clearTarget()
    {
        if (PrinceCanvas.prince.attacker == this) PrinceCanvas.prince.attacker = null;
    }

    void hit()
    {
        health--;
        if (health <= 0) die();
    }

    void die()
    {
        health = 0;
        done = true;
    }

    void reset()
    {
    }

    /** Draws the current step with its bottom centre on the feet, dy px lower. */
    void draw(int dy)
    {
        if (done || base < 0) return;
        Graphics g = PrinceCanvas.graphics;
        g.setClip(0, 0, 176, 204);
        g.drawRegion(PrinceCanvas.images[kind], stepByte(0) | stepByte(1) << 8, stepByte(2) | stepByte(3) << 8,
                stepByte(4), stepByte(5), facing != 0 ? 2 : 0, x - PrinceCanvas.level.scrollX,
                y + 1 - PrinceCanvas.level.scrollY + dy, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private int header(int i)
    {
        return PrinceCanvas.animHeader[(base + sequence) * 4 + i] & 0xff;
    }

    private int stepByte(int i)
    {
        return PrinceCanvas.animData[((header(0) | header(1) << 8) + animStep) * 8 + i] & 0xff;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Actor");
        setNames = new String[]{"Prince", "e", "d", "f", "b", "GuardSprites", "PotionSprites", "SwordSprites", "ExitSprites"};
        setBases = new int[]{0, 42, 55, 57, 65, 70, 71, 72, 73};
    }

    public static void staticSuperCleaningRoutine()
    {
        setNames = null;
        setBases = null;
    }
}
