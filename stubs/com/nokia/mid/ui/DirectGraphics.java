/*
 * Stand-in for the Nokia UI API's DirectGraphics (no registry serves it): the members this project
 * calls, drawing with plain MIDP calls on the Graphics it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/** Fills the polygon (even-odd rule), blending the colour by its alpha byte. */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
		if (nPoints < 3) {
			return;
		}
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			minX = Math.min(minX, xPoints[xOffset + i]);
			maxX = Math.max(maxX, xPoints[xOffset + i]);
			minY = Math.min(minY, yPoints[yOffset + i]);
			maxY = Math.max(maxY, yPoints[yOffset + i]);
		}
		int w = maxX - minX, h = maxY - minY;
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] buf = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (inside(minX + x + 0.5, minY + y + 0.5, xPoints, xOffset, yPoints, yOffset, nPoints)) {
					buf[y * w + x] = argb;
				}
			}
		}
		g.drawImage(Image.createRGBImage(buf, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
	}

	private static boolean inside(double px, double py, int[] xs, int xOff, int[] ys, int yOff, int n) {
		boolean in = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = xs[xOff + i], yi = ys[yOff + i], xj = xs[xOff + j], yj = ys[yOff + j];
			if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
				in = !in;
			}
		}
		return in;
	}

	public void setARGBColor(int argb) {
		g.setColor(argb & 0xFFFFFF);
	}
}
