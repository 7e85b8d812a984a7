package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animation of /a.bin: the sheet it cuts from (0 prince, 1 sandman, 2 fire, 3 water) and its
 * frames as rectangles of that sheet.
 */
public class Animation {

    int sheet;
    short[] frameX;
    short[] frameY;
    byte[] frameWidth;
    byte[] frameHeight;

    public Animation() {
    }

    /**
     * Reads u8 sheet, u8 frame count, then per frame u16 x, u16 y, u8 width, u8 height. Returns
     * the number of bytes read.
     */
    final int load(DataInputStream in) throws IOException {
        sheet = in.readUnsignedByte();
        int count = in.readUnsignedByte();
        if (sheet > 3 || count == 0) {
            throw new IOException("bad animation");
        }
        frameX = new short[count];
        frameY = new short[count];
        frameWidth = new byte[count];
        frameHeight = new byte[count];
        for (int i = 0; i < count; i++) {
            frameX[i] = (short) in.readUnsignedShort();
            frameY[i] = (short) in.readUnsignedShort();
            frameWidth[i] = in.readByte();
            frameHeight[i] = in.readByte();
        }
        return 2 + count * 6;
    }

    final int frames() {
        return frameX.length;
    }

    /**
     * Draws the frame with its bottom centre at (x, y), mirrored when the figure faces left.
     */
    final void draw(Graphics g, int frame, int x, int y, boolean mirror) {
        Image image;
        switch (sheet) {
            case 0:
                image = PrinceGame.princeImage;
                break;
            case 1:
                image = PrinceGame.sandmanImage;
                break;
            case 2:
                image = PrinceGame.fireImage;
                break;
            default:
                image = PrinceGame.waterImage;
                break;
        }
        if (image == null) {
            return;
        }
        frame %= frameX.length;
        int w = frameWidth[frame] & 0xff;
        int h = frameHeight[frame] & 0xff;
        g.drawRegion(image, frameX[frame], frameY[frame], w, h, mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - w / 2, y - h, Graphics.TOP | Graphics.LEFT);
    }
}
