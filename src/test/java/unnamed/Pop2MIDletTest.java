/*
 * Drives the Pop2MIDlet game through the launcher, with the test painting PrinceGame's canvas into
 * an off-screen buffer so that every paint lets the game loop run one update. Setup clears the
 * saved store, launches, waits for the loop object and state 14, and puts a Form in front so only
 * the test paints. It then pages on to the main menu, state 2. The helpers step, until, hold and
 * select build on sync, which spins until the game clears its painted flag, so each one returns
 * only after the update it asked for has run. The tests read and set PrinceGame's and GameWorld's
 * static fields directly; teardown ends the game by its running flag and waits for the launcher
 * list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import multime.Emu;
import multime.FakeDisplay;
import multime.MultiME;

/**
 * Pop2MIDlet through the launcher. The tests paint the canvas themselves: each step lets PrinceGame's loop
 * run exactly one update.
 */
public class Pop2MIDletTest {
	/**
	 * Static, so it is created once and shared by every test; paint draws into it and nothing
	 * reads it back.
	 */
	private static Image BUFFER;
	private PrinceGame game;

	@Before
	public void start() throws Exception {
		try {
			// Each test starts with no saved progress; the exception when no store exists yet is
			// ignored.
			RecordStore.deleteRecordStore("Pop2MIDlet_POP2RECORD");
		} catch (Exception none) {
		}
		Emu.launch("Pop2MIDlet");
		Emu.waitFor("the canvas", new Emu.Condition() {
			public boolean holds() {
				return Pop2MIDlet.gameLoop != null;
			}
		}, 5000);
		game = Pop2MIDlet.gameLoop;
		if (BUFFER == null) {
			BUFFER = Image.createImage(176, 204);
		}
		waitForInit();
		// A screen in front of the canvas stops the emulator's own paints: the test paints.
		final Form front = new Form("clock");
		// While this Form is current, the emulator makes no paints of its own, so the test's
		// paints are the only frames the loop gets.
		FakeDisplay.getDisplay(game.midlet).setCurrent(front);
		Emu.waitFor("the clock screen", new Emu.Condition() {
			public boolean holds() {
				return Emu.screen() == front;
			}
		}, 5000);
		Emu.sleep(100);
		PrinceGame.frameTime = 0;
		// until presses FIRE on every text page, states 9 to 12, so the start-up pages are passed
		// on the way to state 15.
		until(15);
		// Keys stay locked for one update after the legal text.
		step(1);
		key(Emu.FIRE);
		step(1);
		// State 2 is the main menu, whose mainMenuIndex the tests below move.
		assertEquals(2, PrinceGame.state);
	}

	@After
	public void end() {
		// The game's own exit: the loop ends and the list comes back.
		if (game != null && !(Emu.screen() instanceof List)) {
			PrinceGame.running = 0;
			Emu.waitFor("the game to end", new Emu.Condition() {
				public boolean holds() {
					// Each poll sets painted to 1, which sync waits to see cleared, so the loop is
					// not left waiting for a paint that no test will make and can see running at
					// 0.
					game.painted = 1;
					return Emu.screen() instanceof List;
				}
			}, 5000);
		}
		Emu.quit();
	}

	private void waitForInit() {
		Emu.waitFor("the legal text", new Emu.Condition() {
			public boolean holds() {
				return PrinceGame.state == 14;
			}
		}, 10000);
	}

