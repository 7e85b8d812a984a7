package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import multime.Emu;

import org.junit.After;
import org.junit.Test;

public class PrinceOfPersiaTest {
	private PrinceCanvas canvas;

	private void start() {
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
		Emu.key(canvas, code);
		Emu.sleep(120);
	}

	@After
	public void end() {
		PrinceCanvas.quit = true;
		Emu.waitFor("the game to end", () -> PrinceOfPersia.instance == null, 5000);
	}

	@Test
	public void startShowsTheSplashThenTheMainMenu() {
		start();
		assertSame(canvas, Emu.screen());
		assertEquals("PRESS A KEY", PrinceCanvas.texts[18]);
		assertNotNull(Level.buffer);
		assertNotNull(PrinceCanvas.prince);
		assertFalse(PrinceCanvas.menuOpen);
	}
}
