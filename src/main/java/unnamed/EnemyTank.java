/*
 * Drives one computer-controlled tank. Each paint call may fire a bullet through Tank.canvas,
 * ticks a fire cooldown, turns when the way ahead is blocked, moves if it can, and redraws itself.
 * isBlocked tests the field edge or the tiles in Tank.canvas.map that the next step would enter.
 * chooseDirection tries other headings by temporarily writing direction and calling isBlocked. The
 * static rng is shared by all instances, and collidesWith tests the tank's next position against a
 * box of the same size.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

class EnemyTank implements Runnable
{
  static
  {
    MultiME.classLoaded("e");
  }

  int posX;
  int posY;
  // low nibble: 1 left, 2 right, 3 up, 4 down; bit 0x10 is set by chooseDirection
  int direction;
  boolean alive;
  int speed = 1; 
  private static Graphics gfx = null;  
  /**
   * Shared by every enemy tank; replaced or set to null by the static routines at the end.
   */
  static Random rng = new Random();
  /**
   * Set on the first firing attempt even when no slot is free; nothing in this class clears it.
   */
  boolean fired = false; 
  int slot; 
  /**
   * Paint calls left before another shot is allowed.
   */
  int fireCooldown;

  Image sheet;
  Image frame;
  Image frameLeft;
  Image frameRight;
  Image frameUp;
  Image frameDown;
  int width;
  int height;
  
  /**
   * Cuts frames the same way as the bullet: four columns in left, right, up, down order. It starts
   * on the down frame to match the initial heading.
   */
  EnemyTank()
  {
    // 20 is 4 | 0x10, so the tank starts heading down; every switch reads only the low nibble.
    direction = 20;
    
    try
    {
      sheet = MultiME.createImage("/tank_enemy.png", "e");
      
      width = sheet.getWidth() / 4;
      height = sheet.getHeight();
      frameLeft = Image.createImage(width, height);
      gfx = frameLeft.getGraphics();
      gfx.drawImage(sheet, 0, 0, Graphics.TOP | Graphics.LEFT);
      frameRight = Image.createImage(width, height);
      gfx = frameRight.getGraphics();
      gfx.drawImage(sheet, -width, 0, Graphics.TOP | Graphics.LEFT);
      frameUp = Image.createImage(width, height);
      gfx = frameUp.getGraphics();
      gfx.drawImage(sheet, -width * 2, 0, Graphics.TOP | Graphics.LEFT);
      frameDown = Image.createImage(width, height);
      gfx = frameDown.getGraphics();
      gfx.drawImage(sheet, -width * 3, 0, Graphics.TOP | Graphics.LEFT);  
      gfx = null;
      
      frame = frameDown;
    }
    catch (Exception ex)
    { 
      MultiME.out.println(ex);
    }    
  }

  public void run()
  {
    
  } 

  synchronized void paint(Graphics g)
  {
    int clearX = posX;
    int clearY = posY;
    int clearWidth = width;
    int clearHeight = height;
    
    // Bit 1 of a random int is zero about half the time, so a ready tank fires on roughly every
    // other eligible frame.
    if (! fired && (rng.nextInt() & 0x2) == 0 && fireCooldown == 0)
    {
      fired = true;
      
      int i = 0;
      
      // first free bullet slot
      for (i = 1; i < Tank.canvas.bCount; i += 1)
      {
        if (! Tank.canvas.bulletActive[i])
        {
          break; 
        } 
      } 
      // Slot 0 is never chosen. When every slot is busy, i equals bCount and nothing is
      // fired.
      if (i > 0 && i < Tank.canvas.bCount)
      {
        fireCooldown = 50;
        slot = i; 
        // The shot starts at the tank's top-left and takes the full direction value, including bit
        // 0x10.
        Tank.canvas.fireBullet(slot, direction, posX, posY, 3);
      } 
    } 
    
    // Counted after the fire check, so a cooldown of 50 set above is already 49 when this call
    // ends.
    if (fireCooldown > 0)
      fireCooldown -= 1;      
    
    // Turning happens before moving, and each move case checks isBlocked again. If chooseDirection
    // finds no free way, the tank stays put this frame.
    if (isBlocked())
      direction = chooseDirection();    
  
    g.setColor(0);
  
    // When no case moves the tank, the defaults erase the whole tank box and the current frame is
    // redrawn in place.
    switch (direction & 0xf)
    {
      case 1: // left
        if ((posX > Tank.canvas.f_map_offset_w) && ! isBlocked())
        {
          posX -= speed;
          frame = frameLeft;
          clearX = posX + width;
          clearY = posY;
          clearWidth = speed;
          clearHeight = height;            
        } 
        break;
  
      case 2: // right
        if ((posX < Tank.canvas.f_map_offset_w + Tank.canvas.p_size_w - width) && ! isBlocked())
        {
          posX += speed;
          frame = frameRight;
          clearX = posX - speed;
          clearY = posY;
          clearWidth = speed;
          clearHeight = height;   
        } 
        break;
  
      case 3: // up
        if ((posY > Tank.canvas.f_map_offset_h) && ! isBlocked())
        {
          posY -= speed;
          frame = frameUp;
          clearX = posX;
          clearY = posY + height;
          clearWidth = width;
          clearHeight = speed;
        }
        break; 
          
      case 4: // down
        if ((posY < Tank.canvas.f_map_offset_h + Tank.canvas.p_size_h - height) &&  ! isBlocked())
        {
          posY += speed;
          frame = frameDown;
          clearX = posX;
          clearY = posY - speed;
          clearWidth = width;
          clearHeight = speed;
        }
        break; 
    } 
    
    // erase the strip left behind, then draw the tank
    g.fillRect(clearX, clearY, clearWidth, clearHeight);        
    g.drawImage(frame, posX, posY, Graphics.TOP | Graphics.LEFT);   
  }

  /**
   * Checks the first pixel column or row that one more step would enter. Left and up count a
   * look-ahead at or before 0 as blocked; right and down count one at or past p_size_w or
   * p_size_h. Otherwise it scans tiles to y + height or x + width, one pixel past the tank's far
   * side, so a tile touching that side also blocks.
   */
  boolean isBlocked()
  {
    int x;
    int y;
    int i;
    boolean blocked = false;

    x = posX - Tank.canvas.f_map_offset_w;
    y = posY - Tank.canvas.f_map_offset_h;

    // map tiles are 4x4 pixels
    switch (direction & 0xf)
    {      
      case 1:
        x -= speed;
        if (x > 0)
        {
          blocked = false;
          // Walks one tile column downward, stepping a full row (p_size_w / 4 tiles) each time.
          // Example: p_size_w 104 gives 26 tiles per row, so x 12, y 8 starts at 2 * 26 + 3 = 55.
          for (i = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4;
               i <= (y + height) / 4 * (Tank.canvas.p_size_w / 4) + x / 4;
               i += Tank.canvas.p_size_w / 4)
          {
            if (Tank.canvas.map[i] != 0)
            {
              blocked = true;
              break;
            } 
          }
        } 
        else
          blocked = true;
        break;

      case 2:
        // The right look-ahead is the pixel just past the right edge after one step.
        x += (width + speed);
        if (x < Tank.canvas.p_size_w)
        {
          blocked = false;
          for (i = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4;
               i <= (y + height) / 4 * (Tank.canvas.p_size_w / 4) + x / 4;
               i += Tank.canvas.p_size_w / 4)
          {
            if (Tank.canvas.map[i] != 0)
            {
              blocked = true;
              break;
            } 
          }
        } 
        else
          blocked = true;
        break;
      
      case 3:
        y -= speed;
        if (y > 0)
        {
          blocked = false;
          // Up and down scan one row, from the tile at x to the tile at x + width.
          for (i = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4;
               i <= y / 4 * (Tank.canvas.p_size_w / 4) + (x + width) / 4;
               i += 1)
          {
            if (Tank.canvas.map[i] != 0)
            {
              blocked = true;
              break;
            } 
          }
        }
        else
          blocked = true;
        break;
        
      case 4:
        y += (height + speed);
        if (y < Tank.canvas.p_size_h)
        {
          blocked = false;
          for (i = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4;
               i <= y / 4 * (Tank.canvas.p_size_w / 4) + (x + width) / 4;
               i += 1)
          {
            if (Tank.canvas.map[i] != 0)
            {
              blocked = true;
              break;
            } 
          }
        }
        else
          blocked = true;
        break;
    } 

    return blocked;    
  }

  /**
   * Tests the box the tank would occupy after one more step against a box at (x, y) of the tank's
   * own size. Comparisons are strict. Example: posX 10, width 8 and speed 1 moving right test 11
   * to 19 against x 19, giving false.
   */
  boolean collidesWith(int x, int y)
  {
    int bx = posX;
    int by = posY;
    boolean collides = false;
    
    switch (direction & 0xf)
    {
      case 1: 
        bx -= speed;
        break;
        
      case 2:
        bx += speed;
        break;
        
      case 3:
        by -= speed;
        break;
        
      case 4:
        by += speed;
        break;         
    } 
    
    if (bx < x + width && bx + width > x &&
        by < y + height && by + height > y)
      collides = true;
    
    return collides;
  }

  /**
   * Tries the two perpendicular headings in random order, then the reverse. It returns the first
   * one isBlocked accepts, with bit 0x10 set. Each try overwrites direction before calling
   * isBlocked; paint then stores the returned value back into direction.
   */
  int chooseDirection()
  {
    int original = direction;
    
    // At most one of the two blocks runs: the second test reads direction, which the first block
    // leaves vertical when it falls through.
    if ((direction & 0xf) == 4 | (direction & 0xf) == 3)
    {
      if ((rng.nextInt() & 1) == 0)
      {
        direction = 1;
        if (! isBlocked())
          return direction | 0x10;
        
        direction = 2;
        if (! isBlocked())
          return direction | 0x10;
      }
      else
      {
        direction = 2;
        if (! isBlocked())
          return direction | 0x10;
         
        direction = 1;
        if (! isBlocked())
          return direction | 0x10;
      } 
      
      // The reverse is tried last, so the tank turns back only when both sides are blocked.
      if ((original & 0xf) == 3)
      {
        direction = 4;
        if (! isBlocked())
          return direction | 0x10;
      } 
      else
      {
        direction = 3;
        if (! isBlocked())
          return direction | 0x10;
      }          
    } 

    if ((direction & 0xf) == 2 | (direction & 0xf) == 1)
    {
      if ((rng.nextInt() & 1) == 0)
      {
        direction = 4;
        if (! isBlocked())
          return direction | 0x10;
        
        direction = 3;
        if (! isBlocked())
          return direction | 0x10;
      }
      else
      {
        direction = 3;
        if (! isBlocked())
          return direction | 0x10;
         
        direction = 4;
        if (! isBlocked())
          return direction | 0x10;
      } 
      
      if ((original & 0xf) == 1)
      {
        direction = 2;
        if (! isBlocked())
          return direction | 0x10;
      } 
      else
        {
          direction = 1;
          if (! isBlocked())
            return direction | 0x10;
        }          
    } 
      
    // Nothing free, or the low nibble is not 1 to 4: the caller gets the original value back.
    return original;    
  } 

  /**
   * Repeats the static initializer's registration and installs a new shared generator.
   */
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("e");
    gfx = null;
    rng = new Random();
  }

  /**
   * Leaves rng null, so paint and chooseDirection need staticClinitSuperClone to run again before
   * use.
   */
  public static void staticSuperCleaningRoutine()
  {
    gfx = null;
    rng = null;
  }

}
