/*
 * Keeps the level as a size-by-size grid indexed cells[x][y]. Each ItemStack holds at most five
 * items, and this class checks that limit before every push it makes. start() takes a snapshot of
 * the loaded stacks, and restart() rebuilds the board from that snapshot, so start() must run
 * before restart(). Each paint() call with highlight on advances one step. That step counts down
 * timers, moves the travelling components every eighth step and walks the hero, and then the frame
 * is drawn. Pickups the hero removes go into taken[][] until the canvas calls place() to put them
 * back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The board of one level: a square grid of ItemStacks that LevelLoader fills. Its paint is both
 * the game step (walking, pickups, shots, moving fields, the death delay) and the drawing of the
 * board; the canvas gets the results through its Drawable callbacks.
 */
public class Layer {

    /**
     * A pickup taken from a cell; the canvas counts its ticks down before it is placed back.
     */
    public static class Event {
        private int x;
        private int y;
        /**
         * Ticks the canvas counts down. It starts at the pickup sprite's delay.
         */
        private int ticks;

        public Event(int x, int y, int ticks) {
            this.x = x;
            this.y = y;
            this.ticks = ticks;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getTicks() {
            return ticks;
        }

        public void setTicks(int ticks) {
            this.ticks = ticks;
        }
    }

    /**
     * A component that travels along a list of cells.
     */
    private static class Mover {
        SpriteCell cell;
        int[][] points;
        boolean hopback;
        /**
         * x0, y0 is the start cell and x, y the current one. index is the position in points, with
         * -1 meaning no point reached yet. step is +1 or -1.
         */
        int x0, y0, x, y, index, step;
    }

    /** Frames a walking step lasts. */
    private static final int STEP_FRAMES = 4;

    private final int size;
    private final Drawable canvas;
    private final int viewW;
    private final int viewH;
    private ItemStack[][] cells;
    /**
     * Copies of each stack's items as first loaded. A null entry means that cell had no stack.
     */
    private SpriteCell[][][] snapshot;
    /**
     * The pickup removed from each cell, or null. place() reads it to put the pickup back.
     */
    private SpriteCell[][] taken;
    private ActorComponent hero;
    /**
     * heroX0, heroY0 keep the start cell so restart() can put the hero back.
     */
    private int heroX, heroY, heroX0, heroY0;
    private final Vector exits = new Vector();
    private final Vector points = new Vector();
    private final Vector jumps = new Vector();
    private final Vector movers = new Vector();
    private ObjectList spriteList;
    private int originX, originY;
    private int cellX, cellY, cellW, cellH;
    private Image background;
    private Image stop;
    private boolean soundEnabled = true;
    private boolean highlight = true;
    private boolean halted;
    private boolean aiming;
    /**
     * 0 means no walk. Otherwise it holds the direction code: 1 up, 2 right, 3 left, 4 down.
     */
    private int walkDirection;
    /**
     * Frames until the hero may take its next step. Walking is blocked while this is above zero.
     */
    private int walkFrames;
    /**
     * Counts down to the restart after a timeout. Zero means the hero is not dying.
     */
    private int dyingFrames;
    private int shotX, shotY, shotFrames;
    private int tensionLevel;
    private int pickupsLeft;
    private int steps;
    private String message1 = "", message2 = "";
    private int messageFrames;

    static {
        MultiME.classLoaded("bi");
    }

    public Layer(int size, Drawable canvas, int viewW, int viewH) {
        this.size = size;
        this.canvas = canvas;
        this.viewW = viewW;
        this.viewH = viewH;
        cells = new ItemStack[size][size];
        taken = new SpriteCell[size][size];
    }

    public ItemStack getCell(int x, int y) {
        return cells[x][y];
    }

    public void setCell(int x, int y, ItemStack stack) {
        cells[x][y] = stack;
    }

    public void setHero(ActorComponent hero, int x, int y) {
        this.hero = hero;
        heroX = heroX0 = x;
        heroY = heroY0 = y;
        spriteList = new ObjectList(1);
        // The list holds only the hero's sprite.
        spriteList.add(hero.getSprite());
    }

