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
	public TileType getType(int index) {
		// Only indexes at or past the added count return null; slots written by setType beyond
		// that count are not reachable here.
		if (index >= types.getSize() ) return null;
		return (TileType) this.types.get(index);
	}
	
	/** add a new type to the registry	 */
	public void addType(TileType type){
		types.add(type);
	}
	
	/** sets a type at the specified index 	 */
	public void setType(TileType type, int index){
		types.setAt(type, index);
	}

	/** releases and removes all content from the registry	 */
	public void clearAll() {
		// Walks the whole backing array rather than getSize(), so types placed by setType are
		// released too; the count is not reset.
		Object[] items = types.getItems();
		TileType type;
		for (int j=0;j<items.length;j++){
			type = (TileType) items[j];
			if (type != null){				
				type.release();
				types.setAt(null, j);
			}
		}
	}

	/** releases and removes all content except the specified 
	 * @param toBeKept indexes of the types to keep */
	public void clearExcept(int[] toBeKept) {
		Object[] items = types.getItems();
		TileType type;
		for (int j=0;j<items.length;j++){
			type = (TileType) items[j];
			if (type != null){
				if (!isListed(j,toBeKept)){					
					type.release();
					types.setAt(null, j);
				}
			}
		}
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
