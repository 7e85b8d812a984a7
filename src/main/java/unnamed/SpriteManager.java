/*
 * Lazily created singleton that keeps an indexed list of sprite types; callers add or replace
 * entries by position, look them up by index, and release or clear them all. The two static hooks
 * let MultiME reset and rebuild the instance and key values.
 */
package unnamed;

import multime.MultiME;

public class SpriteManager
{
  private static SpriteManager instance = null;
  
  private ObjectList sprites = new ObjectList();
  
  public static byte KEY_LEFT = 11;
  public static byte KEY_RIGHT = 13;  
  
  static
  {
    MultiME.classLoaded("bu");
  }
  
  private SpriteManager() {}
  
  public static SpriteManager getInstance()
  {
    if( instance == null )
    {
      instance = new SpriteManager();  
    }
    
    return instance;
  } 

  public SpriteType getSprite(int index)
  {
    // Indexes at or past the list size give null; a negative index throws.
    if( index >= sprites.getSize() )
    {
      return null;
    } 
   
    return (SpriteType) sprites.get(index);
  }
  
  public void addSprite(SpriteType sprite)
  {
    sprites.add(sprite);
  }
  
  public void setSprite(SpriteType sprite, int index)
  {
    sprites.set(sprite, index);
  }  
  
  public void releaseAll()
  { 
    Object[] array = sprites.getArray();
    
    for( int i = 0, length = array.length; i < length; i++ )
    {
      SpriteType sprite = (SpriteType) array[i];
      
      if( sprite != null )
      {
        sprite.release();
        
        // The slot is emptied but the list size is not lowered, so later lookups below that size
        // return null until setSprite fills them.
        sprites.set(null, i);
      }
    }  
  }
  
  private boolean containsKey(int keyCode, byte[] keys)
  {
    boolean flag = false;
  
    for (int i = 0; i < keys.length; i++)
    {
      if( keyCode == keys[i] )
      {
        flag = true;
      
        break;
      }
    }
  
    return flag;
  }
  
  public void clearAll()
  {
    sprites.clear();
  }  
  
  /* MultiME hook: repeats the static initialisation */
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bu");
    instance = null;
    KEY_LEFT = 11;
    KEY_RIGHT = 13;
  }
  
  /* MultiME hook: resets the static state */
  public static void staticSuperCleaningRoutine()
  {
    instance = null;
    KEY_LEFT = 0;
    KEY_RIGHT = 0;
  }
}
