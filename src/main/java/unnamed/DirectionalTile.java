package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** representation of a Tile that is animated	 
 * with a directional animation; a frame is chosen by
 * its number and its direction
 * 
 * */
public class DirectionalTile extends TileType {
	
	/** Animation instantied for this tile	 */
	private DirectionalAnimation animation;
	
	static {
		MultiME.classLoaded("u");
	}
	
	/**
	 * @param animation - animation used for the tile
	 * @param layer  - layer on which tile resides
	 * @param spawnable - spawnable or not
	 * @param passable - passable or not
	 */
	public DirectionalTile(DirectionalAnimation animation, int layer,boolean spawnable, boolean passable){
		// image doesn't matter because we load an animation
		super(null,layer,spawnable,passable);
		this.animation = animation;
	}

	@Override
	public AnimationFrames getAnimation() {	return this.animation; }

	/**
	 * Always true, whether or not an animation is set.
	 */
	@Override
	public boolean isAnimated() {return true;}
	
	/** returns the frame based on its number and the direction
	 * direction is 1 to 4, each selecting one block of frames
	 * 
	 * @param frame
	 * @param direction
	 */
	public Image getFrame(int frame, int direction) {return animation.getFrame(frame,direction);}

	@Override
	public int getRate() {
		if (this.animation == null) 
			 return 0;
		else return this.animation.getRate();
	}

	/** Count's nr of frames per direction	 */
	@Override
	public int getFrameCount() {
		// Frames per direction, e.g. 12 frames give 3.
		if (this.animation == null) 
			return 1;
		else return this.animation.getFramesPerDirection();
	}
	
	/** releases the tile and its animation, whose frames other types may share */
	public void release(){
		super.release();
		this.animation = null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("u");
	}

	public static void staticSuperCleaningRoutine() {}

}
