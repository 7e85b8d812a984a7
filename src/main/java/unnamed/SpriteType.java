package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Represents an unspecified type of image
 */
public abstract class SpriteType {

    /**
     * The bufferd image of this sprite
     */
    protected Image image;

    /**
     * Defines the speed of this sprite
     */
    protected int speed;

    /**
     * Indicates if the sprite is looping
     */
    protected boolean looping;

    /**
     * Indicates if the sprite has a reverse motion
     */
    protected boolean reversible;

    static {
        // The tag passed here must match the one in staticClinitSuperClone(), which repeats this
        // call.
        MultiME.classLoaded("bg");
    }

    /**
     * SpriteType Constructor
     *
     * @param aImage The bufferd image
     * @param aSpeed The sprites default speed
     */
    public SpriteType(Image aImage, int aSpeed, boolean aLooping, boolean aReversible) {
        // Values are stored as given; no check is made on the speed or on a null image.
        image = aImage;
        speed = aSpeed;
        looping = aLooping;
        reversible = aReversible;
    }

    /**
     * Get the image
     *
     * @return The cached sprite image
     */
    public Image getImage() {
        // May be null. AnimatedSpriteType passes null here and serves its pictures through
        // getFrame(), and release() also clears it.
        return image;
    }

    /**
     * Get the sprites speed
     *
     * @return The speed of the sprite
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Provides information about the sprites motion
     *
     * @return True if the sprite is looping, false if not
     */
    public boolean isLooping() {
        return looping;
    }

    /**
     * Provides information about the sprites motion
     *
     * @return True if the sprite has a back motion, false if not
     */
    public boolean isReversible() {
        return reversible;
    }

    /**
     * Get the animations total frame number
     *
     * @return 0 if there is no animation, otherwise the number of frames in the
     * animation is returned
     */
    public abstract int getFrameCount();

    /**
     * Get the number of images in this animation
     *
     * @return 1 if this type is not animated, otherwise the number of different
     * images is returned
     */
    public abstract int getImageCount();

    /**
     * Provides a reference to the animations image array in case of
     * AnimatedSpriteType object
     *
     * @return An array of images
     */
    public abstract ImageFrames getAnimation();

    /**
     * Indicates if this is an animated sprite.
     * 
     * @return True means that the sprite is animated, false means that this is
     * just a non animated image
     */
    public abstract boolean isAnimated();

    /**
     * Should be called before cleanup/garbage collection. Makes sure that no
     * instance-depending resources are kept.
     */
    public void release() {
        // Only the single image reference is dropped. Subclasses holding more, such as
        // AnimatedSpriteType with its frames, override this and call up to it.
        image = null;
    }

    /**
     * Repeats the static initializer's call with the same tag.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bg");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