    public void addExit(ImageComponent exit) {
        exits.addElement(exit);
    }

    public void addPoint(int x, int y) {
        points.addElement(new int[] { x, y });
    }

    /**
     * Registers a jump cell: a hero entering it is carried on to the next registered one.
     */
    public void markReversed(ItemStack stack) {
        // The check keeps one entry per stack. A duplicate would make jump() count the same cell
        // twice.
        if (!jumps.contains(stack)) {
            jumps.addElement(stack);
        }
    }

    /**
     * Makes the component c at (x, y) travel over points every 8 steps, looping, or back and
     * forth when hopback is set.
     */
    public void placeComponent(int x, int y, SpriteCell c, int v1, int v2, int[][] points, int v3, int v4,
            boolean hopback) {
        Mover m = new Mover();
        m.cell = c;
        m.points = points;
        m.hopback = hopback;
        m.x0 = x;
        m.y0 = y;
        movers.addElement(m);
        // The mover begins at (x, y) with index -1, so its first move goes to points[0].
        resetMover(m);
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public void setBounds(int x, int y, int w, int h) {
        cellX = x;
        cellY = y;
        cellW = w;
        cellH = h;
    }

    public void setBackground(Image image) {
        background = image;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public Image getStop() {
        return stop;
    }

    public void setStop(Image image) {
        stop = image;
    }

    public ObjectList getSpriteList() {
        return spriteList;
    }

    /**
     * Play begins, or goes on after halt(). The first call keeps the loaded layout for restart().
     */
    public void start() {
        // Only the first call takes a snapshot and counts pickups. A resume after halt() skips
        // this, so the board is not reset.
        if (snapshot == null) {
            snapshot = new SpriteCell[size][size][];
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    if (cells[x][y] != null) {
                        snapshot[x][y] = new SpriteCell[cells[x][y].size()];
                        System.arraycopy(cells[x][y].getItems(), 0, snapshot[x][y], 0, cells[x][y].size());
                    }
                }
            }
            pickupsLeft = countPickups();
        }
        halted = false;
        canvas.chooseBackground();
    }

