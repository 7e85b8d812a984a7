package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import multime.MultiME;

/**
 * Holds a list of ints for a map and answers membership queries. Subclasses act on the list
 * through process.
 */
public abstract class MapLoader
{
  static
  {
    MultiME.classLoaded("j");
  }

  protected int[] entries = null;
  protected boolean firstLoad = true;
  protected String status = "";

  protected void loadMap(int id)
  {
    try
    {
      InputStream is;
      DataInputStream dis;
      int size;

      is = MultiME.getResourceAsStream(new Object().getClass(),"/map_info_" + id + ".dat", "j");
      dis = new DataInputStream(is);

      size = dis.readInt();
      entries = new int[size];
      
      for (int i = 0; i < size; i++)
      {
        status = "reading NT: " + i;        
        entries[i] = dis.readInt();
      } 

      dis.close();
    } 
    catch (Exception ex) 
    {
      // A failed read is only printed. entries then stays null, or keeps zeros for the positions
      // not yet read.
      ex.printStackTrace(); 
    } 
  } 

  protected boolean contains(int i)
  { 
    boolean contains = false;
    
    // entries must be set before this is called.
    for (int n = 0; n < entries.length; n += 1)
    {
      if (i == entries[n])
      {
        contains = true;
        break;
      } 
    } 
    
    return contains; 
  } 

  public void setEntries(int[] entries) throws Exception
  {
    this.entries = entries;
    // Replacing the list always triggers process(-2).
    process(-2);
  } 

  public abstract void process(int i) throws Exception;

  protected TileAnimation itemAt(CellStack stack, int position)
  {
    // Reads the element at the given position from the bottom by popping
    // the ones above it and pushing them back afterwards

    // number of elements above the wanted one
    int above = stack.getSize() - position - 1;
    // Example: size 5 and position 1 give above 3. Three elements are popped, and the one at position
    // 1 from the bottom is read. position must be below the stack size.
    TileAnimation[] array = new TileAnimation[above];
    TileAnimation item;
    int n;

    n = 0; 

    // take off the elements above
    while (n < above)
      array[n++] = stack.pop(); 

    // copy out
    item = stack.top();

    // put them back in their original order
    n = above - 1;
    while (n >= 0)
      stack.push(array[n--]); 

    return item;
  } 

  protected boolean isNonZero(int value)
  {
    if (value == 0)
      return false;
    else
      return true;
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("j");
  }

  public static void staticSuperCleaningRoutine()
  {
  }

}
