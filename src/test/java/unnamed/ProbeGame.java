package unnamed;

import multime.FakeMIDlet;
import multime.MultiME;

/** Test game for the launcher's own tests: counts its starts in a static the hooks reset. */
public class ProbeGame extends FakeMIDlet {
	public static int starts;
	public static boolean destroyed;

	static {
		MultiME.classLoaded("ProbeGame");
	}

	protected void startApp() {
		starts++;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		destroyed = true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ProbeGame");
		starts = 0;
	}

	public static void staticSuperCleaningRoutine() {
		starts = -1;
	}
}
