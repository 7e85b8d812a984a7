/*
 * Cuts per-direction tank frames out of sprite sheets and, on each render call, moves, blinks,
 * explodes or respawns the tank on the shared canvas reached through Tank.canvas. The constructor
 * slices a four-column, two-row sheet into eight frames. render() reads direction (low four bits
 * pick left, right, up or down, bit 16 asks for a step) and animPhase to choose what to do, and
 * asks blocked() before each step. animPhase 0 is the spawn blink and 7 the explosion, both
 * counted down by delayCounter; any other value only draws the current frame. Both methods read
 * Tank.canvas map, offset and size fields on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Player tank sprite: movement, spawn blinking, explosion and lives. Movement and drawing all
 * happen in render(), which is synchronized; run() is empty.
 */
class PlayerTank implements Runnable
{

    boolean shotInFlight;
    /**
     * Top-left screen position in pixels; blocked() subtracts Tank.canvas.f_map_offset_w and
     * f_map_offset_h to get map-relative coordinates.
     */
    int posX;
    int posY;
    /**
     * Size of one sheet cell, a quarter of the sheet's width by half its height; used as the
     * tank's box for bounds, erasing and collision.
     */
    int width;
    int height;
    /**
     * Pixels moved per render step, and also how far ahead blocked() looks.
     */
    int speed;
    /**
     * Render calls left in the spawn blink (phase 0) or the explosion (phase 7); one is subtracted
     * per render call.
     */
    int delayCounter;
    /**
     * Most recently loaded sheet: tanks.png after the blink ends, tank_shell.png at construction
     * and on respawn.
     */
    Image sheet;
    Image current;
    Image frameLeft;
    Image frameRight;
    Image frameUp;
    Image frameDown;
    /**
     * Second-row cells of tank_shell.png, shown on odd counts during the blink; they are never
     * rebuilt from tanks.png.
     */
    Image frameLeftAlt;
    Image frameRightAlt;
    Image frameUpAlt;
    Image frameDownAlt;
    Image explosion;
    /**
     * 0 = spawn blink, 7 = explosion, anything else = plain drawing; steps are only taken while it
     * is below 7.
     */
    int animPhase;
    /**
     * Low four bits 1 to 4 mean left, right, up, down; bit 16 set means step this frame. Other low
     * values leave current as it is and make blocked() return false.
     */
    int direction;
    int reserved;
    /**
     * Shared static scratch target for slicing; set to null after each slicing run.
     */
    private static Graphics scratchGraphics;

    static
    {
        MultiME.classLoaded("c");
        scratchGraphics = null;
    }

