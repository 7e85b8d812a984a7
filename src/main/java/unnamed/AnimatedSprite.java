/*
 * Extends the base sprite type with pickup data, timing and orientation flags, and an optional set
 * of animation frames. When a frame set is given, its first image becomes the base image and the
 * frame accessors read from that set; without one, they fall back to the single base image.
 * release frees the base resources through the superclass and then empties the frame set's array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class AnimatedSprite extends SpriteType
{
  private boolean looping2;
  private boolean flipped; 
  private int pickupValue;
  private ImageFrames frames;
  private int delay;
  private boolean reversed;
  private int pickupKind;
  
  public static final int MODE_ONCE = 0;
  public static final int MODE_LOOP = 1;  
  public static final int MODE_PINGPONG = 2;
  
  public static final int ALIGN_TOP = 0;
  public static final int ALIGN_MIDDLE = 1;
  public static final int ALIGN_BOTTOM = 2;
  
  /**
   * Registers the class with MultiME when it loads; staticClinitSuperClone repeats the same call.
   */
  static
  {
    MultiME.classLoaded("bo");
  }
  
  public AnimatedSprite(Image image, int speed, boolean looping, boolean reversible, boolean looping2, int pickupValue, boolean flipped, int delay, boolean reversed, int pickupKind)
  {
    super(image, speed, looping, reversible);
    
    this.looping2 = looping2;    
    this.pickupValue = pickupValue;
    this.flipped = flipped;
    this.delay = delay;
    this.pickupKind = pickupKind;
    this.reversed = reversed;
  }    
  
  /**
   * The frame set is held by reference, so emptying it through release affects every holder of the
   * same ImageFrames; animation must not be null, since frame 0 is read before any field is set.
   */
  public AnimatedSprite(ImageFrames animation, int speed, boolean looping, boolean reversible, boolean looping2, int pickupValue, boolean flipped, int delay, boolean reversed, int pickupKind)
  {
    super(animation.getImage(0), speed, looping, reversible);
    
    this.looping2 = looping2;
    this.pickupValue = pickupValue;
    frames = animation;
    this.flipped = flipped;
    this.delay = delay;
    this.pickupKind = pickupKind;
    this.reversed = reversed;
  }
  
	public boolean isLooping2()
	{
		return looping2;
	}
  
  public boolean isFlipped()
  {
    return flipped;
  } 
  
  public int getDelay()
  {
    return delay;
  }
  
  public boolean isReversed()
  {
    return reversed;
  }
  
  public int getPickupKind()
  {
    return pickupKind;
  }
  		
	public int getPickupValue()
	{
		return pickupValue;
	}
	
  public ImageFrames getAnimation()
  {
    return frames;
  }
  
  public boolean isAnimated()
  {
    if( frames == null )
    {
      return false;
    }
    
    return true;
  }
  
  /**
   * Without frames, every index yields the base image; with frames, an index at or past the array
   * length gives null.
   */
  public Image getFrameImage(int index)
  {
    if( frames == null )
    {
      return getImage();
    }
    
    return frames.getImage(index);
  }
  
  public int getFrameCount()
  {
    if( frames == null )
    {
      return 0;
    }
    
    // Reports the frameSize value stored in ImageFrames.
    return frames.getFrameSize();
  }
  
  public int getImageCount()
  {
    if( frames == null )
    {
      return 1;
    }
    
    return frames.getImageCount();
  }
  
  public void release()
  {
    super.release();
    
    if( frames != null )
    {
      frames.clearImages();
    }
  }
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bo");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
