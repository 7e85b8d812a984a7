/*
 * Full-screen Canvas reporting a fixed 176 by 205 size that passes each key event, with this
 * canvas, to the matching MultiME global handler; its __key methods are empty.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class FullCn extends Canvas implements PublicKeys {
	public int getWidth() {
		return 176;
	}
	
	public int getHeight() {
		return 205;
	}
	
	protected FullCn() {
		setFullScreenMode(true);
	}

	public  void keyPressed(int keyCode) {MultiME.globalKeyPressed(this, keyCode);}
	public  void __keyPressed(int keyCode)
	{

	}

	public  void keyRepeated(int keyCode) {MultiME.globalKeyRepeated(this, keyCode);}
	public  void __keyRepeated(int keyCode)
	{

	}

	public  void keyReleased(int keyCode) {MultiME.globalKeyReleased(this, keyCode);}
	public  void __keyReleased(int keyCode)
	{

	}

}
