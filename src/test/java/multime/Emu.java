package multime;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Test helper: runs the program in MicroEmulator's Headless mode with the test's own class loader,
 * so the tests see the program's classes and statics.
 */
public final class Emu {
	public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT1 = -21, SOFT2 = -22;

	public interface Condition {
		boolean holds() throws Exception;
	}

	static boolean booted;

	public static synchronized void boot() {
		if (!booted) {
			MultiME.current = null;
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--device",
					"org/microemu/device/default/motorola.xml", "--propertiesjad", "app.jad", "multime.MultiME" });
			booted = true;
		}
		waitFor("the launcher list", new Condition() {
			public boolean holds() {
				return screen() instanceof List;
			}
		}, 5000);
	}

	public static Displayable screen() {
		return Display.getDisplay(MultiME.instance).getCurrent();
	}

	/** Chooses the game on the launcher's list, as Enter does, and waits until it runs. */
	public static FakeMIDlet launch(String name) {
		boot();
		quit();
		List list = (List) screen();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(name)) {
				list.setSelectedIndex(i, true);
			}
		}
		MultiME.instance.commandAction(List.SELECT_COMMAND, list);
		waitFor(name + " to start", new Condition() {
			public boolean holds() {
				return MultiME.current != null;
			}
		}, 5000);
		return MultiME.current;
	}

	/** Ends the running game, if any, and waits for the list. */
	public static void quit() {
		FakeMIDlet game = MultiME.current;
		if (game != null) {
			game.notifyDestroyed();
		}
		waitFor("the launcher list", new Condition() {
			public boolean holds() {
				return MultiME.current == null && screen() instanceof List;
			}
		}, 5000);
	}

	/** Presses and releases a key on the canvas, as the emulator's keyboard does. */
	public static void key(Displayable canvas, int code) {
		call(canvas, "keyPressed", code);
		call(canvas, "keyReleased", code);
	}

	/** Runs the action on the emulator's event thread, where keys and paints arrive, and waits for it. */
	public static void serially(final Runnable action) {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		Display.getDisplay(MultiME.instance).callSerially(new Runnable() {
			public void run() {
				try {
					action.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) {
				throw new AssertionError("timed out waiting for the event thread");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void call(Object target, String method, int code) {
		try {
			Method m = findMethod(target.getClass(), method);
			m.setAccessible(true);
			m.invoke(target, new Object[] { new Integer(code) });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Method findMethod(Class c, String name) throws NoSuchMethodException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, new Class[] { int.class });
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static void waitFor(String what, Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (!c.holds()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
