package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * One level, loaded from "/level" + n + ".dat" (little-endian): u16 cols, u16 rows, then
 * cols * rows tile bytes row by row (8x8 px; 0 empty, k > 0 solid, drawn from blocbank cell k - 1,
 * 28 a loose floor), u16 startX, u16 startY, u8 facing (1 = left) of the prince's feet, u16 goalX,
 * u16 goalY of the exit, u8 count, then count pieces of u8 type (1 guard, 2 blade), u16 x, u16 y,
 * u8 facing, u8 health.
 */
public class Level
{
    static Image buffer;
    static Graphics bufferGraphics;
    static long startTime;
    static boolean alarmRaised;

    int scrollX;
    int scrollY;
    int maxScrollX;
    int maxScrollY;
    int goalX;
    int goalY;
    int floorY;
    /** The prince first, then the loose floors, guards and blades. */
    Actor[] actors;
    int actorCount;
    int cols;
    int rows;
    byte[] tiles;
    ExitDoor exit;

    static
    {
        MultiME.classLoaded("Level");
    }

    public Level()
    {
    }

    void load(int n)
    {
        PrinceCanvas.openResource("/level" + n + ".dat");
        cols = PrinceCanvas.readUnsignedShort();
        rows = PrinceCanvas.readUnsignedShort();
        tiles = new byte[cols * rows];
        int loose = 0;
        for (int i = 0; i < tiles.length; i++)
        {
            tiles[i] = (byte) PrinceCanvas.readUnsignedByte();
            if (tiles[i] == 28) loose++;
        }
        Prince prince = PrinceCanvas.prince;
        prince.spawnX = PrinceCanvas.readUnsignedShort();
        prince.spawnY = PrinceCanvas.readUnsignedShort();
        prince.spawnFacing = PrinceCanvas.readUnsignedByte() == 0 ? 0 : 8192;
        goalX = PrinceCanvas.readUnsignedShort();
        goalY = PrinceCanvas.readUnsignedShort();
        int count = PrinceCanvas.readUnsignedByte();
        actors = new Actor[1 + loose + count];
        actorCount = 0;
        actors[actorCount++] = prince;
        for (int i = 0; i < tiles.length; i++)
        {
            if (tiles[i] != 28) continue;
            LooseFloor floor = new LooseFloor(false);
            floor.spawnX = i % cols * 8 + 4;
            floor.spawnY = i / cols * 8;
            floor.spawnFacing = 0;
            actors[actorCount++] = floor;
        }
        for (int i = 0; i < count; i++)
        {
            int type = PrinceCanvas.readUnsignedByte();
            int x = PrinceCanvas.readUnsignedShort();
            int y = PrinceCanvas.readUnsignedShort();
            int facing = PrinceCanvas.readUnsignedByte() == 0 ? 0 : 8192;
            int health = PrinceCanvas.readUnsignedByte();
            if (type == 1)
            {
                Chaser guard = new Chaser(false);
                guard.spawnX = x;
                guard.spawnY = y;
                guard.spawnFacing = facing;
                guard.spawnHealth = health;
                guard.cooldownA = 3000;
                guard.cooldownB = 1000;
                guard.cooldownC = 1200;
                actors[actorCount++] = guard;
            }
            else
            {
                BladeTrap blade = new BladeTrap(false);
                blade.x = x;
                blade.y = y;
                blade.active = true;
                blade.transition(0, 0);
                actors[actorCount++] = blade;
            }
        }
        PrinceCanvas.closeResource();
        exit = new ExitDoor(false);
        exit.x = goalX;
        exit.y = goalY;
        exit.transition(0, 0);
        maxScrollX = Math.max(0, cols * 8 - 176);
        maxScrollY = Math.max(0, rows * 8 - 204);
        floorY = rows * 8;
        alarmRaised = false;
        // Places the prince at the start and resets every other actor to its spawn.
        prince.restart();
        startTime = System.currentTimeMillis();
    }

    void release()
    {
        actors = null;
        actorCount = 0;
        tiles = null;
        exit = null;
    }

    void update()
    {
        for (int i = 0; i < actorCount; i++)
        {
            actors[i].update();
        }
        exit.update();
    }

    /** Tile id at pixel (x, y), -1 for empty, outside, or a loose floor that has fallen. */
    int tileAt(int x, int y, boolean solid)
    {
        if (x < 0 || y < 0 || x >= cols * 8 || y >= rows * 8) return -1;
        int tile = tiles[(y >> 3) * cols + (x >> 3)] & 0xff;
        if (tile == 0) return -1;
        if (tile == 28)
        {
            for (int i = 1; i < actorCount; i++)
            {
                if (actors[i] instanceof LooseFloor)
                {
                    LooseFloor floor = (LooseFloor) actors[i];
                    if (floor.spawnX >> 3 == x >> 3 && floor.spawnY >> 3 == y >> 3
                            && (floor.state == 2 || floor.state == 3)) return -1;
                }
            }
        }
        return tile;
    }

    /** The tiles in view, then every actor but the prince, then the exit. */
    void drawBackground()
    {
        Graphics g = PrinceCanvas.graphics;
        g.setClip(0, 0, 176, 204);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 204);
        for (int row = scrollY >> 3; row < rows && row * 8 < scrollY + 204; row++)
        {
            for (int col = scrollX >> 3; col < cols && col * 8 < scrollX + 176; col++)
            {
                int tile = tileAt(col * 8, row * 8, true);
                if (tile > 0)
                {
                    g.drawRegion(PrinceCanvas.images[2], (tile - 1) * 8, 0, 8, 8, 0, col * 8 - scrollX, row * 8 - scrollY,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        for (int i = 1; i < actorCount; i++)
        {
            // A loose floor's feet line is its cell's top, so it is drawn one cell lower.
            actors[i].draw(actors[i] instanceof LooseFloor ? 8 : 0);
        }
        exit.draw(0);
    }

    void drawForeground()
    {
    }

    /** The hotspot labels of the level, while detail is on. */
    void drawOverlay()
    {
        int n = PrinceCanvas.currentLevel;
        if (!PrinceCanvas.detailOn || PrinceCanvas.hotspotLabels[n] == null) return;
        Graphics g = PrinceCanvas.graphics;
        g.setClip(0, 0, 176, 204);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < PrinceCanvas.hotspotLabels[n].length; i++)
        {
            if (PrinceCanvas.hotspotLabels[n][i] == null) continue;
            g.drawString(PrinceCanvas.hotspotLabels[n][i], PrinceCanvas.hotspotX[n][i] - scrollX,
                    PrinceCanvas.hotspotY[n][i] - scrollY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("Level");
    }

    public static void staticSuperCleaningRoutine()
    {
        buffer = null;
        bufferGraphics = null;
        startTime = 0L;
        alarmRaised = false;
    }
}
