/*
 * Full-screen Canvas reporting 176 by 204 that passes raw keys to MultiME's global handlers and,
 * in its __key methods, remaps codes before the empty KEYPRESSED, KEYREPEATED and KEYRELEASED
 * hooks.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class MotoNokiaKeyCanvas extends Canvas implements PublicKeys {
	private int translateMotoKeyToNokiaFull(int key) {
		// Codes of equal magnitude share a target, e.g. 2 or -2 gives -3 and 22 or -22 gives -7;
		// unlisted codes pass through.
		switch (key) {
		case -22:
		case 22:
			return -7;
		case -21:
		case 21:
			return -6;
		case -20:
		case 20:
			return -5;
		case -6:
		case 6:
			return -2;
		case -5:
		case 5:
			return -4;
		case -2:
		case 2:
			return -3;
		case -1:
		case 1:
			return -1;
		default:
			return key;
		}
	}
	
	public  void KEYPRESSED(int keyCode) {}
	public  void keyPressed(int keyCode) {MultiME.globalKeyPressed(this, keyCode);
	}

	public  void KEYRELEASED(int keyCode) {}
	public  void keyReleased(int keyCode) {MultiME.globalKeyReleased(this, keyCode);
	}

	public  void KEYREPEATED(int keyCode) {}
	public  void keyRepeated(int keyCode) {MultiME.globalKeyRepeated(this, keyCode);
	}
	

	public int getGameAction(int keyCode) {
		// Both the remapped codes and the number keys 2, 4, 5, 6 and 8 give the four directions
		// and FIRE; anything else, including -6 and -7, gives 0 rather than the platform mapping.
		switch (keyCode) {
		case -1:
		case Canvas.KEY_NUM2:
			return Canvas.UP;
		case -2:
		case Canvas.KEY_NUM8:
			return Canvas.DOWN;
		case -3:
		case Canvas.KEY_NUM4:
			return Canvas.LEFT;
		case -4:
		case Canvas.KEY_NUM6:
			return Canvas.RIGHT;
		case -5:
		case Canvas.KEY_NUM5:
			return Canvas.FIRE;
		default:
			return 0;
		}
	}

	public int getWidth() {
		return 176;
	}
	
	public int getHeight() {
		return 204;
	}
	
	protected MotoNokiaKeyCanvas() {
		setFullScreenMode(true);
	}
	
	public  void __keyPressed(int keyCode)
	{
		KEYPRESSED(translateMotoKeyToNokiaFull(keyCode));
	}
	public  void __keyRepeated(int keyCode)
	{
		KEYREPEATED(translateMotoKeyToNokiaFull(keyCode));
	}
	public  void __keyReleased(int keyCode)
	{
		KEYRELEASED(translateMotoKeyToNokiaFull(keyCode));
	}
}
