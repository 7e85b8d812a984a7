/*
 * Launches CMidlet from the list and checks its canvas by its pixels. The test paints the canvas
 * itself on the event thread and matches the result against four frame patterns, either normal or
 * mirrored. Key presses check the mirroring and the soft key's exit. A scan of every live thread's
 * stack counts the canvas loops, which shows that a restart leaves exactly one. The statics
 * CMidletCanvas.loop, CMidletCanvas.running and CMidlet.canvas are read to check shutdown and
 * restart, and tearDown quits after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import multime.Emu;
import multime.MultiME;

import org.junit.After;
import org.junit.Test;

public class CMidletTest {
    // Colours of frames 0-3 in sprites.bin: a 4-px bar at columns 4k..4k+3 of a 16x16 frame.
    private static final int[] COLOURS = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };

    @After
    public void tearDown() {
        Emu.quit();
    }

    private static CMidletCanvas start() {
        Emu.launch("CMidlet");
        // launch returns as soon as the game is current, but the canvas may become the screen a
        // little later, so there is a second wait.
        Emu.waitFor("the canvas", () -> Emu.screen() instanceof CMidletCanvas, 5000);
        return (CMidletCanvas) Emu.screen();
    }

    /** Paints the canvas on the event thread, where the loop's paints run too, and returns its pixels. */
    private static int[] shot(CMidletCanvas canvas) {
        // The image must be all black except for the 16x16 frame, so its size sets which pixels
        // are checked.
        Image image = Image.createImage(176, 204);
        boolean[] done = new boolean[1];
        // The paint runs through callSerially so that it cannot interleave with the loop's own
        // paints. done is polled because callSerially returns before the paint has run.
        Display.getDisplay(MultiME.instance).callSerially(() -> {
            canvas.paint(image.getGraphics());
            done[0] = true;
        });
        Emu.waitFor("a paint", () -> done[0], 5000);
        int[] rgb = new int[176 * 204];
        // getRGB fills rgb row by row with a scan length of 176, so index i is the pixel at x = i
        // % 176, y = i / 176.
        image.getRGB(rgb, 0, 176, 0, 0, 176, 204);
        return rgb;
    }

    /** The frame shown: every pixel must be black but the bar of one frame, drawn 16x16 at (80,94). */
    private static int shownFrame(CMidletCanvas canvas, boolean mirrored) {
        int[] rgb = shot(canvas);
        // Tries frames 0 to 3 in turn and returns the first whose every pixel matches. The first
        // wrong pixel ends that try.
        for (int k = 0; k < 4; k++) {
            boolean matches = true;
            for (int i = 0; i < rgb.length && matches; i++) {
                // x and y are taken relative to the frame's corner at (80,94). A mirrored frame
                // reads its columns from the right. For example, screen pixel (81,100) gives x=1
                // and y=6: unmirrored, column 1 is in bar 0; mirrored, column 14 is in bar 3.
                int x = i % 176 - 80;
                int y = i / 176 - 94;
                int column = mirrored ? 15 - x : x;
                boolean bar = x >= 0 && x < 16 && y >= 0 && y < 16 && column / 4 == k;
                // The alpha byte is masked off, so only the RGB value is compared.
                matches = (rgb[i] & 0xFFFFFF) == (bar ? COLOURS[k] : 0);
            }
            if (matches) {
                return k;
            }
        }
        // fail throws, so the return below is never reached.
        fail("no frame " + (mirrored ? "mirrored" : "normal") + " on the screen");
        return -1;
    }

    /**
     * Counts the stack frames, across all live threads, that are inside CMidletCanvas.run. The
     * test treats each count as one running loop.
     */
    private static int loopsRunning() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(CMidletCanvas.class.getName()) && e.getMethodName().equals("run")) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void startShowsTheSpriteDecodedAndSteppingThroughItsFrames() {
        CMidletCanvas canvas = start();
        Set<Integer> seen = new HashSet<>();
        // seen.add is true only for a frame not seen before. The condition therefore keeps polling
        // until four different frames have been painted. A paint that matches no frame fails the
        // test at once.
        Emu.waitFor("all four frames", () -> seen.add(shownFrame(canvas, false)) && seen.size() == 4, 5000);
    }

    @Test
    public void leftMirrorsTheSpriteAndRightTurnsItBack() {
        CMidletCanvas canvas = start();
        // After LEFT only a mirrored frame may match, and after RIGHT only a normal one.
        Emu.key(canvas, Emu.LEFT);
        shownFrame(canvas, true);
        Emu.key(canvas, Emu.RIGHT);
        shownFrame(canvas, false);
    }

    @Test
    public void softKeyEndsTheGameAndItsLoop() throws Exception {
        CMidletCanvas canvas = start();
        // The thread is saved before the soft key, so that it can still be joined after the game
        // has ended.
        Thread loop = CMidletCanvas.loop;
        Emu.key(canvas, Emu.SOFT2);
        Emu.waitFor("the launcher list", () -> Emu.screen() instanceof List, 5000);
        loop.join(1000);
        assertFalse(loop.isAlive());
        // After the end, the static canvas is null and no thread is left inside the canvas's run.
        assertNull(CMidlet.canvas);
        assertEquals(0, loopsRunning());
    }

    @Test
    public void secondStartIsFreshWithOneLoopAndNoError() throws Exception {
        // The game's output is captured for the whole test and must stay empty, so the restart
        // must print no error. MultiME.out is restored in the finally block even if an assertion
        // fails.
        PrintStream out = MultiME.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        MultiME.out = new PrintStream(printed, true);
        try {
            CMidletCanvas first = start();
            Thread firstLoop = CMidletCanvas.loop;
            // LEFT leaves the first run mirrored. Seeing an unmirrored frame in the second run
            // shows that its state starts fresh instead of being carried over.
            Emu.key(first, Emu.LEFT);
            Emu.quit();
            CMidletCanvas second = start();
            assertNotSame(first, second);
            assertFalse(firstLoop.isAlive());
            shownFrame(second, false);
            assertEquals(1, loopsRunning());
        } finally {
            MultiME.out = out;
        }
        assertEquals("", printed.toString());
        // After the restart, running is true for the new canvas's loop.
        assertTrue(CMidletCanvas.running);
    }
}
