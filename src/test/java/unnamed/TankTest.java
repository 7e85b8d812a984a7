/*
 * Tests the Tank MIDlet started from the launcher's list. The intro runs on the canvas's own frame
 * thread; after it the tests stop that thread and paint frames themselves into a 176 by 205 image,
 * reading single pixels and private fields by reflection. Screens change by calling
 * Tank.commandAction directly, with List.SELECT_COMMAND or with one of Tank's private Command
 * fields, and waitScreen waits for a screen with the expected title. Setting ticker.count to 2
 * passes the timed pauses in the intro and the stage and result screens, and 0 holds them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import multime.Emu;
import multime.MultiME;

import org.junit.After;
import org.junit.Test;

/**
 * Tank started from the launcher's list. Past the intro, the canvas's frame thread is stopped and
 * the tests paint its frames themselves, so each frame of play is one call of paint.
 */
public class TankTest {
	/**
	 * 24-bit RGB colours, compared with pixel, which masks off alpha.
	 */
	private static final int BLACK = 0x000000, BASE = 0x3C6EE6, PLAYER = 0xE6D228, ENEMY = 0xDC3C3C,
			BRICK = 0xAA5028, BAR = 0x969696, WIN = 0xC8AA28, LOSE = 0x6E2882;

	private Tank tank;
	private TankCanvas canvas;
	private Image screen;

	@After
	public void end() {
		// The frame thread is stopped and given 100 ms to end before the emulator quits.
		if (Tank.canvas != null) {
			Tank.canvas.shutdown();
		}
		Emu.sleep(100);
		Emu.quit();
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, and any failure surfaces as a
			// RuntimeException.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private PlayerTank player() {
		return (PlayerTank) field(canvas, "player");
	}

	private EnemyTank enemy(int i) {
		return ((EnemyTank[]) field(canvas, "enemy"))[i];
	}

	private Bullet bullet(int i) {
		return ((Bullet[]) field(canvas, "bullet"))[i];
	}

	private static Displayable waitScreen(final String title) {
		Emu.waitFor(title, new Emu.Condition() {
			public boolean holds() {
				return Emu.screen() != null && title.equals(Emu.screen().getTitle());
			}
		}, 5000);
		return Emu.screen();
	}

