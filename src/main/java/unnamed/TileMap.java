package unnamed;

import java.io.DataInputStream;

import multime.MultiME;

/**
 * Base for maps built from a byte table; subclasses supply load and process.
 */
public abstract class TileMap
{
  /* Map info bytes */
  protected byte[] data = null;
  protected boolean needsLoad = true;
  /* Status text updated while loading map info */
  protected String status = "";  
  
  static
  {
    MultiME.classLoaded("br");
  }
  
  protected abstract Layer process(Layer prevLayer, int level, int viewWidth, int viewHeight) throws Exception;
  
  protected void loadMapInfo(int roomId)
  {
    try
    {
      // Room 3 reads /map_info_3.dat. The first int is the number of bytes that follow.
      DataInputStream dis = new DataInputStream(MultiME.getResourceAsStream(new Object().getClass(), "/map_info_" + roomId + ".dat", "br"));
        
      int count = dis.readInt();
      data = new byte[count];
      
      for( int i = 0; i < count; i++ )
      {
        status = "reading NT: " + i;
        data[i] = dis.readByte();
      }
      
      dis.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /* Returns whether @type occurs in the map data. */
  protected boolean containsByte(int type)
  {
    boolean flag = false;
    
    // Throws NullPointerException if no data has been set or loaded.
    for(int i = 0; i < data.length; i++)
    {
      if( type == data[i] )
      {
        flag = true;
        break;
      }
    }
    
    return flag;
  }
  
  /* Sets the map data and calls load(-2) */
  public void setData(byte[] data) throws Exception
  {
    // Data is stored before load runs, so load can read it.
    this.data = data;
   
    load(-2);
  }
  
  public abstract void load(int mapID) throws Exception;

 /* Returns the cell at index @index of @stack, restoring the stack afterwards */
 protected SpriteCell peekBelow(ItemStack stack, int index)
 {
    // Pops every cell above index. For example, with size 5 and index 1, three cells are popped
    // and index 1 is read. index must be below size, or the array size goes negative.
    int size = (stack.size()-index)-1;
    SpriteCell[] copyStack = new SpriteCell[size];
    
    for( int i = 0; i < size; i++ )
    {
      copyStack[i] = stack.pop();
    }
    
    SpriteCell result = stack.peekLast();
    
    // Pushes back from the last popped to the first, so the original order and totalHeight are
    // restored.
    for( int i = size - 1; i >= 0; i-- )
    {
      stack.push(copyStack[i]);
    }
    
    return result;    
 }
 
 protected boolean isNonZero(int type)
 {
   if( type == 0 )
   {
    return false;
   }
   
   return true;
 }
 
 public static void staticClinitSuperClone()
 {
   MultiME.classLoaded("br");
 }
 
 public static void staticSuperCleaningRoutine() {}
}
