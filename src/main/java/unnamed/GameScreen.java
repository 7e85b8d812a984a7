/*
 * Runs the game screen as a state machine: paint switches on state, draws that state's screen,
 * moves its frame counter and ends by passing this object to callSerially, whose run sleeps out
 * the rest of frameDelay and requests the next repaint, so painting itself is the frame loop. Key
 * presses are routed by state to the game, menu, language or help handlers, which mostly change
 * fields that the next paint acts on. Texts are found through an index built by loadTextBundle and
 * copied into textTable by loadTextFile. Settings persist as six string records, and the HUD is
 * redrawn piecewise through dirty flags that the setters raise and drawHud clears.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * Being Runnable lets paint pass this object to callSerially and lets startThread run it on a
 * thread.
 */
public class GameScreen extends com.telrivia.fullscreen.MotoNokiaGameActionCanvas implements Runnable, Drawable {
	/**
	 * Current level; null before the first level is built and after unloadLevel, so states that
	 * draw or stop the level must only be reached while one exists.
	 */
	protected Layer level;
	/**
	 * Created by startThread only when null; showNotify clears it so a new thread is started when
	 * the screen comes back.
	 */
	protected Thread thread;
	/**
	 * While false, the PLAYING branch of paint draws the fixed HUD images once before the level;
	 * startLevelFromMenu clears it for each new game.
	 */
	protected boolean backgroundDrawn = false;
	protected boolean paused = false;
	public static final int STATE_SPLASH = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_MENU = 4;
	public static final int STATE_OPTIONS = 5;
	public static final int STATE_LEVEL_END = 6;
	public static final int STATE_HELP = 7;
	public static final int STATE_WAIT = 8;
	public static final int STATE_LOGO = 9;
	public static final int STATE_GAME_OVER = 10;
	public static final int STATE_VICTORY = 11;
	public static final int STATE_RETURN_TO_MENU = 12;
	public static final int STATE_QUIT_TO_MENU = 13;
	public static final int STATE_LOADING = 14;
	public static final int STATE_LANGUAGE_SELECT = 15;
	public static final int STATE_INIT = 16;
	public static final int STATE_LANGUAGE_CLEAR = 17;
	public static final int STATE_LANGUAGE_APPLY = 18;
	/**
	 * Current screen, one of the STATE_ constants; paint and KEYPRESSED both dispatch on it. The
	 * constructor may switch it to LANGUAGE_SELECT.
	 */
	protected int state = STATE_LOADING;
	/**
	 * Frames that STATE_WAIT shows its panel before running pendingAction; set back to 1 after
	 * each action, so the panel is drawn once.
	 */
	private int menuHoldFrames = 1;
	protected FakeMIDlet midlet;
	protected Font font;
	/**
	 * Highlighted row of the current menu; on the language screen it instead indexes
	 * languageCodes.
	 */
	protected int selectedIndex = 0;
	/**
	 * Row highlighted at the previous drawMenu call; in pause mode drawMenu repaints the level
	 * behind that row to erase the old highlight.
	 */
	protected int lastSelectedIndex = 0;
	/**
	 * Index into soundMenuItems, also passed as the volume argument to SoundManager.play; saved as
	 * the first settings record.
	 */
	private int volumeIndex = 2;
	/**
	 * Index into controlMenuItems; 0 turns the level's sound on and any other value turns it off.
	 */
	private int sfxIndex = 0;
	private int ticks = 0;
	private final String[] mainMenuItems = new String[4];
	private final String[] soundMenuItems = new String[4];
	private final String[] controlMenuItems = new String[2];
	private final String[] settingsMenuItems = new String[5];
	private final String[] pauseMenuItems = new String[4];
	private final String[] difficultyItems = new String[3];
	private final String[] emptyItems = null;
	/**
	 * Play menu built by buildPlayMenu: three entries with a continue row first once a later level
	 * was reached, otherwise two.
	 */
	private String[] dynamicItems = new String[3];
	private String[] extraItems = null;
	private boolean levelDone = false;
	/**
	 * Work that STATE_WAIT runs after its panel: 1 starts level menuLevelSelection, 3 opens help,
	 * -1 before any choice.
	 */
	private int pendingAction = -1;
	private int menuLevelSelection = -1;
	private final int unsetValue;
	private int lastBackgroundId;
	private boolean pauseMode;
	/**
	 * Array currently shown by drawMenu; the code tells menus apart with equals, which on arrays
	 * compares identity.
	 */
	private String[] menuItems;
	private int score;
	/**
	 * Ammo captured by createLevel when a level is built and restored by resetFrameState when play
	 * restarts.
	 */
	private int savedAmmo;
	private int lives;
	private int ammo;
	/**
	 * Milliseconds added by tickRate on each tickGame call; each full 1000 is one logic step.
	 */
	private int lastLogicMs;
	private Image hudBack;
	private Image logo;
	private int hudY;
	/**
	 * Handed to the level loader by initEngine.
	 */
	private byte[] tileOrder;
	/**
	 * Completion bonus per level, indexed by currentLevel - 1, so it needs one entry for each
	 * level up to lastLevel.
	 */
	private int[] levelBonuses;
	private final int defaultLives;
	/**
	 * Frame counter inside the current state; unloadLevel sets it to -1 so the level start
	 * messages in paint are skipped.
	 */
	private int stateFrame;
	private boolean levelLoaded;
	private Image titleImage;
	private final int firstPage;
	/**
	 * First help line shown by drawHelpScreen, moved by handleHelpKey.
	 */
	private int scrollOffset;
	private int helpLineCount;
	private LevelLoader engine;
	/**
	 * Sprite id of the picture for each help page, indexed by helpPageFor; pages past its length
	 * get no picture.
	 */
	private byte[] helpPictures;
	/**
	 * First line index of each help page, read from the end of the help text file.
	 */
	private int[] pageStarts;
	/**
	 * Rises by one per logic step up to 100 and drops by 50 for a pickup of type 1; reaching 90
	 * starts the countdown in drawHud.
	 */
	private int tension;
	/**
	 * This flag and the next seven mark HUD parts that drawHud must repaint; the setters raise
	 * them and drawHud clears each after drawing.
	 */
	private boolean hudDirty;
	private boolean livesDirty;
	private boolean levelScoreDirty;
	private boolean needsRepaint;
	private boolean tensionIconDirty;
	private boolean scoreDirty;
	private boolean ammoDirty;
	private boolean fullRedraw;
	/**
	 * frameStart is taken when run begins and frameEnd after its sleep; sleepRemainder uses the
	 * pair to space frames frameDelay ms apart.
	 */
	private long frameStart;
	private long frameEnd;
	/**
	 * Pickup events queued by handle and offered to the level by tickGame until one is placed.
	 */
	private Vector pendingEvents;
	private Image tensionIcon;
	private Image arrowIcon;
	/**
	 * True while the tension countdown runs; drawHud sets it when tension reaches 90.
	 */
	private boolean warningActive;
	/**
	 * Cycles 0 to 11 in drawHud; during the warning, frames 10 and 11 hide the marker and the
	 * countdown digits, making them blink.
	 */
	private int flashFrame;
	private int lastTension;
	/**
	 * Raw key codes compared with keyCode for the two soft keys and the 5 key.
	 */
	private final int KEY_LEFT_SOFT;
	private final int KEY_RIGHT_SOFT;
	private final int KEY_NUM5;
	/**
	 * Set when settings are opened from the pause menu, so confirmSetting returns there.
	 */
	private boolean returnToPauseMenu;
	/**
	 * Animated sprite drawn on both sides of the selected menu row; rebuilt by ensureCursor.
	 */
	private ActorComponent cursor;
	private int menuTicks;
	/**
	 * Moves by 20 per drawMenu call between 100 and 220; glowDirection 0 means rising, 1 falling.
	 */
	private int glowLevel;
	private int glowDirection;
	/**
	 * Counts 0 to 3 in drawMenu; the underline beside the selected row is drawn whenever it is not
	 * 0.
	 */
	private int arrowPhase;
	private int levelScore;
	private boolean menuDirty;
	/**
	 * Makes the next drawMenu call repaint the title screen first; set by openMainMenu.
	 */
	private boolean redrawBackground;
	/**
	 * Intro shake amplitude counted down from 20 by the LOGO branch of paint; logoPhase alternates
	 * the shake direction.
	 */
	private int logoOffset;
	private int logoPhase;
	/**
	 * Menu panel bounds and layout offsets shared by drawPanel, drawMenu and drawHelpScreen.
	 */
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int headerOffset;
	private int menuPadding;
	private int arrowMargin;
	final int panelX;
	final int panelY;
	/**
	 * Width of the pause strip that drawMenu centres on screen.
	 */
	final int panelWidth;
	/**
	 * stateFrame limits of the level-end sequence in paint: score before 10, moves before 30,
	 * bonus before 50, loading text before 70; frame 80 builds the next level and frame 81 resumes
	 * play.
	 */
	byte phaseTextEnd;
	byte phaseMoveEnd;
	byte phaseBonusEnd;
	byte phaseLoadEnd;
	byte phaseReset;
	byte phaseNextLevel;
	private int moveCount;
	/**
	 * While the level score blinks it is drawn on odd values; drawHud counts it from 1 up to 20
	 * and then ends the blink.
	 */
	private int blinkPhase;
	private boolean levelScoreBlinking;
	/**
	 * Logic steps left before time runs out; set from warningDuration when the warning starts.
	 */
	private int warningCountdown;
	private int warningDuration;
	/**
	 * Furthest level started, saved with the settings; buildPlayMenu offers a continue row when it
	 * is above 1.
	 */
	private int maxLevelReached;
	/**
	 * Level the continue row starts; LEFT and RIGHT cycle it between 2 and maxLevelReached.
	 */
	private int continueLevel;
	/**
	 * Toggled from the help screen; lets GAME_B finish the level and adds a note to the title
	 * screen.
	 */
	private boolean cheatEnabled;
	/**
	 * Characters typed on the help screen, compared with the toggle sequence and cleared after
	 * more than 10.
	 */
	private String typedCode;
	/**
	 * Language in use, saved with the settings; "--" means none was loaded, which sends the
	 * constructor to language selection.
	 */
	private String languageCode;
	/**
	 * Language chosen in settings; saveSettings stores it instead of languageCode, so loadSettings
	 * reads it back when the screen is next constructed while the current texts stay loaded.
	 */
	private String languageOverride;
	private Image backgroundImage;
	private int highScore;
	private int goodCounter;
	private int badCounter;
	private int badFound;
	private int statusAlpha;
	/**
	 * Drawn on the settings and language screens; the constructor appends each language code to
	 * it.
	 */
	private String versionText;
	private int lastMenuIndex;
	public static byte cursorSpriteId;
	public static byte defaultImageId;
	private int firstLevel;
	/**
	 * Level being played, from firstLevel to lastLevel; a value past lastLevel makes startLevel
	 * show the victory screen.
	 */
	private int currentLevel;
	private final int lastLevel;
	/**
	 * Minimum milliseconds between frames, used by sleepRemainder.
	 */
	private int frameDelay;
	/**
	 * Tile chosen by chooseBackground from the four loaded tiles.
	 */
	private Image backTile;
	private Image backTile1;
	private Image backTile2;
	private Image backTile3;
	private Image backTile4;
	/**
	 * Tile offsets kept within one tile size by scrollBackground and added by paintBackground.
	 */
	private int scrollX;
	private int scrollY;
	private int tileWidth;
	private int tileHeight;
	/**
	 * Flips on every scrollBackground call so the offsets move only on every second call.
	 */
	private boolean scrollToggle;
	private int lineHeight;
	/**
	 * Number of help lines, taken from the help text file's count.
	 */
	private int helpPageCount;
	/**
	 * Set when the countdown reaches zero; stops drawHud from starting another warning until
	 * resetFrameState clears it.
	 */
	private boolean timeExpired;
	/**
	 * 0, 1 or 2; indexes difficultyItems and picks tickRate in resetFrameState.
	 */
	private int difficulty;
	private int tickRate;
	private int slowRate;
	private int normalRate;
	private int hardRate;
	/**
	 * Codes read from the language list; languageIndex is the settings screen's position in it.
	 */
	private String[] languageCodes;
	private int languageIndex;
	private final String defaultLanguage;
	private String lastAssetName;
	/**
	 * Text key to string, filled and emptied by loadTextFile and read by getText.
	 */
	private Hashtable textTable;
	private String assetVersion;
	private int[] moveSequence;
	/**
	 * Text file key to "count#path", built by loadTextBundle and read by loadTextFile.
	 */
	private Hashtable resourceIndex;
	/**
	 * Number of strings in the last text file loaded.
	 */
	private int textCount;

