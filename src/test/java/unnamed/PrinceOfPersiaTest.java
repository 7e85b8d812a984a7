/*
 * Tests the PrinceOfPersia MIDlet through the emulator while its own canvas thread keeps running,
 * so keys go through the emulator's serial queue and checks wait on PrinceCanvas's static fields
 * with real-time limits. start ends any running game, optionally deletes the saved store, launches
 * and waits for state 2, the main menu. A game stays alive from one test to the next: newGame
 * reuses one left in play by leaving to the main menu, and relaunches only when that is not
 * possible. quitGame ends the game by its quit flag and waits until both the MIDlet instance and
 * the canvas's run loop are gone; the class-level teardown uses it once after all tests.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import multime.Emu;

import org.junit.AfterClass;
import org.junit.Test;

public class PrinceOfPersiaTest {
	/**
	 * Record 1 of this store holds the settings and the saved level that the tests read and write.
	 */
	private static final String STORE = "PrinceOfPersia_PFull";
	private PrinceCanvas canvas;

	private void start(boolean fresh) {
		// The previous game must be fully gone before the store is deleted and a new one launched.
		quitGame();
		if (fresh) {
			try {
				RecordStore.deleteRecordStore(STORE);
			} catch (Exception e) {
				// none yet
			}
		}
		// The emulator gives the host's language; the test class loader does not.
		System.setProperty("microedition.locale", "en");
		Emu.launch("PrinceOfPersia");
		waitState(2);
		canvas = PrinceOfPersia.canvas;
	}

	private static void waitState(final int state) {
		Emu.waitFor("game state " + state, () -> PrinceCanvas.gameState == state, 8000);
	}

	private void key(int code) {
		// Keys go through serially so they do not race the canvas thread's update; the 30 ms sleep
		// gives the loop time to act on each.
		Emu.serially(() -> Emu.key(canvas, code));
		Emu.sleep(30);
	}

	/** Holds a key for some frames, as play reads the flags it sets. */
	private void hold(int code, long ms) {
		Emu.serially(() -> Emu.call(canvas, "keyPressed", code));
		Emu.sleep(ms);
		Emu.serially(() -> Emu.call(canvas, "keyReleased", code));
	}

	/** Opens the menu and selects the row reached with n presses of '8'. */
	private void menu(int n) {
		// Key 32 opens the main menu, '8' moves down a row and '#' selects.
		key(32);
		assertTrue(PrinceCanvas.menuOpen);
		for (int i = 0; i < n; i++) {
			key('8');
		}
		key('#');
	}

	/** Starts level 0 by New game; a game the last test left in play goes back to the main menu. */
	private void newGame() {
		canvas = PrinceOfPersia.canvas;
		// In play with no menu open, '#' opens the in-game menu and five rows down is the one that
		// leaves to the main menu.
		if (canvas != null && PrinceCanvas.gameState == 4 && !PrinceCanvas.menuOpen) {
			key('#');
			for (int i = 0; i < 5; i++) {
				key('8');
			}
			key('#');
		}
		// Any other state, or no canvas at all, starts a fresh game.
		if (canvas == null || PrinceCanvas.gameState != 2 || PrinceCanvas.menuOpen) {
			start(true);
		}
		// A test may have turned the cheat on through the menu, and the game carries it into the
		// next test.
		PrinceCanvas.prince.cheatEnabled = false;
		menu(0);
		waitState(3);
		key(32);
		waitState(4);
	}

	private static byte[] record() throws Exception {
		// Opens without creating, so it fails if the game has not saved yet.
		RecordStore rs = RecordStore.openRecordStore(STORE, false);
		byte[] r = rs.getRecord(1);
		rs.closeRecordStore();
		return r;
	}

	private static void place(Actor a, int x) {
		a.x = x;
		// y 159 is the floor the prince stands on at the start of level 0.
		a.y = 159;
	}

	/** True while the canvas's loop thread runs, whose end also runs the cleaning hooks. */
	private static boolean loopRuns() {
		// The loop counts as running while any thread has PrinceCanvas.run on its stack.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(PrinceCanvas.class.getName()) && e.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Quits by the game's own flag and waits for its loop thread to end. */
	private static void quitGame() {
		PrinceCanvas.quit = true;
		Emu.waitFor("the game to end", () -> PrinceOfPersia.instance == null && !loopRuns(), 5000);
	}

	@AfterClass
	public static void end() {
		quitGame();
	}

	@Test
	public void startShowsTheSplashThenTheMainMenu() {
		start(true);
		assertSame(canvas, Emu.screen());
		assertEquals("PRESS A KEY", PrinceCanvas.texts[18]);
		PrinceCanvas.texts[100] = "abcdefghijklmnopqrstuvwxyz0123 ";
		// A 30-character run with no space gets a backslash inserted after its 23rd character, and
		// the closing space becomes a backslash too: 23 + 1 + 7 + 1 = 32 characters.
		Emu.call(canvas, "wrapText", 100);
		assertEquals("a line with no space breaks at its end", "abcdefghijklmnopqrstuvw\\xyz0123\\", PrinceCanvas.texts[100]);
		assertNotNull(Level.buffer);
		assertNotNull(PrinceCanvas.prince);
		assertFalse(PrinceCanvas.menuOpen);
	}

	@Test
	public void mainMenuMovesWrapsAndShowsAuthorsAndHelp() {
		start(true);
		key('5');
		assertFalse("'5' is ignored outside play", PrinceCanvas.menuOpen);
		key(32);
		// Down one row and up two wraps from row 0 to row 7; one more up is row 6, help, state 9.
		key('8');
		key('2');
		key('2');
		assertEquals("wraps to the last row", 7, canvas.menuIndex);
		key('2');
		key('#');
		assertEquals(9, PrinceCanvas.gameState);
		// '1' turns the four help pages, and a fifth press returns to the menu; the authors' pages
		// at row 5 close after four.
		for (int page = 1; page <= 4; page++) {
			key('1');
			assertEquals(page, PrinceCanvas.helpPage);
		}
		key('1');
		assertEquals(2, PrinceCanvas.gameState);
		menu(5);
		assertEquals(8, PrinceCanvas.gameState);
		assertEquals("page 0 shows its version", "1.0.0", PrinceCanvas.game.getAppProperty("MIDlet-Version"));
		for (int page = 0; page < 4; page++) {
			key('1');
		}
		assertEquals(2, PrinceCanvas.gameState);
	}

	@Test
	public void newGamePagesTheTitleCardThenLoadsLevelZero() {
		start(true);
		menu(0);
		waitState(3);
		// textEnd above 0 means the first page is laid out, so '1' can move textPos on; the space
		// then skips to the level.
		Emu.waitFor("the first page", () -> PrinceCanvas.textEnd > 0, 2000);
		key('1');
		assertTrue(PrinceCanvas.textPos > 0);
		key(32);
		waitState(4);
		Level level = PrinceCanvas.level;
		// Level 0 holds four actors with the prince first, a start at x 16, y 159, and 144 pixels
		// of scrolling.
		assertSame(PrinceCanvas.prince, level.actors[0]);
		assertEquals(4, level.actorCount);
		assertEquals(16, PrinceCanvas.prince.x);
		assertEquals(159, PrinceCanvas.prince.y);
		assertEquals(144, level.maxScrollX);
		// Tile 28 is the loose floor at x 84 that the fall test uses; above the floor and left of
		// the map tileAt gives -1.
		assertEquals(28, level.tileAt(84, 163, true));
		assertEquals(-1, level.tileAt(84, 150, true));
		assertEquals(-1, level.tileAt(-1, 163, true));
	}

	@Test
	public void princeWalksJumpsCrouchesAndStrikes() {
		newGame();
		Prince prince = PrinceCanvas.prince;
		hold('6', 400);
		assertTrue(prince.x > 16);
		assertEquals(0, prince.facing);
		// Walking left into the wall leaves facing at 8192 and x between 8 and 16.
		hold('4', 700);
		assertEquals("the wall stops him", 8192, prince.facing);
		assertTrue(prince.x >= 8 && prince.x < 16);
		Emu.serially(() -> Emu.call(canvas, "keyPressed", '1'));
		Emu.waitFor("the jump", () -> prince.state == 21 && prince.y < 159, 2000);
		Emu.serially(() -> Emu.call(canvas, "keyReleased", '1'));
		Emu.waitFor("the landing", () -> prince.state == 0 && prince.y == 159, 2000);
		// '8' crouches, state 20; without the sword '5' gives no strike, and '0' draws it so the
		// next '5' strikes, state 19.
		hold('8', 300);
		assertEquals(20, prince.state);
		hold('5', 300);
		assertNotEquals("no strike without the sword", 19, prince.state);
		hold('0', 200);
		assertTrue(prince.armed);
		Emu.serially(() -> Emu.call(canvas, "keyPressed", '5'));
		Emu.waitFor("the strike", () -> prince.state == 19, 2000);
		Emu.serially(() -> Emu.call(canvas, "keyReleased", '5'));
	}

	@Test
	public void looseFloorFallsTheFallKillsAndThePrinceRestarts() {
		newGame();
		Prince prince = PrinceCanvas.prince;
		Level level = PrinceCanvas.level;
		// On the loose floor the tile drops away, the fall kills (state 11), and the restart puts
		// back the prince at x 16 with 3 health and the floor tile.
		place(prince, 84);
		Emu.waitFor("the floor to give way", () -> level.tileAt(84, 163, true) == -1, 3000);
		Emu.waitFor("the fall to kill", () -> prince.state == 11, 3000);
		Emu.waitFor("the restart", () -> prince.state == 0 && PrinceCanvas.gameState == 4, 3000);
		assertEquals(16, prince.x);
		assertEquals(3, prince.health);
		assertEquals("the floor is back", 28, level.tileAt(84, 163, true));
	}

	@Test
	public void guardShowsItsHealthStrikesAndDies() {
		newGame();
		Prince prince = PrinceCanvas.prince;
		// Actor 3 of level 0 is the guard; at x 190 it targets the prince and lands a blow.
		Chaser guard = (Chaser) PrinceCanvas.level.actors[3];
		place(prince, 190);
		Emu.waitFor("the guard to notice him", () -> prince.attacker == guard, 2000);
		Emu.waitFor("the guard's blow", () -> prince.health < 3, 5000);
		// The cheat keeps the prince alive while the loop below strikes until the guard's health
		// is 0.
		prince.cheatEnabled = true;
		Emu.waitFor("the guard's death", () -> {
			prince.armed = true; // a guard may knock the sword away
			if (prince.state != 19) {
				// This hold inside the condition blocks each poll for 100 ms.
				hold('5', 100);
			}
			return guard.health == 0;
		}, 5000);
		assertEquals("it sinks away", 12, guard.state);
		assertNull(prince.attacker);
	}

	@Test
	public void exitEndsTheLevelShowsTimesAndTextThenTheNextLevelOrTheMenu() throws Exception {
		newGame();
		Prince prince = PrinceCanvas.prince;
		place(prince, 300);
		// Past x 300 the exit starts state 40 with the letterbox, then the times screen, state 11,
		// which saves.
		Emu.waitFor("the exit", () -> prince.state == 40 && prince.letterbox, 2000);
		waitState(11);
		byte[] r = record();
		// The 21-byte record keeps the next level in byte 14 and the best time's minutes in byte
		// 0; runTime is in milliseconds.
		assertEquals(21, r.length);
		assertEquals("next level saved", 1, r[14]);
		assertEquals("best time, minutes", 0, r[0]);
		assertTrue(PrinceCanvas.runTime < 60000);
		// '1' leaves the times for the story text 81, state 6, and the space loads level 1 with
		// its single actor.
		key('1');
		assertEquals(6, PrinceCanvas.gameState);
		assertSame(PrinceCanvas.texts[81], PrinceCanvas.pendingText);
		key(32);
		waitState(4);
		assertEquals(1, PrinceCanvas.currentLevel);
		assertEquals(1, PrinceCanvas.level.actorCount);
		// Level 6 is the last, so finishing it returns to the main menu with currentLevel back at
		// 0.
		PrinceCanvas.currentLevel = 6;
		place(prince, 150);
		waitState(11);
		key('1');
		key(32);
		assertEquals("after the last level", 2, PrinceCanvas.gameState);
		assertEquals(0, PrinceCanvas.currentLevel);
	}

	@Test
	public void inGameMenuResumesRestartsShowsTimesAndLeaves() {
		newGame();
		Prince prince = PrinceCanvas.prince;
		// '#' opens the in-game menu in mode 1 and '#' again resumes; row 1 restarts the level,
		// moving the prince back to x 16.
		key('#');
		assertTrue(PrinceCanvas.menuOpen);
		assertEquals(1, canvas.menuMode);
		key('#');
		assertFalse("resume", PrinceCanvas.menuOpen);
		place(prince, 60);
		key('#');
		key('8');
		key('#');
		Emu.waitFor("the restart", () -> prince.x == 16, 2000);
		key('#');
		// '2' moves up from row 0 to the times row, state 12; '1' returns to play only after the
		// fade reaches 102.
		key('2');
		key('#');
		assertEquals("times", 12, PrinceCanvas.gameState);
		Emu.waitFor("the fade", () -> PrinceCanvas.fadeHeight >= 102, 3000);
		key('1');
		assertEquals(4, PrinceCanvas.gameState);
		key('#');
		// Row 5 leaves to the main menu and drops the level.
		for (int i = 0; i < 5; i++) {
			key('8');
		}
		key('#');
		assertEquals("main menu", 2, PrinceCanvas.gameState);
		assertNull(PrinceCanvas.level);
	}

	@Test
	public void settingsAndTheSavedLevelSurviveANewStart() throws Exception {
		start(true);
		// Row 3 toggles music; row 4 toggles detail, and two rows up from there toggles vibration.
		menu(3);
		assertFalse(PrinceCanvas.musicOn);
		key('8');
		key('#');
		assertFalse(PrinceCanvas.detailOn);
		key('2');
		key('2');
		key('#');
		assertFalse(PrinceCanvas.vibrateOn);
		byte[] r = record();
		// Bytes 15, 16 and 19 hold the three settings and all read 0; byte 14 stays at level 0.
		assertArrayEquals(new byte[] { 0, 0, 0 }, new byte[] { r[15], r[16], r[19] });
		assertEquals("a setting does not skip a level", 0, r[14]);
		// Writing level 2 into byte 14 before a relaunch that keeps the store makes Continue, row
		// 7, load level 2.
		r[14] = 2;
		RecordStore rs = RecordStore.openRecordStore(STORE, false);
		rs.setRecord(1, r, 0, r.length);
		rs.closeRecordStore();
		start(false);
		assertFalse(PrinceCanvas.musicOn || PrinceCanvas.detailOn || PrinceCanvas.vibrateOn);
		menu(7);
		waitState(4);
		assertEquals("continue", 2, PrinceCanvas.currentLevel);
	}

	@Test
	public void quitReturnsToTheListAndANewStartBootsFresh() {
		start(true);
		// Row 1 quits back to the launcher; a relaunch after it starts at level 0.
		menu(1);
		Emu.waitFor("the list", () -> !loopRuns() && Emu.screen() instanceof List, 5000);
		start(false);
		assertEquals(0, PrinceCanvas.currentLevel);
	}

	@Test
	public void pauseShowsTheResultsAndAKeyResumes() {
		newGame();
		// pauseApp shows the results, state 12, and after startApp a key returns to play.
		PrinceOfPersia.instance.pauseApp();
		assertEquals(12, PrinceCanvas.gameState);
		PrinceOfPersia.instance.startApp();
		key('1');
		assertEquals(4, PrinceCanvas.gameState);
	}

	@Test
	public void bladeCutsThePrinceUnlessTheMenuCheatIsOn() {
		newGame();
		Prince prince = PrinceCanvas.prince;
		// Actor 2 is the blade; serially keeps the canvas thread from updating between the
		// placing, the single update and the reading, so exactly one cut is seen: 3 to 2.
		BladeTrap blade = (BladeTrap) PrinceCanvas.level.actors[2];
		int[] health = new int[1];
		Emu.serially(() -> {
			place(prince, 137);
			blade.update();
			health[0] = prince.health;
		});
		assertEquals("one cut an update", 2, health[0]);
		Emu.waitFor("the blade", () -> prince.state == 11, 2000);
		assertEquals(0, prince.health);
		Emu.waitFor("the restart", () -> prince.state == 0 && prince.x == 16, 3000);
		key('#');
		// With the menu open, this key sequence closes it and turns the cheat on, after which the
		// blade leaves the prince at full health.
		for (int k : new int[] { '*', '4', '6', '3' }) {
			key(k);
		}
		assertFalse(PrinceCanvas.menuOpen);
		assertTrue(prince.cheatEnabled);
		place(prince, 137);
		Emu.sleep(500);
		assertEquals(3, prince.health);
	}
}
