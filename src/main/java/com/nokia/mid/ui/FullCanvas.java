/*
 * Abstract full-screen Canvas that hands each key press, repeat and release, together with this
 * canvas, to the matching MultiME global handler; its __key methods are empty.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class FullCanvas extends Canvas implements PublicKeys {
	protected FullCanvas() {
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
