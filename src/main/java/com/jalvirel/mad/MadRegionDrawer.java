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
    public static final void drawClipped(Graphics g1, Image image, int i, int j, int k, int l, int i1, int j1, int k1,
            int l1) {
        if (i < 0) {
            k += i;
            j1 -= i;
            i = 0;
        }

        if (j < 0) {
            l += j;
            k1 -= j;
            j = 0;
        }

        if (i + k > image.getWidth()) {
            k = image.getWidth() - i;
        }

        if (j + l > image.getHeight()) {
            l = image.getHeight() - j;
        }

        g1.drawRegion(image, i, j, k, l, i1, j1, k1, l1);
    }
}
