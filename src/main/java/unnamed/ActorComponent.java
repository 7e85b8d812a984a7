package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * ActorComponent is (currently) used to show the player and NPC's
 *
 *
 */
public class ActorComponent extends SpriteCell {

    /**
     * The type of this component
     */
    protected SpriteType type;

    /**
     * The direction flag of this sprite cell
     */
    protected int direction;

    /**
     * The start direction
     */
    protected int startDirection;

    /**
     * Is this the hero ?
     */
    protected boolean hero;

    /**
     * Indicates if the health-warning is active;
     */
    private int flashTimer = 0;

    /**
     * Indicates if this component is visible
     */
    private boolean visible = true;

    static {
        MultiME.classLoaded("bj");
    }

    /**
     * ActorComponent Constructor
     *
     * @param aType The animated type of the sprite cell
     */
    public ActorComponent(AnimatedSpriteType aType) {
        // The current and start directions both begin at 1; getImage() passes the direction to
        // getFrame() as its second index.
        type = aType;
        direction = 1;
        startDirection = 1;
        hero = false;
    }

    /**
     * Starts the flash animation
     */
    public void startFlash() {
        // Sixty calls of tickFlash(); draw() shows the bar while the count is above zero.
        flashTimer = 60;
    }

    /**
     * Stops the flash animation and sets this actor to be visible
     */
    public void stopFlash() {
        flashTimer = 0;
        visible = true;
    }

    /**
     * Indicates if this actor is flashing
     *
     * @return True if the flash timer is running, false if not
     */
    public boolean isFlashing() {
        if (flashTimer > 0) {
            return true;
        } else {
            return false;
        }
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
     * Draw this actor
     *
     * @param x The x position of this actor
     * @param y The y position of this actor
     * @param g The graphics context to draw with
     */
    @Override
    public void draw(int x, int y, Graphics g) {
        // While flashing, dispose() toggles visible, so the actor blinks but the bar below is
        // still drawn on every frame.
        if (visible) {
            g.drawImage(getImage(), x, y, Graphics.TOP | Graphics.LEFT);
        }

        // draw the energy-bar
        if (flashTimer > 0) {
            int barWidth = 20;
            int barHeight = 5;
            int ticksPerPixel = 3;

            // draw border
            g.setColor(0x333333);
            // The 20 by 5 backdrop sits directly above the actor's top edge.
            g.fillRect(x, y - barHeight, barWidth, barHeight);

            // determine flash-size
            int flashSize = 1000 * barWidth / barWidth;
            // flashSize is always 1000 (1000 * 20 / 20), so flashX reduces to flashTimer / 3. For
            // example, 60 ticks give the full 20 pixels and 30 ticks give 10.
            int flashX = (flashTimer / ticksPerPixel) * 1000 / flashSize;

            // The fill colour changes at 40 and 20 remaining ticks.
            if (flashTimer > 40) {
                g.setColor(0xAE10);
            } else if (flashTimer > 20) {
                g.setColor(0xCB8E17);
            } else {
                g.setColor(0xC00808);
            }

            g.fillRect(x, y - barHeight, flashX, barHeight);
        }
    }

    /**
     * Advances the animation and toggles the visibility while flashing
     */
    public void dispose() {
        // imageSteps counts the steps spent on the current image. With a frame count of 3, each
        // image stays for 4 steps. imageIndex wraps to 0 after getImageCount() - 1, so a
        // single-image type stays at 0.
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

        if (flashTimer > 0) {
            visible = !visible;
        }
    }

    /**
     * Decrements the flashTimer
     */
    public void tickFlash() {
        // Only reaching exactly zero restores visibility; stopFlash() does the same at once.
        flashTimer--;
        if (flashTimer == 0) {
            visible = true;
        }
    }

    /**
     * Gets the current image from type
     *
     * @return The current Image
     */
    @Override
    public Image getImage() {
        // The cast holds because the constructor only accepts an AnimatedSpriteType.
        return ((AnimatedSpriteType) type).getFrame(imageIndex, direction);
    }

    /**
     * Gets the current image-index
     *
     * @return The logical index of the current image
     */
    public int getImageIndex() {
        return imageIndex;
    }

    /**
     * Sets this actor to a new direction
     *
     * @param aDirection The new direction
     */
    public void setDirection(int aDirection) {
        direction = aDirection;
    }

    /**
     * Set the initial start-direction of this actor
     *
     * @param aDirection The start direction
     */
    public void setStartDirection(int aDirection) {
        // Also sets the current direction, so resetDirection() later returns to this value.
        startDirection = aDirection;
        direction = aDirection;
    }

    /**
     * Sets this actor back to its initial start-direction
     */
    public void resetDirection() {
        direction = startDirection;
    }

    /**
     * Returns the direction of this actor
     *
     * @return The direction of this actor
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Indicates if this is the hero
     *
     * @return True means that this is the hero.
     */
    public boolean isHero() {
        return hero;
    }

    /**
     * Sets the hero flag to indicate that this actor is the hero
     *
     * @param isHero True means that the actor is the hero
     */
    public void setHero(boolean isHero) {
        hero = isHero;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bj");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
