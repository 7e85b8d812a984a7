/*
 * Runs a scrolling game on a 176-pixel-wide canvas as a state machine keyed by gameState. The
 * constructor starts a thread whose loop requests a repaint about every 83 ms and forces it with
 * serviceRepaints. paint hands the Graphics to render, which runs one step for the current state,
 * and many steps set gameState for the next frame. Key callbacks on the event thread set static
 * input flags, drive the pop-up menus through menuActions and switch screens. Settings, the level
 * to continue from and best times persist in one record-store record mirrored by recordData, and
 * UI strings come from a per-locale .lng resource.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Two threads touch the statics: the loop thread started in the constructor, which paints, and the
 * platform's event thread, which delivers keys; only paused and quit are volatile.
 */
public class PrinceCanvas
extends GameCanvas
implements Runnable {
    public static PrinceOfPersia game;
    /**
     * X position of images[7] on the level-end screen, one entry per level; it is indexed by
     * currentLevel, so that value must be 0 to 6 there.
     */
    static byte[] frameOffsets;
    /**
     * Load and save both open the store named by the first entry, creating it if absent.
     */
    public static String[] recordStoreNames;
    /**
     * Cleared by loadLanguage when the whole locale string is "ar" or "he".
     */
    boolean leftToRight = true;
    /**
     * Input flags set by keyPressed and all cleared together by keyReleased, so they stay true
     * from press to release rather than for one frame.
     */
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyAction;
    static boolean keyZero;
    static boolean keyFire;
    static boolean keyOk;
    static boolean keyCancel;
    // volatile: the loop thread spins on these while another thread changes them.
    static volatile boolean paused;
    static int initialCount;
    public static volatile boolean quit;
    /**
     * Screen state read by render: -1 first paint, 0 load menu data, 1 splash, 2 main menu, 3
     * paged text over images[6], 4 play, 5 finish level, 6 level-end text, 7 load tiles and start
     * level, 8 credits, 9 help, 10 restart the player, 11 times screen, 12 time results, 13 quit.
     */
    static int gameState;
    /**
     * Nine image slots: 0 /pperso.png sprite sheet, 1 /anims.png, 2 /blocbank.png, 3 /up_down.png,
     * 4 /castel.png, 5 /kenar.png, 6 /Vizir.png, 7 a per-level /Harem<n>.png, 8 /arcad.png. Slots
     * 2 to 8 are nulled at level changes, followed by System.gc(), and reloaded when next needed.
     */
    public static Image[] images;
    /**
     * Graphics of the paint in progress, stored by render each time; every draw helper draws
     * through it, including the ones keyPressed calls.
     */
    static Graphics graphics;
    static Level level;
    /**
     * Filled from /anim.dat by loadAnims: 336 header bytes, then 2688 data bytes.
     */
    static byte[] animHeader;
    static byte[] animData;
    /**
     * Set once initLevelData has run; updateCamera does nothing before then.
     */
    static boolean levelReady;
    static Prince prince;
    static boolean musicOn;
    static boolean detailOn;
    static boolean vibrateOn;
    static ExitDoor exitDoorSprites;
    static BladeTrap bladeSprites;
    static GuardSprites guardSprites;
    static PotionSprites potionSprites;
    static SwordSprites swordSprites;
    static Chaser chaserSprites;
    static LooseFloor looseFloorSprites;
    static ExitSprites exitSprites;
    /**
     * Seven actors built by initActors: entries 0 to 2 get kind 1, entries 3 to 6 kind 2.
     */
    static Actor[] itemSprites;
    static String pendingText;
    static boolean menuOpen;
    /**
     * Level being shown or played, 0 to 6; it indexes bestTimes, frameOffsets and recordData, and
     * reaching 7 returns to the main menu.
     */
    static byte currentLevel;
    /**
     * Level a continued game starts from, kept in recordData[14]; saveProgress(true) sets it to
     * currentLevel + 1, wrapping 7 to 0.
     */
    static byte pendingLevel;
    static int creditsPage;
    static int helpPage;
    long splashStartTime;
    static Chaser activeEnemy;
    static int frameCounter;
    /**
     * Height of the black bars drawn at top and bottom during play; moves 8 pixels per frame
     * toward 54 or 0.
     */
    static int barHeight;
    /**
     * Record layout: bytes 2i and 2i+1 hold minutes and seconds of level i's best time (i = 0 to
     * 6), 14 the level to continue from, 15 music, 16 detail, 17 and 18 parts of the elapsed time,
     * 19 vibration; flag bytes are 1 for on.
     */
    static byte[] recordData;
    /**
     * Time of the level just finished in ms; finishLevel adds it to elapsed and compares it with
     * that level's best.
     */
    static long runTime;
    /**
     * Total ms of the finished levels in the current run; showTitleCard and initGame reset it to
     * 0.
     */
    static long elapsed;
    /**
     * blinkCounter counts main-menu draws and blinkOn flips on every 10th, toggling the prompt.
     */
    static int blinkCounter;
    static boolean blinkOn;
    /**
     * Height of the closing bars on the time-results screen, 0 upward in steps of 8; 102 or more
     * shows the results panel.
     */
    static int fadeHeight;
    /**
     * levelTime is the ms spent in the current level when play was interrupted; pauseTime is the
     * same measure taken when the in-game menu opens. Both are later subtracted from the current
     * time to rebuild Level.startTime, so the break is not counted.
     */
    static long levelTime;
    static long pauseTime;
    /**
     * elapsed plus levelTime, shown as the run total on the results screen.
     */
    long totalElapsed;
    long lastTick;
    /**
     * Best time per level in ms, rebuilt from recordData by loadSaveData and lowered by
     * finishLevel.
     */
    static long[] bestTimes;
    /**
     * menuMode 0 is the main menu and 1 the in-game menu; menuIndex is the selected row, 0 to
     * menuCounts[menuMode] - 1.
     */
    int menuMode;
    int menuIndex;
    /**
     * menuActions[mode][row] is an action id that activateMenuItem switches on and that also
     * indexes menuLabels, so a row's label always matches its action.
     */
    int[][] menuActions = new int[2][9];
    int[] menuCounts = new int[2];
    String[] menuLabels = new String[15];
    /**
     * Single stream shared by openResource, the read helpers and closeResource, so only one
     * resource can be read at a time.
     */
    static InputStream resourceStream;
    /**
     * Reused one-byte buffer for readUnsignedByte.
     */
    static byte[] oneByte;
    static byte[] scratch;
    /**
     * Paging state for drawTextLines: textBlock is drawn from textPos, and textEnd is where the
     * last draw stopped, which hasMoreText turns into the next page start.
     */
    static int textX;
    static int textY;
    static int textPos;
    static int textEnd;
    static String textBlock;
    /**
     * Per-level points and labels built by initLevelData, indexed by level 0 to 6; hotspotCounts
     * holds each level's size, and levels 4 and 5 keep null arrays and a count of 0.
     */
    static short[][] hotspotX;
    static short[][] hotspotY;
    static String[][] hotspotLabels;
    static short[] hotspotCounts;
    /**
     * When true, text lines are 15 pixels apart and a page holds up to 4 lines; otherwise 17
     * pixels and 3 lines.
     */
    boolean wideLines = false;
    /**
     * True for the two locale strings checked in loadLanguage; text lines are then left-anchored
     * at the centre x instead of centred.
     */
    static boolean wideText;
    /**
     * Two key-code sequences that keyPressed tracks while the in-game menu is open; cheatIndexA
     * and cheatIndexB count how many keys of each have matched so far.
     */
    static int[] cheatCodeA;
    static int[] cheatCodeB;
    static int cheatIndexA;
    static int cheatIndexB;
    static boolean cheatToggleA;
    static boolean hintShown;
    static int unusedCounter;
    static boolean inputIdle;
    boolean needsRedraw = false;
    /**
     * Index of the MIDI track now playing, or -1 for none.
     */
    static int playingMusic;
    /**
     * Per-track player, stream and volume control for tracks 0 to 4; playMusic fills a slot and
     * stopMusic clears it.
     */
    private static Player[] musicPlayers;
    static InputStream[] musicStreams;
    static VolumeControl[] volumeControls;
    /**
     * UI strings indexed by id; loadLanguage fills entries 0 to 99.
     */
    public static String[] texts;
    /**
     * Timestamps that throttle vibration in playMusic.
     */
    static long lastVibrate;
    static long musicStartTime;
    static long musicDuration;
    static long lastFrame;
    /**
     * First two characters of the device locale; wrapText uses a shorter line when it is "zh".
     */
    static String localeCode;

    static {
        // Initial values; staticClinitSuperClone assigns the same set again. paused starts true,
        // so the loop thread draws nothing until showCanvas clears it.
        MultiME.classLoaded("cb");
        PrinceCanvas.frameOffsets = new byte[]{38, 48, 34, 30, 35, 56, 38};
        PrinceCanvas.recordStoreNames = new String[]{"PFull", "PDemo"};
        PrinceCanvas.paused = true;
        PrinceCanvas.initialCount = 20;
        PrinceCanvas.images = null;
        PrinceCanvas.level = null;
        PrinceCanvas.animHeader = null;
        PrinceCanvas.animData = null;
        PrinceCanvas.prince = null;
        PrinceCanvas.exitDoorSprites = null;
        PrinceCanvas.bladeSprites = null;
        PrinceCanvas.guardSprites = null;
        PrinceCanvas.potionSprites = null;
        PrinceCanvas.swordSprites = null;
        PrinceCanvas.chaserSprites = null;
        PrinceCanvas.looseFloorSprites = null;
        PrinceCanvas.exitSprites = null;
        PrinceCanvas.itemSprites = null;
        PrinceCanvas.recordData = new byte[21];
        PrinceCanvas.bestTimes = new long[7];
        PrinceCanvas.resourceStream = null;
        PrinceCanvas.oneByte = new byte[1];
        PrinceCanvas.scratch = new byte[2];
        PrinceCanvas.hotspotX = null;
        PrinceCanvas.hotspotY = null;
        PrinceCanvas.hotspotLabels = null;
        PrinceCanvas.cheatCodeA = new int[]{42, 52, 54, 51};
        PrinceCanvas.cheatCodeB = new int[]{42, 56, 51, 53};
        PrinceCanvas.cheatToggleA = false;
        PrinceCanvas.playingMusic = -1;
        PrinceCanvas.musicPlayers = new Player[5];
        PrinceCanvas.musicStreams = new InputStream[5];
        PrinceCanvas.volumeControls = new VolumeControl[5];
        PrinceCanvas.texts = new String[101];
        PrinceCanvas.lastVibrate = 0L;
        PrinceCanvas.musicStartTime = 0L;
        PrinceCanvas.musicDuration = 0L;
        PrinceCanvas.lastFrame = 0L;
    }

    PrinceCanvas() {
        // super(false) keeps keyPressed and keyReleased being called, which all input here relies
        // on. gameState -1 makes the first render call initGame.
        super(false);
        // Set before the thread starts: the first paint may come before run does.
        quit = false;
        gameState = -1;
        new Thread(this).start();
    }

    private final boolean isReady() {
        return true;
    }

    static final void playMusic(int track) {
        // Tracks 0 to 4 play /<track>.mid; higher tracks only vibrate for 500 ms, and only when
        // vibration is on, at least 500 ms have passed since the last vibration and the current
        // music has run past its duration. Example: track 6 requested 200 ms after a vibration
        // does nothing.
        if (vibrateOn && track > 4 && System.currentTimeMillis() - lastVibrate > 500L && System.currentTimeMillis() - musicStartTime > musicDuration) {
            FakeDisplay.getDisplay(PrinceOfPersia.instance).vibrate(500);
            lastVibrate = System.currentTimeMillis();
        }
        if (musicOn && track >= 0 && track <= 4) {
            try {
                // Whatever is playing is stopped and released before the new player is built, so
                // one track sounds at a time.
                PrinceCanvas.stopMusic(playingMusic);
                String path = "/" + track + ".mid";
                musicStreams[track] = MultiME.getResourceAsStream("a".getClass(), path, "cb");
                musicPlayers[track] = Manager.createPlayer(musicStreams[track], "audio/midi");
                // realize comes before getControl, which needs a realized player to return the
                // volume control; prefetch readies playback before start.
                musicPlayers[track].realize();
                musicPlayers[track].prefetch();
                volumeControls[track] = (VolumeControl)musicPlayers[track].getControl("VolumeControl");
                volumeControls[track].setLevel(75);
                musicPlayers[track].start();
                playingMusic = track;
                // Duration and start time feed the vibration check above; an unknown duration is
                // -1, which lets that check pass at once.
                musicDuration = musicPlayers[track].getDuration();
                musicStartTime = System.currentTimeMillis();
            }
            catch (IOException iOException) {
            }
            catch (MediaException mediaException) {
            }
        }
    }

    public static final void stopMusic(int track) {
        // Only indexes 0 to 4 are touched; -1 means nothing plays. Any exception, such as an empty
        // slot, is swallowed, and playingMusic is reset only if stop and deallocate succeed.
        if (track != -1 && track <= 4) {
            try {
                PrinceCanvas.musicPlayers[track].stop();
                PrinceCanvas.musicPlayers[track].deallocate();
                playingMusic = -1;
                PrinceCanvas.musicPlayers[track].close();
                PrinceCanvas.musicPlayers[track] = null;
                PrinceCanvas.musicStreams[track].close();
                PrinceCanvas.musicStreams[track] = null;
            }
            catch (Exception exception) {}
        }
    }

    private final boolean initGame() {
        // Runs on the first paint: draws the loading picture /g on white, then loads the strings.
        // Setting gameState 0 makes the next paint run initLevelData, which needs the strings
        // loaded here.
        elapsed = 0L;
        try {
            graphics.setClip(0, 0, 176, 224);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 176, 224);
            Image image = MultiME.createImage("/g", "cb");
            graphics.setClip(0, 22, 176, 94);
            graphics.drawImage(image, 38, 94, 20);
            // Dropping the reference before collecting frees the loading image at once.
            image = null;
            System.gc();
        }
        catch (Exception exception) {}
        this.lastTick = System.currentTimeMillis() - 1000L;
        gameState = 0;
        this.isReady();
        inputIdle = false;
        System.gc();
        // When loading fails, entries that are still null become "No text", so drawString never
        // receives null.
        if (this.loadLanguage()) {
            return true;
        }
        for (int i = 0; i < texts.length; ++i) {
            if (texts[i] != null) continue;
            texts[i] = "No text";
        }
        return true;
    }

    private final void initLevelData() {
        // Must follow initGame: initMenu and the hotspot labels copy entries of texts.
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(0, 0, 0);
        // These defaults hold only until loadSaveData, at the end of this method, replaces them
        // with stored values.
        musicOn = true;
        vibrateOn = true;
        this.initMenu();
        PrinceCanvas.resetInputFlags();
        images = new Image[9];
        // Load failures are ignored; a missing slot 4 or 5 makes drawMainMenu retry and skip
        // drawing.
        try {
            images[4] = MultiME.createImage("/castel.png", "cb");
            images[5] = MultiME.createImage("/kenar.png", "cb");
            images[0] = MultiME.createImage("/pperso.png", "cb");
        }
        catch (Exception exception) {
        }
        // Coordinates are fixed per level; labels are copied from texts 64 to 77, so they are in
        // whatever language was loaded.
        PrinceCanvas.hotspotX = new short[7][];
        PrinceCanvas.hotspotY = new short[7][];
        PrinceCanvas.hotspotLabels = new String[7][];
        PrinceCanvas.hotspotCounts = new short[7];
        for (int i = 0; i < 7; ++i) {
            switch (i) {
                case 0: {
                    PrinceCanvas.hotspotCounts[i] = 8;
                    PrinceCanvas.hotspotX[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotY[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotLabels[i] = new String[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotX[i][0] = 43;
                    PrinceCanvas.hotspotY[i][0] = 163;
                    PrinceCanvas.hotspotX[i][1] = 75;
                    PrinceCanvas.hotspotY[i][1] = 163;
                    PrinceCanvas.hotspotX[i][2] = 119;
                    PrinceCanvas.hotspotY[i][2] = 163;
                    PrinceCanvas.hotspotX[i][3] = 157;
                    PrinceCanvas.hotspotY[i][3] = 208;
                    PrinceCanvas.hotspotX[i][4] = 205;
                    PrinceCanvas.hotspotY[i][4] = 163;
                    PrinceCanvas.hotspotX[i][5] = 260;
                    PrinceCanvas.hotspotY[i][5] = 115;
                    PrinceCanvas.hotspotX[i][6] = 379;
                    PrinceCanvas.hotspotY[i][6] = 115;
                    PrinceCanvas.hotspotX[i][7] = 467;
                    PrinceCanvas.hotspotY[i][7] = 115;
                    PrinceCanvas.hotspotLabels[i][0] = texts[64];
                    PrinceCanvas.hotspotLabels[i][1] = texts[65];
                    PrinceCanvas.hotspotLabels[i][2] = texts[66];
                    PrinceCanvas.hotspotLabels[i][3] = texts[67];
                    PrinceCanvas.hotspotLabels[i][4] = texts[67];
                    PrinceCanvas.hotspotLabels[i][5] = texts[65];
                    PrinceCanvas.hotspotLabels[i][6] = texts[66];
                    PrinceCanvas.hotspotLabels[i][7] = texts[66];
                    break;
                }
                case 1: {
                    PrinceCanvas.hotspotCounts[i] = 6;
                    PrinceCanvas.hotspotX[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotY[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotLabels[i] = new String[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotX[i][0] = 280;
                    PrinceCanvas.hotspotY[i][0] = 163;
                    PrinceCanvas.hotspotX[i][1] = 520;
                    PrinceCanvas.hotspotY[i][1] = 114;
                    PrinceCanvas.hotspotX[i][2] = 477;
                    PrinceCanvas.hotspotY[i][2] = 163;
                    PrinceCanvas.hotspotX[i][3] = 533;
                    PrinceCanvas.hotspotY[i][3] = 163;
                    PrinceCanvas.hotspotX[i][4] = 555;
                    PrinceCanvas.hotspotY[i][4] = 211;
                    PrinceCanvas.hotspotX[i][5] = 606;
                    PrinceCanvas.hotspotY[i][5] = 211;
                    PrinceCanvas.hotspotLabels[i][0] = texts[68];
                    PrinceCanvas.hotspotLabels[i][1] = texts[68];
                    PrinceCanvas.hotspotLabels[i][2] = texts[69];
                    PrinceCanvas.hotspotLabels[i][3] = texts[70];
                    PrinceCanvas.hotspotLabels[i][4] = texts[71];
                    PrinceCanvas.hotspotLabels[i][5] = texts[72];
                    break;
                }
                case 2: {
                    PrinceCanvas.hotspotCounts[i] = 8;
                    PrinceCanvas.hotspotX[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotY[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotLabels[i] = new String[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotX[i][0] = 166;
                    PrinceCanvas.hotspotY[i][0] = 163;
                    PrinceCanvas.hotspotX[i][1] = 48;
                    PrinceCanvas.hotspotY[i][1] = 211;
                    PrinceCanvas.hotspotX[i][2] = 115;
                    PrinceCanvas.hotspotY[i][2] = 211;
                    PrinceCanvas.hotspotX[i][3] = 437;
                    PrinceCanvas.hotspotY[i][3] = 259;
                    PrinceCanvas.hotspotX[i][4] = 499;
                    PrinceCanvas.hotspotY[i][4] = 114;
                    PrinceCanvas.hotspotX[i][5] = 500;
                    PrinceCanvas.hotspotY[i][5] = 259;
                    PrinceCanvas.hotspotX[i][6] = 738;
                    PrinceCanvas.hotspotY[i][6] = 114;
                    PrinceCanvas.hotspotLabels[i][0] = texts[74];
                    PrinceCanvas.hotspotLabels[i][1] = texts[75];
                    PrinceCanvas.hotspotLabels[i][2] = texts[75];
                    PrinceCanvas.hotspotLabels[i][3] = texts[69];
                    PrinceCanvas.hotspotLabels[i][4] = texts[75];
                    PrinceCanvas.hotspotLabels[i][5] = texts[76];
                    PrinceCanvas.hotspotLabels[i][6] = texts[77];
                    break;
                }
                case 3: {
                    PrinceCanvas.hotspotCounts[i] = 1;
                    PrinceCanvas.hotspotX[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotY[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotLabels[i] = new String[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotX[i][0] = 403;
                    PrinceCanvas.hotspotY[i][0] = 114;
                    PrinceCanvas.hotspotLabels[i][0] = texts[77];
                    break;
                }
                case 6: {
                    PrinceCanvas.hotspotCounts[i] = 2;
                    PrinceCanvas.hotspotX[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotY[i] = new short[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotLabels[i] = new String[PrinceCanvas.hotspotCounts[i]];
                    PrinceCanvas.hotspotX[i][0] = 750;
                    PrinceCanvas.hotspotY[i][0] = 403;
                    PrinceCanvas.hotspotLabels[i][0] = texts[77];
                    break;
                }
            }
        }
        // Moves to the splash state; splashStartTime starts its 2-second timer.
        levelReady = true;
        menuOpen = false;
        this.splashStartTime = System.currentTimeMillis();
        gameState = 1;
        currentLevel = 0;
        pendingLevel = 0;
        // Runs last so the stored music, detail and vibration flags and the continue level
        // override the defaults set above.
        PrinceCanvas.loadSaveData();
    }

    private final void loadVizir() {
        // Frees the castle image in slot 4 before loading /Vizir.png into slot 6; drawMainMenu
        // reloads slot 4 when it finds it null.
        try {
            images[4] = null;
            System.gc();
            images[6] = MultiME.createImage("/Vizir.png", "cb");
        }
        catch (Exception exception) {
        }
    }

    private final void loadAnims() {
        // Runs once, when the splash ends. /anim.dat stays open from openResource to
        // closeResource, so the actors from initActors are built while it is open, and the two
        // blocks are read in file order. A short or missing file leaves zeros, since readBytes
        // swallows errors.
        try {
            images[0] = MultiME.createImage("/pperso.png", "cb");
            images[1] = MultiME.createImage("/anims.png", "cb");
            System.gc();
        }
        catch (Exception exception) {
        }
        PrinceCanvas.openResource("/anim.dat");
        this.initActors();
        int headerSize = 336;
        animHeader = new byte[headerSize];
        PrinceCanvas.readBytes(animHeader, headerSize);
        int dataSize = 2688;
        animData = new byte[dataSize];
        PrinceCanvas.readBytes(animData, dataSize);
        prince = new Prince(true);
        prince.kind = 0;
        prince.spawnX = 365;
        PrinceCanvas.closeResource();
    }

    private static final void showTitleCard() {
        // Starts a new run from level 0: clears the run total, pages texts[80] from (30, 139) and
        // plays track 3; state 3 then shows one page per key.
        elapsed = 0L;
        currentLevel = 0;
        PrinceCanvas.setTextPos(texts[80], 30, 139);
        PrinceCanvas.playMusic(3);
        gameState = 3;
    }

    private static final void showMainMenu() {
        // Frees the level, then draws the menu and plays track 0; drawMainMenu sets state 2 only
        // if the menu images load.
        if (level != null) {
            level.release();
        }
        level = null;
        System.gc();
        PrinceCanvas.drawMainMenu(true);
        PrinceCanvas.playMusic(0);
    }

    private final void startLevel() {
        // The old level is released and collected before the new one is built. currentLevel 7
        // means every level is done: it resets to 0 and shows the menu instead of loading.
        if (level != null) {
            level.release();
        }
        level = null;
        System.gc();
        level = new Level();
        System.gc();
        if (currentLevel == 7) {
            currentLevel = 0;
            PrinceCanvas.showMainMenu();
            return;
        }
        level.load(currentLevel);
        // Play starts at state 4 with the frame count at 0.
        PrinceCanvas.playMusic(1);
        frameCounter = 0;
        gameState = 4;
    }

    static final void resetInputFlags() {
        keyRight = false;
        keyDown = false;
        keyUp = false;
        keyLeft = false;
        keyZero = false;
        keyFire = false;
        keyOk = false;
        keyCancel = false;
    }

    private static final void loadSaveData() {
        try {
            RecordEnumeration recordEnumeration;
            RecordStore recordStore = MultiME.openRecordStore(recordStoreNames[0], true, "cb");
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            // An empty store gets defaults: 10 minutes best time per level, level 0 and all
            // options on.
            if (!recordEnumeration.hasNextElement()) {
                for (int i = 0; i < 7; ++i) {
                    PrinceCanvas.recordData[i * 2 + 0] = 10;
                    PrinceCanvas.recordData[i * 2 + 1] = 0;
                }
                pendingLevel = 0;
                currentLevel = 0;
                musicOn = true;
                detailOn = true;
                vibrateOn = true;
            } else {
                // Otherwise the first record found is taken as the whole save.
                PrinceCanvas.recordData = recordStore.getRecord(recordEnumeration.nextRecordId());
                pendingLevel = PrinceCanvas.recordData[14];
                currentLevel = pendingLevel;
                musicOn = PrinceCanvas.recordData[15] == 1;
                if (!musicOn) {
                    // Music stored as off stops any track already playing.
                    PrinceCanvas.stopMusic(playingMusic);
                }
                detailOn = PrinceCanvas.recordData[16] == 1;
                vibrateOn = PrinceCanvas.recordData[19] == 1;
            }
            recordEnumeration.destroy();
            recordEnumeration = null;
            recordStore.closeRecordStore();
            recordStore = null;
            Runtime.getRuntime().gc();
        }
        catch (Exception exception) {
        }
        // Best times are rebuilt in ms: bytes 2 and 35 give 2*60000 + 35*1000 = 155000. If the
        // store could not be opened, recordData keeps what it held and bestTimes follow it.
        for (int i = 0; i < 7; ++i) {
            bestTimes[i] = PrinceCanvas.recordData[i * 2 + 0] * 60000 + PrinceCanvas.recordData[i * 2 + 1] * 1000;
        }
    }

    private static final boolean saveProgress(boolean advance) {
        // Writes the settings and the level to continue from into recordData and stores it as the
        // single record, replacing the first one found or adding one. Returns false on any store
        // error. With advance true, finishing level 6 gives pendingLevel 7, which wraps to 0.
        boolean saved = true;
        pendingLevel = currentLevel;
        if (advance) {
            ++pendingLevel;
            if (pendingLevel == 7) {
                pendingLevel = 0;
            }
        }
        PrinceCanvas.recordData[14] = pendingLevel;
        PrinceCanvas.recordData[15] = musicOn ? (byte)1 : (byte)0;
        PrinceCanvas.recordData[16] = detailOn ? (byte)1 : (byte)0;
        // Elapsed ms split into whole seconds and the ms remainder, each cast to a byte.
        PrinceCanvas.recordData[17] = (byte)(elapsed / 1000L);
        PrinceCanvas.recordData[18] = (byte)(elapsed % 1000L);
        PrinceCanvas.recordData[19] = vibrateOn ? (byte)1 : (byte)0;
        try {
            RecordEnumeration recordEnumeration;
            RecordStore recordStore = MultiME.openRecordStore(recordStoreNames[0], true, "cb");
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (recordEnumeration.hasNextElement()) {
                recordStore.setRecord(recordEnumeration.nextRecordId(), recordData, 0, recordData.length);
            } else {
                recordStore.addRecord(recordData, 0, recordData.length);
            }
            recordEnumeration.destroy();
            recordEnumeration = null;
            recordStore.closeRecordStore();
            recordStore = null;
        }
        catch (Exception exception) {
            saved = false;
        }
        return saved;
    }

    private final void updateGame() {
        // One play frame: advance the level, aim the camera, then draw background, player and
        // foreground in that order, so the player sits between the two layers.
        level.update();
        PrinceCanvas.updateCamera();
        level.drawBackground();
        prince.draw(0);
        level.drawForeground();
        // Bars grow or shrink 8 pixels a frame and clamp: 48 + 8 = 56 becomes 54.
        if (prince.letterbox) {
            if (barHeight < 54) {
                barHeight += 8;
            }
            if (barHeight > 54) {
                barHeight = 54;
            }
        } else {
            if (barHeight > 0) {
                barHeight -= 8;
            }
            if (barHeight < 0) {
                barHeight = 0;
            }
        }
        if (barHeight != 0) {
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 176, barHeight);
            graphics.fillRect(0, 204 - barHeight, 176, barHeight);
            // An empty clip after the bars hides later draws until a helper sets its own clip.
            graphics.setClip(0, 0, 0, 0);
        }
        level.drawOverlay();
        // The status update is skipped while the cheat flag is on.
        if (!prince.cheatEnabled) {
            prince.updateStatus();
        }
        // An active enemy's flash takes priority over the attacker's health display; only one is
        // drawn.
        if (activeEnemy != null) {
            activeEnemy.drawFlash();
        } else if (prince.attacker != null) {
            prince.attacker.drawHealth();
        }
        ++frameCounter;
        this.drawPulse();
    }

    private static final void drawBackdrop() {
        // Left half is /kenar.png; right half is its left 88x204 region drawn with transform 2,
        // Sprite.TRANS_MIRROR, giving a symmetric frame. Anchor 20 is TOP|LEFT.
        graphics.setClip(0, 0, 88, 204);
        graphics.drawImage(images[5], 0, 0, 20);
        graphics.setClip(88, 0, 176, 204);
        graphics.drawRegion(images[5], 0, 0, 88, 204, 2, 88, 0, 20);
    }

    static final void updateCamera() {
        // Centres the player: 88 is half the 176 width and 102 half the 204-pixel play area.
        // Example: player at (300, 200) with large limits gives scrollX 212 and scrollY 200 - 7 -
        // 102 + 5 = 96. Values clamp to 0 and the level's maxScroll, and only the unclamped
        // vertical case gets the +5.
        if (levelReady) {
            int cameraX = prince.x;
            int cameraY = prince.y - 7;
            if ((cameraX -= 88) < 0) {
                cameraX = 0;
            }
            if (cameraX > level.maxScrollX) {
                cameraX = level.maxScrollX;
            }
            cameraY -= 102;
            if (cameraY <= 0) {
                cameraY = 0;
            } else if (cameraY >= level.maxScrollY) {
                cameraY = level.maxScrollY;
            } else {
                cameraY += 5;
            }
            level.scrollX = cameraX;
            level.scrollY = cameraY;
        }
    }

    private final void render(Graphics graphics) {
        // Stores the paint's Graphics, then runs the step for gameState. Many steps change
        // gameState, so a screen's setup runs on one paint and its drawing on later ones.
        PrinceCanvas.graphics = graphics;
        switch (gameState) {
            case -1: {
                this.initGame();
                break;
            }
            case 0: {
                this.initLevelData();
                break;
            }
            case 1: {
                // When the splash has shown long enough: builds Level's 192x264 off-screen buffer
                // (24 by 33 cells of 8 pixels), loads animations and shows the menu.
                if (System.currentTimeMillis() - this.splashStartTime > 2000L) {
                    System.gc();
                    Level.buffer = Image.createImage(24 * 8, 33 * 8);
                    Level.bufferGraphics = Level.buffer.getGraphics();
                    this.loadAnims();
                    PrinceCanvas.showMainMenu();
                    return;
                }
                this.drawSplash();
                break;
            }
            case 2: {
                if (menuOpen) {
                    this.drawMenu();
                    break;
                }
                PrinceCanvas.drawMainMenu(true);
                break;
            }
            case 3: {
                PrinceCanvas.drawBackdrop();
                // The clip crops the picture to the window framed by the backdrop.
                graphics.setClip(30, 33, 115, 101);
                graphics.drawImage(images[6], 30, 33, 20);
                this.drawTextLines();
                break;
            }
            case 4: {
                if (!menuOpen) {
                    this.updateGame();
                    break;
                }
                this.drawMenu();
                break;
            }
            case 5: {
                this.finishLevel();
                break;
            }
            case 6: {
                PrinceCanvas.drawBackdrop();
                graphics.setClip(30, 33, 116, 101);
                graphics.drawImage(images[8], 30, 33, 20);
                // Slot 8 is drawn twice, the second copy mirrored from x 88, to fill both halves;
                // slot 7 goes at the per-level x from frameOffsets.
                graphics.drawRegion(images[8], 0, 0, images[8].getWidth(), images[8].getHeight(), 2, 88, 33, 20);
                graphics.drawImage(images[7], frameOffsets[PrinceCanvas.currentLevel], 33, 20);
                this.drawTextLines();
                break;
            }
            case 7: {
                // Slots 2 to 8 are freed and collected before the tile images load.
                int slot = 2;
                while (slot <= 8) {
                    images[slot] = null;
                    ++slot;
                }
                System.gc();
                try {
                    images[2] = MultiME.createImage("/blocbank.png", "cb");
                    images[3] = MultiME.createImage("/up_down.png", "cb");
                }
                catch (Exception exception) {
                }
                System.gc();
                this.startLevel();
                break;
            }
            case 8: {
                this.drawAuthors();
                break;
            }
            case 9: {
                this.drawHelpScreen();
                break;
            }
            case 10: {
                // Restart takes one paint, then play resumes.
                prince.restart();
                gameState = 4;
                break;
            }
            case 11: {
                this.drawTimesScreen();
                break;
            }
            case 12: {
                this.drawTimeResults();
                break;
            }
            case 13: {
                // Ends the run loop, which then calls shutdown on its own thread.
                quit = true;
                break;
            }
        }
    }

    private final void drawTimeResults() {
        // Two phases: while fadeHeight is below 102, blue bars close over the frozen level 8
        // pixels per frame, 13 frames from 0; then a blue panel lists this level's time, the best
        // time and the run total. A key press in state 12 resumes play.
        int seconds;
        if (fadeHeight < 102) {
            // The first fade frame freezes the level clock into levelTime; pauseGame does this
            // itself and starts at 102, skipping the fade.
            if (fadeHeight == 0) {
                levelTime = System.currentTimeMillis() - Level.startTime;
                this.totalElapsed = elapsed + levelTime;
            }
            level.drawBackground();
            prince.draw(0);
            level.drawForeground();
            fadeHeight += 8;
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0, 0, 100);
            graphics.fillRect(0, 0, 176, fadeHeight);
            graphics.fillRect(0, 204 - fadeHeight, 176, fadeHeight);
            this.drawCursor();
        } else {
            graphics.setColor(0, 0, 100);
            graphics.fillRect(0, 0, 176, 204);
            graphics.setColor(255, 255, 255);
            graphics.drawString(texts[59], 90, 30, 17);
            graphics.drawString(texts[60], 90, 65, 17);
            graphics.drawString(texts[61], 90, 105, 17);
            graphics.drawString(texts[62], 90, 145, 17);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Times print as m:ss: 125000 ms is 125 s, shown as 2:05 from 125/60, then the tens
            // and units of 125 % 60.
            seconds = (int)levelTime / 1000;
            graphics.drawString(seconds / 60 + ":" + seconds % 60 / 10 + "" + seconds % 60 % 10, 176 / 2, 85, 17);
            seconds = (int)bestTimes[currentLevel] / 1000;
            graphics.drawString(seconds / 60 + ":" + seconds % 60 / 10 + "" + seconds % 60 % 10, 176 / 2, 125, 17);
            seconds = (int)this.totalElapsed / 1000;
            graphics.drawString(seconds / 60 + ":" + seconds % 60 / 10 + "" + seconds % 60 % 10, 176 / 2, 165, 17);
            this.drawCursor();
        }
    }

    protected final void keyPressed(int keyCode) {
        // Runs on the event thread. Only codes 0 to 10000 are handled; any other returns here.
        // Order matters below: cheat tracking, screen keys that return early, the action switch,
        // then menu navigation using the flags the switch just set.
        if (keyCode < 0 || keyCode > 10000) {
            return;
        }
        // Key 5 counts only during play or with a menu open.
        if (keyCode == KEY_NUM5) {
            if (gameState != 4 && !menuOpen) {
                return;
            }
        }
        boolean cheatProgress = false;
        if (menuOpen) {
            // cheat key sequences are only accepted in the in-game menu
            if (keyCode == cheatCodeA[cheatIndexA] && menuMode == 1) {
                if (cheatIndexA == cheatCodeA.length - 1) {
                    prince.cheatEnabled = !prince.cheatEnabled;
                    cheatIndexA = 0;
                    menuOpen = false;
                } else {
                    ++cheatIndexA;
                    cheatProgress = true;
                }
            }
            if (keyCode == cheatCodeB[cheatIndexB] && menuMode == 1) {
                if (cheatIndexB == cheatCodeB.length - 1) {
                    cheatToggleA = !cheatToggleA;
                    cheatIndexB = 0;
                    menuOpen = false;
                } else {
                    ++cheatIndexB;
                    cheatProgress = true;
                }
            }
            // A matching key returns here so it is not also used by the menu, and the other
            // sequence keeps its progress. Any other key resets both to the start.
            if (cheatProgress) {
                return;
            }
            cheatIndexA = 0;
            cheatIndexB = 0;
        }
        if (!menuOpen) {
            // On the title menu any key opens the main menu at row 0, except 63570, which quits.
            if (gameState == 2) {
                if (keyCode != 63570) {
                    PrinceCanvas.drawMainMenu(false);
                    this.setMenuMode(0);
                } else {
                    quit = true;
                }
                return;
            }
            if (gameState == 11) {
                // A key on the times screen moves on to the level-end text.
                this.showLevelText();
                return;
            }
            if (gameState == 12) {
                // Resuming rebuilds the level start as now minus the frozen time, so the paused
                // interval is not counted.
                Level.startTime = System.currentTimeMillis() - levelTime;
                gameState = 4;
                return;
            }
        }
        if (gameState == 3 || gameState == 6) {
            // hasMoreText runs first and moves to the next page as a side effect, so each key
            // shows a page until the text is used up or key 32 skips it. After the level-end text
            // the level number rises; after level 6 the per-level images are freed and the main
            // menu returns.
            if (!this.hasMoreText() || keyCode == 32 || keyCode == -5) {
                if (gameState == 6) {
                    ++currentLevel;
                    if (currentLevel == 7) {
                        int slot = 2;
                        while (slot <= 8) {
                            images[slot] = null;
                            ++slot;
                        }
                        System.gc();
                        currentLevel = 0;
                        PrinceCanvas.drawMainMenu(true);
                        return;
                    }
                }
                // State 7 loads the tiles and starts currentLevel on the next paint.
                gameState = 7;
            }
            return;
        }
        // Help has pages 0 to 4 and credits 0 to 3; a key on the last page returns to the menu,
        // otherwise the page advances and the key still goes through the switch below.
        if (gameState == 9) {
            if (helpPage == 4) {
                this.wideLines = false;
                PrinceCanvas.showMainMenu();
                return;
            }
            ++helpPage;
        }
        if (gameState == 8) {
            if (creditsPage == 3) {
                PrinceCanvas.showMainMenu();
                return;
            }
            ++creditsPage;
        }
        switch (keyCode) {
            case -1000: 
            case -6: 
            case 21: 
            case 22: 
            case 23: 
            // With a menu open this activates the row; during play it records the time into the
            // level and opens the in-game menu.
            case KEY_POUND: {
                if (menuOpen) {
                    this.activateMenuItem();
                    break;
                }
                if (gameState != 4) break;
                pauseTime = System.currentTimeMillis() - Level.startTime;
                this.setMenuMode(1);
                break;
            }
            case -50: 
            case -10: 
            case -8: 
            case 0: 
            case KEY_STAR: 
            case KEY_NUM7: 
            case KEY_NUM9: 
            case 168: 
            case 169: {
                break;
            }
            // These keys set up and fire together.
            case 1: 
            case KEY_NUM1: 
            case KEY_NUM2: 
            case KEY_NUM3: {
                keyUp = true;
                keyFire = true;
                break;
            }
            case 2: 
            case KEY_NUM4: {
                keyLeft = true;
                break;
            }
            case 5: 
            case KEY_NUM6: {
                keyRight = true;
                break;
            }
            case 6: 
            case KEY_NUM8: {
                keyDown = true;
                break;
            }
            case 20: 
            // In a menu this activates the row; during play it sets keyOk and keyAction.
            case 32: {
                if (menuOpen) {
                    this.activateMenuItem();
                    break;
                }
                if (gameState != 4) break;
                keyOk = true;
                keyAction = true;
                break;
            }
            case KEY_NUM0: {
                keyZero = true;
                break;
            }
            case KEY_NUM5: {
                keyOk = true;
                break;
            }
            default: {
                quit = true;
                break;
            }
        }
        // Up and down move the selection and wrap: up from row 0 goes to row 7 when there are
        // 8 rows.
        if (menuOpen) {
            this.drawIndicator();
            if (keyUp) {
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = this.menuCounts[this.menuMode] - 1;
                }
            }
            if (keyDown) {
                ++this.menuIndex;
                if (this.menuIndex >= this.menuCounts[this.menuMode]) {
                    this.menuIndex = 0;
                }
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        // Any release clears every flag, so releasing one of two held keys also drops the other.
        keyCancel = false;
        keyAction = false;
        keyOk = false;
        keyFire = false;
        keyZero = false;
        keyLeft = false;
        keyRight = false;
        keyDown = false;
        keyUp = false;
    }

    private final void initActors() {
        // Builds the shared sprite sets once; each of the named sets is marked kind 1.
        exitDoorSprites = new ExitDoor(true);
        bladeSprites = new BladeTrap(true);
        guardSprites = new GuardSprites(true);
        potionSprites = new PotionSprites(true);
        swordSprites = new SwordSprites(true);
        chaserSprites = new Chaser(true);
        exitSprites = new ExitSprites(true);
        PrinceCanvas.looseFloorSprites = new LooseFloor(true);
        exitDoorSprites.kind = 1;
        bladeSprites.kind = 1;
        guardSprites.kind = 1;
        potionSprites.kind = 1;
        swordSprites.kind = 1;
        exitSprites.kind = 1;
        PrinceCanvas.looseFloorSprites.kind = 1;
        itemSprites = new Actor[7];
        for (int i = 0; i < 7; ++i) {
            PrinceCanvas.itemSprites[i] = new Actor();
            PrinceCanvas.itemSprites[i].loadSheet("", true, false);
            switch (i) {
                case 0: 
                case 1: 
                case 2: {
                    PrinceCanvas.itemSprites[i].kind = 1;
                    break;
                }
                case 3: 
                case 4: 
                case 5: 
                case 6: {
                    PrinceCanvas.itemSprites[i].kind = 2;
                }
            }
        }
    }

    private static final void drawMainMenu(boolean showPrompt) {
        // Reloads slots 4 and 5 when they were freed; if either still fails, it returns without
        // drawing and without setting state 2. The castle image is shown through four clipped
        // windows, each placing a different part of the same picture.
        try {
            if (PrinceCanvas.images[5] == null) {
                PrinceCanvas.images[5] = MultiME.createImage("/kenar.png", "cb");
            }
            if (PrinceCanvas.images[4] == null) {
                PrinceCanvas.images[4] = MultiME.createImage("/castel.png", "cb");
            }
        }
        catch (Exception exception) {
        }
        if (PrinceCanvas.images[5] == null || PrinceCanvas.images[4] == null) {
            return;
        }
        gameState = 2;
        PrinceCanvas.drawBackdrop();
        graphics.setClip(29, 6, 123, 107);
        graphics.drawImage(images[4], 29, 6, 20);
        graphics.setClip(20, 120, 130, 37);
        graphics.drawImage(images[4], 26, 10, 20);
        graphics.setClip(33, 160, 109, 10);
        graphics.drawImage(images[4], 29, 61, 20);
        graphics.setClip(38, 175, 101, 15);
        graphics.drawImage(images[4], 38, 27, 20);
        graphics.setClip(0, 0, 176, 204);
        // The prompt blinks: blinkOn flips every 10 calls, about 0.83 s at one call per 83 ms
        // frame; showPrompt false leaves it out.
        ++blinkCounter;
        if (blinkCounter % 10 == 0) {
            blinkOn = !blinkOn;
        }
        if (blinkOn && showPrompt) {
            graphics.setColor(0, 0, 160);
            graphics.fillRect(36, 170, 104, 20);
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.drawString(texts[18], 176 / 2, 172, 17);
        }
    }

    private final void drawSplash() {
        // Fixed notice lines in white on black, anchor 17 being TOP|HCENTER, then a 63x19 part of
        // the sprite sheet through a clip.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString("PRINCE OF PERSIA", 176 / 2, 6, 17);
        graphics.drawString("(c) 2003 BLUEHILL GAMES", 176 / 2, 22, 17);
        graphics.drawString("- UNDER LICENSE BY", 176 / 2, 38, 17);
        graphics.drawString("REDCREST MEDIA GROUP", 176 / 2, 54, 17);
        graphics.drawString("BASED ON ALEX MORROW'S", 176 / 2, 91, 17);
        graphics.drawString("PRINCE OF PERSIA", 176 / 2, 107, 17);
        graphics.drawString("- (c)1989 ALEX MORROW -", 176 / 2, 123, 17);
        graphics.drawString("ALL RIGHTS RESERVED.", 176 / 2, 139, 17);
        graphics.drawString("PRINCE OF PERSIA IS A", 176 / 2, 155, 17);
        graphics.drawString("REGISTERED TRADEMARK OF", 176 / 2, 171, 17);
        graphics.drawString("ALEX MORROW.", 176 / 2, 187, 17);
        graphics.setClip(59, 73, 63, 19);
        graphics.drawImage(images[0], -224, -16, 20);
    }

    private final void drawAuthors() {
        // Credits page creditsPage, 0 to 3; page 0 adds the MIDlet-Version property from the
        // application descriptor.
        PrinceCanvas.drawBackdrop();
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        this.drawCursor();
        switch (creditsPage) {
            case 0: {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawString("PRINCE OF PERSIA", 176 / 2, 38, 17);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(texts[20] + " " + game.getAppProperty("MIDlet-Version"), 176 / 2, 66, 17);
                graphics.drawString("(c) BLUEHILL GAMES 2003", 176 / 2, 95, 17);
                graphics.drawString(texts[22], 176 / 2, 115, 17);
                graphics.drawString("WWW.BLUEHILL.EXAMPLE", 176 / 2, 135, 17);
                graphics.drawString("support@bluehill.example", 176 / 2, 155, 17);
                break;
            }
            case 1: {
                graphics.setClip(0, 0, 176, 204);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(texts[26], 176 / 2, 40, 17);
                graphics.drawString("Paul Stanton", 176 / 2, 56, 17);
                graphics.drawString(texts[27], 176 / 2, 90, 17);
                graphics.drawString("Leo Brandt", 176 / 2, 106, 17);
                graphics.drawString(texts[28], 176 / 2, 140, 17);
                graphics.drawString("Nina Harper", 176 / 2, 156, 17);
                break;
            }
            case 2: {
                graphics.setClip(0, 0, 176, 204);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(texts[23], 176 / 2, 40, 17);
                graphics.drawString("Victor Lane", 176 / 2, 58, 17);
                graphics.drawString("Mark Ellison", 176 / 2, 74, 17);
                graphics.drawString("Simon Reeve:", 176 / 2, 90, 17);
                graphics.drawString(texts[24], 176 / 2, 113, 17);
                graphics.drawString("Clara Woods", 176 / 2, 130, 17);
                graphics.drawString(texts[25], 176 / 2, 155, 17);
                graphics.drawString("Hugo Fenwick", 176 / 2, 173, 17);
                break;
            }
            case 3: {
                graphics.setClip(0, 0, 176, 204);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(texts[99], 176 / 2, 40, 17);
                graphics.drawString("Oscar Hale", 176 / 2, 98, 17);
                graphics.drawString("Peter Quinn", 176 / 2, 114, 17);
                graphics.drawString("Adam Carver", 176 / 2, 130, 17);
            }
        }
    }

    private final void drawHelpScreen() {
        // Help page helpPage, 0 to 4, built from texts 30 to 50 with the key numbers drawn as
        // fixed strings.
        PrinceCanvas.drawBackdrop();
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        switch (helpPage) {
            case 0: {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawString(texts[30], 176 / 2, 36, 17);
                graphics.drawString(texts[31] + ", 1, 2, 3:", 176 / 2, 74, 17);
                graphics.drawString(texts[32] + ", 8:", 176 / 2, 118, 17);
                graphics.drawString(texts[35], 176 / 2, 90, 17);
                graphics.drawString(texts[36], 176 / 2, 134, 17);
                graphics.drawString(texts[37], 176 / 2, 150, 17);
                break;
            }
            case 1: {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawString(texts[30], 176 / 2, 36, 17);
                graphics.drawString(texts[33] + ", 6:", 176 / 2, 79, 17);
                graphics.drawString(texts[38], 176 / 2, 95, 17);
                graphics.drawString(texts[34] + ", 4:", 176 / 2, 128, 17);
                graphics.drawString(texts[39], 176 / 2, 144, 17);
                break;
            }
            case 2: {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawString(texts[41], 176 / 2, 37, 17);
                graphics.drawString("0, 5", 176 / 2, 74, 17);
                graphics.drawString(texts[43], 176 / 2, 89, 17);
                graphics.drawString("5", 176 / 2, 117, 17);
                graphics.drawString(texts[44], 176 / 2, 133, 17);
                graphics.drawString(texts[45], 176 / 2, 149, 17);
                break;
            }
            case 3: {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawString(texts[41], 176 / 2, 37, 17);
                graphics.drawString(texts[31] + ",1,2,3", 176 / 2, 84, 17);
                graphics.drawString(texts[46], 176 / 2, 99, 17);
                graphics.drawString("0", 176 / 2, 128, 17);
                graphics.drawString(texts[47], 176 / 2, 140, 17);
                break;
            }
            case 4: {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawString(texts[48], 176 / 2, 32, 17);
                int lineIndex = 0;
                // Character 92 is '\\', the break wrapText adds. A text whose first break is its
                // last character, such as "Jump\\", is cut to "Jump"; indexOf then equals the new
                // length and the single-line layout below is used. A text with an inner break is
                // paged through drawTextLines.
                int breakIndex = texts[49].indexOf(92);
                if (breakIndex + 1 == texts[49].length()) {
                    texts[49] = texts[49].substring(0, breakIndex);
                }
                if (breakIndex >= 0 && breakIndex != texts[49].length()) {
                    graphics.drawString(texts[31] + ", 1, 2, 3:", 176 / 2, 83, 17);
                    graphics.drawString("+", 176 / 2, 96, 17);
                    graphics.drawString("5", 176 / 2, 111, 17);
                    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // wideLines stays true until the last help page is left by a key.
                    this.wideLines = true;
                    PrinceCanvas.setTextPos(texts[49], 176 / 2, 49);
                    this.drawTextLines();
                    PrinceCanvas.setTextPos(texts[50], 176 / 2, 125);
                    this.drawTextLines();
                    break;
                }
                graphics.drawString(texts[31] + ", 1, 2, 3:", 176 / 2, 71, 17);
                graphics.drawString("+", 176 / 2, 86, 17);
                graphics.drawString("5", 176 / 2, 101, 17);
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString(texts[49], 176 / 2, 55, 17);
                this.wideLines = true;
                PrinceCanvas.setTextPos(texts[50], 176 / 2, 118);
                this.drawTextLines();
            }
        }
        this.drawCursor();
    }

    private final void drawTimesScreen() {
        // Shown after a level: this level's time, the best time (already lowered by finishLevel,
        // so never above it) and the run total.
        int seconds;
        PrinceCanvas.drawBackdrop();
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(255, 255, 255);
        graphics.drawString(texts[60], 176 / 2, 45, 17);
        graphics.drawString(texts[61], 176 / 2, 95, 17);
        graphics.drawString(texts[62], 176 / 2, 145, 17);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        seconds = (int)runTime / 1000;
        graphics.drawString(seconds / 60 + ":" + seconds % 60 / 10 + "" + seconds % 60 % 10, 176 / 2, 65, 17);
        seconds = (int)bestTimes[currentLevel] / 1000;
        graphics.drawString(seconds / 60 + ":" + seconds % 60 / 10 + "" + seconds % 60 % 10, 176 / 2, 115, 17);
        seconds = (int)elapsed / 1000;
        graphics.drawString(seconds / 60 + ":" + seconds % 60 / 10 + "" + seconds % 60 % 10, 176 / 2, 165, 17);
    }

    private final void finishLevel() {
        // Frees the level and slots 2 to 8, plays track 2, adds the level time to the run total
        // and records a new best, then moves to the times screen and saves with the continue level
        // advanced.
        if (level != null) {
            level.release();
        }
        level = null;
        int slot = 2;
        while (slot <= 8) {
            images[slot] = null;
            ++slot;
        }
        System.gc();
        PrinceCanvas.playMusic(2);
        elapsed += runTime;
        if (runTime < bestTimes[currentLevel]) {
            bestTimes[currentLevel] = runTime;
            // Best time stored as minutes and seconds: 95000 ms gives bytes 1 and 35.
            recordData[currentLevel * 2 + 0] = (byte)(runTime / 1000L / 60L);
            recordData[currentLevel * 2 + 1] = (byte)(runTime / 1000L % 60L);
            recordData[14] = currentLevel;
            recordData[17] = (byte)(elapsed / 1000L / 60L);
            recordData[16] = (byte)(elapsed / 1000L % 60L);
        }
        gameState = 11;
        // saveProgress rewrites bytes 14 to 19 from the current flags, level and total before
        // storing.
        PrinceCanvas.saveProgress(true);
        try {
            // Slot 5 was freed above, but the times screen draws its backdrop from it.
            images[5] = MultiME.createImage("/kenar.png", "cb");
        }
        catch (Exception exception) {
        }
    }

    private final void showLevelText() {
        // Level-end text: texts 81 to 87 by level, wrapped at load. Both images are freed and
        // collected before the new pair loads.
        gameState = 6;
        PrinceCanvas.playMusic(3);
        pendingText = texts[81 + currentLevel];
        PrinceCanvas.setTextPos(pendingText, 30, 139);
        try {
            images[7] = null;
            images[8] = null;
            System.gc();
            images[8] = MultiME.createImage("/arcad.png", "cb");
            images[7] = MultiME.createImage("/Harem" + currentLevel + ".png", "cb");
        }
        catch (Exception exception) {
        }
    }

    public final void paint(Graphics graphics) {
        this.render(graphics);
    }

    public final void showCanvas() {
        // The first call after a pause makes this canvas current in full-screen mode and has
        // drawMenu redraw the main menu behind its box once; every call requests a repaint.
        if (paused) {
            paused = false;
            this.needsRedraw = true;
            FakeDisplay.getDisplay(PrinceOfPersia.instance).setCurrent(this);
            this.setFullScreenMode(true);
        }
        this.repaint();
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
    }

    protected final void pauseGame() {
        // Stops music and halts drawing. During play it freezes the level clock and jumps to the
        // results screen with the fade already complete; the next key resumes from the frozen
        // time.
        PrinceCanvas.stopMusic(playingMusic);
        paused = true;
        if (gameState == 4) {
            levelTime = System.currentTimeMillis() - Level.startTime;
            this.totalElapsed = elapsed + levelTime;
            fadeHeight = 102;
            gameState = 12;
        }
    }

    public final void run() {
        // While paused the loop spins without drawing. Each frame asks for a repaint of the
        // 176x204 play area, yields until 83 ms have passed since the request, about 12 frames a
        // second, then serviceRepaints forces the pending paint before the next frame.
        while (!quit) {
            if (paused) continue;
            lastFrame = System.currentTimeMillis();
            this.repaint(0, 0, 176, 204);
            while (System.currentTimeMillis() - lastFrame < 83L) {
                try {
                    Thread.yield();
                }
                catch (Exception exception) {}
            }
            this.serviceRepaints();
        }
        this.shutdown();
    }

    private final void shutdown() {
        // Runs once on the loop thread after quit: stops music, drops the level, sprites, images
        // and tables, collects, then asks the MIDlet to destroy itself.
        PrinceCanvas.stopMusic(playingMusic);
        quit = true;
        PrinceCanvas.hotspotX = null;
        PrinceCanvas.hotspotY = null;
        PrinceCanvas.hotspotLabels = null;
        if (level != null) {
            level.release();
        }
        exitDoorSprites = null;
        bladeSprites = null;
        guardSprites = null;
        potionSprites = null;
        swordSprites = null;
        chaserSprites = null;
        PrinceCanvas.looseFloorSprites = null;
        exitSprites = null;
        prince = null;
        level = null;
        animHeader = null;
        animData = null;
        for (int i = 0; i <= 8; ++i) {
            PrinceCanvas.images[i] = null;
        }
        images = null;
        this.menuActions = null;
        this.menuCounts = null;
        bestTimes = null;
        this.menuLabels = null;
        System.gc();
        PrinceOfPersia.instance.destroyApp(true);
    }

    public final void initMenu() {
        // Action ids, which also index menuLabels: main menu rows are 9, 6, 13, 3, 5, 11, 12, 1
        // and in-game rows 0, 8, 13, 3, 5, 10, 6, 7. Pairs 2/3, 4/5 and 13/14 are the two labels
        // of one toggle, and the row holds the id matching the current flag.
        this.menuActions[0][0] = 9;
        this.menuActions[0][1] = 6;
        this.menuActions[0][2] = 13;
        this.menuActions[0][3] = 3;
        this.menuActions[0][4] = 5;
        this.menuActions[0][5] = 11;
        this.menuActions[0][6] = 12;
        this.menuActions[0][7] = 1;
        this.menuActions[1][0] = 0;
        this.menuActions[1][1] = 8;
        this.menuActions[1][2] = 13;
        this.menuActions[1][3] = 3;
        this.menuActions[1][4] = 5;
        this.menuActions[1][5] = 10;
        this.menuActions[1][6] = 6;
        this.menuActions[1][7] = 7;
        this.menuCounts[0] = 8;
        this.menuCounts[1] = 8;
        // Labels 0 to 12 are texts 1 to 13; labels 13 and 14 are texts 88 and 89.
        this.menuLabels[0] = texts[1];
        this.menuLabels[1] = texts[2];
        this.menuLabels[2] = texts[3];
        this.menuLabels[3] = texts[4];
        this.menuLabels[4] = texts[5];
        this.menuLabels[5] = texts[6];
        this.menuLabels[6] = texts[7];
        this.menuLabels[7] = texts[8];
        this.menuLabels[8] = texts[9];
        this.menuLabels[9] = texts[10];
        this.menuLabels[10] = texts[11];
        this.menuLabels[11] = texts[12];
        this.menuLabels[12] = texts[13];
        this.menuLabels[13] = texts[88];
        this.menuLabels[14] = texts[89];
    }

    private final void setMenuMode(int mode) {
        // Opens a menu at its first row and aligns toggle rows 2, 3 and 4 with the vibration,
        // music and detail flags, so their labels show the current setting.
        this.menuMode = mode;
        this.menuIndex = 0;
        menuOpen = true;
        if (musicOn) {
            this.menuActions[0][3] = 3;
            this.menuActions[1][3] = 3;
        } else {
            this.menuActions[0][3] = 2;
            this.menuActions[1][3] = 2;
        }
        if (vibrateOn) {
            this.menuActions[0][2] = 13;
            this.menuActions[1][2] = 13;
        } else {
            this.menuActions[0][2] = 14;
            this.menuActions[1][2] = 14;
        }
        if (detailOn) {
            this.menuActions[0][4] = 5;
            this.menuActions[1][4] = 5;
        } else {
            this.menuActions[0][4] = 4;
            this.menuActions[1][4] = 4;
        }
    }

    private final void drawCursor() {
        // Draws a small marker from the sprite sheet near the bottom right, then sets the clip to
        // empty.
        graphics.setClip(147, 197, 154, 201);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 5, 5);
        graphics.setClip(150, 183, 4, 7);
        graphics.drawImage(images[0], -141, 101, 20);
        graphics.setClip(0, 0, 0, 0);
    }

    private final void drawIndicator() {
        // Requests a repaint of the bottom strip and draws one of two marker frames, switching
        // each whole second of the clock; during play it uses black and a lower position,
        // elsewhere blue.
        this.repaint(0, 180, 176, 204);
        inputIdle = false;
        if (gameState == 4) {
            graphics.setClip(0, 0, 165, 196);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(146, 186, 10, 194);
            if ((int)System.currentTimeMillis() / 1000 % 2 == 0) {
                graphics.setClip(147, 188, 7, 4);
                graphics.drawImage(images[0], -136, 103, 20);
            } else {
                graphics.setClip(147, 190, 7, 4);
                graphics.drawImage(images[0], -136, 105, 20);
            }
        } else {
            graphics.setClip(0, 0, 155, 180);
            graphics.setColor(0, 0, 160);
            graphics.fillRect(147, 174, 155, 179);
            if ((int)System.currentTimeMillis() / 1000 % 2 == 0) {
                graphics.setClip(147, 174, 7, 4);
                graphics.drawImage(images[0], -136, 89, 20);
            } else {
                graphics.setClip(147, 176, 7, 4);
                graphics.drawImage(images[0], -136, 91, 20);
            }
        }
    }

    private final void drawPulse() {
        // Draws the play-mode marker from the same sheet cell as drawIndicator's even-second
        // frame, one pixel further left.
        inputIdle = false;
        graphics.setClip(147, 184, 154, 194);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 5, 10);
        graphics.setClip(146, 188, 7, 4);
        graphics.drawImage(images[0], -137, 103, 20);
    }

    private final void drawMenu() {
        // Set by showCanvas: after returning to the canvas the main menu behind the box is drawn
        // once more.
        if (this.needsRedraw) {
            if (gameState == 2) {
                PrinceCanvas.drawMainMenu(false);
            }
            this.needsRedraw = false;
        }
        this.drawIndicator();
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(153, 0, 0);
        graphics.fillRect(35, 59, 107, 101);
        graphics.setColor(255, 255, 153);
        graphics.fillRect(36, 75, 105, 84);
        graphics.setColor(153, 0, 0);
        graphics.fillRect(36, 75, 105, 1);
        graphics.setColor(255, 255, 153);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString(texts[14], 176 / 2, 58, 17);
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Five rows show, the selected one highlighted in the middle; neighbours wrap, so with 8
        // rows and index 0 rows 6 and 7 show above and 1 and 2 below.
        int twoAbove = this.menuIndex - 2;
        int oneAbove = this.menuIndex - 1;
        int current = this.menuIndex;
        int oneBelow = this.menuIndex + 1;
        int twoBelow = this.menuIndex + 2;
        if (twoAbove < 0) {
            twoAbove += this.menuCounts[this.menuMode];
        }
        if (oneAbove < 0) {
            oneAbove += this.menuCounts[this.menuMode];
        }
        if (oneBelow >= this.menuCounts[this.menuMode]) {
            oneBelow -= this.menuCounts[this.menuMode];
        }
        if (twoBelow >= this.menuCounts[this.menuMode]) {
            twoBelow -= this.menuCounts[this.menuMode];
        }
        graphics.drawString(this.menuLabels[this.menuActions[this.menuMode][twoAbove]], 40, 75, 20);
        graphics.drawString(this.menuLabels[this.menuActions[this.menuMode][oneAbove]], 40, 91, 20);
        graphics.drawString(this.menuLabels[this.menuActions[this.menuMode][oneBelow]], 40, 125, 20);
        graphics.drawString(this.menuLabels[this.menuActions[this.menuMode][twoBelow]], 40, 141, 20);
        graphics.setColor(153, 0, 0);
        graphics.fillRect(37, 109, 103, 17);
        graphics.setColor(255, 255, 255);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString(this.menuLabels[this.menuActions[this.menuMode][current]], 40, 108, 20);
    }

    private final void activateMenuItem() {
        // Runs the selected row's action id. Toggles flip their flag, swap the row's id so the
        // label follows, and keep the menu open; every other action closes it through resetMenu.
        boolean toggled = false;
        switch (this.menuActions[this.menuMode][this.menuIndex]) {
            case 0: {
                if (gameState != 4) break;
                // Resume: the level start moves so the time spent in the menu is not counted.
                Level.startTime = System.currentTimeMillis() - pauseTime;
                break;
            }
            case 1: {
                // Continue from the stored level; level 0 goes through the opening text first.
                currentLevel = pendingLevel;
                if (currentLevel != 0) {
                    gameState = 7;
                    break;
                }
                PrinceCanvas.showTitleCard();
                this.loadVizir();
                break;
            }
            case 2: 
            case 3: {
                // The id is chosen from the old flag, then the flag flips: turning music off
                // leaves id 2 and turning it on id 3, as setMenuMode does.
                this.menuActions[0][3] = musicOn ? 2 : 3;
                this.menuActions[1][3] = musicOn ? 2 : 3;
                musicOn = !musicOn;
                toggled = true;
                if (!musicOn) {
                    PrinceCanvas.stopMusic(playingMusic);
                    break;
                }
                // Turning music on from a menu outside play restarts track 3; during play nothing
                // starts here.
                if (!menuOpen || gameState == 4) break;
                PrinceCanvas.playMusic(3);
                break;
            }
            case 4: 
            case 5: {
                this.menuActions[0][4] = detailOn ? 4 : 5;
                this.menuActions[1][4] = detailOn ? 4 : 5;
                detailOn = !detailOn;
                toggled = true;
                break;
            }
            case 6: {
                // Save and quit: state 13 ends the loop on the next paint.
                PrinceCanvas.saveProgress(false);
                gameState = 13;
                break;
            }
            case 7: {
                // Opens the results screen with the fade starting from 0.
                fadeHeight = 0;
                gameState = 12;
                break;
            }
            case 8: {
                // Restart: the clock is restored as for resume, then state 10 restarts the player.
                Level.startTime = System.currentTimeMillis() - pauseTime;
                gameState = 10;
                break;
            }
            case 9: {
                // New game from level 0; loadVizir loads the picture state 3 shows.
                PrinceCanvas.showTitleCard();
                this.loadVizir();
                break;
            }
            case 10: {
                // Back to the main menu, freeing the level and slots 2 to 8 first.
                if (level != null) {
                    level.release();
                }
                level = null;
                int slot = 2;
                while (slot <= 8) {
                    images[slot] = null;
                    ++slot;
                }
                System.gc();
                PrinceCanvas.drawMainMenu(true);
                PrinceCanvas.showMainMenu();
                break;
            }
            case 11: {
                // Credits open at page 0 with the backdrop drawn at once.
                creditsPage = 0;
                PrinceCanvas.drawBackdrop();
                gameState = 8;
                break;
            }
            case 12: {
                // Help opens at page 0 with the backdrop drawn at once.
                helpPage = 0;
                PrinceCanvas.drawBackdrop();
                gameState = 9;
                break;
            }
            case 13: 
            case 14: {
                this.menuActions[0][2] = vibrateOn ? 14 : 13;
                this.menuActions[1][2] = vibrateOn ? 14 : 13;
                vibrateOn = !vibrateOn;
                toggled = true;
                break;
            }
            default: {
                break;
            }
        }
        if (!toggled) {
            this.resetMenu();
        }
        // Settings are persisted after every menu action; the stored level stays currentLevel.
        PrinceCanvas.saveProgress(false);
    }

    private final void resetMenu() {
        // Closes the menu; on the main menu the screen is redrawn without the box.
        menuOpen = false;
        if (gameState == 2) {
            PrinceCanvas.drawMainMenu(true);
        }
    }

    static final boolean openResource(String path) {
        // Stores the stream in the shared field and returns true in every case; a missing resource
        // leaves the field null, and later reads fail quietly.
        resourceStream = MultiME.getResourceAsStream(Thread.currentThread().getClass(), path, "cb");
        return true;
    }

    static final void closeResource() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
                resourceStream = null;
            }
            catch (Exception exception) {
            }
        }
    }

    private static final void readBytes(byte[] buffer, int count) {
        try {
            // readFully fills exactly count bytes or throws; errors are swallowed, leaving the
            // rest of buffer as it was.
            new DataInputStream(PrinceCanvas.resourceStream).readFully(buffer, 0, count);
        }
        catch (Exception exception) {
        }
    }

    static final int readUnsignedByte() {
        try {
            // At end of stream read leaves oneByte unchanged, so the previous byte is returned
            // again.
            PrinceCanvas.resourceStream.read(oneByte);
        }
        catch (Exception exception) {
        }
        // Turns the signed byte into 0 to 255: a stored -1 gives 255.
        int value = oneByte[0];
        if (oneByte[0] < 0) {
            value += 256;
        }
        return value;
    }

    static final int readUnsignedShort() {
        int value = 0;
        try {
            // Little-endian: Java evaluates left to right, so the first byte read is the low one;
            // bytes 0x34 then 0x12 give 0x1234 = 4660. At end of stream read returns -1, so the
            // sum can be negative.
            value = PrinceCanvas.resourceStream.read() + (PrinceCanvas.resourceStream.read() << 8);
        }
        catch (Exception exception) {
        }
        return value;
    }

    private static final void skipBytes(int count) {
        try {
            PrinceCanvas.resourceStream.skip(count);
        }
        catch (Exception exception) {
        }
    }

    static final void skipSection(byte[] data) {
        // Reads a 2-byte little-endian length and skips that many bytes.
        PrinceCanvas.skipBytes(PrinceCanvas.readUnsignedShort());
    }

    static final int readDigitSkip(int index) {
        // Discards a 2-byte value, then turns one ASCII digit into its number: '7' (55) minus 48
        // gives 7.
        PrinceCanvas.readUnsignedShort();
        return PrinceCanvas.readUnsignedByte() - 48;
    }

    private static final void setTextPos(String text, int x, int y) {
        // Starts a new paged text at (x, y) from its first character.
        PrinceCanvas.textX = x;
        PrinceCanvas.textY = y;
        PrinceCanvas.textBlock = text;
        textPos = 0;
        textEnd = 0;
    }

    private final void drawTextLines() {
        // Draws one page of textBlock from textPos, ending a line at each '\\', and records in
        // textEnd where it stopped. Every text passed here (ids 49, 50 and 80 to 87) was wrapped
        // at load, so it ends with '\\' and its last line is flushed.
        this.drawCursor();
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(255, 255, 255);
        int y = textY;
        int lines = 0;
        int start = textPos;
        int x = textX;
        String line = "";
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int pos;
        for (pos = textPos; pos < textBlock.length(); ++pos) {
            // '\\' marks a line break inserted by wrapText
            if (textBlock.charAt(pos) == '\\') {
                if (!wideText) {
                    graphics.drawString(line, 176 / 2, y, 17);
                } else {
                    graphics.drawString(line, 176 / 2, y, 20);
                }
                line = "";
                if (this.wideLines) {
                    y += 15;
                } else {
                    y += 17;
                }
                ++lines;
                x = textX;
                continue;
            }
            line = line + textBlock.charAt(pos);
            if (this.wideLines) {
                // The page ends at the first character after the line limit: that character is
                // appended but never drawn, and textEnd points to it, so the next page starts
                // there.
                if (lines == 4) break;
                x += 10;
                continue;
            }
            if (lines == 3) break;
            x += 10;
        }
        textEnd = pos;
    }

    private final boolean hasMoreText() {
        // Moves to the page after the one last drawn and frees images 6 and 7 once past the end.
        // Returns true while at least two characters remain, since a single remaining character is
        // the closing '\\': length 50 with textEnd 49 gives false.
        textPos = textEnd;
        if (textPos >= textBlock.length()) {
            images[7] = null;
            if (PrinceCanvas.images[6] != null) {
                PrinceCanvas.images[6] = null;
            }
            System.gc();
        }
        if (textPos + 1 < textBlock.length()) {
            return true;
        }
        return false;
    }

    private final boolean loadLanguage() {
        // Loads /<xx>.lng for the first two locale letters, falling back to /en.lng when that
        // resource is missing and to /en-US.lng if opening throws. Returns false when no stream
        // opens or a read fails; initGame then fills the gaps.
        byte[] byArray = new byte[768];
        String locale = System.getProperty("microedition.locale");
        localeCode = locale.substring(0, 2);
        String fileName = localeCode + ".lng";
        if (locale.compareTo("ar") == 0 || locale.compareTo("he") == 0) {
            this.leftToRight = false;
        }
        InputStream inputStream = null;
        boolean failed = false;
        try {
            String anchor = "a";
            inputStream = MultiME.getResourceAsStream(anchor.getClass(), "/" + fileName, "cb");
            if (inputStream == null) {
                inputStream = MultiME.getResourceAsStream(anchor.getClass(), "/en.lng", "cb");
            }
        }
        catch (Exception exception) {
            failed = true;
        }
        if (failed) {
            failed = false;
            try {
                inputStream = MultiME.getResourceAsStream(this.getClass(), "/en-US.lng", "cb");
            }
            catch (Exception exception) {
                failed = true;
            }
        }
        if (failed) {
            return false;
        }
        wideText = false;
        if ("Chinesse-Si".equals(locale) || "Chinesse-Co".equals(locale)) {
            wideText = true;
        }
        try {
            // each entry: a 2-byte length, then that many 16-bit little-endian characters
            DataInputStream dataStream = new DataInputStream(inputStream);
            for (int i = 0; i < 100; ++i) {
                dataStream.readFully(byArray, 0, 2);
                // The length is big-endian: bytes 0 and 5 mean 5 characters, so 10 bytes are read
                // next. The 768-byte buffer holds at most 384 characters.
                int length = (byArray[0] < 0 ? byArray[0] + 256 : byArray[0] << 8) + (byArray[1] < 0 ? byArray[1] + 256 : byArray[1]);
                dataStream.readFully(byArray, 0, length * 2);
                StringBuffer stringBuffer = new StringBuffer();
                for (int j = 0; j < length && j < 300; ++j) {
                    // Each character is little-endian: the low byte masked to 0..255 plus the high
                    // byte shifted by 8. '|' characters are dropped, and at most 300 are kept.
                    char c = (char)((byArray[j * 2 + 0] & 0xff) + (byArray[j * 2 + 1] << 8));
                    if (c == '|') continue;
                    stringBuffer.append(c);
                }
                texts[i] = new String(stringBuffer);
                // Ids 79 to 87, 49 and 50 are wrapped into lines because they are shown through
                // drawTextLines.
                if (i > 78 && i < 88 || i == 49 || i == 50) {
                    this.wrapText(i);
                }
            }
            inputStream.close();
            inputStream = null;
        }
        catch (Exception exception) {
            MultiME.out.println("<ERROR LNG - 3>");
            return false;
        }
        System.gc();
        return true;
    }

    // replaces spaces with '\\' line breaks at a fixed line width
    private final void wrapText(int index) {
        // Each step jumps one line width, 19 for zh and 23 otherwise, from the last break.
        // Example: width 23 and a 30-character text with a space at 20: index 23 is not a space,
        // so the walk back turns index 20 into '\\'; from 20 the next step reaches 43, past the
        // end, which ends the loop.
        int pos = 0;
        int length = texts[index].length();
        StringBuffer stringBuffer = new StringBuffer(texts[index]);
        boolean done = false;
        while (!done) {
            int last = pos;
            if ("zh".equals(localeCode)) {
                pos += 19;
            } else {
                pos += 23;
            }
            // Past the end, the last character is replaced by '\\', so the text ends with a break
            // for drawTextLines to flush.
            if (pos >= length) {
                stringBuffer.setCharAt(length - 1, '\\');
                done = true;
            }
            if (done) continue;
            // pos stays on the new break, so the next line is measured from it.
            if (stringBuffer.charAt(pos) == ' ') {
                stringBuffer.setCharAt(pos, '\\');
                continue;
            }
            int end = pos;
            while (pos > last && stringBuffer.charAt(pos) != ' ') {
                --pos;
            }
            // A line with no space breaks before the character at its end.
            if (pos == last) {
                pos = end;
                stringBuffer.insert(pos, '\\');
                ++length;
            }
            stringBuffer.setCharAt(pos, '\\');
        }
        texts[index] = new String(stringBuffer);
    }

    public static void staticClinitSuperClone() {
        // Assigns the same initial values as the static initialiser, bringing the statics back to
        // their first state after staticSuperCleaningRoutine. gameState and quit are not touched
        // here; the constructor sets them.
        MultiME.classLoaded("cb");
        PrinceCanvas.frameOffsets = new byte[]{38, 48, 34, 30, 35, 56, 38};
        PrinceCanvas.recordStoreNames = new String[]{"PFull", "PDemo"};
        PrinceCanvas.paused = true;
        PrinceCanvas.initialCount = 20;
        PrinceCanvas.images = null;
        PrinceCanvas.level = null;
        PrinceCanvas.animHeader = null;
        PrinceCanvas.animData = null;
        PrinceCanvas.prince = null;
        PrinceCanvas.exitDoorSprites = null;
        PrinceCanvas.bladeSprites = null;
        PrinceCanvas.guardSprites = null;
        PrinceCanvas.potionSprites = null;
        PrinceCanvas.swordSprites = null;
        PrinceCanvas.chaserSprites = null;
        PrinceCanvas.looseFloorSprites = null;
        PrinceCanvas.exitSprites = null;
        PrinceCanvas.itemSprites = null;
        PrinceCanvas.recordData = new byte[21];
        PrinceCanvas.bestTimes = new long[7];
        PrinceCanvas.resourceStream = null;
        PrinceCanvas.oneByte = new byte[1];
        PrinceCanvas.scratch = new byte[2];
        PrinceCanvas.hotspotX = null;
        PrinceCanvas.hotspotY = null;
        PrinceCanvas.hotspotLabels = null;
        PrinceCanvas.cheatCodeA = new int[]{42, 52, 54, 51};
        PrinceCanvas.cheatCodeB = new int[]{42, 56, 51, 53};
        PrinceCanvas.cheatToggleA = false;
        PrinceCanvas.playingMusic = -1;
        PrinceCanvas.musicPlayers = new Player[5];
        PrinceCanvas.musicStreams = new InputStream[5];
        PrinceCanvas.volumeControls = new VolumeControl[5];
        PrinceCanvas.texts = new String[101];
        PrinceCanvas.lastVibrate = 0L;
        PrinceCanvas.musicStartTime = 0L;
        PrinceCanvas.musicDuration = 0L;
        PrinceCanvas.lastFrame = 0L;
    }

    public static void staticSuperCleaningRoutine() {
        // Clears every static to null, false or 0, including texts, recordData and the music
        // arrays, so staticClinitSuperClone or the static initialiser must run before this class
        // is used again. paused ends false and playingMusic 0 here, unlike their initial true and
        // -1.
        PrinceCanvas.game = null;
        PrinceCanvas.keyLeft = false;
        PrinceCanvas.keyRight = false;
        PrinceCanvas.keyUp = false;
        PrinceCanvas.keyDown = false;
        PrinceCanvas.keyAction = false;
        PrinceCanvas.keyZero = false;
        PrinceCanvas.keyFire = false;
        PrinceCanvas.keyOk = false;
        PrinceCanvas.keyCancel = false;
        PrinceCanvas.paused = false;
        PrinceCanvas.initialCount = 0;
        PrinceCanvas.quit = false;
        PrinceCanvas.gameState = 0;
        PrinceCanvas.images = null;
        PrinceCanvas.graphics = null;
        PrinceCanvas.level = null;
        PrinceCanvas.animHeader = null;
        PrinceCanvas.animData = null;
        PrinceCanvas.levelReady = false;
        PrinceCanvas.prince = null;
        PrinceCanvas.musicOn = false;
        PrinceCanvas.detailOn = false;
        PrinceCanvas.vibrateOn = false;
        PrinceCanvas.exitDoorSprites = null;
        PrinceCanvas.bladeSprites = null;
        PrinceCanvas.guardSprites = null;
        PrinceCanvas.potionSprites = null;
        PrinceCanvas.swordSprites = null;
        PrinceCanvas.chaserSprites = null;
        PrinceCanvas.looseFloorSprites = null;
        PrinceCanvas.exitSprites = null;
        PrinceCanvas.itemSprites = null;
        PrinceCanvas.pendingText = null;
        PrinceCanvas.menuOpen = false;
        PrinceCanvas.currentLevel = 0;
        PrinceCanvas.pendingLevel = 0;
        PrinceCanvas.creditsPage = 0;
        PrinceCanvas.helpPage = 0;
        PrinceCanvas.activeEnemy = null;
        PrinceCanvas.frameCounter = 0;
        PrinceCanvas.barHeight = 0;
        PrinceCanvas.recordData = null;
        PrinceCanvas.runTime = 0L;
        PrinceCanvas.elapsed = 0L;
        PrinceCanvas.blinkCounter = 0;
        PrinceCanvas.blinkOn = false;
        PrinceCanvas.fadeHeight = 0;
        PrinceCanvas.levelTime = 0L;
        PrinceCanvas.pauseTime = 0L;
        PrinceCanvas.bestTimes = null;
        PrinceCanvas.resourceStream = null;
        PrinceCanvas.oneByte = null;
        PrinceCanvas.scratch = null;
        PrinceCanvas.textX = 0;
        PrinceCanvas.textY = 0;
        PrinceCanvas.textPos = 0;
        PrinceCanvas.textEnd = 0;
        PrinceCanvas.textBlock = null;
        PrinceCanvas.hotspotX = null;
        PrinceCanvas.hotspotY = null;
        PrinceCanvas.hotspotLabels = null;
        PrinceCanvas.hotspotCounts = null;
        PrinceCanvas.wideText = false;
        PrinceCanvas.cheatCodeA = null;
        PrinceCanvas.cheatCodeB = null;
        PrinceCanvas.cheatIndexA = 0;
        PrinceCanvas.cheatIndexB = 0;
        PrinceCanvas.cheatToggleA = false;
        PrinceCanvas.hintShown = false;
        PrinceCanvas.inputIdle = false;
        PrinceCanvas.playingMusic = 0;
        PrinceCanvas.musicPlayers = null;
        PrinceCanvas.musicStreams = null;
        PrinceCanvas.volumeControls = null;
        PrinceCanvas.unusedCounter = 0;
        PrinceCanvas.texts = null;
        PrinceCanvas.lastVibrate = 0L;
        PrinceCanvas.musicStartTime = 0L;
        PrinceCanvas.musicDuration = 0L;
        PrinceCanvas.lastFrame = 0L;
        PrinceCanvas.localeCode = null;
    }
}
