/*
 * Plays a fixed sequence of four captioned images through a DialogBox, then hands control back by
 * requesting state 2 from GameCanvas2. start() must run before update() or paint(), since both use
 * the overlay and images it creates, and clearResources() drops them afterwards. update() is
 * polled each frame and advances only once the current dialog reports finished.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class CreditsScreen
{
  private int phase;
  private DialogBox overlay;
  private int imageIndex;
  private Image[] images;

  static
  {
    MultiME.classLoaded("Game.s");
  }

  /**
   * Loads images 144, 143, 141 and 142 in display order, so string 13 pairs with 144 and string 16
   * with 142. It resets both counters, so the sequence can be replayed.
   */
  public final void start()
  {
    this.images = new Image[4];
    this.images[0] = ResourceReader.loadImage(144);
    this.images[1] = ResourceReader.loadImage(143);
    this.images[2] = ResourceReader.loadImage(141);
    this.images[3] = ResourceReader.loadImage(142);

    this.imageIndex = (this.phase = 0);
    this.overlay = new DialogBox();
  }

  public final void clearResources()
  {
    this.overlay = null;
    for (int i = 0; i < 4; i++) {
      this.images[i] = null;
    }
    this.images = null;
  }

  public final void update()
  {
    switch (this.phase) {
    case 0:
      if (!this.overlay.isFinished()) {
        return;
      }
      switch (this.imageIndex) {
      case 0:
        this.overlay.show(ResourceReader.loadString(13), this.images[0], 3000);
        break;
      case 1:
        this.overlay.show(ResourceReader.loadString(14), this.images[1], 3000);
        break;
      case 2:
        this.overlay.show(ResourceReader.loadString(15), this.images[2], 3000);
        break;
      case 3:
        this.overlay.show(ResourceReader.loadString(16), this.images[3], 3000);
        break;
      // An index of 4 ends the dialogs. From then on every update calls setState(2, false).
      default:
        this.overlay = null;
        this.phase += 1;
      }
      this.imageIndex += 1;
      break;
    default:
      GameCanvas2.setState(2, false);
    }
  }

  /**
   * Draws nothing once the sequence has ended and the overlay is null.
   */
  public final void paint(Graphics g)
  {
    if (this.overlay != null)
      this.overlay.paint(g);
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("Game.s");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
