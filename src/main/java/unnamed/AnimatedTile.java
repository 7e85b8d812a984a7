package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** representation of a Tile that is animated	 
 *   if it has a single image (no sequence) the frame
 *   is always that image
 * 
 * */
public class AnimatedTile extends TileType {
		
	/** status flags	 */
	private boolean solid,visible,walkable,hidden;
	
	/** ordinals which control for which state's this animation is suited for & /or cost of it to pass	 */
	private int layer2,cost,startFrame;
	
	/** Animation instantied for this tile	 */
	private ImageSequence animation;
	
	public static final int KIND_NONE = 0, KIND_ONE = 1, KIND_TWO = 2;
	public static final int SIDE_NONE = 0, SIDE_ONE = 1, SIDE_TWO = 2;
	
	static {
		MultiME.classLoaded("p");
	}
	
	/** Constructor for a NON-ANIMATED AnimatedTile	 * 	 
	 * @param image - image to use as frame
	 * @param solid - wheter or not actor's can go through this object
	 * @param walkable - can pass the tile
	 * @param visible - should the frame be drawn 
	 * @param layer2 - defines for which state this base tile actually makes sense
	 */
	public AnimatedTile(Image image, int layer, boolean spawnable, boolean passable, boolean solid, int startFrame, 
						boolean walkable, boolean visible, int layer2, boolean hidden, int cost){
		// With no animation, getFrame always returns this image, getFrameCount is 1, getRate 0 and
		// isAnimated false.
		super(image,layer,spawnable,passable);
		this.solid					= solid;
		this.startFrame		= startFrame;
		this.walkable			= walkable;
		this.visible			= visible;
		this.layer2				= layer2;
		this.cost					= cost;
		this.hidden				= hidden;
	}
	
	/** Constructor for Animation tile   */
	public AnimatedTile(ImageSequence animation, int layer, boolean spawnable, boolean passable, boolean solid, int startFrame, 
						boolean walkable, boolean visible, int layer2, boolean hidden, int cost){
		// The first image of the sequence serves as the type's image.
		super(animation.getImage(0),layer,spawnable,passable);
		this.solid			= solid;
		this.startFrame	= startFrame;
		this.animation	= animation;
		this.walkable		= walkable;
		this.visible		= visible;
		this.layer2			= layer2;
		this.hidden			= hidden;
		this.cost				= cost;
	}

	/** returns if the tile is walkable or not	 */
	public boolean isWalkable() {return this.walkable;	}

	public boolean isSolid(){return this.solid;}
	
	public boolean isVisible(){return this.visible;	}

	public int getLayer2() {return this.layer2;	}

	public boolean isHidden(){ return this.hidden; }
	
	public int getCost() {return cost;	}
	
	/** returns the start frame for a animatedtile  */
	public int getStartFrame() {return this.startFrame;	}
	
	/**
	 * Returns the shared animation itself, or null for an image-only tile.
	 */
	@Override
	public AnimationFrames getAnimation() { return this.animation; }

	/**
	 * True only when an animation is attached.
	 */
	@Override
	public boolean isAnimated() {
		if (this.animation == null) return false;
		return true;
	}

	/**
	 * The index goes straight to the sequence with no range check here.
	 */
	public Image getFrame(int index) {		
		// get single image for tile
		if (this.animation == null) return this.getImage();
		else return this.animation.getImage(index); }

	/**
	 * The rate of the animation; the cost read from the data is returned by getCost.
	 */
	@Override
	public int getRate() {
		if (this.animation == null) 
			 return 0;
		else return this.animation.getRate();
	}

	@Override
	public int getFrameCount() {
		if (this.animation == null) 
			return 1;
		else return this.animation.getFrameCount();
	}
	
	/** releases the tile and its animation, whose frames other types may share */
	public void release(){
		super.release();
		this.animation = null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("p");
	}

	public static void staticSuperCleaningRoutine() {}

}
