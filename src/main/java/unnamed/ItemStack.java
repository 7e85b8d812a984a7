/*
 * Keeps a fixed-capacity stack of sprite cells, caching each cell's height from its sprite speed
 * so that drawing can stack them upward from a base point. push and pop keep the running total in
 * step, and updateHeights recomputes every cached height after speeds change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public class ItemStack
{
  private SpriteCell[] items;
  private byte[] heights;
  private int totalHeight;
  private int count;
  
  static
  {
    MultiME.classLoaded("bq");
  }
  
  public ItemStack(int capacity)
  {
    items = new SpriteCell[capacity];    
    heights = new byte[capacity];
    totalHeight = 0;
    count = 0;
  }
  
  public void dispose()
  {
    items = null;    
    heights = null;
  }
  
  public void updateHeights()
  {
    totalHeight = 0;
    
    for( int i = 0; i < count; i++ )
    {
      // The byte cast wraps speeds outside -128 to 127.
      heights[i] = (byte) items[i].getSprite().getSpeed();
      totalHeight += heights[i];
    }
  }
  
  public void drawAll(int dx, int dy, Graphics g)
  {
    int offset = 0;
  
    // Each cell is drawn above all earlier ones: heights 4 then 6 place item 0 at dy-4 and item 1
    // at dy-10.
    for( int i = 0; i < count; i++ )
    {
      offset += heights[i];
      items[i].draw(dx, dy-offset, g);
    }
  }
  
  public void drawOffset(int dx, int dy, int dx2, int dy2, int dy3, Graphics g, int n)
  {
    int offset = 0;
  
    for( int i = 0; i < count; i++ )
    {
      offset += heights[i];
      
      // Only the top n cells get the extra offset; the rest are drawn as in drawAll.
      if( i >= (count-n) )
      {
        items[i].draw(dx+dx2, dy-offset+dy2-dy3, g);
      }
      else
      {
        items[i].draw(dx, dy-offset, g);
      }
    }
  }
  
  public void drawTail(int dx, int dy, Graphics g, int n)
  {
    int offset = 0;
  
    for( int i = 0; i < count; i++ )
    {
      offset += heights[i];
      
      if( i >= (count-n) )
      {
        items[i].draw(dx, dy-offset, g);
      }
    }
  }
  
  public int getTotalHeight()
  {
    return totalHeight;
  }
  
  public SpriteCell[] getItems()
  {
    return items;
  }
  
  public SpriteCell peekLast()
  {
    if( count > 0 )
    {
      return items[count-1];
    }  
    
    return null;
  }
  
  public void push(SpriteCell item)
  {
    // No bounds check: pushing when size equals capacity throws ArrayIndexOutOfBoundsException.
    items[count] = item;
    heights[count] = (byte)item.getSprite().getSpeed();
    totalHeight += heights[count];
    count++;
  }
  
  public SpriteCell pop()
  {
    SpriteCell item;
    
    if( count-1 < 0 )
    {
      return null;
    }
    else
    {
      // A null top slot is reported like an empty stack, and count is left unchanged.
      if( items[count-1] != null )
      {
        item = items[count-1];
        totalHeight -= heights[count-1];
        items[count-1] = null;
        heights[count-1] = 0;
        count--;
        return item;
      } 
      else
      {
        return null;
      }
    }
  }
  
  public int size()
  {
    return count;
  }
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bq");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
