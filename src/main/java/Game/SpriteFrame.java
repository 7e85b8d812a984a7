/*
 * Holds fixed metadata for sprite frames, a resource id, size and anchor point, gathered into
 * static arrays by kind. Index 0 of each array is an empty entry with id 0 and zero size, so real
 * frames start at 1. A frame's image is fetched through ResourceReader only when loadImage() is
 * called and dropped by releaseImage(); createSprite() needs the image loaded first. The static
 * initializer and staticClinitSuperClone() build the same tables, the latter replacing every array
 * with new frames that have no image loaded.
 */
package Game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

/**
 * This class is used to store information about one specific sprite frame.
 *
 */
final class SpriteFrame
{
	/** ID of this frame. */
	public final int						id;
	
	/**
	 * Every frame built in this class passes null here.
	 */
	public final int[]						pixels;
	
	/** Size of the frame. */
	public final int						width, height;
	
	/** Anchor point. */
	public final int						anchorX, anchorY;
	
	/** At runtime, we store the image here. */
	protected Image						image;
	
	/**
	 * Each call fetches the image for id again; nothing checks whether it is already loaded.
	 */
	final void loadImage()
	{
		image = ResourceReader.loadImage(id);
	}
	
	/**
	 * After this, createSprite() cannot be used until loadImage() runs again.
	 */
	final void releaseImage()
	{
		image = null;
	}
	
	final boolean hasImage()
    {
        return (image != null) ? true : false;
    }

    
	/**
	 * Creates a shared sprite from this frame.
	 */
	public final Sprite createSprite()
	{
		// Uses width and height as the Sprite frame size, so the loaded image must be an exact
		// multiple of them; with no image loaded the Sprite constructor throws
		// NullPointerException.
		return new Sprite(image,width,height);
	}
	
	/**
	 * Seven frames, resources 83 to 89, each anchored on its bottom row (anchorY is height minus
	 * 1) near the horizontal centre.
	 */
	static public SpriteFrame[] tileFrames;
	
	/**
	 * One frame, resource 90, 20 by 25, anchored at the bottom centre.
	 */
	static public SpriteFrame[] cursorFrames;

	/**
	 * Three frames, resources 93 to 95, all anchored on the bottom row near the centre.
	 */
	static public SpriteFrame[] carFrames;

	/**
	 * Three frames, resources 96 to 98, anchored on the bottom row near the centre.
	 */
	static public SpriteFrame[] rampFrames;
	
	/**
	 * One 16 by 16 frame, resource 91, anchored at its centre (8, 8).
	 */
	static public SpriteFrame[] signFrames;
	
	/**
	 * One frame, resource 92, anchored at (16, 31) on its bottom row.
	 */
	static public SpriteFrame[] hatFrames;
	
	/**
	 * Resource 101, 29 by 31, anchored at (14, 30).
	 */
	static public SpriteFrame[] wheelFrames;
	
	/**
	 * Resource 102, 48 by 15, anchored at the middle of its bottom row.
	 */
	static public SpriteFrame[] rimFrames;
	
	/**
	 * Resource 99, 48 by 16, anchored at (24, 15).
	 */
	static public SpriteFrame[] spokeFrames;
	
	/**
	 * Resource 100, 32 by 8; unlike the other tables its anchorY is 0, the top row.
	 */
	static public SpriteFrame[] shadowFrames;
	
	/**
	 * Three frames, resources 103 to 105; anchorX stays near the left side, 6 for the first two
	 * and -4 for the third, which puts that anchor 4 pixels outside the image.
	 */
	static public SpriteFrame[] barFrames;
	
	/**
	 * Resource 108, 28 by 48, anchored at (14, 47).
	 */
	static public SpriteFrame[] pedalFrames;
	
	/**
	 * Two small frames, resources 106 and 107, 8 by 8 and 12 by 7, each anchored on its bottom
	 * row.
	 */
	static public SpriteFrame[] dotFrames;
	
