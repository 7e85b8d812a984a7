/*
 * Full-screen Canvas reporting 176 by 205 that hands raw keys to MultiME's global handlers and, in
 * its __key methods, remaps codes before calling the empty KEYPRESSED, KEYREPEATED and KEYRELEASED
 * hooks. getGameAction reads codes in the remapped set.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class MotoNokiaGameActionCanvas extends Canvas implements PublicKeys {
	private int translateMotoKeyToNokiaFull(int key) {
		
		// Each pair of codes of equal magnitude maps to one negative code, e.g. 5 or -5 gives -4
		// and 20 or -20 gives -5; other codes pass unchanged.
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
	public  void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}

	public  void KEYRELEASED(int keyCode) {}
	public  void keyReleased(int keyCode) {MultiME.globalKeyReleased(this, keyCode);
	}

	public  void KEYREPEATED(int keyCode) {}
	public  void keyRepeated(int keyCode) {MultiME.globalKeyRepeated(this, keyCode);
	}
	

	public int getGameAction(int keyCode) {
		// -7 and -6 give no game action, and -1 to -5 give UP, DOWN, LEFT, RIGHT and FIRE, so key
		// 5 remapped to -4 reads as RIGHT.
		switch (keyCode) {
		case -7:
		case -6:
			return 0;
		case -1:
			return Canvas.UP;
		case -2:
			return Canvas.DOWN;
		case -3:
			return Canvas.LEFT;
		case -4:
			return Canvas.RIGHT;
		case -5:
			return Canvas.FIRE;
		default:
			return super.getGameAction(keyCode);
		}
	}

	public int getWidth() {
		return 176;
	}
	
	public int getHeight() {
		return 205;
	}
	
	protected MotoNokiaGameActionCanvas() {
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
