/*
 * Decodes paletted frame images, stored either as fixed-size cells of one index byte per pixel or
 * as run-length runs, and caches the resulting RGB images per slot. load reads the flags, palettes
 * and pixel data, computes frameStarts and selects palette 0. createFrames either decodes every
 * frame at once or reserves cache indices in a slot; resetCache then sizes that slot, and
 * drawCached decodes frames on demand, evicting the oldest entry in the slot's ring of keys once
 * the ring is full. The static frameWidth, frameHeight and pixelBuffer are shared by every
 * instance and set just before each use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Paletted, run-length encoded frame images used by Sprite.
 * Decoded frames are kept in a per-slot image cache.
 */
public final class SpriteFrameCache {
    /**
     * Reusable 60 by 60 buffer; decodePixels allocates a fresh array only for frames over its 3600
     * entries.
     */
    private static int[] scratchBuffer;
    /**
     * Output of decodePixels, read by the createRGBImage call that follows it.
     */
    static int[] pixelBuffer;
    byte[] pixelIndices;
    int[] frameStarts;
    int[][] palettes;
    /**
     * -1 means no palette is selected, so setPalette(0) in load takes effect.
     */
    int paletteIndex = -1;
    int frameBase;
    int flags;
    int cellWidth;
    int cellHeight;
    int pixelDataLength;
    int indexShift;
    int indexMask;
    int frameCount;
    byte[] frameSizes;
    static int frameWidth;
    static int frameHeight;
    /**
     * Per slot: imageCache holds one image per reserved index, cacheKeys is a ring of the indices
     * now holding images, cacheCursor is the next ring position to reuse, cacheBase counts the
     * indices reserved and cacheCapacity is the ring size.
     */
    static Image[][] imageCache;
    static short[][] cacheKeys;
    static int[] cacheBase;
    static int[] cacheCursor;
    static int[] cacheCapacity;
    int frameOffsetBase;
    int cacheSlot;

    static {
        MultiME.classLoaded("cr");
        scratchBuffer = new int[60 * 60];
        imageCache = new Image[3][];
        cacheKeys = new short[3][];
        cacheBase = new int[3];
        cacheCursor = new int[3];
        cacheCapacity = new int[3];
    }

    public final void drawCached(Graphics g, int frame, int x, int y, int transform, int anchor) {
        setFrameSize(frame);
        // Sums the slot offset from createFrames, the palette offset from setPalette and the
        // frame: offset 80, frameCount 40, palette 1 and frame 3 give 123.
        int cacheIndex = frame + frameBase + frameOffsetBase;
        if (imageCache[cacheSlot][cacheIndex] == null) {
            // On a miss, the key at the cursor names the oldest cached index, and its image is
            // dropped before the new index takes that position; keys of -1 from resetCache mark
            // unused positions.
            int cursor = cacheCursor[cacheSlot];
            int key = cacheKeys[cacheSlot][cursor];
            if (key >= 0) {
                imageCache[cacheSlot][key] = null;
            }
            cacheKeys[cacheSlot][cursor] = (short) cacheIndex;
            // The cursor wraps at the slot capacity; with capacity 15 it goes from 14 back to 0.
            cacheCursor[cacheSlot] = (cacheCursor[cacheSlot] + 1) % cacheCapacity[cacheSlot];
            decodePixels(frame, frameWidth * frameHeight);
            // The true argument keeps the palette's alpha in the image.
            imageCache[cacheSlot][cacheIndex] = Image.createRGBImage(pixelBuffer, frameWidth, frameHeight, true);
        }

        // Draws the whole frame with the caller's transform and anchor, then drops the reference
        // to the decoded pixels.
        g.drawRegion(imageCache[cacheSlot][cacheIndex], 0, 0, frameWidth, frameHeight, transform, x, y, anchor);
        pixelBuffer = null;
    }