	/**
	 * Resource 110, 24 by 32, anchored at (12, 31).
	 */
	static public SpriteFrame[] seatFrames;
	
	/**
	 * Resource 109, 36 by 17, anchored at (18, 16).
	 */
	static public SpriteFrame[] bellFrames;
	
	/**
	 * Resource 111, 48 by 30, anchored at (24, 29).
	 */
	static public SpriteFrame[] handleFrames;
	
	/**
	 * Five frames, resources 112 to 116, widths 46 to 80, each anchored on its bottom row at about
	 * half its width.
	 */
	static public SpriteFrame[] bannerFrames;
	
	/**
	 * Resource 117, 8 by 16, anchored at (4, 15).
	 */
	static public SpriteFrame[] badgeFrames;
	
	/**
	 * Runs once when the class initializes; no image is loaded here, so every frame's image starts
	 * null.
	 */
	static
	{
		// Reports the class as loaded to MultiME before the tables are built.
		MultiME.classLoaded("Game.m");
		// Entries follow the constructor order: id, pixels, width, height, anchorX, anchorY.
		tileFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					83, null, 23, 48, 12, 47
				),
				
				new SpriteFrame
				(
					84, null, 34, 44, 17, 43
				),
				
				new SpriteFrame
				(
					85, null, 33, 23, 17, 22
				),
				
				new SpriteFrame
				(
					86, null, 42, 48, 21, 47
				),
				
				new SpriteFrame
				(
					87, null, 42, 35, 21, 34
				),
				
				new SpriteFrame
				(
					88, null, 48, 48, 24, 47
				),
				
