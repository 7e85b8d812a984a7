/*
 * Holds an image array plus a frame size and layout; in grid layout the array is read as four
 * equal rows, and getImageAt picks a row by mode and a column by index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public class ImageFrames
{
  protected Image[] frames;
  protected int frameSize;
  protected int rowLength = 0;
  
  public static final int LAYOUT_SINGLE = 0;
  public static final int LAYOUT_GRID = 1;
  
  private int layout;
  
  static
  {
    MultiME.classLoaded("bp");
  }
  
  public ImageFrames(Image[] frames, int frameSize, int layout)
  {
    this.frames = frames;
    this.frameSize = frameSize;
    this.layout = layout;
    
    if( layout == LAYOUT_GRID )
    {
      // Integer division: 12 images give rows of 3, while in single layout rowLength stays 0, so
      // every mode reads the index directly.
      rowLength = frames.length/4;
    }
  }
	public int getLayout()
	{
		return layout;
	}
	
	public int getFrameSize()
	{
		return frameSize;
	}
  
  public void clearImages()
  {
    for( int i = 0; i < frames.length; i++ )
    {
      frames[i] = null;
    }
  }
  
  public int getRowLength()
  {
    return rowLength;  
  }
  
  /**
   * Modes map to rows out of numeric order: 1 is row 0, 4 row 1, 2 row 2, 3 row 3; for example
   * mode 2, index 1 with rows of 3 gives slot 7. Any other mode leaves the slot at 0.
   */
  public Image getImageAt(int index, int layoutMode)
  {
    int index2 = 0;
    
    if( layoutMode == 1 )
    {
      index2 = index;
    }
    else if( layoutMode == 4 )
    {
      index2 = rowLength + index;
    }
    else if( layoutMode == 2 )
    {
      index2 = 2*rowLength + index;
    }
    else if( layoutMode == 3 )
    {
      index2 = 3*rowLength + index;
    }
    
    if( index2 >= frames.length )
    {
      return null;
    }
    
    return frames[index2];
  }
  
  public Image getImage(int index)
  {   
    if( index >= frames.length )
    {
      return null;
    }
    
    return frames[index];
  }  
  
  public int getImageCount()
  {   
    return frames.length;
  }
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bp");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
