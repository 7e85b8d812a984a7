/*
 * Shows a centred, semi-transparent panel that lists a fixed error notice followed by text passed
 * to addText, drawn with a BitmapFont. Text is cut into lines that fit the panel width and
 * appended to a list. paint draws as many lines as fit in the panel height, scrolled so the newest
 * are visible. It draws in screen coordinates and restores the caller's translation and clip
 * afterwards.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public class ErrorPanel
{
  static
  {
    MultiME.classLoaded("h");
  }

  int panelWidth;
  int panelHeight;
  int screenWidth;
  int screenHeight;
  BitmapFont font;
  int visibleLines = 0;
  final int padding = 3;
  private ObjectList2 lines;
  private int scrollOffset = 0;
  private boolean scrollLocked = false;

  public ErrorPanel(int width, int height, int sw, int sh, BitmapFont font)
  {
    this.panelWidth = width;
    this.panelHeight = height;
    this.font = font;

    screenWidth = sw;
    screenHeight = sh;
      
    // Line pitch is the font height plus padding. Example: panel height 100 and char height 7 give
    // 100 / 10 = 10 visible lines.
    visibleLines = panelHeight / (font.getCharHeight() + padding);
    lines = new ObjectList2();
      
    lines.add("application error!");
    lines.add("--");
    lines.add("Please report the");
    lines.add("following error code");
    lines.add("to the service point");
  }
  
  public void paint(Graphics g)
  {
    int x;
    int y;
    
    x = (screenWidth - panelWidth) / 2;
    y = (screenHeight - panelHeight) / 2;
    
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    int cx = g.getClipX();
    int cy = g.getClipY();
    int tx = g.getTranslateX();
    int ty = g.getTranslateY();

    // Undoes the current translation so x and y are screen pixels; the saved translation and clip
    // are restored at the end.
    g.translate(tx * -1, ty * -1);

    g.setClip(x, y, screenWidth, screenHeight);
      
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    int[] xp = {x, x + panelWidth, x + panelWidth, x};   
    int[] yp = {y, y, y + panelHeight, y + panelHeight};

    // The top byte 0xaa of the ARGB colour is the alpha, so the screen behind the panel shows
    // through.
    dg.fillPolygon(xp, 0, yp, 0, 4, 0xaa165809);
      
    dg.setARGBColor(0xff30871f);      
    g.drawRect(x, y, panelWidth - 1, panelHeight - 1);      
    
    int pline = 0;  
    int size = lines.getSize();
   
    // keep the newest lines in view
    if (! scrollLocked && size > visibleLines)
      scrollOffset = size - visibleLines;
      
    // Visible lines are placed at rows 0 to visibleLines - 1 below the panel top; indices past the
    // end of the list are skipped.
    for (pline = scrollOffset; pline < scrollOffset + visibleLines; pline += 1)
    {
      if (pline < lines.getSize())
      {
        String line = (String) lines.get(pline);

        if (line != null)
        {        
        font.drawTextClipped(x, y + (pline - scrollOffset) * (font.getCharHeight() + padding),
          line, g, x, y, screenWidth - 10, screenHeight);
        }
      } 
    }
    
    g.translate(tx, ty);
    g.setClip(cx, cy, cw, ch); 
  }

  public void addText(String text)
  {
    // Characters per line, based on a fixed character width. Example: width 120 and char width 6
    // give 20, so a 45-character text becomes lines of 20, 20 and 5. An empty string still adds
    // one empty line because the loop body runs once.
    int lineLength = panelWidth / font.getCharWidth();

    do
    {
      String substr;
      int offset = lineLength;
      
      if (offset > text.length())
        offset = text.length();
      
      substr = text.substring(0, offset);    
      text = text.substring(offset, text.length());
      lines.add(substr);    
    } while (text.length() > 0);  

    // Re-enables auto-scroll so the next paint jumps to the newest lines.
    scrollLocked = false;
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("h");
  }

  public static void staticSuperCleaningRoutine()
  {
  }

}
