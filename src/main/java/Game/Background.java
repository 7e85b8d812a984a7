/*
 * Keeps one tiled image scrolling across the whole screen. load sets the image and resets the
 * offset, and setScroll sets the step and the period. update then moves the offset by the whole
 * periods that have passed, and paint covers the screen starting from that offset. All state is
 * static, so only one background is active at a time, and load and setScroll must run before
 * update or paint.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * One tile repeated over the whole screen, scrolling by (dx, dy) once per period.
 */
final class Background {
    private static Image tile;
    private static int offsetX, offsetY, dx, dy;
    private static long period, lastStep;

    static {
        MultiME.classLoaded("Game.Background");
    }

    static void load(int resId) {
        tile = ResourceReader.loadImage(resId);
        offsetX = offsetY = 0;
    }

    static void setScroll(int stepX, int stepY, long periodMs) {
        dx = stepX;
        dy = stepY;
        period = periodMs;
        lastStep = GameUtils.now();
    }

    /** Moves the offset once for every whole period since the last step, modulo the tile size. */
    static void update() {
        // Counts the whole periods that have passed, then moves lastStep forward by exactly that
        // much, so leftover time carries into the next call. Example: period 30 with 95 elapsed
        // gives 3 steps and keeps 5.
        int steps = (int) ((GameUtils.now() - lastStep) / period);
        lastStep += steps * period;
        // The remainder keeps the offset less than one tile from zero in either direction. Because
        // of that, paint's start one tile before the offset always lies left of the screen edge.
        offsetX = (offsetX + steps * dx) % tile.getWidth();
        offsetY = (offsetY + steps * dy) % tile.getHeight();
    }

    static void paint(Graphics g) {
        int w = tile.getWidth();
        int h = tile.getHeight();
        for (int y = offsetY - h; y < GameCanvas2.screenHeight; y += h) {
            for (int x = offsetX - w; x < GameCanvas2.screenWidth; x += w) {
                g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Game.Background");
        staticSuperCleaningRoutine();
    }

    public static void staticSuperCleaningRoutine() {
        tile = null;
        offsetX = offsetY = dx = dy = 0;
        period = lastStep = 0;
    }
}