    /**
     * With percent 0, decodes every frame of the given palette now and returns them; frames
     * of zero width or height stay null. Otherwise reserves palettes.length * frameCount indices
     * in the slot and percent of frameCount as cache capacity. A negative percent counts all
     * palettes, and frameCount 40 at 25 adds 10. This reservation must precede resetCache, which
     * sizes the slot from cacheBase.
     */
    public final Image[] createFrames(int palette, int percent) {
        if (percent == 0) {
            // Only the first frameCount entries are filled, using the chosen palette; the rest
            // stay null.
            Image[] frames = new Image[palettes.length * frameCount];
            // Makes setPalette switch even if that palette was already selected.
            paletteIndex = -1;
            setPalette(palette);
            for (int i = 0; i < frameCount; i++) {
                setFrameSize(i);
                // Frames of zero width or height are skipped because createRGBImage rejects them.
                if ((frameWidth > 0) && (frameHeight > 0)) {
                    decodePixels(i, frameWidth * frameHeight);
                    frames[i] = Image.createRGBImage(pixelBuffer, frameWidth, frameHeight, true);
                }
            }
            return frames;
        } else if (percent < 0) {
            // A negative percent sizes the ring for every frame of every palette, so 3 palettes
            // count as 300 percent.
            percent = 100 * palettes.length;
        }

        // frameOffsetBase records where this instance's run of indices begins in the slot.
        frameOffsetBase = cacheBase[cacheSlot];
        cacheBase[cacheSlot] += palettes.length * frameCount;
        cacheCapacity[cacheSlot] += percent * frameCount / 100;
        return null;
    }

    public final void setFrameSize(int frame) {
        // Flag 1024 marks fixed cells sharing cellWidth by cellHeight; otherwise frameSizes holds
        // a width byte and a height byte per frame.
        if ((flags & 1024) != 0) {
            frameWidth = cellWidth;
            frameHeight = cellHeight;
        } else {
            int idx = frame << 1;
            frameWidth = frameSizes[idx] & 255;
            frameHeight = frameSizes[idx + 1] & 255;
        }
    }

    public final void load() {
        try {
            // Any exception ends loading silently, leaving fields filled only as far as the read
            // got.
            flags = CMidletCanvas.readInt();
            readPalettes();

            // Flag 524288 supplies frameCount and the size table here; in fixed-cell mode
            // readPalettes has already read frameCount.
            if ((flags & 524288) != 0) {
                frameCount = CMidletCanvas.readShort();
                frameSizes = new byte[frameCount * 2];
                CMidletCanvas.readBytes(frameSizes);
            }

            frameStarts = new int[frameCount];
            int offset = 0;
            // Each frameStarts entry is where a frame starts in pixelIndices, the sum of the byte
            // lengths before it.
            for (int i = 0; i < frameCount; i++) {
                frameStarts[i] = offset;
                // Lengths are cellWidth * cellHeight for fixed cells, otherwise an unsigned byte
                // each, or a short each under flag 2097152; lengths 10 and 4 give starts 0 and 10.
                if ((flags & 1024) != 0) {
                    offset += cellWidth * cellHeight;
                } else if (0 == (flags & 2097152)) {
                    offset += CMidletCanvas.readByte() & 255;
                } else {
                    offset += CMidletCanvas.readShort();
                }
            }

            // Gives decodePixels a palette and sets frameBase to 0.
            setPalette(0);
        } catch (Exception ignored) {
        }

        System.gc();
    }

    private void decodePixels(int frame, int count) {
        int p = 0;
        // Smaller frames reuse scratchBuffer, overwriting the pixels of the previous decode.
        if (count > 3600) {
            pixelBuffer = new int[count];
        } else {
            pixelBuffer = scratchBuffer;
        }

        int[] palette = palettes[paletteIndex];
        int src = frameStarts[frame];
        if ((flags & 1024) != 0) {
            // Both counters start one below their first index because the loop pre-increments
            // them.
            p--;
            src--;
            while (++p < count) {
                pixelBuffer[p] = palette[pixelIndices[++src] & 255];
            }
        } else {
            while (p < count) {
                // Each run byte keeps the palette index in its low indexShift bits and the run
                // length minus one above them; with indexShift 4, byte 0x35 writes 4 pixels of
                // entry 5.
                int len = ((pixelIndices[src] & 255) >> indexShift) + 1;
                int color = palette[pixelIndices[src++] & indexMask];
                while (--len >= 0) {
                    pixelBuffer[p++] = color;
                }
            }
        }
    }

