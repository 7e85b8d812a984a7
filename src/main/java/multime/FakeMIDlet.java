package multime;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet of one game inside the launcher. MultiME calls the lifecycle methods; notifyDestroyed
 * hands the screen back to the launcher's list.
 */
public abstract class FakeMIDlet {
	boolean ended;
	boolean paused;

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** Ends the game; only the first call counts. */
	public final void notifyDestroyed() {
		synchronized (this) {
			if (ended) {
				return;
			}
			ended = true;
		}
		MultiME.gameEnded(this);
	}

	public final void notifyPaused() {
		paused = true;
	}

	public final String getAppProperty(String key) {
		return MultiME.instance.getAppProperty(key);
	}
}
