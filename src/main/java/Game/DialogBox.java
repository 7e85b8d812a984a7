/*
 * Displays a picture at the top of a black screen, at the left or right edge, with text below it
 * revealed one character at a time. isFinished() must be polled each frame: it advances charIndex,
 * which paint() then word-wraps and scrolls, and it decides when the dialog ends. show() restarts
 * both the reveal and the timing.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

public final class DialogBox
{

	private String			text        		= null;
	
	/** Picture. */
	private Sprite			image				= null;
	
	private long	 		lastTick;
	/**
	 * Zero while characters are still being revealed, then the time at which the dialog closes.
	 */
	private long			endTime;
	private int     		charIndex,scrollY;
	private int				holdTime;	
	private boolean			flipped				= false;
	private boolean			done;
	
	
	DialogBox()
	{
		image=null;
		flipped=false;
		done=true;
		
		lastTick=GameUtils.now();
	}
	
	/**
	 * Sets the text and picture to be displayed.
	 * @param newText
	 * @param newImage
	 * @param newHoldTime
	 */
	public final void show(String newText, Image newImage, int newHoldTime)
	{
		// Toggles on each call, so successive dialogs alternate the picture between the left and
		// right edges.
		flipped=!flipped;
		
		text      = newText;
		image  = new Sprite(newImage,newImage.getWidth(),newImage.getHeight());
		
		lastTick  = GameUtils.now();
		endTime   = 0;
		holdTime= newHoldTime;

		charIndex = 1;
		scrollY=GameCanvas2.fontOffsetY;
		done=false;
	}
	
	/**
	 * Returns true once the dialog has finished.
	 */
	public final boolean isFinished()
	{
		if(text!=null)
		{
			if(endTime!=0)
			{
				if(GameUtils.now()>=endTime) done=true;
			}
			else
			{
				// Reveals at most one character per call, once 50 units of GameUtils.now() have
				// passed since lastTick; at the last character the hold starts, e.g. holdTime 2000
				// ends the dialog 2000 units later.
				if(GameUtils.now()>=lastTick+50L)
				{
					charIndex++;
					if(charIndex>=text.length()) endTime=GameUtils.now()+holdTime;
					else lastTick=GameUtils.now();
				}
			}
			
			// keyAction 16 ends the dialog at once, whatever the reveal state.
			if(GameCanvas2.keyAction==16) done=true;
		}
		
		return done;
	}
	
	public final void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0,0,GameCanvas2.screenWidth,GameCanvas2.screenHeight);
		
		if(image==null) return;
		
		image.setPosition(flipped?0:GameCanvas2.screenWidth-image.getWidth(),0);
		image.paint(g);

		if(text!=null)
		{
			int topY=image.getHeight();
			g.setColor(0xFFFFFF);
			
	    	int h = GameCanvas2.font.getHeight();
	        int x=0,y=topY+h/2;
	        int start=0,end,chars;

	        g.setClip(0,topY,GameCanvas2.screenWidth,GameCanvas2.screenHeight-topY);
			
			// Draw text
			if(charIndex<text.length()) chars=charIndex;
			else chars=text.length();
				
	        do
			{
	        	// Find the end of the next word to output
	        	end=start;
	        	char c;
	        	while(true)
	        	{
	            	c=text.charAt(end++);
	            	// A word runs through its trailing space, or stops at the reveal limit; e.g.
	            	// "Hi there" fully revealed yields "Hi " then "there".
	            	if(end==chars || c=='\n' || c==' ') break;
	        	}

	        	String word=text.substring(start,c=='\n' ? end-1 : end);
	        	
	        	if(x+GameCanvas2.font.stringWidth(word)>GameCanvas2.screenWidth-8)
	        	{
	        		x=0;
	        		y+=h;
	        		// scrollY only ever drops, lifting the text a line when a new line would reach
	        		// the bottom; show() resets it.
	        		if(y+h+scrollY>=GameCanvas2.screenHeight) scrollY-=h;
	        	}
	        	g.drawString(word,x,y+h/2+scrollY,Graphics.LEFT|Graphics.BOTTOM);
	        	
	        	if(c=='\n')
	        	{
	        		x=0;
	        		y+=h;
	        		if(y+h+scrollY>=GameCanvas2.screenHeight) scrollY-=h;
	        	}
	        	else x+=GameCanvas2.font.stringWidth(word);
	        	
	        	start=end;
	        	
	        } while(end!=chars);
		}
	}
	
	static { MultiME.classLoaded("Game.l"); }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Game.l");
	}

	public static void staticSuperCleaningRoutine() {}
}
