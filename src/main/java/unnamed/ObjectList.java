package unnamed;

import java.util.Enumeration;

import multime.MultiME;

/**
 * Growable array that is also its own Enumeration. All enumerations share one cursor.
 */
public class ObjectList implements Enumeration
{
  private Object[] elements;
  private int size = 0;
  private int cursor;
  
  static
  {
    MultiME.classLoaded("bs");
  }
  
  /* Constructs a new ObjectList with @length as its intial capacity */
  public ObjectList(int length) 
  {
    elements = new Object[length];
  }
  
  /**
   * The default capacity is 5.
   */
  public ObjectList()
  {
    elements = new Object[5];
  }

  /* Returns a direct reference to it's elements */
  public Object[] getArray()
  {
    return elements;  
  }
    
  /* Adds an object to the array */
  public void add(Object obj)
  {
    // A full array doubles its capacity, for example 5 to 10 to 20.
    if( size >= elements.length ) {
      Object[] temp = new Object[elements.length * 2];
      
      for( int i = 0, length = elements.length; i < length; i++ ) {
        temp[i] = elements[i];
      }
      elements = temp;
    }
    
    elements[size] = obj;
    size++;
  }
    
  /**
   * Neither checks nor changes size.
   */
  public void set(Object obj, int index) {
    elements[index] = obj;
  }
  
  /* Retrieves Object at @index */
  public Object get(int index) {
    return elements[index];
  }
  
  /* Removes @elem from list */
  public void remove(Object elem)
  {
    for( int i = 0, length = elements.length; i < length; i++ )
    {
      // Only the first equal element is removed, and equals is called on the stored element.
      if( elements[i] != null && elements[i].equals(elem) )
      {
        elements[i] = null;
        
        // Removing from the last slot skips compact, because no later element needs to shift.
        if( i != elements.length - 1 )
        {
          compact();
        }
        
        size--;
        
        break;
      }
    }
  }
  
  /* Remove nulls form array */
  private void compact()
  {
    // Keeps the same capacity and preserves the order of the non-null elements.
    Object[] temp = new Object[elements.length];
    int counter = 0;
    
    for( int i = 0, length = elements.length; i < length; i++ )
    {
      if( elements[i] != null )
      {
        temp[counter] = elements[i];
        counter++;
      }
    }
    
    elements = temp;
  }
  
  /* Returns first object in list */
  public Object first() {
    return elements[0];
  }
  
  /* Returns last object in list */
  public Object last()
  {
    for( int i = elements.length - 1; i >= 0; i-- )
    {
      if( elements[i] != null )
      {
        return elements[i];
      }
    }
    
    return null;
  }
  
  /* Clears all elements and objects from array */
  public void clear()
  {
    for( int i = 0, length = elements.length; i < length; i++ )
    {
      elements[i] = null;
    }
    
    size = 0;
  }
  
  /* Removes object at @index */
  public void removeAt(int index)
  {
    // Checked only against the array bounds, not against size.
    elements[index] = null;
    
    size--;
    
    compact();
  }
  
  /* Returns an enumeration of all the stored elements */
  public Enumeration elements()
  {
    // Resets the shared cursor, which restarts any enumeration already in progress.
    cursor = 0;
    
    return this;
  }
  
  /* Checks if @obj is in array */
  public boolean contains(Object obj)
  {
    // Uses elements(), so it also resets the shared cursor.
    Enumeration e = elements();
    
    while( e.hasMoreElements() )
    {
      if( e.nextElement().equals(obj) )
      {
        return true;
      }
    }
    
    return false;
  }  
  
  /* Retrieves numbers of elements in array */
  public int getSize()
  {
    return size;
  }
  
  /* Function used by the enumeration to check if there more elements in the array (Constaint obliged) */
  public boolean hasMoreElements()
  {
    // Enumeration stops at the first null slot, so a hole left by set(null, i) hides the elements
    // after it.
    return( cursor < elements.length && elements[cursor] != null );
  }
  
  /* Returns next elements (Constraint obliged) */
  public Object nextElement()
  {
    Object object = elements[cursor];
    cursor++;
    
    return object;
  }
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bs");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
