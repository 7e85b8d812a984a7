/*
 * Creates the PrinceGame once, shows it and runs it on its own thread, so later starts find
 * gameLoop set and do nothing. pauseApp forwards to pause. Any Exception or Error during creation
 * ends the app through destroyApp, which is empty, and notifyDestroyed.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class Pop2MIDlet extends FakeMIDlet {

    static {
        MultiME.classLoaded("Pop2MIDlet");
    }

    static FakeDisplay display = null;
    static PrinceGame gameLoop = null;

    public static long buildStamp = 22002973;

    protected final void startApp() {
        try {

            if (gameLoop == null) {
                gameLoop = new PrinceGame(this);
                FakeDisplay.getDisplay(this).setCurrent(gameLoop);
                // The game object is both the displayable and the Runnable of its loop thread.
                new Thread(gameLoop).start();
            }
        } catch (Exception e) {
            this.destroyApp(false);
            this.notifyDestroyed();
        } catch (Error err) {
            this.destroyApp(false);
            this.notifyDestroyed();
        }
    }

    protected final void pauseApp() {
        if (gameLoop != null) {
            gameLoop.pause();
        }
    }

    protected final void destroyApp(boolean unconditional) {

    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Pop2MIDlet");

        display = null;
        gameLoop = null;
        buildStamp = 22002973;
    }

    public static void staticSuperCleaningRoutine() {
        display = null;
        gameLoop = null;
        buildStamp = 0;
    }
}
