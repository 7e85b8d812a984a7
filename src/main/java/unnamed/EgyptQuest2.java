/*
 * Shows a new GameScreen on each start; destroyApp releases that screen's resources and the
 * SpriteManager's, drops the screen, asks for garbage collection and then reports destruction.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class EgyptQuest2 extends FakeMIDlet {

    protected GameScreen screen;

    static {
        MultiME.classLoaded("EgyptQuest2");
    }

    public void startApp() {
        screen = new GameScreen(this);
        FakeDisplay.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.releaseResources();
        }
        // Runs even when no screen was ever created, since the manager is a shared instance.
        SpriteManager.getInstance().releaseAll();
        screen = null;
        System.gc();
        notifyDestroyed();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("EgyptQuest2");

    }

    public static void staticSuperCleaningRoutine() {

    }
}
