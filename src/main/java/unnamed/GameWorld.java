package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The game inside a level: the hero, the level's objects from /c.bin, the camera and the health
 * bar. PrinceGame owns the map, the sheets, the keys and the screens around a level.
 */
public class GameWorld {

    // Kinds of /c.bin objects
    static final int EXIT = 0;
    static final int SANDMAN = 1;
    static final int FIRE = 2;
    static final int WATER = 3;
    static final int HINT = 4;

    static int cameraX;
    static int cameraY;
    static boolean showIcon;
    static Hero player;
    static Animation[] animations;

    int startX;
    int startY;
    int[] kind;
    int[] startObjectX;
    int[] objectX;
    int[] objectY;
    int[] param;
    // 1 or -1: walking direction of a sandman (1 for the others); 0: removed (killed, hint shown)
    int[] direction;
    int ticks;
    boolean finished;

    static {
        MultiME.classLoaded("GameWorld");
        showIcon = false;
    }

    public GameWorld() {
    }

    /**
     * Reads one /c.bin entry of length bytes: u16 startX, startY, count, then per object u16 kind,
     * x, y, param. Throws on short or bad data, so PrinceGame goes back to the menu.
     */
    final int loadLevel(DataInputStream in, int length) throws IOException {
        if (length < 6) {
            throw new IOException("short level");
        }
        startX = in.readUnsignedShort();
        startY = in.readUnsignedShort();
        int count = in.readUnsignedShort();
        if (6 + count * 8 > length) {
            throw new IOException("short level");
        }
        kind = new int[count];
        startObjectX = new int[count];
        objectX = new int[count];
        objectY = new int[count];
        param = new int[count];
        direction = new int[count];
        for (int i = 0; i < count; i++) {
            kind[i] = in.readUnsignedShort();
            startObjectX[i] = in.readUnsignedShort();
            objectY[i] = in.readUnsignedShort();
            param[i] = in.readUnsignedShort();
            if (kind[i] > HINT || kind[i] == HINT && param[i] >= PrinceGame.texts.length) {
                throw new IOException("bad object");
            }
        }
        in.skipBytes(length - 6 - count * 8);
        return length;
    }

    /**
     * Puts the hero at the start and every object at its place.
     */
    final void init() {
        player = new Hero(startX, startY);
        for (int i = 0; i < kind.length; i++) {
            objectX[i] = startObjectX[i];
            direction[i] = 1;
        }
        ticks = 0;
        finished = false;
        moveCamera();
    }

    final void update() {
        if (player == null || finished) {
            return;
        }
        ticks++;
        boolean attack = player.update();
        if (attack) {
            PrinceGame.playSound(1, 1);
        }
        for (int i = 0; i < kind.length && !finished; i++) {
            if (direction[i] == 0) {
                continue;
            }
            int dx = objectX[i] - player.x;
            int dy = objectY[i] - player.y;
            switch (kind[i]) {
                case EXIT:
                    if (dx >= -8 && dx <= 8 && dy >= -16 && dy <= 16) {
                        finished = true;
                        Pop2MIDlet.gameLoop.finishLevel(true);
                    }
                    break;

                case SANDMAN:
                    // The attack reaches 24 pixels in front at the same height.
                    if (attack && dy > -16 && dy < 16
                            && (player.facing == 1 ? dx >= 0 && dx <= 24 : dx <= 0 && dx >= -24)) {
                        direction[i] = 0;
                        break;
                    }
                    objectX[i] += direction[i] * 2;
                    if (objectX[i] - startObjectX[i] >= 32 || startObjectX[i] - objectX[i] >= 32) {
                        direction[i] = -direction[i];
                    }
                    touch(i, Hero.HEIGHT);
                    break;

                case FIRE:
                    touch(i, 12);
                    break;

                case HINT:
                    if (PrinceGame.hintsOn != 0 && dx >= -8 && dx <= 8) {
                        direction[i] = 0;
                        PrinceGame.currentHint = param[i];
                        PrinceGame.hintLine = 0;
                        PrinceGame.hintWaitUntil = PrinceGame.frameStart + 1000L;
                    }
                    break;
            }
        }
        moveCamera();
    }