	static {
		// Passes "bh" to classLoaded and sets the two static sprite ids; staticClinitSuperClone
		// repeats the same steps.
		MultiME.classLoaded("bh");
		cursorSpriteId = 11;
		defaultImageId = 13;
	}

	/**
	 * Builds the screen in a fixed order: settings first, so languageCode holds the stored
	 * language or stays "--"; then sounds; then the language list, which the version text,
	 * detectLocale and updateLanguageIndex all need; then texts, images, the level loader and the
	 * frame thread.
	 */
	public GameScreen(FakeMIDlet midlet) {
		this.unsetValue = -1;
		this.lastBackgroundId = -1;
		this.pauseMode = false;
		this.menuItems = this.mainMenuItems;
		this.lastLogicMs = 0;
		this.tileOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
				12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
		this.levelBonuses = new int[]{1500, 2000, 1500, 1500, 3000, 3000, 1700,
				2000, 2700, 1800, 2500, 2500, 5000, 1700, 1500, 5500, 2500, 5000};
		this.defaultLives = 3;
		this.stateFrame = 0;
		this.levelLoaded = false;
		this.firstPage = 0;
		this.scrollOffset = 0;
		this.helpLineCount = -1;
		this.helpPictures = new byte[]{8, 16, 14, 15, 12, 21, 7, 6, 19, 10, 8};
		this.tension = 0;
		this.hudDirty = true;
		this.livesDirty = true;
		this.levelScoreDirty = true;
		this.needsRepaint = true;
		this.tensionIconDirty = true;
		this.scoreDirty = true;
		this.ammoDirty = true;
		this.fullRedraw = true;
		this.warningActive = false;
		this.flashFrame = 0;
		this.lastTension = 0;
		this.KEY_LEFT_SOFT = -6;
		this.KEY_RIGHT_SOFT = -7;
		this.KEY_NUM5 = 53;
		this.returnToPauseMenu = false;
		this.menuTicks = 0;
		this.glowLevel = 100;
		this.glowDirection = 0;
		this.arrowPhase = 0;
		this.levelScore = 0;
		this.menuDirty = true;
		this.redrawBackground = false;
		this.logoOffset = 20;
		this.logoPhase = 0;
		this.menuX = 6;
		this.menuY = 70;
		this.menuWidth = 164;
		this.menuHeight = 120;
		this.headerOffset = 62;
		this.menuPadding = 2;
		this.arrowMargin = 15;
		this.panelX = 71;
		this.panelY = 23;
		this.panelWidth = 108;
		this.phaseTextEnd = 10;
		this.phaseMoveEnd = 30;
		this.phaseBonusEnd = 50;
		this.phaseLoadEnd = 70;
		this.phaseReset = 81;
		this.phaseNextLevel = 80;
		this.moveCount = 0;
		this.blinkPhase = 1;
		this.levelScoreBlinking = false;
		this.warningCountdown = 0;
		this.warningDuration = 15;
		this.maxLevelReached = 1;
		this.continueLevel = 1;
		this.cheatEnabled = false;
		this.typedCode = "";
		this.languageCode = "--";
		this.languageOverride = null;
		this.highScore = 0;
		this.goodCounter = 0;
		this.badCounter = 0;
		this.badFound = 0;
		this.statusAlpha = 0;
		this.versionText = "N-S60v2_MiDi_v1.11";
		this.lastMenuIndex = -1;
		this.firstLevel = 1;
		this.currentLevel = 1;
		this.lastLevel = 18;
		this.frameDelay = 50;
		this.scrollX = 0;
		this.scrollY = 5;
		this.scrollToggle = false;
		this.lineHeight = 12;
		this.timeExpired = false;
		this.difficulty = 1;
		this.tickRate = 150;
		this.slowRate = 60;
		this.normalRate = 125;
		this.hardRate = 250;
		this.languageIndex = 0;
		this.defaultLanguage = "EN";
		this.textCount = 0;
		this.resourceIndex = new Hashtable();
		this.textTable = new Hashtable();
		// loadSettings ignores a missing store, leaving the defaults set above.
		this.loadSettings();
		SoundManager.getInstance().loadSounds();
		this.loadLanguageList("export.dat");
		// Appends each code, so a list of EN and DE adds "_EN_DE".
		for (int i = 0; i < this.languageCodes.length; ++i) {
			this.versionText = this.versionText + "_" + this.languageCodes[i];
		}

		// With no stored language only the language names are loaded and the selection screen is
		// shown; otherwise all menu texts load and LOADING leads into initEngine.
		if (this.languageCode.equals("--")) {
			this.detectLocale();
			this.loadTextBundle("export", this.languageCode);
			this.loadTextFile("TEXT_Lang", true);
			this.state = STATE_LANGUAGE_SELECT;
		} else {
			this.loadMenuTexts();
			this.state = STATE_LOADING;
		}

		this.updateLanguageIndex();
		this.midlet = midlet;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.lives = this.defaultLives;
		// The bottom 28 pixels hold the HUD strip; drawHud and drawBackgroundRegion place their
		// drawing against hudY.
		this.hudY = this.getHeight() - 28;
		this.engine = new LevelLoader(this);

		try {
			// Only this call can throw here and skip the rest; loadImage returns null instead of
			// throwing.
			this.backgroundImage = MultiME.createImage("/blitz_complete2.png", "bh");
			this.backTile3 = loadImage("BACK3");
			this.backTile2 = loadImage("BACK2");
			this.backTile1 = loadImage("BACK1");
			this.backTile4 = loadImage("BACK4");
			this.logo = loadImage("LOGO");
			this.titleImage = loadImage("TITLE");
			this.tensionIcon = loadImage("KEFF");
			this.arrowIcon = loadImage("ARROW");
			this.hudBack = loadImage("HUDBACK");
		} catch (Exception e) {
		}

		// startThread begins the frame loop, and startNewGame then sets score, lives and level to
		// their starting values.
		this.startThread();
		this.pendingEvents = new Vector();
		this.startNewGame();
	}

	private void updateLanguageIndex() {
		this.languageIndex = 0;

		// Counts the entries before the first match, ending at languageCodes.length when none
		// matches; codes {EN, DE, FR} with code FR give 2.
		for (int i = 0;
			 i < this.languageCodes.length && !this.languageCodes[i]
					 .equals(this.languageCode);
			 ++i) {
			++this.languageIndex;
		}

	}

	private void detectLocale() {
		// The device locale is used only if it exactly equals a listed code; a value with a region
		// such as EN-US does not match, and a null locale also falls back to EN.
		this.languageCode = System.getProperty("microedition.locale");
		if (this.languageCode != null) {
			this.languageCode = this.languageCode.toUpperCase();
		}

		this.selectedIndex = 0;
		boolean found = false;

		for (int i = 0; i < this.languageCodes.length; ++i) {
			if (this.languageCodes[i].equals(this.languageCode)) {
				found = true;
				break;
			}

			++this.selectedIndex;
		}

		// selectedIndex is left on the chosen code for the selection screen; if EN is missing too
		// it ends at languageCodes.length.
		if (!found) {
			this.languageCode = "EN";
			this.selectedIndex = 0;

			for (int i = 0; i < this.languageCodes.length &&
			!this.languageCodes[i].equals("EN"); ++i) {
				++this.selectedIndex;
			}
		}

	}

	private void loadMenuTexts() {
		this.loadTextBundle("export", this.languageCode);
		this.loadTextFile("TEXT_Other", true);
		this.loadTextFile("TEXT_Perm", true);
		this.loadTextFile("TEXT_Help", true);
		// helpPageCount must be read right after TEXT_Help, since getTextCount reports the last
		// file loaded.
		this.helpPageCount = this.getTextCount();
		this.loadTextFile("TEXT_Game", true);
		this.loadTextFile("TEXT_Lang", true);
		this.setMenuTexts(true);
	}

