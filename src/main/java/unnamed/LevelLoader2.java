package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * level loader that keeps the loaded types in the registry across calls
 * and only loads the images and types that the levels need
 */
public class LevelLoader2 extends MapLoader {

	private Game game;
	private String levelName = "";
	/** class used to look up the resources */
	private final Class resourceClass;
	
	static {
		MultiME.classLoaded("w");
	}
	
	public LevelLoader2(Game game){	
		super();	
		this.game = game;
		// Only the anchor for resource lookup; every path used starts with "/".
		this.resourceClass = (new Object()).getClass();
	}
	
	/** returns the name of the last loaded level	 */
	public String getLevelName(){
		return this.levelName;
	}
	
	/** loads the images, animations and types of the game data into the registry	 */
	public void process(int levelID) {
		DataInputStream dis = null, dis_game = null;
		try {					
			// A negative levelID skips loadMap and keeps the current entries.
			if (levelID >= 0) loadMap(levelID);
			//******************************************
			// 	IMAGE DATA
			//******************************************	
			InputStream is = MultiME.getResourceAsStream(this.resourceClass, "/images.dat","w"); 
			dis = new DataInputStream(is);
			//******************************************
			// 	GAME DATA
			//******************************************	
			InputStream is_game = MultiME.getResourceAsStream(this.resourceClass, "/game.dat","w"); 
			dis_game = new DataInputStream(is_game);
			// try to remove any images that aren't used anymore by using each type in the registry
			status = "deinit GCTS";			
			// Unneeded types are released before new images are decoded, so the gc call can
			// reclaim their images first.
			TypeRegistry.getInstance().clearExcept(entries);
			status = "GC()";
			System.gc();				
			status = "IMG START";
			int length = dis_game.readInt();
			// create for each image a new one			
			Image[] mapImages = new Image[length];
			for (int c = 0; c < length; c++ ) {
				int imageLength = dis_game.readInt();
				int ordinal = dis_game.readInt();
				status = "constr img: " + String.valueOf(c);
				// An image is decoded only when its ordinal is needed and not yet registered;
				// otherwise mapImages[c] stays null.
				if (contains(ordinal)) {
						if (TypeRegistry.getInstance().getType(ordinal) == null ) {							
								status = "constr img2: "+c+", SIZE=" + imageLength + ", fromType=" + ordinal + ", NR=" + length + ", MEM: " + Runtime.getRuntime().freeMemory();
								if (dis != null) status += ", stream ok"; else status += ", stream NULL";
								byte bufferImg[] = new byte[imageLength];
								dis.readFully(bufferImg);
								status += "CI!="+bufferImg;
								mapImages[c] = Image.createImage(bufferImg, 0, bufferImg.length);
								status +="OK";
								continue;
						} else {
							// type is already in the registry
							dis.skipBytes(imageLength);
							continue;
						}						
				} else {
					// if item is not needed skip the bytes
					mapImages[c] = null;
					dis.skipBytes(imageLength);
				}
			}
			// Only images.dat ends here; game.dat continues with the animations.
			dis.close();
			
			//******************************************
			// 	LOAD ANIMATIONS
			//******************************************	
			status = "ANIM START";
			int tempSize = dis_game.readInt();				
			// init animations
			AnimationFrames[] mapAnimations = new AnimationFrames[tempSize];
			for (int c = 0; c < tempSize; c++ ) {
				status = "constr anim:" + String.valueOf(c);
				int frames = dis_game.readInt();
				int rate = dis_game.readInt();
				int kind = dis_game.readInt();
					Image[] array = new Image[frames];
					// An animation is built only if every frame was decoded; otherwise, or for a
					// kind other than 1 or 2, its slot stays null.
					boolean ok = true;
					for (int d =0;d<frames;d++) {
						if (kind == 1) {
							array[d] = mapImages[dis_game.readInt()];	
							if (array[d]==null) ok = false;
						}
						else {
							array[d] = mapImages[dis_game.readInt()];
							if (array[d]==null) ok = false;
						}
					}
					if (ok) {
						status = "constr anim2";
						if (kind == 1)
							mapAnimations[c] = new DirectionalAnimation(array,rate);								
						else if (kind == 2)							
							mapAnimations[c] = new ImageSequence(array,rate);							
					}
			}	
					
			//******************************************
			// 	    LOAD TYPES
			//******************************************	
			tempSize = dis_game.readInt();				
			for (int c = 0; c < tempSize; c++ ) {
				status = "constr type: "+String.valueOf(c);
				int kind = dis_game.readInt();
				// The record is always read or skipped in full. Kinds 2 and 3 carry 11 ints (44
				// bytes) after the kind, other kinds 4 ints (16 bytes), matching the skip sizes.
				if (contains(c) && (TypeRegistry.getInstance().getType(c) == null))  {					
					status = "type needed: "+String.valueOf(c);
					int animationID = dis_game.readInt();	// id of the animation element (the animations are loaded first)		
					int layer = dis_game.readInt();
					boolean spawnable = isNonZero(dis_game.readInt());									
					boolean passable = isNonZero(dis_game.readInt());
					// animated tile specific
					boolean solid = false, visible = false,walkable=false,hidden=false; 
					int startFrame = 0,cost=0,layer2=0;
					if (kind == 2 || kind == 3) {
						 solid = isNonZero(dis_game.readInt());
						 visible = isNonZero(dis_game.readInt());
						 startFrame = dis_game.readInt();				 
						 cost = dis_game.readInt();
						 layer2 = dis_game.readInt();
						 walkable = isNonZero(dis_game.readInt());
						 hidden = isNonZero(dis_game.readInt());
					}
					TileType type = null;
					if (kind == 1)
						type = new  DirectionalTile((DirectionalAnimation)mapAnimations[animationID],layer,spawnable,passable);	
					else if  (kind == 2) 							
						type = new AnimatedTile((ImageSequence)mapAnimations[animationID],layer,spawnable,passable,
															solid,startFrame,walkable,visible,layer2,hidden,cost);
					else if (kind == 3) {							
						// Kind 3 uses animationID as an image table index, not an animation index.
						type = new AnimatedTile(mapImages[animationID],layer,spawnable,passable,
															solid,startFrame,walkable,visible,layer2,hidden,cost);
					}
					// On the first load, types are appended, with null for skipped ones, so
					// positions match c. setType does not raise the registry count, so getType
					// finds type c only if earlier appends reached past c.
					if (this.firstLoad) {
						status = "adding type: "+String.valueOf(c);
						TypeRegistry.getInstance().addType(type);
					}
					else {						
						status = "setting type: "+String.valueOf(c);
						TypeRegistry.getInstance().setType(type,c); 
					}
					
				} else {
					// skip data in the stream
					if (kind == 2 || kind == 3) dis_game.skipBytes(44);
					else dis_game.skipBytes(16);
					if (this.firstLoad) {
						status = "adding type NULL";
						TypeRegistry.getInstance().addType(null);
					}
				}
			}						
			// clear the 2 arrays mapAnimations/mapImages
			mapAnimations = null;
			mapImages = null;
			System.gc();
			//******************************************
		 	// 					CLOSE FILE
		 	dis_game.close();								
			// Later calls write types by index instead of appending.
			firstLoad = false;			
		}catch (Exception t){
			// status names the last step reached, locating where reading stopped; thrown
			// unchecked.
			try { dis.close(); } catch (Exception e) {}
			try { dis_game.close(); } catch (Exception e) {}
			throw LevelLoader2.<RuntimeException>throwUnchecked(new Exception("ERROR S60 LOADER: "+status+" | " + t.getMessage()));
		}
	}
	
				
	/** loads a level based on an id	*/
	public Level2 loadLevel(Level2 level, int mapID,int x, int y) {	
		DataInputStream dis = null;
		try {	
				InputStream is = MultiME.getResourceAsStream(this.resourceClass, "/map_"+mapID+".dat","w"); 
				dis = new DataInputStream(is);
				// read the size of the map
				int size = dis.readInt();
				int edge_size = dis.readInt();
				int tileSize = dis.readInt();
				this.levelName = dis.readUTF();
				if (level == null) level = new Level2(size, game, x, y);
				else level.setSize(size);	
				System.gc();
				level.setEdgeSize(edge_size);
				level.setTileSize(tileSize);
				int amountItems = 0;
				int type = 0;
				TileType t=null;
				TileAnimation tile=null;
				// create an instance of each registry type and store it in the level's cell stacks
				for (int col = 0; col < size; col++) {
					// go through the model
					for (int row = 0; row < size; row++) {
						 amountItems = dis.readInt();
						 // multiple items for each cell
						 for (int v = 0; v < amountItems; v++) {
							 type = dis.readInt();
							 // Each referenced type must be registered: an unknown one leaves tile
							 // null, push then fails reading its model, and the load ends in the
							 // catch.
							 t = TypeRegistry.getInstance().getType(type);	
							 tile = null;
							 // known version of the Actor instance
							 if (t instanceof AnimatedTile)
								tile = new SequenceAnimation((AnimatedTile)t);
							 else if (t instanceof DirectionalTile)
								tile = new ActorAnimation((DirectionalTile)t);
							// store in the cell stack
							if (level.getStack(col,row) == null) level.setStack(col,row, new CellStack(5) );
							level.getStack(col,row).push(tile);
							if ((t instanceof AnimatedTile) && (((AnimatedTile) t).isHidden()))	 level.addHidden(level.getStack(col,row));						
						}
					}
				}
				// place player
				int x_pos = dis.readInt();
				int y_pos = dis.readInt();
				int z_pos = dis.readInt();
				// z is the position within the stack; the hero must be an ActorAnimation.
				TileAnimation heroItem = itemAt(level.getStack(x_pos,y_pos),z_pos);
				if (!(heroItem instanceof ActorAnimation)) throw new Exception("can't set an non-actor component as hero");
				((ActorAnimation) heroItem).setFlipped(true);
				level.setHero((ActorAnimation) heroItem,x_pos,y_pos);
				// exits/portals
				int exits = dis.readInt();				
				for (int k=0; k<exits;k++) {
					// x,y,ordinal in position list
					x_pos = dis.readInt();
					y_pos = dis.readInt();
					z_pos = dis.readInt();
					TileAnimation item = itemAt(level.getStack(x_pos,y_pos),z_pos);
					if (item instanceof SequenceAnimation)
						level.addExit((SequenceAnimation) item);
					else throw new Exception("can't set an actor as exit-point");
				}
				// barricades
				int barricades = dis.readInt();				
				for (int k=0; k<barricades;k++) {
					// x,y,ordinal in position list
					x_pos = dis.readInt();
					y_pos = dis.readInt();
					z_pos = dis.readInt();
					TileAnimation item = itemAt(level.getStack(x_pos,y_pos),z_pos);
					if (item instanceof SequenceAnimation)
						level.addBarricade((SequenceAnimation) item);
					else throw new Exception("can't set an actor as barricade-point");
				}
				// start direction for actors
				int starts = dis.readInt();
				TileAnimation start;
				for (int j=0;j<starts;j++){
					x_pos = dis.readInt();
					y_pos = dis.readInt();
					int direction = dis.readInt();
					// Start direction always goes to the top of the stack, not to a z position.
					start = level.getStack(x_pos,y_pos).top();
					if (!(start instanceof ActorAnimation)) throw new Exception("can't set start direction for a non-actor component");
					((ActorAnimation) start).setBaseDirection(direction);
				}
				// triggerable items
				int triggers = dis.readInt();				
				for (int k=0; k<triggers;k++) {
					// x,y,ordinal of the item that the triggerItem is based on
					x_pos = dis.readInt();
					y_pos = dis.readInt();
					z_pos = dis.readInt();
					CellStack vstack = level.getStack(x_pos,y_pos);
					TileAnimation item = itemAt(vstack,z_pos);
					if (!(item instanceof SequenceAnimation)) {
						throw new Exception("can't set TriggeredItem to a non-Item component");
					}
					// x,y of the linked item, ordinal of the alternative type
					x_pos = dis.readInt();
					y_pos = dis.readInt();
					z_pos = dis.readInt();
					t = TypeRegistry.getInstance().getType(z_pos);
					// the item linked to the trigger
					SequenceAnimation linkedItem = (SequenceAnimation) level.getStack(x_pos,y_pos).top();
					int time = dis.readInt();
					TriggerItem newItem = new TriggerItem((AnimatedTile)item.getModel(),(AnimatedTile) t, linkedItem, time);
					// pop removes the top element, not the one at z; the trigger replaces the
					// parsed item only when z names the top.
					vstack.pop(); // remove the old component from the cell stack
					vstack.push(newItem); // add the animated part to the cell stack
					level.addTriggerable(vstack); // add the cell stack to the triggerable list					
				}
				/* Loading complex stuff */
				int cols,rows;
				int items = dis.readInt();
				int items_perVector;
				int[][] iVectors;
				for (int m=0;m<items;m++){
					x_pos = dis.readInt();
					y_pos = dis.readInt();
					z_pos = dis.readInt();		
					TileAnimation item = itemAt(level.getStack(x_pos,y_pos),z_pos);
					cols = dis.readInt();
					rows= dis.readInt();
					boolean forw = isNonZero(dis.readInt());
					int incH = dis.readInt();	
					int incV = dis.readInt();
					//reader the traversable-vectors list
					items_perVector = dis.readInt();
					// Each traversal vector is a pair of ints.
					iVectors = new int[items_perVector][2];
					for (int s=0;s<items_perVector;s++) {
						iVectors[s][0] = dis.readInt();
						iVectors[s][1] = dis.readInt();
					}
					// add as a traversable
					level.addComplex(x_pos,y_pos,item,cols,rows,iVectors,incH,incV,forw);
				}							
		    return level;
		} catch (Exception e) {
			// Only the map id is reported; the cause's message is not included.
			throw LevelLoader2.<RuntimeException>throwUnchecked(new Exception("error while reading the level: "+String.valueOf(mapID)));
		} finally {
			try { dis.close(); } catch (Exception e) {}
		}
	
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("w");
	}

	public static void staticSuperCleaningRoutine() {}
	
	/** throws the given exception without it being declared by the calling method */
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
