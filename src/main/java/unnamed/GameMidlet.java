/*
 * Keeps one GameState, this MIDlet and its display in static fields, all set by the constructor
 * before any lifecycle call. startApp starts the game and pauseApp clears the key state.
 * destroyApp cleans up the game state and removes the current displayable before reporting
 * destruction.
 */
package unnamed;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class GameMidlet extends FakeMIDlet {

    static {
        MultiME.classLoaded("GameMidlet");
    }

    final long buildId = 21983577;
    public static GameMidlet instance;
    public static GameState gameState;
    public static FakeDisplay display;
    /**
     * volatile, so a write from one thread is seen by other threads that read it.
     */
    public static volatile boolean active = true;

    public GameMidlet() {
        instance = this;
        gameState = new GameState();
        display = FakeDisplay.getDisplay(this);

    }

    public void startApp() {
        if (gameState != null) {
            gameState.startGame();
        }
    }

    public void pauseApp() {
        active = true;
        active = true;
        // All four key fields are zeroed so that no press or hold carries over past the pause.
        gameState.keyState = 0;
        gameState.keyPressed = 0;
        gameState.keyReleased = 0;
        gameState.keyHeld = 0;
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        gameState.cleanup();
        if (FakeDisplay.getDisplay(this) != null) {
            FakeDisplay.getDisplay(this).setCurrent(null);
        }
        notifyDestroyed();

    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("GameMidlet");

        active = true;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        gameState = null;
        display = null;
        active = false;
    }
}
