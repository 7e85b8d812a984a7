package com.jalvirel.mad;

import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.FakeMIDlet;

public abstract class MadDisplay {
    public static MadGameCanvas canvas;
    public static FakeMIDlet midlet;

    /**
     * Each new display overwrites the static canvas and midlet, so only the latest instance is
     * reachable through them. It also makes its canvas the current screen.
     */
    public MadDisplay(FakeMIDlet display, int width, int height) {
        midlet = display;
        canvas = new MadGameCanvas(this);
        new MadMediaPlayer();
        FakeDisplay.getDisplay(midlet).setCurrent(canvas);
    }

    public abstract void onKeyPressed(int i);

    public abstract void onKeyReleased(int i);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onSizeChanged(int i, int j);

    public abstract void onPaint(Graphics g);

    public abstract void onUpdate();

}
