package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public class SequenceAnimation extends TileAnimation {

    protected TileType model;
    protected boolean looped;

    static {
        MultiME.classLoaded("be");
    }

    public SequenceAnimation(AnimatedTile model) {
        super();
        looped = false;
        this.model = model;
    }

    public TileType getModel() {
        return model;
    }

    public void paint(int x, int y, Graphics g) {
        g.drawImage(currentFrame(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each frame lasts getRate()+1 calls, because frameTimer counts 0..rate before the frame
     * changes. With rate 2 and 3 frames, the frame changes every third call and wraps from 2 to 0.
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
     * Returns current frame
     */
    public Image currentFrame() {
        // The cast holds because the constructor accepts only an AnimatedTile.
        return ((AnimatedTile) model).getFrame(frame);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("be");


    }

    public static void staticSuperCleaningRoutine() {

    }
}
