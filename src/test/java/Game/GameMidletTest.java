/*
 * Drives GameMidlet inside the emulator and checks its state machine through the static fields of
 * GameCanvas2 and GameUtils. Each test starts from an empty record store and a fresh launch, then
 * advances the engine only through tick, which runs one update and one paint into an off-screen
 * 176x220 image. The asserted state numbers are 0 splash, 1 title, 2 menu, 3 round, 4 result, 6
 * credits and -1 ended. Statics persist across quit and relaunch only through the record store, so
 * restart tests show what was saved.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jalvirel.mad.MadDisplay;
import com.jalvirel.mad.MadRegionDrawer;
import com.jalvirel.mad.ResourceArchive;

import multime.Emu;
import unnamed.GameMidlet;

/**
 * GameMidlet started from the launcher. Once the splash is entered the timer is stopped and the
 * tests run the engine's ticks themselves, so every step is deterministic.
 */
public class GameMidletTest {
    private GameMidlet game;
    private GameCanvas2 engine;
    /**
     * Off-screen target for onPaint; tests read its pixels back through pixel.
     */
    private Image screen;
    private Graphics g;

    @Before
    public void start() {
        try {
            // Removing the store before launch means no record exists at startup; the exception
            // when no store exists yet is ignored.
            RecordStore.deleteRecordStore("GameMidlet_game");
        } catch (Exception noStoreYet) {
            // a fresh store
        }
        launch();
        screen = Image.createImage(176, 220);
        g = screen.getGraphics();
    }

    private void launch() {
        game = (GameMidlet) Emu.launch("GameMidlet");
        // The engine is read from the static gameState after launch, so a relaunch replaces it.
        engine = GameMidlet.gameState;
        Emu.waitFor("the splash", new Emu.Condition() {
            public boolean holds() {
                return GameCanvas2.state == 0;
            }
        }, 5000);
        // From here on only tick advances the game, not the canvas timer.
        MadDisplay.canvas.stopTimer();
        Emu.sleep(100);
    }

    @After
    public void quit() {
        Emu.quit();
    }

    private void tick(int n) {
        // Update comes before paint, so each paint shows the state just reached.
        for (int i = 0; i < n; i++) {
            engine.onUpdate();
            engine.onPaint(g);
        }
    }

    private void key(int code) {
        // The single tick after the key lets the engine see the press.
        Emu.key(MadDisplay.canvas, code);
        tick(1);
    }

    private void hold(int code, int ticks) {
        // The key counts as held for the given number of updates before its release.
        Emu.call(MadDisplay.canvas, "keyPressed", code);
        tick(ticks);
        Emu.call(MadDisplay.canvas, "keyReleased", code);
    }

    private void goTo(int state) {
        // The single tick applies the switch before the assertion checks it.
        GameCanvas2.setState(state, false);
        tick(1);
        assertEquals(state, GameCanvas2.state);
    }

    @Test
    public void splashCreatesRecordOneAndHeldFireSkipsIt() {
        // Record 1 exists right after the splash starts.
        assertTrue(GameUtils.hasRecord(1));
        Emu.call(MadDisplay.canvas, "keyPressed", Emu.FIRE);
        // FIRE stays held across 1600 ms of real time plus three ticks before its release.
        Emu.sleep(1600);
        tick(3);
        Emu.call(MadDisplay.canvas, "keyReleased", Emu.FIRE);
        assertEquals(1, GameCanvas2.state);
    }

    @Test
    public void introDialogsEndOnFireThenHeldFireLeadsToMenu() {
        goTo(1);
        key(Emu.FIRE);
        key(Emu.FIRE);
        key(Emu.FIRE);
        // Three FIRE presses close the intro dialogs; one more short press still leaves state 1.
        tick(1);
        assertEquals("a short press on the title does not skip it", 1, GameCanvas2.state);
        hold(Emu.FIRE, 2);
        assertEquals(2, GameCanvas2.state);
    }

