/*
 * Abstract base for a drawable cell backed by a sprite type; subclasses supply the sprite, image,
 * drawing and disposal, and inherit two counters that start at zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public abstract class SpriteCell
{
  protected int imageIndex = 0;
  protected int imageSteps = 0;
  
  static
  {
    MultiME.classLoaded("bv");
  }
  
  public abstract SpriteType getSprite();
  
  public abstract Image getImage();
  
  public abstract void draw(int dx, int dy, Graphics g);
  
  public abstract void dispose();
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bv");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
