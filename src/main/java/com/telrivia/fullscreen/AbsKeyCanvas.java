/*
 * Full-screen Canvas that reports a fixed 176 by 204 size and hands raw key events to MultiME's
 * global handlers. Its __key methods turn a key code into its absolute value and pass it to the
 * KEYPRESSED, KEYREPEATED or KEYRELEASED hooks, which are empty here for subclasses to override.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class AbsKeyCanvas extends Canvas implements PublicKeys {
	/**
	 * For example -5 becomes 5; zero and positive codes pass through.
	 */
	private int translateE398KeyToVxxxFull(int key) {
		if (key < 0) {
			return -key;
		}
		
		return key;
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
	

	public int getWidth() {
		return 176;
	}
	
	public int getHeight() {
		return 204;
	}
	
	protected AbsKeyCanvas() {
		setFullScreenMode(true);
	}
	
	public  void __keyPressed(int keyCode)
	{
		KEYPRESSED(translateE398KeyToVxxxFull(keyCode));
	}
	public  void __keyRepeated(int keyCode)
	{
		KEYREPEATED(translateE398KeyToVxxxFull(keyCode));
	}
	public  void __keyReleased(int keyCode)
	{
		KEYRELEASED(translateE398KeyToVxxxFull(keyCode));
	}
}
