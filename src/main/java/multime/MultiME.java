/*
 * Runs several games inside one MIDlet. startApp shows a list, and choosing an entry loads the
 * class unnamed.<name> as a FakeMIDlet on a new thread; pause, resume and destroy of the host are
 * passed on to that game. Classes that call classLoaded are recorded, and their static reset hooks
 * run by reflection before each launch and after each game ends. gameId, set at launch, prefixes
 * resource paths and record store names, so each game sees its own files and stores. Only one game
 * runs at a time: a choice is ignored while current is set, and gameEnded clears current and shows
 * the list again.
 */
package multime;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

/**
 * The one real MIDlet: a list of the games. The chosen game runs on its own thread; its files come
 * from its own resource folder and its record stores carry its name.
 */
public class MultiME extends MIDlet implements CommandListener {
	public static final String[] GAMES = { "Tank", "PrinceOfPersia", "Pop2MIDlet", "EgyptQuest", "EgyptQuest2",
			"GameMidlet", "CMidlet" };

	public static PrintStream out = System.out;
	public static MultiME instance;

	/**
	 * Empty until the first launch, so lookups then use paths from the root.
	 */
	static String gameId = "";
	static FakeMIDlet current;
	/**
	 * Each Class is held once. The Vector has its own lock because classLoaded can be called from
	 * a game thread while runHooks reads the list.
	 */
	private static final Vector loadedClasses = new Vector();

	private List list;
	private final Command exitCommand = new Command("EXIT", Command.EXIT, 1);

	public MultiME() {
		instance = this;
	}

	protected void startApp() {
		// The first start builds and shows the list. Later calls, such as a resume after a pause,
		// run the current game's startApp again on a new thread.
		if (list == null) {
			list = new List("Games", List.IMPLICIT, GAMES, null);
			list.addCommand(exitCommand);
			list.setCommandListener(this);
			Display.getDisplay(this).setCurrent(list);
			return;
		}
		final FakeMIDlet game = current;
		if (game != null) {
			new Thread() {
				public void run() {
					try {
						game.paused = false;
						game.startApp();
					} catch (Throwable t) {
						fail(game, t);
					}
				}
			}.start();
		}
	}

	protected void pauseApp() {
		FakeMIDlet game = current;
		if (game != null) {
			game.pauseApp();
		}
	}

	protected void destroyApp(boolean unconditional) {
		FakeMIDlet game = current;
		if (game != null) {
			try {
				// The game is always destroyed unconditionally, and any error is logged so the
				// host can still go on.
				game.destroyApp(true);
			} catch (Throwable t) {
				out.println(t);
				t.printStackTrace();
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (c == List.SELECT_COMMAND && current == null) {
			startGame(GAMES[list.getSelectedIndex()]);
		}
	}

	/** Starts the game whose MIDlet class is unnamed.name, on a new thread. */
	static synchronized void startGame(final String name) {
		// The reset hooks run before the new game class is created, so statics left by an earlier
		// run are restored first; only classes recorded so far take part.
		runHooks("staticClinitSuperClone");
		gameId = name;
		new Thread() {
			public void run() {
				FakeMIDlet game = null;
				try {
					game = (FakeMIDlet) Class.forName("unnamed." + name).newInstance();
					synchronized (MultiME.class) {
						// A game that ended during construction never becomes current.
						// gameEnded(null) then finds current null, shows the list and cleans the
						// statics.
						current = game.ended ? null : game;
					}
					if (game.ended) {
						gameEnded(null);
						return;
					}
					game.startApp();
				} catch (Throwable t) {
					fail(game, t);
				}
			}
		}.start();
	}

	private static void fail(FakeMIDlet game, Throwable t) {
		out.println(t);
		t.printStackTrace();
		if (game != null) {
			// A failed game ends through notifyDestroyed, the same path as a normal exit. With no
			// game object, such as when the class is not found, gameEnded(null) is called instead.
			game.notifyDestroyed();
		} else {
			gameEnded(null);
		}
	}

	/** Called from notifyDestroyed: the list comes back and the statics are cleaned. */
	static synchronized void gameEnded(FakeMIDlet g) {
		// A call for a game that is not current does nothing, so the list and the cleaning happen
		// once per game.
		if (g != current) {
			return;
		}
		current = null;
		Display.getDisplay(instance).setCurrent(instance.list);
		runHooks("staticSuperCleaningRoutine");
	}

	private static void runHooks(String hook) {
		Class[] classes;
		synchronized (loadedClasses) {
			// The classes are copied under the lock and the hooks run outside it, so a hook that
			// causes new classes to call classLoaded neither blocks nor changes this loop.
			classes = new Class[loadedClasses.size()];
			loadedClasses.copyInto(classes);
		}
		for (int i = 0; i < classes.length; i++) {
			try {
				// getDeclaredMethod looks only at the class itself; a class without the hook logs
				// the error and the loop goes on.
				Method m = classes[i].getDeclaredMethod(hook, new Class[0]);
				m.setAccessible(true);
				m.invoke(null, new Object[0]);
			} catch (Throwable t) {
				out.println(classes[i].getName() + "." + hook + ": " + t);
			}
		}
	}

	/** Records the calling class, whose static hooks run when a game ends and before one starts. */
	public static void classLoaded(String tag) {
		// Frame 1 of the stack is the caller of classLoaded, so the class that gets recorded is
		// the one that called it; the tag appears only in the error message.
		String name = new Throwable().getStackTrace()[1].getClassName();
		try {
			Class c = Class.forName(name);
			synchronized (loadedClasses) {
				if (!loadedClasses.contains(c)) {
					loadedClasses.addElement(c);
				}
			}
		} catch (Throwable t) {
			out.println("classLoaded " + tag + ": " + t);
		}
	}

	/** The running game's file at path, else the file at path from the root, else null. */
	public static InputStream getResourceAsStream(Class anchor, String path, String tag) {
		// Example: with gameId G, the path /res/data.res is looked up first as /G/res/data.res and
		// then as /res/data.res.
		InputStream in = MultiME.class.getResourceAsStream("/" + gameId + path);
		if (in == null) {
			in = MultiME.class.getResourceAsStream(path);
		}
		return in;
	}

	public static Image createImage(String path, String tag) throws IOException {
		InputStream in = getResourceAsStream(null, path, tag);
		if (in == null) {
			throw new IOException("not found: " + path);
		}
		try {
			return Image.createImage(in);
		} finally {
			in.close();
		}
	}

	public static RecordStore openRecordStore(String name, boolean create, String tag) throws RecordStoreException {
		// The gameId prefix keeps each game's stores apart even when two games use the same name.
		return RecordStore.openRecordStore(gameId + "_" + name, create);
	}

	public static void deleteRecordStore(String name, String tag) throws RecordStoreException {
		RecordStore.deleteRecordStore(gameId + "_" + name);
	}

	public static void globalKeyPressed(PublicKeys target, int keyCode) {
		target.__keyPressed(keyCode);
	}

	public static void globalKeyReleased(PublicKeys target, int keyCode) {
		target.__keyReleased(keyCode);
	}

	public static void globalKeyRepeated(PublicKeys target, int keyCode) {
		target.__keyRepeated(keyCode);
	}

	/** True only for a command of the launcher's own; it adds none to game screens. */
	public static boolean previewCommandAction(FakeMIDlet game, Command c, Displayable d) {
		// Game screens carry no launcher command, so this returns true only for the list's Exit.
		return c == instance.exitCommand;
	}
}
