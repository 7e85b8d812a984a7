package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * LevelLoader extends TileMap to load resources for the current level
 */
public class LevelLoader extends TileMap {

    /**
     * Levels are loaded into the main canvas
     */
    private GameScreen canvas;

    /**
     * Indicates the Index of the current level
     */
    private int levelIndex;

    /**
     * The class every resource is loaded from
     */
    private final Class resourceClass;

    /**
     * A storage for the unique actor components
     */
    private static Vector components;

    static {
        MultiME.classLoaded("bl");
    }

    /**
     * LevelLoader Constructor
     *
     * @param canvas The main game canvas
     */
    public LevelLoader(GameScreen canvas) {
        super();

        this.canvas = canvas;
        // This is the same as Object.class. It only anchors the resource lookup, and every path
        // used here is absolute.
        resourceClass = new Object().getClass();
        // components is static, so constructing another loader empties the list shared through
        // getComponents().
        components = new Vector();
    }

    /**
     * Returns the index of this level
     *
     * @return The level index
     */
    public int getLevelIndex() {
        return levelIndex;
    }

    /**
     * Loads the images, animations and sprite types. A negative index skips
     * loading the map info.
     *
     * @param i The level index to load
     * @throws Exception Thrown if the data files caused an error on load
     */
    public void load(int i) throws Exception {
        DataInputStream imagesIn = null, gameIn = null;
        try {
            InputStream in;

            if (i >= 0) {
                loadMapInfo(i);
            }

            // load the graphics-file
            in = MultiME.getResourceAsStream(resourceClass, "/images.dat", "bl");
            // images.dat holds the raw image bytes back to back with no sizes of its own, so it is
            // walked in step with the size records in game.dat.
            imagesIn = new DataInputStream(in);

            // open the data-file
            in = MultiME.getResourceAsStream(resourceClass, "/game.dat", "bl");
            gameIn = new DataInputStream(in);

            // deintitialize garbage collecting thread
            status = "deinit GCTS";
            SpriteManager.getInstance().releaseAll();

            // and WILL garbage collect!
            status = "GC()";
            System.gc();

            // proceed to loading images
            status = "IMG START";
            int amountImages = gameIn.readInt();
            Image[] images = new Image[amountImages];

            // Read images
            for (int imgCounter = 0; imgCounter < amountImages; imgCounter++) {
                int fromType = 0;
                // Each image record in game.dat is a size followed by a type index. Every branch
                // below either reads or skips exactly imgSize bytes of images.dat; otherwise the
                // following images would be decoded from the wrong offset.
                int imgSize = gameIn.readInt();

                fromType = gameIn.readInt();

                status = "constr img: " + imgCounter + "";

                // An image is decoded only when containsByte accepts its type index and
                // SpriteManager holds no sprite at that index yet; otherwise its slot stays null.
                if (containsByte(fromType)) {
                    if (SpriteManager.getInstance().getSprite(fromType) == null) {
                        status = "constr img2: " + imgCounter + ", SIZE=" + imgSize + ", fromType=" + fromType + ", NR=" + amountImages + ", MEM: " + Runtime.getRuntime().freeMemory();

                        if (imagesIn != null) {
                            status += ", stream ok";
                        } else {
                            status += ", stream NULL";
                        }
                        byte[] currentImage = new byte[imgSize];
                        imagesIn.readFully(currentImage);

                        status += "CI!=" + currentImage;

                        images[imgCounter] = Image.createImage(currentImage, 0, currentImage.length);

                        status += "OK";
                    } else {
                        imagesIn.skipBytes(imgSize);
                    }
                } else {
                    images[imgCounter] = null;
                    imagesIn.skipBytes(imgSize);
                }
            }

            //close data-input-stream for images
            imagesIn.close();

            // load animations
            status = "ANIM START";
            // An animation record is an image count, a frame size and a layout, then one image index
            // per image. Each index must lie within the image table read above.
            int animationCount = gameIn.readInt();
            ImageFrames[] animations = new ImageFrames[animationCount];
            for (int a = 0; a < animationCount; a++) {
                status = "constr anim:" + a;
                int imageCount = gameIn.readInt();
                int frameSize = gameIn.readInt();
                int layout = gameIn.readInt();

                Image[] currentItems = new Image[imageCount];

                boolean allDefined = true;

                for (int imgnr = 0; imgnr < imageCount; imgnr++) {
                    if (layout == 1) {
                        currentItems[imgnr] = images[gameIn.readInt()];

                        if (currentItems[imgnr] == null) {
                            allDefined = false;
                        }
                    } else {
                        currentItems[imgnr] = images[gameIn.readInt()];
                        if (currentItems[imgnr] == null) {
                            allDefined = false;
                        }
                    }
                }

                // An animation whose images were not all decoded stays null, as does one with a
                // mode other than 1 or 2.
                if (allDefined) {
                    if (layout == 1) {
                        animations[a] = new ImageFrames(currentItems, frameSize, ImageFrames.LAYOUT_GRID);
                    } else if (layout == 2) {
                        animations[a] = new ImageFrames(currentItems, frameSize, ImageFrames.LAYOUT_SINGLE);
                    }
                }
            }

            // import SpriteType's
            int typeCount = gameIn.readInt();
            SpriteType currentType;
            int typeIndex;

            for (int a = 0; a < typeCount; a++) {
                status = "constr type: " + a;
                typeIndex = a;

                // A type record is the mode, then ani, speed and two flags (4 ints, 16 bytes).
                // Modes 2 and 3 add 7 more ints, giving 11 ints or 44 bytes. The skip sizes below
                // depend on this layout.
                int typeMode = gameIn.readInt();

                // As with images, a type is built only when containsByte accepts its index and
                // SpriteManager has nothing at that index.
                if (containsByte(typeIndex)) {
                    if (SpriteManager.getInstance().getSprite(typeIndex) == null) {
                        status = "type needed: " + a + "";

                        int ani = gameIn.readInt();
                        int speed = gameIn.readInt();
                        boolean background = isNonZero(gameIn.readInt());
                        boolean oneshot = isNonZero(gameIn.readInt());

                        boolean flippedlr = false;
                        boolean flippedtb = false;
                        boolean flipped = false;
                        boolean reverse = false;
                        int gSpeed = 0;
                        int ugSpeed = 0;
                        int ugProb = 0;

                        // load advanced SpriteType properties (animation)
                        if ((typeMode == 2) || (typeMode == 3)) {
                            flippedlr = isNonZero(gameIn.readInt());
                            flippedtb = isNonZero(gameIn.readInt());
                            gSpeed = gameIn.readInt();
                            ugSpeed = gameIn.readInt();
                            ugProb = gameIn.readInt();
                            flipped = isNonZero(gameIn.readInt());
                            reverse = isNonZero(gameIn.readInt());
                        }

                        // A mode outside 1 to 3 leaves this null, and the null is then stored like
                        // a real type.
                        currentType = null;

                        // create SpriteType
                        if (typeMode == 1) {
                            currentType = new AnimatedSpriteType(animations[ani], speed, background, oneshot);
                        } else if (typeMode == 2) {
                            currentType = new AnimatedSprite(animations[ani],
                                    speed, background, oneshot, flippedlr,
                                    gSpeed, flippedtb, ugProb, reverse, ugSpeed);
                        } else if (typeMode == 3) {
                            // Mode 3 takes ani as an index into the image table, not the animation
                            // table.
                            currentType = new AnimatedSprite(images[ani],
                                    speed, background, oneshot, flippedlr,
                                    gSpeed, flippedtb, ugProb, reverse, ugSpeed);
                        }

                        // do not override types
                        if (needsLoad) {
                            // While needsLoad is set, types are appended, so each lands at its
                            // record position. Later loads place them with setSprite() at the same
                            // index.
                            status = "adding type: " + a;
                            SpriteManager.getInstance().addSprite(currentType);
                        } else {
                            status = "setting type: " + a;
                            SpriteManager.getInstance().setSprite(currentType, typeIndex);
                        }
                    } else {
                        if ((typeMode == 2) || (typeMode == 3)) {
                            gameIn.skipBytes(4 * 11);
                        } else {
                            gameIn.skipBytes(16);
                        }

                        if (needsLoad) {
                            status = "adding type NULL";
                            // Appending null keeps the types that follow at their record index.
                            SpriteManager.getInstance().addSprite(null);
                        }
                    }
                } else {
                    if ((typeMode == 2) || (typeMode == 3)) {
                        gameIn.skipBytes(4 * 11);
                    } else {
                        gameIn.skipBytes(16);
                    }

                    if (needsLoad) {
                        status = "adding type NULL";
                        SpriteManager.getInstance().addSprite(null);
                    }
                }
            }

            // References are dropped before the collection so that images not kept by any type can
            // be freed.
            images = null;
            currentType = null;

            System.gc();

            // needsLoad is cleared only after everything succeeded. If any step throws, the next
            // load appends again.
            gameIn.close();

            // all objects where loaded
            needsLoad = false;
        } catch (Exception e) {
            // Only the cause's message survives, prefixed with the last status, which shows how
            // far loading got.
            try {
                imagesIn.close();
            } catch (Exception ce) {
            }
            try {
                gameIn.close();
            } catch (Exception ce) {
            }
            throw new Exception("ERROR S60 LOADER: " + status + " | " + e.getMessage());
        }
    }

