/*
 * Runs a tank game MIDlet whose screens all report their commands to commandAction. That method
 * moves between the canvas, a game select list, a help form, the canvas's result screen and an
 * about alert. Canvas and display are built in the constructor and kept in static fields, and the
 * lifecycle methods only resume, stop or shut down the canvas. Starting play sets canvas.state to
 * 3.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDletStateChangeException;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class Tank extends FakeMIDlet implements CommandListener {

    public static FakeDisplay display;
    public static TankCanvas canvas;
    private Screen currentScreen;
    private Screen pendingScreen;
    private Screen resultScreen;
    /**
     * Under MIDP a lower priority number ranks higher among commands of the same type, so EXIT at
     * 99 sits last.
     */
    private Command exitCommand = new Command("EXIT", Command.EXIT, 99);
    private Command doneCommand = new Command("DONE", Command.SCREEN, 1);
    private Command helpCommand = new Command("HELP", Command.HELP, 2);
    private Command aboutCommand = new Command("ABOUT", Command.HELP, 30);
    private Command restartCommand = new Command("RESTART", Command.HELP, 1);
    private Command selectCommand = new Command("SELECT", Command.SCREEN, 1);
    private Command okCommand = new Command("OK", Command.OK, 30);
    private Command startCommand = new Command("START", Command.OK, 2);
    private Command scoresCommand = new Command("SHOW SCORES", Command.SCREEN, 25);
    private Form helpForm = null;
    private List gameList = null;
    private String pendingAction = null;
    private boolean exitRequested = false;

    static {
        MultiME.classLoaded("Tank");
    }

    /**
     * Default constructor
     */
    public Tank() {
        // display and canvas are static so other classes such as TankAbout can reach them. They
        // exist from construction on.
        display = FakeDisplay.getDisplay(this);
        canvas = new TankCanvas(display);
        canvas.setCommandListener(this);
    }

    /**
     * Carries out the Midlet's startup logic
     */
    public void startApp() throws MIDletStateChangeException {
        // Resuming on every start also covers a return from pauseApp, which stops the canvas.
        canvas.resume();
    }

    /**
     * Handles the pause logic
     */
    public void pauseApp() {
        canvas.stop();
    }

    /**
     * Handles the shutdown logic
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        canvas.shutdown();
    }

    /**
     * Handles the menu choices
     */
    public void commandAction(Command c, Displayable s) {
        // The preview hook sees each command first, and the game's own handling runs only when it
        // returns false.
        if (!MultiME.previewCommandAction(this, c, s)) {
            // Every showHelp call here follows canvas.stop. Done therefore opens the game list
            // when the canvas reports stopped, and otherwise only stops it.
            if (c == doneCommand) {
                if (canvas.isStopped()) {
                    showGameSelect();
                } else {
                    canvas.stop();
                }
            } else if (c == helpCommand) {
                canvas.stop();
                showHelp();
            } else if (c == selectCommand) {
                showGameSelect();
            } else if (c == startCommand) {
                // START comes from the game list, so the current displayable is that List; index 1
                // is help, 2 is about, and any other index starts play.
                List list = (List) display.getCurrent();
                if (list.getSelectedIndex() == 1) {
                    canvas.stop();
                    showHelp();
                } else if (list.getSelectedIndex() == 2) {
                    canvas.stop();
                    TankAbout.showSplash(display);
                } else {
                    // Entering play sets state 3 before startGame and swaps SELECT for EXIT on the
                    // canvas.
                    canvas.state = 3;
                    canvas.removeCommand(selectCommand);
                    canvas.addCommand(exitCommand);
                    canvas.startGame();
                }

            } else if (c == exitCommand) {
                try {
                    // If destroyApp throws, notifyDestroyed is skipped.
                    destroyApp(false);
                    notifyDestroyed();
                } catch (MIDletStateChangeException ex) {
                }
            } else if (c == aboutCommand) {
                TankAbout.showSplash(display);
            } else if (c == restartCommand) {
                canvas.startGame();
            } else if (c == scoresCommand) {
                currentScreen = canvas.createResultScreen();
                currentScreen.addCommand(okCommand);
                currentScreen.setCommandListener(this);
                display.setCurrent(currentScreen);
            } else if (c == List.SELECT_COMMAND && s == canvas) {
                // In state 2, SELECT from the canvas opens the game list; otherwise it shows a new
                // result screen with OK, as SHOW SCORES does.
                if (canvas.state == 2) {
                    showGameSelect();
                } else {
                    currentScreen = canvas.createResultScreen();
                    currentScreen.addCommand(okCommand);
                    currentScreen.setCommandListener(this);
                    display.setCurrent(currentScreen);
                }
            } else if (c == okCommand) {
                // OK comes from the result screen: choice 0 plays on, 1 opens the game list and
                // any other choice exits. A win raises the stage, and a win on stage 20 wraps to
                // stage 1 with 3 lives. A loss keeps the stage and resets lives to 3; for example,
                // winning stage 7 gives stage 8 with lives unchanged.
                if (canvas.cg.getSelectedIndex() == 0) {
                    canvas.addCommand(exitCommand);
                    if (canvas.win) {
                        if (canvas.stage < 20) {
                            canvas.stage++;
                        } else {
                            canvas.stage = 1;
                            canvas.life = 3;
                        }
                    } else {
                        canvas.life = 3;
                    }
                    canvas.state = 3;
                    canvas.startGame();
                } else if (canvas.cg.getSelectedIndex() == 1) {
                    exitRequested = true;
                    showGameSelect();
                } else {
                    try {
                        destroyApp(false);
                        notifyDestroyed();
                    } catch (MIDletStateChangeException ex) {
                    }
                }
            } else if (pendingAction.equals("select")) {
                // Only showGameSelect assigns pendingAction, always to "select". This branch
                // therefore takes commands left over once the game list exists, such as the
                // implicit list's SELECT_COMMAND, whose source is the list rather than the canvas.
                List list = (List) display.getCurrent();
                if (list.getSelectedIndex() == 1) {
                    canvas.stop();
                    showHelp();
                } else if (list.getSelectedIndex() == 2) {
                    canvas.stop();
                    TankAbout.showSplash(display);
                } else {
                    canvas.state = 3;
                    canvas.removeCommand(selectCommand);
                    canvas.addCommand(exitCommand);
                    canvas.startGame();
                }
            }

        }
    }

    /**
     * Displays the game select menu.
     */
    void showGameSelect() {
        // A fresh implicit List is built on each call, so picking an item fires SELECT_COMMAND;
        // the START and select branches rely on the item order 0 start, 1 help, 2 about.
        gameList = new List("Game select", List.IMPLICIT);
        gameList.append("Game Start", null);
        gameList.append("How to play", null);
        gameList.append("About", null);

        gameList.addCommand(startCommand);
        gameList.addCommand(exitCommand);
        gameList.setCommandListener(this);

        display.setCurrent(gameList);
        pendingAction = "select";
    }

    /**
     * Displays a help screen
     */
    void showHelp() {
        // The form is built once and reused; adding DONE again on later calls has no effect, since
        // MIDP ignores a command already on the screen.
        if (helpForm == null) {
            helpForm = new Form("Tank Impact Help");
            helpForm.append("1.Move Tank\n");
            helpForm.append("2.Fire to the enemies\n");
            helpForm.append("3.Kill all the enemies to win the level\n");
        }
        helpForm.addCommand(doneCommand);
        helpForm.setCommandListener(this);

        display.setCurrent(helpForm);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Tank");


    }

    public static void staticSuperCleaningRoutine() {
        display = null;
        canvas = null;
    }
}
