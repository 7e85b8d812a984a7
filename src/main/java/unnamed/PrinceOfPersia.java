/*
 * Builds the PrinceCanvas in the constructor, so it exists before any lifecycle call. startApp
 * stores this MIDlet in PrinceCanvas.game and then shows the canvas, pauseApp forwards to
 * pauseGame, and destroyApp clears the display and drops the canvas.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class PrinceOfPersia extends FakeMIDlet {
    static {
        MultiME.classLoaded("PrinceOfPersia");
    }

    static PrinceCanvas canvas = null;
    static PrinceOfPersia instance;
    static boolean bootInProgress = false;

    public static long buildStamp = 3021475;

    public PrinceOfPersia() {
        instance = this;
        canvas = new PrinceCanvas();
    }

    public final void startApp() {
        // Set before showCanvas runs, so the canvas already has its MIDlet when it is shown.
        PrinceCanvas.game = this;
        canvas.showCanvas();
    }

    protected final void pauseApp() {
        canvas.pauseGame();
    }

    protected final void destroyApp(boolean unconditional) {
        FakeDisplay.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        canvas = null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PrinceOfPersia");

        canvas = null;
        bootInProgress = false;
        buildStamp = 3021475;
    }

    public static void staticSuperCleaningRoutine() {
        canvas = null;
        instance = null;
        bootInProgress = false;
        buildStamp = 0;
    }
}
