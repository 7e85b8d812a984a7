/*
 * Starts the app on a single canvas: the constructor publishes the MIDlet in instance, the first
 * startApp creates and initialises the CMidletCanvas, and every startApp shows it again.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class CMidlet extends FakeMIDlet {
    static {
        MultiME.classLoaded("CMidlet");
    }

    public static CMidlet instance = null;
    public static CMidletCanvas canvas = null;

    public CMidlet() {
        instance = this;
    }

    public final void startApp() {
        if (canvas == null) {
            canvas = new CMidletCanvas();
            canvas.init();
            // Full-screen mode is turned on only when the MIDlet-Icon app property is present.
            canvas.setFullScreenMode(this.getAppProperty("MIDlet-Icon") != null);
        }
        FakeDisplay.getDisplay(instance).setCurrent(canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("CMidlet");

        instance = null;
        canvas = null;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        canvas = null;
    }
}
