package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A game's view of the one real Display. A null screen, or any screen set after the game ended,
 * is ignored, so the launcher's list stays in front.
 */
public class FakeDisplay {
	private final FakeMIDlet owner;

	private FakeDisplay(FakeMIDlet owner) {
		this.owner = owner;
	}

	public static FakeDisplay getDisplay(FakeMIDlet m) {
		return new FakeDisplay(m);
	}

	private static Display real() {
		return Display.getDisplay(MultiME.instance);
	}

	public void setCurrent(Displayable d) {
		if (d == null || owner.ended) {
			return;
		}
		real().setCurrent(d);
	}

	public Displayable getCurrent() {
		return real().getCurrent();
	}

	public boolean vibrate(int duration) {
		return real().vibrate(duration);
	}

	public void callSerially(Runnable r) {
		real().callSerially(r);
	}

	public int numColors() {
		return real().numColors();
	}
}
