package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * ImageComponent is used for many types of static or moving non-actor
 * components
 *
 *
 */
public class ImageComponent extends SpriteCell {

    /**
     * The type of this component
     */
    protected SpriteType type;

    /**
     * Indicates if the image is already shown.
     */
    protected boolean shown;

    /**
     * Indicates if this cell was already advanced/dispose()'ed successfully
     */
    private boolean advanced;

    /**
     * Is this component active ?
     */
    private boolean active;

    static {
        MultiME.classLoaded("bk");
    }

    /**
     * ImageComponent Constructor
     *
     * @param aType The Image Type of the sprite cell
     */
    public ImageComponent(AnimatedSprite aType) {
        // Starts inactive and not yet advanced, so the first dispose() call moves the animation.
        shown = false;
        advanced = false;
        active = false;
        type = aType;
    }

    /**
     * Sets the active flag
     *
     * @param flag The activate flag
     */
    public void setActive(boolean flag) {
        active = flag;
    }

    /**
     * Indicates if this component is active
     *
     * @return True means that this component is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the sprite type of this sprite cell
     *
     * @return A reference to the sprites SpriteType
     */
    @Override
    public SpriteType getSprite() {
        return type;
    }

    /**
     * Draw this component
     *
     * @param x The x position of this component
     * @param y The y position of this component
     * @param g The graphics context to draw with
     */
    @Override
    public void draw(int x, int y, Graphics g) {
        g.drawImage(getImage(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Advances the animation once until reset() is called
     */
    public void dispose() {
        // The advanced flag limits this to one step per reset(); extra calls before reset() do
        // nothing. Steps follow the same rule as ActorComponent, where each image lasts
        // getFrameCount() + 1 steps.
        if (!advanced) {
            int frameSize = type.getFrameCount();

            if (imageSteps < frameSize) {
                imageSteps++;
            } else {
                imageSteps = 0;
                if (imageIndex < type.getImageCount() - 1) {
                    imageIndex++;
                } else {
                    imageIndex = 0;
                }
            }

            advanced = true;
        }
    }

    /**
     * Toggles the displayed frame.
     */
    public void toggleFrame() {
        // Switches only between images 0 and 1; any other index goes back to 0.
        if (imageIndex == 0) {
            imageIndex = 1;
        } else {
            imageIndex = 0;
        }
    }

    /**
     * Sets advanced to false
     */
    public void reset() {
        advanced = false;
    }

    /**
     * Gets the current image from type
     *
     * @return The current Image of this component
     */
    @Override
    public Image getImage() {
        // The cast holds because the constructor only accepts an AnimatedSprite.
        return ((AnimatedSprite) type).getFrameImage(imageIndex);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bk");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
