/*
 * Every startApp builds a new Game, shows state 1 for about two seconds, then shows state 12 while
 * loadResources runs, and ends in state 4. destroyApp cleans up the screen and clears the shared
 * TypeRegistry.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class EgyptQuest extends FakeMIDlet {

    protected Game screen;

    static {
        MultiME.classLoaded("EgyptQuest");
    }

    public void startApp() {
        screen = new Game(this);
        FakeDisplay.getDisplay(this).setCurrent(screen);
        screen.setState(1);
        screen.repaint();
        try {
            // wait needs this object's monitor, hence the synchronized block; an interrupt only
            // cuts the pause short.
            synchronized (this) {
                this.wait(2000);
            }
        } catch (InterruptedException iE) {
        }
        screen.setState(12);
        screen.repaint();
        screen.loadResources();
        screen.setState(4);
        screen.repaint();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.cleanup();
        }
        TypeRegistry.getInstance().clearAll();
        screen = null;
        notifyDestroyed();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("EgyptQuest");

    }

    public static void staticSuperCleaningRoutine() {

    }
}
