package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A level of EgyptQuest as LevelLoader2 fills it: a square grid of cell stacks, the hero, exits,
 * barricades, triggers and hidden cells. The hero steps from cell to cell; solid elements and
 * barricades block; a trigger shows its alternative tile and after its delay removes its linked
 * element, or uncovers the hidden cell that holds it; spawnable elements are picked up; an exit
 * ends the level.
 */
public class Level2 {

	/** timer of a trigger that has not fired */
	private static final int ARMED = -1;

	private Game game;
	private int viewW, viewH, size, edgeSize, tileSize, heroCol, heroRow, moves;
	private CellStack[][] stacks;
	private ObjectList2 hidden, exits, barricades, triggers;
	/** per trigger: ARMED, ticks left, or 0 when done */
	private int[] timers;
	private ActorAnimation hero;

	static {
		MultiME.classLoaded("q");
	}

	public Level2(int size, Game game, int viewW, int viewH) {
		this.game = game;
		this.viewW = viewW;
		this.viewH = viewH;
		setSize(size);
	}

	/** empties the level for a grid of size x size cells */
	public void setSize(int size) {
		this.size = size;
		stacks = new CellStack[size][size];
		hidden = new ObjectList2();
		exits = new ObjectList2();
		barricades = new ObjectList2();
		triggers = new ObjectList2();
		timers = new int[0];
		hero = null;
		moves = 0;
	}

	/** the row step in pixels */
	public void setEdgeSize(int px) {
		edgeSize = px;
	}

	/** the column step in pixels */
	public void setTileSize(int px) {
		tileSize = px;
	}

	public CellStack getStack(int col, int row) {
		return stacks[col][row];
	}

	public void setStack(int col, int row, CellStack s) {
		stacks[col][row] = s;
	}

	public void addHidden(CellStack s) {
		if (!hidden.contains(s)) hidden.add(s);
	}

	public void setHero(ActorAnimation hero, int col, int row) {
		this.hero = hero;
		heroCol = col;
		heroRow = row;
	}

	public void addExit(SequenceAnimation e) {
		exits.add(e);
	}

	public void addBarricade(SequenceAnimation b) {
		barricades.add(b);
	}

	/** the stack's top is the trigger */
	public void addTriggerable(CellStack s) {
		triggers.add(s.top());
		int[] t = new int[timers.length + 1];
		System.arraycopy(timers, 0, t, 0, timers.length);
		t[timers.length] = ARMED;
		timers = t;
	}

	/** moving items stay where they lie: the data fixes no rule for their motion */
	public void addComplex(int col, int row, TileAnimation item, int cols, int rows, int[][] vectors, int incH, int incV,
			boolean forward) {
	}

	public int getMoves() {
		return moves;
	}

	/** draws the visible cells, the map centred in the view */
	public synchronized void paint(Graphics g) {
		int ox = (viewW - size * tileSize) / 2, oy = (viewH - size * edgeSize) / 2;
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				CellStack s = stacks[col][row];
				if (s != null && !hidden.contains(s)) s.drawAll(ox + col * tileSize, oy + row * edgeSize, g);
			}
		}
	}

	/** advances every element and the timers of the fired triggers */
	public synchronized void tick() {
		for (int col = 0; col < size; col++) {
			for (int row = 0; row < size; row++) {
				CellStack s = stacks[col][row];
				for (int j = 0; s != null && j < s.getSize(); j++) {
					s.getCells()[j].advance();
				}
			}
		}
		for (int i = 0; i < timers.length; i++) {
			if (timers[i] > 0 && --timers[i] == 0) open(((TriggerItem) triggers.get(i)).getLinked());
		}
	}

	/** turns the hero to dir (1 up, 2 left, 3 right, 4 down) and steps there if the cell can be entered */
	public synchronized void moveHero(int dir) {
		hero.setDirection(dir);
		int col = heroCol + (dir == 2 ? -1 : dir == 3 ? 1 : 0);
		int row = heroRow + (dir == 1 ? -1 : dir == 4 ? 1 : 0);
		if (col < 0 || row < 0 || col >= size || row >= size) return;
		CellStack target = stacks[col][row];
		if (target == null || hidden.contains(target)) return;
		for (int j = target.getSize() - 1; j >= 0; j--) {
			TileAnimation e = target.getCells()[j];
			if (barricades.contains(e) && !pay(target, e)) return;
		}
		for (int j = 0; j < target.getSize(); j++) {
			TileType m = target.getCells()[j].getModel();
			if (m instanceof AnimatedTile && ((AnimatedTile) m).isSolid()) return;
		}
		TileType top = target.top().getModel();
		if (!(top instanceof AnimatedTile) || !((AnimatedTile) top).isWalkable()) return;
		for (int j = target.getSize() - 1; j >= 0; j--) {
			TileAnimation e = target.getCells()[j];
			if (e.getModel().isSpawnable() && e instanceof SequenceAnimation && game.accepts((SequenceAnimation) e)) {
				remove(target, e);
				game.addItem((SequenceAnimation) e);
			}
		}
		stacks[heroCol][heroRow].pop();
		target.push(hero);
		heroCol = col;
		heroRow = row;
		moves++;
		for (int i = 0; i < timers.length; i++) {
			TriggerItem t = (TriggerItem) triggers.get(i);
			if (timers[i] == ARMED && holds(target, t)) {
				t.toggle();
				target.recomputeWeights();
				timers[i] = Math.max(1, t.getDelay());
			}
		}
		for (int j = 0; j < target.getSize(); j++) {
			if (exits.contains(target.getCells()[j])) {
				game.onLeave();
				break;
			}
		}
		game.update();
	}

	/** opens a barricade whose cost the carried items pay; false if it stays */
	private boolean pay(CellStack s, TileAnimation barricade) {
		int cost = ((AnimatedTile) barricade.getModel()).getCost();
		if (cost <= 0 || game.inventory.getSize() < cost) return false;
		for (int n = 0; n < cost; n++) {
			game.removeItem((SequenceAnimation) game.inventory.first());
		}
		remove(s, barricade);
		barricades.remove(barricade);
		return true;
	}

	/** uncovers the hidden cell holding e, else takes e out of its cell and the barricades */
	private void open(TileAnimation e) {
		for (int col = 0; col < size; col++) {
			for (int row = 0; row < size; row++) {
				CellStack s = stacks[col][row];
				if (s != null && holds(s, e)) {
					if (hidden.contains(s)) hidden.remove(s);
					else {
						remove(s, e);
						barricades.remove(e);
					}
					return;
				}
			}
		}
	}

	private static boolean holds(CellStack s, Object e) {
		for (int j = 0; j < s.getSize(); j++) {
			if (s.getCells()[j] == e) return true;
		}
		return false;
	}

	/** takes e out of s: pops what lies above it and pushes that back */
	private static void remove(CellStack s, TileAnimation e) {
		TileAnimation[] above = new TileAnimation[s.getSize()];
		int n = 0;
		while (s.top() != e) {
			above[n++] = s.pop();
		}
		s.pop();
		while (n > 0) {
			s.push(above[--n]);
		}
		s.recomputeWeights();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("q");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
