/*
 * Plays one round. start reads the level for the current stage and round, giving a world size, the
 * player's start and a flat item array. update moves the player while keys are held, clamps it to
 * the world, moves the camera, and collects the items the cursor overlaps. paint draws the world
 * through a view centred on the camera. The player's position is 16.16 fixed point, while item
 * positions and world size are whole pixels. The per-kind counters in GameUtils are reset at start
 * and filled here, and playTime is stored when the round ends.
 */
package Game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

/**
 * One round: the player moves the cursor over the level's world, with the view following it, and
 * collects the items of three kinds that the results screen counts. The round ends once every
 * item is collected, or on fire.
 */
final class PlayScreen {
    /** The frame of the item sheet that the results screen shows for each kind. */
    private static final int[] KIND_FRAMES = { 2, 5, 0 };

    private int worldWidth, worldHeight;
    /** kind, x, y of each item (its centre); the kind is -1 once collected. */
    private int[] items;
    private int itemsLeft;
    private Actor player;
    private Mover camera;
    private Sprite playerSprite, itemSprite;
    private long startTime;

    static {
        MultiME.classLoaded("Game.PlayScreen");
    }

    /**
     * Reads the level of the current round: world size, player start, then the items. Each kind
     * counts into its collected / total pair of GameUtils.
     */
    final void start() {
        GameUtils.kind0Collected = GameUtils.kind0Total = 0;
        GameUtils.kind1Collected = GameUtils.kind1Total = 0;
        GameUtils.kind2Collected = GameUtils.kind2Total = 0;
        player = new Actor();
        try {
            ResourceReader level = new ResourceReader(
                    31 + GameCanvas2.currentStage * GameCanvas2.roundCount + GameCanvas2.currentRound);
            worldWidth = level.readShort();
            worldHeight = level.readShort();
            player.posX = level.readShort() << 16;
            player.posY = level.readShort() << 16;
            // The item count is one unsigned byte, 0 to 255; with 0 items the round ends on the
            // first update.
            itemsLeft = level.readUnsignedByte();
            items = new int[itemsLeft * 3];
            for (int i = 0; i < items.length; i += 3) {
                items[i] = level.readUnsignedByte();
                items[i + 1] = level.readShort();
                items[i + 2] = level.readShort();
                count(items[i], false);
            }
        } catch (IOException e) {
            // A read error is only logged, and start goes on to set up the camera and sprites.
            MultiME.out.println("level: " + e);
        }
        camera = new Mover();
        camera.setTarget(player);
        // The camera starts on the player, so the first frame is already centred.
        camera.x = player.posX;
        camera.y = player.posY;

        // Each image is loaded before its sprite is made from it; clearResources releases these
        // same two images.
        SpriteFrame.cursorFrames[1].loadImage();
        playerSprite = SpriteFrame.cursorFrames[1].createSprite();
        SpriteFrame.signFrames[1].loadImage();
        itemSprite = SpriteFrame.signFrames[1].createSprite();
        startTime = GameUtils.now();
    }

    /**
     * Kinds other than 0, 1 and 2 are counted nowhere.
     */
    private static void count(int kind, boolean collected) {
        switch (kind) {
        case 0:
            if (collected) GameUtils.kind0Collected++;
            else GameUtils.kind0Total++;
            break;
        case 1:
            if (collected) GameUtils.kind1Collected++;
            else GameUtils.kind1Total++;
            break;
        case 2:
            if (collected) GameUtils.kind2Collected++;
            else GameUtils.kind2Total++;
            break;
        }
    }

    final void update() {
        int x = player.posX >> 16, y = player.posY >> 16;
        // Reads the held keys directly rather than the per-tick presses, so the player moves 3
        // pixels per tick on each axis for as long as a key is down.
        int keys = GameCanvas2.keyState;
        if ((keys & 1) != 0) {
            x -= 3;
            player.flags |= 1;
        }
        if ((keys & 2) != 0) {
            x += 3;
            // Bit 0 is set on left and cleared on right; right is checked second, so holding both
            // leaves x unchanged and the player facing right.
            player.flags &= ~1;
        }
        if ((keys & 4) != 0) y -= 3;
        if ((keys & 8) != 0) y += 3;
        // Clamped to 0 through the world size in whole pixels, then shifted back, which drops any
        // fraction each tick.
        player.posX = Math.max(0, Math.min(worldWidth, x)) << 16;
        player.posY = Math.max(0, Math.min(worldHeight, y)) << 16;
        camera.move();

        SpriteFrame frame = SpriteFrame.cursorFrames[1];
        // The cursor's box: its top-left corner is the position minus the frame's anchor, and its
        // size is the frame's width and height.
        int left = (player.posX >> 16) - frame.anchorX, top = (player.posY >> 16) - frame.anchorY;
        for (int i = 0; i < items.length; i += 3) {
            // Each item is a 16 by 16 box around its centre, and it is collected when that box
            // overlaps the cursor box on both axes. Example: cursor left 100, width 10, item x
            // 115: 107 < 110, so the boxes overlap in x.
            if (items[i] != -1 && items[i + 1] + 8 > left && items[i + 1] - 8 < left + frame.width
                    && items[i + 2] + 8 > top && items[i + 2] - 8 < top + frame.height) {
                count(items[i], true);
                // Marking the kind -1 makes both this loop and paint skip the item, so it can
                // never count twice.
                items[i] = -1;
                itemsLeft--;
            }
        }

        // A fire press ends the round early, whatever items remain.
        if (itemsLeft == 0 || GameCanvas2.keyAction == 16) {
            // Elapsed time in GameUtils.now units, at least 1, so a stored time is never 0.
            GameCanvas2.playTime = (int) Math.max(1, GameUtils.now() - startTime);
            GameCanvas2.setState(4, false);
        }
    }

    final void paint(Graphics g) {
        // The view's left edge centres the camera and is clamped to the world. Example: screen
        // 240, world 500, camera 480 gives min(260, 360) = 260; a world narrower than the screen
        // gives a negative value that max raises to 0.
        int viewX = Math.max(0, Math.min(worldWidth - GameCanvas2.screenWidth,
                (camera.x >> 16) - GameCanvas2.screenWidth / 2));
        int viewY = Math.max(0, Math.min(worldHeight - GameCanvas2.screenHeight,
                (camera.y >> 16) - GameCanvas2.screenHeight / 2));
        g.setColor(0x204020);
        g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        g.setColor(0xFFFFFF);
        // The world border is drawn shifted by the view, so it scrolls with the items.
        g.drawRect(-viewX, -viewY, worldWidth - 1, worldHeight - 1);
        for (int i = 0; i < items.length; i += 3) {
            if (items[i] != -1) {
                // KIND_FRAMES gives each kind its sheet frame; the sprite's corner sits 8 pixels
                // up and left of the item centre.
                itemSprite.setFrame(KIND_FRAMES[items[i]]);
                itemSprite.setPosition(items[i + 1] - 8 - viewX, items[i + 2] - 8 - viewY);
                itemSprite.paint(g);
            }
        }
        SpriteFrame frame = SpriteFrame.cursorFrames[1];
        playerSprite.setPosition((player.posX >> 16) - frame.anchorX - viewX,
                (player.posY >> 16) - frame.anchorY - viewY);
        playerSprite.paint(g);
    }

    final void clearResources() {
        SpriteFrame.cursorFrames[1].releaseImage();
        SpriteFrame.signFrames[1].releaseImage();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Game.PlayScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
