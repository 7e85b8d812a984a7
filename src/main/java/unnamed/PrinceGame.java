/*
 * Runs the game's single canvas: a frame loop on its own thread calls update, which advances a
 * state machine held in the integer state, then repaints and waits for paint to finish before
 * padding the frame to frameTime milliseconds. Key callbacks arrive on another thread and only
 * write keyState, pendingKeyState and lastKey, which update reads and updateKeys ages at the end
 * of each frame. The same state value selects what paint draws, and paint also pages hints and
 * scrolling text. Level loading runs one step per frame, reading map, object, animation and text
 * tables from bundled binary resources. Progress, scores and settings live in one fixed 50-byte
 * record, and the code reads and writes static fields of GameWorld and GameProgress directly.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

public class PrinceGame extends com.telrivia.fullscreen.AbsKeyCanvas implements Runnable {

    Pop2MIDlet midlet;
    static GameWorld world;
    /**
     * Nonzero keeps the run loop going; confirming quit sets it to 0, after which the loop ends
     * and the midlet is destroyed.
     */
    static byte running;
    static SoundPlayer soundPlayer;
    // Key states: 0 = up, 1 = pressed, 2 = held, 3 = double tap, -1 = released
    static byte[] keyState;
    /**
     * Key changes that arrive before the previous change has been seen for a frame; updateKeys
     * moves them into keyState, so a press followed by a quick release still reads as pressed for
     * one update.
     */
    static byte[] pendingKeyState;
    /**
     * Slot of the most recent press, or -1 after resetKeys; text screens and the hint line treat
     * any value other than -1 as a key having been pressed.
     */
    static byte lastKey;
    /**
     * Frames since the last press, counted only up to 100 so the byte cannot overflow; it sets the
     * double-tap window and the timed page turns of the legal text.
     */
    static byte keyFrames;
    /**
     * While true both key callbacks drop input; state 14 sets it on each update and update clears
     * it at the start of the next.
     */
    static boolean keysLocked;
    static Graphics screen;
    static Image[] images;
    static Image fireImage;
    static Image waterImage;
    static Image miscImage;
    static Image princeImage;
    static Image sandmanImage;
    static Font font;
    static short fontHeight;
    /**
     * Offscreen image the map is drawn into with wraparound, so scrolling redraws only newly
     * exposed rows and columns; while it exists loadImages treats mode 1 as loaded.
     */
    Image tileBuffer;
    static Image tilesetImage;
    static byte[] mapData;
    static int mapWidth;
    static int mapHeight;
    static int tileWidth;
    static int tileHeight;
    /**
     * Makes the next drawMap repaint the whole visible tile range instead of only the edges that
     * came into view.
     */
    static boolean redrawBuffer;
    static int tilesetIndex;
    int tilesPerRow;
    /**
     * Tile column and row range last drawn into tileBuffer, compared with the camera's range to
     * find what is new.
     */
    int bufferLeft;
    int bufferRight;
    int bufferTop;
    int bufferBottom;
    /**
     * Pixel size of tileBuffer: the screen size plus two tiles, rounded down to a tile multiple,
     * so it is always at least one tile larger than the screen.
     */
    int bufferWidth;
    int bufferHeight;
    /**
     * Strings read from /s.bin; they hold the hint texts and the tileset file name picked by
     * tilesetIndex.
     */
    static String[] texts;
    static boolean hint7Shown;
    /**
     * One-shot request to blank the bottom status strip on the next painted play frame.
     */
    static boolean clearStatusBar;
    /**
     * Index into texts of the hint on screen, or -1 when none; while it is not negative the world
     * does not update and key presses page the hint instead.
     */
    static int currentHint;
    static int hintLine;
    /**
     * Time before which a key press cannot advance the hint; 0 means a press may advance it now.
     */
    static long hintWaitUntil;
    /**
     * Step of the level loader, 0 when idle; it also drives the progress bar and picks which image
     * loadSprites fetches.
     */
    static int loadStep;
    /**
     * Index of the first line shown on a scrolling text page; each page turn adds eight.
     */
    static int scrollLine;
    /**
     * Set by drawScrollText once the final line of its text has been laid out on the current page.
     */
    static boolean textEnded;
    /**
     * Order must match the cases of state 2 in update and the hidden index 1 in drawMenu.
     */
    final String[] mainMenuItems = {
        "New Game", "Continue", "Level Select", "Options", "About", "Exit"
    };
    /**
     * Entries 1 and 2 get On/Off and High/Low/Off appended by drawMenu.
     */
    final String[] pauseMenuItems = {
        "Resume", "Hints:", "Sound:", "Main Menu", "Exit"
    };
    final String[] optionsMenuItems = {
        "Main Menu", "Hints:", "Sound:", "Controls"
    };
    final String versionLabel = "Version ";
    static String aboutText;
    final String infoText = "Info and support:^www.northwind.example^support@northwind.^example^^Prince of Persia^Sands of Time^";
    final String creditsText = "^^^Copyright 2003^Northwind SA^^^Credits^^Project Manager^Alex Martin^^Producer^Lee Carter^^Game Designer^Lee Carter^Programmers^Kim Baker^Pat Hughes^Jo Fisher^^Sound Designer^Chris Dale^^Artists^Max Wood^Eve Stone^Ann Brooks^^Quality Assurance^Tom Price^Ray Moss^Dan Reed^Ian Cole^Ben Hart^Sam Lane^Roy Nash^Ed Hale^Lou Grant^Tim Frost^Joe Webb^Ken Holt^Ned Page";
    final String controlsText = "Controls^^2: Jump, Climb Up^8: Climb Down^4: Move Left^6: Move Right^^^Right Soft Key:^Select In Menu^Pause In Game^^5: Select In Menu^Attack In Game";
    final String introText = "Many moons ago,^in the ancient^kingdom of^Persia, King^Shahraman and his^young son, the^Prince, were at^the war with^The Maharajah of^India. They were^helped by a Vizier^who betrayed the^Maharajah and^allowed the^Persian army to^sack the palace.^When the palace^was plundered,^the Vizier asked^the Prince to^steal a magic^Dagger which was^locked up in the^Maharajah's^vaults, under^heavy guard.^Little did the^Prince know,^however, that the^Vizier had his^greedy eye on^quite another^prize: the Sands^of Time!";
    final String endingText = "And so it was the^Prince's Dagger^that struck home^and the Vizier^breathed his last.^The Sands of Time^came back to bless^the people of In-^dia. And long may^those good souls^continue to live^in peace and feli-^city, for our hero^- the Prince -^dwells on, forever^in their hearts!";
    /**
     * Picked by score divided by 100, capped at the last entry; rankColors is indexed the same
     * way.
     */
    final String[] rankNames = {
        "Qualified", "Skilled", "Expert", "Master", "GrandMaster"
    };
    final int[] rankColors = {
        254, 65278, 16711168, 16678526, 16646144
    };
    /**
     * Points added to the score of a won level, indexed by the level just played.
     */
    static int[] levelTimeBonus;
    /**
     * Handshake with paint: cleared before each repaint and set at the end of paint, so the run
     * loop never updates while a frame is still being drawn.
     */
    byte painted;
    /**
     * One byte per level, nonzero once the level has been won; it decides which levels can be
     * selected and whether Continue is shown.
     */
    static byte[] levelCompleted;
    // 0 = off, 1 = low, 2 = high
    static byte soundLevel;
    /**
     * 1 for hints on, 0 for off; toggled with 1 - hintsOn.
     */
    static byte hintsOn;
    /**
     * Fixed 50-byte image of the saved record, reused for both loading and saving.
     */
    static byte[] recordBuffer;
    /**
     * Score of the latest win of each level, overwritten on every win.
     */
    static short[] levelScores;
    /**
     * Screen state: 0 play, 1 quit question, 2 main menu, 3 pause menu, 4 loading, 5 level won, 6
     * startup logo, 7 reset question, 8 level select, 9 intro, 10 ending, 11 controls, 12 about,
     * 13 level failed, 14 legal text, 15 press any key, 16 options.
     */
    static int state;
    /**
     * level is the level chosen or being loaded; playedLevel takes its value only when loading
     * finishes and is -1 after unloadLevel, so the score screen reads the level actually played.
     */
    static int level;
    static int playedLevel;
    static int mainMenuIndex;
    /**
     * -1 outside the pause and options menus; state 1 uses pauseMenuIndex >= 0 to tell that quit
     * came from the pause menu.
     */
    static int pauseMenuIndex;
    static int optionsMenuIndex;
    /**
     * Hits taken in the current level, cleared when a level starts and charged 30 points each by
     * finishLevel.
     */
    static int hurtCount;
    /**
     * Minimum frame length in milliseconds; shorter frames are padded by the run loop.
     */
    static long frameTime;
    static long elapsed;
    /**
     * Time the current frame began, used as the clock for the level timer, hint waits and blinking
     * text.
     */
    static long frameStart;
    // Start time while playing, elapsed time while paused
    static long levelTime;
    static boolean started;

    static {
        // Defaults in force until a saved record is loaded: sound high, hints on, 16-pixel tiles
        // and a 70 ms frame.
        MultiME.classLoaded("cj");
        running = 1;
        soundPlayer = null;
        keyState = new byte[8];
        pendingKeyState = new byte[8];
        lastKey = -1;
        keysLocked = false;
        images = new Image[3];
        tileWidth = 16;
        tileHeight = 16;
        levelTimeBonus = new int[]{50, 60, 60, 70, 100, 160, 160, 220};
        levelCompleted = new byte[8];
        soundLevel = 2;
        hintsOn = 1;
        recordBuffer = new byte[50];
        levelScores = new short[8];
        pauseMenuIndex = -1;
        optionsMenuIndex = -1;
        frameTime = 70L;
    }

    public PrinceGame(Pop2MIDlet midlet) {
        this.midlet = midlet;
        // The font height sets the line pitch of every menu, text page and soft-key label.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontHeight = (short) font.getHeight();
        started = false;
    }

    /**
     * Must run once before the first update: it makes the world, loads the misc image, starts
     * sound, loads the record, texts and animations, and enters the legal text screen with the
     * logo in images[0]. loadRecord also creates the record store that saveRecord later opens
     * without creating. System.gc calls between the heavy loads free memory early.
     */
    private final void init() {
        world = new GameWorld();
        resetKeys();
        loadSprites(true);
        startSound();
        System.gc();
        loadRecord();
        System.gc();
        loadTexts();
        loadAnimations();
        System.gc();
        playedLevel = -1;
        loadStep = 0;
        // The version comes from the application descriptor and sits between the info lines and
        // the credits.
        aboutText = infoText + versionLabel + midlet.getAppProperty("MIDlet-Version") + creditsText;
        playSound(4, 1);
        loadImage(0, "/ubilogo.png");
        scrollLine = 0;
        state = 14;
        // Initial selection: New Game with no progress, Level Select once the last level is won,
        // Continue otherwise.
        if (levelCompleted[0] == 0) {
            mainMenuIndex = 0;
        } else {
            if (levelCompleted[7] > 0) {
                mainMenuIndex = 2;
            } else {
                mainMenuIndex = 1;
            }
        }
    }

    /**
     * The first call paints the startup logo synchronously, holds it for a second and initializes;
     * then each frame runs update, waits for paint to report it finished and spins until frameTime
     * has passed since frameStart.
     */
    public final void run() {
        if (!started) {
            setFullScreenMode(true);
            started = true;
            state = 6;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            init();
        }
        while (running != 0) {
            frameStart = System.currentTimeMillis();
            update();
            painted = 0;
            repaint();
            // Paint runs on the UI thread; yielding until it sets painted keeps update from
            // changing state under a frame being drawn.
            while (painted == 0) {
                Thread.yield();
            }
            elapsed = System.currentTimeMillis() - frameStart;
            // Pads short frames: a frame that took 30 ms spins about 40 ms more, while frames over
            // 70 ms are not shortened.
            while (elapsed < frameTime) {
                Thread.yield();
                elapsed = System.currentTimeMillis() - frameStart;
            }
        }
        // Once running is 0 the sound thread's flag is cleared and the midlet ends.
        SoundPlayer.running = false;
        midlet.notifyDestroyed();
        midlet.destroyApp(true);
    }

    /**
     * Acts only during play. levelTime holds the start time while playing and the elapsed time
     * while paused: pausing at 25000 ms a level started at 10000 ms stores 15000, and resuming at
     * 40000 ms stores 40000 - 15000 = 25000 as the new start, so paused time is never counted.
     */
    final void pause() {
        if (state == 0) {
            pauseMenuIndex = 0;
            state = 3;
            levelTime = frameStart - levelTime;
        }
    }

    /**
     * A win marks the level done, converts levelTime to seconds and scores 500 minus seconds minus
     * 30 per hurt plus the level bonus, floored at 0; 120 s, 2 hurts and a bonus of 60 give 380.
     * The record is saved at once. A loss shows the failure screen. Either way the level images
     * are dropped but the misc image is kept.
     */
    final void finishLevel(boolean won) {
        if (won) {
            levelCompleted[level] = 1;
            levelTime = (frameStart - levelTime) / 1000L;
            levelScores[level] = (short) (500 - levelTime - hurtCount * 30 + levelTimeBonus[playedLevel]);
            if (levelScores[level] < 0) {
                levelScores[level] = 0;
            }
            playSound(3, 1);
            saveRecord();
            state = 5;
        } else {
            state = 13;
        }
        releaseSprites(false);
    }

    /**
     * Runs at the end of every update. For slots 0 to 4 a queued change replaces the current
     * value; otherwise a press seen once becomes held and a release becomes up. Slots 5 to 7 are
     * cleared, so those keys count only in the update right after the press.
     */
    private static final void updateKeys() {
        if (keyFrames < 100) {
            keyFrames++;
        }
        for (int key = 0; key <= 4; key++) {
            if (pendingKeyState[key] == 0) {
                if (keyState[key] == 1) {
                    keyState[key] = 2;
                } else if (keyState[key] == -1) {
                    keyState[key] = 0;
                }
                continue;
            }
            keyState[key] = pendingKeyState[key];
            pendingKeyState[key] = 0;
        }

        keyState[5] = 0;
        keyState[6] = 0;
        keyState[7] = 0;
    }

    /**
     * Advances the state machine one frame from the key states and then ages them. Slot 5 acts as
     * back or No, slot 6 as select or Yes, and in menus slots 0 and 2 move up and 1 and 3 move
     * down; moves react only to a fresh press, not to a held key.
     */
    private final void update() {
        if (keysLocked) {
            // Reopens input after a frame in state 14, which locks it again each time it runs.
            keysLocked = false;
        }
        switch (state) {
            case 0:
                // The world is frozen while a hint shows; any of slots 5 to 7 pauses the game.
                if (currentHint < 0) {
                    if (keyState[5] >= 1 || keyState[6] >= 1 || keyState[7] >= 1) {
                        pause();
                    } else {
                        world.update();
                    }
                }
                break;

            case 1:
                // Declining quit returns to the pause menu when quit came from there, else to the
                // main menu.
                if (keyState[5] >= 1) {
                    state = pauseMenuIndex < 0 ? 2 : 3;
                } else if (keyState[6] >= 1) {
                    running = 0;
                }
                break;

            case 2:
                if (keyState[6] >= 1) {
                    switch (mainMenuIndex) {
                        case 0:
                            // New Game asks about resetting only when progress exists; with none
                            // it goes straight to the intro text.
                            if (levelCompleted[0] > 0) {
                                state = 7;
                            } else {
                                scrollLine = 0;
                                state = 9;
                            }
                            break;

                        case 1:
                            // Continue picks the first level not yet won; if all are won, level is
                            // left as it was.
                            for (int index = 0; index < 8; index++) {
                                if (levelCompleted[index] != 0) {
                                    continue;
                                }
                                level = index;
                                break;
                            }

                            state = 4;
                            break;

                        case 2:
                            state = 8;
                            break;

                        case 3:
                            optionsMenuIndex = 0;
                            state = 16;
                            break;

                        case 4:
                            scrollLine = 0;
                            state = 12;
                            break;

                        case 5:
                            state = 1;
                            break;
                    }
                    // Clearing keys keeps the same press from acting again on the screen just
                    // entered.
                    resetKeys();
                } else if (keyState[0] == 1 || keyState[2] == 1) {
                    // Wraps with modulo 6; landing on the hidden Continue entry skips on in the
                    // same direction, so moving up from 2 gives 0 and moving down from 0 gives 2.
                    mainMenuIndex = (mainMenuIndex + 6 - 1) % 6;
                    if (mainMenuIndex == 1 && (levelCompleted[7] > 0 || levelCompleted[0] == 0)) {
                        mainMenuIndex = 0;
                    }
                } else if (keyState[1] == 1 || keyState[3] == 1) {
                    mainMenuIndex = (mainMenuIndex + 1) % 6;
                    if (mainMenuIndex == 1 && (levelCompleted[7] > 0 || levelCompleted[0] == 0)) {
                        mainMenuIndex = 2;
                    }
                }
                break;

            case 3:
                if (keyState[6] >= 1) {
                    switch (pauseMenuIndex) {
                        case 0:
                            pauseMenuIndex = -1;
                            state = 0;
                            // Turns the stored elapsed time back into a start time, as in pause.
                            levelTime = frameStart - levelTime;
                            break;

                        case 1:
                            hintsOn = (byte) (1 - hintsOn);
                            saveRecord();
                            break;

                        case 2:
                            // Cycles 2, 1, 0, 2, so sound goes High, Low, Off and back to High.
                            soundLevel = (byte) ((soundLevel + 2) % 3);
                            if (soundLevel == 0) {
                                stopSound();
                            }
                            saveRecord();
                            break;

                        case 3:
                            pauseMenuIndex = -1;
                            // Back to the menu drops the level images; the map stays until the
                            // next load calls unloadLevel.
                            releaseSprites(false);
                            state = 2;
                            playSound(4, 1);
                            break;

                        case 4:
                            state = 1;
                            break;
                    }
                    resetKeys();
                } else if (keyState[0] == 1 || keyState[2] == 1) {
                    // Wraps over the five entries with modulo 5.
                    pauseMenuIndex = (pauseMenuIndex + 5 - 1) % 5;
                } else if (keyState[1] == 1 || keyState[3] == 1) {
                    pauseMenuIndex = (pauseMenuIndex + 1) % 5;
                }
                break;

            case 4:
                // Level loading runs one step per frame
                try {
                    // Steps, one per frame: 1 frees level and menu images, 2 reads the map, 3
                    // reads the objects, 4 to 8 load one image each, 9 makes the tile buffer,
                    // which needs the tileset from step 6 for tilesPerRow, 10 initializes the
                    // world and 11 starts play. A zero size from a reader or any exception returns
                    // to the main menu with loadStep reset.
                    switch (++loadStep) {
                        case 1:
                            releaseSprites(false);
                            unloadLevel();
                            loadImages(0);
                            break;

                        case 2:
                            if (loadMap() == 0) {
                                loadStep = 0;
                                mapData = null;
                                state = 2;
                            }
                            break;

                        case 3:
                            if (loadLevelObjects() == 0) {
                                loadStep = 0;
                                world.reset();
                                state = 2;
                            }
                            break;

                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            loadSprites(false);
                            break;

                        case 9:
                            loadImages(1);
                            break;

                        case 10:
                            world.init();
                            break;

                        case 11:
                            state = 0;
                            loadStep = 0;
                            currentHint = -1;
                            hintLine = -1;
                            hintWaitUntil = 0L;
                            hurtCount = 0;
                            // The level timer starts here; pause and finishLevel measure it
                            // against frameStart.
                            levelTime = frameStart;
                            playedLevel = level;
                            resetKeys();
                            playSound(2, 1);
                            break;
                    }
                    // Collecting after every step keeps peak memory low while images and tables
                    // arrive.
                    System.gc();
                } catch (Exception exception) {
                    loadStep = 0;
                    releaseSprites(false);
                    unloadLevel();
                    state = 2;
                }
                break;

            case 5:
                // Select goes on to the next level, or after the last level to the ending text;
                // back returns to the menu with level already moved on, except after the last
                // level, where back does nothing.
                if (keyState[6] < 1) {
                    if (keyState[5] >= 1 && level != 7) {
                        level++;
                        state = 2;
                        playSound(4, 1);
                    }
                } else {
                    if (level == 7) {
                        level = 0;
                        scrollLine = 0;
                        resetKeys();
                        state = 10;
                        playSound(5, 1);
                    } else {
                        level++;
                        state = 4;
                    }
                }
                break;

            case 7:
                // Yes goes to the intro, and progress is wiped only when the intro ends; back
                // returns to the menu.
                if (keyState[6] < 1) {
                    if (keyState[5] >= 1) {
                        state = 2;
                    }
                } else {
                    scrollLine = 0;
                    state = 9;
                    resetKeys();
                }
                break;

            case 8:
                // The choice wraps over the 8 levels, and only won levels can be started.
                if (keyState[5] < 1) {
                    if (keyState[6] >= 1) {
                        if (levelCompleted[level] > 0) {
                            state = 4;
                        }
                    } else if (keyState[0] == 1) {
                        level = (level + 8 - 1) % 8;
                    } else if (keyState[1] == 1) {
                        level = (level + 1) % 8;
                    }
                } else {
                    state = 2;
                }
                break;

            case 9:
                // A key after the last intro page wipes progress and loads the first level.
                if (textEnded && lastKey != -1) {
                    resetProgress();
                    level = 0;
                    state = 4;
                }
                break;

            case 10:
                if (textEnded && lastKey != -1) {
                    // After the ending, the press-any-key screen leads to the menu with Level
                    // Select highlighted.
                    state = 15;
                    mainMenuIndex = 2;
                }
                break;

            case 11:
                if (textEnded && lastKey != -1) {
                    state = 16;
                }
                break;

            case 12:
                if (textEnded && lastKey != -1) {
                    state = 2;
                }
                break;

            case 13:
                if (keyState[6] >= 1) {
                    state = 4;
                } else if (keyState[5] >= 1) {
                    state = 2;
                    playSound(4, 1);
                }
                break;

            case 14:
                // Input is dropped on this screen; about every 11 frames a fake press pages the
                // text, and once the last page is up the next timeout drops the logo and moves on.
                keysLocked = true;
                if (keyFrames > 10) {
                    keyFrames = 0;
                    if (textEnded) {
                        images[0] = null;
                        state = 15;
                    } else {
                        lastKey = 4;
                    }
                }
                break;

            case 15:
                // Any key leaves for the main menu.
                if (lastKey != -1) {
                    state = 2;
                }
                break;

            case 16:
                // Entries: 0 back to menu, 1 hints, 2 sound, 3 controls page; toggles save the
                // record at once.
                if (keyState[6] >= 1) {
                    switch (optionsMenuIndex) {
                        case 0:
                            optionsMenuIndex = -1;
                            state = 2;
                            break;

                        case 1:
                            hintsOn = (byte) (1 - hintsOn);
                            saveRecord();
                            break;

                        case 2:
                            soundLevel = (byte) ((soundLevel + 2) % 3);
                            if (soundLevel == 0) {
                                stopSound();
                            }
                            saveRecord();
                            break;

                        case 3:
                            scrollLine = 0;
                            state = 11;
                            break;
                    }
                    resetKeys();
                } else if (keyState[0] == 1 || keyState[2] == 1) {
                    // Wraps over the four entries with modulo 4.
                    optionsMenuIndex = (optionsMenuIndex + 4 - 1) % 4;
                } else if (keyState[1] == 1 || keyState[3] == 1) {
                    optionsMenuIndex = (optionsMenuIndex + 1) % 4;
                }
                break;
        }
        updateKeys();
    }

    /**
     * Draws the screen for the current state and then sets painted for the run loop; it draws
     * nothing before startup. Hint lines and text pages also advance here, so they move at the
     * paint rate.
     */
    public final void paint(Graphics graphics) {
        if (graphics == null || !started) {
            return;
        }
        screen = graphics;
        switch (state) {
            case 0:
            case 1:
            case 3:
                // Quit from the pause menu keeps the game visible behind the question; quit from
                // the main menu shows the menu background.
                if (state != 1 || pauseMenuIndex >= 0) {
                    drawMap(GameWorld.cameraX, GameWorld.cameraY);
                    world.paint();
                    if (GameWorld.showIcon) {
                        drawIcon(1);
                    }
                    if (clearStatusBar) {
                        clearStatusBar = false;
                        // Blanks the 16-pixel strip at the bottom of the 176 by 204 screen once.
                        screen.setClip(0, 0, 176, 204);
                        screen.setColor(0);
                        screen.fillRect(0, 188, 176, 16);
                    }
                } else {
                    drawBackground(2);
                }
                if (state == 1) {
                    drawText("Do you want to", -1, 70 - fontHeight, 16711422, -1);
                    drawText("quit game?", -1, 70, 16711422, -1);
                    drawSoftKeys("No", "Yes");
                    break;
                }
                if (state == 0) {
                    // A hint line advances on a key press once any wait has passed; resetKeys on
                    // each hint frame keeps those presses from reaching the player.
                    if (currentHint >= 0) {
                        boolean finished = drawHintLine(texts[currentHint], hintLine);
                        if (currentHint == 7) {
                            hint7Shown = true;
                        }
                        if (finished) {
                            if (currentHint == 6) {
                                GameWorld.player.setAction(6, 1);
                            }
                            if (currentHint == 17) {
                                GameProgress.hintFinished = true;
                            }
                            currentHint = -1;
                            hintLine = -1;
                        } else if (hintWaitUntil == 0L && lastKey > -1) {
                            hintLine++;
                        } else if (frameStart > hintWaitUntil) {
                            hintWaitUntil = 0L;
                        }
                        resetKeys();
                    }
                } else {
                    drawMenu(70, pauseMenuIndex, 16711422);
                }
                drawIcon(0);
                break;

            case 2:
                // Keeps the selection off Continue once the last level is won and Continue is
                // hidden.
                if (mainMenuIndex == 1 && levelCompleted[7] > 0) {
                    mainMenuIndex = 2;
                }
                drawBackground(2);
                drawMenu(60, mainMenuIndex, 16711422);
                drawIcon(0);
                break;

            case 4:
                // The background is drawn only on the frame the state is entered, before step 1
                // runs; later frames draw the text and bar over it.
                if (loadStep == 0) {
                    drawBackground(2);
                }
                drawText("Level " + (level + 1), -1, 140, 16711422, -1);
                drawText("Loading...", -1, 140 + fontHeight, 16711422, -1);
                drawProgressBar(loadStep, 10);
                break;

            case 5:
                drawBackground(1);
                drawText("TIME:  " + levelTime + "s", -1, 50 - fontHeight, 16711422, -1);
                drawText("HURT:  " + hurtCount, -1, 50, 16711422, -1);
                drawText("SCORE: " + levelScores[playedLevel], -1, 50 + fontHeight, 16711422, -1);
                // Rank is the score in hundreds, capped at 4: a score of 380 gives rank 3.
                int rank = levelScores[playedLevel] / 100;
                if (rank > 4) {
                    rank = 4;
                }
                // Shown only in the second half of each second, so the rank blinks.
                if (frameStart % 1000L > 500L) {
                    drawText(rankNames[rank], -1, 50 + fontHeight * 2, rankColors[rank], -1);
                }
                if (playedLevel == 7) {
                    drawSoftKeys(null, "Next");
                } else {
                    drawSoftKeys("Menu", "Next");
                }
                break;

            case 6:
                // The logo is loaded, drawn at the screen center with anchor 3, horizontal and
                // vertical center, and released in the same frame.
                loadImage(0, "/gameloft.png");
                if (images[0] != null) {
                    screen.setClip(0, 0, 176, 204);
                    screen.setColor(255, 255, 255);
                    screen.fillRect(0, 0, 176, 204);
                    screen.drawImage(images[0], 88, 102, 3);
                    images[0] = null;
                }
                break;

            case 7:
                drawBackground(2);
                drawText("Do you want to", -1, 70 - fontHeight, 16711422, -1);
                drawText("reset data?", -1, 70, 16711422, -1);
                drawSoftKeys("No", "Yes");
                break;

            case 8:
                drawBackground(1);
                // Lists the chosen level with two neighbours on each side, wrapping past the ends.
                for (int offset = -2; offset <= 2; offset++) {
                    int color = 65278;
                    if (offset == 0) {
                        color = 16711168;
                    }
                    drawLevelItem(20, 70 + fontHeight * offset, level + offset, color);
                }

                // Select is offered only for a won level, matching the check in update.
                if (levelCompleted[(level + 8) % 8] == 0) {
                    drawSoftKeys("Menu", null);
                } else {
                    drawSoftKeys("Menu", "Select");
                }
                break;

            case 9:
                drawBackground(1);
                drawScrollText(introText);
                drawIcon(0);
                break;

            case 10:
                drawBackground(1);
                drawScrollText(endingText);
                drawIcon(0);
                break;

            case 11:
                drawBackground(1);
                drawScrollText(controlsText);
                drawIcon(0);
                break;

            case 12:
                drawBackground(1);
                drawScrollText(aboutText);
                drawIcon(0);
                break;

            case 13:
                drawBackground(1);
                drawText("Level Failed", -1, 70, 16711422, -1);
                drawSoftKeys("Menu", "Again");
                break;

            case 14:
                drawBackground(0);
                drawScrollText("^\u00a9 2003 Northwind.^Based on Prince^of Persia created^by Drew Ellis.^All Rights^Reserved.^^^Northwind and^the Northwind logo^are trademarks^of Northwind^in the US and/or^other countries.^^^Prince of Persia^The Sands of Time^is a trademark of^Drew Ellis^used under license^by Northwind.^^Available on^PlayStation 2,^PC CD-ROM and^GameBoyAdvance^www.^game-info.example");
                // The logo loaded in init appears only under the last page.
                if (textEnded) {
                    drawIcon(2);
                }
                break;

            case 15:
                drawBackground(2);
                // Visible for 200 ms of every 400 ms, so the prompt blinks.
                if (frameStart % 400L < 200L) {
                    drawText("press any key", -1, 140, 16770143, -1);
                }
                break;

            case 16:
                drawBackground(2);
                drawMenu(80, optionsMenuIndex, 16711422);
                drawIcon(0);
                break;
        }
        painted = 1;
        screen = null;
    }

    /**
     * An x of -1 centers the string on the 176-pixel width. A non-negative outline color first
     * draws the string shifted one pixel in each of four directions, giving an outline. Anchor 20
     * is top-left.
     */
    private static final void drawText(String text, int x, int y, int color, int outlineColor) {
        if (x == -1) {
            x = (176 - font.stringWidth(text)) / 2;
        }
        screen.setFont(font);
        screen.setClip(0, 0, 176, 204);
        if (outlineColor >= 0) {
            screen.setColor(outlineColor);
            screen.drawString(text, x + 1, y, 20);
            screen.drawString(text, x - 1, y, 20);
            screen.drawString(text, x, y + 1, 20);
            screen.drawString(text, x, y - 1, 20);
        }
        screen.setColor(color);
        screen.drawString(text, x, y, 20);
    }

    /**
     * Mode 0 is plain black, mode 1 the story image at the top-left, mode 2 black with the two
     * menu images; modes 1 and 2 load their images through loadImages, which frees those of other
     * modes.
     */
    private void drawBackground(int mode) {
        screen.setClip(0, 0, 176, 204);
        switch (mode) {
            case 0:
                screen.setColor(0);
                screen.fillRect(0, 0, 176, 204);
                break;

            case 1:
                loadImages(3);
                screen.drawImage(images[0], 0, 0, 20);
                break;

            case 2:
                screen.setColor(0);
                screen.fillRect(0, 0, 176, 204);
                loadImages(2);
                // Anchor 33 puts the first image bottom-centered, anchor 17 the second
                // top-centered.
                screen.drawImage(images[2], 88, 204, 33);
                screen.drawImage(images[1], 88, 0, 17);
                break;
        }
    }

    /**
     * The menu drawn is chosen by state, not by a parameter; the selected index is taken modulo
     * the entry count, so -1 draws as the last entry. The selected entry gets a fixed highlight
     * color; every entry has a black outline.
     */
    private void drawMenu(int y, int selected, int color) {
        String text = "";
        switch (state) {
            case 2:
                selected = (selected + 6) % 6;
                for (int item = 0; item < 6; item++) {
                    // "Continue" is hidden when there is nothing to continue
                    if (item == 1 && (levelCompleted[7] > 0 || levelCompleted[0] == 0)) {
                        continue;
                    }
                    if (item == selected) {
                        drawText(mainMenuItems[item], -1, y, 16770143, 0);
                    } else {
                        drawText(mainMenuItems[item], -1, y, color, 0);
                    }
                    // y moves on only for drawn entries, so the hidden entry leaves no gap.
                    y += fontHeight;
                }

                break;

            case 3:
                selected = (selected + 5) % 5;
                for (int item = 0; item < 5; item++) {
                    text = pauseMenuItems[item];
                    if (item == 1) {
                        text += hintsOn != 0 ? "On" : "Off";
                    } else if (item == 2) {
                        // soundLevel 0, 1 and 2 show Off, Low and High.
                        text += soundLevel != 0 ? soundLevel != 1 ? "High" : "Low" : "Off";
                    }
                    if (item == selected) {
                        drawText(text, -1, y, 16770143, 0);
                    } else {
                        drawText(text, -1, y, color, 0);
                    }
                    y += fontHeight;
                }

                break;

            case 16:
                selected = (selected + 4) % 4;
                for (int item = 0; item < 4; item++) {
                    text = optionsMenuItems[item];
                    if (item == 1) {
                        text += hintsOn != 0 ? "On" : "Off";
                    } else if (item == 2) {
                        text += soundLevel != 0 ? soundLevel != 1 ? "High" : "Low" : "Off";
                    }
                    if (item == selected) {
                        drawText(text, -1, y, 16770143, 0);
                    } else {
                        drawText(text, -1, y, color, 0);
                    }
                    y += fontHeight;
                }

                break;
        }
    }

    /**
     * Normalizes the index into 0 to 7, so -2 shows Level 7 and 9 shows Level 2; levels not yet
     * won are drawn with the packed color value divided by four.
     */
    private void drawLevelItem(int x, int y, int levelIndex, int color) {
        levelIndex = (levelIndex + 8) % 8;
        if (levelCompleted[levelIndex] == 0) {
            color /= 4;
        }
        drawText("Level " + (levelIndex + 1), -1, y, color, -1);
    }

    /**
     * The left label sits two pixels from the left edge and the right label is right-aligned two
     * pixels in, both on the bottom text line; null leaves that side empty.
     */
    private static void drawSoftKeys(String left, String right) {
        if (left != null) {
            drawText(left, 2, 204 - fontHeight, 16711422, 0);
        }
        if (right != null) {
            drawText(right, 176 - font.stringWidth(right) - 2, 204 - fontHeight, 16711422, 0);
        }
    }

    /**
     * Icons 0 and 1 show part of the misc sheet through a clip rectangle, with the sheet offset so
     * the wanted part falls inside; icon 2 is the logo in images[0], drawn only if it is loaded.
     */
    private static void drawIcon(int icon) {
        switch (icon) {
            case 0:
                screen.setClip(161, 193, 14, 8);
                screen.drawImage(miscImage, 61, 169, 20);
                break;

            case 1:
                screen.setClip(3, 3, 18, 22);
                screen.drawImage(miscImage, -107, -88, 20);
                break;

            case 2:
                if (images[0] != null) {
                    screen.setClip(0, 0, 176, 204);
                    screen.drawImage(images[0], 88, 184, 33);
                }
                break;
        }
    }

    /**
     * Fill width is progress out of total of 144 pixels: step 5 of 10 fills 72.
     */
    private void drawProgressBar(int progress, int total) {
        screen.setClip(16, 140 + fontHeight * 2, 144, 5);
        screen.setColor(16777215);
        screen.drawRect(16, 140 + fontHeight * 2, 144, 5);
        if (progress > 0) {
            screen.fillRect(16, 140 + fontHeight * 2, (progress * 144) / total, 5);
        }
    }

    // Draws one page of '^'-separated lines, starting at scrollLine
    private final void drawScrollText(String text) {
        int from = 0;
        int linesPerPage = 8;
        int y = 20 - scrollLine * (fontHeight + 1);
        textEnded = false;
        while (y < 20 + (fontHeight + 1) * linesPerPage) {
            int end = text.indexOf('^', from);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(from, end);
            if (y >= 20) {
                // A copy one pixel right and down is drawn first as a shadow.
                drawText(line, (176 - font.stringWidth(line)) / 2 + 1, y + 1, 4473924, -1);
                drawText(line, -1, y, 16770143, -1);
            }
            y += fontHeight + 1;
            from = end + 1;
            // from passes the text length only after the last segment, which has no trailing
            // separator, so textEnded is set exactly when the final line is laid out.
            if (from > text.length()) {
                textEnded = true;
                return;
            }
        }
        // Paging happens only while text remains; on the last page the key is left in lastKey so
        // update can close the screen.
        if (lastKey != -1) {
            scrollLine += linesPerPage;
            resetKeys();
        }
    }

    // Returns true once the requested line is past the end of the text
    private static final boolean drawHintLine(String text, int line) {
        int from = 0;
        int index = 0;
        while (true) {
            int end = text.indexOf('^', from);
            if (end == -1) {
                end = text.length();
            }
            // Draws only the matching line on the bottom row; an index past the last segment
            // leaves the loop and reports the hint finished.
            if (index == line) {
                drawText(text.substring(from, end), -1, 204 - fontHeight - 1, 16777215, 0);
                return false;
            }
            from = end + 1;
            if (from > text.length()) {
                break;
            }
            index++;
        }
        return true;
    }

    // Modes: 0 = nothing, 1 = level tile buffer, 2 = menu images, 3 = story image
    private final void loadImages(int mode) {
        // The mode now held is inferred from which images exist, checked in the order tile buffer,
        // menu image, story image.
        int current = 0;
        if (tileBuffer != null) {
            current = 1;
        } else if (images[1] != null) {
            current = 2;
        } else if (images[0] != null) {
            current = 3;
        }
        // Asking for the mode already held frees and loads nothing.
        if (current == mode) {
            return;
        }
        if (current == 1) {
            // The tile buffer is the largest image, so it is dropped before any other load.
            tileBuffer = null;
            System.gc();
        }
        switch (mode) {
            case 0:
            case 1:
                images[1] = null;
                images[2] = null;
                images[0] = null;
                System.gc();
                if (mode == 1) {
                    tilesPerRow = tilesetImage.getWidth() / tileWidth;
                    // Precedence makes this (176 + 2 tiles) & ~(tile - 1), rounding down to a tile
                    // multiple for power-of-two tile sizes: 16-pixel tiles give 208 by 224.
                    bufferWidth = 176 + tileWidth * 2 & ~(tileWidth - 1);
                    bufferHeight = 204 + tileHeight * 2 & ~(tileHeight - 1);
                    tileBuffer = Image.createImage(bufferWidth, bufferHeight);
                    redrawBuffer = true;
                }
                break;

            case 2:
                images[0] = null;
                if (images[1] == null) {
                    loadImage(1, "/menu.png");
                }
                if (images[2] == null) {
                    loadImage(2, "/splash.png");
                }
                break;

            case 3:
                images[1] = null;
                images[2] = null;
                if (images[0] == null) {
                    loadImage(0, "/story.png");
                }
                break;
        }
    }

    /**
     * On failure it logs the path and returns false, leaving the slot unchanged.
     */
    private static final boolean loadImage(int index, String path) {
        try {
            images[index] = MultiME.createImage(path, "cj");
            return true;
        } catch (Exception exception) {
            MultiME.out.println("Load Image " + path + " failed: " + exception.toString());
        }
        return false;
    }

    /**
     * Takes record 1 only when it is exactly 50 bytes; an empty store or another size resets
     * progress, leaving settings and scores at their defaults. Opening with create set true makes
     * the store exist for later saves.
     */
    private static final void loadRecord() {
        try {
            RecordStore store = MultiME.openRecordStore("POP2RECORD", true, "cj");
            if (store.getNumRecords() > 0 && store.getRecord(1, recordBuffer, 0) == 50) {
                for (int i = 0; i < 10; i++) {
                    GameProgress.data[i] = recordBuffer[i];
                }

                for (int i = 0; i < 8; i++) {
                    levelCompleted[i] = recordBuffer[i + 10];
                }

                soundLevel = recordBuffer[20];
                hintsOn = recordBuffer[21];
                for (int i = 0; i < 8; i++) {
                    // Scores are stored low byte first: bytes 0x7C and 0x01 give 124 + 256 = 380.
                    levelScores[i] = (short) ((recordBuffer[i * 2 + 30] & 0xff) + (recordBuffer[i * 2 + 31] << 8));
                }

            } else {
                resetProgress();
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            MultiME.out.println("Load Record Exception: " + exception);
        }
    }

    /**
     * Clears progress and won levels only; scores, sound and hints are kept.
     */
    private static final void resetProgress() {
        for (int i = 0; i < 10; i++) {
            GameProgress.data[i] = 0;
        }

        for (int i = 0; i < 8; i++) {
            levelCompleted[i] = 0;
        }

    }

    /**
     * Writes the whole layout (0 to 9 progress, 10 to 17 won levels, 20 sound, 21 hints, 30 to 45
     * scores), replacing record 1 or adding it as the first record, which gets ID 1. The store is
     * opened without create, so loadRecord must have run first; failures are only logged.
     */
    private static final void saveRecord() {
        try {
            RecordStore store = MultiME.openRecordStore("POP2RECORD", false, "cj");
            for (int i = 0; i < 10; i++) {
                recordBuffer[i] = GameProgress.data[i];
            }

            for (int i = 0; i < 8; i++) {
                recordBuffer[i + 10] = levelCompleted[i];
            }

            recordBuffer[20] = soundLevel;
            recordBuffer[21] = hintsOn;
            for (int i = 0; i < 8; i++) {
                recordBuffer[i * 2 + 30] = (byte) levelScores[i];
                recordBuffer[i * 2 + 31] = (byte) (levelScores[i] >> 8);
            }

            if (store.getNumRecords() > 0) {
                store.setRecord(1, recordBuffer, 0, 50);
            } else {
                store.addRecord(recordBuffer, 0, 50);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            MultiME.out.println("Save Record Exception: " + exception);
        }
    }

    /**
     * Big-endian unsigned 16-bit read; each byte's sign is undone by adding 256, so bytes 0x01,
     * 0xFF give 256 - 1 + 256 = 511.
     */
    static final int readShort(byte[] data, int offset) {
        int high = data[offset++];
        if (high < 0) {
            high += 256;
        }
        int value = (high << 8) + data[offset];
        if (data[offset] < 0) {
            value += 256;
        }
        return value;
    }

    /**
     * Big-endian 32-bit read with the same sign fix for each byte: bytes 0, 0, 1, 0x2C give 300.
     */
    static final int readInt(byte[] data, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) + data[offset];
            if (data[offset] < 0) {
                value += 256;
            }
            offset++;
        }

        return value;
    }

    /**
     * Reads length bytes with the last byte most significant: bytes 0x34, 0x12 with length 2 give
     * 0x1234.
     */
    static final int readLittleEndian(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) + data[i + offset];
            if (data[i + offset] < 0) {
                value += 256;
            }
        }

        return value;
    }

    /**
     * Reads a count, skips a table of count 4-byte entries, then reads count UTF strings; the
     * array is made only on the first call. Returns a rough byte count, or 0 if anything fails.
     */
    private final int loadTexts() {
        try {
            int size = 0;
            DataInputStream stream = new DataInputStream(MultiME.getResourceAsStream(getClass(), "/s.bin", "cj"));
            int count = stream.readUnsignedShort();
            stream.skipBytes(count * 4);
            size += 2 + count * 4;
            if (texts == null) {
                texts = new String[count];
            }
            for (int i = 0; i < count; i++) {
                texts[i] = stream.readUTF();
                size += 2 + texts[i].length();
            }

            stream.close();
            return size;
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * The resource starts with a count and a table of cumulative end offsets, one big-endian int
     * per level; level i runs from entry i-1 (0 for the first) to entry i, so entries 100 and 250
     * make level 1 start at byte 100 and last 150 bytes. Each block opens with five unsigned
     * shorts: tileset text index, map width and height in cells, tile width and height. An
     * out-of-range level becomes 0. Returns 0 on any error, which the loader treats as failure.
     */
    private final int loadMap() {
        try {
            DataInputStream stream = new DataInputStream(MultiME.getResourceAsStream(getClass(), "/p.bin", "cj"));
            int count = stream.readUnsignedShort();
            byte[] offsets = new byte[count * 4];
            stream.readFully(offsets, 0, count * 4);
            if (level >= count || level < 0) {
                level = 0;
            }
            int start = 0;
            if (level > 0) {
                start = readInt(offsets, (level - 1) * 4);
            }
            int length = readInt(offsets, level * 4) - start;
            int size = 2 + count * 4;
            size += stream.skipBytes(start);
            // Bytes after this level's block, skipped so the returned size covers the whole
            // resource.
            int rest = readInt(offsets, (count - 1) * 4) - length - start;
            tilesetIndex = stream.readUnsignedShort();
            mapWidth = stream.readUnsignedShort();
            mapHeight = stream.readUnsignedShort();
            tileWidth = stream.readUnsignedShort();
            tileHeight = stream.readUnsignedShort();
            size += 10;
            // The 10 header bytes count toward the block length, so they come off before the cell
            // data, two bytes per cell, is read.
            length -= 10;
            mapData = new byte[length];
            stream.readFully(mapData, 0, length);
            size += length;
            size += stream.skipBytes(rest);
            stream.close();
            return size;
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Uses the same offset table as loadMap and passes the chosen level's block to the world to
     * parse; any exception gives 0, which the loader treats as failure.
     */
    private final int loadLevelObjects() {
        try {
            DataInputStream stream = new DataInputStream(MultiME.getResourceAsStream(getClass(), "/c.bin", "cj"));
            int count = stream.readUnsignedShort();
            byte[] offsets = new byte[count * 4];
            stream.readFully(offsets, 0, count * 4);
            int start = 0;
            if (level > 0) {
                start = readInt(offsets, (level - 1) * 4);
            }
            int length = readInt(offsets, level * 4) - start;
            int size = 2 + count * 4;
            size += stream.skipBytes(start);
            size += world.loadLevel(stream, length);
            size += stream.skipBytes(readInt(offsets, (count - 1) * 4) - length - start);
            stream.close();
            return size;
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Each entry is a 2-byte value that is read and ignored, followed by an Animation that reads
     * itself from the stream; the array is replaced on every call.
     */
    private final int loadAnimations() {
        try {
            DataInputStream stream = new DataInputStream(MultiME.getResourceAsStream(getClass(), "/a.bin", "cj"));
            int count = stream.readUnsignedShort();
            int size = 2;
            GameWorld.animations = new Animation[count];
            for (int i = 0; i < count; i++) {
                stream.readUnsignedShort();
                size += 2;
                Animation animation = new Animation();
                GameWorld.animations[i] = animation;
                size += animation.load(stream);
            }

            stream.close();
            return size;
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * playedLevel -1 marks that no level is loaded.
     */
    private final void unloadLevel() {
        playedLevel = -1;
        mapData = null;
        world.reset();
    }

    /**
     * Loads the misc sheet if missing, then, unless miscOnly, the one image for the current
     * loadStep from 4 to 8. Step 6 names its file from texts[tilesetIndex], so loadTexts and
     * loadMap must have run. Errors are swallowed, so a failed image stays null.
     */
    private static final void loadSprites(boolean miscOnly) {
        try {
            if (miscImage == null) {
                miscImage = MultiME.createImage("/misc.png", "cj");
            }
            if (!miscOnly) {
                switch (loadStep) {
                    case 4:
                        if (princeImage == null) {
                            princeImage = MultiME.createImage("/prince.png", "cj");
                        }
                        break;

                    case 5:
                        if (sandmanImage == null) {
                            sandmanImage = MultiME.createImage("/sandman.png", "cj");
                        }
                        break;

                    case 6:
                        if (tilesetImage == null) {
                            tilesetImage = MultiME.createImage("/" + texts[tilesetIndex], "cj");
                        }
                        break;

                    case 7:
                        if (fireImage == null) {
                            fireImage = MultiME.createImage("/fire.png", "cj");
                        }
                        break;

                    case 8:
                        if (waterImage == null) {
                            waterImage = MultiME.createImage("/water.png", "cj");
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the level images so they can be collected; the misc sheet survives unless includeMisc
     * is true.
     */
    private static final void releaseSprites(boolean includeMisc) {
        fireImage = null;
        waterImage = null;
        princeImage = null;
        sandmanImage = null;
        tilesetImage = null;
        if (includeMisc) {
            miscImage = null;
        }
    }

    /**
     * The player runs on its own thread; the run loop clears SoundPlayer.running when it ends.
     */
    private final void startSound() {
        try {
            soundPlayer = new SoundPlayer();
            soundPlayer.init();
            (new Thread(soundPlayer)).start();
        } catch (Exception exception) {
        }
    }

    /**
     * Does nothing with sound off or an index outside -1 to soundCount - 1; otherwise stops the
     * current sound first, and index -1 means stop only.
     */
    static final void playSound(int sound, int repeat) {
        if (soundLevel == 0) {
            return;
        }
        if (sound < -1 || sound >= SoundPlayer.soundCount) {
            return;
        }
        stopSound();
        if (sound == -1) {
            return;
        } else {
            soundPlayer.play(sound);
            return;
        }
    }

    private static final void stopSound() {
        soundPlayer.stop();
    }

    // Scrolls the wrapping tile buffer and copies the visible area to the screen
    private final void drawMap(int x, int y) {
        Graphics graphics = tileBuffer.getGraphics();
        // Visible range in tiles, with one extra column and row for partly shown tiles: camera 40,
        // 100 with 16-pixel tiles gives columns 2 to 14 and rows 6 to 19.
        int left = x / tileWidth;
        int right = left + 176 / tileWidth + 1;
        int top = y / tileHeight;
        int bottom = top + 204 / tileHeight + 1;
        if (redrawBuffer) {
            redrawBuffer = false;
            drawTiles(graphics, left, top, right, bottom);
            bufferLeft = left;
            bufferTop = top;
            bufferRight = right;
            bufferBottom = bottom;
        }
        // Only the columns that came into view are drawn: a one-tile move right draws just column
        // bufferRight + 1 to right. They use the new row range, and rows are handled after
        // columns, so the corner is covered too.
        if (bufferLeft != left) {
            int from;
            int to;
            if (bufferLeft < left) {
                from = bufferRight + 1;
                to = right;
            } else {
                from = left;
                to = bufferLeft - 1;
            }
            drawTiles(graphics, from, top, to, bottom);
            bufferLeft = left;
            bufferRight = right;
        }
        if (bufferTop != top) {
            int from;
            int to;
            if (bufferTop < top) {
                from = bufferBottom + 1;
                to = bottom;
            } else {
                from = top;
                to = bufferTop - 1;
            }
            drawTiles(graphics, left, from, right, to);
            bufferTop = top;
            bufferBottom = bottom;
        }
        // Source position in the wrapped buffer: with x = 100 and a 208-pixel buffer, srcX = 100
        // and endX = 276 % 208 = 68, so the view wraps and is copied in two parts, 108 pixels from
        // 100 and 68 pixels from 0.
        int srcX = x % bufferWidth;
        int srcY = y % bufferHeight;
        int endX = (x + 176) % bufferWidth;
        int endY = (y + 204) % bufferHeight;
        if (endX > srcX) {
            if (endY > srcY) {
                blitBuffer(srcX, srcY, 176, 204, 0, 0);
            } else {
                blitBuffer(srcX, srcY, 176, 204 - endY, 0, 0);
                blitBuffer(srcX, 0, 176, endY, 0, 204 - endY);
            }
        } else if (endY > srcY) {
            blitBuffer(srcX, srcY, 176 - endX, 204, 0, 0);
            blitBuffer(0, srcY, endX, 204, 176 - endX, 0);
        } else {
            // When the view wraps both ways, it is copied as four pieces, one from each corner
            // region of the buffer.
            blitBuffer(srcX, srcY, 176 - endX, 204 - endY, 0, 0);
            blitBuffer(srcX, 0, 176 - endX, endY, 0, 204 - endY);
            blitBuffer(0, srcY, endX, 204 - endY, 176 - endX, 0);
            blitBuffer(0, 0, endX, endY, 176 - endX, 204 - endY);
        }
    }

    /**
     * Each cell is two bytes: a flags byte, where -1 marks an empty cell filled black, and the low
     * 8 bits of the tile number, with flags bit 0 as bit 8. Bit 0x40 mirrors the tile and bit 0x80
     * flips it vertically; with both set the transforms combine into a 180-degree turn. Positions
     * wrap at the buffer size to match drawMap.
     */
    private final void drawTiles(Graphics graphics, int left, int top, int right, int bottom) {
        int drawY = (top * tileHeight) % bufferHeight;
        for (int row = top; row <= bottom; row++) {
            int drawX = (left * tileWidth) % bufferWidth;
            for (int column = left; column <= right; column++) {
                int offset = tileOffset(column, row);
                graphics.setClip(drawX, drawY, tileWidth, tileHeight);
                byte flags;
                if (offset >= 0 && (flags = mapData[offset]) != -1) {
                    // Flags 0x41 and byte 5 give tile 261; with 8 tiles per row that is column 5,
                    // row 32 of the tileset.
                    int tile = (mapData[offset + 1] & 0xff) + ((flags & 1) << 8);
                    int srcY = (tile / tilesPerRow) * tileHeight;
                    int srcX = (tile % tilesPerRow) * tileWidth;
                    int transform = Sprite.TRANS_NONE;
                    if ((flags & 0x40) != 0) {
                        transform |= Sprite.TRANS_MIRROR;
                    }
                    if ((flags & 0x80) != 0) {
                        transform |= Sprite.TRANS_MIRROR_ROT180;
                    }
                    graphics.drawRegion(tilesetImage, srcX, srcY, tileWidth, tileHeight, transform, drawX, drawY, 20);
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(drawX, drawY, tileWidth, tileHeight);
                }
                drawX += tileWidth;
                if (drawX >= bufferWidth) {
                    drawX -= bufferWidth;
                }
            }

            drawY += tileHeight;
            if (drawY >= bufferHeight) {
                drawY -= bufferHeight;
            }
        }

    }

    /**
     * -1 for cells outside the map, which drawTiles paints black.
     */
    private final int tileOffset(int column, int row) {
        if (column < 0 || column >= mapWidth || row < 0 || row >= mapHeight) {
            return -1;
        } else {
            return (row * mapWidth + column) * 2;
        }
    }

    /**
     * The type is bits 1 to 5 of the flags byte; outside the map it is 3, type 2 reads as 1 and
     * type 1 reads as 3. Flags 0x04 give type 2, returned as 1.
     */
    static final byte getTileType(int column, int row) {
        if (column < 0 || column >= mapWidth || row < 0 || row >= mapHeight) {
            return 3;
        }
        byte type = (byte) ((mapData[(row * mapWidth + column) * 2] & 0x3e) >> 1);
        if (type == 2) {
            return 1;
        }
        if (type == 1) {
            return 3;
        } else {
            return type;
        }
    }

    /**
     * Clips to the destination rectangle and draws the whole buffer offset so that buffer point
     * srcX, srcY lands on destX, destY.
     */
    private final void blitBuffer(int srcX, int srcY, int width, int height, int destX, int destY) {
        screen.setClip(destX, destY, width, height);
        screen.drawImage(tileBuffer, destX - srcX, destY - srcY, 20);
    }

    /**
     * Clears every slot and queued change so no press carries into the next screen; lastKey -1
     * means no key for the text screens.
     */
    static final void resetKeys() {
        for (int i = 0; i < 8; i++) {
            keyState[i] = 0;
            pendingKeyState[i] = 0;
        }

        lastKey = -1;
        keyFrames = 0;
    }

    /**
     * Codes 50 and 1 go to up (0), 56 and 6 to down (1), 52 and 2 to left (2), 54 and 5 to right
     * (3), where 50, 52, 54 and 56 are the standard number-key codes for 2, 4, 6 and 8. Code 53 or
     * 20 is attack (4) while playing and select (6) elsewhere; 21, 22 and 23 go to slots 5, 6 and
     * 7. Other codes are ignored.
     */
    public final void KEYPRESSED(int keyCode) {
        if (keysLocked) {
            return;
        }
        int key = -1;
        switch (keyCode) {
            case 1:
            case 50:
                key = 0;
                break;

            case 2:
            case 52:
                key = 2;
                break;

            case 5:
            case 54:
                key = 3;
                break;

            case 6:
            case 56:
                key = 1;
                break;

            case 20:
            case 53:
                lastKey = -1;
                if (state == 0) {
                    key = 4;
                    break;
                }
                key = 6;
                break;

            case 21:
                key = 5;
                break;

            case 22:
                key = 6;
                break;

            case 23:
                key = 7;
                break;
        }
        if (key > -1) {
            // A quick second press of left or right while playing counts as a double tap
            if (state == 0 && lastKey == key && (lastKey == 2 || lastKey == 3) && keyFrames <= 4) {
                // The double tap keeps lastKey and keyFrames, so a third quick press of the same
                // key also counts as one.
                keyState[key] = 3;
            } else {
                lastKey = (byte) key;
                keyFrames = 0;
                // A press arriving before a release has been seen is queued, so the release still
                // shows for a frame first.
                if (keyState[key] == -1) {
                    pendingKeyState[key] = 1;
                } else {
                    keyState[key] = 1;
                    pendingKeyState[key] = 0;
                }
            }
        }
    }

    /**
     * Uses the same mapping for the direction keys; the attack key is tracked only while playing
     * and slots 5 to 7 are not tracked, since updateKeys clears them. A release before the press
     * was seen is queued so the press still lasts one update.
     */
    public final void KEYRELEASED(int keyCode) {
        if (keysLocked) {
            return;
        }
        int key = -1;
        switch (keyCode) {
            case 1:
            case 50:
                key = 0;
                break;

            case 2:
            case 52:
                key = 2;
                break;

            case 5:
            case 54:
                key = 3;
                break;

            case 6:
            case 56:
                key = 1;
                break;

            case 20:
            case 53:
                if (state == 0) {
                    key = 4;
                }
                break;
        }
        if (key > -1) {
            if (keyState[key] == 1) {
                pendingKeyState[key] = -1;
            } else {
                keyState[key] = -1;
                pendingKeyState[key] = 0;
            }
        }
    }

    /**
     * The game pauses when the canvas is hidden; outside play pause does nothing.
     */
    protected final void hideNotify() {
        pause();
    }

    protected final void showNotify() {
    }

    /**
     * Sets the static fields back to the values the static initializer gives them, field by field,
     * and repeats its classLoaded call.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cj");
        running = 1;
        soundPlayer = null;
        keyState = new byte[8];
        pendingKeyState = new byte[8];
        lastKey = -1;
        keysLocked = false;
        images = new Image[3];
        tileWidth = 16;
        tileHeight = 16;
        levelTimeBonus = new int[]{50, 60, 60, 70, 100, 160, 160, 220};
        levelCompleted = new byte[8];
        soundLevel = 2;
        hintsOn = 1;
        recordBuffer = new byte[50];
        levelScores = new short[8];
        pauseMenuIndex = -1;
        optionsMenuIndex = -1;
        frameTime = 70L;
    }

    /**
     * Drops every static reference and zeroes the other statics, including running, which ends the
     * run loop at its next check. keyState and the other arrays are null afterwards, so resetKeys
     * and drawing would fail until staticClinitSuperClone restores them.
     */
    public static void staticSuperCleaningRoutine() {
        world = null;
        running = 0;
        soundPlayer = null;
        keyState = null;
        pendingKeyState = null;
        lastKey = 0;
        keyFrames = 0;
        keysLocked = false;
        screen = null;
        images = null;
        fireImage = null;
        waterImage = null;
        miscImage = null;
        princeImage = null;
        sandmanImage = null;
        font = null;
        fontHeight = 0;
        tilesetImage = null;
        mapData = null;
        mapWidth = 0;
        mapHeight = 0;
        tileWidth = 0;
        tileHeight = 0;
        redrawBuffer = false;
        tilesetIndex = 0;
        texts = null;
        hint7Shown = false;
        clearStatusBar = false;
        currentHint = 0;
        hintLine = 0;
        hintWaitUntil = 0L;
        loadStep = 0;
        scrollLine = 0;
        textEnded = false;
        aboutText = null;
        levelCompleted = null;
        soundLevel = 0;
        hintsOn = 0;
        recordBuffer = null;
        levelScores = null;
        state = 0;
        level = 0;
        playedLevel = 0;
        mainMenuIndex = 0;
        pauseMenuIndex = 0;
        optionsMenuIndex = 0;
        hurtCount = 0;
        frameTime = 0L;
        elapsed = 0L;
        frameStart = 0L;
        levelTime = 0L;
        started = false;
    }
}
