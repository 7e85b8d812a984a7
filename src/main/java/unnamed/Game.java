/*
 * Runs EgyptQuest's screens on one loop thread that wakes every 100 ms. Key presses only turn the
 * key into a command and store it in request. The loop acts on that request and clears it only
 * when no newer key has replaced it. While playing, each step goes to the level and the level
 * ticks. After the hero leaves, twenty passes show the complete message before the next map loads,
 * and any failure shows the error panel, which later state changes leave in place.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * EgyptQuest's canvas: title (1), loading (12), menu (4), play (2), level complete (5), all levels
 * complete (6) and the error panel (13). Keys only record a request; the loop carries it out, so
 * levels change on one thread.
 */
public class Game extends com.nokia.mid.ui.FullCanvas implements Runnable, Scene {

	private static final String[] MENU = { "New game", "Exit" };
	/** requests besides the step directions 1 up, 2 left, 3 right, 4 down */
	private static final int NEW_GAME = 10, TO_MENU = 11;
	/** commands of the keys besides the directions */
	private static final int SELECT = 5, BACK = 6;

	EgyptQuest midlet;
	LevelLoader2 loader;
	Level2 level;
	BitmapFont font;
	ErrorPanel errorPanel;
	ObjectList2 inventory = new ObjectList2();
	/**
	 * request holds 0 for none, a direction 1-4, NEW_GAME or TO_MENU; ticks counts loop passes in
	 * state 5.
	 */
	int state, levelNr, menuIndex, ticks, request;
	private Thread loop;

	static {
		MultiME.classLoaded("n");
	}

	public Game(EgyptQuest midlet) {
		this.midlet = midlet;
		loader = new LevelLoader2(this);
	}

	/** sets the state and repaints; a shown error stays */
	public void setState(int state) {
		// Only showError sets state 13, so an error stays on screen until a key ends the game.
		if (this.state == 13) return;
		this.state = state;
		repaint();
	}

	/** builds the font and loads the data of the first level */
	public void loadResources() {
		font = buildFont();
		try {
			loader.process(1);
		} catch (Exception e) {
			showError(e);
		}
	}

	/** stops the loop and drops the level, whose types are released next */
	public void cleanup() {
		loop = null;
		level = null;
	}

