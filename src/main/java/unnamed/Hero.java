package unnamed;

/**
 * The player inside a level. x, y is the bottom centre of its 12x30 box in map pixels. It reads
 * PrinceGame's key slots: 0 up ('2' jump, climb up), 1 down ('8' climb down), 2 left, 3 right (3 = double
 * tap, run), 4 attack ('5').
 */
public class Hero {

    static final int WIDTH = 12;
    static final int HEIGHT = 30;

    int x;
    int y;
    int vy;
    int health;
    // 1 right, 0 left
    int facing;
    // Animation id of a.bin: 0 stand, 1 walk, 2 jump, 3 climb, 4 attack, 5 hurt, 6 pose
    int action;
    // An action set from outside holds until the next movement key.
    boolean actionHeld;
    int frame;
    int attackTicks;
    // Ticks left in which the hero cannot be hurt again
    int safeTicks;

    Hero(int x, int y) {
        this.x = x;
        this.y = y;
        health = 3;
        facing = 1;
    }

    final void setAction(int action, int facing) {
        this.action = action;
        this.facing = facing;
        actionHeld = true;
        frame = 0;
    }

    /**
     * One 70 ms tick: walk or run, climb, jump and fall, attack. Returns true on an attack.
     */
    final boolean update() {
        byte[] keys = PrinceGame.keyState;
        boolean attack = false;
        for (int i = 0; i <= 4; i++) {
            if (keys[i] >= 1) {
                actionHeld = false;
            }
        }
        frame++;
        if (attackTicks > 0) {
            attackTicks--;
        }
        if (safeTicks > 0) {
            safeTicks--;
        }
        int next = 0;
        int dx = 0;
        if (keys[2] >= 1) {
            dx = keys[2] == 3 ? -8 : -4;
            facing = 0;
        } else if (keys[3] >= 1) {
            dx = keys[3] == 3 ? 8 : 4;
            facing = 1;
        }
        if (dx != 0) {
            next = 1;
            moveX(dx);
        }
        boolean ladder = GameWorld.isLadderAt(x, y - HEIGHT / 2) || GameWorld.isLadderAt(x, y - 1);
        boolean supported = GameWorld.supported(x, y);
        if (keys[1] >= 1 && (ladder || GameWorld.isLadderAt(x, y))) {
            // Down climbs, also from the top of a ladder.
            vy = 0;
            moveY(4, false);
            next = 3;
        } else if (ladder) {
            vy = 0;
            if (keys[0] >= 1) {
                moveY(-4, false);
                next = 3;
            } else if (!supported) {
                next = 3;
            }
        } else {
            if (supported && vy >= 0) {
                vy = 0;
                if (keys[0] >= 1) {
                    vy = -10;
                }
            } else {
                vy += 2;
                if (vy > 12) {
                    vy = 12;
                }
            }
            if (vy != 0) {
                if (!moveY(vy, true)) {
                    vy = 0;
                }
                next = 2;
            }
        }
        if (keys[4] == 1 && attackTicks == 0) {
            attackTicks = 4;
            attack = true;
        }
        if (attackTicks > 0) {
            next = 4;
        } else if (safeTicks > 8) {
            next = 5;
        }
        if (!actionHeld) {
            if (next != action) {
                frame = 0;
            }
            action = next;
        }
        return attack;
    }

    /**
     * Moves one pixel at a time until a solid tile stops the box. Returns false when stopped.
     */
    private boolean moveX(int dx) {
        int step = dx > 0 ? 1 : -1;
        for (; dx != 0; dx -= step) {
            if (GameWorld.blocked(x + step, y)) {
                return false;
            }
            x += step;
        }
        return true;
    }

    /**
     * A fall (land) also stops on the top of a ladder.
     */
    private boolean moveY(int dy, boolean land) {
        int step = dy > 0 ? 1 : -1;
        for (; dy != 0; dy -= step) {
            if (GameWorld.blocked(x, y + step) || land && step > 0 && GameWorld.supported(x, y)) {
                return false;
            }
            y += step;
        }
        return true;
    }
}
