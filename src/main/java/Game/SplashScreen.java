/*
 * Shows the splash sequence: three full-screen images on white, then a black scene where a bar
 * drops in and a figure slides in from the right. At the end it sets GameCanvas2.screenStatus to
 * 1. start() also loads the profile record, writes it first when loading fails, and starts sound
 * 76. update() advances phase and step once per call and does nothing while a popup is active. Key
 * code 16 skips to the end, which takes effect on the next call.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class SplashScreen
{
  private int phase;
  private int step;
  private Image fullImage;
  private Image barImage;
  private Image figureImage;
  private long lastTick;
  private int barY;
  private int figureX;
  private int[] figureIds = new int[] { 128, 129, 130, 131, 132, 133 };

  static
  {
    MultiME.classLoaded("Game.o");
  }

  public final void start()
  {
    clearImages();
    if (!GameUtils.loadRecord(1))
      GameUtils.saveRecord(1);
    this.phase = 0;
    this.step = 0;
    loadImages();
    GameCanvas2.loadSound(76);
    GameCanvas2.playSound(0);
    this.lastTick = GameUtils.now();
  }

  public final void clearImages()
  {
    this.fullImage = (this.figureImage = this.barImage = null);
  }

  public final void loadImages() {
    switch (this.phase) {
    case 0:
      switch (this.step) {
      case 0:
        this.fullImage = ResourceReader.loadImage(118);
        return;
      case 1:
        this.fullImage = ResourceReader.loadImage(119);
        return;
      case 2:
        this.fullImage = ResourceReader.loadImage(120);
        return;
      }
      return;
    case 1:
      this.fullImage = null;
      this.barImage = ResourceReader.loadImage(139);
      // getLanguage() must be 0 to 5, the length of figureIds.
      this.figureImage = ResourceReader.loadImage(this.figureIds[ResourceReader.getLanguage()]);
      this.barY = -1;
      // With its centre at this x, the figure starts just off the right edge.
      this.figureX = (GameCanvas2.screenWidth + this.figureImage.getWidth() / 2);
    }
  }

  public final void update()
  {
    if (GameCanvas2.activePopup != -1) {
      return;
    }

    switch (this.phase) {
    case 0:
      if (GameUtils.now() < this.lastTick + 1500L) {
        return;
      }

      // Step 3 has no new image to load, so image 120 stays up for two ticks, 3000 ms in all. Step
      // 4 moves to phase 1, whose loadImages clears fullImage and loads the bar and figure.
      this.step += 1;
      if (this.step == 4) {
        this.phase += 1;
        this.step = 0;
      }

      loadImages();
      this.lastTick = GameUtils.now();
      break;
    case 1:
      switch (this.step) {
      case 0:
        // The bar drops 4 px per call until barY reaches its height plus a third. A 60 px bar, for
        // example, reaches 80 by clamping from 83.
        this.barY += 4;

        int third = this.barImage.getHeight() / 3;

        if (this.barY < this.barImage.getHeight() + third)
          break;
        this.barY = (this.barImage.getHeight() + third);
        this.step += 1;

        break;
      case 1:
        this.figureX -= 8;

        if (this.figureX > GameCanvas2.screenWidth / 2) {
          break;
        }
        this.figureX = (GameCanvas2.screenWidth / 2);
        this.lastTick = GameUtils.now();
        this.step += 1;
        break;
      case 2:
        // Holds the finished scene for 2500 ms before the final phase.
        if (GameUtils.now() < this.lastTick + 2500L) {
          break;
        }
        this.phase += 1;
      }

      break;
    default:
      GameCanvas2.screenStatus = 1;
    }

    if (GameCanvas2.pressedKey == 16)
    {
      this.phase = 2;
    }
  }

  public final void paint(Graphics g)
  {
    if (this.fullImage != null)
    {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);

      // Because + binds before >>, the bottom lands at (screenHeight + h) / 2, which centres the
      // image vertically.
      g.drawImage(this.fullImage, GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight + this.fullImage.getHeight() >> 1, Graphics.HCENTER | Graphics.BOTTOM);
    }
    else
    {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);

      // The bar area is at most 128 px tall and centred vertically. top is the top margin.
      int areaHeight = GameCanvas2.screenHeight > 128 ? 128 : GameCanvas2.screenHeight;

      int top = GameCanvas2.screenHeight - areaHeight >> 1;
      g.drawImage(this.barImage, GameCanvas2.screenWidth / 2, top + this.barY, Graphics.HCENTER | Graphics.BOTTOM);

      // On screens under 127 px tall the figure sits with its bottom 8 px above the screen bottom.
      // On taller screens it is centred vertically.
      int centerY = GameCanvas2.screenHeight < 127 ? GameCanvas2.screenHeight - (this.figureImage.getHeight() >> 1) - 8 : GameCanvas2.screenHeight >> 1;
      g.drawImage(this.figureImage, this.figureX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("Game.o");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
