package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Looping animation over a DirectionalTile, with frames fetched at the current scale.
 */
public class ScaledAnimation extends TileAnimation {

    protected TileType model;
    protected int scale;
    protected int baseScale;
    protected boolean flipped;

    static {
        MultiME.classLoaded("bf");
    }

    public ScaledAnimation(DirectionalTile model) {
        //initialize with DirectionalTile since this class uses their
        //scaleable frames
        super();
        this.model = model;
        // Scale and base scale both start at 1.
        scale = 1;
        baseScale = 1;
        flipped = false;
    }

    //returns model used in this sprite
    public TileType getModel() {
        return model;
    }

    /**
     * Draws model using the current scale to specified graphics
     * context at specified x and y position
     *
     * 
     * @param x x position on context, in which to draw the sprite
     * @param y y position on context, in which to draw the sprite
     * @param g graphics object on which to draw the sprite
     */
    public void paint(int x, int y, Graphics g) {
        g.drawImage(currentFrame(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same timing as the looping animation: each frame lasts getRate()+1 calls, then the frame
     * wraps to 0 after the last one.
     */
    public void advance() {

        int duration = model.getRate();
        //increase time to display current frame
        if (frameTimer < duration) {
            frameTimer++;
            return;
        }

        //start displaying next frame
        frameTimer = 0;
        //next frame
        if (frame < model.getFrameCount() - 1) {
            frame++;
            return;
        }

        //end of sequence reached, loop back to first frame
        frame = 0;

    }

    /** 
     * Returns current frame at current scale
     */
    public Image currentFrame() {
        // The cast holds because the constructor accepts only a DirectionalTile.
        return ((DirectionalTile) model).getFrame(frame, scale);
    }

    /**
     * Sets the scale used when fetching frames from the model
     *
     * 
     * @param newVal
     */
    public void setScale(int newVal) {
        scale = newVal;
    }

    /** Sets base scale of model and scale to this 
     * value 
     */
    public void setBaseScale(int newVal) {
        // Also applies the new base at once. reset returns to it after setScale.
        baseScale = newVal;
        scale = baseScale;
    }

    public void reset() {
        scale = baseScale;
    }

    public int getScale() {
        return scale;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean newVal) {
        flipped = newVal;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bf");


    }

    public static void staticSuperCleaningRoutine() {

    }
}
