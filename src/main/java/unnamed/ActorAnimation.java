package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Looping animation over a DirectionalTile, with frames fetched for the current direction.
 */
public class ActorAnimation extends TileAnimation {

    protected TileType model;
    protected int direction;
    protected int baseDirection;
    protected boolean flipped;

    static {
        MultiME.classLoaded("bf");
    }

    public ActorAnimation(DirectionalTile model) {
        //initialize with DirectionalTile since this class uses their
        //directional frames
        super();
        this.model = model;
        // Direction and base direction both start at 1.
        direction = 1;
        baseDirection = 1;
        flipped = false;
    }

    //returns model used in this sprite
    public TileType getModel() {
        return model;
    }

    /**
     * Draws model using the current direction to specified graphics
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
     * Returns current frame for the current direction
     */
    public Image currentFrame() {
        // The cast holds because the constructor accepts only a DirectionalTile.
        return ((DirectionalTile) model).getFrame(frame, direction);
    }

    /**
     * Sets the direction used when fetching frames from the model
     *
     * 
     * @param newVal
     */
    public void setDirection(int newVal) {
        direction = newVal;
    }

    /** Sets base direction of model and direction to this 
     * value 
     */
    public void setBaseDirection(int newVal) {
        // Also applies the new base at once. reset returns to it after setDirection.
        baseDirection = newVal;
        direction = baseDirection;
    }

    public void reset() {
        direction = baseDirection;
    }

    public int getDirection() {
        return direction;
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
