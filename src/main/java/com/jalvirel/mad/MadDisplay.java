/*
 * Base class a game extends to receive input, visibility, size, paint and update callbacks from a
 * MadGameCanvas; its constructor binds a new canvas to this instance and makes it current on the
 * owner's display.
 */
package com.jalvirel.mad;

import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.FakeMIDlet;

public abstract class MadDisplay {
    /**
     * Static, so each new instance replaces the canvas for all callers.
     */
    public static MadGameCanvas canvas;
    public static FakeMIDlet midlet;

    public MadDisplay(FakeMIDlet owner, int width, int height) {
        midlet = owner;
        canvas = new MadGameCanvas(this);
        new MadMediaPlayer();
        FakeDisplay.getDisplay(midlet).setCurrent(canvas);
    }

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onSizeChanged(int width, int height);

    public abstract void onPaint(Graphics g);

    public abstract void onUpdate();

}
