/*
 * Each test writes the game's "values" record store, launches EgyptQuest2 from the list, and waits
 * for a given GameScreen state. It then sends keys and reads private fields by reflection to check
 * the result. play goes on from the menu into level 1 and returns its Layer; cells are checked by
 * the item on top. walk waits for the hero's last step to end before sending the next key. Every
 * test rewrites the store first, so no test depends on values saved by another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;

import multime.Emu;

/**
 * EgyptQuest2 started from the launcher's list. The frame delay is cut (0 until the first awaited
 * screen, then 10 ms) so the timed phases pass quickly; keys go through the event thread, as the
 * emulator sends them.
 */
public class EgyptQuest2Test {
	/**
	 * The store's global name is the game id, an underscore, then "values".
	 */
	private static final String STORE = "EgyptQuest2_values";
	private GameScreen screen;

	@After
	public void tearDown() {
		Emu.quit();
	}

	/** Writes the "values" record (volume, level sound, max level, record, difficulty, language). */
	private static void store(String... values) throws Exception {
		Emu.boot();
		try {
			// Deleting first makes each test start from exactly the given values. With no values
			// no store is created, as on a first run.
			RecordStore.deleteRecordStore(STORE);
		} catch (RecordStoreNotFoundException e) {
			// none yet
		}
		if (values.length > 0) {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			for (String v : values) {
				// Each value becomes one record, in order, from id 1. v.length() is used as the
				// byte count, which matches getBytes only for single-byte characters such as
				// these.
				rs.addRecord(v.getBytes(), 0, v.length());
			}
			rs.closeRecordStore();
		}
	}

	private static String[] stored() throws Exception {
		RecordStore rs = RecordStore.openRecordStore(STORE, false);
		String[] values = new String[rs.getNumRecords()];
		for (int i = 0; i < values.length; i++) {
			// Record ids start at 1, so record i+1 holds value i.
			values[i] = new String(rs.getRecord(i + 1));
		}
		rs.closeRecordStore();
		return values;
	}

	private void start(int state) throws Exception {
		Emu.launch("EgyptQuest2");
		Emu.waitFor("the game screen", () -> Emu.screen() instanceof GameScreen, 5000);
		screen = (GameScreen) Emu.screen();
		set("frameDelay", 0);
		// frameDelay is 0 only while waiting for the target state, so the intro phases pass at
		// once. The delay of 10 afterwards keeps the animations short but still timed.
		waitState(state);
		set("frameDelay", 10);
	}

	/** Starts a stored game and begins level 1 from the play menu. */
	private Layer play(String... values) throws Exception {
		store(values);
		start(GameScreen.STATE_MENU);
		// The first FIRE opens the play menu and the second starts from its entry. With a maximum
		// level of 1 that entry is level 1.
		key(Emu.FIRE);
		key(Emu.FIRE);
		waitState(GameScreen.STATE_PLAYING);
		return screen.level;
	}

	private void waitState(final int state) {
		Emu.waitFor("state " + state, () -> screen.state == state, 8000);
	}

	private void key(final int code) {
		// Emu.serially runs the key on the event thread and waits for it, so the screen has
		// handled the key before the next line runs.
		Emu.serially(() -> Emu.key(screen, code));
	}

	/** A walking key, once the last step has ended. */
	private void walk(int code) {
		// Waits up to 2 s for isAnimating to turn false, then sends the key.
		Emu.waitFor("the step", () -> !screen.level.isAnimating(), 2000);
		key(code);
	}