	/** Ends the canvas's frame thread, as Tank.destroyApp does, and lets the last frame finish. */
	private void halt() {
		// Each choice that shows the canvas starts a new frame thread, so tests halt after it; the
		// 200 ms lets a frame in progress finish before the test paints.
		canvas.shutdown();
		Emu.sleep(200);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.paint(screen.getGraphics());
		}
	}

	private int pixel(int x, int y) {
		int[] p = new int[1];
		screen.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xffffff;
	}

	private void launch() {
		tank = (Tank) Emu.launch("Tank");
		canvas = Tank.canvas;
		screen = Image.createImage(176, 205);
	}

	/** Launches Tank and, once the intro runs, hands on as its last frame does. */
	private List gameSelect() {
		launch();
		Emu.waitFor("the intro", new Emu.Condition() {
			public boolean holds() {
				return canvas.l_counter_w >= 24;
			}
		}, 5000);
		halt();
		// State 2 and a SELECT on the canvas move straight to the game-select list.
		canvas.state = 2;
		tank.commandAction(List.SELECT_COMMAND, canvas);
		return (List) waitScreen("Game select");
	}

	private void choose(List list, int index) {
		// Selecting alone does nothing; the SELECT command is what acts on the chosen row.
		list.setSelectedIndex(index, true);
		tank.commandAction(List.SELECT_COMMAND, list);
	}

	private void command(String name, Displayable screen) throws Exception {
		Field f = Tank.class.getDeclaredField(name);
		f.setAccessible(true);
		tank.commandAction((Command) f.get(tank), screen);
	}

	/** Game Start, past the "Stage 1" screen to the first frame of the field. */
	private void field() {
		choose(gameSelect(), 0);
		halt();
		// At count 2 a single frame passes the "Stage 1" screen; at 0 it stays, as
		// gameStartShowsStageOneThenTheField checks.
		canvas.ticker.count = 2;
		frames(1);
	}

	private void fire(int slot, int direction, int x, int y) {
		canvas.fireBullet(slot, direction, x, y, 3);
	}

	private void key(int code, int frames) {
		Emu.call(canvas, "keyPressed", code);
		frames(frames);
		Emu.call(canvas, "keyReleased", code);
	}

	/** Kills enemy 1, placed below the bar in the player's line of fire. */
	private void shootEnemy() {
		// x 58 is the player's own starting column, so the player's shot upward meets the enemy at
		// y 100 within 15 frames.
		enemy(1).posX = 58;
		enemy(1).posY = 100;
		Emu.key(canvas, Emu.FIRE);
		frames(15);
	}

	/** Paints the opening result picture and returns the result form that follows it. */
	private Form result(int colour, String title) {
		// The loop waits up to 40 frames while p_frame is 1; the centre pixel then shows the
		// result picture's colour, and one more frame brings the form.
		for (int i = 0; i < 40 && canvas.p_frame == 1; i++) {
			frames(1);
		}
		assertEquals(colour, pixel(88, 79));
		frames(1);
		return (Form) waitScreen(title);
	}

	@Test
	public void introRunsByItselfIntoGameSelect() {
		launch();
		Emu.waitFor("the game-select list", new Emu.Condition() {
			public boolean holds() {
				// Set on each poll, since the intro may set the count back for its next pause.
				canvas.ticker.count = 2; // skips the pauses of one and two seconds
				return Emu.screen() != null && "Game select".equals(Emu.screen().getTitle());
			}
		}, 30000);
		List list = (List) Emu.screen();
		assertEquals(3, list.size());
		assertEquals("Game Start", list.getString(0));
		assertEquals("How to play", list.getString(1));
		assertEquals("About", list.getString(2));
	}

	@Test
	public void howToPlayShowsHelpDoneReturnsAndExitLeaves() throws Exception {
		choose(gameSelect(), 1);
		Form help = (Form) waitScreen("Tank Impact Help");
		assertEquals(3, help.size());
		command("doneCommand", help);
		List list = (List) waitScreen("Game select");
		command("exitCommand", list);
		waitScreen("Games");
	}

	@Test
	public void aboutShowsTheLogo() {
		choose(gameSelect(), 2);
		Emu.waitFor("the about alert", new Emu.Condition() {
			public boolean holds() {
				return Emu.screen() instanceof Alert;
			}
		}, 5000);
		Alert about = (Alert) Emu.screen();
		assertEquals(120, about.getImage().getWidth());
		assertTrue(about.getString().startsWith("Copyright"));
	}

	@Test
	public void gameStartShowsStageOneThenTheField() {
		choose(gameSelect(), 0);
		halt();
		canvas.ticker.count = 0;
		frames(1);
		// At count 0 the stage screen stays and the base's pixel is still black; at 2 the next
		// frame draws the field.
		assertEquals("stage screen, no field yet", BLACK, pixel(85, 175));
		canvas.ticker.count = 2;
		frames(1);
		assertEquals(BASE, pixel(85, 175));
		assertEquals(BRICK, pixel(74, 163));
		assertEquals(BAR, pixel(30, 75));
		assertEquals(PLAYER, pixel(60, 172));
		assertEquals(ENEMY, pixel(4, 14));
		assertEquals(ENEMY, pixel(85, 14));
		assertEquals(ENEMY, pixel(165, 14));
		assertEquals("lives icon", PLAYER, pixel(5, 190));
		assertEquals("enemies icon", ENEMY, pixel(91, 190));
		assertEquals(1, canvas.stage);
		assertEquals(3, canvas.life);
		assertEquals(6, canvas.enemyLeft);
	}

	@Test
	public void arrowsDriveTheTankAndWallsAndEdgesStopIt() {
		field();
		PlayerTank player = player();
		assertEquals(58, player.posX);
		// Five frames held move 2 pixels a frame: 58 to 48, and no movement once released.
		key(Emu.LEFT, 5);
		assertEquals(48, player.posX);
		frames(2);
		assertEquals("stops when the key is released", 48, player.posX);
		// Ten frames right would reach 68, but the brick ring holds the tank at 58; thirty frames
		// left stop at the edge, x 2.
		key(Emu.RIGHT, 10);
		assertEquals("the brick ring at x 72 stops it", 58, player.posX);
		key(Emu.LEFT, 30);
		assertEquals("the field edge stops it", 2, player.posX);
		// Three frames up from y 170 give 164.
		key(Emu.UP, 3);
		assertEquals(164, player.posY);
	}

	@Test
	public void aShotBreaksTheWallItHitsAndThenEnds() {
		field();
		Emu.key(canvas, Emu.RIGHT);
		Emu.key(canvas, Emu.FIRE);
		frames(1);
		for (int row = 40; row < 44; row++) {
			// The map is 44 tiles a row, so row 40, column 18 is index 40 * 44 + 18 = 1778; the
			// shot clears column 18 in rows 40 to 43 and leaves column 19.
			assertEquals(0, canvas.map[row * 44 + 18]);
			assertEquals(1, canvas.map[row * 44 + 19]);
		}
		for (int i = 0; i < 10 && bullet(0).active; i++) {
			frames(1);
		}
		frames(1);
		assertFalse(bullet(0).active);
		// After the shot ends, slot 0 of bulletActive is free for the player's next shot.
		assertFalse("the player's shot slot is free again", canvas.bulletActive[0]);
	}

	@Test
	public void aShotKillsAnEnemyThatComesBackAtTheTop() {
		field();
		shootEnemy();
		assertEquals(5, canvas.enemyLeft);
		// The killed enemy is counted off and comes back alive at x 0 near the top.
		assertEquals(0, enemy(1).posX);
		assertTrue(enemy(1).posY < 20);
		assertTrue(canvas.enemyAlive[1]);
	}

	@Test
	public void shotsThatMeetCancelEachOther() {
		field();
		// A zero delay lets the player fire at once; the enemy's shot in slot 1 heads down from y
		// 100 toward the tank at x 58.
		player().delayCounter = 0;
		frames(1);
		fire(1, 4, 58, 100);
		Emu.key(canvas, Emu.FIRE);
		frames(10);
		assertFalse(bullet(0).active);
		assertFalse(bullet(1).active);
		assertEquals(1, player().animPhase);
		assertEquals(3, canvas.life);
	}

	@Test
	public void aShotMeetsABoxByItsOwnHeight() {
		launch();
		Bullet shot = bullet(0);
		shot.x = 50;
		shot.y = 60;
		// The shot at x 50, y 60 lies inside the box x 48 to 52, y 40 to 70, but outside y 40 to
		// 44 of the wide one.
		assertTrue("tall box", shot.overlaps(48, 40, 4, 30));
		assertFalse("wide box", shot.overlaps(48, 40, 30, 4));
	}

	@Test
	public void enemiesDriveTurnAtWallsAndFire() {
		field();
		EnemyTank middle = enemy(0);
		boolean fired = false, turned = false;
		int lowest = 0;
		// Over 70 frames the middle enemy drives down to between y 59 and 63, turns, and one of
		// the enemy slots fires.
		for (int i = 0; i < 70; i++) {
			frames(1);
			fired |= canvas.bulletActive[1] || canvas.bulletActive[2];
			turned |= (middle.direction & 0xf) != 4;
			lowest = Math.max(lowest, middle.posY);
		}
		assertTrue("drove down to the bar", lowest >= 59);
		assertTrue("the bar at y 72 stopped it", lowest <= 63);
		assertTrue(turned);
		assertTrue(fired);
	}

	@Test
	public void aHitCostsALifeAndTheTankRespawnsBlinking() {
		field();
		PlayerTank player = player();
		player.delayCounter = 0;
		frames(1);
		// A shot from y 120 reaches the tank: animPhase 7 is the explosion, and at 0 again the
		// tank is back at 58, 170 with one life fewer and a delay of 40.
		fire(1, 4, 58, 120);
		for (int i = 0; i < 20 && player.animPhase != 7; i++) {
			frames(1);
		}
		assertEquals("explodes", 7, player.animPhase);
		for (int i = 0; i < 20 && player.animPhase != 0; i++) {
			frames(1);
		}
		assertEquals(2, canvas.life);
		assertEquals(40, player.delayCounter);
		assertEquals(58, player.posX);
		assertEquals(170, player.posY);
	}

	@Test
	public void dyingOnTheLastLifeLosesTheStage() {
		field();
		// With one life the hit sets lose and state 4, and the count stays at 1.
		canvas.life = 1;
		player().delayCounter = 0;
		frames(1);
		fire(1, 4, 58, 120);
		for (int i = 0; i < 40 && canvas.state == 3; i++) {
			frames(1);
		}
		assertTrue(canvas.lose);
		assertEquals(4, canvas.state);
		assertEquals(1, canvas.life);
	}

	@Test
	public void shotsOnTheBaseLoseAndTryAgainRefillsLives() throws Exception {
		field();
		canvas.life = 2;
		// Tile 40 * 44 + 20 = 1780 is the base; slot 1 is refired down column 82 whenever it is
		// free, up to 100 frames.
		for (int i = 0; i < 100 && canvas.state == 3; i++) {
			if (!canvas.bulletActive[1]) {
				fire(1, 4, 82, 120);
			}
			frames(1);
		}
		assertTrue(canvas.lose);
		Form form = result(LOSE, "You lose!");
		assertEquals("Try Again", canvas.cg.getString(0));
		assertEquals("Back to Menu", canvas.cg.getString(1));
		assertEquals("Quit", canvas.cg.getString(2));
		// Try Again restarts stage 1 with 3 lives and the base tile 4 back in place.
		command("okCommand", form);
		halt();
		assertEquals(3, canvas.state);
		assertEquals(1, canvas.stage);
		assertEquals(3, canvas.life);
		assertEquals("the base stands again", 4, canvas.map[40 * 44 + 20]);
	}

	@Test
	public void killingTheLastEnemyWinsAndNextLevelStartsStageTwo() throws Exception {
		field();
		// One enemy left, so this kill wins; Next Level starts stage 2 with 9 enemies and full
		// lives.
		canvas.enemyLeft = 1;
		shootEnemy();
		assertTrue(canvas.win);
		Form form = result(WIN, "You Win!");
		assertEquals("Next Level", canvas.cg.getString(0));
		command("okCommand", form);
		halt();
		assertEquals(2, canvas.stage);
		assertEquals(9, canvas.enemyLeft);
		assertEquals(3, canvas.life);
	}

	@Test
	public void winningStageTwentyShowsTheMedalThenPlayAgainStartsStageOne() throws Exception {
		field();
		canvas.stage = 20;
		canvas.life = 1;
		canvas.enemyLeft = 1;
		shootEnemy();
		// At count 2 the result pictures advance; count 0 then holds the frame with the medal so
		// its pixel can be read.
		for (int i = 0; i < 40 && canvas.p_frame < 3; i++) {
			canvas.ticker.count = 2;
			frames(1);
		}
		canvas.ticker.count = 0;
		frames(1);
		assertEquals("the medal", 0xE6C800, pixel(88, 80));
		canvas.ticker.count = 2;
		frames(2);
		Form form = (Form) waitScreen("You Win!");
		assertEquals("Play Again", canvas.cg.getString(0));
		// After stage 20, Play Again returns to stage 1 with 3 lives.
		command("okCommand", form);
		halt();
		assertEquals(1, canvas.stage);
		assertEquals(3, canvas.life);
	}

	@Test
	public void backToMenuKeepsTheStageAndQuitLeavesForAFreshStart() throws Exception {
		field();
		canvas.life = 2;
		canvas.lose = true;
		canvas.state = 4;
		tank.commandAction(List.SELECT_COMMAND, canvas);
		Form form = (Form) waitScreen("You lose!");
		// Back to Menu, row 1, keeps the stage and the 2 lives when Game Start is chosen again.
		canvas.cg.setSelectedIndex(1, true);
		command("okCommand", form);
		choose((List) waitScreen("Game select"), 0);
		halt();
		assertEquals(3, canvas.state);
		assertEquals(2, canvas.life);
		canvas.lose = true;
		canvas.state = 4;
		tank.commandAction(List.SELECT_COMMAND, canvas);
		form = (Form) waitScreen("You lose!");
		// Quit, row 2, returns to the launcher's Games list, and the relaunch makes a new canvas
		// at state 1, stage 1 with 3 lives.
		canvas.cg.setSelectedIndex(2, true);
		command("okCommand", form);
		waitScreen("Games");
		TankCanvas old = canvas;
		launch();
		assertNotSame(old, canvas);
		assertEquals(1, canvas.state);
		assertEquals(1, canvas.stage);
		assertEquals(3, canvas.life);
	}

	@Test
	public void everyStageMapHoldsExactly676TilesAndTheBase() throws Exception {
		field();
		for (int stage = 1; stage <= 20; stage++) {
			InputStream in = MultiME.getResourceAsStream(null, "/tank_map." + stage, "test");
			assertNotNull(in);
			int tiles = 0;
			// The map file is a run of byte pairs: the first byte of each is added, the second
			// read and dropped by the loop's update, and each stage's sum must be 676.
			for (int count; (count = in.read()) != -1; in.read()) {
				tiles += count;
			}
			in.close();
			assertEquals(676, tiles);
			// The base tile is cleared first so that startLevel must set it again, along with tile
			// 7 at row 43, column 23.
			canvas.map[40 * 44 + 20] = 0;
			canvas.stage = stage;
			canvas.startLevel(stage);
			assertEquals(stage, canvas.stage);
			assertEquals(4, canvas.map[40 * 44 + 20]);
			assertEquals(7, canvas.map[43 * 44 + 23]);
		}
		// There is no map for stage 21, and startLevel falls back to stage 1.
		canvas.stage = 21;
		canvas.startLevel(21);
		assertEquals("a missing map falls back to stage 1", 1, canvas.stage);
	}
}
