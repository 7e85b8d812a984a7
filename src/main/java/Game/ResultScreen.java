package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

/**
 * Phases advance 0 → 1 → 3. Phase 1's second key adds 2 to reach 3, where advance() leaves the
 * screen.
 */
public final class ResultScreen
{
	/** Result screen phases:
	 * 0			Round results
	 * 1			Overall result
	 * 3: 			A choice was made, leave the screen
	 */
	private int					phase;
	
	/** Sub-phase of phase 1:
	 * 0			awaiting a choice
	 * 1			awaiting confirmation
	 * 2			after the record was saved
	 */
	private int					subPhase;
	
	/** Background image. */
	private Image				background;
	
	/** Sprite used for each of the 3 score lines. */
	private Sprite					sprite;
	
	/** Per-round status icons. */
	private Image				icons[];
	
	/** Software keys. */
	private SoftKeys softKeys;
	
	// Score computation
	private boolean				scoreAdded;
	private int					score,bonus;
	
	// Stage and round of this result
	public int					stage,round;
	
	private boolean				noLeftSoftKey;
	
	private String message;
	
	ResultScreen()
	{
	}
	
	public final void enter()
	{
		Background.load(140);
	    Background.setScroll(1,1,30L);
		
		phase=0;
		background=ResourceReader.loadImage(135);
		
		Image bullet=ResourceReader.loadImage(91);
		// Frames are squares of the bullet's height, so the frame index (0, 2, 5) picks a cell
		// along the image.
		sprite = new Sprite(bullet,bullet.getHeight(),bullet.getHeight());
		
		// On the last stage, no per-round icons are loaded or drawn.
		if(GameCanvas2.currentStage==GameCanvas2.stageCount-1) icons=null;
		else
		{
			icons=new Image[2];
			icons[0]=ResourceReader.loadImage(137);
			icons[1]=ResourceReader.loadImage(138);
		}
		
		score=0;
		scoreAdded=false;
		message=null;
		
		// Load state variables
		stage=GameCanvas2.currentStage;
		round=GameCanvas2.currentRound;
		
		// This must run after stage and round are set, since it reads them.
		checkCompletion();
		// When the device has no left soft key, phase 1 shows only the right label, and leaving
		// goes to state 6 instead of 2.
		noLeftSoftKey=!GameCanvas2.hasLeftSoftKey();
		
		// Soft buttons
		softKeys=new SoftKeys();
	}
	
	public final void exit()
	{
		// Software keys
		softKeys=null;
		
		if(icons!=null)
		{
			icons[1]=null;
			icons[0]=null;
			icons=null;
		}
		
		sprite=null;
		background=null;
	}
	
	/**
	 * A round counts as complete when all three collected/total pairs are equal. Each stage owns
	 * roundCount-1 bits. For example, with roundCount 4, stage 2 round 1 sets bit 7, and the stage
	 * is marked once bits 6 to 8 are all set. Shifts bind after + and -, so 1<<round+roffs means
	 * 1<<(round+roffs).
	 */
	private final void checkCompletion()
	{
		// The last round is not tracked
		if(round==GameCanvas2.roundCount-1) return;
		
		int count=0,collected,total;
		for(int i=0;i<3;i++)
		{
			switch(i)
			{
				case 0:
					collected=GameUtils.kind0Collected;
					total=GameUtils.kind0Total;
					break;
					
				case 1:
					collected=GameUtils.kind1Collected;
					total=GameUtils.kind1Total;
					break;
					
				case 2:
					collected=GameUtils.kind2Collected;
					total=GameUtils.kind2Total;
					break;
					
				default:
					collected=-1;
					total=-1;
					break;
			}
			if(collected!=-1 && collected==total) count++;
		}
		if(count==3)
		{
			// Get the offset to the element of the round
			final int roffs=stage*(GameCanvas2.roundCount-1);
			
			// Save completion
			GameCanvas2.completedRounds|=1<<round+roffs;
			
			// Get a mask of all the rounds of a stage
			int bits=0;
			for(int i=0;i<GameCanvas2.roundCount-1;i++) bits+=1<<i;
			
			// If all rounds of the stage are completed, mark the stage
			bits=GameCanvas2.completedRounds>>roffs&bits;
			if(bits==(1<<GameCanvas2.roundCount-1)-1)
			{
				GameCanvas2.unlockedStages|=1<<stage;
				GameUtils.saveRecord(1);
			}
		}
	}
	
