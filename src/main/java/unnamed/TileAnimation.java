package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Base for frame animations. Subclasses step frame and frameTimer, and paint draws the current
 * frame with its top-left corner at x, y.
 */
public abstract class TileAnimation {

    protected int frame;
    protected int frameTimer;

    public TileAnimation() {
        frame = 0;
        frameTimer = 0;
    }

    /** 
     * Draws the current frame to specified graphics context
     * at x,y
     *
     * 
     * @param x x location for upper left of frame
     * @param y y location for upper left of frame
     * @param g used to specify graphics context
     */
    public abstract void paint(int x, int y, Graphics g);

    /** Returns the model used by instances of this animation 
     */
    public abstract TileType getModel();

    /** Advances the animation
     */
    public abstract void advance();

    static {
        MultiME.classLoaded("bd");


    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bd");
    }

    public static void staticSuperCleaningRoutine() {

    }
}
