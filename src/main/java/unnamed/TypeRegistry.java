package unnamed;

import multime.MultiME;

/**
 * Single registry of loaded types, indexed by their position in the game data; slots may hold
 * null.
 */
public class TypeRegistry {

	private static TypeRegistry instance = null;
	private ObjectList2 types;
	
	static {
		MultiME.classLoaded("k");
	}
	
	private TypeRegistry(){
		types = new ObjectList2();
	}
	
	public static TypeRegistry getInstance(){
		if (instance == null )
			instance = new TypeRegistry();
		return instance;			
	}
	
	/** returns a type from the registry, null when the index is beyond the size */
	public Sprite2 getType(int index) {
		// Only indexes at or past the added count return null; slots written by setType beyond
		// that count are not reachable here.
		if (index >= types.getSize() ) return null;
		return (Sprite2) this.types.get(index);
	}
	
	/** add a new type to the registry	 */
	public void addType(Sprite2 sprite){
		types.add(sprite);
	}
	
	/** sets a type at the specified index 	 */
	public void setType(Sprite2 type, int index){
		types.setAt(type, index);
	}

	/** releases and removes all content from the registry	 */
	public void clearAll() {
		// Walks the whole backing array rather than getSize(), so types placed by setType are
		// released too; the count is not reset.
		Object[] items = types.getItems();
		Sprite2 sprite;
		for (int j=0;j<items.length;j++){
			sprite = (Sprite2) items[j];
			if (sprite != null){				
				sprite.release();
				types.setAt(null, j);
			}
		}
	 
		sprite = null;
		items = null;
	}

	/** releases and removes all content except the specified 
	 * @param toBeKept indexes of the types to keep */
	public void clearExcept(int[] toBeKept) {
		Object[] items = types.getItems();
		Sprite2 sprite;
		for (int j=0;j<items.length;j++){
			sprite = (Sprite2) items[j];
			if (sprite != null){
				if (!isListed(j,toBeKept)){					
					sprite.release();
					types.setAt(null, j);
				}
			}
		}
	 
		sprite = null;
		items = null;
	}

	private boolean isListed(int value, int[] list) {
		boolean found = false;
		for (int j=0;j<list.length;j++){
			if (value == list[j]){
				found = true; 
				break;
			}
		}
		return found;
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("k");
		instance = null;
	}

	/**
	 * Only drops the instance, so the next getInstance starts empty; held types are not released
	 * here.
	 */
	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
	
}