    /**
     * Search for a component that shares this components type.
     *
     * @param i Level File Type index
     * @param type The current Sprite Type
     * @return The shared ImageCell or null
     */
    private SpriteCell findSharedComponent(int i, SpriteType type) {
        // Only components holding an AnimatedSprite are considered. The search stops at the first
        // one whose type equals the given type. It is returned unless that type is flipped, in
        // which case null is returned so the caller builds its own component.
        Enumeration enumeration = components.elements();
        SpriteCell sharedCell = null;
        SpriteType currentType = null;

        while (enumeration.hasMoreElements()) {
            SpriteCell currentCell = (SpriteCell) enumeration.nextElement();
            currentType = currentCell.getSprite();

            if (currentType instanceof AnimatedSprite) {
                if (type.equals(currentType)) {
                    if (!((AnimatedSprite) currentType).isFlipped()) {
                        sharedCell = currentCell;
                        break;
                    } else { // prevent returning of an flipped sharing face
                        sharedCell = null;
                        break;
                    }
                }
            }
        }

        return sharedCell;
    }

    /**
     * Loads the map data
     *
     * @param prevLayer The layer that was replaced with this level
     * @param level The index of the level
     * @param viewWidth Width of the canvas the board is drawn on
     * @param viewHeight Height of the canvas the board is drawn on
     * @return The current layer
     * @throws Exception If an invalid image is found
     * @throws Exception If any other exception is thrown
     */
    public Layer process(Layer prevLayer, int level, int viewWidth, int viewHeight) throws Exception {
        // Sharing is per level, so the component list is emptied before the map is read.
        components.removeAllElements();

        try {
            InputStream in = MultiME.getResourceAsStream(resourceClass, "/map_" + level + ".dat", "bl");
            DataInputStream mapIn = new DataInputStream(in);

            // The grid read below is gridSize by gridSize cells; the ammo is only handed to the
            // canvas.
            int gridSize = mapIn.readInt();
            int ammo = mapIn.readInt();
            int mapSizeHeight = mapIn.readInt();

            levelIndex = level;

            // The string is unused but must still be read to keep the stream positioned on the
            // cell data.
            if (level == 99) {
                // level 99 carries an extra string that is skipped
                mapIn.readUTF();
            }

            Layer layer;

            // init layer
            if (prevLayer == null) {
                layer = new Layer(gridSize, canvas, viewWidth, viewHeight);
            } else {
                // The previous layer is released and collected before the new one is allocated.
                prevLayer.release();
                System.gc();

                layer = new Layer(gridSize, canvas, viewWidth, viewHeight);
            }
            System.gc();
            canvas.setAmmo(ammo, false);
            // temporary storage for images
            SpriteCell currentCell = null;

            // image storage index
            int imgIndex = 0;

            /**
             * Real level loading operation
             */
            for (int x = 0; x < gridSize; x++) {
                // Each cell holds a count followed by that many sprite type indices, which are
                // pushed in file order.
                for (int y = 0; y < gridSize; y++) {
                    // read count of all images that belong to this layer-field
                    int numberImages = mapIn.readInt();

                    // do this for all images that belong to this layer-field
                    for (int imgCounter = 0; imgCounter < numberImages; imgCounter++) {
                        // read the index of the sprite type
                        int currentIndex = mapIn.readInt();

                        // get the sprite from this type index
                        SpriteType type = SpriteManager.getInstance().getSprite(currentIndex);
                        // A type index with no sprite, or a sprite of any other kind, leaves
                        // currentCell null, and that null is pushed.
                        currentCell = null;

                        // AnimatedSprite is tested first, so a type matching both checks gets an
                        // ImageComponent. These are shared, one per unflipped type, across every
                        // cell where the type occurs. Actors always get their own component.
                        if (type instanceof AnimatedSprite) {
                            // is there already a component that shares our type ?
                            SpriteCell instead = findSharedComponent(currentIndex, type);

                            if (instead == null) {
                                currentCell = new ImageComponent((AnimatedSprite) type);
                                components.addElement(currentCell);

                                imgIndex++;
                            } else { // use the known component
                                currentCell = instead;
                            }
                        } else if (type instanceof AnimatedSpriteType) {
                            currentCell = new ActorComponent((AnimatedSpriteType) type);

                            imgIndex++;
                        }

                        // check if this layer-field contains objects
                        if (layer.getCell(x, y) == null) {
                            // Stacks are created lazily, only for cells that list at least one
                            // image.
                            layer.setCell(x, y, new ItemStack(5));
                        }

                        layer.getCell(x, y).push(currentCell);

                        // store any jump-position for this cell
                        if ((type instanceof AnimatedSprite) && (((AnimatedSprite) type).isReversed())) {
                            // A cell is marked once per reversed entry, so a cell with two such
                            // sprites is passed twice.
                            layer.markReversed(layer.getCell(x, y));
                        }
                    }
                }
            }

            // import hero information
            int heroXpos = mapIn.readInt();
            int heroYpos = mapIn.readInt();
            int heroPos = mapIn.readInt();

            // search for the component
            SpriteCell cell = peekBelow(layer.getCell(heroXpos, heroYpos), heroPos);

            // The hero is found in its cell by stack position and must be an actor, otherwise
            // loading fails.
            if (!(cell instanceof ActorComponent)) {
                throw new Exception("can't set an non-actor component as hero");
            }
            ((ActorComponent) cell).setHero(true);

            // set component as hero
            layer.setHero((ActorComponent) cell, heroXpos, heroYpos);

            // import exit point positions
            int exitPointCount = mapIn.readInt();
            int exitPointX;
            int exitPointY;
            int exitPointIndex;

            for (int p = 0; p < exitPointCount; p++) {
                // get point coordinates
                exitPointX = mapIn.readInt();
                exitPointY = mapIn.readInt();

                exitPointIndex = mapIn.readInt();

                // store this information in the layer
                cell = peekBelow(layer.getCell(exitPointX, exitPointY), exitPointIndex);

                // Exit points must resolve to image components.
                if (!(cell instanceof ImageComponent)) {
                    throw new Exception("can't set an actor as exit-point");
                }
                layer.addExit((ImageComponent) cell);
            }

            // import move points
            int numberMovePoints = mapIn.readInt();

            for (int numT = 0; numT < numberMovePoints; numT++) {
                // Java evaluates arguments left to right, so the first int read becomes the first
                // argument.
                layer.addPoint(mapIn.readInt(), mapIn.readInt());
            }

            // import start direction information
            int numOfStartDirections = mapIn.readInt();

            for (int a = 0; a < numOfStartDirections; a++) {
                int xp = mapIn.readInt();
                int yp = mapIn.readInt();
                // Start directions apply to the top entry of the cell's stack, which must be an
                // actor.
                cell = layer.getCell(xp, yp).peekLast();

                if (!(cell instanceof ActorComponent)) {
                    throw new Exception("can't set start direction for a non-actor component");
                }
                ((ActorComponent) cell).setStartDirection(mapIn.readInt());
            }

            // import positions of blocked fields
            int fieldNumber = mapIn.readByte();

            // The count and both coordinates are single signed bytes, unlike the ints used
            // elsewhere, so values above 127 read as negative.
            for (int h = 0; h < fieldNumber; h++) {
                int xp = mapIn.readByte();
                int yp = mapIn.readByte();
                cell = layer.getCell(xp, yp).peekLast();

                // Only image components are marked active; other entries are left unchanged.
                if (cell instanceof ImageComponent) {
                    ((ImageComponent) cell).setActive(true);
                }
            }

            // import positions of animate-able fields
            int animateFields = mapIn.readInt();
            int animAtX;
            int animAtY;
            int animAtPos;
            ItemStack toAnimate;

            for (int n = 0; n < animateFields; n++) {
                animAtX = mapIn.readInt();
                animAtY = mapIn.readInt();
                animAtPos = mapIn.readInt();

                // get the component to animate
                toAnimate = layer.getCell(animAtX, animAtY);
                cell = peekBelow(toAnimate, animAtPos);

                // import settings for animate-able field
                int animVal1 = mapIn.readInt();
                int animVal2 = mapIn.readInt();
                boolean animHopback = isNonZero(mapIn.readInt());
                int animVal3 = mapIn.readInt();
                int animVal4 = mapIn.readInt();

                int numAnimatePoints = mapIn.readInt();
                // Each point is an x, y pair.
                int[][] animatePoints = new int[numAnimatePoints][2];

                for (int h2 = 0; h2 < numAnimatePoints; h2++) {
                    // pick coordinates of the current point
                    animatePoints[h2][0] = mapIn.readInt();
                    animatePoints[h2][1] = mapIn.readInt();
                }

                // always create a new component,
                 // never use an already shared component for a animate-able field!
                if (findSharedComponent(-1, cell.getSprite()) != null) {
                    // Every unflipped AnimatedSprite in the level already sits in components, so a
                    // private copy is made for each of them. The copy replaces the top of the
                    // stack and is not added to components, so later lookups never return it.
                    cell = new ImageComponent((AnimatedSprite) cell.getSprite());
                    toAnimate.pop();
                    toAnimate.push(cell);
                }

                // make sure all the attributes of the animate-able-block are set
                layer.placeComponent(animAtX, animAtY, cell, animVal1, animVal2,
                        animatePoints, animVal3, animVal4, animHopback);
            }

            mapIn.close();
            return layer;
        } catch (Exception e) {
            e.printStackTrace();
            // The cause is printed here, but the rethrown exception carries only the level index.
            throw new Exception("error while reading the level: " + level);
        }
    }