    private int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // Reads one ARGB pixel at x, y into a one-element buffer.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void introPulseBlinksAtItsSpotOnTheTitle() {
        goTo(1);
        key(Emu.FIRE);
        key(Emu.FIRE);
        key(Emu.FIRE);
        Emu.sleep(700);
        tick(1);
        // Subtraction binds tighter than the shift, so with 176x220 this gives left (176-144)>>1 =
        // 16 and top (220-96)>>1 = 62, centring the title.
        int left = GameCanvas2.screenWidth - 144 >> 1, top = GameCanvas2.screenHeight - 96 >> 1;
        // The pixel 8 in from the spot's corner must match the top-left pixel of image 149; the
        // 700 ms sleep before the tick lets the pulse show.
        assertEquals("the first spot is (51,35) on the 144x96 title", pixel(ResourceArchive.loadImage(149), 0, 0),
                pixel(screen, left + 51 + 8, top + 35 + 8));
    }

    @Test
    public void menuMovesWithUpAndDownAndPicks() {
        goTo(2);
        // Down, Down, Up lands on the second item.
        key(Emu.DOWN);
        key(Emu.DOWN);
        key(Emu.UP);
        key(Emu.FIRE);
        tick(1);
        assertEquals("Play, Credits, Exit: the second item is Credits", 6, GameCanvas2.state);
    }

    @Test
    public void creditsShowFourDialogsThenTheMenu() {
        goTo(6);
        // Three FIREs and three ticks still show credits; the fourth FIRE returns to the menu.
        for (int i = 0; i < 3; i++) {
            key(Emu.FIRE);
        }
        tick(3);
        assertEquals(6, GameCanvas2.state);
        key(Emu.FIRE);
        tick(3);
        assertEquals(2, GameCanvas2.state);
    }

    /** Level 31 starts at (24,110); its items lie at (100,50), (200,160) and (300,60). */
    private void collectRoundZero() {
        goTo(3);
        // Level totals are one item of each kind.
        assertEquals(1, GameUtils.kind0Total);
        assertEquals(1, GameUtils.kind1Total);
        assertEquals(1, GameUtils.kind2Total);
        // UP is held while RIGHT is held for 12 ticks, moving diagonally, then RIGHT alone for 10
        // reaches the kind 2 item.
        Emu.call(MadDisplay.canvas, "keyPressed", Emu.UP);
        hold(Emu.RIGHT, 12);
        Emu.call(MadDisplay.canvas, "keyReleased", Emu.UP);
        hold(Emu.RIGHT, 10);
        assertEquals(1, GameUtils.kind2Collected);
        assertEquals(0, GameUtils.kind0Collected + GameUtils.kind1Collected);
        // Next, 37 right and 30 down reach the kind 1 item, then 33 right and 29 up reach the kind
        // 0 item.
        hold(Emu.RIGHT, 37);
        hold(Emu.DOWN, 30);
        assertEquals(1, GameUtils.kind1Collected);
        hold(Emu.RIGHT, 33);
        hold(Emu.UP, 29);
        assertEquals(1, GameUtils.kind0Collected);
        tick(1);
        assertEquals("all collected ends the round", 4, GameCanvas2.state);
    }

    @Test
    public void roundEndsOnFire() {
        goTo(3);
        // FIRE during a round ends it with nothing collected and at least one unit of play time.
        key(Emu.FIRE);
        tick(1);
        assertEquals(4, GameCanvas2.state);
        assertEquals(0, GameUtils.kind0Collected + GameUtils.kind1Collected + GameUtils.kind2Collected);
        assertTrue(GameCanvas2.playTime >= 1);
    }

    @Test
    public void collectedRoundUnlocksTheStageAndKeepsProgressAfterRestart() {
        collectRoundZero();
        assertEquals(1, GameCanvas2.completedRounds);
        assertEquals(1, GameCanvas2.unlockedStages);
        assertTrue("the bonus is added", GameCanvas2.totalScore > 71);
        // Two FIREs pick Continue; the round number has moved on to 1.
        key(Emu.FIRE);
        key(Emu.FIRE);
        tick(1);
        assertEquals("Continue leads to the menu", 2, GameCanvas2.state);
        assertEquals(1, GameCanvas2.currentRound);
        int best = GameCanvas2.highScore;
        assertEquals("the round's total is the new high score", GameCanvas2.totalScore, best);
        Emu.quit();
        // Relaunch keeps completion, unlocks and high score, so they came from the store.
        launch();
        assertEquals(1, GameCanvas2.completedRounds);
        assertEquals(1, GameCanvas2.unlockedStages);
        assertEquals(best, GameCanvas2.highScore);
    }

    @Test
    public void savedResultIsLoadedFromTheMenuAfterRestart() {
        GameCanvas2.totalScore = 777;
        // The score is set before the round so it can be checked after loading.
        goTo(3);
        key(Emu.FIRE);
        tick(1);
        key(Emu.FIRE);
        // FIRE, LEFT, FIRE, FIRE choose No, which writes no record 2.
        key(Emu.LEFT);
        key(Emu.FIRE);
        key(Emu.FIRE);
        assertFalse("No saves nothing", GameUtils.hasRecord(2));
        // LEFT, FIRE, RIGHT, FIRE save record 2; the next FIRE is OK.
        key(Emu.LEFT);
        key(Emu.FIRE);
        key(Emu.RIGHT);
        key(Emu.FIRE);
        assertTrue(GameUtils.hasRecord(2));
        key(Emu.FIRE);
        assertEquals("OK returns to Save / Continue", 4, GameCanvas2.state);
        Emu.quit();
        launch();
        goTo(2);
        // With record 2 present, DOWN then FIRE from the menu starts the saved round.
        key(Emu.DOWN);
        key(Emu.FIRE);
        tick(1);
        assertEquals(3, GameCanvas2.state);
        assertEquals("the round after the saved one", 1, GameCanvas2.currentRound);
        assertEquals(777, GameCanvas2.totalScore);
    }

    @Test
    public void completionCountsOnlyTrackedRoundsWithEveryItem() {
        GameCanvas2.currentStage = 1;
        GameCanvas2.currentRound = 0;
        // Counts are set directly and ResultScreen.enter is called, so no round is played.
        GameUtils.kind0Collected = GameUtils.kind0Total = 2;
        GameUtils.kind1Collected = GameUtils.kind1Total = 1;
        GameUtils.kind2Collected = 0;
        GameUtils.kind2Total = 1;
        new ResultScreen().enter();
        assertEquals("one item missing", 0, GameCanvas2.completedRounds);
        GameUtils.kind2Collected = 1;
        GameCanvas2.currentRound = 1;
        new ResultScreen().enter();
        assertEquals("the last round is not tracked", 0, GameCanvas2.completedRounds);
        GameCanvas2.currentRound = 0;
        new ResultScreen().enter();
        // Stage 1 round 0 with every item takes completedRounds from 0 to 2.
        assertEquals(2, GameCanvas2.completedRounds);
        assertEquals(2, GameCanvas2.unlockedStages);
        // Two nextRound calls from stage 1 round 0 wrap to stage 0 round 0.
        GameCanvas2.nextRound();
        GameCanvas2.nextRound();
        assertEquals("after the last round of the last stage a new game", 0, GameCanvas2.currentStage);
        assertEquals(0, GameCanvas2.currentRound);
    }

    @Test
    public void recordsRoundTrip() {
        GameCanvas2.highScoreRound = 1;
        GameCanvas2.completedRounds = 3;
        GameCanvas2.unlockedStages = 2;
        GameCanvas2.highScore = 4321;
        GameCanvas2.highScoreStage = 1;
        GameCanvas2.currentStage = 1;
        GameCanvas2.currentRound = 300;
        GameCanvas2.totalScore = 99999;
        GameCanvas2.playTime = 12345;
        assertTrue(GameUtils.saveRecord(1));
        assertTrue(GameUtils.saveRecord(2));
        // Statics are reset between save and load, so every asserted value must come from the
        // records.
        GameCanvas2.staticSuperCleaningRoutine();
        assertTrue(GameUtils.loadRecord(1));
        assertTrue(GameUtils.loadRecord(2));
        assertEquals(1, GameCanvas2.highScoreRound);
        assertEquals(3, GameCanvas2.completedRounds);
        assertEquals(2, GameCanvas2.unlockedStages);
        assertEquals(4321, GameCanvas2.highScore);
        assertEquals(1, GameCanvas2.highScoreStage);
        assertEquals(1, GameCanvas2.currentStage);
        // The round is stored as one byte: 300 & 0xFF = 44.
        assertEquals("read back as a byte", 44, GameCanvas2.currentRound);
        assertEquals(99999, GameCanvas2.totalScore);
        assertEquals(12345, GameCanvas2.playTime);
    }

    @Test
    public void archiveReadsTheSameInBothModes() {
        // Mode 1 is checked first, then mode 0, with the same expected values.
        for (int mode = 1; mode >= 0; mode--) {
            ResourceArchive.setMode(mode);
            assertEquals("Play", ResourceArchive.loadString(2));
            assertEquals("New stage!", ResourceArchive.loadString(28));
            assertEquals(96, ResourceArchive.loadImage(91).getWidth());
            assertEquals(34, ResourceArchive.loadBytes(76).length);
        }
    }

    @Test
    public void regionLeftOfTheImageIsCutOffAndTheRestKeepsItsPlace() {
        int[] argb = new int[64];
        for (int i = 0; i < 64; i++) {
            // Columns 0 to 3 are red and 4 to 7 blue.
            argb[i] = i % 8 < 4 ? 0xFFFF0000 : 0xFF0000FF;
        }
        Image image = Image.createRGBImage(argb, 8, 8, false);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 40, 20);
        // Region columns 0 to 7 land at x 10 to 17 and map to image columns -4 to 3; only 14 to 17
        // exist in the image and are red, so 12 and 19 stay white, as does row 12, which maps to
        // image row -2.
        MadRegionDrawer.drawClipped(g, image, -4, -4, 8, 8, 0, 10, 10, Graphics.TOP | Graphics.LEFT);
        assertEquals("outside the image nothing is drawn", 0xFFFFFFFF, pixel(screen, 12, 15));
        assertEquals(0xFFFF0000, pixel(screen, 15, 15));
        assertEquals("the region ends at its width", 0xFFFFFFFF, pixel(screen, 19, 15));
        assertEquals(0xFFFFFFFF, pixel(screen, 15, 12));
    }

    @Test
    public void pauseClearsKeysAndResumeKeepsProgress() {
        goTo(2);
        GameCanvas2.currentRound = 1;
        Emu.call(MadDisplay.canvas, "keyPressed", Emu.LEFT);
        game.pauseApp();
        // Pausing leaves no key held or pressed, even though LEFT was pressed.
        assertEquals(0, GameCanvas2.keyState | GameCanvas2.keyPressed);
        game.startApp();
        Emu.key(MadDisplay.canvas, Emu.FIRE);
        // After startApp the canvas timer drives the game again until the round starts, and the
        // timer is stopped once more.
        Emu.waitFor("the round to start on its own ticks", new Emu.Condition() {
            public boolean holds() {
                return GameCanvas2.state == 3;
            }
        }, 2000);
        MadDisplay.canvas.stopTimer();
        assertEquals(1, GameCanvas2.currentRound);
    }

    @Test
    public void exitFromTheMenuReturnsToTheLauncher() {
        goTo(2);
        // From Play, UP selects Exit, the last item; the launcher list appears within 2000 ms.
        key(Emu.UP);
        key(Emu.FIRE);
        assertEquals("the game ended and its statics are cleaned", -1, GameCanvas2.state);
        Emu.waitFor("the launcher list", new Emu.Condition() {
            public boolean holds() {
                return Emu.screen() instanceof List;
            }
        }, 2000);
    }
}