	/**
	 * Resets subPhase, then acts on the phase just entered.
	 */
	private final void advance()
	{
		subPhase=0;
		switch(phase)
		{
			case 1:
				message=null;
				softKeys.setActive(true,false);
				if(noLeftSoftKey) softKeys.setLabels(null,ResourceReader.loadString(20));
				else softKeys.setLabels(ResourceReader.loadString(19),ResourceReader.loadString(20));
				break;
				
			case 3:
				if(noLeftSoftKey) GameCanvas2.setState(6,true);
				else GameCanvas2.setState(2,false);
				break;
				
		}
	}
	
	public final void update()
	{
		// Input is ignored while a state change is pending.
		if(GameCanvas2.nextState!=-1) return;
		
		// Update the background
		Background.update();
		
		// Update the soft keys
		if(softKeys!=null) softKeys.update();
		
		// Handle the current phase
		switch(phase)
		{
			case 0:
				if(GameCanvas2.keyAction==16)
				{
					phase++;
					advance();
				}
				break;
				
			case 1:
				switch(subPhase)
				{
					case 0:
						// The left key asks for confirmation, with the left label highlighted. The
						// right key leaves the screen.
						if(softKeys.choice==0)
						{
							message=ResourceReader.loadString(29);
							subPhase=1;
							softKeys.setActive(true,true);
							softKeys.setLabels(ResourceReader.loadString(1),ResourceReader.loadString(0));
						}
						else if(softKeys.choice==1)
						{
							phase+=2;
							advance();
						}
						break;
					
					case 1:
						// Declining returns to subPhase 0 through advance(); confirming saves
						// record 2.
						if(softKeys.choice==0) advance();
						else if(softKeys.choice==1)
						{
							GameUtils.saveRecord(2);
							message=ResourceReader.loadString(30);
							softKeys.setActive(true,false);
							softKeys.setLabels(null,ResourceReader.loadString(8));
							subPhase=2;
						}
						break;
						
					case 2:
						// Any key returns to the choice once the save message is shown.
						if(softKeys.choice!=-1) advance();
						break;
				}
				break;
				
			case 2:
				break;
		}
	}
	
