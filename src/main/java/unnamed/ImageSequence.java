package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ImageSequence extends AnimationFrames {

    static {
        MultiME.classLoaded("bb");
    }

    /**
     * Checks whether the specified frame number exists before returning it,
     * else returns null.
     *
     * @param i the frame number to be returned.
     */
    public Image getImage(int i) {
        // An index at or past the end gives null instead of an exception. A negative index still
        // throws.
        if (i >= frames.length) {
            return null;
        }
        return frames[i];
    }

    /**
     * Returns number of frames.
     */
    public int getFrameCount() {
        // Counts every slot in frames, including null entries.
        return frames.length;
    }

    /**
     * Passes the image array and the rate on to the superclass.
     *
     * @param frames the array containing the frames to be animated.
     * @param rate passed on to the superclass.
     */
    public ImageSequence(Image[] frames, int rate) {
        super(frames, rate);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bb");


    }

    public static void staticSuperCleaningRoutine() {
    }
}
