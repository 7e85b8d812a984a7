/*
 * Runs a state machine of screens on a timer. Each tick takes a snapshot of the keys, performs any
 * switch that was asked for, and updates the current screen; each paint clears to black and lets
 * that screen draw. Screens only ask for a switch through nextState, and onUpdate carries it out
 * at the start of the next tick: the old screen's leave step runs first, then the new screen's
 * start. Key events change the key masks under the class lock, while update and paint share a
 * separate lock. The two static hooks reset every field between launches.
 */
package Game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.jalvirel.mad.MadDisplay;
import com.jalvirel.mad.MadMediaPlayer;

import multime.FakeMIDlet;
import multime.MultiME;

/**
 * The engine of the screens of this package. One timer tick updates the current screen and one
 * paint draws it; the screens read the statics below. States: 0 splash, 1 intro, 2 menu, 3 round,
 * 4 results, 6 credits.
 */
public class GameCanvas2 extends MadDisplay {
    /** Key bitmasks filled by the key events: 1 left, 2 right, 4 up, 8 down, 16 fire. */
    public static int keyState, keyPressed, keyReleased, keyHeld;

    /** Derived at the start of each tick: keys pressed since the last tick, and keys down now. */
    static int keyAction, pressedKey;

    /**
     * Read from the canvas at the start of every tick, so screens always lay out against the
     * current size.
     */
    static int screenWidth, screenHeight, fontOffsetY;
    static Font font;

    /** A screen sets screenStatus to 1 when it is done; setState asks for nextState. */
    static int screenStatus, activePopup = -1, nextState = -1, state = -1;

    /**
     * currentStage and currentRound choose the level that PlayScreen reads; stageCount and
     * roundCount are the limits at which nextRound wraps them.
     */
    static int currentStage, currentRound, stageCount = 2, roundCount = 2, completedRounds, unlockedStages,
            totalScore, highScore, highScoreRound, highScoreStage, playTime;
    static String playerName = "";
    static boolean playerFlag;
    static int gameTurns;

    private static SplashScreen splash;
    private static IntroScreen intro;
    private static MenuScreen menu;
    private static PlayScreen play;
    private static ResultScreen result;
    private static CreditsScreen credits;

    /** Update and paint both read the archive, whose reader shares one stream. */
    private static final Object lock = new Object();

    static {
        MultiME.classLoaded("Game.GameCanvas2");
    }

    /**
     * The small proportional font is made once here and shared by every screen's paint.
     */
    protected GameCanvas2(FakeMIDlet midlet) {
        super(midlet, 0, 0);
        canvas.setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontOffsetY = 0;
    }

    /** The first call opens the splash; every call starts the ticks. */
    public void startGame() {
        // state stays -1 only until the first switch, so a later call, such as a resume, keeps the
        // current screen instead of going back to the splash.
        if (state == -1) {
            setState(0, false);
        }
        canvas.startTimer(40, 1);
    }

    public void cleanup() {
        stop();
    }

    static void stop() {
        // Used both by cleanup and by the menu's Exit: it stops the ticks and releases the loaded
        // sounds.
        canvas.stopTimer();
        MadMediaPlayer.releaseAll();
    }

    static void setState(int newState, boolean flag) {
        // Only records the request, and a later request in the same tick replaces an earlier one.
        // The switch happens at the next onUpdate, so the calling screen finishes its current
        // update first.
        nextState = newState;
    }

    static boolean hasLeftSoftKey() {
        return true;
    }

    static int loadSound(int resId) {
        return MadMediaPlayer.loadSound(ResourceReader.loadBytes(resId));
    }

    static int playSound(int slot) {
        return MadMediaPlayer.playSound(slot);
    }

    /** The step after a round: the next round, then round 0 of the next stage, then a new game. */
    static void nextRound() {
        // Example with roundCount 2 and stageCount 2: stage 0 round 1 becomes stage 1 round 0, and
        // stage 1 round 1 becomes stage 0 round 0 with totalScore reset.
        if (++currentRound == roundCount) {
            currentRound = 0;
            if (++currentStage == stageCount) {
                currentStage = 0;
                totalScore = 0;
            }
        }
    }

    private static int keyBit(int keyCode) {
        int action;
        // Key codes that getGameAction rejects give bit 0, so those keys are ignored.
        try {
            action = canvas.getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
        switch (action) {
        case Canvas.LEFT:
            return 1;
        case Canvas.RIGHT:
            return 2;
        case Canvas.UP:
            return 4;
        case Canvas.DOWN:
            return 8;
        case Canvas.FIRE:
            return 16;
        default:
            return 0;
        }
    }

    public void onKeyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        // onUpdate takes this same lock to copy and clear the masks, so a press that lands between
        // the copy and the clear is never lost.
        synchronized (GameCanvas2.class) {
            // keyState holds the keys that are down now. keyPressed gathers the presses made since
            // the last tick, so a press and release within one tick still reaches keyAction.
            keyState |= bit;
            keyPressed |= bit;
        }
    }

