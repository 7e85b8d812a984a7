package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The canvas side of a Layer: what the board draws through it and the game events it reports.
 */
public interface Drawable {
	public abstract void playDeathSound();

	public abstract void drawText(String text, int x, int y, int anchor, Graphics g);

	/**
	 * Receives events raised on an ImageComponent as a Layer.Event.
	 */
	public abstract void handle(ImageComponent comp, Layer.Event e);

	public abstract void paintBackground(Graphics g, int width, int height);

	public abstract void onResume();

	public abstract void blinkLevelScore();

	public abstract void completeLevel();

	public abstract void chooseBackground();

	public abstract void scrollBackground(int dx, int dy);

	public abstract int getAmmo();

	public abstract Vector getItems();

	public abstract void setAmmo(int ammo, boolean shot);

	public abstract void setLevelScore(int levelScore);

	public abstract void countMove();

	public abstract void loseLife();
}
