/*
 * Holds the sprite tables that load reads from CMidletCanvas's stream, and draws one frame's parts
 * onto CMidletCanvas.graphics through the SpriteFrameCache paired with the sprite's image id. load
 * must run first, since it fills partTable, partCounts and the running sums in partStartIndex that
 * drawFrame walks. The static dirty rectangle is shared by every Sprite. When clipActive is set,
 * the next drawFrame clamps that rectangle to the screen, uses it as the clip and then clears it,
 * so it applies to a single draw.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Sprite data: cell bounds, per-frame part lists and extra tables.
 * Parts are drawn through the SpriteFrameCache of the sprite's image.
 */
public final class Sprite {
    public byte[] frameBounds;   // 4 bytes per cell (w at +2, h at +3)
    public byte[] frameOffsets;  // 2 bytes per animation
    public byte[] partTable;     // 4 bytes per part (cell,flags,dx,dy)
    public byte[] partCounts;    // count per frame
    public byte[] partOrigins;   // 4 bytes per entry
    public byte[] partFlags;     // 4 bytes per entry
    public byte[] frameExtra;    // one byte per frame
    public byte[] frameCounts;   // cells per frame
    public short[][] frameCells; // cell indices per frame
    public short[] cellCoords;   // 4 shorts per entry
    public short[] partStartIndex;
    public SpriteFrameCache frameCache;
    public Image image;

    // Dirty rectangle applied as the clip on the next draw
    static int dirtyBottom;
    static int dirtyLeft;
    static int dirtyRight;
    static int dirtyTop;
    static boolean clipActive;

    /**
     * Stays -1 until load reads the index used for both CMidletCanvas.images and
     * CMidletCanvas.frameCaches.
     */
    public int imageId = -1;

    static {
        MultiME.classLoaded("cp");
        // The bounds start at their extremes, so an unset rectangle clamps to the whole 176 by 186
        // area.
        dirtyBottom = Integer.MAX_VALUE;
        dirtyLeft = Integer.MIN_VALUE;
        dirtyRight = Integer.MAX_VALUE;
        dirtyTop = Integer.MIN_VALUE;
    }