    public void onKeyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (GameCanvas2.class) {
            // A release clears only the held bit; the press recorded in keyPressed stays for the
            // next tick.
            keyState &= ~bit;
            keyReleased |= bit;
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onSizeChanged(int width, int height) {
    }

    public void onUpdate() {
        // The lock covers the whole tick, so paint never sees a half-finished switch in which
        // leave has already nulled the old screen and the state has not yet changed.
        synchronized (lock) {
            screenWidth = canvas.getWidth();
            screenHeight = canvas.getHeight();
            synchronized (GameCanvas2.class) {
                // keyAction holds the presses since the last tick and pressedKey the keys held
                // now. keyReleased is cleared without being copied.
                keyAction = keyPressed;
                pressedKey = keyState;
                keyPressed = keyReleased = 0;
            }
            // The old state is left first; leaving the results screen saves and advances the
            // round. screenStatus is reset before the new screen starts, so the new screen does
            // not count as done.
            if (nextState != -1) {
                leave(state);
                state = nextState;
                nextState = -1;
                screenStatus = 0;
                enter(state);
            }
            // A state with no case here, such as -1 before the first switch, updates nothing.
            switch (state) {
            case 0:
                splash.update();
                break;
            case 1:
                intro.update();
                break;
            case 2:
                menu.update();
                break;
            case 3:
                play.update();
                break;
            case 4:
                result.update();
                break;
            case 6:
                credits.update();
                break;
            }
            // A screen that reports done moves to the next state number. Example: splash 0 leads
            // to intro 1, and intro 1 leads to menu 2.
            if (screenStatus == 1) {
                setState(state + 1, false);
            }
        }
    }

    /**
     * Each entry builds a new screen object, so nothing from an earlier visit carries over.
     */
    private static void enter(int newState) {
        switch (newState) {
        case 0:
            splash = new SplashScreen();
            splash.start();
            break;
        case 1:
            intro = new IntroScreen();
            intro.start();
            break;
        case 2:
            menu = new MenuScreen();
            menu.start();
            break;
        case 3:
            play = new PlayScreen();
            play.start();
            break;
        case 4:
            result = new ResultScreen();
            result.enter();
            break;
        case 6:
            credits = new CreditsScreen();
            credits.start();
            break;
        }
    }

    /**
     * The first switch passes -1, which matches no case.
     */
    private static void leave(int oldState) {
        switch (oldState) {
        case 0:
            splash.clearImages();
            splash = null;
            break;
        case 1:
            intro.clearResources();
            intro = null;
            break;
        case 2:
            menu = null;
            break;
        case 3:
            play.clearResources();
            play = null;
            break;
        case 4:
            result.exit();
            result = null;
            // The round is saved and advanced here, so the level that PlayScreen.start reads next
            // is the following round.
            GameUtils.saveRecord(1);
            nextRound();
            break;
        case 6:
            credits.clearResources();
            credits = null;
            break;
        }
    }

    public void onPaint(Graphics g) {
        synchronized (lock) {
            // The clear comes before the state check, so a game with no screen yet shows plain
            // black.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (state == -1) {
                return;
            }
            g.setFont(font);
            switch (state) {
            case 0:
                splash.paint(g);
                break;
            case 1:
                intro.paint(g);
                break;
            case 2:
                menu.paint(g);
                break;
            case 3:
                play.paint(g);
                break;
            case 4:
                result.paint(g);
                break;
            case 6:
                credits.paint(g);
                break;
            }
        }
    }

    /**
     * Called before a game starts. After the cleaning, it puts back the declared starting values
     * for the fields the cleaning leaves at 0 or null, so stageCount and roundCount are 2 again
     * and playerName is empty.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Game.GameCanvas2");
        staticSuperCleaningRoutine();
        activePopup = -1;
        stageCount = 2;
        roundCount = 2;
        playerName = "";
    }

    /** Stops the ticks and the players of an ended game, then clears the statics. */
    public static void staticSuperCleaningRoutine() {
        synchronized (lock) {
            // stop works through the canvas, so it only runs when a canvas exists.
            if (canvas != null) {
                stop();
            }
            keyState = keyPressed = keyReleased = keyHeld = keyAction = pressedKey = 0;
            screenWidth = screenHeight = fontOffsetY = screenStatus = 0;
            activePopup = nextState = state = -1;
            currentStage = currentRound = stageCount = roundCount = completedRounds = unlockedStages = 0;
            totalScore = highScore = highScoreRound = highScoreStage = playTime = gameTurns = 0;
            font = null;
            playerName = null;
            playerFlag = false;
            splash = null;
            intro = null;
            menu = null;
            play = null;
            result = null;
            credits = null;
        }
    }
}