    /**
     * Hurts the hero when its box meets the object's 12-pixel-wide box of the given height. Health
     * 0 fails the level.
     */
    private void touch(int i, int height) {
        if (player.safeTicks > 0) {
            return;
        }
        int dx = objectX[i] - player.x;
        if (dx <= -Hero.WIDTH || dx >= Hero.WIDTH || objectY[i] - height >= player.y || player.y - Hero.HEIGHT >= objectY[i]) {
            return;
        }
        player.health--;
        player.safeTicks = 14;
        PrinceGame.hurtCount++;
        PrinceGame.playSound(0, 1);
        if (player.health <= 0) {
            finished = true;
            Pop2MIDlet.gameLoop.finishLevel(false);
        }
    }

    /**
     * Centres the view on the hero, kept inside the map.
     */
    private static void moveCamera() {
        cameraX = clamp(player.x - 88, PrinceGame.mapWidth * PrinceGame.tileWidth - 176);
        cameraY = clamp(player.y - Hero.HEIGHT / 2 - 102, PrinceGame.mapHeight * PrinceGame.tileHeight - 204);
    }

    private static int clamp(int value, int max) {
        if (value > max) {
            value = max;
        }
        return value < 0 ? 0 : value;
    }

    /**
     * Draws the objects, the hero and the health squares over the map PrinceGame has drawn.
     */
    final void paint() {
        Graphics g = PrinceGame.screen;
        g.setClip(0, 0, 176, 204);
        if (player == null) {
            return;
        }
        for (int i = 0; i < kind.length; i++) {
            if (direction[i] != 0 && kind[i] >= SANDMAN && kind[i] <= WATER) {
                draw(g, 6 + kind[i], ticks, objectX[i], objectY[i], direction[i] < 0);
            }
        }
        // The hero blinks while it cannot be hurt.
        if (player.safeTicks % 2 == 0) {
            draw(g, player.action, player.frame, player.x, player.y, player.facing == 0);
        }
        g.setColor(0xff0000);
        for (int i = 0; i < player.health; i++) {
            g.fillRect(4 + 10 * i, 192, 8, 8);
        }
    }

    private static void draw(Graphics g, int id, int frame, int x, int y, boolean mirror) {
        if (animations != null && id < animations.length && animations[id] != null) {
            animations[id].draw(g, frame, x - cameraX, y - cameraY, mirror);
        }
    }

    final void reset() {
        player = null;
        kind = null;
    }

    static int column(int x) {
        return x < 0 ? -1 : x / PrinceGame.tileWidth;
    }

    static int row(int y) {
        return y < 0 ? -1 : y / PrinceGame.tileHeight;
    }

    static boolean isLadderAt(int x, int y) {
        return PrinceGame.getTileType(column(x), row(y)) == 1;
    }

    /**
     * True when a solid tile (type 3, also outside the map) lies in the hero's box with its bottom
     * centre at x, y.
     */
    static boolean blocked(int x, int y) {
        int right = column(x + Hero.WIDTH / 2 - 1);
        int bottom = row(y - 1);
        for (int c = column(x - Hero.WIDTH / 2); c <= right; c++) {
            for (int r = row(y - Hero.HEIGHT); r <= bottom; r++) {
                if (PrinceGame.getTileType(c, r) == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Standing on solid ground, or on the top of a ladder (a ladder cell with no ladder above).
     */
    static boolean supported(int x, int y) {
        if (blocked(x, y + 1)) {
            return true;
        }
        int c = column(x);
        int r = row(y);
        return y % PrinceGame.tileHeight == 0 && PrinceGame.getTileType(c, r) == 1 && PrinceGame.getTileType(c, r - 1) != 1;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("GameWorld");
        cameraX = 0;
        cameraY = 0;
        showIcon = false;
        player = null;
        animations = null;
    }

    public static void staticSuperCleaningRoutine() {
        cameraX = 0;
        cameraY = 0;
        showIcon = false;
        player = null;
        animations = null;
    }
}
