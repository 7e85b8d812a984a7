package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** Animation that contains a direction into it
 * 
 * the image array is split into four equal blocks of frames,
 * one block for each direction
 * */
public class DirectionalAnimation extends AnimationFrames{


	/** number of frames for each direction	 */
	protected final int framesPerDirection;
	
	static {
		MultiME.classLoaded("o");
	}
	
	public DirectionalAnimation(Image[] frames, int rate){
		super(frames,rate);	
		// Integer division: 10 frames give 2 per direction, and frames 8 and 9 fall in no block.
		framesPerDirection = frames.length/4;
	}

	/** returns the size of images for each seperate direction	 */
 
	public int getFramesPerDirection(){
		return framesPerDirection;
	}
	
	/** return the image for the frame number within the block of the specified direction */
	public Image getFrame(int frame,int direction){
		int idx = 0;
		try {
		// Blocks lie in the order 1, 4, 2, 3. Any other direction leaves idx at 0. The frame is not
		// bounded by the block, so a large one reads the next block; only past the array end is
		// null returned.
		if (direction == 1)
			idx = frame;
		else if (direction == 4)
			idx = framesPerDirection + frame;
		else if (direction == 2)
			idx = 2*framesPerDirection + frame;
		else if (direction == 3)
			idx = 3*framesPerDirection + frame;
		} catch (Exception e){ 
			e.printStackTrace();
		}
		if (idx >= frames.length) return null;
		return frames[idx];
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("o");
	}

	public static void staticSuperCleaningRoutine() {}

}