	public final void paint(Graphics g)
	{
		if(GameCanvas2.nextState==1) return;
		Background.paint(g);
		
		// Software keys
		if(softKeys!=null) softKeys.paint(g);
		
		int areaWidth;
		
		// Dynamic calculation of gfx screen size
		if((areaWidth=GameCanvas2.screenWidth)>128) areaWidth=128;

		// Get left and top positions
		int y=(GameCanvas2.screenHeight-128>>1)+(background.getHeight()>>1)+2;
		int x=GameCanvas2.screenWidth-areaWidth>>1;
		
		// With BOTTOM anchoring, this offset centres a text line vertically on y.
		final int textOffsetY=(GameCanvas2.font.getHeight()>>1)+GameCanvas2.fontOffsetY;
		
		if(GameCanvas2.screenHeight>=120)
		{
	    	// Draw background
	    	g.drawImage(background,GameCanvas2.screenWidth>>1,y+(background.getHeight()>>1),Graphics.HCENTER|Graphics.BOTTOM);
	    	
	    	// Title
	    	String s;
	    	g.setColor(0x000000);
	    	if(phase==1 && subPhase>=1) s=ResourceReader.loadString(19);
	    	else s=ResourceReader.loadString(21);
			g.drawString(s,GameCanvas2.screenWidth>>1,y+textOffsetY,Graphics.HCENTER|Graphics.BOTTOM);
		}
    	
		if(message!=null)
		{
			g.setColor(0xFFFFFF);
			GameUtils.drawWrappedText(message,GameCanvas2.screenWidth>>1,y+32,g);
		}
		
		// Show phase info
		if(phase==0)
		{
	    	g.setColor(0xFFFFFF);
			String s;
			int collected,total;
			y=(GameCanvas2.screenHeight>>1)-20;
			for(int i=0;i<3;i++)
			{
				int frame,points;
				switch(i)
				{
					case 0:
						frame=2;
						collected=GameUtils.kind0Collected;
						total=GameUtils.kind0Total;
						points=50;
						break;
						
					case 1:
						frame=5;
						collected=GameUtils.kind1Collected;
						total=GameUtils.kind1Total;
						points=20;
						break;
						
					case 2:
						frame=0;
						collected=GameUtils.kind2Collected;
						total=GameUtils.kind2Total;
						points=1;
						break;
						
					default:
						frame=0;
						collected=0;
						total=0;
						points=0;
						break;
				}
				
				// Score and bonus are built on the first phase-0 paint. scoreAdded stops later
				// frames from adding them again.
				if(!scoreAdded) score+=collected*points;

				sprite.setFrame(frame);
				sprite.setPosition(x+(sprite.getWidth()>>1),y-(sprite.getHeight()>>1));
				sprite.paint(g);
				
				if(icons!=null) g.drawImage(icons[collected==total ? 1 : 0],x+areaWidth-icons[collected==total ? 1 : 0].getWidth(),y,Graphics.HCENTER|Graphics.VCENTER);

				s=collected+" / "+total;
				g.drawString(s,x+areaWidth/2,y+textOffsetY,
					Graphics.HCENTER|Graphics.BOTTOM);
				y+=20;
			}

			if(!scoreAdded)
			{
				// Example: score 100 with playTime 540000 ms gives a bonus of 200; faster play
				// gives more.
				bonus=score*1080000/GameCanvas2.playTime;
				GameCanvas2.totalScore+=bonus;

				// New high score?
				if(GameCanvas2.totalScore>GameCanvas2.highScore)
				{
					GameCanvas2.highScore=GameCanvas2.totalScore;
					GameCanvas2.highScoreRound=round;
					GameCanvas2.highScoreStage=stage;
				}
				
				scoreAdded=true;
			}
        	
        	// Draw the score
			if(GameCanvas2.screenHeight>=120)
			{
				y=(GameCanvas2.screenHeight+areaWidth>>1)-(background.getHeight()>>1)-2;
				g.setColor(0x000000);
				g.drawImage(background,x+areaWidth/2,y+(background.getHeight()>>1),
					Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString(ResourceReader.loadString(22)+" "+score,x+areaWidth/2,y+textOffsetY,
					Graphics.HCENTER|Graphics.BOTTOM);
			}
		}
		else if(phase==1)
		{
			switch(subPhase)
			{
				case 0:
					g.setColor(0xFFFFFF);
					
					// Calculate final time
					final long minutes=GameCanvas2.playTime/60000;
					final long seconds=(GameCanvas2.playTime-minutes*60000)/1000;
					
					// Screens under 127 px tall use a compact stacked layout.
					if(GameCanvas2.screenHeight<127)
					{
						// Small screen: draw the result from the top
						int fontHeight = GameCanvas2.font.getHeight();
						if(fontHeight>16) fontHeight=16;
						y=fontHeight;
						
						// Score and time
						g.drawString(score+" / "+minutes+"'"+seconds+"s",GameCanvas2.screenWidth>>1,
							y+textOffsetY,
							Graphics.HCENTER|Graphics.BOTTOM);
						y+=fontHeight;

						// Bonus computation text
						g.drawString("=",GameCanvas2.screenWidth>>1,
							y+textOffsetY,
							Graphics.HCENTER|Graphics.BOTTOM);
						y+=fontHeight;

						// Bonus earned
						g.drawString(""+bonus,GameCanvas2.screenWidth>>1,
							y+textOffsetY,Graphics.HCENTER|Graphics.BOTTOM);
						y+=fontHeight*2;
					}
					else
					{
						// Display score on head of list
						y+=16;
						// i=1 draws nothing but still advances y, leaving a blank row.
						for(int i=0;i<3;i++)
						{
							switch(i)
							{
			        			case 0:
			        				g.drawString(ResourceReader.loadString(22),x+10,y+textOffsetY,Graphics.LEFT|Graphics.BOTTOM);
			        				g.drawString(" "+score,x+100,y+textOffsetY,
			        					Graphics.HCENTER|Graphics.BOTTOM);
			        				break;
			        			
			        			case 2:
			        				g.drawString(ResourceReader.loadString(23),x+10,y+textOffsetY,Graphics.LEFT|Graphics.BOTTOM);
			        				g.drawString(""+minutes+"'"+seconds+"s",x+100,y+textOffsetY,
			        					Graphics.HCENTER|Graphics.BOTTOM);
			        				break;
							}
		        			y+=12;
						}
	        			y+=12;
	        			g.setColor(0x000000);
						g.drawImage(background,GameCanvas2.screenWidth>>1,y+(background.getHeight()>>1),
							Graphics.HCENTER|Graphics.BOTTOM);
	        			g.drawString(ResourceReader.loadString(22)+bonus,GameCanvas2.screenWidth>>1,y+textOffsetY,
							Graphics.HCENTER|Graphics.BOTTOM);
	        			y+=22;
					}

					if(icons!=null)
					{
						// Results
			        	final int trackedRounds=GameCanvas2.roundCount-1;
			        	final int roffs=stage*trackedRounds;
			        	// Centres the icons 32 px apart. For example, 3 rounds gives halfSpan 32, so
			        	// icons sit at centre-32, centre and centre+32.
			        	final int halfSpan=32*(trackedRounds-1)/2;
			        	for(int r=0;r<trackedRounds;r++)
			        	{
			        		if((GameCanvas2.completedRounds&1<<r+roffs)!=0)
			        		{
			        			g.drawImage(icons[1],
			        				(GameCanvas2.screenWidth>>1)-halfSpan+r*32,
			        				y,
			        				Graphics.HCENTER|Graphics.VCENTER);
			        		}
			        		else
			        		{
			        			g.drawImage(icons[0],
			        				(GameCanvas2.screenWidth>>1)-halfSpan+r*32,
			            			y,Graphics.HCENTER|Graphics.VCENTER);
			        		}
			        	}
					}
					
		        	// Check if a new stage was reached
		        	if((GameCanvas2.unlockedStages&1<<stage)!=0)
		        	{
		        		// Black copies drawn 1 px up-left and down-right, then white on top,
		        		// outline the text.
		        		final String newStage=ResourceReader.loadString(28);
		        		g.setColor(0x000000);
		        		g.drawString(newStage,(GameCanvas2.screenWidth>>1)-1,y+textOffsetY-1,
		        			Graphics.HCENTER|Graphics.BOTTOM);
		        		g.drawString(newStage,(GameCanvas2.screenWidth>>1)+1,y+textOffsetY+1,
		        			Graphics.HCENTER|Graphics.BOTTOM);
		        		g.setColor(0xFF,0xFF,0xFF);
		        		g.drawString(newStage,GameCanvas2.screenWidth>>1,y+textOffsetY,
		        			Graphics.HCENTER|Graphics.BOTTOM);
		        	}

		        	
					break;

				case 1:
					break;
			}
		}
		
	}
	
	static { MultiME.classLoaded("Game.n"); }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Game.n");
	}

	public static void staticSuperCleaningRoutine() {}
}