    /**
     * Starts facing up (3) without the step bit, with a 40-call blink. If loading throws, the
     * exception is printed and any frame not yet built stays null.
     */
    PlayerTank()
    {
        this.shotInFlight = false;
        this.posX = 70;
        this.posY = 190;
        this.speed = 2;
        this.animPhase = 0;
        this.delayCounter = 40;
        this.direction = 3;

        try
        {
            this.sheet = MultiME.createImage("/tank_shell.png", "c");
            // For a sheet 128 px wide and 64 high this gives 32 by 32 frames.
            this.width = this.sheet.getWidth() / 4;
            this.height = this.sheet.getHeight() / 2;
            this.frameLeft = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameLeft.getGraphics();
            // The negative offset brings the wanted cell to the frame's origin.
            scratchGraphics.drawImage(this.sheet, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.frameRight = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameRight.getGraphics();
            scratchGraphics.drawImage(this.sheet, -this.width, 0, Graphics.TOP | Graphics.LEFT);
            this.frameUp = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameUp.getGraphics();
            scratchGraphics.drawImage(this.sheet, -this.width * 2, 0, Graphics.TOP | Graphics.LEFT);
            this.frameDown = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameDown.getGraphics();
            scratchGraphics.drawImage(this.sheet, -this.width * 3, 0, Graphics.TOP | Graphics.LEFT);
            this.frameLeftAlt = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameLeftAlt.getGraphics();
            scratchGraphics.drawImage(this.sheet, 0, -this.height, Graphics.TOP | Graphics.LEFT);
            this.frameRightAlt = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameRightAlt.getGraphics();
            scratchGraphics.drawImage(this.sheet, -this.width, -this.height, Graphics.TOP | Graphics.LEFT);
            this.frameUpAlt = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameUpAlt.getGraphics();
            scratchGraphics.drawImage(this.sheet, -this.width * 2, -this.height, Graphics.TOP | Graphics.LEFT);
            this.frameDownAlt = Image.createImage(this.width, this.height);
            scratchGraphics = this.frameDownAlt.getGraphics();
            scratchGraphics.drawImage(this.sheet, -this.width * 3, -this.height, Graphics.TOP | Graphics.LEFT);
            scratchGraphics = null;
            // Matches direction 3 so the first drawn frame faces up.
            this.current = this.frameUp;
            this.explosion = MultiME.createImage("/explode.png", "c");
        }
        catch (Exception e)
        {
            MultiME.out.println(e);
        }
    }

    public void run()
    {
    }

    /**
     * One call draws one frame: erase behind a step, choose the image, then draw it.
     */
    synchronized void render(Graphics g)
    {
        // Defaults cover the tank's whole box, so when no step is taken the fill below blanks the
        // tank's own area before it is drawn again.
        int rx = this.posX;
        int ry = this.posY;
        int rw = this.width;
        int rh = this.height;
        // Colour 0 (black) is used for every erase in this method.
        g.setColor(0);

        if ((this.direction & 16) > 0 && this.animPhase < 7)
        {
            switch (this.direction & 15)
            {
                case 1:
                    this.current = this.frameLeft;

                    // Left limit is the map offset. Stepping left from 70 to 68 with width 32
                    // erases x 100 to 101, the two columns the right edge left behind.
                    if (this.posX > Tank.canvas.f_map_offset_w && !this.blocked())
                    {
                        this.posX -= this.speed;
                        rx = this.posX + this.width;
                        ry = this.posY;
                        rw = this.speed;
                        rh = this.height;
                    }

                    break;

                case 2:
                    this.current = this.frameRight;

                    if (this.posX < Tank.canvas.f_map_offset_w + Tank.canvas.p_size_w - this.width && !this.blocked())
                    {
                        this.posX += this.speed;
                        // Stepping right from 70 to 72 erases x 70 to 71, the strip behind the old
                        // left edge.
                        rx = this.posX - this.speed;
                        ry = this.posY;
                        rw = this.speed;
                        rh = this.height;
                    }

                    break;

                case 3:
                    this.current = this.frameUp;

                    if (this.posY > Tank.canvas.f_map_offset_h && !this.blocked())
                    {
                        this.posY -= this.speed;
                        rx = this.posX;
                        // Moving up erases the speed-high strip under the new bottom edge; moving
                        // down erases the one above the new top edge.
                        ry = this.posY + this.height;
                        rw = this.width;
                        rh = this.speed;
                    }

                    break;

                case 4:
                    this.current = this.frameDown;

                    if (this.posY < Tank.canvas.f_map_offset_h + Tank.canvas.p_size_h - this.height && !this.blocked())
                    {
                        this.posY += this.speed;
                        rx = this.posX;
                        ry = this.posY - this.speed;
                        rw = this.width;
                        rh = this.speed;
                    }
            }

            // Runs whenever the step bit is set below phase 7, even when the step was refused, in
            // which case the whole box is blanked.
            g.fillRect(rx, ry, rw, rh);
        }

        if (this.animPhase == 0)
        {
            if (this.delayCounter > 0)
            {
                // Odd counts show the alt frame and even counts the base frame, so a count of 40
                // gives 20 of each before the blink ends.
                if ((this.delayCounter & 1) > 0)
                {
                    switch (this.direction & 15)
                    {
                        case 1:
                            this.current = this.frameLeftAlt;
                            break;

                        case 2:
                            this.current = this.frameRightAlt;
                            break;

                        case 3:
                            this.current = this.frameUpAlt;
                            break;

                        case 4:
                            this.current = this.frameDownAlt;
                    }
                }
                else
                {
                    switch (this.direction & 15)
                    {
                        case 1:
                            this.current = this.frameLeft;
                            break;

                        case 2:
                            this.current = this.frameRight;
                            break;

                        case 3:
                            this.current = this.frameUp;
                            break;

                        case 4:
                            this.current = this.frameDown;
                    }
                }

                --this.delayCounter;
            }
            else
            {
                // Count reached zero: rebuilds the four base frames from the first row of
                // tanks.png, leaving the alt frames as they were.
                try
                {
                    this.sheet = MultiME.createImage("/tanks.png", "c");
                    this.frameLeft = Image.createImage(this.width, this.height);
                    scratchGraphics = this.frameLeft.getGraphics();
                    scratchGraphics.drawImage(this.sheet, 0, 0, Graphics.TOP | Graphics.LEFT);
                    this.frameRight = Image.createImage(this.width, this.height);
                    scratchGraphics = this.frameRight.getGraphics();
                    scratchGraphics.drawImage(this.sheet, -this.width, 0, Graphics.TOP | Graphics.LEFT);
                    this.frameUp = Image.createImage(this.width, this.height);
                    scratchGraphics = this.frameUp.getGraphics();
                    scratchGraphics.drawImage(this.sheet, -this.width * 2, 0, Graphics.TOP | Graphics.LEFT);
                    this.frameDown = Image.createImage(this.width, this.height);
                    scratchGraphics = this.frameDown.getGraphics();
                    scratchGraphics.drawImage(this.sheet, -this.width * 3, 0, Graphics.TOP | Graphics.LEFT);
                    scratchGraphics = null;
                }
                catch (Exception e)
                {
                    MultiME.out.println(e);
                }

                // Leaving phase 0 stops the blink; the frame is re-chosen so this call already
                // shows the new image.
                this.animPhase = 1;
                switch (this.direction & 15)
                {
                    case 1:
                        this.current = this.frameLeft;
                        break;

                    case 2:
                        this.current = this.frameRight;
                        break;

                    case 3:
                        this.current = this.frameUp;
                        break;

                    case 4:
                        this.current = this.frameDown;
                }
            }

            // Drawn after the frame choice so this call shows the blink frame just picked.
            g.drawImage(this.current, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.animPhase == 7)
        {
            // The explosion is drawn on every countdown call; its own size, not the tank's, is
            // used when it is erased.
            g.drawImage(this.explosion, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);

            if (this.delayCounter > 0)
            {
                --this.delayCounter;
            }
            else
            {
                // Countdown over: the explosion area is blanked. When lose is set, animPhase stays
                // 7 and delayCounter 0, so every later call repeats this branch.
                g.fillRect(this.posX, this.posY, this.explosion.getWidth(), this.explosion.getHeight());
                // At 1 life it sets lose without decrementing, so lives never drops below 1 here.
                if (Tank.canvas.life > 1)
                {
                    --Tank.canvas.life;

                    try
                    {
                        // Reloads the tank_shell.png frames because the previous blink ended by
                        // swapping in tanks.png frames.
                        this.sheet = MultiME.createImage("/tank_shell.png", "c");
                        this.frameLeft = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameLeft.getGraphics();
                        scratchGraphics.drawImage(this.sheet, 0, 0, Graphics.TOP | Graphics.LEFT);
                        this.frameRight = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameRight.getGraphics();
                        scratchGraphics.drawImage(this.sheet, -this.width, 0, Graphics.TOP | Graphics.LEFT);
                        this.frameUp = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameUp.getGraphics();
                        scratchGraphics.drawImage(this.sheet, -this.width * 2, 0, Graphics.TOP | Graphics.LEFT);
                        this.frameDown = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameDown.getGraphics();
                        scratchGraphics.drawImage(this.sheet, -this.width * 3, 0, Graphics.TOP | Graphics.LEFT);
                        this.frameLeftAlt = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameLeftAlt.getGraphics();
                        scratchGraphics.drawImage(this.sheet, 0, -this.height, Graphics.TOP | Graphics.LEFT);
                        this.frameRightAlt = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameRightAlt.getGraphics();
                        scratchGraphics.drawImage(this.sheet, -this.width, -this.height, Graphics.TOP | Graphics.LEFT);
                        this.frameUpAlt = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameUpAlt.getGraphics();
                        scratchGraphics.drawImage(this.sheet, -this.width * 2, -this.height, Graphics.TOP | Graphics.LEFT);
                        this.frameDownAlt = Image.createImage(this.width, this.height);
                        scratchGraphics = this.frameDownAlt.getGraphics();
                        scratchGraphics.drawImage(this.sheet, -this.width * 3, -this.height, Graphics.TOP | Graphics.LEFT);
                        scratchGraphics = null;
                    }
                    catch (Exception e)
                    {
                        MultiME.out.println(e);
                    }

                    // With p_size_w 208 and width 32, posX = f_map_offset_w + 104 - 16 - 32 - 2 =
                    // f_map_offset_w + 54; posY sits 2 px above the grid bottom.
                    this.posX = Tank.canvas.f_map_offset_w + Tank.canvas.p_size_w / 2 - 16 - this.width - 2;
                    // Bottom edge sits 2 px above the grid's bottom edge.
                    this.posY = Tank.canvas.f_map_offset_h + Tank.canvas.p_size_h - this.height - 2;
                    // Restarts the 40-call blink facing up with the step bit clear.
                    this.animPhase = 0;
                    this.delayCounter = 40;
                    this.direction = 3;
                    this.current = this.frameUp;
                }
                else
                {
                    Tank.canvas.lose = true;
                }
            }
        }
        else
        {
            // Phases other than 0 and 7 change no counters or frames here.
            g.drawImage(this.current, this.posX, this.posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The map is a grid of 4 px cells with p_size_w / 4 cells per row, where cell = row *
     * (p_size_w / 4) + col. With p_size_w 208, the point (10, 20) is 5 * 52 + 2 = 262. The leading
     * edge is tested after the speed step, and any non-zero cell blocks. Cases never fall
     * through.
     */
    boolean blocked()

    {
        // Stays false for any direction whose low bits are not 1 to 4.
        boolean blocked = false;
        // Map-relative pixel coordinates, which the grid cells are measured from.
        int x = this.posX - Tank.canvas.f_map_offset_w;
        int y = this.posY - Tank.canvas.f_map_offset_h;
        switch (this.direction & 15)
        {
            case 1:
            {
                x -= this.speed;
                // Stepping to or past the left edge blocks: with posX at the offset plus 2 and
                // speed 2, x becomes 0.
                if (x <= 0)
                {
                    blocked = true;
                }
                else
                {
                    blocked = false;
                    // Walks one column from the row of y down to the row of y + height inclusive,
                    // stepping one whole row (52 cells when p_size_w is 208) at a time.
                    for (int cell = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4; cell <= (y + this.height) / 4 * (Tank.canvas.p_size_w / 4) + x / 4; cell += Tank.canvas.p_size_w / 4)
                    {
                        if (Tank.canvas.map[cell] != 0)
                        {
                            blocked = true;
                            break;
                        }
                    }
                }
            }
            break;
            case 2:
            {
                // Leading edge is the column just past the right edge after one step.
                x += this.width + this.speed;
                // Reaching the grid's width counts as blocked without reading the map.
                if (x >= Tank.canvas.p_size_w)
                {
                    blocked = true;
                }
                else
                {
                    blocked = false;
                    for (int cell = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4; cell <= (y + this.height) / 4 * (Tank.canvas.p_size_w / 4) + x / 4; cell += Tank.canvas.p_size_w / 4)
                    {
                        if (Tank.canvas.map[cell] != 0)
                        {
                            blocked = true;
                            break;
                        }
                    }
                }
            }
            break;

            case 3:
            {
                y -= this.speed;
                if (y <= 0)
                {
                    blocked = true;
                }
                else
                {
                    blocked = false;
                    // Walks one row, cell by cell, from column x/4 to column (x + width)/4
                    // inclusive.
                    for (int cell = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4; cell <= y / 4 * (Tank.canvas.p_size_w / 4) + (x + this.width) / 4; cell++)
                    {
                        if (Tank.canvas.map[cell] != 0)
                        {
                            blocked = true;
                            break;
                        }
                    }
                }
            }
            break;

            case 4:
            {
                // Leading edge is the row just below the bottom edge after one step; reaching
                // p_size_h blocks without reading the map.
                y += this.height + this.speed;
                if (y >= Tank.canvas.p_size_h)
                {
                    blocked = true;
                }
                else
                {
                    blocked = false;
                    for (int cell = y / 4 * (Tank.canvas.p_size_w / 4) + x / 4; cell <= y / 4 * (Tank.canvas.p_size_w / 4) + (x + this.width) / 4; cell++)
                    {
                        if (Tank.canvas.map[cell] != 0)
                        {
                            blocked = true;
                            break;
                        }
                    }
                }
            }
            break;
        }

        return blocked;
    }

    /**
     * Repeats the static initializer's steps.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("c");
        scratchGraphics = null;
    }

    /**
     * Drops the shared scratch Graphics.
     */
    public static void staticSuperCleaningRoutine()
    {
        scratchGraphics = null;
    }
}
