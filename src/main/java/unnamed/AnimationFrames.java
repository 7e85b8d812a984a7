package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/** an abstract animation: the frames and the rate
 * that the types using this animation share
 * 
 * */
public abstract class AnimationFrames {
	/** all frames that are used in the animation	 */
	protected Image[] frames;
	
	/**
	 * Shared by every type using this animation; tiles report it through getRate.
	 */
	protected int rate;
	
	static {
		MultiME.classLoaded("l");
	}
	
	public AnimationFrames(Image[] frames, int rate){
		this.frames = frames;		
		this.rate = rate;
	}
		
	public int getRate(){
		return this.rate;
	}
	
	/** clears the references to all frames */
	public void releaseFrames(){
		// The array keeps its length, so later lookups return null frames.
		for (int j=0;j<this.frames.length;j++){
			frames[j] = null;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("l");
	}

	public static void staticSuperCleaningRoutine() {}

}
