package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Base for the tile types: it holds the image, the layer, and the spawnable and passable flags.
 * Subclasses supply the animation, its rate and its frame count.
 */
public abstract class TileType
{
  static
  {
    MultiME.classLoaded("i");
  }

  protected Image image;
  protected int layer;
  protected boolean spawnable;
  protected boolean passable;
  
  public TileType(Image image, int layer, boolean spawnable, boolean passable)
  {
    this.image = image;
    this.layer = layer;
    this.spawnable = spawnable;
    this.passable = passable;
  }

  public Image getImage()
  {
    return image;
  }

  public int getLayer()
  {
    return layer;
  }

  public boolean isSpawnable()
  {
    return spawnable;
  }

  public boolean isPassable()
  {
    return passable;
  }
  
  public abstract AnimationFrames getAnimation();
  public abstract boolean isAnimated();
  public abstract int getRate();
  public abstract int getFrameCount();
  
  public void release()
  {
    // After release, getImage returns null.
    image = null;
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("i");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
