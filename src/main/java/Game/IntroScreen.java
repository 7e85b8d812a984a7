/*
 * Runs the intro: two captioned dialogs first, then an animated title scene that ends by setting
 * GameCanvas2.screenStatus to 1 after 8000 ms or when key code 16 is pressed. update() returns
 * early until both dialogs are done, and only then sets startTime, phaseTime and logoTime, so all
 * scene timings count from the end of the dialogs. In the scene, a three-frame pulse sprite plays
 * at one of three spots on the title and a three-frame logo sprite cycles. After 2000 ms a footer
 * slides down into the title band. start() must be called before update() or paint().
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

public final class IntroScreen
{
  private Image titleImage;
  private Image footerImage;
  private Sprite pulseSprite;
  private Sprite logoSprite;
  private long startTime;
  private long phaseTime;
  private long blinkTime;
  private long logoTime;
  private long slideTime;
  private boolean slideStarted;
  private boolean blinking;
  private int blinkIndex;
  private int[] blinkPositions;
  private int slideOffset;
  private int[] footerIds = new int[] { 151, 152, 153, 154, 155, 156 };
  private DialogBox overlay;
  private int overlayStep;
  private Image[] dialogImages;

  static
  {
    MultiME.classLoaded("Game.q");
  }

  public final void start()
  {
    this.dialogImages = new Image[2];
    this.dialogImages[0] = ResourceReader.loadImage(142);
    this.dialogImages[1] = ResourceReader.loadImage(143);

    this.titleImage = ResourceReader.loadImage(148);
    // getLanguage() must be 0 to 5, the length of footerIds.
    this.footerImage = ResourceReader.loadImage(this.footerIds[ResourceReader.getLanguage()]);
    this.slideOffset = 0;

    Image sheet = ResourceReader.loadImage(149);
    if (sheet != null) {
      // Each sheet holds three equal-width frames side by side.
      this.pulseSprite = new Sprite(sheet, sheet.getWidth() / 3, sheet.getHeight());
    }
    sheet = ResourceReader.loadImage(150);
    if (sheet != null) {
      this.logoSprite = new Sprite(sheet, sheet.getWidth() / 3, sheet.getHeight());
      this.logoSprite.setPosition((GameCanvas2.screenWidth >> 1) + 4, (GameCanvas2.screenHeight >> 1) - 14);
    }

    // Three (x, y) pairs relative to the title image's top-left corner, shifted here to screen
    // coordinates for the centred title.
    this.blinkPositions = new int[] { 51, 35, 86, 12, 117, 27 };
    for (int i = 0; i < 3; i++) {
      this.blinkPositions[(i * 2)] += (GameCanvas2.screenWidth - this.titleImage.getWidth() >> 1);
      this.blinkPositions[(i * 2 + 1)] += (GameCanvas2.screenHeight - this.titleImage.getHeight() >> 1);
    }
    this.slideStarted = (this.blinking = false);
    this.blinkIndex = 0;

    this.overlay = new DialogBox();
    this.overlayStep = 0;
  }

  /**
   * Call this only after start(), because dialogImages is dereferenced here.
   */
  public final void clearResources()
  {
    this.overlay = null;

    this.blinkPositions = null;
    this.pulseSprite = null;
    this.logoSprite = null;
    this.footerImage = (this.titleImage = null);
    this.dialogImages[1] = (this.dialogImages[0] = null);
    this.dialogImages = null;
  }

  public final void update()
  {
    if (this.overlay != null) {
      if (!this.overlay.isFinished())
        return;
      switch (this.overlayStep) {
      case 0:
        this.overlay.show(ResourceReader.loadString(17), this.dialogImages[0], 3000);
        break;
      case 1:
        this.overlay.show(ResourceReader.loadString(18), this.dialogImages[1], 3000);
        break;
      default:
        this.overlay = null;
        this.logoTime = (this.phaseTime = this.startTime = GameUtils.now());
      }
      this.overlayStep += 1;
      return;
    }

    if (GameCanvas2.pressedKey == 16)
    {
      GameCanvas2.screenStatus = 1;
    }

    // Each blink waits 600 ms after the previous one ends, then shows frames 0, 1 and 2 for about
    // 200 ms each.
    if ((!this.blinking) && (GameUtils.now() > this.phaseTime + 600L))
    {
      this.blinking = true;
      this.blinkTime = GameUtils.now();
    }

    if ((this.blinking) && (GameUtils.now() > this.blinkTime + 200L))
    {
      // On the last frame the blink ends and moves to the next of the three spots, wrapping after
      // the third. The nextFrame call below then wraps the sprite back to frame 0 for the next
      // blink.
      if (this.pulseSprite.getFrame() + 1 >= this.pulseSprite.getFrameSequenceLength())
      {
        this.phaseTime = GameUtils.now();
        this.blinking = false;
        this.blinkIndex += 1;
        if (this.blinkIndex == 3) {
          this.blinkIndex = 0;
        }
      }
      else {
        this.blinkTime = GameUtils.now();
      }

      this.pulseSprite.nextFrame();
    }

    if (GameUtils.now() > this.logoTime + 400L)
    {
      this.logoSprite.nextFrame();
      this.logoTime = GameUtils.now();
    }

    if ((!this.slideStarted) && (GameUtils.now() > this.startTime + 2000L))
    {
      this.slideStarted = true;
      this.slideTime = GameUtils.now();
    }

    // Moves the footer 4 px every 20 ms until its offset reaches the footer height plus 16. For
    // example, a 30 px footer stops at 46 after 12 steps, clamped from 48.
    if ((this.slideStarted) && (GameUtils.now() > this.slideTime + 20L)) {
      this.slideOffset += 4;

      if (this.slideOffset > this.footerImage.getHeight() + 16) {
        this.slideOffset = (this.footerImage.getHeight() + 16);
      }

      this.slideTime = GameUtils.now();
    }

    if (GameUtils.now() > this.startTime + 8000L) {
      GameCanvas2.screenStatus = 1;
    }
  }

  public final void paint(Graphics g)
  {
    if (this.overlay != null) {
      this.overlay.paint(g);
    }
    else
    {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);

      // Clips all later drawing to the title band. Anchored at its bottom, the title fills that
      // band exactly.
      g.setClip(0, GameCanvas2.screenHeight - this.titleImage.getHeight() >> 1, GameCanvas2.screenWidth, this.titleImage.getHeight());
      g.drawImage(this.titleImage, GameCanvas2.screenWidth - this.titleImage.getWidth() >> 1, GameCanvas2.screenHeight + this.titleImage.getHeight() >> 1, Graphics.LEFT | Graphics.BOTTOM);

      this.logoSprite.paint(g);

      if (this.blinking) {
        this.pulseSprite.setPosition(this.blinkPositions[(this.blinkIndex * 2)], this.blinkPositions[(this.blinkIndex * 2 + 1)]);

        this.pulseSprite.paint(g);
      }

      if (this.slideStarted) {
        // The footer's bottom starts at the top of the title band, so the clip hides it, and it
        // moves down as slideOffset grows. At the limit its top sits 16 px inside the band.
        int footerY = (GameCanvas2.screenHeight - this.titleImage.getHeight() >> 1) + this.slideOffset;
        g.drawImage(this.footerImage, GameCanvas2.screenWidth - this.footerImage.getWidth() >> 1, footerY, Graphics.LEFT | Graphics.BOTTOM);
      }
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("Game.q");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