	private void loadLanguageList(String fileName) {
		try {
			// The resource "/<name>.lang" holds a one-byte count and that many UTF strings, so
			// "export.dat" opens "/export.dat.lang". An error after the count leaves later entries
			// null; an earlier one leaves the field unchanged.
			InputStream in = MultiME.getResourceAsStream
					((new Object()).getClass(), "/" + fileName + ".lang",
							"bh");
			DataInputStream din = new DataInputStream(in);
			byte count = din.readByte();
			this.languageCodes = new String[count];

			for (int j = 0; j < count; ++j) {
				this.languageCodes[j] = din.readUTF();
			}

			din.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean hasLanguage(String language) {
		for (int i = 0; i < this.languageCodes.length; ++i) {
			if (this.languageCodes[i].equals(language)) {
				return true;
			}
		}

		return false;
	}

	private void startNewGame() {
		// resetFrameState runs first, then score, lives and level return to their starting values.
		this.resetFrameState();
		this.setScore(0);
		this.setLives(this.defaultLives);
		this.currentLevel = this.firstLevel;
	}

	public void initEngine() {
		// Hands tileOrder to the loader and builds the cursor before moving to the logo; if
		// anything throws, state stays INIT and paint calls this again next frame.
		try {
			this.engine.setData(this.tileOrder);
			this.ensureCursor();
			this.state = STATE_LOGO;
		} catch (Exception e) {
		}

	}

	private void resetFrameState() {
		// Called when a game starts and whenever play resumes at phaseReset, readying the HUD and
		// the per-attempt counters.
		this.markAllDirty();
		this.lastLogicMs = 0;
		this.moveCount = 0;
		this.tension = 0;
		if (this.level != null) {
			this.levelScore = this.level.getLevelScore();
		}

		// Restores ammo to the count held at level start, undoing pickups made before a lost life.
		this.ammo = this.savedAmmo;
		this.timeExpired = false;
		// A larger tickRate reaches the one-second step sooner, so tension rises fastest at
		// difficulty 2 (250), then 1 (125), then 0 (60).
		if (this.difficulty == 2) {
			this.tickRate = this.hardRate;
		} else if (this.difficulty == 1) {
			this.tickRate = this.normalRate;
		} else {
			this.tickRate = this.slowRate;
		}

	}

	private void ensureCursor() {
		try {
			// Rebuilds the cursor when it is missing or its sprite or image is gone; createLevel
			// clears it, so the next openMainMenu builds a fresh one. On error the cursor stays
			// null and drawMenu draws none.
			if (this.cursor == null ||
			SpriteManager.getInstance().getSprite(cursorSpriteId) == null ||
			this.cursor.getImage() == null) {
				SpriteType sprite = SpriteManager.getInstance()
						.getSprite(cursorSpriteId);
				this.cursor = new ActorComponent((AnimatedSpriteType) sprite);
			}
		} catch (Exception e) {
		}

	}

	private void setMenuTexts(boolean add) {
		// With add, loads TEXT_Menu and copies its entries into the menu arrays; without it,
		// removes those keys from textTable and clears the arrays. The pause menu reuses key MM2
		// as its settings row.
		if (add) {
			this.loadTextFile("TEXT_Menu", true);
			this.mainMenuItems[0] = this.getText("MM1");
			this.mainMenuItems[1] = this.getText("MM2");
			this.mainMenuItems[2] = this.getText("MM3");
			this.mainMenuItems[3] = this.getText("MM4");
			this.soundMenuItems[0] = this.getText("SM1");
			this.soundMenuItems[1] = this.getText("SM2");
			this.soundMenuItems[2] = this.getText("SM3");
			this.soundMenuItems[3] = this.getText("SM4");
			this.controlMenuItems[0] = this.getText("CM1");
			this.controlMenuItems[1] = this.getText("CM2");
			this.difficultyItems[0] = this.getText("DM1");
			this.difficultyItems[1] = this.getText("DM2");
			this.difficultyItems[2] = this.getText("DM3");
			this.settingsMenuItems[0] = this.getText("OM1");
			this.settingsMenuItems[1] = this.getText("OM2");
			this.settingsMenuItems[2] = this.getText("OM3");
			this.settingsMenuItems[3] = this.getText("OM4");
			this.settingsMenuItems[4] = this.getText("P1");
			this.pauseMenuItems[0] = this.getText("IM1");
			this.pauseMenuItems[1] = this.getText("IM2");
			this.pauseMenuItems[2] = this.getText("MM2");
			this.pauseMenuItems[3] = this.getText("IM3");
			this.buildPlayMenu(false);
		} else {
			this.loadTextFile("TEXT_Menu", false);

			int j;
			for (j = 0; j < this.mainMenuItems.length; ++j) {
				this.mainMenuItems[j] = null;
			}

			for (j = 0; j < this.soundMenuItems.length; ++j) {
				this.soundMenuItems[j] = null;
			}

			for (j = 0; j < this.controlMenuItems.length; ++j) {
				this.controlMenuItems[j] = null;
			}

			for (j = 0; j < this.settingsMenuItems.length; ++j) {
				this.settingsMenuItems[j] = null;
			}

			for (j = 0; j < this.pauseMenuItems.length; ++j) {
				this.pauseMenuItems[j] = null;
			}

			for (j = 0; j < this.dynamicItems.length; ++j) {
				this.dynamicItems[j] = null;
			}
		}

	}

	private void markAllDirty() {
		// Forces every HUD part to be drawn on the next drawHud.
		this.hudDirty = true;
		this.livesDirty = true;
		this.levelScoreDirty = true;
		this.needsRepaint = true;
		this.tensionIconDirty = true;
		this.scoreDirty = true;
		this.fullRedraw = true;
		this.ammoDirty = true;
	}

	private int helpPageFor(int line) {
		int count = 0;

		// Counts the page starts at or below line, which gives the help page containing that
		// line. Starts {0, 5, 9} and line 6 give 2.
		for (int k = this.pageStarts.length, i = 0;
			 i < k && line >= this.pageStarts[i]; ++i) {
			++count;
		}

		return count;
	}

	private void unloadLevel() {
		// Needs a level. Sound stops and queued pickups go before the level is destroyed;
		// stateFrame -1 keeps the start messages in paint from running and levelLoaded false lets
		// the next level play its start sound.
		SoundManager.getInstance().stopAll();
		this.pendingEvents.removeAllElements();
		this.stateFrame = 0;
		this.needsRepaint = true;
		this.level.destroy();
		this.level = null;
		System.gc();
		this.stateFrame = -1;
		this.levelLoaded = false;
	}

	private void startLevel(int level) {
		// Three outcomes: past lastLevel with lives left shows victory, a valid level with lives
		// builds it, and no lives gives game over. With lastLevel 18, level 19 and 2 lives shows
		// victory; level 5 with 0 lives shows game over.
		if (level > this.lastLevel && this.lives > 0) {
			this.unloadLevel();
			this.state = STATE_VICTORY;
			this.stateFrame = 0;
		} else if (level <= this.lastLevel && this.lives > 0) {
			this.createLevel(level);
			// A new furthest level is saved at once, so the continue row survives a restart.
			if (level <= this.lastLevel && level > this.maxLevelReached) {
				this.maxLevelReached = level;
				this.saveSettings();
			}
		} else {
			this.unloadLevel();
			this.state = STATE_GAME_OVER;
			this.stateFrame = 0;
		}

		// Only a built level gets the stop image, and only if it has none yet.
		if (this.level != null && this.level.getStop() == null) {
			this.level.setStop(loadImage("STOP"));
		}

		this.startThread();
	}

	private void createLevel(int level) {
		try {
			// Dropping the cursor and collecting garbage frees memory before the level loads.
			this.cursor = null;
			System.gc();
			// The loader receives the previous level object and the screen size; errors are
			// swallowed, and setBounds below needs the level to exist.
			this.level = this.engine
					.process(this.level, level,
							this.getWidth(),
							this.getHeight());
			this.level.setOrigin(-5, 13);

			try {
				this.level.setBackground(this.backgroundImage);
			} catch (Exception e) {
			}

			// sfxIndex 0 means sound on, any other value off.
			if (this.sfxIndex == 0) {
				this.level.setSoundEnabled(true);
			} else {
				this.level.setSoundEnabled(false);
			}
		} catch (Exception e) {
		}

		this.needsRepaint = true;
		// Ammo held when the level starts is kept so resetFrameState can restore it when the
		// level is replayed.
		this.savedAmmo = this.ammo;
		this.level.setBounds(64, 28, 14, 14);
	}

	private void drawMenu(Graphics g) {
		// Outside pause mode the panel is repainted over the title screen; in pause mode a slice
		// of the level is repainted and the pause panel drawn over it. Then each row is drawn with
		// its value suffix, the selected one highlighted.
		if (this.redrawBackground) {
			this.drawSplash(g);
			this.redrawBackground = false;
		}

		if (!this.pauseMode) {
			this.drawPanel(g);
		} else if (this.pauseMode) {
			this.level.setHighlight(false);
			g.setClip(0, 0, this.getWidth(),
					this.getHeight());
			// Repaints only the level strip behind the previously highlighted row, erasing that
			// highlight; for lastSelectedIndex 2 the strip starts at y 23 + 62 + 20 - 1 = 104 and
			// is 10 pixels high.
			g.clipRect((this.getWidth() - this.panelWidth) / 2,
					   23 + this.headerOffset + 10 * this.lastSelectedIndex - 1,
					   this.panelWidth, 10);
			this.level.paint(g);
			// Translating by the negated current offset puts the origin back at the screen corner
			// after the level paint.
			g.translate(g.getTranslateX() * -1, g.getTranslateY() * -1);
			int panelLeft = (this.getWidth() - this.panelWidth) / 2;
			g.setClip(panelLeft, 78, this.panelWidth, 71);
			this.fillPanel(panelLeft, 78, this.panelWidth, 71, g, 1132936);
			this.fillPanel(panelLeft, 78, this.panelWidth - 1, 70, g, 1132936);
			this.fillPanel(panelLeft, 78, this.panelWidth, 14, g, 8229288);
			g.setColor(16777215);
			this.level.setHighlight(true);
			// getFrame(0, 2) and getFrame(0, 3) of the level's first sprite are drawn on either
			// side of the pause title.
			Image leftImage = ((AnimatedSpriteType) this.level.getSpriteList()
					.first()).getFrame(0, 2);
			g.setClip(24, 65, 25, 17);
			g.drawImage(leftImage, 24, 65, 20);
			Image rightImage = ((AnimatedSpriteType) this.level.getSpriteList().first())
					.getFrame(0, 3);
			g.setClip(130, 65, 25, 17);
			g.drawImage(rightImage, 129, 65, 20);
			g.setClip(0, 0, this.getWidth(),
					this.getHeight());
			g.setFont(this.font);
			g.setColor(14605330);
			g.drawString(this.getText("PAU"),
					this.getWidth() / 2, 80, 17);
		}

		g.setFont(this.font);
		// Rows start 27 pixels below menuY and move down lineHeight per drawn row, so with
		// lineHeight 12 the third row is at menuY + 51; the hidden language row takes no space.
		int height = 27;

		for (int j = 0; j < this.menuItems.length; ++j) {
			// the language entry is hidden while paused
			if (!this.menuItems.equals(this.settingsMenuItems) ||
				!this.pauseMode || j != 3) {
				// label gives the width used to place the underline; the suffix rules are repeated
				// below for the drawn text.
				String label = this.menuItems[j];
				// The three-entry play menu shows the continue level after its first row, such as
				// "(4)".
				if (this.menuItems.equals(this.dynamicItems) && j == 0 && this.dynamicItems.length == 3) {
					label = label + " (" + this.continueLevel + ")";
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 0) {
					label = label + this.soundMenuItems[this.volumeIndex];
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 1) {
					label = label + this.controlMenuItems[this.sfxIndex];
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 2) {
					label = label + this.difficultyItems[this.difficulty];
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 3) {
					label = label +
						 this.getText("L_" + this.languageCodes[this.languageIndex]);
				} else if (this.menuItems
						.equals(this.pauseMenuItems) && j == 1 && this.lives < 2) {
					// With one life left the restart row reads ENDG, since restarting through
					// loseLife then ends the game.
					label = this.getText("ENDG");
				}

				int labelWidth = this.font.stringWidth(label);
				// startX centres the label; the underline runs from the left margin to just before
				// the text and from just after it to the right margin.
				int startX = (this.getWidth() - labelWidth) / 2;
				if (j == this.selectedIndex) {
					// pulses the highlight colour between 100 and 220
					if (this.glowDirection == 0) {
						// Each call moves glowLevel by 20, turning at 220 and 100: 100, 120, ...
						// 220, 200, ... 100.
						this.glowLevel += 20;
						if (this.glowLevel >= 220) {
							this.glowDirection = 1;
						}
					} else {
						this.glowLevel -= 20;
						if (this.glowLevel <= 100) {
							this.glowDirection = 0;
						}
					}

					// Outside pause mode the cursor is drawn facing each way on both sides of the
					// row; in pause mode the row is only recoloured.
					if (!this.pauseMode && this.cursor != null) {
						this.cursor.setDirection(2);
						this.cursor.draw(this.menuX + this.menuPadding,
										 this.menuY + height - 4, g);
						this.cursor.setDirection(3);
						this.cursor.draw(this.menuX + this.menuWidth -
										 this.menuPadding -
										 this.cursor.getImage().getWidth(),
										 this.menuY + height - 4, g);
						this.cursor.dispose();
						int frame = this.cursor.getImageIndex();
						int lineOffset = 0;
						// Frame 0 of the cursor lowers the underline by one pixel, so it bobs with
						// the animation.
						switch (frame) {
							case 0:
								lineOffset = 1;
								break;
							default:
								break;
						}

						g.setColor(this.glowLevel, this.glowLevel, 10);
						if (this.arrowPhase != 0) {
							g.drawLine(this.menuX + this.arrowMargin,
									   this.menuY + height - 1 + 6 + lineOffset,
									   this.menuX + startX - 6,
									   this.menuY + height - 1 + 6 + lineOffset);
							int lineStart = this.menuX + startX + this.font
									.stringWidth(label) - 6;
							g.drawLine(lineStart,
									   this.menuY + height - 1 + 6 + lineOffset,
									   this.menuX + this.menuWidth -
									   this.arrowMargin,
									   this.menuY + height - 1 + 6 + lineOffset);
						}

						// arrowPhase counts 0 to 3, so the underline shows on three frames out of
						// four.
						++this.arrowPhase;
						if (this.arrowPhase >= 4) {
							this.arrowPhase = 0;
						}

						// The selected settings row adds a hint under the rows: ULR for rows 0 to
						// 2 and two CTE lines for the language row; the version string goes at the
						// top.
						if (this.menuItems.equals(this.settingsMenuItems)) {
							g.setColor(8759716);
							if (j != 0 && j != 1 && j != 2) {
								if (j == 3) {
									g.drawString(this.getText("CTE"),
											this.getWidth() / 2,
											this.menuY + this.menuHeight - 29, 17);
									g.drawString(this.getText("CTE2"),
											this.getWidth() / 2,
											this.menuY + this.menuHeight - 17, 17);
								}
							} else {
								g.drawString(this.getText("ULR"),
										this.getWidth() / 2,
										this.menuY + this.menuHeight - 29, 17);
							}

							g.setColor(2082327);
							g.drawString(this.versionText,
									this.getWidth() / 2,
									this.menuY + 9, 17);
						} else if (this.menuItems
								.equals(this.dynamicItems) && j == 0 && this.menuItems.length == 3) {
							g.setColor(8759716);
							g.drawString(this.getText("ULR"),
									this.getWidth() / 2,
									this.menuY + this.menuHeight - 29, 17);
						} else if (this.menuItems.equals(this.mainMenuItems)) {
							// On the main menu the stored high score is shown under the rows.
							g.setColor(14314505);
							g.drawString(this.getText("REC") + ": " +
										 this.highScore,
										 this.getWidth() / 2,
										 this.menuY + this.menuHeight - 15, 17);
						}

						g.setColor(this.glowLevel, this.glowLevel, 10);
					} else {
						g.setColor(65484);
					}
				} else {
					g.setColor(16777215);
				}

				// Draws the row with the same suffixes that were added to label above.
				if (this.menuItems.equals(this.dynamicItems) && j == 0 && this.dynamicItems.length == 3) {
					g.drawString(this.menuItems[j] + " (" +
								 this.continueLevel + ")",
								 this.getWidth() / 2,
								 this.menuY + height, 17);
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 0) {
					g.drawString(this.menuItems[j] +
								 this.soundMenuItems[this.volumeIndex],
								 this.getWidth() / 2,
								 this.menuY + height, 17);
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 1) {
					g.drawString(this.menuItems[j] +
								 this.controlMenuItems[this.sfxIndex],
								 this.getWidth() / 2,
								 this.menuY + height, 17);
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 2) {
					// The difficulty row, which navigation skips in the paused settings, gets its
					// own colour while paused.
					if (this.pauseMode) {
						g.setColor(13660693);
					}

					g.drawString(this.menuItems[j] +
								 this.difficultyItems[this.difficulty],
								 this.getWidth() / 2,
								 this.menuY + height, 17);
				} else if (this.menuItems
						.equals(this.settingsMenuItems) && j == 3) {
					g.drawString(this.menuItems[j] +
								 this.getText("L_" + this.languageCodes[this.languageIndex]),
								 this.getWidth() / 2,
								 this.menuY + height, 17);
				} else if (this.menuItems
						.equals(this.pauseMenuItems) && j == 1 && this.lives < 2) {
					g.drawString(this.getText("ENDG"),
								 this.getWidth() / 2,
								 this.menuY + height, 17);
				} else {
					g.drawString(this.menuItems[j],
								 this.getWidth() / 2,
								 this.menuY + height, 17);
				}

				height += this.lineHeight;
			}
		}

		this.lastSelectedIndex = this.selectedIndex;
	}

	private void drawPanel(Graphics g) {
		// If the clip still covers the whole screen it is narrowed to the menu panel, so the title
		// redraw below only touches the panel area.
		if (g.getClipWidth() == this.getWidth()
				&& g.getClipHeight() == this.getHeight()) {
			g.setClip(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
		}

		this.drawSplash(g);
		g.setColor(480552);
		g.fillRect(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
		g.setColor(1028949);
		g.drawRect(this.menuX, this.menuY, this.menuWidth - 1,
				   this.menuHeight - 1);
	}

	private void fillPanel(int x, int y, int width, int height, Graphics g,
						   int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	private void drawWaitPanel(Graphics g) {
		this.drawPanel(g);
		g.setFont(this.font);
		g.setColor(16777215);
		g.drawString("- " + this.getText("PSB") + " -",
					 this.getWidth() / 2,
					 this.menuY + 10, 17);
		// The message under the wait title depends on pendingAction: 1 for starting a level, 3 for
		// loading help.
		if (this.pendingAction == 1) {
			g.drawString(this.getText("UT1") + " " + this.getText("UT11"),
						 this.getWidth() / 2,
						 this.menuY + 25, 17);
			g.drawString(this.getText("UT2"),
						 this.getWidth() / 2,
						 this.menuY + 25 + this.lineHeight, 17);
			g.drawString(this.getText("UT3"),
						 this.getWidth() / 2,
						 this.menuY + 25 + this.lineHeight + this.lineHeight,
						 17);
		} else if (this.pendingAction == 3) {
			g.drawString(this.getText("LOAD") + " " + this.getText("HELP"),
						 this.getWidth() / 2,
						 this.menuY + 25, 17);
		}

	}

	private void drawHelpScreen(Graphics g) {
		// Shows up to seven lines from scrollOffset with the picture of the page holding the top
		// line; the picture area is left alone while that picture stays the same.
		int pageIndex = this.scrollOffset;
		int y = 7;
		int index = this.helpPageFor(pageIndex);
		byte id = -1;
		// An index past helpPictures means that page has no illustration.
		if (index <= this.helpPictures.length - 1) {
			id = this.helpPictures[index];
		}
		g.setClip(0, 0, this.getWidth(),
				this.getHeight());

		// the illustration is only redrawn when the page's picture changes
		if (id != this.lastBackgroundId) {
			// A new picture id repaints the whole panel and draws the sprite, using frame (0, 2)
			// for animated sprites; id -1 draws no picture.
			g.clipRect(this.menuX, this.menuY, this.menuWidth,
					   this.menuHeight);
			this.drawPanel(g);
			this.lastBackgroundId = id;
			if (this.lastBackgroundId != -1) {
				SpriteType img = SpriteManager.getInstance()
						.getSprite(this.lastBackgroundId);
				if (img instanceof AnimatedSpriteType) {
					g.drawImage(((AnimatedSpriteType) img)
										.getFrame(0, 2), this.menuX,
								this.menuY + y, 20);
				} else {
					g.drawImage(img.getImage(), this.menuX,
								this.menuY + y, 20);
				}
			}
		} else {
			// With the same picture the clip starts 23 pixels right and 7 down, so only the text
			// area is cleared.
			g.clipRect(this.menuX + 23, this.menuY + 7, this.menuWidth,
					   this.menuHeight);
			this.drawPanel(g);
		}

		g.setClip(0, 0, this.getWidth(),
				this.getHeight());
		g.setFont(this.font);
		g.setColor(16777215);

		// Keys H0, H1 and so on give the lines; rows past helpPageCount are not drawn.
		for (int j = 0; j < 7; ++j) {
			if (j + this.scrollOffset < this.helpPageCount) {
				this.drawText(this.getText("H" + (j + this.scrollOffset)),
							  this.menuX + 23, this.menuY + y, 20, g);
				y += this.lineHeight;
			}
		}

		g.setColor(7201982);
		g.drawString("<" + this.getText("P1") + "> " +
					 this.getText("UPD"), this.menuX + 4,
					 this.menuY + this.menuHeight - this.font.getHeight() - 3,
					 20);
	}

	public void paint(Graphics g) {
		// Play is drawn only while a thread object exists; otherwise PLAYING matches no branch and
		// only the final callSerially runs.
		if (this.thread != null && this.state == STATE_PLAYING) {
			// The HUD frame images are drawn once per game; later frames redraw only the parts
			// flagged dirty.
			if (!this.backgroundDrawn) {
				System.gc();
				Image hud = loadImage("HUDLEFT");
				hud.getHeight();
				g.drawImage(hud, 0, 15, 20);
				g.setClip(0, 0, this.getWidth(),
						this.getHeight());
				Image hudTop = loadImage("HUDTOP");
				g.drawImage(hudTop, 0, 0, 20);
				// The left HUD image is drawn again at x 161, under the top image, for the right
				// edge.
				g.drawImage(hud, 161, hudTop.getHeight(), 20);

				try {
					g.drawImage(MultiME.createImage("/6600.png", "bh"), 0, 0, 20);
				} catch (Exception e) {
				}

				this.drawBackgroundRegion(g, 0, 0,
						this.getWidth(),
						this.getHeight());
				this.backgroundDrawn = true;
				System.gc();
			}

			// Logic advances once per painted frame, so its speed follows the frame rate.
			this.tickGame();
			if (this.levelScoreBlinking) {
				this.needsRepaint = true;
				this.levelScoreDirty = true;
			}

			if (this.needsRepaint || this.warningActive) {
				this.drawHud(g);
			}

			if (this.level != null) {
				this.level.paint(g);
			}

			g.setColor(15063861);
			g.setFont(this.font);
			// For stateFrame 0 to 14 the level shows its number and difficulty, with the start
			// sound on the first of these frames; 15 to 29 show the level's top score and bonus;
			// from 30 no message is set.
			if (this.stateFrame >= 0 && this.stateFrame < 15) {
				if (!this.levelLoaded) {
					this.playSound(SoundManager.SOUND_START);
					this.levelLoaded = true;
				}

				String message = this.getText("LV") + " " + this.currentLevel + " " +
					   this.getText("GO");
				this.level.setMessage(message,
									  this.getText("OM3") + " " + this.difficultyItems[this.difficulty]);
				++this.stateFrame;
			} else if (this.stateFrame >= 15 && this.stateFrame < 30) {
				int levelScore = this.level.getLevelScore();
				this.level.setMessage(this.getText("TOP") + ": " +
									  levelScore,
									  this.getText("BON") + ": " +
									  this.levelBonuses[this.currentLevel -
														1]);
				++this.stateFrame;
			}
		} else if (this.state == STATE_VICTORY) {
			// Shows five ending lines until stateFrame passes 100, then moves to game over.
			g.setClip(0, 0, this.getWidth(),
					this.getHeight());
			g.setColor(0);
			g.fillRect(14, 64, 148, 116);
			++this.stateFrame;
			g.setColor(16777215);
			g.setFont(this.font);
			g.drawString(this.getText("E1"), this.getWidth() / 2, 80, 17);
			g.drawString(this.getText("E2"), this.getWidth() / 2,
						 80 + this.lineHeight, 17);
			g.drawString(this.getText("E3"), this.getWidth() / 2,
						 80 + this.lineHeight * 2, 17);
			g.drawString(this.getText("E4"), this.getWidth() / 2,
						 80 + this.lineHeight * 3, 17);
			g.drawString(this.getText("E5"), this.getWidth() / 2,
						 80 + this.lineHeight * 4, 17);
			if (this.stateFrame > 100) {
				this.state = STATE_GAME_OVER;
				this.stateFrame = 0;
			}
		} else if (this.state == STATE_GAME_OVER) {
			// Frames 0 to 100 show the score and, while it beats the record, a new-record line; on
			// frame 101 the record is saved and the menu opens with a fresh game.
			g.setClip(0, 0, this.getWidth(),
					this.getHeight());
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(),
					this.getHeight());
			g.setColor(16777215);
			g.setFont(this.font);
			if (this.stateFrame >= 0 && this.stateFrame <= 100) {
				g.drawString(this.getText("GVR"), this.getWidth() / 2, 30, 17);
				g.drawString(this.getText("YSC"), this.getWidth() / 2,
							 30 + this.lineHeight, 17);
				g.drawString(this.score + "", this.getWidth() / 2,
							 30 + this.lineHeight * 2, 17);
				if (this.score > this.highScore) {
					g.drawString(this.getText("NRC"), this.getWidth() / 2,
								 30 + this.lineHeight * 3, 17);
				}
			} else {
				if (this.score > this.highScore) {
					this.highScore = this.score;
					this.saveSettings();
				}

				this.openMainMenu();
				this.startNewGame();
				this.state = STATE_MENU;
			}

			++this.stateFrame;
		} else if (this.state == STATE_QUIT_TO_MENU) {
			// Two frames show the wait text before the level is unloaded and score, level and
			// lives are reset.
			if (this.stateFrame < 2) {
				g.setColor(16777215);
				g.setFont(this.font);
				g.drawString(this.getText("PSB"), this.getWidth() / 2, 66, 17);
				++this.stateFrame;
			} else {
				this.unloadLevel();
				this.openMainMenu();
				this.setScore(0);
				this.currentLevel = this.firstLevel;
				this.setLives(this.defaultLives);
				this.stateFrame = 0;
				this.state = STATE_MENU;
			}
		} else if (this.state == STATE_RETURN_TO_MENU) {
			// Shows the wait text for two frames, then opens the main menu without touching game
			// progress.
			if (this.stateFrame < 2) {
				this.drawPanel(g);
				g.setColor(16777215);
				g.setFont(this.font);
				g.drawString(this.getText("PSB"), this.getWidth() / 2, 110, 17);
				++this.stateFrame;
			} else {
				this.openMainMenu();
				this.stateFrame = 0;
				this.state = STATE_MENU;
			}
		} else if (this.state == STATE_SPLASH) {
			// One frame only: frees the intro logo, draws the title and switches to the menu.
			this.logo = null;
			System.gc();
			this.drawSplash(g);
			g.setColor(16777215);
			g.setFont(this.font);
			this.state = STATE_MENU;
		} else if (this.state == STATE_LANGUAGE_SELECT) {
			// Left and right move selectedIndex through languageCodes; the left soft key applies
			// it through LANGUAGE_CLEAR and the right one quits.
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(),
					this.getHeight());
			g.setFont(this.font);
			g.setColor(6591442);
			g.drawString("EGYPT QUEST II: DREAMZONE", this.getWidth() / 2, 10, 17);
			g.setColor(16777215);
			g.drawString(this.getText("SYL"), this.getWidth() / 2, 30, 17);
			g.drawString(this.getText("SYL2"), this.getWidth() / 2, 45, 17);
			g.drawString("<< " + this.getText("L_" + this.languageCodes[this.selectedIndex]) +
						 " >>", this.getWidth() / 2, 60, 17);
			g.drawString(this.getText("SLR"), this.getWidth() / 2, 90, 17);
			g.drawString(this.getText("SLR2"), this.getWidth() / 2, 105, 17);
			g.drawString(this.getText("SOK"), 10, this.getHeight() - 20, 20);
			g.drawString(this.getText("QUIT"), this.getWidth() - 10,
					this.getHeight() - 20, 24);
			g.setColor(5592405);
			g.drawString(this.versionText, this.getWidth() / 2, 155, 17);
		} else if (this.state == STATE_LOGO) {
			// While logoOffset is above 0 the logo is drawn shifted alternately down and up by it,
			// and a line sweeps from y 200 up to 20. At offset 1 stateFrame becomes 50; at offset
			// 0 the centred logo stays while stateFrame counts 50 to 31, the title shows for 30 to
			// 1, and reaching 0 moves to SPLASH.
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(),
					this.getHeight());
			g.setFont(this.font);
			g.setColor(16777215);
			// the logo shakes while the offset counts down, then the title is held
			if (this.logoOffset <= 0 && (this.logoOffset != 0 || this.stateFrame <= 30)) {
				this.drawSplash(g);
			} else if (this.logoPhase == 0) {
				g.drawImage(this.logo,
						(this.getWidth() - this.logo.getWidth()) / 2,
						(this.getHeight() - this.logo.getHeight()) / 2
								+ this.logoOffset, 20);
				this.logoPhase = 1;
			} else {
				g.drawImage(this.logo,
						(this.getWidth() - this.logo.getWidth()) / 2,
						(this.getHeight() - this.logo.getHeight()) / 2
								- this.logoOffset, 20);
				this.logoPhase = 0;
			}

			if (this.logoOffset > 1) {
				// startThread is called on the first intro frame.
				if (this.logoOffset == 20) {
					this.startThread();
				}

				g.setColor(16777215);
				g.drawLine(0, this.logoOffset * 10,
						this.getWidth(), this.logoOffset * 10);
				--this.logoOffset;
			} else if (this.logoOffset == 1) {
				--this.logoOffset;
				this.stateFrame = 50;
			} else if (this.logoOffset == 0) {
				--this.stateFrame;
				if (this.stateFrame <= 0) {
					this.state = STATE_SPLASH;
				}
			}
		} else if (this.state == STATE_LOADING) {
			// Draws the wait text for one frame before INIT runs initEngine.
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(),
					this.getHeight());
			g.setFont(this.font);
			g.setColor(16777215);
			g.drawString(this.getText("PSB"), this.getWidth() / 2, 20, 17);
			this.state = STATE_INIT;
		} else if (this.state == STATE_LANGUAGE_CLEAR) {
			// One black frame before the language change is applied.
			g.setColor(0);
			g.fillRect(0, 0, this.getWidth(),
					this.getHeight());
			this.state = STATE_LANGUAGE_APPLY;
		} else if (this.state == STATE_LANGUAGE_APPLY) {
			// Commits the chosen language, saves it, loads every text in that language and goes
			// back to LOADING.
			this.languageCode = this.languageCodes[this.selectedIndex];
			this.updateLanguageIndex();
			this.saveSettings();
			this.loadMenuTexts();
			this.stateFrame = 0;
			this.state = STATE_LOADING;
			this.selectedIndex = 0;
		} else if (this.state == STATE_INIT) {
			this.initEngine();
		} else if (this.state == STATE_MENU) {
			this.drawMenu(g);
		} else if (this.state == STATE_LEVEL_END) {
			if (this.stateFrame >= 0 &&
				this.stateFrame < this.phaseTextEnd) {
				this.level.setMessage(this.getText("SC"),
									this.getText("PT") + ": " +
									this.score);
			} else if (this.stateFrame >= this.phaseTextEnd &&
					   this.stateFrame < this.phaseMoveEnd) {
				this.level.setMessage(this.getText("MOV") + ":", this.moveCount + "");
			} else if (this.stateFrame >= this.phaseMoveEnd &&
					   this.stateFrame < this.phaseBonusEnd) {
				// The bonus falls by 10 per move and stops at 0: a bonus of 2000 after 35 moves
				// leaves 1650, added to the score only on frame 49 so it counts once.
				int bonus = this.levelBonuses[this.currentLevel - 1] -
							 this.moveCount * 10;
				if (bonus < 0) {
					bonus = 0;
				}

				this.level
						.setMessage(this.getText("BON") + " " + this.getText("LFT") +
								  ": ", bonus + " " +
										this.getText("PT"));
				if (this.stateFrame == this.phaseBonusEnd - 1) {
					this.score += bonus;
					this.needsRepaint = true;
					this.scoreDirty = true;
				}
			} else if (this.stateFrame >= this.phaseBonusEnd &&
					   this.stateFrame < this.phaseLoadEnd) {
				// The loading text appears when another level follows with lives left or the last
				// level is done; otherwise the previous message stays.
				if (this.currentLevel + 1 <= this.lastLevel && this.lives > 0 || this.currentLevel + 1 > this.lastLevel) {
					this.level
							.setMessage(this.getText("LOAD"), this.getText("PSB"));
				}
			} else {
				// Frame 80 builds the next level, or ends the game through startLevel when no
				// lives remain (loseLife arrives here with currentLevel 1). It increments
				// stateFrame itself and returns, skipping the shared increment below.
				if (this.stateFrame == this.phaseNextLevel) {
					++this.currentLevel;
					this.levelDone = false;
					this.startLevel(this.currentLevel);
					++this.stateFrame;
					FakeDisplay.getDisplay(this.midlet).callSerially(this);
					return;
				}

				// Frame 81 restarts play, reached the frame after 80 or directly from loseLife to
				// replay the same level; resetFrameState restores ammo and tension.
				if (this.stateFrame == this.phaseReset) {
					this.stateFrame = 0;
					this.levelLoaded = false;
					this.state = STATE_PLAYING;
					this.level.start();
					this.resetFrameState();
					this.fullRedraw = true;
					FakeDisplay.getDisplay(this.midlet).callSerially(this);
					return;
				}
			}

			++this.stateFrame;
			if (this.needsRepaint) {
				this.drawHud(g);
			}

			if (this.level != null) {
				this.level.paint(g);
			}
		} else if (this.state == STATE_HELP) {
			this.drawHelpScreen(g);
		} else if (this.state == STATE_WAIT) {
			// menuHoldFrames is 1, so the panel is drawn on one frame and the action runs on the
			// next.
			if (this.menuHoldFrames > 0) {
				--this.menuHoldFrames;
				this.drawWaitPanel(g);
			} else {
				this.menuHoldFrames = 1;
				if (this.pendingAction == 1) {
					this.startLevelFromMenu(this.menuLevelSelection);
				} else if (this.pendingAction == 3) {
					this.helpLineCount = this.getTextCount();
					this.state = STATE_HELP;
					this.typedCode = "";
				}
			}
		}

		// Queues run, which sleeps out the frame and repaints, keeping the loop going.
		FakeDisplay.getDisplay(this.midlet).callSerially(this);
	}

	private void drawSplash(Graphics g) {
		// Clears the screen, draws the title image and, with cheats on, a note beneath it.
		g.setColor(196608);
		g.fillRect(0, 0, this.getWidth(),
				this.getHeight());
		g.drawImage(this.titleImage, 0, 0, 20);
		g.setColor(16777215);
		g.setFont(this.font);
		if (this.cheatEnabled) {
			this.drawText("[you\'re cheating]", this.getWidth() / 2, 54, 17, g);
		}

	}

	private void updateTension() {
		// Maps tension to five levels: above 90 is 4, above 71 is 3, above 46 is 2, above 20 is 1,
		// else 0, so tension 50 gives 2. The icon is marked for redraw only when the level
		// changes.
		if (this.tension > 90) {
			this.level.setTensionLevel(4);
		} else if (this.tension > 71) {
			this.level.setTensionLevel(3);
		} else if (this.tension > 46) {
			this.level.setTensionLevel(2);
		} else if (this.tension > 20) {
			this.level.setTensionLevel(1);
		} else {
			this.level.setTensionLevel(0);
		}

		if (this.level.getTensionLevel() != this.lastTension) {
			this.tensionIconDirty = true;
			this.needsRepaint = true;
			this.lastTension = this.level.getTensionLevel();
		}

	}

	public void sleepRemainder() {
		// Sleeps until frameDelay ms after the previous frame ended: frameEnd 1000, now 1020 and
		// delay 50 sleep 30 ms. After showNotify zeroes both fields nothing is slept.
		if (this.frameStart < this.frameEnd + this.frameDelay) {
			try {
				Thread.sleep(this.frameEnd + this.frameDelay -
							 this.frameStart);
			} catch (Exception e) {
			}
		}

	}

	public void run() {
		this.frameStart = System.currentTimeMillis();
		// paint ends by handing this screen to callSerially, and its run comes back here. Each
		// frame therefore waits out frameDelay and then requests the next paint.
		this.sleepRemainder();
		this.frameEnd = System.currentTimeMillis();
		this.repaint();
	}

	public void setState(int s) {
		this.stateFrame = 0;
		this.state = s;
	}

	public void startThread() {
		// The thread calls run once, which sleeps and requests a repaint; later frames come from
		// callSerially. The field stays set after the thread ends, so further calls do nothing
		// until showNotify clears it.
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}

	}

