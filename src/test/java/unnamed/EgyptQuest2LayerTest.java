/*
 * Builds a small board by hand, without a level file, to check how Layer moves the hero and moving
 * fields. Each cell is an ItemStack created with 5, with a ground or wall sprite at the bottom;
 * every sprite is drawn from one 14x14 image. The hero starts on (1,1), and SilentCanvas answers
 * the layer's callbacks with nothing. The tests ask the layer for moves directly, and steps
 * advances time by painting the layer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import multime.Emu;

/** The board rules that the shipped maps do not reach: blocked cells, jump cells, moving fields. */
public class EgyptQuest2LayerTest {
	private Image image;
	private AnimatedSprite ground;
	private AnimatedSprite wall;
	private Layer layer;
	private ActorComponent hero;

	/** The canvas side of the board; this board raises no pickup or level event. */
	private static class SilentCanvas implements Drawable {
		public void playDeathSound() {}
		public void drawText(String n, int x, int y, int id, Graphics gs) {}
		public void handle(ImageComponent comp, Layer.Event e) {}
		public void paintBackground(Graphics g, int w, int h) {}
		public void onResume() {}
		public void blinkLevelScore() {}
		public void completeLevel() {}
		public void chooseBackground() {}
		public void scrollBackground(int x, int y) {}
		/**
		 * getAmmo returns 0 and getItems returns a new empty Vector, so the board sees no ammo and
		 * no items.
		 */
		public int getAmmo() {
			return 0;
		}
		public Vector getItems() {
			return new Vector();
		}
		public void setAmmo(int i, boolean b) {}
		public void setLevelScore(int i) {}
		public void countMove() {}
		public void loseLife() {}
	}

	@Before
	public void board() {
		Emu.boot();
		image = Image.createImage(14, 14);
		// Ground and wall differ only in the first boolean passed to AnimatedSprite.
		ground = sprite(true, false);
		wall = sprite(false, false);
		layer = new Layer(3, new SilentCanvas(), 176, 205);
		// The hero is pushed on top of (1,1), and setHero is given that same cell.
		hero = actor();
		cell(1, 1, ground).push(hero);
		layer.setHero(hero, 1, 1);
	}

	private AnimatedSprite sprite(boolean looping, boolean jump) {
		// jump is the only other argument that varies; it builds the jump cells.
		return new AnimatedSprite(image, 0, looping, false, false, 0, false, 0, jump, 0);
	}

	private ActorComponent actor() {
		// The hero's four frames are all the same image.
		return new ActorComponent(new AnimatedSpriteType(new ImageFrames(new Image[] { image, image, image, image }, 0, 1), 0, false, false));
	}

	private ItemStack cell(int x, int y, AnimatedSprite bottom) {
		ItemStack stack = new ItemStack(5);
		stack.push(new ImageComponent(bottom));
		layer.setCell(x, y, stack);
		return stack;
	}

	private void steps(int n) {
		// The Graphics comes from an offscreen image, so nothing reaches the screen. Each paint
		// call is one step of the layer.
		Graphics g = Image.createImage(176, 205).getGraphics();
		for (int i = 0; i < n; i++) {
			layer.paint(g);
		}
	}

	@Test
	public void wallsFullCellsAndActorsBlockTheHero() {
		cell(1, 0, wall);
		// Ground plus four more pushes makes five items on (2,1), and the test expects that full
		// stack to block the hero.
		ItemStack full = cell(2, 1, ground);
		for (int i = 0; i < 4; i++) {
			full.push(new ImageComponent(ground));
		}
		// An actor on (0,1) blocks as well, which leaves (1,2), holding only ground, as the one
		// open way.
		cell(0, 1, ground).push(actor());
		cell(1, 2, ground);
		layer.start();
		layer.moveUp(true);
		layer.moveRight(true);
		layer.moveLeft(true);
		// peekLast is the top of the stack. After the three blocked moves the hero must still be
		// on (1,1).
		assertSame(hero, layer.getCell(1, 1).peekLast());
		layer.moveDown(true);
		assertSame(hero, layer.getCell(1, 2).peekLast());
	}

	@Test
	public void jumpCellsCarryTheHeroOn() {
		// Both jump cells are passed to markReversed. Stepping down onto (1,2) must carry the hero
		// on to the other jump cell at (2,0).
		layer.markReversed(cell(1, 2, sprite(true, true)));
		layer.markReversed(cell(2, 0, sprite(true, true)));
		layer.start();
		layer.moveDown(true);
		assertSame(hero, layer.getCell(2, 0).peekLast());
	}

	@Test
	public void movingFieldsTravelBackAndForthAndRestart() {
		ImageComponent block = new ImageComponent(wall);
		cell(0, 0, ground).push(block);
		cell(0, 1, ground);
		cell(0, 2, ground);
		// The block's path lists (0,1) and then (0,2). Each run of eight paints moves it one cell:
		// from (0,0) to (0,1), to (0,2), then back to (0,1).
		layer.placeComponent(0, 0, block, 0, 0, new int[][] { { 0, 1 }, { 0, 2 } }, 0, 0, true);
		layer.start();
		steps(8);
		assertSame(block, layer.getCell(0, 1).peekLast());
		steps(8);
		assertSame(block, layer.getCell(0, 2).peekLast());
		steps(8);
		assertSame(block, layer.getCell(0, 1).peekLast());
		// restart puts the block back on (0,0) and leaves (0,1) with only its ground.
		layer.restart();
		assertSame(block, layer.getCell(0, 0).peekLast());
		assertEquals(1, layer.getCell(0, 1).size());
	}
}
