package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Groups paired lifecycle hooks (onShow/onHide, onPause/onResume) with update and paint callbacks.
 */
public interface Drawable {
	public abstract void onShow();

	public abstract void drawText(String n, int x, int y, int id, Graphics gs);

	/**
	 * Receives events raised on an ImageComponent as a Layer.Event.
	 */
	public abstract void handle(ImageComponent comp, Layer.Event e);

	public abstract void paintBackground(Graphics g, int W, int H);

	public abstract void onResume();

	public abstract void onHide();

	public abstract void update();

	public abstract void onPause();

	public abstract void setPosition(int x, int y);

	public abstract int getState();

	public abstract Vector getItems();

	public abstract void setFlag(int i, boolean b);

	public abstract void setIndex(int i);

	public abstract void getCount();

	public abstract void loseLife();
}