	public void KEYPRESSED(int keyCode) {
		// Passes both the game action and the raw code to the handler for the current state; keys
		// in other states are ignored.
		int key = this.getGameAction(keyCode);
		if (this.state == STATE_PLAYING) {
			this.handleGameKey(key, keyCode);
		} else if (this.state == STATE_MENU) {
			this.handleMenuKey(key, keyCode);
		} else if (this.state == STATE_LANGUAGE_SELECT) {
			this.handleLanguageKey(key, keyCode);
		} else if (this.state == STATE_HELP) {
			// Each key code is appended as a character; the toggle sequence flips cheats and
			// returns to the menu, and more than 10 characters start over.
			this.typedCode += (char) keyCode;
			if (this.typedCode.toUpperCase().equals("*1213#")) {
				this.typedCode = "";
				this.cheatEnabled = !this.cheatEnabled;
				this.state = STATE_RETURN_TO_MENU;
				this.stateFrame = 0;
				return;
			}

			if (this.typedCode.length() > 10) {
				this.typedCode = "";
			}

			this.handleHelpKey(key, keyCode);
		}

	}

	public void KEYRELEASED(int keyCode) {
		int key = this.getGameAction(keyCode);
		// Releasing any direction key during play stops the level's movement.
		if (this.state == STATE_PLAYING &&
			(key == UP || key == DOWN || key == LEFT || key == RIGHT ||
			 keyCode == KEY_NUM2 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6 ||
			 keyCode == KEY_NUM8)) {
			this.level.stopMove();
		}

	}

