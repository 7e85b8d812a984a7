package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * CMidlet's canvas. init reads the frame caches and sprites from /sprites.bin through the static
 * readers that Sprite and SpriteFrameCache use, then a loop steps the first sprite through its
 * frames. LEFT/RIGHT draw it mirrored / normal; a soft key ends the game.
 */
public class CMidletCanvas extends Canvas implements Runnable {
    static Graphics graphics;
    static Image[] images;
    static SpriteFrameCache[] frameCaches;
    static DataInputStream in;
    static Sprite[] sprites;
    static int frame;
    static boolean mirrored;
    static boolean exitRequested;
    static volatile boolean running;
    static Thread loop;

    static {
        MultiME.classLoaded("GameCanvas2");
    }

    public CMidletCanvas() {
    }

    /** Loads /sprites.bin and starts the loop. A missing or unreadable file ends the game. */
    public void init() {
        try {
            InputStream stream = MultiME.getResourceAsStream(CMidletCanvas.class, "/sprites.bin", "GameCanvas2");
            if (stream == null) {
                throw new IOException("not found: /sprites.bin");
            }
            in = new DataInputStream(stream);
            int n = readShort();
            images = new Image[n];
            frameCaches = new SpriteFrameCache[n];
            for (int i = 0; i < n; i++) {
                frameCaches[i] = new SpriteFrameCache();
                frameCaches[i].load();
                // Reserves the cache's frames in slot 0; resetCache then allocates the slot.
                frameCaches[i].createFrames(0, 100);
            }
            SpriteFrameCache.resetCache(0, -1);
            Sprite[] loaded = new Sprite[readShort()];
            for (int i = 0; i < loaded.length; i++) {
                loaded[i] = new Sprite();
                loaded[i].load();
            }
            in.close();
            sprites = loaded;
        } catch (Exception e) {
            throw new RuntimeException("sprites.bin: " + e);
        } finally {
            in = null;
        }
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    static short readShort() throws IOException {
        return in.readShort();
    }

    static byte readByte() throws IOException {
        return in.readByte();
    }

    static void readBytes(byte[] b) throws IOException {
        in.readFully(b);
    }

    static int readInt() throws IOException {
        return in.readInt();
    }

    /** Paints, waits and steps the frame until the game ends; a soft key ends it from here. */
    public void run() {
        while (running) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                // the loop tests running again
            }
            frame = (frame + 1) % sprites[0].partCounts.length;
        }
        if (exitRequested) {
            CMidlet.instance.destroyApp(true);
        }
    }

    protected void paint(Graphics g) {
        graphics = g;
        // Sizes are read here: init runs before CMidlet sets full-screen mode.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (sprites != null) {
            // The centre of the 176 by 204 area that drawFrame clips to.
            sprites[0].drawFrame(frame, 88, 102, mirrored);
        }
    }

    protected void keyPressed(int keyCode) {
        // The soft keys of the full-screen canvas.
        if (keyCode == -21 || keyCode == -22) {
            exitRequested = true;
            running = false;
            return;
        }
        int action = getGameAction(keyCode);
        if (action == LEFT) {
            mirrored = true;
        } else if (action == RIGHT) {
            mirrored = false;
        }
    }

    // Re-runs the static initializer
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("GameCanvas2");
    }

    // Stops the loop (unless this is the loop's own thread, ending the game) and resets the statics
    public static void staticSuperCleaningRoutine() {
        running = false;
        Thread t = loop;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                // the statics are reset anyway
            }
        }
        graphics = null;
        images = null;
        frameCaches = null;
        in = null;
        sprites = null;
        loop = null;
        frame = 0;
        mirrored = false;
        exitRequested = false;
    }
}
