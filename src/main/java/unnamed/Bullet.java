/*
 * Moves one projectile across the playfield by one step per paint call. It detects when the next
 * step would enter a non-empty map tile or get close to the field edge, then shows an explosion
 * for a few frames and marks itself inactive. paint drives everything: it first calls
 * hitsObstacle, which sets explodeX, explodeY and hitCell as side effects. It then either clears
 * tiles around hitCell in the shared Tank.canvas.map or advances the bullet. The constructor only
 * prepares images; position, direction and active are set from outside, and overlaps tests the
 * bullet against a rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

class Bullet implements Runnable
{
  static
  {
    MultiME.classLoaded("f");
  }

  /**
   * Top-left pixel of the bullet in screen coordinates; subtracting f_map_offset_w and
   * f_map_offset_h gives field-relative pixels.
   */
  int x;
  int y;
  /**
   * Top-left of the explosion image, recomputed by every hitsObstacle call; at a field border it
   * is pinned to that edge so the image stays inside the field.
   */
  int explodeX;
  int explodeY;
  /**
   * Map index where tile clearing starts, set only by hitsObstacle.
   */
  int hitCell;
  /**
   * 1 left, 2 right, 3 up, 4 down. hitsObstacle switches on the low four bits, while paint
   * switches on the unmasked value.
   */
  int direction;
  /**
   * Pixels moved per paint call; also the thickness of the strip erased behind the bullet and the
   * look-ahead distance in hitsObstacle.
   */
  int speed = 4;
  int damage;
  boolean exploding = false;  
  /**
   * Explosion frames left; set to 4 on impact, so the explosion is drawn on five paint calls, the
   * last of which also erases it.
   */
  int explodeTimer;
  /**
   * Set to false when the explosion finishes; nothing in this class sets it to true.
   */
  boolean active;
  /**
   * Scratch Graphics used only while cutting frames in the constructor.
   */
  private static Graphics gfx = null;
    
  Image sheet;
  Image frameLeft;
  Image frameRight;
  Image frameUp;
  Image frameDown;
  Image explodeImage;
  Image frame;
  /**
   * Size of one frame: the sheet is split into four equal columns.
   */
  int width;
  int height;
  
  /**
   * Cuts bullet.png into four frames in the order left, right, up, down. It draws the whole sheet
   * into each frame-sized image at a negative x offset, so only the wanted column lands inside.
   * Example: a 24-pixel-wide sheet gives width 6, and frameUp is drawn at x -12. Any exception is
   * printed, and the images not yet created stay null.
   */
  Bullet()
  {
    try
    {
      sheet = MultiME.createImage("/bullet.png", "f");
      
      width = sheet.getWidth() / 4;
      height = sheet.getHeight();
      frameLeft = Image.createImage(width, height);
      gfx = frameLeft.getGraphics();
      gfx.drawImage(sheet, 0, 0, Graphics.TOP | Graphics.LEFT);
      frameRight = Image.createImage(width, height);
      gfx = frameRight.getGraphics();
      gfx.drawImage(sheet, -width * 1, 0, Graphics.TOP | Graphics.LEFT);
      frameUp = Image.createImage(width, height);
      gfx = frameUp.getGraphics();
      gfx.drawImage(sheet, -width * 2, 0, Graphics.TOP | Graphics.LEFT);
      frameDown = Image.createImage(width, height);
      gfx = frameDown.getGraphics();
      gfx.drawImage(sheet, -width * 3, 0, Graphics.TOP | Graphics.LEFT);  
      gfx = null;
      
      // Shows the up frame until the first move in paint picks the frame for the real direction.
      frame = frameUp; 
      
      explodeImage = MultiME.createImage("/explode_s.png", "f");
    }
    catch (Exception ex)
    { 
      MultiME.out.println(ex);
    }    
  }

  public void run()
  {
    
  } 

  /**
   * Called once per frame and takes one of three paths: impact this frame (tiles cleared,
   * explosion started), explosion in progress (drawn and counted down), or a plain step. The erase
   * rectangles over the bullet use the colour already set on g; only the tile-clearing branches
   * set colour 0 themselves.
   */
  synchronized void paint(Graphics g)
  {
    // By default the whole bullet box is erased; each move case narrows this to the strip the
    // bullet just left.
    int clearX = x;
    int clearY = y;
    int clearWidth = width;
    int clearHeight = height;
  
    // hitsObstacle is not called while exploding, so the explosion position and hitCell stay fixed
    // until the explosion ends.
    if (! exploding && hitsObstacle())
    {
      g.fillRect(x, y, width, height);      
      
      // 0xffff means the bullet hit the field border, not a tile
      if (hitCell < 0xffff)
      {
        int row;
        int col;
      
        // A left or right hit clears up to four tiles down one column from hitCell. An up or down
        // hit clears up to four tiles along one row from hitCell.
        switch (direction)
        {
          case 1: // left
          case 2: // right
            for (int i = 0; i < 4; i += 1)
            {
              // Tile values 1 to 3 are destroyed and cleared on screen. A value of 4 or more sets
              // lose and clears a 16x16 area at the bottom centre of the field.
              if (Tank.canvas.map[hitCell] > 0 && Tank.canvas.map[hitCell] < 4)
              {
                // Converts the linear index back to row and column, with p_size_w / 4 tiles per
                // row. Example: 26 tiles per row puts hitCell 114 at row 4, col 10, filled at
                // pixel 40, 16 plus the map offsets.
                row = hitCell / (Tank.canvas.p_size_w / 4);
                col = hitCell - (row * (Tank.canvas.p_size_w / 4));
              
                g.setColor(0);
                g.fillRect(col * 4 + Tank.canvas.f_map_offset_w, row * 4 + Tank.canvas.f_map_offset_h, 4, 4);
                Tank.canvas.map[hitCell] = 0;
              }
              else if (Tank.canvas.map[hitCell] >= 4)
              {
                Tank.canvas.lose = true;
                
                g.setColor(0);
                g.fillRect(Tank.canvas.f_map_offset_w + Tank.canvas.p_size_w / 2 - 8,
                           Tank.canvas.f_map_offset_h + Tank.canvas.p_size_h - 16, 16, 16);
              } 
              // Step one row down in the same column.
              hitCell += (Tank.canvas.p_size_w / 4);
                 
              // Stops once the index passes the last cell of the map.
              if (hitCell >= (Tank.canvas.p_size_w / 4) * (Tank.canvas.p_size_h / 4))
                break; 
            } 
            break;
              
          case 3: // up
          case 4: // down
            for (int i = 0; i < 4; i += 1)
            {
              if (Tank.canvas.map[hitCell] > 0 && Tank.canvas.map[hitCell] < 4)
              {
                row = hitCell / (Tank.canvas.p_size_w / 4);
                col = hitCell - (row * (Tank.canvas.p_size_w / 4));
                
                g.setColor(0);
                g.fillRect(col * 4 + Tank.canvas.f_map_offset_w, row * 4 + Tank.canvas.f_map_offset_h, 4, 4);
                Tank.canvas.map[hitCell] = 0;
              }
              else if (Tank.canvas.map[hitCell] >= 4)
              {
                Tank.canvas.lose = true;
              
                g.setColor(0);
                g.fillRect(Tank.canvas.f_map_offset_w + Tank.canvas.p_size_w / 2 - 8,
                  Tank.canvas.f_map_offset_h + Tank.canvas.p_size_h - 16, 16, 16);
              } 
              // Step one tile right along the row.
              hitCell += 1;
                 
              // Stops when the index reaches the start of the next row, so clearing never spills
              // onto the following row.
              if (hitCell % (Tank.canvas.p_size_w / 4) == 0)
                break; 
            } 
            break;             
        } 
      } 
      
      exploding = true;
      explodeTimer = 4;      
    } 
   
    if (exploding)
    {
      // Each explosion frame erases the bullet box and redraws the explosion at the spot
      // hitsObstacle fixed.
      g.fillRect(x, y, width, height);      
      g.drawImage(explodeImage, explodeX, explodeY, Graphics.TOP | Graphics.LEFT);
      
      if (explodeTimer > 0)
      {
        explodeTimer -= 1; 
      } 
      else
      {
        // On the last frame the whole explosion area is erased before the bullet is marked
        // inactive.
        g.fillRect(explodeX, explodeY, explodeImage.getWidth(), explodeImage.getHeight());
        exploding = false;
        active = false;
      } 
    }
    else
    {
      // Moves by speed and records the part of the old box that the new box does not cover.
      // Example: moving right with speed 4 from x 20 to 24 erases x 20 to 23.
      switch (direction)
      {
        case 1:
          x -= speed;
          frame = frameLeft;
          clearX = x + width;
          clearY = y;
          clearWidth = speed;
          clearHeight = height;
          break;
      
        case 2:
          x += speed;
          frame = frameRight;
          clearX = x - speed;
          clearY = y;
          clearWidth = speed;
          clearHeight = height;
          break;
      
        case 3:
          y -= speed;
          frame = frameUp;
          clearX = x;
          clearY = y + height;
          clearWidth = width;
          clearHeight = speed;
         break;  
        
        case 4:
          y += speed;
          frame = frameDown;
          clearX = x;
          clearY = y - speed;
          clearWidth = width;
          clearHeight = speed;
          break;         
      } 
   
      g.fillRect(clearX, clearY, clearWidth, clearHeight);        
      g.drawImage(frame, x, y, Graphics.TOP | Graphics.LEFT);
    }    
  }

  /**
   * Looks one step ahead in the current direction, in field-relative pixels. Returns true when
   * that step comes within speed pixels of the field edge, or when any tile under the leading edge
   * is non-zero. It also centres the explosion on the point 3 pixels in from the bullet's
   * top-left.
   */
  boolean hitsObstacle()
  {
    int relX;
    int relY;
    int i;
    boolean hit = false;
    
    relX = x - Tank.canvas.f_map_offset_w;
    relY = y - Tank.canvas.f_map_offset_h;
    
    // map tiles are 4x4 pixels
    switch (direction & 0xf)
    {      
      case 1:
        relX -= speed;

        explodeX = x - explodeImage.getWidth() / 2 + 3;
        explodeY = y - explodeImage.getHeight() / 2 + 3;
 
        // Border hit: the explosion is pinned to the field's left edge.
        if (relX < speed)
        {
          hit = true;
          hitCell = 0xffff;
          explodeX = Tank.canvas.f_map_offset_w;
        }
        else 
        {
          hit = false;
          // hitCell starts one row above the bullet's top tile. Example: relY 20, relX 40, 26
          // tiles per row gives (5 - 1) * 26 + 10 = 114.
          hitCell = (relY / 4 - 1) * (Tank.canvas.p_size_w / 4) + relX / 4;
              
          // Scans tile column relX / 4 from the bullet's top row through the row holding its
          // bottom pixel (relY + height - 1). Example: relY 20 and height 6 cover rows 5 and 6.
          for (i = relY / 4 * (Tank.canvas.p_size_w / 4) + relX / 4;
               i <= (relY + height - 1) / 4 * (Tank.canvas.p_size_w / 4) + relX / 4 + 1;
               i += Tank.canvas.p_size_w / 4)
          {
            if (Tank.canvas.map[i] != 0)
            {
              hit = true;
              break;
            } 
          }
        }             
        break;

      case 2:
        // The right look-ahead is the pixel just past the leading edge after one step: relX +
        // width + speed.
        relX += (width + speed);

        explodeX = x - explodeImage.getWidth() / 2 + 3;
        explodeY = y - explodeImage.getHeight() / 2 + 3;
        
        if (relX > Tank.canvas.p_size_w - speed)
        {
          hit = true;
          hitCell = 0xffff;
          // Border hit: the explosion's right side is aligned with the field's right edge.
          explodeX = Tank.canvas.f_map_offset_w + Tank.canvas.p_size_w - explodeImage.getWidth();
            
        }
        else
        {
          hit = false;
          hitCell = (relY / 4 - 1) * (Tank.canvas.p_size_w / 4) + relX / 4;
              
          for (i = relY / 4 * (Tank.canvas.p_size_w / 4) + relX / 4;
               i <= (relY + height - 1) / 4 * (Tank.canvas.p_size_w / 4) + relX / 4 + 1;
               i += Tank.canvas.p_size_w / 4)
          {
            if (Tank.canvas.map[i] != 0)
            {
              hit = true;
              break;
            } 
          }
        }        
        break;
      
      case 3:
        relY -= speed;

        explodeX = x - explodeImage.getWidth() / 2 + 3;
        explodeY = y - explodeImage.getHeight() / 2 + 3;
          
        if (relY < speed)
        {
          hit = true;
          hitCell = 0xffff;
          explodeY = Tank.canvas.f_map_offset_h;
          
        }
        else
        {
          hit = false;
          // For vertical movement, hitCell starts one tile left of the bullet's leftmost tile, on
          // the row being entered.
          hitCell = relY / 4 * (Tank.canvas.p_size_w / 4) + relX / 4 - 1;
          // Scans row relY / 4 from the bullet's left tile to the tile holding its right pixel
          // (relX + width - 1).
          for (i = relY / 4 * (Tank.canvas.p_size_w / 4) + relX / 4;
               i <= relY / 4 * (Tank.canvas.p_size_w / 4) + (relX + width - 1) / 4;
               i += 1)
          {
            if (Tank.canvas.map[i] != 0)
            {
              hit = true;
              break;
            } 
          }
        }
        break;
          
      case 4:
        // The down look-ahead uses the bottom edge after one step.
        relY += (height + speed);

        explodeX = x - explodeImage.getWidth() / 2 + 3;
        explodeY = y - explodeImage.getHeight() / 2 + 3;
        
        if (relY > Tank.canvas.p_size_h - speed)
        {
          hit = true;
          hitCell = 0xffff;
          // Border hit: the explosion's bottom is aligned with the field's bottom edge.
          explodeY = Tank.canvas.f_map_offset_h + Tank.canvas.p_size_h - explodeImage.getHeight();
          
        }
        else
        {
          hit = false;
          hitCell = relY / 4 * (Tank.canvas.p_size_w / 4) + relX / 4 - 1;
             
          for (i = relY / 4 * (Tank.canvas.p_size_w / 4) + relX / 4;
               i <= relY / 4 * (Tank.canvas.p_size_w / 4) + (relX + width - 1) / 4;
               i += 1)
          {
            if (Tank.canvas.map[i] != 0)
            {
              hit = true;
              break;
            } 
          }
        }
        break;
    } 

    return hit;
  } 

  /**
   * Axis-aligned rectangle test with strict comparisons, so boxes that only touch do not count.
   * Example: a bullet at x 10 with width 4 and a box at x 14 give false.
   */
  boolean overlaps(int boxX, int boxY, int boxWidth, int boxHeight)
  {
    boolean collide = false;
    
    if (x < boxX + boxWidth && x + width > boxX &&
        y < boxY + boxHeight && y + height > boxY)
      collide = true;
    
    return collide;    
  }

  /**
   * Repeats the static initializer's registration call and clears the shared scratch Graphics.
   */
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("f");
    gfx = null;
  }

  public static void staticSuperCleaningRoutine()
  {
    gfx = null;
  }

}
