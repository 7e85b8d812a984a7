/*
 * Eases a point toward a spot beside an Actor. Each move() call covers a quarter of the remaining
 * gap, so a gap of 400 gives steps of 100, 75, 56 and so on. Integer division stops motion on an
 * axis once that gap is 3 or less in size. Nothing moves while no target is set.
 */
package Game;

import multime.MultiME;

final class Mover
{
  public int x = 0; public int y = 0;
  public int dx;
  public int dy;
  private Actor target;

  static
  {
    MultiME.classLoaded("Game.p");
  }

  Mover()
  {
    this.dx = (this.dy = this.x = 0);
    setTarget(null);
  }

  public final void setTarget(Actor actor)
  {
    this.target = actor;
  }

  public final void move() {
    if (this.target != null) {
      int aimX = this.target.posX;
      int aimY = this.target.posY;

      // aim 40 units (16.16 fixed point) in front of the target's facing side
      aimX += ((this.target.flags & 0x1) != 0 ? -40 : 40) * 65536;

      if (this.target.verticalOffset > 0)
        aimY += this.target.verticalOffset * 4;

      int gapX = aimX - this.x;
      int gapY = aimY - this.y;

      this.dx = (gapX / 4);
      this.dy = (gapY / 4);
      this.x += this.dx;
      this.y += this.dy;
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("Game.p");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
