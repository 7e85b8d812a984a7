package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Bitmap font: one strip image of fixed-width glyphs in character order, starting at space (code
 * 32).
 */
public class BitmapFont {

    private Image fontImage;
    private int charWidth;
    private int charHeight;
    private int spacing;

    static {
        MultiME.classLoaded("bc");
    }

    /**
     * The constructor takes the font image and the character dimensions.
     *
     * @param fontImage the image holding the characters
     * @param charWidth character pixel width in image file
     * @param charHeight character pixel height in image file
     * @param spacing stored spacing value
     */
    public BitmapFont(Image fontImage, int charWidth, int charHeight, int spacing) {
        this.fontImage = fontImage;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.spacing = spacing;
    }

    /**
     *
     * @return the character pixel height
     */
    public int getCharHeight() {
        return charHeight;
    }

    /**
     *
     * @return the character pixel width
     */
    public int getCharWidth() {
        return charWidth;
    }

    /**
     * Draws text to the selected graphics context.
     *
     * @param xPos the x coordinate to begin text display at
     * @param yPos the y coordinate to begin text display at
     * @param text the output text string
     * @param g The graphics context (Canvas) to be drawn to
     */
    public void drawText(int xPos, int yPos, String text, Graphics g) {
        // Empty text returns at once. Null text throws.
        if (text.equals("")) {
            return;
        }

        int length = text.length();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        // Build Bitfont string from left to right
        // one char at a time
        for (int i = 0; i < length; i++) {
            // Text is upper-cased, so the strip needs no lower-case glyphs. Glyph index is char -
            // 32, e.g. 'A' (65) is glyph 33.
            final char currChar = text.toUpperCase().charAt(i);
            final int code = currChar - 32;
            // The clip limits drawing to one cell, so the strip shifted left by code*charWidth
            // shows just that glyph. Example: i=2, xPos=10, charWidth 8, 'A' gives a cell at x 26
            // and the strip drawn at 26-264 = -238.
            g.setClip(xPos + i * charWidth, yPos, charWidth, charHeight);
            //We want to display the character code'th character as found at the bitmap
            g.drawImage(fontImage, (-1 * (code * charWidth)) + (i * charWidth) + xPos, yPos, Graphics.TOP | Graphics.LEFT);
        }
        // Restores the caller's clip.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public void drawTextClipped(int xPos, int yPos, String text, Graphics g, int clipX, int clipY, int clipW, int clipH) {
        if (text.equals("")) {
            return;
        }

        int length = text.length();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        // Build Bitfont string from left to right
        // one char at a time
        for (int i = 0; i < length; i++) {
            final char currChar = text.toUpperCase().charAt(i);
            final int code = currChar - 32;
            // Each glyph cell is intersected with the given rectangle, so text outside it is cut
            // off.
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(xPos + i * charWidth, yPos, charWidth, charHeight);
            //We want to display the character code'th character as found at the bitmap
            g.drawImage(fontImage, (-1 * (code * charWidth)) + (i * charWidth) + xPos, yPos, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public void drawTextCenteredClipped(int y, String text, int width, int left, Graphics g, int clipX, int clipY, int clipW, int clipH) {
        int stringW = getTextWidth(text);
        // Centres the text in a band width wide starting at left. Example: band 0..176 and 10
        // chars of width 8 (80 px) start at x 48. Text wider than the band starts left of it.
        int x = left + (width - stringW) / 2;
        drawTextClipped(x, y, text, g, clipX, clipY, clipW, clipH);
    }

    public void drawTextCentered(int y, String text, int width, int left, Graphics g) {
        int stringW = getTextWidth(text);
        int x = left + (width - stringW) / 2;
        drawText(x, y, text, g);
    }

    /**
     * Assumes every char is charWidth wide, with no gap between chars.
     */
    public int getTextWidth(String text) {
        return text.length() * charWidth;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bc");


    }

    public static void staticSuperCleaningRoutine() {
    }
}