    private void readPalettes() {
        try {
            if ((flags & 1024) != 0) {
                cellWidth = CMidletCanvas.readByte() & 255;
                cellHeight = CMidletCanvas.readByte() & 255;
                frameCount = CMidletCanvas.readShort();
            } else {
                indexShift = CMidletCanvas.readByte() & 255;
                // Keeps the low indexShift bits: a shift of 4 gives 255 >> 4 = 15.
                indexMask = 255 >> (8 - indexShift);
            }

            pixelDataLength = CMidletCanvas.readInt();
            // The palette count is a signed byte, the palette size an unsigned one.
            int paletteCount = CMidletCanvas.readByte();
            palettes = new int[paletteCount][];
            int paletteSize = CMidletCanvas.readByte() & 255;
            for (int p = 0; p < paletteCount; p++) {
                palettes[p] = new int[paletteSize];
                for (int c = 0; c < paletteSize; c++) {
                    // Flag 4194304 stores each color as a full 32-bit int.
                    if (0 != (flags & 4194304)) {
                        palettes[p][c] = CMidletCanvas.readInt();
                    } else {
                        // ARGB4444 expanded to ARGB8888
                        int raw = CMidletCanvas.readShort() & 0xFFFF;
                        // Each nibble times 17 spreads 0..15 over 0..255, so raw 0xF80C becomes
                        // 0xFF8800CC.
                        palettes[p][c] = ((raw & 61440) >>> 12) * 17 * 16777216
                                | ((raw & 3840) >>> 8) * 17 * 65536
                                | ((raw & 240) >>> 4) * 17 * 256
                                | (raw & 15) * 17;
                    }
                }
            }

            pixelIndices = new byte[pixelDataLength];
            CMidletCanvas.readBytes(pixelIndices);
        } catch (Exception ignored) {
        }

        System.gc();
    }

    /**
     * Selects the palette. frameBase gives each palette its own run of frameCount cache indices.
     * Returns false when the value is out of range or already selected.
     */
    public final boolean setPalette(int palette) {
        if (palette >= palettes.length || paletteIndex == palette) {
            return false;
        }

        paletteIndex = palette;
        frameBase = frameCount * paletteIndex;
        return true;
    }

    /**
     * Capacity 0 empties the slot and discards its reservations, -1 keeps existing arrays or
     * builds them from the summed capacity, and a positive value sets the ring size; reservations
     * of 40 and 20 frames at 25 percent give cacheBase 60 and capacity 15, so resetCache(slot, -1)
     * allocates 60 images and 15 keys.
     */
    public static final void resetCache(int slot, int capacity) {
        if (capacity == 0) {
            imageCache[slot] = null;
            cacheKeys[slot] = null;
            cacheBase[slot] = 0;
            cacheCursor[slot] = 0;
            cacheCapacity[slot] = 0;
            return;
        }

        boolean same = imageCache[slot] != null
                && cacheKeys[slot] != null
                && (cacheCapacity[slot] == capacity || capacity == -1);

        if (!same) {
            if (capacity > 0) {
                cacheCapacity[slot] = capacity;
            }
            // The image array spans every reserved index, while the ring's length bounds how many
            // decoded images stay referenced.
            cacheKeys[slot] = new short[cacheCapacity[slot]];
            imageCache[slot] = new Image[cacheBase[slot]];
        }

        // Each call that does not empty the slot clears every image and marks every key unused.
        for (int i = 0; i < imageCache[slot].length; i++) {
            imageCache[slot][i] = null;
        }

        for (int i = 0; i < cacheKeys[slot].length; i++) {
            cacheKeys[slot][i] = -1;
        }
    }

    // Re-runs the static initializer
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cr");
        // Reallocates the scratch buffer and three empty cache slots.
        scratchBuffer = new int[60 * 60];
        imageCache = new Image[3][];
        cacheKeys = new short[3][];
        cacheBase = new int[3];
        cacheCursor = new int[3];
        cacheCapacity = new int[3];
    }

    // Resets the static state
    public static void staticSuperCleaningRoutine() {
        // After this, drawCached and resetCache fail on the null arrays until
        // staticClinitSuperClone runs.
        scratchBuffer = null;
        pixelBuffer = null;
        frameWidth = 0;
        frameHeight = 0;
        imageCache = null;
        cacheKeys = null;
        cacheBase = null;
        cacheCursor = null;
        cacheCapacity = null;
    }
}