				new SpriteFrame
				(
					89, null, 44, 47, 21, 46
				),
				
			};
		
		cursorFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					90, null, 20, 25, 10, 24
				),
				
			};
		
		carFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					93, null, 45, 60, 22, 59
				),
				
				new SpriteFrame
				(
					94, null, 47, 63, 23, 62
				),
				
				new SpriteFrame
				(
					95, null, 40, 68, 20, 67
				),
				
			};
		
		rampFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					96, null, 40, 55, 20, 54
				),
				
				new SpriteFrame
				(
					97, null, 46, 64, 23, 63
				),
				
				new SpriteFrame
				(
					98, null, 42, 58, 21, 57
				),
				
			};
		
		signFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					91, null, 16, 16, 8, 8
				),
				
			};
		
		hatFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					92, null, 31, 32, 16, 31
				),
				
			};
		
		wheelFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					101, null, 29, 31, 14, 30
				),
				
			};
		
		rimFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					102, null, 48, 15, 24, 14
				),
				
			};
		
		spokeFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					99, null, 48, 16, 24, 15
				),
				
			};
		
		shadowFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					100, null, 32, 8, 15, 0
				),
				
			};
		
		barFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					103, null, 12, 48, 6, 47
				),
				
				new SpriteFrame
				(
					104, null, 46, 44, 6, 43
				),
				
				new SpriteFrame
				(
					105, null, 48, 11, -4, 10
				),
				
			};
		
		pedalFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					108, null, 28, 48, 14, 47
				),
				
			};
		
		dotFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					106, null, 8, 8, 4, 7
				),
				
				new SpriteFrame
				(
					107, null, 12, 7, 6, 6
				),
				
			};
		
		seatFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					110, null, 24, 32, 12, 31
				),
				
			};
		
		bellFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					109, null, 36, 17, 18, 16
				),
				
			};
		
		handleFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					111, null, 48, 30, 24, 29
				),
				
			};
		
		bannerFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					112, null, 46, 62, 23, 61
				),
				
				new SpriteFrame
				(
					113, null, 65, 48, 32, 47
				),
				
				new SpriteFrame
				(
					114, null, 69, 60, 34, 59
				),
				
				new SpriteFrame
				(
					115, null, 80, 57, 40, 56
				),
				
				new SpriteFrame
				(
					116, null, 64, 56, 32, 55
				),
				
			};
		
		badgeFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					117, null, 8, 16, 4, 15
				),
				
			};
		
	}
	
	/**
	 * Constructor.
	 */
	private SpriteFrame(int aid, int[] apixels, int awidth, int aheight, int aoffx, int aoffy)
	{
		// The constructor is private, so the only frames are the ones listed in this class.
		id=aid;
		pixels=apixels;
		width=awidth;
		height=aheight;
		anchorX=aoffx;
		anchorY=aoffy;
	}

	/**
	 * Repeats the static initializer: the report to MultiME and every table, built with the same
	 * values.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Game.m");
		// New arrays replace the old ones, so frames whose images were loaded through the previous
		// arrays are no longer reachable from these fields.
		tileFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					83, null, 23, 48, 12, 47
				),
				
				new SpriteFrame
				(
					84, null, 34, 44, 17, 43
				),
				
				new SpriteFrame
				(
					85, null, 33, 23, 17, 22
				),
				
				new SpriteFrame
				(
					86, null, 42, 48, 21, 47
				),
				
				new SpriteFrame
				(
					87, null, 42, 35, 21, 34
				),
				
				new SpriteFrame
				(
					88, null, 48, 48, 24, 47
				),
				
				new SpriteFrame
				(
					89, null, 44, 47, 21, 46
				),
				
			};
		
		cursorFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					90, null, 20, 25, 10, 24
				),
				
			};
		
		carFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					93, null, 45, 60, 22, 59
				),
				
				new SpriteFrame
				(
					94, null, 47, 63, 23, 62
				),
				
				new SpriteFrame
				(
					95, null, 40, 68, 20, 67
				),
				
			};
		
		rampFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					96, null, 40, 55, 20, 54
				),
				
				new SpriteFrame
				(
					97, null, 46, 64, 23, 63
				),
				
				new SpriteFrame
				(
					98, null, 42, 58, 21, 57
				),
				
			};
		
		signFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					91, null, 16, 16, 8, 8
				),
				
			};
		
		hatFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					92, null, 31, 32, 16, 31
				),
				
			};
		
		wheelFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					101, null, 29, 31, 14, 30
				),
				
			};
		
		rimFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					102, null, 48, 15, 24, 14
				),
				
			};
		
		spokeFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					99, null, 48, 16, 24, 15
				),
				
			};
		
		shadowFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					100, null, 32, 8, 15, 0
				),
				
			};
		
		barFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					103, null, 12, 48, 6, 47
				),
				
				new SpriteFrame
				(
					104, null, 46, 44, 6, 43
				),
				
				new SpriteFrame
				(
					105, null, 48, 11, -4, 10
				),
				
			};
		
		pedalFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					108, null, 28, 48, 14, 47
				),
				
			};
		
		dotFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					106, null, 8, 8, 4, 7
				),
				
				new SpriteFrame
				(
					107, null, 12, 7, 6, 6
				),
				
			};
		
		seatFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					110, null, 24, 32, 12, 31
				),
				
			};
		
		bellFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					109, null, 36, 17, 18, 16
				),
				
			};
		
		handleFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					111, null, 48, 30, 24, 29
				),
				
			};
		
		bannerFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					112, null, 46, 62, 23, 61
				),
				
				new SpriteFrame
				(
					113, null, 65, 48, 32, 47
				),
				
				new SpriteFrame
				(
					114, null, 69, 60, 34, 59
				),
				
				new SpriteFrame
				(
					115, null, 80, 57, 40, 56
				),
				
				new SpriteFrame
				(
					116, null, 64, 56, 32, 55
				),
				
			};
		
		badgeFrames = new SpriteFrame[] {
				
				new SpriteFrame
				(
					0, null, 0, 0, 0, 0
				),
				
				new SpriteFrame
				(
					117, null, 8, 16, 4, 15
				),
				
			};
		
	}

	/**
	 * Does nothing; images stay loaded until releaseImage() or a rebuild by
	 * staticClinitSuperClone().
	 */
	public static void staticSuperCleaningRoutine() {
		
	}
	
}