	/** Waits until PrinceGame's loop has run its update and waits for a paint. */
	private void sync() {
		// The limit turns a loop that stopped updating into a failed assertion rather than a hung
		// test.
		long end = System.currentTimeMillis() + 5000;
		while (game.painted != 0) {
			assertTrue("a frame", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	/** Paints, so that PrinceGame runs n more updates. */
	private void step(int n) {
		// Every paint waits for the previous update first, and the last sync makes the caller read
		// state only after the final update: step(2) is sync, paint, sync, paint, sync.
		for (int i = 0; i < n; i++) {
			sync();
			game.paint(BUFFER.getGraphics());
		}
		sync();
	}

	/** Runs frames until the state is reached; on a text page each frame gets a key. */
	private void until(int state) {
		// After 10 seconds the loop gives up and the assertEquals below reports the state actually
		// reached.
		long end = System.currentTimeMillis() + 10000;
		while (PrinceGame.state != state && System.currentTimeMillis() < end) {
			if (PrinceGame.state >= 9 && PrinceGame.state <= 12) {
				key(Emu.FIRE);
			}
			step(1);
		}
		assertEquals(state, PrinceGame.state);
	}

	private void key(int code) {
		Emu.key(game, code);
	}

	private void hold(int code, int frames) {
		// The key is down for frames updates, and the extra frame after the release lets the game
		// see it before the next input.
		Emu.call(game, "keyPressed", code);
		step(frames);
		Emu.call(game, "keyReleased", code);
		step(1);
	}

	/** A tap, and a frame for its release: a second tap before that frame would be lost. */
	private void select(int code) {
		key(code);
		step(2);
	}

	/** New Game from the menu without progress: the intro, then level 1 loads. */
	private void playLevel() {
		// With hints off no hint page stops play in the level that follows.
		PrinceGame.hintsOn = 0;
		select(Emu.FIRE);
		// State 0 is play in the loaded level.
		until(0);
	}

	private void putHero(int x, int y) {
		GameWorld.player.x = x;
		GameWorld.player.y = y;
	}

	@Test
	public void startUpEndsOnTheMenuWhichSkipsContinueUnlessThereIsProgress() {
		assertTrue(PrinceGame.images[1] != null && PrinceGame.images[2] != null);
		assertEquals(0, PrinceGame.mainMenuIndex);
		// Without progress, DOWN from row 0 lands on row 2, past Continue at row 1; once level 0
		// counts as completed the same key reaches row 1.
		select(Emu.DOWN);
		assertEquals(2, PrinceGame.mainMenuIndex);
		select(Emu.UP);
		assertEquals(0, PrinceGame.mainMenuIndex);
		PrinceGame.levelCompleted[0] = 1;
		select(Emu.DOWN);
		assertEquals(1, PrinceGame.mainMenuIndex);
	}

	@Test
	public void heroWalksRunsFallsToTheFloorStopsAtTheEdgeAndClimbsTheLadder() {
		playLevel();
		// Three frames held move the hero from the level's start at x 32 to 44.
		hold(Emu.RIGHT, 3);
		assertEquals(44, GameWorld.player.x);
		step(5);
		// A tap followed by a press of the same key soon after is read as a double tap, so the
		// press runs: x reaches 64.
		key(Emu.RIGHT);
		step(1);
		Emu.call(game, "keyPressed", Emu.RIGHT);
		step(2);
		assertEquals(48 + 16, GameWorld.player.x);
		Emu.call(game, "keyReleased", Emu.RIGHT);
		// Placed in the air at y 100, the hero falls for 12 frames and ends on the floor at y 192.
		putHero(40, 100);
		step(12);
		assertEquals(192, GameWorld.player.y);
		// Twelve frames of walking left end at x 6, where the level's edge holds him.
		hold(Emu.LEFT, 12);
		assertEquals(6, GameWorld.player.x);
		// The ladder leads to the platform; its top holds the hero.
		putHero(248, 192);
		hold(Emu.UP, 16);
		assertEquals(128, GameWorld.player.y);
		step(5);
		assertEquals(128, GameWorld.player.y);
		hold(Emu.DOWN, 20);
		assertEquals(192, GameWorld.player.y);
		// A press long after the last one of the same key walks: no double tap.
		hold(Emu.RIGHT, 1);
		// With 130 frames between the two taps, the second press starts a walk rather than a run,
		// and x ends at 256.
		step(130);
		hold(Emu.RIGHT, 1);
		assertEquals(256, GameWorld.player.x);
	}

	@Test
	public void jumpClearsTheFireTouchingItHurtsAndTheAttackRemovesTheSandman() {
		playLevel();
		putHero(96, 192);
		// RIGHT stays down while UP is tapped, so the jump carries him forward past x 140 with his
		// health untouched.
		Emu.call(game, "keyPressed", Emu.RIGHT);
		hold(Emu.UP, 1);
		step(12);
		Emu.call(game, "keyReleased", Emu.RIGHT);
		step(1);
		assertTrue(GameWorld.player.x > 140);
		assertEquals(3, GameWorld.player.health);
		// Standing on the fire at x 120 for three frames costs one point of health and counts one
		// hurt.
		putHero(120, 192);
		step(3);
		assertEquals(2, GameWorld.player.health);
		assertEquals(1, PrinceGame.hurtCount);
		assertEquals(1, PrinceGame.world.kind[1]);
		// Twenty pixels left of object 1, the attack sets its direction to 0 and the hurt count
		// stays at 1.
		putHero(PrinceGame.world.objectX[1] - 20, 192);
		select(Emu.FIRE);
		assertEquals(0, PrinceGame.world.direction[1]);
		assertEquals(1, PrinceGame.hurtCount);
	}

	@Test
	public void healthZeroFailsTheLevelAndAgainReloadsIt() {
		playLevel();
		GameWorld.player.health = 1;
		// With one point left, the fire at x 120 ends the level in state 13 after one frame; SOFT2
		// then reloads it with full health.
		putHero(120, 192);
		step(1);
		assertEquals(13, PrinceGame.state);
		select(Emu.SOFT2);
		until(0);
		assertEquals(3, GameWorld.player.health);
	}

	@Test
	public void newGameAsksBeforeResettingThenTheIntroLoadsLevelOne() {
		PrinceGame.levelCompleted[0] = 1;
		// With progress, New Game asks first in state 7; SOFT1 backs out to the menu and SOFT2
		// confirms, which starts the intro text in state 9.
		select(Emu.FIRE);
		assertEquals(7, PrinceGame.state);
		select(Emu.SOFT1);
		assertEquals(2, PrinceGame.state);
		select(Emu.FIRE);
		select(Emu.SOFT2);
		assertEquals(9, PrinceGame.state);
		PrinceGame.hintsOn = 0;
		until(0);
		assertEquals(0, PrinceGame.levelCompleted[0]);
		// Level 1 is 24 tiles wide, and the hero starts at x 32 on the floor at y 192.
		assertEquals(24, PrinceGame.mapWidth);
		assertEquals(32, GameWorld.player.x);
		assertEquals(192, GameWorld.player.y);
	}

	@Test
	public void theDoorCompletesTheLevelSavesItAndNextLoadsLevelTwo() throws Exception {
		playLevel();
		// The door at x 356, y 128 completes the level, state 5, and saves straight away.
		putHero(356, 128);
		step(1);
		assertEquals(5, PrinceGame.state);
		assertEquals(1, PrinceGame.levelCompleted[0]);
		// The record is 50 bytes: byte 10 holds level 0's completion, byte 20 the sound level,
		// bytes 30 and 31 its score low byte first; a score of 300 is stored as 44 and 1, and 44 +
		// (1 << 8) = 300.
		RecordStore store = MultiME.openRecordStore("POP2RECORD", false, "test");
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(50, record.length);
		assertEquals(1, record[10]);
		assertEquals(PrinceGame.levelScores[0], (record[30] & 0xff) + (record[31] << 8));
		assertEquals(PrinceGame.soundLevel, record[20]);
		// SOFT2 is Next, which loads level index 1.
		select(Emu.SOFT2);
		until(0);
		assertEquals(1, PrinceGame.level);
	}

	@Test
	public void hintStopsPlayUntilReadAndNeverShowsWhenOff() {
		playLevel();
		PrinceGame.hintsOn = 1;
		// Seven frames of walking reach the first hint, and from then on the held key no longer
		// moves the hero.
		hold(Emu.RIGHT, 7);
		assertEquals(1, PrinceGame.currentHint);
		int x = GameWorld.player.x;
		hold(Emu.RIGHT, 3);
		assertEquals(x, GameWorld.player.x);
		// The test waits over a second of real time before the first FIRE on the hint.
		Emu.sleep(1100);
		step(2);
		// The first FIRE moves to the hint's second line and the second closes it, leaving
		// currentHint at -1.
		select(Emu.FIRE);
		step(1);
		assertEquals(1, PrinceGame.hintLine);
		select(Emu.FIRE);
		step(1);
		assertEquals(-1, PrinceGame.currentHint);
		PrinceGame.hintsOn = 0;
		// init puts the hero back before the hint, so the same walk would reach it again; with
		// hints off none shows.
		PrinceGame.world.init();
		hold(Emu.RIGHT, 10);
		assertEquals(-1, PrinceGame.currentHint);
	}

	@Test
	public void pauseMenuTogglesHintsCyclesSoundAndResumes() {
		playLevel();
		// SOFT1 opens the pause menu, state 3; its second row toggles hints and its third cycles
		// the sound, which two presses leave at 0 and a third sets to 2.
		select(Emu.SOFT1);
		assertEquals(3, PrinceGame.state);
		select(Emu.DOWN);
		select(Emu.FIRE);
		assertEquals(1, PrinceGame.hintsOn);
		select(Emu.DOWN);
		select(Emu.FIRE);
		select(Emu.FIRE);
		assertEquals(0, PrinceGame.soundLevel);
		select(Emu.FIRE);
		assertEquals(2, PrinceGame.soundLevel);
		// Back up to the top row, SOFT2 resumes play.
		select(Emu.UP);
		select(Emu.UP);
		select(Emu.SOFT2);
		assertEquals(0, PrinceGame.state);
		select(Emu.SOFT2);
		// With the menu open again, two rows up and FIRE leaves for the main menu.
		select(Emu.UP);
		select(Emu.UP);
		select(Emu.FIRE);
		assertEquals(2, PrinceGame.state);
	}

	@Test
	public void continueLoadsTheFirstOpenLevelAndLevelSelectOnlyCompletedOnes() {
		PrinceGame.levelCompleted[0] = 1;
		// Continue loads the first level not completed, here level 1.
		select(Emu.DOWN);
		select(Emu.FIRE);
		until(0);
		assertEquals(1, PrinceGame.level);
		select(Emu.SOFT1);
		// The fourth row of the pause menu opens level select, state 8.
		for (int i = 0; i < 3; i++) {
			select(Emu.DOWN);
		}
		select(Emu.FIRE);
		// Level 1 is not completed, so FIRE on it stays in state 8; UP to level 0 and FIRE loads
		// it.
		select(Emu.DOWN);
		select(Emu.FIRE);
		assertEquals(8, PrinceGame.state);
		select(Emu.FIRE);
		assertEquals(8, PrinceGame.state);
		select(Emu.UP);
		select(Emu.FIRE);
		until(0);
		assertEquals(0, PrinceGame.level);
	}

	@Test
	public void nextAfterTheLastLevelShowsTheEndingThenLevelSelect() {
		// Level 7 counts as completed and is the current one, so Continue loads it.
		PrinceGame.levelCompleted[7] = 1;
		PrinceGame.level = 7;
		select(Emu.DOWN);
		select(Emu.FIRE);
		select(Emu.FIRE);
		PrinceGame.hintsOn = 0;
		until(0);
		// The door of level 7 at x 360, y 128 ends the level; SOFT2 then shows the ending text,
		// and FIRE after it returns to the main menu on row 2.
		putHero(360, 128);
		step(1);
		select(Emu.SOFT1);
		assertEquals(5, PrinceGame.state);
		select(Emu.SOFT2);
		until(15);
		select(Emu.FIRE);
		assertEquals(2, PrinceGame.state);
		assertEquals(2, PrinceGame.mainMenuIndex);
	}

	@Test
	public void optionsShowTheControlsAndAboutShowsTheVersion() {
		// Row 2 opens options, state 16; its first row shows the controls text, which until pages
		// back to state 16.
		for (int i = 0; i < 2; i++) {
			select(Emu.DOWN);
		}
		select(Emu.FIRE);
		assertEquals(16, PrinceGame.state);
		select(Emu.UP);
		select(Emu.FIRE);
		until(16);
		select(Emu.DOWN);
		select(Emu.FIRE);
		assertEquals(2, PrinceGame.state);
		// Row 3 opens About, state 12, whose text holds the version; until pages back to the main
		// menu.
		select(Emu.DOWN);
		select(Emu.FIRE);
		assertEquals(12, PrinceGame.state);
		assertTrue(PrinceGame.aboutText.indexOf("Version 1.0.0") > 0);
		until(2);
	}

	@Test
	public void quitPromptNoGoesBackYesReturnsToTheLauncher() {
		// UP from row 0 reaches the quit row, which opens the prompt in state 1; SOFT1 answers no.
		select(Emu.UP);
		select(Emu.FIRE);
		assertEquals(1, PrinceGame.state);
		select(Emu.SOFT1);
		assertEquals(2, PrinceGame.state);
		select(Emu.FIRE);
		key(Emu.SOFT2);
		Emu.waitFor("the launcher list", new Emu.Condition() {
			public boolean holds() {
				// No one else paints after the quit, so the condition keeps painting for the game
				// until its loop ends and the launcher's list is back.
				if (game.painted == 0) {
					game.paint(BUFFER.getGraphics());
				}
				return Emu.screen() instanceof List;
			}
		}, 5000);
	}

	@Test
	public void progressScoresAndSettingsSurviveANewStart() throws Exception {
		playLevel();
		putHero(360, 128);
		step(1);
		short score = PrinceGame.levelScores[0];
		// Through the pause menu this opens level select's neighbour rows and flips hints and
		// sound before leaving, so the relaunch below has settings to reload.
		select(Emu.SOFT1);
		for (int i = 0; i < 3; i++) {
			select(Emu.DOWN);
		}
		select(Emu.FIRE);
		select(Emu.DOWN);
		select(Emu.FIRE);
		select(Emu.DOWN);
		select(Emu.FIRE);
		// Relaunching without deleting the store must bring back completion, score, settings and
		// the menu row of Continue.
		end();
		Emu.launch("Pop2MIDlet");
		waitForInit();
		game = Pop2MIDlet.gameLoop;
		assertEquals(1, PrinceGame.levelCompleted[0]);
		assertEquals(score, PrinceGame.levelScores[0]);
		assertEquals(1, PrinceGame.hintsOn);
		assertEquals(1, PrinceGame.soundLevel);
		assertEquals(1, PrinceGame.mainMenuIndex);
	}

	@Test
	public void badObjectDataSendsTheLoadBackToTheMenu() throws Exception {
		// A text list with a single name makes the level's object data fail to load, and the load
		// returns to the main menu without a player.
		PrinceGame.texts = new String[] { "t0.png" };
		select(Emu.FIRE);
		until(2);
		assertNull(GameWorld.player);
		try {
			// Six bytes are too short for a level, so loadLevel must throw IOException.
			PrinceGame.world.loadLevel(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 1, 0, 1, 0, 2 })), 14);
			fail("short level accepted");
		} catch (IOException expected) {
		}
	}
}