    /**
     * Puts the board back as it was loaded.
     */
    public void restart() {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                ItemStack stack = cells[x][y];
                if (stack != null) {
                    // Empties the stack first, so items pushed during play, such as the hero or a
                    // mover, do not stay twice.
                    while (stack.size() > 0) {
                        stack.pop();
                    }
                    for (int i = 0; i < snapshot[x][y].length; i++) {
                        stack.push(snapshot[x][y][i]);
                        if (snapshot[x][y][i] instanceof ActorComponent) {
                            ((ActorComponent) snapshot[x][y][i]).resetDirection();
                        }
                    }
                }
                // Clears every pending pickup, so a later place() will not push an old item back.
                taken[x][y] = null;
            }
        }
        heroX = heroX0;
        heroY = heroY0;
        for (int i = 0; i < movers.size(); i++) {
            resetMover((Mover) movers.elementAt(i));
        }
        pickupsLeft = countPickups();
        walkDirection = 0;
        walkFrames = 0;
        dyingFrames = 0;
        shotFrames = 0;
    }

    /** The score pickups left on the board. */
    public int getLevelScore() {
        return pickupsLeft;
    }

    public void setMessage(String line1, String line2) {
        message1 = line1;
        message2 = line2;
        // Both lines stay on screen for 40 steps, and then step() blanks them.
        messageFrames = 40;
    }

    public void setHighlight(boolean on) {
        highlight = on;
        if (!on) {
            walkDirection = 0;
        }
    }

    public void halt() {
        halted = true;
        walkDirection = 0;
    }

    public void setTensionLevel(int level) {
        tensionLevel = level;
    }

    public int getTensionLevel() {
        return tensionLevel;
    }

    /**
     * Time is up: the hero stops and, 20 frames later, the board restarts and a life is lost.
     */
    public void onTimeOut() {
        walkDirection = 0;
        dyingFrames = 20;
        if (soundEnabled) {
            canvas.playDeathSound();
        }
    }

    public void moveUp(boolean held) {
        // The held flag is ignored. Holding a key works because walkDirection stays set until
        // stopMove(), cancelMove() or halt().
        walk(1);
    }

    public void moveRight(boolean held) {
        walk(2);
    }

    public void moveLeft(boolean held) {
        walk(3);
    }

    public void moveDown(boolean held) {
        walk(4);
    }

    public void stopMove() {
        walkDirection = 0;
    }

    public void cancelMove() {
        walkDirection = 0;
    }

    public boolean isAnimating() {
        return walkFrames > 0;
    }

    public void toggleAim() {
        aiming = !aiming;
        walkDirection = 0;
    }

    public boolean isAiming() {
        return aiming;
    }

    /**
     * Spends one shot and clears an active (blocked) field in front of the hero.
     */
    public void fireAction() {
        if (halted || dyingFrames > 0 || canvas.getAmmo() <= 0) {
            return;
        }
        // The shot is spent even if the cell in front holds nothing to clear.
        canvas.setAmmo(canvas.getAmmo() - 1, soundEnabled);
        // The target is the neighbouring cell in the hero's facing direction. For example,
        // direction 2 from (3,4) targets (4,4).
        shotX = heroX + dx(hero.getDirection());
        shotY = heroY + dy(hero.getDirection());
        shotFrames = STEP_FRAMES;
        // A shot off the board or at an empty cell still uses up ammo and sets shotFrames.
        if (onBoard(shotX, shotY) && cells[shotX][shotY] != null) {
            SpriteCell top = cells[shotX][shotY].peekLast();
            if (top instanceof ImageComponent && ((ImageComponent) top).isActive()) {
                cells[shotX][shotY].pop();
            }
        }
    }

    /** True when a taken pickup may go back to the cell. */
    public boolean tryPlace(int x, int y) {
        // Returns true when nothing was taken, even though place() then does nothing. Otherwise
        // the cell needs room under five items and the hero must not be standing on it.
        return taken[x][y] == null
                || (cells[x][y].size() < 5 && (x != heroX || y != heroY));
    }

    public void place(int x, int y) {
        if (taken[x][y] != null) {
            cells[x][y].push(taken[x][y]);
            taken[x][y] = null;
        }
    }

    /**
     * One game step (unless halted or painted for the pause menu), then the board is drawn.
     */
    public void paint(Graphics g) {
        // With highlight on, the clip is replaced and the game advances. With it off, the clip is
        // only narrowed and nothing moves, so the board can be drawn behind other content.
        if (highlight) {
            g.setClip(15, 15, 146, 162);
            if (!halted) {
                step();
            }
        } else {
            g.clipRect(15, 15, 146, 162);
        }
        canvas.paintBackground(g, viewW, viewH);
        // The translate is undone before the stop image and the messages, so those are placed in
        // screen coordinates rather than board coordinates.
        g.translate(originX, originY);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (cells[x][y] != null) {
                    cells[x][y].drawAll(cellX + cellW * x, cellY + cellH * y, g);
                }
            }
        }
        if (shotFrames > 0 && background != null) {
            // For shotFrames steps after a shot, the background image covers the target cell.
            g.drawImage(background, cellX + cellW * shotX, cellY + cellH * shotY, Graphics.TOP | Graphics.LEFT);
        }
        g.translate(-originX, -originY);
        if (aiming && stop != null) {
            g.drawImage(stop, 88, 96, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xFFFFFF);
        canvas.drawText(message1, 88, 70, Graphics.TOP | Graphics.HCENTER, g);
        canvas.drawText(message2, 88, 82, Graphics.TOP | Graphics.HCENTER, g);
    }

    private void step() {
        canvas.scrollBackground(-1, -1);
        Vector shared = canvas.getItems();
        // Before anything moves this step, the shared items and the moving image components are
        // reset, and then dispose() is called on every stacked item.
        for (int i = 0; i < shared.size(); i++) {
            ((ImageComponent) shared.elementAt(i)).reset();
        }
        for (int i = 0; i < movers.size(); i++) {
            SpriteCell c = ((Mover) movers.elementAt(i)).cell;
            if (c instanceof ImageComponent) {
                ((ImageComponent) c).reset();
            }
        }
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int i = 0; cells[x][y] != null && i < cells[x][y].size(); i++) {
                    cells[x][y].getItems()[i].dispose();
                }
            }
        }
        if (shotFrames > 0) {
            shotFrames--;
        }
        if (messageFrames > 0 && --messageFrames == 0) {
            message1 = "";
            message2 = "";
        }
        // Movers advance on every eighth step. This runs before the dying check, so they keep
        // moving during the death delay.
        if (++steps % 8 == 0) {
            for (int i = 0; i < movers.size(); i++) {
                moveOn((Mover) movers.elementAt(i));
            }
        }
        if (dyingFrames > 0) {
            if (--dyingFrames == 0) {
                restart();
                canvas.loseLife();
            }
            // Returns early while dying, so the hero cannot walk until restart() has run.
            return;
        }
        if (walkFrames > 0) {
            walkFrames--;
        }
        // With a direction held, the hero steps again when walkFrames reaches zero. After a step
        // sets 4, the frames count 3, 2, 1, 0, giving one cell every four frames.
        if (walkFrames == 0 && walkDirection != 0) {
            stepHero(walkDirection);
        }
    }

    private void walk(int direction) {
        if (halted || dyingFrames > 0) {
            return;
        }
        walkDirection = direction;
        // While a step is still running, the new direction is stored, and step() makes the move
        // once walkFrames reaches zero.
        if (walkFrames == 0) {
            stepHero(direction);
        }
    }

    /**
     * Moves the hero one cell that way if it can be entered: on the board, ground at the bottom,
     * room in the stack, and on top neither an actor nor a blocked field.
     */
    private void stepHero(int direction) {
        // The hero turns to face the direction even when the move below fails, so fireAction()
        // aims that way.
        hero.setDirection(direction);
        int x = heroX + dx(direction);
        int y = heroY + dy(direction);
        // The hero can only leave a cell where it is the top item. If something was pushed on top
        // of it, it cannot move.
        if (!onBoard(x, y) || cells[heroX][heroY].peekLast() != hero) {
            return;
        }
        ItemStack to = cells[x][y];
        // The target's bottom item must have a looping sprite, which is treated as ground. A stack
        // of five is full.
        if (to == null || to.size() == 0 || to.size() >= 5 || !to.getItems()[0].getSprite().isLooping()) {
            return;
        }
        SpriteCell top = to.peekLast();
        if (top instanceof ActorComponent || (top instanceof ImageComponent && ((ImageComponent) top).isActive())) {
            return;
        }
        cells[heroX][heroY].pop();
        // A reversible image on top is a pickup. It is removed and stored so place() can restore
        // it later, and the canvas gets an Event whose ticks equal the sprite's delay.
        if (top instanceof ImageComponent && top.getSprite().isReversible()) {
            AnimatedSprite kind = (AnimatedSprite) top.getSprite();
            to.pop();
            taken[x][y] = top;
            canvas.handle((ImageComponent) top, new Event(x, y, kind.getDelay()));
            // Only pickups of kind 0 count toward the level score and the exit check.
            if (kind.getPickupKind() == 0) {
                pickupsLeft--;
                canvas.setLevelScore(pickupsLeft);
                canvas.blinkLevelScore();
            }
        }
        to.push(hero);
        heroX = x;
        heroY = y;
        walkFrames = STEP_FRAMES;
        canvas.countMove();
        // jump() can move the hero again, so the exit check below looks at the cell where the hero
        // finally lands.
        jump(to);
        // The level ends only when no kind-0 pickups are left and the hero's stack contains a
        // registered exit.
        if (pickupsLeft == 0) {
            for (int i = 0; i < cells[heroX][heroY].size(); i++) {
                if (exits.contains(cells[heroX][heroY].getItems()[i])) {
                    canvas.completeLevel();
                    return;
                }
            }
        }
    }

    /** Carries the hero from a jump cell to the next registered one that has room. */
    private void jump(ItemStack from) {
        int k = jumps.indexOf(from);
        // Tries the following jump cells in order and wraps around, never returning to the cell
        // itself. For example, with 3 cells and k = 2, it tries index 0 and then index 1. If no
        // cell has room, the hero stays put.
        for (int j = 1; k >= 0 && j < jumps.size(); j++) {
            ItemStack to = (ItemStack) jumps.elementAt((k + j) % jumps.size());
            if (to.size() < 5 && !(to.peekLast() instanceof ActorComponent)) {
                // The hero was just pushed onto from, so the pop removes the hero.
                from.pop();
                to.push(hero);
                // Stacks do not store their own coordinates, so the grid is searched for the stack
                // with the same identity.
                for (int x = 0; x < size; x++) {
                    for (int y = 0; y < size; y++) {
                        if (cells[x][y] == to) {
                            heroX = x;
                            heroY = y;
                        }
                    }
                }
                return;
            }
        }
    }

    private void resetMover(Mover m) {
        m.x = m.x0;
        m.y = m.y0;
        m.index = -1;
        m.step = 1;
    }

    private void moveOn(Mover m) {
        int next = m.index + m.step;
        // At the end of the points list, a hopback mover reverses direction. Example with 3
        // points: at index 2 with step 1, next becomes 1. If next is still out of range (no
        // hopback, or only one point), it wraps to 0.
        if (next < 0 || next >= m.points.length) {
            if (m.hopback) {
                m.step = -m.step;
                next = m.index + m.step;
            }
            if (next < 0 || next >= m.points.length) {
                next = 0;
            }
        }
        if (m.points.length == 0) {
            return;
        }
        int x = m.points[next][0];
        int y = m.points[next][1];
        ItemStack to = cells[x][y];
        // A blocked move leaves index unchanged, so the same point is tried again eight steps
        // later. The mover must also be the top item of its current stack.
        if (to == null || to.size() >= 5 || to.peekLast() instanceof ActorComponent
                || cells[m.x][m.y].peekLast() != m.cell) {
            return;
        }
        cells[m.x][m.y].pop();
        to.push(m.cell);
        m.x = x;
        m.y = y;
        m.index = next;
    }

    private int countPickups() {
        int n = 0;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int i = 0; cells[x][y] != null && i < cells[x][y].size(); i++) {
                    SpriteCell c = cells[x][y].getItems()[i];
                    if (c instanceof ImageComponent && c.getSprite().isReversible()
                            && ((AnimatedSprite) c.getSprite()).getPickupKind() == 0) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    private boolean onBoard(int x, int y) {
        return x >= 0 && y >= 0 && x < size && y < size;
    }

    private static int dx(int direction) {
        // Direction 2 is +1 on x and direction 3 is -1. Up and down do not change x.
        return direction == 2 ? 1 : direction == 3 ? -1 : 0;
    }

    private static int dy(int direction) {
        // Direction 1 is -1 on y, so rows grow downward, and direction 4 is +1.
        return direction == 1 ? -1 : direction == 4 ? 1 : 0;
    }

    /** Drops the old level's stacks before the next one is loaded. */
    public void release() {
        destroy();
    }

    public void destroy() {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (cells[x][y] != null) {
                    cells[x][y].dispose();
                }
            }
        }
        // After this the layer holds no grid. Calling paint() or start() would fail, so the next
        // level needs a new Layer.
        cells = null;
        snapshot = null;
        taken = null;
        hero = null;
        exits.removeAllElements();
        jumps.removeAllElements();
        movers.removeAllElements();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bi");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
