package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/** A stack (or component) at a specific location that contains 
 * multiple renderable objects.
 * 
 * Each element has a weight taken from the layer of its model; 
 * elements are drawn offset by the running sum of the weights	*/
 public class CellStack {
	 
	 /**
	  * cells and weights are parallel: weights[j] is the layer of cells[j]'s model.
	  */
	 private TileAnimation[] cells;
	 private byte[] weights;
	 private int totalWeight,size;
	 
	 static {
		 MultiME.classLoaded("r");
	 }
	 
	 public CellStack(int capacity) {
		 this.cells = new TileAnimation[capacity];
		 this.weights = new byte[capacity];
		 this.totalWeight = 0;
		 size = 0;
	 }

	 /** recomputes the weights array : needed when cells are deleted out of the stack */
	public void recomputeWeights() {
		this.totalWeight = 0;
		 for (int j=0;j<this.size;j++) {			 
			 // Stored as a byte, so layers above 127 wrap, e.g. 200 becomes -56.
			 weights[j] = (byte) cells[j].getModel().getLayer();
			 this.totalWeight += weights[j];
		}
	}

	/** draws all the components in the stack to the given plane (in the specified model) */
	 public void drawAll(int x, int y, Graphics g) {
		 // Element j is raised by the sum of weights 0..j, so weights 2 and 3 draw at y-2 and y-5.
		 int total = 0;
		 for (int j=0;j<size;j++){
			 total+=this.weights[j];
			 cells[j].paint(x,y-total,g);
		}
	}
	 
	/** draws all elements of the cellstack, the top t_offset elements with an offset */
	public void drawWithOffset(int x, int y, int offsetX, int offsetY, int offY, Graphics g, int t_offset) {
	 int total = 0;
	 for (int j=0;j<size;j++){
		 total+=this.weights[j];
		 // The top t_offset elements get the offset, with offY subtracted on top of offsetY; 0
		 // offsets none, size or more offsets all.
		 if (j >= size-t_offset)	cells[j].paint(x+offsetX,y-total+offsetY-offY,g);
		 else										cells[j].paint(x,y-total,g);
	 }
	}
	
	
	/** render the top t_offset elements of the cell stack 	 */
	public void drawLast(int x, int y, Graphics g, int t_offset) {
		 int total = 0;
		 for (int j=0;j<size;j++) {
			 total+=this.weights[j];
			 if (j >= size-t_offset) {
				 cells[j].paint(x,y-total,g);
			}
		}	
	}
	
	/** returns the number of elements in the stack	 */
	public int getSize() {return this.size;}
			 
	/** returns cells array	 */
	public TileAnimation[] getCells(){return this.cells;}
	
	/** get the weight of all its elements	 */
	public int getTotalWeight(){ return this.totalWeight;	}
	 
	/** peak in stack	 */
	public TileAnimation top(){
		if (this.size>0) return this.cells[this.size-1];
		return null;
	}
	 
	 /** push an Actor on top of the stack	 */
	public void push(TileAnimation item){
		// No capacity check; item must be non-null because its model's layer is read.
		cells[this.size] = item;
		weights[this.size] = (byte) item.getModel().getLayer();
		totalWeight+=weights[this.size];
		this.size++;
	}
	 	 
	/** pop an actor from the top of the stack	 */		
	public TileAnimation pop(){
		// Returns null on an empty stack, and leaves the stack unchanged if the top slot is null.
		if (this.size-1<0) return null;
		if (cells[size-1] != null) { 
			TileAnimation popped = cells[size-1];
			totalWeight -= this.weights[size-1];
			cells[size-1] = null;
			this.weights[size-1] = 0;
			size--;
			return popped;
		}		 	
		return null;		
	 }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("r");
	}

	public static void staticSuperCleaningRoutine() {}

}
