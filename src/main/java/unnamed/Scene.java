package unnamed;

import javax.microedition.lcdui.Graphics;

/** Scene interface	 */
public interface Scene {
	 
	/**
	 * text rendering method
	 * @param s
	 * @param x
	 * @param y
	 * @param upper_limit
	 * @param g
	 */
	public void drawText(String s, int x,int y, int upper_limit, Graphics g);
	
	/**
	 * updates the scene
	 */	
	public void update();
	
	/**
	 * can this scene accept this item?
	 * @param item
	 */
	public boolean accepts(SequenceAnimation item);
	
	/**
	 * adds the specified item to the scene
	 * @param item
	 */
	public void addItem(SequenceAnimation item);
	
	/** 
	 * advances the scene by one tick
	 */
	public void tick();
	
	/** this method is triggered when the scene has changed / left  */
	public void onLeave();
	
	/** remove the item from the scene 	 */
	public void removeItem(SequenceAnimation item);
}
