/*
 * Full-screen GameCanvas reporting 176 by 205 whose key callbacks flip selected negative codes to
 * positive before calling the empty KEYPRESSED, KEYRELEASED and KEYREPEATED hooks. getGameAction
 * accepts either sign of those codes plus the number keys.
 */
package com.telrivia.fullscreen.game;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class FullScreenKeyGameCanvas extends GameCanvas {
	public FullScreenKeyGameCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
		setFullScreenMode(true);
	}
	
	private int translateMotoKeyToVxxxFull(int key) {
		// Only -1, -2, -5, -6, -20, -21 and -22 are flipped; -3 or -4 stay negative.
		switch (key) {
		case -20:
			return 20;
		case -21:
			return 21;
		case -22:
			return 22;
		case -2:
			return 2;
		case -1:
			return 1;
		case -6:
			return 6;
		case -5:
			return 5;
		default:
			return key;
		}
	}
	
	public  void KEYPRESSED(int keyCode) {}
	public  void keyPressed(int keyCode) 
	{
		KEYPRESSED(translateMotoKeyToVxxxFull(keyCode));
	}

	public  void KEYRELEASED(int keyCode) {}
	public  void keyReleased(int keyCode) {
		KEYRELEASED(translateMotoKeyToVxxxFull(keyCode));
	}

	public  void KEYREPEATED(int keyCode) {}
	public  void keyRepeated(int keyCode) {
		KEYREPEATED(translateMotoKeyToVxxxFull(keyCode));
	}
	

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		// 22 and 21 of either sign give no game action.
		case -22:
		case 22:
			return 0;
		case -21:
		case 21:
			return 0;
		case -6:
		case 6:
		case KEY_NUM8:
			return DOWN;
		case -5:
		case 5:
		case KEY_NUM6:
			return RIGHT;
		case -2:
		case 2:
		case KEY_NUM4:
			return LEFT;
		case -1:
		case 1:
		case KEY_NUM2:
			return UP;
		case -20:
		case 20:
		case KEY_NUM5:
			return FIRE;
		default:
			// Unlisted codes fall back to the platform mapping, and an exception from it yields 0
			// instead of propagating.
			try {
				return super.getGameAction(keyCode);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public int getWidth() {
		return 176;
	}
	
	public int getHeight() {
		return 205;
	}
}
