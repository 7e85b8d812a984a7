package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * A sprite type whose pictures come from an ImageFrames grid rather than a single image, so
 * getImage() stays null.
 */
public class AnimatedSpriteType extends SpriteType {

    /**
     * The animation of this sprite type
     */
    private ImageFrames animation;

    static {
        MultiME.classLoaded("bm");
    }

    /**
     * SpriteType Constructor for Animated Sprites
     * 
     * @param aAnimation The spires animation
     * @param aSpeed The sprites default speed
     */
    public AnimatedSpriteType(ImageFrames aAnimation, int aSpeed, boolean aLooping, boolean aReversible) {
        super(null, aSpeed, aLooping, aReversible);
        animation = aAnimation;
    }

    /**
     * Provides a reference to the animations image array in case of
     * AnimatedSpriteType object
     * 
     * @return An array of images
     */
    public ImageFrames getAnimation() {
        return animation;
    }

    /**
     * Returns the sprite animated or not
     * 
     * @return True (always) in this case, since this is animated sprite
     */
    public boolean isAnimated() {
        return true;
    }

    /**
     * Get the image at index x,y
     * 
     * @param x The index of the image to fetch
     * @param y The y index of the image to fetch
     * @return The image
     */
    public Image getFrame(int x, int y) {
        // ActorComponent passes its current image index as x and its direction as y.
        return animation.getImageAt(x, y);
    }

    /**
     * Get the animations total frame number
     * 
     * @return 0 if there is no animation, otherwise the number of frames in the animation is returned
     */
    public int getFrameCount() {
        // With zero frames, a component moves to the next image on every step.
        if (animation == null) {
            return 0;
        } else {
            return animation.getFrameSize();
        }
    }

    /**
     * Get the number of images in this animation
     * 
     * @return 1 if this type is not animated, otherwise the number of different images is returned
     */
    public int getImageCount() {
        if (animation == null) {
            return 1;
        } else {
            return animation.getRowLength();
        }
    }

    /**
     * Should be called before cleanup/garbage collection. Makes sure that no instance-depending resources are kept.
     */
    @Override
    public void release() {
        super.release();

        if (animation != null) {
            // The ImageFrames may be shared, since load() can build several types from the same
            // animation, so clearing it affects all of them.
            animation.clearImages();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bm");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