	protected void hideNotify() {
		// Leaving the screen pauses play; leaving during SPLASH quits.
		if (this.state == STATE_PLAYING) {
			this.pauseGame();
		} else if (this.state == STATE_SPLASH) {
			this.exitGame();
		}

	}

	protected void showNotify() {
		// Zeroing the frame times skips the sleep on the next frame, and clearing thread lets
		// startThread run a new one.
		this.frameStart = 0L;
		this.frameEnd = 0L;
		this.thread = null;
		this.startThread();
		this.repaint();
	}

	public void pauseGame() {
		// Needs a level. Stops sound, clears the level message and shows the pause menu from its
		// first row.
		SoundManager.getInstance().stopAll();
		this.pauseMode = true;
		this.level.setMessage("", "");
		this.selectedIndex = 0;
		this.menuItems = this.pauseMenuItems;
		this.state = STATE_MENU;
	}

	private void exitGame() {
		((EgyptQuest2) this.midlet).destroyApp(true);
	}

	private void buildPlayMenu(boolean active) {
		// continueLevel resets to the furthest level each time the menu is built; active also
		// makes this the shown menu.
		if (this.maxLevelReached > 1) {
			this.continueLevel = this.maxLevelReached;
			this.dynamicItems = new String[3];
			this.dynamicItems[0] = this.getText("PM2");
			this.dynamicItems[1] = this.getText("PM1");
			this.dynamicItems[2] = this.getText("P1");
		} else {
			this.dynamicItems = new String[2];
			this.dynamicItems[0] = this.getText("PM1");
			this.dynamicItems[1] = this.getText("P1");
		}

		if (active) {
			this.menuItems = this.dynamicItems;
		}

	}

