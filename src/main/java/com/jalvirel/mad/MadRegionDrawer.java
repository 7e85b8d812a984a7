package com.jalvirel.mad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MadRegionDrawer {
    /**
     * A negative source x or y is moved to 0, the width or height shrinks by the part cut off and
     * the destination moves past it, and width and height are trimmed to the image's right and
     * bottom edges before drawRegion. The kept pixels stay in place for a TOP | LEFT anchor and no
     * transform.
     */
    public static final void drawClipped(Graphics g, Image image, int srcX, int srcY, int width, int height,
            int transform, int destX, int destY, int anchor) {
        if (srcX < 0) {
            width += srcX;
            destX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            height += srcY;
            destY -= srcY;
            srcY = 0;
        }

        if (srcX + width > image.getWidth()) {
            width = image.getWidth() - srcX;
        }

        if (srcY + height > image.getHeight()) {
            height = image.getHeight() - srcY;
        }

        g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }
}
