/*
 * Runs a tank battle game on a full-screen canvas and drives all of it from paint. A paint thread
 * started by resume or startGame repaints at a fixed period. paint dispatches on state: 1 intro, 2
 * battle-start animation, 3 play, 4 result. Each state steps through its own p_frame sub-sequence,
 * then moves to the next state or hands control to the command listener. startLevel must run
 * before play: it slices the tile and sprite images, sizes the field, loads and crops the map and
 * places the tanks; key handlers then steer and fire while paintGame resolves collisions, respawns
 * and the win check on every frame.
 */
package unnamed;

import com.telrivia.fullscreen.FullCn;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public class TankCanvas extends FullCn implements Runnable,
		PublicKeys {

	/**
	 * Static so that startLevel can reuse it as scratch graphics while slicing images; the static
	 * initializer and both static routines set it back to null.
	 */
	public static Graphics g;
	FakeDisplay display;
	private CommandListener commandListener;
	ChoiceGroup cg;
	private Form resultForm;
	private TextBox t;
	private PlayerTank player;
	private Bullet bullet[];
	private EnemyTank[] enemy;
	int enemyLeft;
	Ticker ticker;
	Timer timer = new Timer();
	/**
	 * Identifies the current paint thread. run loops only while its own thread is the one stored
	 * here, so storing null or a new thread ends the earlier loop at its next check.
	 */
	private volatile Thread huapengyou = null;
	/**
	 * 1 intro, 2 battle start, 3 play, 4 result; any other value makes paint draw nothing.
	 */
	int state;
	int w, h;
	/**
	 * A 52 x 52 grid of 4-pixel cells covering a 208-pixel field. After loadMap it holds the
	 * cropped view, packed p_size_w / 4 cells per row.
	 */
	int[] map = new int[2704];
	boolean stopped;
	int life, stage;
	int f_height;
	boolean win, lose;
	boolean largeScreen = false;
	Image title_small;
	Image cover_small;
	int input_length_max, code_length_max;
	/**
	 * Side of the square play field in pixels: a multiple of 16, at most 208.
	 */
	int p_size_w, p_size_h;
	int f_map_offset_w;
	int f_map_offset_h;
	int p_offset_w;
	int p_offset_h;
	/**
	 * Sub-step within the current state's animation; every state change restarts it at 1.
	 */
	int p_frame;
	Image tileSheet;
	Image resultImage;
	Image tileTopLeft, tileTopRight, tileBottomLeft, tileBottomRight,
			base;
	Image title_large;
	int p_counter_w;
	int p_counter_h;
	int l_counter_w;
	int l_counter_h;

	private boolean isFirstPaint = true;
	private boolean stageTitle = true;

	boolean shot;
	/**
	 * Mirrors enemy[i].alive; every write in this class sets or clears both together.
	 */
	boolean enemyAlive[] = new boolean[3];
	/**
	 * Slot 0 is the player's bullet and the other slots are enemy bullets. paintGame clears an
	 * entry once its bullet is no longer active.
	 */
	boolean bulletActive[] = new boolean[3];
	int eCount, bCount;
	String msg = null;

	static {
		MultiME.classLoaded("b");
		g = null;
	}

	public TankCanvas(FakeDisplay fakeDisplay) {
		display = fakeDisplay;
		ticker = new Ticker();
		// The animations compare against ticker.count and reset it to 0 before each timed pause.
		// The ticker runs on this timer every 1000 ms, starting after 50 ms.
		timer.schedule(ticker, 50, 1000);

		player = new PlayerTank();
		bullet = new Bullet[3];
		enemy = new EnemyTank[3];

		stage = 1;
		eCount = 3;
		bCount = 3;

		for (int i = 0; i < eCount; ++i) {
			enemyAlive[i] = true;
			enemy[i] = new EnemyTank();
			enemy[i].alive = true;
		}

		for (int i = 0; i < bCount; ++i) {
			bulletActive[i] = false;
			bullet[i] = new Bullet();
		}

		life = 3;
		state = 1;
		p_frame = 1;
		l_counter_w = 0;
		f_height = Font.getDefaultFont().getHeight();

		/* 画面サイズの取得 */
		w = getWidth();
		h = getHeight();

		// The shorter screen side is rounded down to a multiple of 16 and capped at 208: 176 x 220
		// gives 176, 240 x 320 gives 208, 128 x 160 gives 128. A field of 144 or more selects the
		// large intro images.
		p_size_w = (w < h) ? w : h;
		p_size_w = p_size_w / 16 * 16;
		if (p_size_w > 208) {
			p_size_w = 208;
		}
		p_size_h = p_size_w;
		if (p_size_w >= 144) {
			largeScreen = true;
		} else {
			largeScreen = false;
		}

		// Starting as stopped means the first resume only shows the canvas and does not force a
		// full redraw.
		stopped = true;
		try {

			if (largeScreen) {
				title_small = MultiME.createImage("/ic_logo.png","b");
				cover_small = MultiME.createImage("/interscape.png","b");
			} else {
				title_small = MultiME.createImage("/ic_logo_s.png","b");
				cover_small = MultiME.createImage("/interscape_s.png","b");
			}

		} catch (Exception e) {
			MultiME.out.println(e);
		}

	}

	public void run() {

		// The period is fixed once per thread. A thread started while state is 3 paints every 80
		// ms and any other thread every 20 ms, which is why startGame sets state 3 before starting
		// its thread.
		Thread thisThread = Thread.currentThread();
		int period;
		if (state == 3) {
			period = 80;
		} else {
			period = 20;
		}

		try {
			while (thisThread == huapengyou) {
				long frameStart = System.currentTimeMillis();
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				// Waits only for whatever is left of the period, so a slow frame starts the next
				// one at once. The wait is on this object, so a notify on the canvas would cut the
				// pause short.
				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < period) {
					synchronized (this) {
						wait(period - elapsed);
					}
				}
			}
		} catch (InterruptedException e) {

		}
	}

	/**
	 * Each state method both draws and advances its own animation, so every repaint moves its
	 * sequence one step.
	 */
	protected void paint(Graphics g) {
		g.setFont(Font.getDefaultFont());
		switch (state) {
		case 1:
			paintIntro(g);
			break;
		case 2:
			paintBattleStart(g);
			break;
		case 3:
			paintGame(g);
			break;
		case 4:
			paintResult(g);
			break;
		}

	}

	/**
	 * Forwarded to MultiME instead of being handled here; the game's own key logic is in
	 * __keyPressed and __keyReleased.
	 */
	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}

	public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);
	}

	protected void pointerPressed(int x, int y) {
	}

	/**
	 * Wipes in the cover image, shows the logo, opens and then closes the large title, loads the
	 * enemy sprite and moves to state 2.
	 */
	private void paintIntro(Graphics g) {
		switch (p_frame) {
		case 1:
			if (isFirstPaint) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, w, h);
				isFirstPaint = false;
			}
			// Centers the cover with room for the logo above it. Clipping to the first l_counter_w
			// pixels reveals the cover left to right, 8 pixels per frame.
			g.translate((w - cover_small.getWidth()) / 2,
					(h - cover_small.getHeight() - title_small.getHeight()) / 2
							+ title_small.getHeight());
			g.setClip(0, 0, l_counter_w, cover_small.getHeight());
			g.drawImage(cover_small, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (l_counter_w < cover_small.getWidth()) {
				l_counter_w += 8;
			} else {
				p_frame = 2;
				ticker.count = 0;
			}
			break;
		case 2:
			g.drawImage(title_small, (w - title_small.getWidth()) / 2,
					(h - cover_small.getHeight() - title_small.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			if (ticker.count >= 1) {
				p_frame = 3;
				ticker.count = 0;
			}
			break;
		case 3:
			if (ticker.count >= 1) {

				// Releases the small intro images before loading the large title. The title file
				// depends on whether the screen is at least 160 pixels wide.
				cover_small = title_small = null;
				try {

					if (w >= 160) {
						title_large = MultiME.createImage("/title.png","b");
					} else {
						title_large = MultiME.createImage("/title_s.png","b");
					}
				} catch (Exception e) {
					MultiME.out.println(e);
				}
				p_frame = 4;
				isFirstPaint = true;
			}
			break;
		case 4:
			if (isFirstPaint) {

				g.setColor(0);
				g.fillRect(0, 0, w, h);
				// The clip band starts as a zero-height line at the title's middle. Each frame its
				// top moves up 4 and its height grows 8: a 40-pixel title goes from top 20 height
				// 0 to top 0 height 40 in five frames. White bars of the same height grow on
				// either side.
				p_counter_h = title_large.getHeight() / 2;
				l_counter_h = 0;
				isFirstPaint = false;
			}
			g.setColor(0xffffff);
			g.fillRect(0, (h - l_counter_h) / 2,
					(w - title_large.getWidth()) / 2, l_counter_h);
			g.fillRect((w + title_large.getWidth()) / 2,
					(h - l_counter_h) / 2, (w - title_large.getWidth()) / 2,
					l_counter_h);
			g.translate((w - title_large.getWidth()) / 2,
					(h - title_large.getHeight()) / 2);
			g.setClip(0, p_counter_h, title_large.getWidth(), l_counter_h);
			g.drawImage(title_large, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (l_counter_h < title_large.getHeight()) {
				p_counter_h -= 4;
				l_counter_h += 8;
			} else {
				l_counter_h = 0;
				p_frame = 5;
				ticker.count = 0;
			}
			break;
		case 5:
			// After the pause, black bars grow 4 pixels per frame from the title's top and bottom
			// edges until they meet in the middle.
			if (ticker.count >= 2) {
				g.setColor(0);
				g.fillRect(0, (h - title_large.getHeight()) / 2, w,
						l_counter_h);
				g.fillRect(0, (h + title_large.getHeight()) / 2
						- l_counter_h, w, l_counter_h);
				if (l_counter_h < title_large.getHeight() / 2) {
					l_counter_h += 4;
				} else {
					title_large = null;
					p_frame = 6;
				}
			}
			break;
		case 6:
			try {
				// title_large is reused to hold the next sprite. l_counter_h is reset because
				// paintBattleStart grows its band from 0.
				title_large = MultiME.createImage("/tank_e.png","b");
			} catch (Exception e) {
				MultiME.out.println(e);
			}
			l_counter_h = 0;

			state = 2;
			p_frame = 1;
			isFirstPaint = true;
			ticker.count = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a white band and the warning text, slides the enemy sprite in from the left and the
	 * player sprite in from the right, then calls the listener.
	 */
	private void paintBattleStart(Graphics g) {
		switch (p_frame) {
		case 1:
			g.setColor(0xffffff);
			// The band is centered just below mid-screen. It grows 2 pixels up and 2 down per
			// frame until its height matches the enemy image.
			g.fillRect(0, (h + f_height) / 2 - l_counter_h, w,
					l_counter_h * 2);
			if (l_counter_h < title_large.getHeight() / 2) {
				l_counter_h += 2;
			} else {
				p_frame = 2;
			}
			break;
		case 2:
			g.setColor(0xfffffe);
			g.drawString("Enemy is coming...", w / 2,
					(h - title_large.getHeight() - f_height) / 2,
					Graphics.TOP | Graphics.HCENTER);
			if (ticker.count >= 2) {
				ticker.count = 0;
				p_frame = 3;
				ticker.count = 0;

				// Starts the enemy image fully off the left edge. It moves 1 pixel per frame until
				// it passes the centered position.
				p_counter_w = -title_large.getWidth();
			}
			break;
		case 3:
			g.drawImage(title_large, p_counter_w,
					(h - title_large.getHeight() + f_height) / 2, Graphics.TOP | Graphics.LEFT);
			if (p_counter_w <= (w - title_large.getWidth()) / 2) {
				++p_counter_w;
			} else {
				title_large = null;
				p_frame = 4;
				ticker.count = 0;
				try {
					title_large = MultiME.createImage("/tank_a.png","b");
				} catch (Exception e) {
					MultiME.out.println(e);
				}
				// The player image starts one image width past the right edge and moves left 2
				// pixels per frame until it passes the center.
				p_counter_w = w + title_large.getWidth();
			}
			break;
		case 4:
			g.drawImage(title_large, p_counter_w,
					(h - title_large.getHeight() + f_height) / 2, Graphics.TOP | Graphics.LEFT);
			if (p_counter_w >= (w - title_large.getWidth()) / 2) {
				p_counter_w -= 2;
			} else {
				p_frame = 5;
				ticker.count = 0;
				// Blacks out everything above the band, erasing the earlier text before the next
				// line is drawn in the same place.
				g.setColor(0);
				g.fillRect(0, 0, w, (h - title_large.getHeight() + f_height)
						/ 2 - 1);
			}
			break;
		case 5:
			g.setColor(0xff, 0xff, 0xfe);
			g.drawString("Let's FIGHT!", w / 2, (h - title_large.getHeight()
					- f_height) / 2, Graphics.TOP | Graphics.HCENTER);
			if (ticker.count >= 2) {
				ticker.count = 0;
				p_frame = 6;
				ticker.count = 0;
			}
			break;
		case 6:
			if (ticker.count >= 1) {
				title_small = null;
				ticker.count = 0;
				// This method never changes state itself. It hands control to the listener with
				// List.SELECT_COMMAND and this canvas; without a listener the sequence stays on
				// this frame.
				if (commandListener != null) {
					commandListener.commandAction(List.SELECT_COMMAND, this);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the stage title for a pause and draws the static map once. After that, each frame
	 * redraws the counters and tanks, handles contacts, respawns and bullet hits, and switches to
	 * the result state on a win or loss.
	 */
	private void paintGame(Graphics g) {
		if (stageTitle) {
			if (ticker.count < 2) {
				g.setColor(0);
				g.fillRect(0, 0, w, h);
				g.setColor(0xff, 0xff, 0xfe);
				g.drawString(new StringBuffer().append("Stage  ")
						.append(stage).toString(), w / 2, h / 2,
						Graphics.TOP | Graphics.HCENTER);
				return;
			}

			stageTitle = false;
		}

		// landscape selects the layout with the side panel.
		boolean landscape = w > h;
		if (isFirstPaint) {
			// Values 4-7 are the four quarters of the one 16x16 base, so its image is drawn once.
			boolean baseDrawn = false;	// work variable

			g.setColor(0x3F, 0x3F, 0x3F);
			g.fillRect(0, 0, w, h);

			// Cells are 4 pixels and tiles are 8, so every other row and column is sampled. (i *
			// p_size_w) / 4 equals i times the row width because p_size_w is a multiple of 16.
			// Values outside 0 to 7 leave the dark background showing.
			for (int i = 0; i < p_size_h / 4; i += 2) {
				for (int j = 0; j < p_size_w / 4; j += 2) {
					switch (map[(i * p_size_w / 4) + j]) {
					case 0:
						g.drawImage(tileTopLeft, f_map_offset_w + j * 4,
								f_map_offset_h + i * 4, Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						g.drawImage(tileTopRight, f_map_offset_w + j * 4,
								f_map_offset_h + i * 4, Graphics.TOP | Graphics.LEFT);
						break;
					case 2:
						g.drawImage(tileBottomLeft, f_map_offset_w + j * 4,
								f_map_offset_h + i * 4, Graphics.TOP | Graphics.LEFT);
						break;
					case 3:
						g.drawImage(tileBottomRight, f_map_offset_w + j * 4,
								f_map_offset_h + i * 4, Graphics.TOP | Graphics.LEFT);
						break;
					case 4:
					case 5:
					case 6:
					case 7:
						if (!baseDrawn) {
							g.drawImage(base, f_map_offset_w + j * 4,
									f_map_offset_h + i * 4, Graphics.TOP | Graphics.LEFT);
							baseDrawn = true;
						}
						break;
					}
				}
			}
			g.setColor(0x000000);

			// In landscape the player and enemy icons sit at the top and middle of the side panel;
			// in portrait they sit below the field, left and middle. These icons are the slices
			// made in startLevel.
			if (landscape) {
				g.drawImage(title_small, f_map_offset_w + p_size_w + 2,
						f_map_offset_h + 2, Graphics.TOP | Graphics.LEFT);
				g.drawImage(cover_small, f_map_offset_w + p_size_w + 2,
						f_map_offset_h + p_size_h / 2, Graphics.TOP | Graphics.LEFT);
			} else {

				g.drawImage(title_small, f_map_offset_w + 2,
						f_map_offset_h + p_size_h + 2, Graphics.TOP | Graphics.LEFT);
				g.drawImage(cover_small, f_map_offset_w + p_size_w / 2,
						f_map_offset_h + p_size_h + 2, Graphics.TOP | Graphics.LEFT);
			}
			isFirstPaint = false;
		}

		// The counters are redrawn every frame over a 20-pixel dark box, so a shorter number
		// leaves no stale digits behind.
		if (landscape) {
			g.setColor(0x3F, 0x3F, 0x3F);
			g.fillRect(f_map_offset_w + p_size_w + 1, f_map_offset_h
					+ player.height + 3, 20, f_height);
			g.fillRect(f_map_offset_w + p_size_w + 1, f_map_offset_h
					+ p_size_h / 2 + player.height + 2, 20, f_height);
			g.setColor(0xff, 0xff, 0xfe);
			g.drawString(new StringBuffer().append(" ").append(life)
					.toString(), f_map_offset_w + p_size_w + 2,
					f_map_offset_h + player.height + 1, Graphics.TOP | Graphics.LEFT);

			g.drawString(new StringBuffer().append(" ")
					.append(enemyLeft).toString(), f_map_offset_w + p_size_w
					+ 2, f_map_offset_h + p_size_h / 2 + player.height + 0,
					Graphics.TOP | Graphics.LEFT);

		} else {
			g.setColor(0x3F, 0x3F, 0x3F);
			g.fillRect(f_map_offset_w + player.width + 3, f_map_offset_h
					+ p_size_h + 1, 20, f_height);
			g.fillRect(f_map_offset_w + p_size_w / 2 + player.width + 1,
					f_map_offset_h + p_size_h + 1, 20, f_height);
			g.setColor(0xff, 0xff, 0xfe);
			g.drawString(new StringBuffer().append(" ").append(life)
					.toString(), f_map_offset_w + player.width + 2, f_map_offset_h
					+ p_size_h + 0, Graphics.TOP | Graphics.LEFT);

			g.drawString(new StringBuffer().append(" ")
					.append(enemyLeft).toString(), f_map_offset_w
					+ p_size_w / 2 + player.width, f_map_offset_h + p_size_h + 0,
					Graphics.TOP | Graphics.LEFT);
		}
		player.render(g);
		for (int i = 0; i < eCount; ++i) {
			if (enemyAlive[i]) {
				enemy[i].paint(g);
				for (int j = 0; j < eCount; ++j) {
					if (i != j && enemy[j].alive
							&& enemy[i].collidesWith(enemy[j].posX, enemy[j].posY)) {
						// (direction ^ 7) & 3 reverses the heading: 1 gives 6 & 3 = 2, 2 gives 5 &
						// 3 = 1, 4 gives 3, and 3 gives 0, which is then mapped to 4.
						enemy[i].direction = (enemy[i].direction ^ 7) & 3;
						if (enemy[i].direction == 0) {
							enemy[i].direction = 4;
						}
					}
				}

				// Contact counts only while player.animPhase is 1. It reverses the enemy and puts
				// the player into phase 7 with bit 4 of its direction cleared and delayCounter 8,
				// the same result as an enemy bullet hit.
				if (enemy[i].collidesWith(player.posX, player.posY)
						&& player.animPhase == 1) {
					enemy[i].direction = (enemy[i].direction ^ 7) & 3;
					if (enemy[i].direction == 0) {
						enemy[i].direction = 4;
					}
					player.animPhase = 7;
					player.direction = player.direction & 0xf;
					player.delayCounter = 8;
				}

				if (bullet[0].active
						&& bullet[0].overlaps(enemy[i].posX, enemy[i].posY,
								enemy[i].width, enemy[i].height)) {
					// A kill is counted only while the bullet is not yet exploding, so a single
					// bullet cannot remove two enemies in one frame. win is set when enemyLeft
					// reaches zero, and the rectangle erases the enemy in the current colour.
					if (!bullet[0].exploding) {
						bullet[0].explodeX = enemy[i].posX;
						bullet[0].explodeY = enemy[i].posY;
						bullet[0].exploding = true;
						bullet[0].explodeTimer = 8;
						enemyAlive[i] = false;
						enemy[i].alive = false;
						enemyLeft--;
						if (enemyLeft == 0) {
							win = true;
						}
						g.fillRect(enemy[i].posX, enemy[i].posY, enemy[i].width,
								enemy[i].height);
					}
				}
			} else {
				// Dead slots respawn only while enemyLeft is at least eCount, which keeps the
				// number on the field within enemyLeft. With 3 left and one slot dead the slot
				// refills; once 2 are left, dead tanks are not replaced.
				if (enemyLeft >= eCount) {
					switch (i) {
					case 0:
						enemy[0].posX = f_map_offset_w + (p_size_w / 2)
								- (enemy[0].width / 2);
						enemy[0].posY = f_map_offset_h + 2;
						break;
					case 1:
						enemy[1].posX = f_map_offset_w;
						enemy[1].posY = f_map_offset_h + 2;

						break;
					case 2:
						enemy[2].posX = f_map_offset_w + p_size_w
								- enemy[2].width;
						enemy[2].posY = f_map_offset_h + 2;
						break;
					}
					enemy[i].alive = true;
					enemyAlive[i] = true;
					// A respawn that lands on another live enemy is cancelled and tried again on a
					// later frame.
					for (int j = 0; j < eCount; ++j) {
						if (enemyAlive[j] && i != j
								&& enemy[j].collidesWith(enemy[i].posX, enemy[i].posY)) {

							enemy[i].alive = false;
							enemyAlive[i] = false;
						}
					}
				}
			}
		}

		if (bullet[0].active) {
			bullet[0].paint(g);
		} else {
			// player.shotInFlight stays true only while the player's bullet is in flight.
			// Clearing it here is what lets FIRE shoot again.
			player.shotInFlight = false;
			bulletActive[0] = false;
		}
		for (int i = 1; i < bCount; ++i) {
			if (bulletActive[i]) {
				bullet[i].paint(g);
				if (!bullet[i].active) {
					bulletActive[i] = false;
					// An enemy bullet that has ended clears fired on each enemy whose slot is i.
					for (int j = 0; j < eCount; ++j) {
						if (enemy[j].slot == i && enemy[j].fired) {
							enemy[j].fired = false;
						}
					}
				}

				// A player bullet and an enemy bullet cancel each other only while the player
				// bullet is active, the player is in phase 1 and neither bullet is exploding. Both
				// are then erased where they are.
				if (bulletActive[0]
						&& bullet[i].overlaps(bullet[0].x, bullet[0].y,
								bullet[0].width, bullet[0].height)
						&& player.animPhase == 1) {
					if (!bullet[i].exploding && !bullet[0].exploding) {
						bullet[i].active = false;
						bullet[0].active = false;
						bulletActive[0] = false;
						bulletActive[i] = false;
						g.fillRect(bullet[i].x, bullet[i].y, bullet[i].width,
								bullet[i].height);
						g.fillRect(bullet[0].x, bullet[0].y, bullet[0].width,
								bullet[0].height);

					}
				}
				if (bullet[i].overlaps(player.posX, player.posY, player.width,
						player.height)
						&& player.animPhase == 1) {
					if (!bullet[i].exploding) {
						bullet[i].active = false;
						bulletActive[i] = false;
						g.fillRect(bullet[i].x, bullet[i].y, bullet[i].width,
								bullet[i].height);
						player.animPhase = 7;
						player.direction = player.direction & 0xf;
						player.delayCounter = 8;
					}
				}
			}
		}

		// Either outcome loads its result image and moves to state 4. If both flags are set,
		// lose.png is used because it loads second.
		if (win || lose) {
			try {
				/* 勝利時、敗北時の処理  */
				if (win) {
					resultImage = MultiME.createImage("/win.png","b");
				}
				if (lose) {
					resultImage = MultiME.createImage("/lose.png","b");
				}
			} catch (Exception e) {
				MultiME.out.println(e);
			}
			p_frame = 1;
			isFirstPaint = true;
			state = 4;
		}
	}

	/**
	 * Opens the result image from its center outward, shows the medal screen after a win on stage
	 * 20, then calls the listener.
	 */
	private void paintResult(Graphics g) {
		if (isFirstPaint) {
			isFirstPaint = false;
			// Uses the same grow-from-center clip as the intro title, but in both axes: the origin
			// moves 4 and the size grows 8 per frame. The image is centered horizontally and
			// placed a third of the way down.
			p_counter_w = resultImage.getWidth() / 2;
			p_counter_h = resultImage.getHeight() / 2;
			l_counter_w = l_counter_h = 0;
		}
		switch (p_frame) {
		case 1:
			g.translate((w - resultImage.getWidth()) / 2,
					(h - resultImage.getHeight()) / 3);
			g.setClip(p_counter_w, p_counter_h, l_counter_w, l_counter_h);
			g.drawImage(resultImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (l_counter_w < resultImage.getWidth()) {
				p_counter_w -= 4;
				p_counter_h -= 4;
				l_counter_w += 8;
				l_counter_h += 8;
			} else {
				ticker.count = 0;
				// The medal sequence runs only after a win on stage 20; every other outcome goes
				// straight to frame 4.
				if (win && stage == 20) {
					try {
						title_large = MultiME.createImage("/medal.png","b");
					} catch (Exception e) {
						MultiME.out.println(e);
					}
					p_frame = 2;
				} else {
					p_frame = 4;
				}
			}
			break;
		case 2:
			if (ticker.count >= 2) {
				ticker.count = 0;
				p_frame = 3;
				g.setColor(0);
				g.fillRect(0, 0, w, h);
			}
			break;
		case 3:
			g.drawImage(title_large, (w - title_large.getWidth()) / 2,
					(h - title_large.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.drawString("You are a HERO!", w / 2, (h + title_large.getHeight())
					/ 2, Graphics.TOP | Graphics.HCENTER);
			if (ticker.count >= 2) {
				ticker.count = 0;
				p_frame = 4;
			}
			break;
		case 4:
			// Frame 4 stays current, so the listener is called again on each repaint until the
			// state changes or the paint thread ends.
			resultImage = null;

			if (commandListener != null) {
				commandListener.commandAction(List.SELECT_COMMAND, this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads /tank_map.<level> as byte pairs of run length and value. Each value fills a 2x2 block
	 * in a local 52 x 52 grid, and the visible window is then copied into the map field. Returns
	 * false when the resource is missing or a read throws.
	 */
	private boolean loadMap(int level) {
		InputStream inputstream = null;
		int cell = 0;
		// This local array shadows the field; the field is written only as this.map during the
		// crop below.
		int[] map = new int[2704];
		try {
			inputstream = MultiME.getResourceAsStream(getClass(), "/tank_map."
							+ level,"b");
			if (inputstream == null) {
				MultiME.out.println("Could not find the map for level "
						+ level);
				return false;
			}
			int count;
			while ((count = inputstream.read()) != -1) {
				// A final count with no value after it reads -1 as the value.
				int value = inputstream.read();
				for (int n = 0; n < count; ++n) {
					map[cell] = value;
					map[52 + cell] = value;
					map[cell + 1] = value;
					map[52 + cell + 1] = value;
					cell += 2;
					// After a full 52-cell row, the next row was already filled through the
					// 52 + cell writes, so it is skipped.
					if (cell % 52 == 0) {
						cell += 52;
					}
				}
			}
			inputstream.close();
		} catch (IOException ioexception) {
			return false;
		}

		// Crops a window p_size_w / 4 cells wide, starting at row p_offset_h and column
		// p_offset_w. For a 176 field the window is 44 cells, p_offset_w is 4 and p_offset_h is 8,
		// so columns 4 to 47 from row 8 onward are packed. At 208 the window is the whole row, and
		// the inner check copies the first cell of each following row, which would otherwise be
		// skipped.
		int dst = 0;
		int rowStart = (p_offset_h * 52) + p_offset_w;
		for (int src = 0; src < 2704; ++src) {
			if (src >= rowStart && src < rowStart + p_size_w / 4) {
				this.map[dst++] = map[src];
			} else {
				if (src == rowStart + p_size_w / 4) {
					rowStart += 52;
					if (src == rowStart) {
						this.map[dst++] = map[src];
					}
				}
			}
		}

		return true;
	}

	/**
	 * Bullet slot 0 belongs to the player and slots 1 and onward to enemies. direction keeps only
	 * its low 4 bits, and 0 falls back to up (3). offset moves the bullet across the travel axis.
	 * The start point is clamped to the field edges.
	 */
	void fireBullet(int slot, int direction, int x, int y, int offset) {
		// A slot whose bullet is still active is left alone, so further calls are ignored until
		// that bullet ends.
		if (!bullet[slot].active) {
			bulletActive[slot] = true;
			bullet[slot].active = true;
			bullet[slot].direction = direction & 0xf;
			if (bullet[slot].direction == 0) {
				bullet[slot].direction = 3;
			}
			// Sideways shots keep y + offset and clamp x; vertical shots keep x + offset and clamp
			// y. Example: with the field at 0 and 176 wide, a right shot from x = 170 is not below
			// 158, so it starts at 166. shot is set for directions 1 to 4.
			switch (bullet[slot].direction) {
			case 1:
				bullet[slot].y = y + offset;
				shot = true;
				if (x > f_map_offset_w + 2)
					bullet[slot].x = x;
				else
					bullet[slot].x = f_map_offset_w + 2;
				break;

			case 2:
				bullet[slot].y = y + offset;
				shot = true;
				if (x < f_map_offset_w + p_size_w - 18)
					bullet[slot].x = x + 6;
				else
					bullet[slot].x = f_map_offset_w + p_size_w - 10;
				break;

			case 3:
				bullet[slot].x = x + offset;
				shot = true;
				if (y > f_map_offset_h + 2)
					bullet[slot].y = y;
				else
					bullet[slot].y = f_map_offset_h + 2;
				break;

			case 4:
				bullet[slot].x = x + offset;
				shot = true;
				if (y < f_map_offset_h + p_size_h - 18)
					bullet[slot].y = y + 6;
				else
					bullet[slot].y = f_map_offset_h + p_size_h - 10;
				break;
			}
		}
	}

	/**
	 * Keeps its own reference because the intro and result sequences call the listener directly.
	 */
	public void setCommandListener(CommandListener commandlistener) {
		super.setCommandListener(commandlistener);
		commandListener = commandlistener;
	}

	/**
	 * The first choice is Next Level after a win below stage 20, Play Again after a win at stage
	 * 20 or later, and Try Again otherwise. Back to Menu and Quit always follow at indexes 1 and
	 * 2. The title stays Result when neither flag is set.
	 */
	public Screen createResultScreen() {
		String title = "Result";
		cg = new ChoiceGroup("Your choice", ChoiceGroup.EXCLUSIVE);
		resultForm = new Form(null);
		if (win) {
			if (stage < 20) {
				cg.append("Next Level", null);
			} else {
				cg.append("Play Again", null);
			}
		} else {
			cg.append("Try Again", null);
		}
		cg.append("Back to Menu", null);
		cg.append("Quit", null);
		if (win) {
			title = "You Win!";
		}
		if (lose) {
			title = "You lose!";
		}
		resultForm.append(cg);
		resultForm.setTitle(title);
		return resultForm;
	}

	/**
	 * The level argument only sets the enemy total: level 1 gives 6, level 2 gives 9. The map
	 * comes from the stage field, and a missing map resets stage to 1.
	 */
	void startLevel(int level) {
		isFirstPaint = true;
		win = false;
		lose = false;

		eCount = 3;
		bCount = 3;
		enemyLeft = 3 + (level * 3);
		try {
			tileSheet = MultiME.createImage("/tiles.png","b");
			// Slices the tile sheet. The four 8x8 quadrants of the first 16x16 tile become the map
			// tiles, and the 16x16 block at x = 16 becomes the base. The static g is reused as
			// scratch graphics for each slice.
			tileTopLeft = Image.createImage(8, 8);
			g = tileTopLeft.getGraphics();

			g.drawImage(tileSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
			tileTopRight = Image.createImage(8, 8);
			g = tileTopRight.getGraphics();
			g.drawImage(tileSheet, -8, 0, Graphics.TOP | Graphics.LEFT);
			tileBottomLeft = Image.createImage(8, 8);
			g = tileBottomLeft.getGraphics();
			g.drawImage(tileSheet, 0, -8, Graphics.TOP | Graphics.LEFT);
			tileBottomRight = Image.createImage(8, 8);
			g = tileBottomRight.getGraphics();
			g.drawImage(tileSheet, -8, -8, Graphics.TOP | Graphics.LEFT);
			base = Image.createImage(16, 16);
			g = base.getGraphics();
			g.drawImage(tileSheet, -16, 0, Graphics.TOP | Graphics.LEFT);
			// In landscape the field shifts left by half the player width to leave room for the
			// side panel; in portrait it shifts up by half the player height for the bottom panel.
			if (w > h) {
				f_map_offset_w = ((w - p_size_w) - player.width) / 2;
				f_map_offset_h = (h - p_size_h) / 2;
			} else {
				f_map_offset_w = (w - p_size_w) / 2;
				f_map_offset_h = ((h - p_size_h) - player.height) / 2;
			}

			// Crop offsets in 4-pixel cells: the window is centered horizontally but takes the
			// bottom rows vertically. A 176 field starts 4 cells from the left and 8 from the top
			// of the 52-cell map.
			p_offset_w = ((208 - p_size_w) / 2) / 4;
			p_offset_h = (208 - p_size_h) / 4;

			title_large = MultiME.createImage("/tanks.png","b");
			// title_small and cover_small become the icons: a slice a quarter of the sheet wide,
			// starting at half its width, taken from the player sheet and the enemy sheet.
			title_small = Image.createImage(title_large.getWidth() / 4, title_large
					.getHeight());
			g = title_small.getGraphics();
			g.drawImage(title_large, -(title_large.getWidth() / 2), 0, Graphics.TOP
					| Graphics.LEFT);

			title_large = MultiME.createImage("/tank_enemy.png","b");
			cover_small = Image.createImage(title_large.getWidth() / 4, title_large
					.getHeight());
			g = cover_small.getGraphics();
			g.drawImage(title_large, -(title_large.getWidth() / 2), 0, Graphics.TOP
					| Graphics.LEFT);
			g = null;
			title_large = null;
		} catch (Exception e) {
			MultiME.out.println(e);
		}
		if (!loadMap(stage)) {
			stage = 1;
			loadMap(stage);
		}

		// Every enemy and bullet slot is reset so that nothing from the previous level carries
		// over.
		for (int j = 0; j < eCount; ++j) {
			enemyAlive[j] = true;
			enemy[j].alive = true;
			enemy[j].fired = false;
		}

		for (int j = 0; j < bCount; ++j) {
			bulletActive[j] = false;
			bullet[j].active = false;
			bullet[j].exploding = false;
		}

		// Enemies spawn along the top edge at center, left and right, with fireCooldown values of
		// 30, 50 and 40.
		enemy[0].posX = f_map_offset_w + (p_size_w - enemy[0].width) / 2;
		enemy[0].posY = f_map_offset_h + 2;
		enemy[0].fireCooldown = 30;

		enemy[1].posX = f_map_offset_w + 2;
		enemy[1].posY = f_map_offset_h + 2;
		enemy[1].fireCooldown = 50;

		enemy[2].posX = f_map_offset_w + p_size_w - enemy[2].width - 2;
		enemy[2].posY = f_map_offset_h + 2;
		enemy[2].fireCooldown = 40;

		// Sets the first four map rows (16 pixels) to 0 at the left four, center four and right
		// four columns. For a 44-cell row these are columns 0 to 3, 20 to 23 and 40 to 43, around
		// the enemy spawn points.
		for (int j = 0; j < 4; ++j) {
			map[0 + p_size_w / 4 * j] = 0;
			map[1 + p_size_w / 4 * j] = 0;
			map[2 + p_size_w / 4 * j] = 0;
			map[3 + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 1) / 2 - 1 + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 1) / 2 - 0 + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 1) / 2 + 1 + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 1) / 2 + 2 + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 1) + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 2) + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 3) + p_size_w / 4 * j] = 0;
			map[(p_size_w / 4 - 4) + p_size_w / 4 * j] = 0;
		}
		// Adds a life on every stage divisible by 3.
		if (stage % 3 == 0) {
			life++;
		}
		// The player starts at the bottom, just left of center, facing up (3), with animPhase 0
		// and delayCounter 40.
		player.posX = (f_map_offset_w + (p_size_w / 2) - 16 - player.width) - 2;
		player.posY = (f_map_offset_h + p_size_h - player.height) - 2;

		player.animPhase = 0;
		player.delayCounter = 40;
		player.direction = 3;
		player.shotInFlight = false;

		// Makes paintGame show the stage title first.
		stageTitle = true;
	}

	/**
	 * Called from Tank.destroyApp: ends the paint thread and the one-second timer.
	 */
	void shutdown() {
		huapengyou = null;
		timer.cancel();
	}

	boolean isStopped() {
		return stopped;
	}

	/**
	 * Clearing the thread reference ends the paint loop; isFirstPaint makes the next paint redraw
	 * the whole screen.
	 */
	void stop() {
		isFirstPaint = true;
		if (!stopped) {
			stopped = true;
			huapengyou = null;
		}
		repaint();
	}

	/**
	 * Both paths start a new paint thread. Replacing huapengyou makes any earlier loop exit at its
	 * next check.
	 */
	void resume() {
		if (stopped) {
			stopped = false;
			display.setCurrent(this);
		} else {
			isFirstPaint = true;
			display.setCurrent(this);
			repaint();
		}
		huapengyou = new Thread(this);
		huapengyou.start();
	}

	/**
	 * state is set to 3 before the thread starts, so run picks the 80 ms period. Resetting
	 * ticker.count starts the stage title pause now.
	 */
	void startGame() {
		state = 3;
		p_frame = 1;
		startLevel(stage);
		display.setCurrent(this);
		repaint();

		ticker.count = 0;
		huapengyou = new Thread(this);
		huapengyou.start();
	}

	/**
	 * Does the same as the static initializer.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("b");
		g = null;
	}

	/**
	 * Directions are 1 left, 2 right, 3 up, 4 down in the low 4 bits. Bit 4 (value 16) is set
	 * while a direction key is down, and __keyReleased clears it while keeping the facing.
	 */
	public void __keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case LEFT:
			player.direction = 1 | (1 << 4);

			return;
		case RIGHT:
			player.direction = 2 | (1 << 4);

			return;
		case UP:
			player.direction = 3 | (1 << 4);

			return;
		case DOWN:
			player.direction = 4 | (1 << 4);

			return;
		case FIRE:
			// Fires only when no player bullet is in flight and animPhase is at most 1. The full
			// direction, including bit 4, is passed on, and fireBullet masks it.
			if (!player.shotInFlight && player.animPhase <= 1) {
				player.shotInFlight = true;

				player.reserved = 0;

				fireBullet(0, player.direction, player.posX, player.posY, 3);
			}
			break;
		default:
			break;
		}
	}

	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int keyCode) {
		super.__keyRepeated(keyCode);
	}

	public void __keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case LEFT:
		case RIGHT:
		case UP:
		case DOWN:
			player.direction = player.direction & 0xf;

			break;
		default:
			break;
		}

	}

	/**
	 * Clears the static scratch graphics reference.
	 */
	public static void staticSuperCleaningRoutine() {
		g = null;
	}

}