    /**
     * Part positions are offsets from (x, y), and mirrored reflects them about x; parts lying
     * wholly outside the 176 by 204 screen are skipped.
     */
    public final void drawFrame(int frameIndex, int x, int y, boolean mirrored) {
        if (clipActive) {
            // Clamps the rectangle to 0..176 across and 0..186 down, then resets the bounds and
            // clears clipActive so the following draw falls back to the full screen unless a new
            // rectangle is set.
            int left = (0 > dirtyLeft) ? 0 : dirtyLeft;
            int top = (0 > dirtyTop) ? 0 : dirtyTop;
            int right = (176 < dirtyRight) ? 176 : dirtyRight;
            int bottom = (186 < dirtyBottom) ? 186 : dirtyBottom;
            dirtyLeft = Integer.MIN_VALUE;
            dirtyTop = Integer.MIN_VALUE;
            dirtyRight = Integer.MAX_VALUE;
            dirtyBottom = Integer.MAX_VALUE;
            CMidletCanvas.graphics.setClip(left, top, right - left, bottom - top);
            CMidletCanvas.graphics.clipRect(left, top, right - left, bottom - top);
            clipActive = false;
        } else {
            CMidletCanvas.graphics.setClip(0, 0, 176, 204);
        }

        // A frame's parts are contiguous in partTable; with partCounts {3, 2} the second frame
        // starts at part 3, byte 12, and ends before byte 20.
        int partStart = partStartIndex[frameIndex] << 2;
        int partEnd = partStart + ((partCounts[frameIndex] & 0xFF) << 2);
        for (int p = partStart; p < partEnd; p += 4) {
            // The cell byte is scaled by 4 to address its frameBounds entry; cell >> 2 later
            // recovers the plain index for the cache.
            int cell = (partTable[p] & 0xFF) << 2;
            int transform = partTable[p + 1];
            int w = frameBounds[cell + 2] & 0xFF;
            int h = frameBounds[cell + 3] & 0xFF;
            int dx = x;
            int dy = y;
            // Mirroring negates the x offset and toggles bit 2, the horizontal mirror in the MIDP
            // transform constants; x 100, offset 10, width 20 and transform 0 give transform 2 and
            // left edge 100 - 10 - 20 = 70, so the part covers 70..90, the reflection of 110..130.
            if (mirrored) {
                dx -= partTable[p + 2];
                transform ^= 2;
            } else {
                dx += partTable[p + 2];
            }
            dy += partTable[p + 3];
            // A part flipped across (bit 2) or down (bit 1) is shifted left by its width or up by
            // its height so it covers the reflected span.
            if ((transform & 2) != 0) dx -= w;
            if ((transform & 1) != 0) dy -= h;

            if (dx + w > 0 && dx < 176 && dy + h > 0 && dy < 204) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (dx, dy) is the top-left corner.
                frameCache.drawCached(CMidletCanvas.graphics, cell >> 2, dx, dy, transform, 20);
            }
        }
    }

    public final void load() throws Exception {
        // Reads in a fixed order: image id, cell bounds, animation offsets, parts and counts, flag
        // and origin tables, per-frame cell lists, then coordinates; a read failure propagates to
        // the caller.
        imageId = CMidletCanvas.readShort();
        image = CMidletCanvas.images[imageId];
        frameCache = CMidletCanvas.frameCaches[imageId];
        // Leftover assertion message; built and discarded
        new StringBuffer().append("( m_image == null ) == ( m_gli == null ) !! m_imageId = ").append(imageId).toString();
        int cellCount = CMidletCanvas.readShort();
        frameBounds = new byte[cellCount * 4];
        CMidletCanvas.readBytes(frameBounds);

        int animCount = CMidletCanvas.readShort();
        frameOffsets = new byte[animCount * 2];
        CMidletCanvas.readBytes(frameOffsets);

        // Masked so the total reads as unsigned, up to 65535.
        int partTotal = CMidletCanvas.readShort() & 0xFFFF;
        // Part table holds 4 bytes per part
        partTable = new byte[partTotal << 2];
        partCounts = new byte[animCount];
        partStartIndex = new short[animCount];
        CMidletCanvas.readBytes(partTable); // read raw 4-byte part entries directly
        CMidletCanvas.readBytes(partCounts);
        // Running sum of partCounts, so counts {3, 2, 4} give starts {0, 3, 5}; with animCount 0
        // this store throws ArrayIndexOutOfBoundsException.
        partStartIndex[0] = 0;
        for (int i = 0; i < animCount - 1; i++) {
            partStartIndex[i + 1] = partStartIndex[i];
            partStartIndex[i + 1] += partCounts[i] & 0xFF;
        }

        int flagsTotal = CMidletCanvas.readShort();
        partFlags = new byte[flagsTotal * 4];
        CMidletCanvas.readBytes(partFlags);

        int originsTotal = CMidletCanvas.readShort();
        partOrigins = new byte[originsTotal * 4];
        CMidletCanvas.readBytes(partOrigins);

        int frameCount = CMidletCanvas.readShort();
        frameCounts = new byte[frameCount];
        frameCells = new short[frameCount][];
        frameExtra = new byte[frameCount];
        for (int i = 0; i < frameCount; i++) {
            // Each frame record is a count byte, that many shorts, then one extra byte.
            int cells = CMidletCanvas.readByte() & 0xFF;
            frameCounts[i] = (byte) cells;
            frameCells[i] = new short[cells];
            for (int j = 0; j < cells; j++) {
                frameCells[i][j] = CMidletCanvas.readShort();
            }
            frameExtra[i] = CMidletCanvas.readByte();
        }

        // Read as a signed byte, unlike the per-frame counts, so only 0..127 entries fit.
        int coordTotal = CMidletCanvas.readByte();
        cellCoords = new short[coordTotal * 4];
        for (int i = 0; i < cellCoords.length; i++) {
            cellCoords[i] = CMidletCanvas.readShort();
        }

        // Drops any pending clip request, so the next draw uses the full screen.
        clipActive = false;
    }

    // Re-runs the static initializer
    public static void staticClinitSuperClone() {
        // Sets the same unbounded rectangle as the static block.
        MultiME.classLoaded("cp");
        dirtyBottom = Integer.MAX_VALUE;
        dirtyLeft = Integer.MIN_VALUE;
        dirtyRight = Integer.MAX_VALUE;
        dirtyTop = Integer.MIN_VALUE;
    }

    // Resets the static state
    public static void staticSuperCleaningRoutine() {
        // With clipActive false, drawing still uses the full-screen clip until a rectangle is set.
        dirtyBottom = 0;
        dirtyLeft = 0;
        dirtyRight = 0;
        dirtyTop = 0;
        clipActive = false;
    }
}
