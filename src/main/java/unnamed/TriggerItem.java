package unnamed;

import multime.MultiME;

/** TriggerItem for tricky's that uses a base and alt animationtiles	 	 */
public class TriggerItem extends SequenceAnimation  {			

	/** item linked to this trigger */
	private SequenceAnimation linked;
	/** base and alternative tile	 	 */
	private AnimatedTile baseTile,altTile;
	// amount of time before an update of the item must be processed
	private int delay;
	
	public static final int STATE_ON = 1, STATE_OFF = 2;
	
	static {
		MultiME.classLoaded("x");
	}
	
	/**
	 * Constructor for a ticked item
	 * @param baseTile
	 * @param altTile
	 * @param linked
	 * @param delay
	 */
	public TriggerItem(AnimatedTile baseTile,AnimatedTile altTile,SequenceAnimation linked,int delay){
		// Starts showing the base tile.
		super(baseTile);
		this.altTile=  altTile;
		this.baseTile = baseTile;
		this.linked = linked;
		this.delay = delay;
	}
		
	/** toggle between the base and the alternative tile */
	public void toggle(){
		// Compared by equals on the current model; any model other than baseTile switches back to
		// it.
		if (getModel().equals(this.baseTile)) this.setTile(altTile);
		else	this.setTile(baseTile);
	}

	/** reset to the primary tile	 */
	public void reset(){
		this.setTile(baseTile);
	}

	/** returns the object that is linked to uncover	 */
	public SequenceAnimation getLinked(){return this.linked;}
		
	/** returns time to wait before running the next tick
	 * 
	 */
	public int getDelay(){
		// The value given at construction, read from the map file as time.
		return this.delay;
	}
	
	
	/** set the tile to the triggereditem (called from toggle) */
	private void setTile(AnimatedTile tile){
		// Only the model changes; the rest of the SequenceAnimation state is kept.
		this.model = tile;
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("x");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