	private Object get(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen);
	}

	private int num(String name) throws Exception {
		// Works only for int fields, since get returns them boxed as Integer.
		return ((Integer) get(name)).intValue();
	}

	private void set(String name, int value) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(screen, value);
	}

	private static boolean isHeroAt(Layer level, int x, int y) {
		// True when an ActorComponent is on top of the cell; the tests use it to find the hero.
		return level.getCell(x, y).peekLast() instanceof ActorComponent;
	}

	@Test
	public void firstRunAsksTheLanguageThenShowsTheMenu() throws Exception {
		store();
		start(GameScreen.STATE_LANGUAGE_SELECT);
		key(Emu.SOFT1);
		waitState(GameScreen.STATE_MENU);
		// After SOFT1 the sixth stored value is "EN", and the first main-menu item is in English.
		assertEquals("EN", stored()[5]);
		assertEquals("Play", ((String[]) get("mainMenuItems"))[0]);
	}

	@Test
	public void mainMenuWrapsAndOpensSettings() throws Exception {
		store("2", "0", "1", "0", "1", "EN");
		start(GameScreen.STATE_MENU);
		key(Emu.UP);
		// UP from the first item wraps to index 3, the last of the main menu. Two DOWNs from there
		// wrap through 0 to index 1, and FIRE opens settings.
		assertEquals(3, screen.selectedIndex);
		key(Emu.DOWN);
		key(Emu.DOWN);
		key(Emu.FIRE);
		assertSame(get("settingsMenuItems"), get("menuItems"));
	}

	@Test
	public void playMenuContinuesFromAReachedLevel() throws Exception {
		store("2", "0", "3", "0", "1", "EN");
		start(GameScreen.STATE_MENU);
		key(Emu.FIRE);
		// A maximum level of 3 gives three play entries, and LEFT lowers the level to continue
		// from 3 to 2. After going back and in again, FIRE starts at level 3.
		assertEquals(3, ((String[]) get("dynamicItems")).length);
		key(Emu.LEFT);
		assertEquals(2, num("continueLevel"));
		key(Emu.SOFT2);
		assertSame(get("mainMenuItems"), get("menuItems"));
		key(Emu.FIRE);
		key(Emu.FIRE);
		waitState(GameScreen.STATE_PLAYING);
		assertEquals(3, num("currentLevel"));
	}

	@Test
	public void settingsAreSavedAndSurviveANewStart() throws Exception {
		store("2", "0", "1", "0", "1", "EN");
		start(GameScreen.STATE_MENU);
		key(Emu.DOWN);
		key(Emu.FIRE);
		// In settings, RIGHT raises the volume from 2 to 3; DOWN then RIGHT sets the second value
		// from 0 to 1; DOWN then LEFT lowers the difficulty from 1 to 0. SOFT2 saves, and the
		// maximum level, record and language keep their stored values.
		key(Emu.RIGHT);
		key(Emu.DOWN);
		key(Emu.RIGHT);
		key(Emu.DOWN);
		key(Emu.LEFT);
		key(Emu.SOFT2);
		assertArrayEquals(new String[] { "3", "1", "1", "0", "0", "EN" }, stored());
		Emu.quit();
		start(GameScreen.STATE_MENU);
		// A new start reads the saved values back.
		assertEquals(3, num("volumeIndex"));
		assertEquals(0, num("difficulty"));
	}

	@Test
	public void helpScrollsAndTakesTheCheatCode() throws Exception {
		store("2", "0", "1", "0", "1", "EN");
		start(GameScreen.STATE_MENU);
		key(Emu.UP);
		key(Emu.UP);
		key(Emu.FIRE);
		waitState(GameScreen.STATE_HELP);
		// Typing this key sequence on the help screen turns the cheat on and returns to the menu.
		for (int code : new int[] { 42, 49, 50, 49, 51, 35 }) {
			key(code);
		}
		waitState(GameScreen.STATE_MENU);
		assertTrue((Boolean) get("cheatEnabled"));
		key(Emu.UP);
		key(Emu.UP);
		key(Emu.FIRE);
		waitState(GameScreen.STATE_HELP);
		key(Emu.DOWN);
		key(Emu.DOWN);
		key(Emu.UP);
		// DOWN, DOWN, UP leaves the help text scrolled by one.
		assertEquals(1, num("scrollOffset"));
		key(Emu.SOFT1);
		waitState(GameScreen.STATE_MENU);
	}

	@Test
	public void playWalksPicksUpShootsAndEndsTheLevel() throws Exception {
		Layer level = play("2", "0", "1", "0", "1", "EN");
		// Level 1 starts with a level score of 1, 3 ammo, and the hero on (0,0).
		assertEquals(1, level.getLevelScore());
		assertEquals(3, screen.getAmmo());
		assertTrue(isHeroAt(level, 0, 0));
		walk(Emu.DOWN);
		walk(Emu.DOWN);
		assertTrue(isHeroAt(level, 0, 2));
		// Stepping onto (0,2) picks up one ammo, which takes the count from 3 to 4.
		assertEquals("ammo", 4, screen.getAmmo());
		// tryPlace refuses the cell the hero stands on.
		assertFalse("no respawn under the hero", level.tryPlace(0, 2));
		walk(Emu.RIGHT);
		walk(Emu.RIGHT);
		// Once the hero has moved away, the ammo is back on (0,2): the stack holds two items
		// again.
		Emu.waitFor("the ammo back", () -> level.getCell(0, 2).size() == 2, 5000);
		walk(Emu.UP);
		walk(Emu.UP);
		// Reaching (2,0) scores 100 and brings the level score down to 0.
		assertEquals(100, num("score"));
		assertEquals(0, num("levelScore"));
		walk(Emu.DOWN);
		walk(Emu.DOWN);
		walk(Emu.RIGHT);
		assertTrue("blocked", isHeroAt(level, 2, 2));
		// Back on (2,2), RIGHT is blocked. SOFT1 uses one ammo and leaves a single item on (3,2),
		// so the next RIGHT can pass.
		int ammo = screen.getAmmo();
		key(Emu.SOFT1);
		assertEquals(ammo - 1, screen.getAmmo());
		assertEquals(1, level.getCell(3, 2).size());
		walk(Emu.RIGHT);
		walk(Emu.DOWN);
		// The step down from (3,2) ends the level at once.
		assertEquals(GameScreen.STATE_LEVEL_END, screen.state);
		int moves = num("moveCount");
		Emu.waitFor("level 2", () -> num("currentLevel") == 2 && screen.state == GameScreen.STATE_PLAYING, 8000);
		// The level bonus is 1500 minus 10 per move, added to the 100 already scored. For example,
		// 20 moves give 100 + 1500 - 200 = 1400.
		assertEquals(100 + 1500 - 10 * moves, num("score"));
	}

	@Test
	public void edgeEmptyAmmoAndAimModeHoldTheHero() throws Exception {
		Layer level = play("3", "0", "1", "0", "1", "EN");
		walk(Emu.UP);
		assertTrue("the board's edge", isHeroAt(level, 0, 0));
		// Four shots are fired from 3 ammo; the fourth has nothing left to fire, and the count
		// stays at 0.
		for (int shot = 3; shot >= 0; shot--) {
			key(Emu.SOFT1);
		}
		assertEquals(0, screen.getAmmo());
		// Key 35 enters aim mode. While aiming, RIGHT does not move the hero and SOFT2 does not
		// pause; a second 35 ends aim mode, and RIGHT moves again.
		key(35);
		assertTrue(level.isAiming());
		walk(Emu.RIGHT);
		key(Emu.SOFT2);
		assertTrue(isHeroAt(level, 0, 0));
		assertEquals(GameScreen.STATE_PLAYING, screen.state);
		key(35);
		walk(Emu.RIGHT);
		assertTrue(isHeroAt(level, 1, 0));
	}

	@Test
	public void timeRunsOutAndTheLevelReplays() throws Exception {
		Layer level = play("3", "0", "1", "0", "2", "EN");
		walk(Emu.DOWN);
		set("tension", 88);
		// Setting tension to 88 brings the warning countdown within reach. When time runs out a
		// life is lost, and the level replays with the hero on (0,0) and 3 ammo.
		Emu.waitFor("the countdown", () -> (Boolean) get("warningActive"), 10000);
		Emu.waitFor("a lost life", () -> num("lives") == 2, 10000);
		waitState(GameScreen.STATE_PLAYING);
		assertTrue(isHeroAt(level, 0, 0));
		assertEquals(3, screen.getAmmo());
	}

	@Test
	public void pauseMenuResumesRestartsAndQuits() throws Exception {
		Layer level = play("2", "0", "1", "0", "1", "EN");
		walk(Emu.RIGHT);
		// SOFT2 pauses into the menu state, and FIRE on the first item resumes play.
		key(Emu.SOFT2);
		assertEquals(GameScreen.STATE_MENU, screen.state);
		key(Emu.FIRE);
		assertEquals(GameScreen.STATE_PLAYING, screen.state);
		// Key 42 opens the same pause menu. From there, settings opens and SOFT2 returns to the
		// pause items.
		key(42);
		key(Emu.DOWN);
		key(Emu.DOWN);
		key(Emu.FIRE);
		assertSame(get("settingsMenuItems"), get("menuItems"));
		key(Emu.SOFT2);
		assertSame(get("pauseMenuItems"), get("menuItems"));
		// DOWN then FIRE restarts the level, which costs a life and puts the hero back on (0,0).
		key(Emu.DOWN);
		key(Emu.FIRE);
		waitState(GameScreen.STATE_PLAYING);
		assertEquals(2, num("lives"));
		assertTrue(isHeroAt(level, 0, 0));
		key(Emu.SOFT2);
		// UP from the first pause item wraps to quit, which returns to the menu and clears level.
		key(Emu.UP);
		key(Emu.FIRE);
		waitState(GameScreen.STATE_MENU);
		assertNull(screen.level);
	}

	@Test
	public void gameOverSavesTheRecord() throws Exception {
		play("2", "0", "1", "40", "1", "EN");
		walk(Emu.RIGHT);
		walk(Emu.RIGHT);
		// Three restarts use up every life and lead to game over. The 100 scored beats the stored
		// record of 40, so it is saved as the fourth value.
		for (int life = 3; life > 0; life--) {
			waitState(GameScreen.STATE_PLAYING);
			key(Emu.SOFT2);
			key(Emu.DOWN);
			key(Emu.FIRE);
		}
		waitState(GameScreen.STATE_GAME_OVER);
		waitState(GameScreen.STATE_MENU);
		assertEquals("100", stored()[3]);
	}

	@Test
	public void exitReturnsToTheLauncherList() throws Exception {
		store("2", "0", "1", "0", "1", "EN");
		start(GameScreen.STATE_MENU);
		// UP from the first main-menu item wraps to the last one, which exits to the launcher's
		// list.
		key(Emu.UP);
		key(Emu.FIRE);
		Emu.waitFor("the list", () -> Emu.screen() instanceof List, 5000);
	}
}
