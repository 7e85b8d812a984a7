/*
 * Shows a vertical menu over the scrolling background and acts on fire. start builds the item list
 * and loads its labels, update moves the selection and carries out the chosen action, and paint
 * draws the list centred with the high score below it. The Load item is listed only when
 * GameUtils.hasRecord(2) is true at start, so items holds three or four entries.
 */
package Game;

import javax.microedition.lcdui.Graphics;

import com.jalvirel.mad.MadDisplay;

import multime.MultiME;

/**
 * The menu: Play, Load game (only when a result is saved), Credits and Exit over the scrolling
 * background, with the high score below.
 */
final class MenuScreen {
    private static final int PLAY = 2, LOAD = 3, CREDITS = 4, EXIT = 5;

    /** The string index of each listed item, which is also what it does. */
    private int[] items;
    private String[] labels;
    private int selected;

    static {
        MultiME.classLoaded("Game.MenuScreen");
    }

    final void start() {
        Background.load(140);
        Background.setScroll(1, 1, 30L);
        // Each value is both the string index of its label and the action code that update matches
        // on fire.
        items = GameUtils.hasRecord(2) ? new int[] { PLAY, LOAD, CREDITS, EXIT } : new int[] { PLAY, CREDITS, EXIT };
        labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = ResourceReader.loadString(items[i]);
        }
        selected = 0;
    }

    final void update() {
        Background.update();
        // The whole snapshot is compared, so two keys pressed in the same tick, such as up and
        // fire (20), match no case and are ignored.
        switch (GameCanvas2.keyAction) {
        case 4:
            // Adding length - 1 instead of subtracting 1 keeps the remainder non-negative. Example
            // with 3 items: up from 0 gives (0 + 2) % 3 = 2, the last item.
            selected = (selected + items.length - 1) % items.length;
            break;
        case 8:
            selected = (selected + 1) % items.length;
            break;
        case 16:
            switch (items[selected]) {
            case PLAY:
                GameCanvas2.setState(3, false);
                break;
            case LOAD:
                GameUtils.loadRecord(2);
                // Advances from the stage and round that were just loaded, the same step the
                // results screen takes, before play starts.
                GameCanvas2.nextRound();
                GameCanvas2.setState(3, false);
                break;
            case CREDITS:
                GameCanvas2.setState(6, false);
                break;
            case EXIT:
                GameCanvas2.stop();
                MadDisplay.midlet.notifyDestroyed();
                break;
            }
            break;
        }
    }

    final void paint(Graphics g) {
        Background.paint(g);
        int h = GameCanvas2.font.getHeight() + 4;
        // The block height covers the items plus one extra line, and is centred vertically. The
        // score is drawn one line below the last item.
        int y = (GameCanvas2.screenHeight - h * (items.length + 1)) / 2;
        for (int i = 0; i < items.length; i++) {
            g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(labels[i], GameCanvas2.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += h;
        }
        g.setColor(0xFFFFFF);
        g.drawString(ResourceReader.loadString(6) + " " + GameCanvas2.highScore, GameCanvas2.screenWidth / 2, y + h,
                Graphics.HCENTER | Graphics.TOP);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Game.MenuScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