	private void confirmSetting() {
		// A language change is kept as languageOverride rather than applied now; the sound choice
		// is pushed to the level, then the screen returns to the pause menu or the main menu.
		if (!this.languageCodes[this.languageIndex].equals(this.languageCode)) {
			this.languageOverride = this.languageCodes[this.languageIndex];
		}

		this.saveSettings();
		if (this.level != null) {
			if (this.sfxIndex == 0) {
				this.level.setSoundEnabled(true);
			} else {
				this.level.setSoundEnabled(false);
			}
		}

		if (this.returnToPauseMenu) {
			this.selectedIndex = 0;
			this.returnToPauseMenu = false;
			this.menuItems = this.pauseMenuItems;
		} else {
			this.openMainMenu();
		}

	}

	private void handleLanguageKey(int key, int keyCode) {
		// Left and right wrap around the ends of the language list.
		if (key == LEFT) {
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
			} else {
				this.selectedIndex = this.languageCodes.length - 1;
			}
		} else if (key == RIGHT) {
			if (this.selectedIndex < this.languageCodes.length - 1) {
				++this.selectedIndex;
			} else {
				this.selectedIndex = 0;
			}
		} else if (keyCode == KEY_LEFT_SOFT) {
			this.state = STATE_LANGUAGE_CLEAR;
		} else if (keyCode == KEY_RIGHT_SOFT) {
			this.exitGame();
		}

	}

	private void handleMenuKey(int key, int keyCode) {
		// The right soft key saves and leaves settings or leaves the play menu; FIRE or the left
		// soft key activates the row; other keys move or change values. Every key ends in a
		// repaint.
		this.menuDirty = true;
		if (keyCode == KEY_RIGHT_SOFT) {
			if (this.menuItems.equals(this.settingsMenuItems)) {
				this.confirmSetting();
			} else if (this.menuItems.equals(this.dynamicItems)) {
				this.openMainMenu();
			}
		} else if (key != FIRE && keyCode != KEY_LEFT_SOFT) {
			if (key == UP) {
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
					// In the paused settings rows 2 and 3 are skipped: UP from 4 lands on 3 and
					// jumps to 1, DOWN from 1 lands on 2 and jumps to 4.
					if (this.pauseMode && this.selectedIndex == 3 &&
						this.menuItems.equals(this.settingsMenuItems)) {
						this.selectedIndex = 1;
					}
				} else {
					this.selectedIndex = this.menuItems.length - 1;
				}
			} else if (key == DOWN) {
				if (this.selectedIndex < this.menuItems.length - 1) {
					++this.selectedIndex;
					if (this.pauseMode && this.selectedIndex == 2 &&
						this.menuItems.equals(this.settingsMenuItems)) {
						this.selectedIndex = 4;
					}
				} else {
					this.selectedIndex = 0;
				}
			} else if (key == LEFT) {
				// LEFT and RIGHT cycle the value of the selected settings row, wrapping at both
				// ends.
				if (this.menuItems.equals(this.settingsMenuItems)) {
					if (this.selectedIndex == 0) {
						if (this.volumeIndex > 0) {
							--this.volumeIndex;
						} else {
							this.volumeIndex = this.soundMenuItems.length - 1;
						}
					} else if (this.selectedIndex == 1) {
						if (this.sfxIndex > 0) {
							--this.sfxIndex;
						} else {
							this.sfxIndex = this.controlMenuItems.length - 1;
						}
					} else if (this.selectedIndex == 2) {
						if (this.difficulty > 0) {
							--this.difficulty;
						} else {
							this.difficulty = this.difficultyItems.length - 1;
						}
					} else if (this.selectedIndex == 3) {
						if (this.languageIndex > 0) {
							--this.languageIndex;
						} else {
							this.languageIndex = this.languageCodes.length - 1;
						}
					}
				} else if (this.menuItems
						.equals(this.dynamicItems) && this.selectedIndex == 0 && this.dynamicItems.length == 3) {
					// continueLevel cycles between 2 and maxLevelReached; with maxLevelReached 5,
					// LEFT from 2 gives 5.
					if (this.continueLevel > 2) {
						--this.continueLevel;
					} else {
						this.continueLevel = this.maxLevelReached;
					}
				}
			} else if (key == RIGHT) {
				if (this.menuItems.equals(this.settingsMenuItems)) {
					if (this.selectedIndex == 0) {
						if (this.volumeIndex < this.soundMenuItems.length - 1) {
							++this.volumeIndex;
						} else {
							this.volumeIndex = 0;
						}
					} else if (this.selectedIndex == 1) {
						if (this.sfxIndex < this.controlMenuItems.length - 1) {
							++this.sfxIndex;
						} else {
							this.sfxIndex = 0;
						}
					} else if (this.selectedIndex == 2) {
						if (this.difficulty < this.difficultyItems.length - 1) {
							++this.difficulty;
						} else {
							this.difficulty = 0;
						}
					} else if (this.selectedIndex == 3) {
						if (this.languageIndex < this.languageCodes.length - 1) {
							++this.languageIndex;
						} else {
							this.languageIndex = 0;
						}
					}
				} else if (this.menuItems
						.equals(this.dynamicItems) && this.selectedIndex == 0 && this.dynamicItems.length == 3) {
					if (this.continueLevel < this.maxLevelReached) {
						++this.continueLevel;
					} else {
						this.continueLevel = 2;
					}
				}
			}
		} else {
			this.stateFrame = 0;
			// Main menu rows: play menu, settings, help through STATE_WAIT, and quit.
			if (this.menuItems.equals(this.mainMenuItems)) {
				if (this.selectedIndex == 0) {
					this.selectedIndex = 0;
					this.buildPlayMenu(true);
				} else if (this.selectedIndex == 1) {
					this.selectedIndex = 0;
					this.menuItems = this.settingsMenuItems;
				} else if (this.selectedIndex == 2) {
					this.pendingAction = 3;
					this.state = STATE_WAIT;
				} else if (this.selectedIndex == 3) {
					this.exitGame();
				}
			} else if (this.menuItems.equals(this.dynamicItems)) {
				// Play menu rows depend on its size: with three, continue is 0, new game 1 and
				// back 2; with two, new game 0 and back 1.
				if (this.selectedIndex == 2 && this.dynamicItems.length == 3 ||
					this.selectedIndex == 1 && this.dynamicItems.length == 2) {
					this.openMainMenu();
				} else if (this.selectedIndex == 1 && this.dynamicItems.length == 3 ||
						   this.selectedIndex == 0 && this.dynamicItems.length == 2) {
					this.menuLevelSelection = this.firstLevel;
					this.pendingAction = 1;
					this.state = STATE_WAIT;
				} else if (this.selectedIndex == 0 &&
						   this.dynamicItems.length == 3) {
					this.menuLevelSelection = this.continueLevel;
					this.pendingAction = 1;
					this.state = STATE_WAIT;
				}
			} else if (this.menuItems.equals(this.settingsMenuItems)) {
				if (this.selectedIndex == 4) {
					this.confirmSetting();
				}
			} else if (this.menuItems.equals(this.pauseMenuItems)) {
				// Pause menu rows: resume, restart, settings, quit; pauseMode is cleared first and
				// set again for settings.
				this.pauseMode = false;
				if (this.selectedIndex == 0) {
					this.menuItems = this.mainMenuItems;
					this.state = STATE_PLAYING;
					this.startThread();
				} else if (this.selectedIndex == 1) {
					// Restarting costs a life through loseLife, which replays the level or ends
					// the game.
					this.level.restart();
					this.loseLife();
					this.startThread();
				} else if (this.selectedIndex == 2) {
					this.selectedIndex = 0;
					this.menuItems = this.settingsMenuItems;
					this.pauseMode = true;
					// returnToPauseMenu makes confirmSetting return to the pause menu instead of the
					// main menu.
					this.returnToPauseMenu = true;
				} else if (this.selectedIndex == 3) {
					this.state = STATE_QUIT_TO_MENU;
					this.stateFrame = 0;
				}
			}
		}

		this.repaint();
	}

	private void startLevelFromMenu(int level) {
		// startNewGame runs after the level is built and resets currentLevel to firstLevel, so the
		// chosen level is assigned again at the end.
		this.backgroundDrawn = false;
		this.currentLevel = level;
		this.startLevel(level);
		this.level.start();
		this.levelScore = this.level.getLevelScore();
		this.fullRedraw = true;
		this.startNewGame();
		this.state = STATE_PLAYING;
		this.currentLevel = level;
	}

	private void openMainMenu() {
		// Returns to the first row of the main menu with the title redrawn behind it;
		// lastBackgroundId -1 forces the help picture to repaint next time.
		this.redrawBackground = true;
		this.ensureCursor();
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.lastBackgroundId = -1;
		this.menuItems = this.mainMenuItems;
		this.startThread();
	}

	private void handleGameKey(int key, int keyCode) {
		// while aiming only '#' is accepted
		if (this.level.isAiming() && keyCode != KEY_POUND) {
			return;
		}

		// # toggles aiming; left soft, 1, 3 and 0 fire; right soft and * pause; arrows and 2, 4,
		// 6, 8 move; FIRE or 5 cancels a move; GAME_B finishes the level when cheats are on.
		if (keyCode == KEY_POUND) {
			this.level.toggleAim();
		} else if (keyCode != KEY_LEFT_SOFT && keyCode != KEY_NUM1 && keyCode != KEY_NUM3 &&
				   keyCode != KEY_NUM0) {
			if (keyCode != KEY_RIGHT_SOFT && keyCode != KEY_STAR) {
				if (key != UP && keyCode != KEY_NUM2) {
					if (key != DOWN && keyCode != KEY_NUM8) {
						if (key != LEFT && keyCode != KEY_NUM4) {
							if (key != RIGHT && keyCode != KEY_NUM6) {
								if (key != FIRE &&
									keyCode != KEY_NUM5) {
									if (key == GAME_B &&
										this.cheatEnabled) {
										this.completeLevel();
									}
								} else {
									this.level.cancelMove();
								}
							} else {
								this.level.moveRight(true);
							}
						} else {
							this.level.moveLeft(true);
						}
					} else {
						this.level.moveDown(true);
					}
				} else {
					this.level.moveUp(true);
				}
			} else {
				this.pauseGame();
			}
		} else {
			this.level.fireAction();
		}

		this.repaint();
	}

	private void handleHelpKey(int key, int keyCode) {
		// FIRE and either soft key leave help. DOWN stops once scrollOffset + 4 reaches
		// helpPageCount, so with 20 lines the last offset is 16.
		if (key != FIRE && keyCode != KEY_RIGHT_SOFT &&
			keyCode != KEY_LEFT_SOFT) {
			if (key == UP) {
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
				}
			} else if (key == DOWN && this.scrollOffset + 4 < this.helpPageCount) {
				++this.scrollOffset;
			}
		} else {
			this.state = STATE_RETURN_TO_MENU;
			this.stateFrame = 0;
		}

		this.repaint();
	}

	public void releaseResources() {
		if (this.level != null) {
			this.level.destroy();
		}

		this.level = null;
		this.font = null;
		this.hudBack = null;
		SoundManager.getInstance().release();
	}

	public void playSound(int sound) {
		SoundManager.getInstance().play(sound, this.volumeIndex, true);
	}

	private void drawBackgroundRegion(Graphics g, int x, int y, int width,
									  int height) {
		// Clips to the rectangle and draws the HUD background at its fixed place, so only that
		// rectangle is restored before new HUD text goes over it.
		g.setClip(x, y, width, height);
		g.drawImage(this.hudBack, 0, this.hudY, 20);
	}

	public void tickGame() {
		// tickRate is added once per paint. With normal 125 a step comes every 8 frames, hard 250
		// every 4, and slow 60 every 17 (60 × 17 = 1020, carrying 20 ms over).
		this.lastLogicMs += this.tickRate;
		// one logic step per accumulated second
		if (this.lastLogicMs >= 1000) {
			// Tension rises by one per logic step, stopping at 100.
			if (this.tension < 100) {
				this.setTension(this.tension + 1);
			}

			this.lastLogicMs -= 1000;
			if (this.warningActive) {
				// With the countdown at 0 time runs out and the level is told, then the count
				// drops to -1. Started at 15, it beeps at 10 and 5 and runs out 16 steps after the
				// warning began.
				if (this.warningCountdown == 0) {
					this.warningActive = false;
					this.timeExpired = true;
					this.level.setMessage(this.getText("OOM"), ":(");
					this.level.onTimeOut();
				}

				--this.warningCountdown;
				if (this.warningCountdown == 10 ||
					this.warningCountdown == 5) {
					this.playSound(SoundManager.SOUND_WARNING);
				}
			}

			if (this.pendingEvents != null) {
				Enumeration elem = this.pendingEvents.elements();

				while (elem.hasMoreElements()) {
					Layer.Event event = (Layer.Event) elem.nextElement();
					// Events count their ticks down to 1; the first ready event is then offered to
					// the level and the method returns whether or not it was placed, so at most
					// one event is handled per step and a refused one stays queued.
					if (event.getTicks() > 1) {
						event.setTicks(event.getTicks() - 1);
						continue;
					}

					if (!this.level.isAnimating() &&
						this.level.tryPlace(event.getX(),
											event.getY())) {
						// The event is removed just before the return, so the enumeration is not
						// used after the change.
						this.pendingEvents.removeElement(event);
						this.level.place(event.getX(),
										 event.getY());
					}
					return;
				}
			}
		}

	}

	private void saveSettings() {
		// Writes six string records in this order: volume, sound, furthest level, high score,
		// difficulty, language. The store is deleted and recreated so the records get ids 1 to 6,
		// which loadSettings reads back by id.
		String[] data = new String[6];
		data[0] = String.valueOf(this.volumeIndex);
		data[1] = String.valueOf(this.sfxIndex);
		data[2] = String.valueOf(this.maxLevelReached);
		data[3] = String.valueOf(this.highScore);
		data[4] = String.valueOf(this.difficulty);
		if (this.languageOverride != null) {
			data[5] = this.languageOverride;
		} else {
			data[5] = this.languageCode;
		}

		try {
			MultiME.deleteRecordStore("values", "bh");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			RecordStore store = MultiME.openRecordStore("values", true, "bh");

			for (int i = 1; i <= data.length; ++i) {
				store.addRecord(data[i - 1].getBytes(), 0,
							 data[i - 1].getBytes().length);
			}

			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loadSettings() {
		// Reads records 1 to 6 in the order saveSettings writes them; any failure, such as no
		// store yet, keeps the current values, and a failure partway keeps the fields already
		// parsed.
		try {
			String[] data = new String[6];
			RecordStore store = MultiME.openRecordStore("values", false, "bh");

			for (int i = 0; i < 6; ++i) {
				data[i] = new String(store.getRecord(i + 1));
			}

			store.closeRecordStore();
			this.volumeIndex = Integer.parseInt(data[0]);
			this.sfxIndex = Integer.parseInt(data[1]);
			this.maxLevelReached = Integer.parseInt(data[2]);
			this.highScore = Integer.parseInt(data[3]);
			this.difficulty = Integer.parseInt(data[4]);
			this.languageCode = data[5];
		} catch (Exception e) {
		}

	}

	public Image cropImage(Image img, int startHeight, int endHeight) {
		// Copies a 24-pixel-wide band of rows startHeight to endHeight: start 10 and end 30 give a
		// 24 by 20 image of source rows 10 to 29.
		Image mutableImage = com.nokia.mid.ui.DirectUtils.createImage(24, endHeight - startHeight,
				0);
		mutableImage.getGraphics().drawImage(img, 0, -1 * startHeight, 20);
		return mutableImage;
	}

	public void drawText(String text, int x, int y, int anchor, Graphics g) {
		g.drawString(text, x, y, anchor);
	}

	public void drawHud(Graphics g) {
		if (this.fullRedraw) {
			this.fullRedraw = false;
		}

		if (this.hudDirty || this.warningActive) {
			int maxTension = 24;
			int availHeight = 100000 / maxTension;
			// The marker rises with tension: availHeight is 100000 / 24 = 4166, so tension 50
			// gives 50000 / 4166 = 12 and markerY = hudY + 2 + 24 - 12 - 5 = hudY + 9; tension 0
			// gives hudY + 21.
			int filledHeight = this.tension * 1000 / availHeight;
			int markerY = this.hudY + 2 + maxTension - filledHeight - 5;
			// At 90 the marker is pinned to the top and, unless time already ran out, the
			// countdown starts with a sound and message; below 90 the warning stops.
			if (this.tension >= 90) {
				markerY = this.hudY + 1;
				if (!this.warningActive && !this.timeExpired) {
					this.warningActive = true;
					this.warningCountdown = this.warningDuration;
					this.playSound(SoundManager.SOUND_WARNING);
					this.level.setMessage(this.getText("FAST"), this.getText("GEM"));
				}
			} else {
				this.warningActive = false;
			}

			this.drawBackgroundRegion(g, 69, this.hudY + 1, 5,
									  this.getHeight() - this.hudY - 1);
			// During the warning the marker is hidden on flashFrame 10 and 11.
			if (this.warningActive && this.flashFrame < 10 ||
				!this.warningActive) {
				g.drawImage(this.arrowIcon, 69, markerY, 20);
			}

			++this.flashFrame;
			if (this.flashFrame > 11) {
				this.flashFrame = 0;
			}

			if (this.tensionIconDirty) {
				g.setClip(22, this.getHeight() - 22, 23, 19);
				// tensionIcon holds 19-pixel-tall frames stacked vertically. Frame n is shown by
				// drawing the strip n × 19 higher inside the 19-pixel clip; frame 2 is drawn at
				// height - 60.
				int iconFrame = this.level.getTensionLevel();
				// Tension level 4 has no frame of its own and shows frame 3.
				if (iconFrame > 3) {
					iconFrame = 3;
				}

				g.drawImage(this.tensionIcon, 22,
							this.getHeight() - 22 - iconFrame * 19, 20);
				this.tensionIconDirty = false;
			}

			if (this.warningActive) {
				g.setClip(0, 0, this.getWidth(),
						this.getHeight());
				int x1 = 26;
				int y1 = this.hudY + 11;
				g.setColor(1054578);
				g.fillRect(x1, y1, 16, 14);
				g.setColor(13421772);
				g.drawRect(x1, y1, 15, 13);
				// The countdown digits blink like the marker but stay lit once the count is 0 or
				// less.
				if (this.flashFrame < 10 ||
					this.warningCountdown <= 0) {
					g.setColor(16711680);
					g.setFont(this.font);
					g.drawString(this.padNumber(this.warningCountdown, 2), x1 + 2, y1 + 2, 20);
				}
			}

			this.hudDirty = false;
		}

		if (this.scoreDirty) {
			// The score is padded to five digits and right-aligned at x 157, so 420 shows as
			// 00420.
			String s = this.padNumber(this.score, 5);
			g.setFont(this.font);
			this.drawBackgroundRegion(g, 119, 182, 39, 13);
			g.setColor(5421807);
			g.drawString("" + s, 157, this.hudY + 4, 24);
			this.scoreDirty = false;
		}

		if (this.ammoDirty) {
			String s = this.padNumber(this.ammo, 2);
			g.setFont(this.font);
			this.drawBackgroundRegion(g, 95, 181, 19, 14);
			// Zero ammo is drawn in a separate colour.
			if (this.ammo == 0) {
				g.setColor(16711680);
			} else {
				g.setColor(15658734);
			}

			g.drawString("" + s, 97, this.hudY + 4, 20);
			this.ammoDirty = false;
		}

		if (this.livesDirty) {
			String s = this.padNumber(this.lives, 2);
			this.drawBackgroundRegion(g, 94, 194, 20, 13);
			g.setFont(this.font);
			g.setColor(15658734);
			g.setClip(0, 0, this.getWidth(),
					this.getHeight());
			g.drawString("" + s, 97, this.hudY + 16, 20);
			this.livesDirty = false;
		}

		if (this.levelScoreDirty) {
			g.setColor(15658734);
			String s = this.padNumber(this.levelScore, 2);
			this.drawBackgroundRegion(g, 138, 194, 21, 13);
			g.setColor(15658734);
			g.setFont(this.font);
			g.setClip(0, 0, this.getWidth(),
					this.getHeight());
			// While blinking, the level score is drawn only on odd blinkPhase values from 1 to 19;
			// zero is drawn in its own colour.
			if (this.blinkPhase % 2 == 1 && this.levelScoreBlinking ||
				 !this.levelScoreBlinking) {
				if (this.levelScore == 0) {
					g.setColor(3990018);
				}

				g.drawString("" + s, 157, this.hudY + 16, 24);
			}

			if (this.levelScoreBlinking) {
				++this.blinkPhase;
				if (this.blinkPhase >= 20) {
					this.levelScoreBlinking = false;
					this.blinkPhase = 1;
				}
			}

			this.levelScoreDirty = false;
		}

		this.needsRepaint = false;
	}

	private String padNumber(int num, int width) {
		// Left-pads with zeros up to width; longer numbers stay whole and a minus sign counts
		// toward the width, so (7, 2) gives 07 and (-5, 2) gives -5.
		int nl = String.valueOf(num).length();
		String pad = "";

		for (int i = nl; i < width; ++i) {
			pad = pad + "0";
		}

		return pad + num;
	}

	public void loadTextBundle(String asset, String lang) {
		try {
			// Reads the index "/asset_lang.dat": a UTF version, an int count, then per entry a UTF
			// key and a byte count. Asset export, language EN and key TEXT_Help map to
			// "count#/export.dat_TEXT_Help_EN.dat". The old index is cleared first, and a read
			// error keeps the entries read so far.
			this.resourceIndex.clear();
			this.lastAssetName = asset;
			InputStream in = MultiME.getResourceAsStream
					((new Object()).getClass(),
							"/" + asset + "_" + lang + ".dat",
							"bh");
			DataInputStream din = new DataInputStream(in);
			this.assetVersion = din.readUTF();
			int entryCount = din.readInt();

			for (int i = 0; i < entryCount; ++i) {
				String key = din.readUTF();
				byte count = din.readByte();
				this.resourceIndex.put(key, count +
											"#/" + asset + ".dat_" + key + "_" + lang +
											".dat");
			}

			din.close();
		} catch (EOFException e) {
		} catch (Exception e) {
		}

	}

	public String getAssetVersion() {
		return this.assetVersion;
	}

	public void loadTextFile(String keyID, boolean load) {
		System.gc();
		// keyID must be in the index built by loadTextBundle. The file holds an int n, n UTF keys,
		// then n UTF values; load adds the pairs to textTable, otherwise only the keys are read
		// and removed.
		String val = (String) this.resourceIndex.get(keyID);
		this.textCount = 0;
		int offsetID = val.indexOf("#");
		// The number before '#' is used only by the help file, as its count of page starts.
		int offsetCnt = Integer.parseInt(val.substring(0, offsetID));
		String path = val.substring(offsetID + 1, val.length());
		if (path != null) {
			InputStream in = MultiME.getResourceAsStream((new Object()).getClass(), path, "bh");
			DataInputStream din = new DataInputStream(in);

			try {
				this.textCount = din.readInt();
				String[] keys = new String[this.textCount];

				for (int i = 0; i < this.textCount; ++i) {
					keys[i] = din.readUTF();
				}

				for (int i = 0; i < this.textCount; ++i) {
					if (load) {
						this.textTable.put(keys[i], din.readUTF());
					} else {
						this.textTable.remove(keys[i]);
					}
				}
			} catch (IOException e) {
			}

			try {
				// the help bundle is followed by the first line index of each help page
				if (keyID.equals("TEXT_Help")) {
					// Page starts follow the values, one int per page.
					this.pageStarts = new int[offsetCnt];

					for (int i = 0; i < offsetCnt; ++i) {
						this.pageStarts[i] = din.readInt();
					}
				}

				din.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.gc();
	}

	public String getText(String ref) {
		String s = (String) this.textTable.get(ref);
		// A missing key gives "", so callers never draw null.
		if (s == null) {
			return "";
		}
		return s;
	}

	public static Image loadImage(String filename) {
		Image img = null;

		try {
			// Loads "/NAME.dat" and returns null when loading throws an exception.
			img = MultiME.createImage("/" + filename + ".dat", "bh");
		} catch (Exception e) {
		}

		return img;
	}

	public int getTextCount() {
		return this.textCount;
	}

	public void loseLife() {
		// Needs a level. Costs a life, stops the level and enters the level-end sequence: with
		// lives left at frame 81 to replay this level, with none at frame 80 and currentLevel 1,
		// where startLevel then shows game over.
		if (this.lives > 0) {
			this.setLives(this.lives - 1);
		}

		this.level.halt();
		if (this.level.isAiming()) {
			this.level.toggleAim();
		}

		this.state = STATE_LEVEL_END;
		this.needsRepaint = true;
		if (this.lives > 0) {
			this.stateFrame = this.phaseReset;
		} else {
			this.currentLevel = 1;
			this.stateFrame = this.phaseNextLevel;
		}

	}

	public void setLevelScore(int levelScore) {
		// A level score of 0 also posts a message to the level.
		if (levelScore == 0) {
			this.level.setMessage(this.getText("APP"), this.getText("VER"));
		}

		this.levelScore = levelScore;
		this.needsRepaint = true;
		this.levelScoreDirty = true;
	}

	public void playDeathSound() {
		this.playSound(SoundManager.SOUND_TOD);
	}

	/**
	 * The sprite's pickup kind picks the pickup type and its pickup value the amount: 0 adds score,
	 * 1 lowers tension by 50, 2 adds ammo. Types 1 and 2 also queue the event for tickGame.
	 */
	public void handle(ImageComponent item, Layer.Event event) {
		AnimatedSprite sprite = (AnimatedSprite) item.getSprite();
		int type = sprite.getPickupKind();
		int value = sprite.getPickupValue();
		boolean suppressed = false;
		if (type == 0) {
			this.setScore(this.score + value);
			if (!suppressed) {
				this.playSound(SoundManager.SOUND_COLLECT);
			}
		} else if (type == 1) {
			// setTension clamps at 0, so tension 30 falls to 0 rather than -20.
			this.setTension(this.tension - 50);
			this.pendingEvents.addElement(event);
			if (!suppressed) {
				this.playSound(SoundManager.SOUND_COLLECT_ALT);
			}
		} else if (type == 2) {
			this.setAmmo(this.ammo + value, false);
			this.pendingEvents.addElement(event);
			this.level.setMessage(this.getText("AMM") + "!", ":))");
			if (!suppressed) {
				this.playSound(SoundManager.SOUND_COLLECT);
			}
		}

	}

	public void completeLevel() {
		// Queued pickups are dropped and the level-end sequence starts from frame 0 with the level
		// stopped.
		this.pendingEvents.removeAllElements();
		this.state = STATE_LEVEL_END;
		this.stateFrame = 0;
		this.playSound(SoundManager.SOUND_COMPLETE);
		this.level.halt();
	}

	public void blinkLevelScore() {
		this.levelScoreBlinking = true;
	}

	public void countMove() {
		++this.moveCount;
	}

	public Vector getItems() {
		return LevelLoader.getComponents();
	}

	public void paintBackground(Graphics g, int width, int height) {
		// Tiles cover one tile past each edge, so any offset within one tile size leaves no gap;
		// without a tile the area is filled with the current colour.
		if (this.backTile != null) {
			for (int y = -this.tileHeight; y < height + this.tileHeight;
				 y += this.tileHeight) {
				for (int x = -this.tileWidth; x < width + this.tileWidth;
					 x += this.tileWidth) {
					g.drawImage(this.backTile, x + this.scrollX,
								y + this.scrollY, 20);
				}
			}
		} else {
			g.fillRect(0, 0, width, height);
		}

	}

	public void chooseBackground() {
		// currentLevel mod 4 picks the tile: level 1 uses backTile2, 2 uses backTile3, 3 uses
		// backTile4 and 4 uses backTile1. The chosen image must be loaded.
		if (this.currentLevel % 4 == 0) {
			this.backTile = this.backTile1;
		} else if (this.currentLevel % 4 == 1) {
			this.backTile = this.backTile2;
		} else if (this.currentLevel % 4 == 2) {
			this.backTile = this.backTile3;
		} else {
			this.backTile = this.backTile4;
		}

		this.tileWidth = this.backTile.getWidth();
		this.tileHeight = this.backTile.getHeight();
	}

	public void onResume() {
	}

	public void scrollBackground(int dx, int dy) {
		// scrolls only on every second call
		if (this.scrollToggle) {
			this.scrollX += dx;
			this.scrollY += dy;
			// Wrapping by one tile keeps each offset within plus or minus the tile size, matching
			// paintBackground's margin.
			if (this.scrollX < -this.tileWidth) {
				this.scrollX += this.tileWidth;
			} else if (this.scrollX > this.tileWidth) {
				this.scrollX -= this.tileWidth;
			}

			if (this.scrollY < -this.tileHeight) {
				this.scrollY += this.tileHeight;
			} else if (this.scrollY > this.tileHeight) {
				this.scrollY -= this.tileHeight;
			}

			this.scrollToggle = false;
		} else {
			this.scrollToggle = true;
		}

	}

	private void setTension(int tension) {
		// Only negative values are clamped here; tickGame keeps the upper end at 100.
		if (tension < 0) {
			tension = 0;
		}

		this.tension = tension;
		this.updateTension();
		this.hudDirty = true;
		this.needsRepaint = true;
	}

	private void setScore(int score) {
		this.score = score;
		this.scoreDirty = true;
		this.needsRepaint = true;
	}

	public void setLives(int lives) {
		this.lives = lives;
		this.needsRepaint = true;
		this.livesDirty = true;
	}

	public void setAmmo(int ammo, boolean shot) {
		this.ammo = ammo;
		this.needsRepaint = true;
		this.ammoDirty = true;
		if (shot) {
			this.playSound(SoundManager.SOUND_SHOT);
		}

	}

	public int getAmmo() {
		return this.ammo;
	}

	public static void staticClinitSuperClone() {
		// Repeats the static initializer's steps.
		MultiME.classLoaded("bh");
		cursorSpriteId = 11;
		defaultImageId = 13;
	}

	public static void staticSuperCleaningRoutine() {
		// Sets both static sprite ids to 0.
		cursorSpriteId = 0;
		defaultImageId = 0;
	}
}
