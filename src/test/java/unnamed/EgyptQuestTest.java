/*
 * Runs EgyptQuest from the launcher and follows the Game canvas through its numbered states:
 * title, loading, menu, play, level end, game end and the error panel. Keys go through Emu.key,
 * and press waits until the game has handled the request. Some tests call the level's methods
 * directly instead, so they can count ticks one by one. For the error tests the game reads a
 * copied folder, with one file left out, cut short or patched, because gameId is pointed at that
 * folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import multime.Emu;
import multime.MultiME;

public class EgyptQuestTest {
	private Game game;

	@After
	public void quit() {
		Emu.quit();
	}

	/** starts EgyptQuest from the launcher's list, its files read from folder, and waits for state */
	private void start(String folder, int state) throws Exception {
		// launch returns the running game, which here is the EgyptQuest MIDlet. Its canvas is
		// found later through the screen field.
		EgyptQuest eq = (EgyptQuest) Emu.launch("EgyptQuest");
		if (folder != null) {
			// Setting gameId by reflection right after launch makes the files read from then on
			// come from the given folder.
			Field f = MultiME.class.getDeclaredField("gameId");
			f.setAccessible(true);
			f.set(null, folder);
		}
		Emu.waitFor("the canvas", () -> eq.screen != null, 3000);
		game = eq.screen;
		Emu.waitFor("state " + state, () -> game.state == state, 8000);
	}

	/** a copy of the game's files under another folder, one left out and one cut in half */
	private static String folder(String name, String without, String cut) throws Exception {
		// The shipped files are found next to game.dat on the classpath. The copies go under the
		// test classes' location, in a folder named after the test.
		File src = new File(MultiME.class.getResource("/EgyptQuest/game.dat").toURI()).getParentFile();
		File dst = new File(new File(EgyptQuestTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), name);
		dst.mkdirs();
		for (File f : src.listFiles()) {
			byte[] b = Files.readAllBytes(f.toPath());
			if (!f.getName().equals(without)) {
				// Arrays.copyOf to b.length / 2 keeps the first half of the file, rounded down.
				Files.write(new File(dst, f.getName()).toPath(), f.getName().equals(cut) ? Arrays.copyOf(b, b.length / 2) : b);
			}
		}
		return name;
	}

	private void press(int code) {
		Emu.key(game, code);
		// request drops back to 0 once the game has processed the key, so the assertions after
		// press see its effect.
		Emu.waitFor("the key's request", () -> game.request == 0, 3000);
	}

	private void paint() {
		// Paints into an offscreen 176x220 image, which shows that painting in the current state
		// does not throw.
		game.paint(Image.createImage(176, 220).getGraphics());
	}

	private ActorAnimation heroAt(Level2 level, int col, int row) {
		// Casts the top of the cell's stack; the tests call this only on cells where they expect
		// the hero.
		return (ActorAnimation) level.getStack(col, row).top();
	}

	private String errorText() throws Exception {
		// lines is private in ErrorPanel. Its entries are joined without separators, so contains
		// searches the whole message.
		Field f = ErrorPanel.class.getDeclaredField("lines");
		f.setAccessible(true);
		ObjectList2 lines = (ObjectList2) f.get(game.errorPanel);
		String s = "";
		for (int i = 0; i < lines.getSize(); i++) {
			s += lines.get(i);
		}
		return s;
	}

	@Test
	public void startShowsTitleThenLoadsThenMenu() throws Exception {
		EgyptQuest eq = (EgyptQuest) Emu.launch("EgyptQuest");
		Emu.waitFor("the title", () -> eq.screen != null && eq.screen.state == 1, 3000);
		long t = System.currentTimeMillis();
		game = eq.screen;
		paint();
		Emu.waitFor("the menu", () -> game.state == 4, 8000);
		// The title must stay up for more than 1.5 s before the menu appears.
		assertTrue(System.currentTimeMillis() - t > 1500);
		assertSame(game, Emu.screen());
		// At the menu only level 1's types are registered: type 3 is present and type 6 is not.
		assertNotNull("level 1's types are loaded", TypeRegistry.getInstance().getType(3));
		assertNull("level 2's are not", TypeRegistry.getInstance().getType(6));
		paint();
	}

	@Test
	public void menuMovesAndNewGameLoadsLevel1() throws Exception {
		start(null, 4);
		// DOWN moves to item 1 and key '2' moves back to 0. SOFT1 then starts level 1 with no
		// moves counted.
		press(Emu.DOWN);
		assertEquals(1, game.menuIndex);
		press('2');
		assertEquals(0, game.menuIndex);
		press(Emu.SOFT1);
		assertEquals(2, game.state);
		assertEquals("Level 1", game.loader.getLevelName());
		assertEquals(0, game.level.getMoves());
		paint();
	}

	@Test
	public void heroTurnsStepsAndWallsBlock() throws Exception {
		start(null, 4);
		press(Emu.FIRE);
		Level2 level = game.level;
		// A blocked press turns the hero without counting a move. The directions seen are 2 after
		// LEFT, 3 after a step right, and 4 after DOWN.
		press(Emu.LEFT);
		assertEquals("the edge blocks", 0, level.getMoves());
		assertEquals("but the hero turns", 2, heroAt(level, 0, 0).getDirection());
		press('6');
		assertEquals(1, level.getMoves());
		assertEquals(3, heroAt(level, 1, 0).getDirection());
		press(Emu.DOWN);
		assertEquals("the wall at (1,1) blocks", 1, level.getMoves());
		assertEquals(4, heroAt(level, 1, 0).getDirection());
		press(Emu.SOFT2);
		assertEquals("right soft leaves the level", 4, game.state);
	}

	@Test
	public void exitEndsLevel1AndLevel2Loads() throws Exception {
		start(null, 4);
		press(Emu.FIRE);
		// Three steps right and three down from (0,0) end level 1 in state 5. Level 2 is then
		// expected to load within 5 s.
		int[] path = { Emu.RIGHT, Emu.RIGHT, Emu.RIGHT, Emu.DOWN, Emu.DOWN, Emu.DOWN };
		for (int k : path) {
			press(k);
		}
		assertEquals(5, game.state);
		paint();
		Emu.waitFor("level 2", () -> game.state == 2, 5000);
		assertEquals("Level 2", game.loader.getLevelName());
		assertEquals(0, game.level.getMoves());
	}

	@Test
	public void aTypeLeftOutOfTheNextLevelLeavesTheFramesItShares() throws Exception {
		// game.dat gains type 7 on the hero's animation; level 1 lists it, level 2 does not
		String name = folder("EgyptQuestShared", null, null);
		// Both files grow by zero bytes from Arrays.copyOf before the bytes listed below are set.
		File dir = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), name);
		byte[] g = Files.readAllBytes(new File(dir, "game.dat").toPath());
		byte[] m = Files.readAllBytes(new File(dir, "map_info_1.dat").toPath());
		g = Arrays.copyOf(g, g.length + 20);
		g[95] = 8;
		g[g.length - 17] = 1;
		m = Arrays.copyOf(m, m.length + 4);
		m[3] = 5;
		m[m.length - 1] = 7;
		Files.write(new File(dir, "game.dat").toPath(), g);
		Files.write(new File(dir, "map_info_1.dat").toPath(), m);
		start(name, 4);
		// Starting level 2 must still leave frame (0,1) of the hero's type 1 available after level
		// 1's extra type is left out.
		game.startLevel(2);
		assertEquals(2, game.state);
		assertNotNull("the hero's frames", ((DirectionalTile) TypeRegistry.getInstance().getType(1)).getFrame(0, 1));
		paint();
	}

	@Test
	public void switchOpensTheGateAndTheLastExitEndsTheGame() throws Exception {
		start(null, 4);
		game.startLevel(2);
		Level2 level = game.level;
		// The gate's stack on (2,4) is kept so its size can be polled after the switch.
		CellStack gate = level.getStack(2, 4);
		for (int i = 0; i < 4; i++) {
			press(Emu.DOWN);
		}
		// After four DOWN steps, the switch on (0,4) shows type 5 in its second cell.
		assertSame("the switch shows its other tile", TypeRegistry.getInstance().getType(5),
				level.getStack(0, 4).getCells()[1].getModel());
		press(Emu.RIGHT);
		Emu.waitFor("the gate to go", () -> gate.getSize() == 1, 3000);
		int[] path = { Emu.RIGHT, Emu.RIGHT, Emu.RIGHT, Emu.UP, Emu.UP, Emu.UP, Emu.UP };
		for (int k : path) {
			press(k);
		}
		Emu.waitFor("the end", () -> game.state == 6, 5000);
		paint();
		// At the game's end, '1' returns to the menu, and FIRE starts again from level 1.
		press('1');
		assertEquals(4, game.state);
		press(Emu.FIRE);
		assertEquals("Level 1", game.loader.getLevelName());
	}

	@Test
	public void triggerFiresOnceAndOpensAfterItsDelay() throws Exception {
		start(null, 4);
		// Level 2 is loaded straight from the loader, so the test controls the ticks exactly.
		// Direction 4 moves down, 3 moves right and 2 moves left, so the first five moves end on
		// (1,4), next to the gate.
		game.loader.process(2);
		Level2 level = game.loader.loadLevel(null, 2, 176, 220);
		for (int dir : new int[] { 4, 4, 4, 4, 3 }) {
			level.moveHero(dir);
		}
		level.moveHero(3);
		assertEquals("the gate blocks", 5, level.getMoves());
		// The gate opens on the tenth tick, not the ninth.
		for (int i = 0; i < 9; i++) {
			level.tick();
		}
		level.moveHero(3);
		assertEquals("still after 9 ticks", 5, level.getMoves());
		level.tick();
		level.moveHero(3);
		assertEquals("gone after 10", 6, level.getMoves());
		// Two steps left bring the hero back over the trigger, and the switch keeps type 5.
		level.moveHero(2);
		level.moveHero(2);
		assertSame("a second visit does not switch back", TypeRegistry.getInstance().getType(5),
				level.getStack(0, 4).getCells()[1].getModel());
	}

	@Test
	public void exitFromMenuReturnsToTheListAndASecondStartWorks() throws Exception {
		start(null, 4);
		// Keys '8' and '5' pick exit from the menu. A second start from the list must then play
		// level 1.
		press('8');
		press('5');
		Emu.waitFor("the list", () -> Emu.screen() instanceof List, 3000);
		start(null, 4);
		press(Emu.FIRE);
		assertEquals("Level 1", game.loader.getLevelName());
	}

	@Test
	public void missingGameDataShowsTheErrorPanelAndAnyKeyExits() throws Exception {
		// Without game.dat the game reaches state 13 with the loader error.
		start(folder("EgyptQuestNoGame", "game.dat", null), 13);
		assertTrue(errorText(), errorText().contains("ERROR S60 LOADER"));
		// setState(4) cannot leave the error state; any key, here '0', returns to the list.
		game.setState(4);
		assertEquals("the error stays", 13, game.state);
		paint();
		press('0');
		Emu.waitFor("the list", () -> Emu.screen() instanceof List, 3000);
	}

	@Test
	public void cutLevelFileShowsItsError() throws Exception {
		// With map_2.dat cut in half, starting level 2 goes to state 13 with the level's read
		// error rather than the loader's.
		start(folder("EgyptQuestCut", null, "map_2.dat"), 4);
		game.startLevel(2);
		assertEquals(13, game.state);
		assertTrue(errorText(), errorText().contains("error while reading the level: 2"));
		assertFalse(errorText().contains("ERROR S60"));
	}
}
