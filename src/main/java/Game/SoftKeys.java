/*
 * Draws two soft-key labels along the bottom edge and tracks which one the player picks. update()
 * moves the highlight on keyAction 1 or 2 and stores the choice on 16 (0 for left, 1 for right).
 * The choice stays set until setActive(true, ...) clears it to -1, so callers read it after each
 * update.
 */
package Game;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class SoftKeys
{
	private boolean						leftHighlighted=true;
	
	private boolean						visible				= false;
	
	// User choice
	public int							choice;
	
	// Labels
	private String						leftLabel;
	private String						rightLabel;
	
	SoftKeys()
	{
		choice=-1;
		leftLabel=null;
		rightLabel=null;
	}
	
	public final void update()
	{
		if(!visible) return;
		
		switch(GameCanvas2.keyAction)
		{
			case 1:
				// Moving the highlight to a side that has no label is ignored.
				if(leftLabel!=null) leftHighlighted=true;
				break;
				
			case 2:
				if(rightLabel!=null) leftHighlighted=false;
				break;
				
			case 16:
				if(leftHighlighted) choice=0;
				else choice=1;
				break;
		}
	}
	
	public final void paint(Graphics g)
	{
		if(!visible) return;
		
		int boxX,leftColor,rightColor;
		
		if(leftHighlighted)
		{
			boxX=0;
			leftColor=0x000000;
			rightColor=0xFFFFFF;
		}
		else
		{
			// The 66-pixel box sits behind whichever label is highlighted; labels are centred 33
			// pixels in from each edge.
			boxX=GameCanvas2.screenWidth-66;
			leftColor=0xFFFFFF;
			rightColor=0x000000;
		}
		
		int height=GameCanvas2.font.getHeight()+2;
		
		// Border
		g.setColor(0x000000);
		g.fillRect(boxX,GameCanvas2.screenHeight-height,66,height);
		
		// Background
		g.setColor(206,206,173);
		g.fillRect(boxX+1,GameCanvas2.screenHeight-height+1,66-2,height-2);
		
		int y=2-GameCanvas2.fontOffsetY;
		
		// The unhighlighted label, drawn in white, appears only on screens wider than 120 pixels.
		if(leftColor!=0xFFFFFF || GameCanvas2.screenWidth>120)
		{
			g.setColor(leftColor);
			if(leftLabel!=null) g.drawString(leftLabel,33,GameCanvas2.screenHeight-y,Graphics.HCENTER|Graphics.BOTTOM);
		}

		if(rightColor!=0xFFFFFF || GameCanvas2.screenWidth>120)
		{	
			g.setColor(rightColor);
			if(rightLabel!=null) g.drawString(rightLabel,GameCanvas2.screenWidth-33,GameCanvas2.screenHeight-y,Graphics.HCENTER|Graphics.BOTTOM);
		}

	}
	
	public final void setActive(boolean show, boolean leftHighlighted)
	{
		visible=show;
		this.leftHighlighted=leftHighlighted;
		if(show) choice=-1;
	}
	
	public final boolean isVisible()
	{
		return visible;
	}
	
	public final void setLabels(String left, String right)
	{
		leftLabel=left;
		rightLabel=right;
	}

	
	static { MultiME.classLoaded("Game.i"); }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Game.i");
	}

	public static void staticSuperCleaningRoutine() {}
}
