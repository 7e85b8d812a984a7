/*
 * Canvas that forwards key, visibility, size and paint events to a MadDisplay and drives its
 * update loop from a java.util.Timer. startTimer schedules a task that, while running is set,
 * calls onUpdate and then repaints unless secondaryActive is set. hideNotify and showNotify clear
 * and set running, so ticks are skipped while hidden without cancelling the timer. Without
 * platform double buffering, paint draws into an off-screen image that sizeChanged recreates.
 */
package com.jalvirel.mad;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MadGameCanvas extends GameCanvas {
    private MadDisplay display;
    private boolean running;
    private boolean secondaryActive;
    private Timer timer;
    private Timer secondaryTimer;
    private TimerTask timerTask;
    private TimerTask secondaryTask;
    private int timerMode;
    /**
     * Only created when the platform is not double-buffered; sizeChanged uses its null state to
     * decide whether to rebuild it.
     */
    private Image backBuffer;
    private Graphics backBufferGraphics;
    /**
     * Starts true so the first paint call after construction draws nothing and only clears the
     * flag.
     */
    private boolean skipFirstPaint;

    MadGameCanvas(MadDisplay madDisplay) {
        // Passing false keeps key events delivered to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        running = false;
        skipFirstPaint = true;

        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(getWidth(), getHeight());
            backBufferGraphics = backBuffer.getGraphics();
        }
        display = madDisplay;
    }

    public final void paint(Graphics g) {
        if (skipFirstPaint) {
            skipFirstPaint = false;
            return;
        }

        if (isDoubleBuffered()) {
            display.onPaint(g);
        } else {
            display.onPaint(backBufferGraphics);
            // The TOP | LEFT anchor places the buffer at the canvas corner.
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void keyPressed(int keyCode) {
        display.onKeyPressed(keyCode);
        getGameAction(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
    }

    protected final void keyReleased(int keyCode) {
        display.onKeyReleased(keyCode);
        getGameAction(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
    }

    protected final void pointerReleased(int x, int y) {
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final void hideNotify() {
        display.onHide();
        pause();
    }

    protected final void showNotify() {
        display.onShow();
        resume();
    }

    protected final void sizeChanged(int width, int height) {
        // The off-screen image follows the canvas size, e.g. after full-screen mode is set.
        if (backBuffer != null) {
            backBuffer = Image.createImage(width, height);
            backBufferGraphics = backBuffer.getGraphics();
        }
        display.onSizeChanged(width, height);
    }

    public final void setFullScreenMode(boolean flag) {
        super.setFullScreenMode(flag);
    }

    public final void startTimer(final int interval, int mode) {
        // Restarting cancels the previous timer and task before new ones are made.
        if (timerTask != null) {
            stopTimer();
        }

        timerMode = mode;
        running = true;
        secondaryActive = false;

        timerTask = new TimerTask() {
            public final void run() {
                if (!running) {
                    return;
                }

                if (timerMode == 4) {
                    System.currentTimeMillis();
                    scheduledExecutionTime();
                }

                display.onUpdate();

                if (!secondaryActive) {
                    // serviceRepaints blocks until the pending paint has run, so each update is
                    // drawn before the task returns.
                    repaint();
                    serviceRepaints();
                }
            }

        };
        timer = new Timer();

        // Mode 1 uses fixed-delay scheduling, so a late tick pushes later ones back; any other
        // mode uses fixed-rate, which catches up, e.g. interval 50 aims at ticks near 0, 50 and
        // 100 ms.
        if (mode == 1) {
            timer.schedule(timerTask, 0L, interval);
        } else {
            timer.scheduleAtFixedRate(timerTask, 0L, interval);
        }
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }

        if (secondaryActive) {
            if (secondaryTimer != null) {
                secondaryTimer.cancel();
            }

            if (secondaryTask != null) {
                secondaryTask.cancel();
            }
        }

        running = false;
        secondaryActive = false;
        timer = secondaryTimer = null;
        secondaryTask = null;
    }

    /**
     * Only clears the flag; the timer keeps firing and each tick returns early until resume.
     */
    public final void pause() {
        running = false;
    }

    public final void resume() {
        running = true;
    }
}
