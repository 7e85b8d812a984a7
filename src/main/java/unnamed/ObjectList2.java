package unnamed;

import java.util.Enumeration;

import multime.MultiME;

/*
 * growable object list that is also its own enumeration
 */
public class ObjectList2 implements Enumeration {

	/** Object array */
	private Object[] items;

	/** number of added items, when it reaches the array length the array is doubled */
	private int size = 0;
	
	/** for enumeration */
	private int cursor;
	
	static {
		MultiME.classLoaded("m");
	}
	
	/** contstructor	 */
	public ObjectList2(int capacity){		
		items = new Object[capacity];
	}

	/** delegating constructor	  */
	public ObjectList2(){this(5);}

	/** expose array */
	public Object [] getItems(){return items;}	
	
	/** add an object */
	public void add(Object obj) {
		Object[] arr;
		// not enough space
		if (size >= items.length) { 
			// Capacity doubles, e.g. the sixth add on the default 5 gives 10; a list built with
			// capacity 0 stays at 0, so add fails.
			arr = new Object[items.length*2];
			for (int j=0; j<items.length; j++){
				arr[j] = items[j];
			}
			items = arr;			
		}
		// now add object to end
		items[size] = obj;		  
		size++;
	}
	
	/** Set an object at the given position */
	public void setAt(Object item, int pos){
		// Neither grows the array nor changes size; pos must be below the current array length.
		items[pos] = item;
	}
	
	/** returns an item from the array, null when the slot is empty */
	public Object get(int index){
		return items[index];
	}
	
	public void remove(Object item){
		int length = items.length;
		for (int j=0; j<length; j++) {
			// Only the first equal item is removed; a null item matches nothing.
			if (items[j] != null && items[j].equals(item)) {
				items[j] = null;
				// if j is last then discard
				if (j!=items.length-1) {
					// else compact to be sure
					compact();
				}
				// dec. item count
				size--;
				break;
			}
		}
	}

	// compacting items array to eliminate null values
	private void compact() {
		// Keeps length and order; items after a removed one shift down one index, so positions
		// held elsewhere go stale.
		Object[] arr = new Object[items.length];
		int idx = 0;		
		for (int i=0;i < items.length;i++) {
			if (items[i] != null) {
				arr[idx] = items[i];
				idx++;
			}
		}
		items = arr;
	}
	
	/** returns the first item in the list	  */
	public Object first(){
		// Returns slot 0 as is, null on an empty list.
		return items[0];
	}

	/** returns the last item in the list	 */
	public Object last() {
		// Scans from the array end, so an item set past size still counts.
		for (int i = items.length-1; i >= 0; i--) {
			if (items[i] != null) {
				return items[i];
			}
		}
		return null;
	}
	
	/** removes all items from the list	 */
	public void clear() {
		for (int i=0; i<items.length; i++) {
			items[i]=null;
		}
		size = 0;
	}

	/**	 * removes the item at the specified position 	 * @param index index where to remove the item 	 */
	public void removeAt(int index) {
		items[index] = null;
		size--;
		compact();
	}

	/** By making this list a enumeration you can easily match items against the list with equal's operator	 * 	 */
	public Enumeration enumerate() {
		// The list is its own enumeration with one cursor; starting a second walk resets the
		// first.
		cursor =0;
		return this;		   
	   }
	
	/** returns if the specified item is found in the list	 */
	public boolean contains(Object item){
		Enumeration enm = this.enumerate();
		Object value = null;
		while (enm.hasMoreElements()){
			value = enm.nextElement();
			if (value.equals(item)) return true;
		}
		return false;
	}
	
	/** returns the size	 */
	public int getSize(){
		return this.size;
	}
	
	// methods for the enumerator
	public boolean hasMoreElements() {	
		// Stops at the first null slot, so items after a gap are never visited.
		if ( (cursor < items.length) && items[cursor] != null ) {
			return true;
		}		
		return false;
	}


	public Object nextElement() {
		Object value =items[cursor];
		cursor++;
		return value;	
    }
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("m");
	}

	public static void staticSuperCleaningRoutine() {}
	
}
