/*
 * Checks the launcher through the emulator: the list of games it shows, how a game is started,
 * ended and started again, how screens, files and record stores are kept apart per game, what the
 * exit command ends, and that key codes reach the shim unchanged. Most tests start the probe game
 * directly through startGame rather than through the list, and they poll the static
 * MultiME.current to know whether a game is running. Each test ends the game it started, so the
 * next test finds the list again.
 */
package multime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

import unnamed.ProbeGame;

public class MultiMETest {
	/**
	 * Quits any running game first, so that the wait below cannot be satisfied by a game left over
	 * from an earlier test. Returns the probe once MultiME.current is set.
	 */
	private static FakeMIDlet startProbe() {
		Emu.boot();
		Emu.quit();
		MultiME.startGame("ProbeGame");
		Emu.waitFor("the probe game", new Emu.Condition() {
			public boolean holds() {
				return MultiME.current != null;
			}
		}, 5000);
		return MultiME.current;
	}

	/**
	 * Reads exactly four bytes, so each file read here must hold at least four; readFully throws
	 * EOFException on a shorter one. The bytes become a String in the platform's default charset.
	 */
	private static String read(String path) throws IOException {
		DataInputStream in = new DataInputStream(MultiME.getResourceAsStream(Object.class, path, "test"));
		byte[] b = new byte[4];
		in.readFully(b);
		in.close();
		return new String(b);
	}

	@Test
	public void listsTheSevenGames() {
		Emu.boot();
		List list = (List) Emu.screen();
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.getString(i);
		}
		// The comparison checks the order of the names as well as the names themselves.
		assertArrayEquals(new String[] { "Tank", "PrinceOfPersia", "Pop2MIDlet", "EgyptQuest", "EgyptQuest2",
				"GameMidlet", "CMidlet" }, names);
	}

	@Test
	public void endedGameBringsTheListBackAndStartsFreshAgain() {
		FakeMIDlet game = startProbe();
		Emu.waitFor("startApp", new Emu.Condition() {
			public boolean holds() {
				return ProbeGame.starts == 1;
			}
		}, 5000);
		game.notifyDestroyed();
		Emu.waitFor("the list", new Emu.Condition() {
			public boolean holds() {
				return Emu.screen() instanceof List;
			}
		}, 5000);
		assertNull(MultiME.current);
		// Ending the game must set the probe's counter to -1, not just leave it where it was.
		// After the second start the counter must be back at exactly 1.
		assertEquals("cleaning hook ran", -1, ProbeGame.starts);
		startProbe();
		Emu.waitFor("a fresh start", new Emu.Condition() {
			public boolean holds() {
				return ProbeGame.starts == 1;
			}
		}, 5000);
		Emu.quit();
	}

	@Test
	public void screensOfAnEndedGameAreIgnored() {
		FakeMIDlet game = startProbe();
		FakeDisplay display = FakeDisplay.getDisplay(game);
		List own = new List("own", List.IMPLICIT);
		display.setCurrent(own);
		Emu.waitFor("the game's screen", new Emu.Condition() {
			public boolean holds() {
				return Emu.screen() != null && Emu.screen().getTitle().equals("own");
			}
		}, 5000);
		// While the game runs, setting a null screen must not blank the emulator; the game's own
		// list stays on screen.
		display.setCurrent(null);
		Emu.sleep(100);
		assertSame(own, Emu.screen());
		game.notifyDestroyed();
		// After notifyDestroyed, a screen set by the ended game must be ignored, and the
		// launcher's list titled "Games" stays. The sleep gives a wrongly forwarded screen time to
		// appear.
		display.setCurrent(new List("late", List.IMPLICIT));
		Emu.sleep(100);
		assertEquals("Games", Emu.screen().getTitle());
	}

	@Test
	public void filesComeFromTheGameFolderFirstThenTheRoot() throws Exception {
		startProbe();
		// The test expects "game" from the copy in the game's folder, and "root" for a file that
		// exists only at the root.
		assertEquals("game", read("/file.txt"));
		assertEquals("root", read("/only-root.txt"));
		// A missing file behaves differently in the two calls: getResourceAsStream returns null,
		// while createImage throws IOException.
		assertNull(MultiME.getResourceAsStream(String.class, "/missing.txt", "test"));
		try {
			MultiME.createImage("/missing.png", "test");
			fail("a missing image must throw");
		} catch (IOException expected) {
			// as the games expect
		}
		Emu.quit();
	}

	@Test
	public void recordStoresAreKeptPerGame() throws Exception {
		startProbe();
		// The store is opened under the short name "game" but is listed globally as
		// "ProbeGame_game": the game id, an underscore, then the short name.
		RecordStore rs = MultiME.openRecordStore("game", true, "test");
		rs.addRecord(new byte[] { 7 }, 0, 1);
		rs.closeRecordStore();
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("ProbeGame_game"));
		// Changing gameId by hand makes the same short name refer to another game's store. That
		// store does not exist, so opening it without create must throw.
		MultiME.gameId = "Other";
		try {
			MultiME.openRecordStore("game", false, "test");
			fail("another game must not see the store");
		} catch (RecordStoreNotFoundException expected) {
			// kept apart
		}
		// gameId is restored before the delete, so the probe's own store is removed and later
		// tests start without it.
		MultiME.gameId = "ProbeGame";
		MultiME.deleteRecordStore("game", "test");
		Emu.quit();
	}

	@Test
	public void exitEndsTheProgramAndTheRunningGame() throws Exception {
		startProbe();
		ProbeGame.destroyed = false;
		MultiME program = MultiME.instance;
		// exitCommand is private, so it is read by reflection and passed to commandAction as if it
		// had been chosen on the current screen.
		java.lang.reflect.Field exit = MultiME.class.getDeclaredField("exitCommand");
		exit.setAccessible(true);
		program.commandAction((javax.microedition.lcdui.Command) exit.get(program), Emu.screen());
		assertTrue(ProbeGame.destroyed);
		// A null MIDlet context shows that the emulator has destroyed the launcher itself, not
		// only the game.
		assertNull("the program is destroyed", org.microemu.MIDletBridge.getMIDletContext(program));
		// Clearing booted makes boot run Headless again, and the new launcher instance must be a
		// different object from the destroyed one.
		Emu.booted = false;
		Emu.boot();
		assertTrue(MultiME.instance != program);
	}

	@Test
	public void keysReachTheShimUnchanged() {
		// Each callback writes to its own slot. The final array therefore shows which global
		// method reached which callback, and that no code was remapped on the way.
		final int[] got = new int[3];
		multime.misc.PublicKeys target = new multime.misc.PublicKeys() {
			public void __keyPressed(int k) {
				got[0] = k;
			}

			public void __keyReleased(int k) {
				got[1] = k;
			}

			public void __keyRepeated(int k) {
				got[2] = k;
			}
		};
		MultiME.globalKeyPressed(target, -21);
		MultiME.globalKeyReleased(target, -5);
		MultiME.globalKeyRepeated(target, 53);
		assertArrayEquals(new int[] { -21, -5, 53 }, got);
	}
}