    /**
     * Represents a crossover between sprites
     */
    static class Transition {

        /**
         * Source for the crossover
         */
        private AnimatedSprite from;

        /**
         * Destination for the crossover
         */
        private AnimatedSprite to;

        static {
            MultiME.classLoaded("f$a");
        }

        /**
         * Transition Constructor
         *
         * @param from Source for the crossover
         * @param to Destination for the crossover
         */
        public Transition(AnimatedSprite from, AnimatedSprite to, int toX, int toY, int fromX, int fromY, int direction) {
            this.from = from;
            this.direction = direction;
            this.fromX = fromX;
            this.fromY = fromY;
            this.to = to;
            this.toX = toX;
            this.toY = toY;
        }

        /**
         * Returns the border component to jump from some position
         *
         * @return from AnimatedSprite
         */
        public AnimatedSprite getFrom() {
            return from;
        }

        /**
         * Returns the border component to jump to
         *
         * @return to AnimatedSprite
         */
        public AnimatedSprite getTo() {
            return to;
        }

        /**
         * Returns the x position to jump from
         *
         * @return The logicial x position of the jump component
         */
        public int getFromX() {
            return fromX;
        }

        /**
         * Returns the y position to jump from
         *
         * @return The logicial y position of the jump component
         */
        public int getFromY() {
            return fromY;
        }

        /**
         * Returns the x position to jump to
         *
         * @return The logicial x position from where to fetch the jump component
         */
        public int getToX() {
            return toX;
        }

        /**
         * Returns the y position to jump to
         *
         * @return The logicial y position from where to fetch the jump component
         */
        public int getToY() {
            return toY;
        }

        /**
         * Returns the direction of the jump border
         *
         * @return The jump direction
         */
        public int getDirection() {
            return direction;
        }

        /**
         * Release resources
         */
        public void clear() {
            // Only the sprite references are dropped; the coordinates and direction keep their
            // values.
            from = null;
            to = null;
        }
        private int toX;
        private int toY;
        private int fromX;
        private int fromY;
        private int direction;

        public static void staticClinitSuperClone() {
            MultiME.classLoaded("f$a");
        }

        public static void staticSuperCleaningRoutine() {
        }
    }

    /**
     * Returns the components vector
     *
     * @return The vector of all shared components
     */
    public static Vector getComponents() {
        // Returns the live list, which the next process() call empties.
        return components;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bl");
    }

    public static void staticSuperCleaningRoutine() {
        // After this, getComponents() returns null until a new LevelLoader is constructed.
        components = null;
    }
}