	protected void showNotify() {
		if (loop == null) {
			// Clearing loop in hideNotify or cleanup stops the old thread, so the next show starts
			// a new one.
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void hideNotify() {
		loop = null;
	}

	public void run() {
		while (loop == Thread.currentThread()) {
			int r = request;
			if (r == NEW_GAME) startLevel(1);
			else if (r == TO_MENU) {
				level = null;
				setState(4);
			} else if (r > 0 && state == 2) level.moveHero(r);
			// Clearing only an unchanged request keeps a key pressed during the step for the next
			// pass.
			if (request == r) request = 0;
			if (state == 2) tick();
			else if (state == 5 && ++ticks >= 20) nextLevel();
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	void startLevel(int n) {
		// Dropping the old level first keeps paint from drawing it during loading; the inventory
		// is emptied only after loading succeeds.
		level = null;
		setState(12);
		try {
			loader.process(n);
			level = loader.loadLevel(null, n, getWidth(), getHeight());
			levelNr = n;
			inventory.clear();
			setState(2);
		} catch (Exception e) {
			showError(e);
		}
	}

	/** the next map file's level, or state 6 after the last one */
	private void nextLevel() {
		// Probes the next map, e.g. levelNr 3 looks for /map_4.dat; a missing file means the last
		// level is done, and a found stream is closed unread.
		InputStream in = MultiME.getResourceAsStream(getClass(), "/map_" + (levelNr + 1) + ".dat", "n");
		if (in == null) {
			level = null;
			setState(6);
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		startLevel(levelNr + 1);
	}

	void showError(Exception e) {
		errorPanel = new ErrorPanel(getWidth() - 10, getHeight() - 20, getWidth(), getHeight(), font);
		errorPanel.addText(String.valueOf(e.getMessage()));
		state = 13;
		repaint();
	}

	/** a white strip of the characters 32..126 in the small monospace font */
	private static BitmapFont buildFont() {
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Each of the 95 glyphs gets the width of W, so glyph c starts at (c - 32) * cw, the index
		// BitmapFont uses; e.g. 'A' sits at 33 * cw.
		int cw = f.charWidth('W'), ch = f.getHeight(), w = 95 * cw;
		Image img = Image.createImage(w, ch);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, w, ch);
		g.setColor(0xffffff);
		g.setFont(f);
		for (int c = 32; c < 127; c++) {
			g.drawChar((char) c, (c - 32) * cw, 0, Graphics.TOP | Graphics.LEFT);
		}
		int[] rgb = new int[w * ch];
		img.getRGB(rgb, 0, w, 0, 0, w, ch);
		for (int i = 0; i < rgb.length; i++) {
			// Black pixels become 0, fully transparent in an image made with alpha, leaving only
			// the white glyphs.
			if ((rgb[i] & 0xffffff) == 0) rgb[i] = 0;
		}
		return new BitmapFont(Image.createRGBImage(rgb, w, ch, true), cw, ch, 0);
	}

	/** the key as a direction 1-4, SELECT, BACK or 0 */
	private int command(int keyCode) {
		// Soft keys -21 and -22 and the digit keys are matched before game actions.
		switch (keyCode) {
		case -21:
		case '5':
			return SELECT;
		case -22:
			return BACK;
		case '2':
			return 1;
		case '4':
			return 2;
		case '6':
			return 3;
		case '8':
			return 4;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case LEFT:
			return 2;
		case RIGHT:
			return 3;
		case DOWN:
			return 4;
		case FIRE:
			return SELECT;
		}
		return 0;
	}

	public void __keyPressed(int keyCode) {
		int c = command(keyCode);
		if (state == 4) {
			if (c == 1 || c == 4) {
				// With two entries, up and down both toggle the selection.
				menuIndex = (menuIndex + 1) % MENU.length;
				repaint();
			} else if (c == SELECT) {
				if (menuIndex == 0) request = NEW_GAME;
				else midlet.destroyApp(true);
			}
		} else if (state == 2) {
			if (c >= 1 && c <= 4) request = c;
			else if (c == BACK) request = TO_MENU;
		} else if (state == 6) {
			request = TO_MENU;
		} else if (state == 13) {
			midlet.destroyApp(true);
		}
	}

	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0xffffff);
		// A local copy, since the loop thread may set level to null during painting.
		Level2 l = level;
		if (state == 1) center(g, "EgyptQuest", h / 2);
		else if (state == 12) center(g, "Loading...", h / 2);
		else if (state == 6) center(g, "All levels complete", h / 2);
		else if (state == 13) errorPanel.paint(g);
		else if (state == 4) {
			// Rows are font height plus 4 px and the block is centred; e.g. height 200 and two 20
			// px rows start at 80.
			int lh = g.getFont().getHeight() + 4, y = (h - MENU.length * lh) / 2;
			for (int i = 0; i < MENU.length; i++) {
				if (i == menuIndex) {
					g.setColor(0x806020);
					g.fillRect(20, y + i * lh, w - 40, lh);
					g.setColor(0xffffff);
				}
				center(g, MENU[i], y + i * lh + 2);
			}
		} else if (l != null) {
			l.paint(g);
			drawText(loader.getLevelName() + " moves " + l.getMoves(), 2, 2, w - 4, g);
			if (state == 5) center(g, "Level complete", h / 2);
		}
	}

	private void center(Graphics g, String s, int y) {
		g.drawString(s, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
	}

	public void drawText(String s, int x, int y, int upper_limit, Graphics g) {
		// The clip is upper_limit wide and one glyph high from x, y, so longer text is cut at its
		// right edge.
		font.drawTextClipped(x, y, s, g, x, y, upper_limit, font.getCharHeight());
	}

	public void update() {
		repaint();
	}

	public void tick() {
		level.tick();
	}

	/** the hero entered an exit */
	public void onLeave() {
		ticks = 0;
		setState(5);
	}

	public boolean accepts(SequenceAnimation item) {
		// An item is accepted only while the inventory lacks it, so each is held once.
		return !inventory.contains(item);
	}

	public void addItem(SequenceAnimation item) {
		inventory.add(item);
	}

	public void removeItem(SequenceAnimation item) {
		inventory.remove(item);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("n");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
