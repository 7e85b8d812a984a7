/*
 * GameCanvas, not switched to full screen, whose key callbacks pass the absolute value of each key
 * code to the empty KEYPRESSED, KEYRELEASED and KEYREPEATED hooks.
 */
package com.telrivia.fullscreen.game;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class GAMECANVAS extends GameCanvas {
	public GAMECANVAS(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}
	
	private int translateMotoKeyToVxxx(int key) {
		// For example -20 becomes 20.
		if (key < 0) {
			return -key;
		}
		
		return key;
	}
	
	public  void KEYPRESSED(int keyCode) {}
	public  void keyPressed(int keyCode) 
	{
		KEYPRESSED(translateMotoKeyToVxxx(keyCode));
	}

	public  void KEYRELEASED(int keyCode) {}
	public  void keyReleased(int keyCode) {
		KEYRELEASED(translateMotoKeyToVxxx(keyCode));
	}

	public  void KEYREPEATED(int keyCode) {}
	public  void keyRepeated(int keyCode) {
		KEYREPEATED(translateMotoKeyToVxxx(keyCode));
	}
}
