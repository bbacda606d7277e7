/*
 * Plays the splash sequence: frames from the "/splash" sprite are shown one at a time, centered on
 * a dark grey background. Each update tick raises the transition counter to fade a frame in, holds
 * it, then lowers the counter to fade it out and moves to the next frame. After the last frame,
 * state bit 128 is set, and bit 1 follows once the softkey animation is done. paintOverlay uses
 * the transition counter to work out the translucent overlay drawn over the frame.
 */
package draderel.whac;

import java.io.IOException;

final class Intro extends Entity {
	
	private static final int SPLASH_TRANSITION_SPEED_DOWN = 8;
	private static final int SPLASH_TRANSITION_SPEED_UP = 16;
	private static final int SPLASH_TRANSITION_UPPER_LIMIT = 255;
	private static final int SPLASH_TRANSITION_LOWER_LIMIT = 0;
	private static final int SPLASH_SHOW_TIME = 50;
	
	/**
	 * Frames are numbered from 1 up to frameCount.
	 */
	private int splashCurrent = 1;
	private int splashCnt = SPLASH_SHOW_TIME;
	private int splashTransitionCnt = SPLASH_TRANSITION_LOWER_LIMIT;
	private int splashTransitionDir = 0;
	
	private SpriteResource splash = null;
	
	void loadResources(int advanceProgress) throws IOException {
		this.splash = Storage.loadPackage("/splash", null, false, advanceProgress).getSpriteData(1);
		System.gc();
	}
	
	void paintOverlay(Graphics g) {
		g.setColor(0x2C2C2C);
		g.fillRect(0, 0, Screen.width, Screen.height);
		
		// Past the last frame, only the background is drawn.
		if(splashCurrent <= splash.frameCount){
			int w = splash.getFrameWidth(splashCurrent);
			int h = splash.getFrameHeight(splashCurrent);
			// Centers the frame by halving its size; for example, width 120 with hMiddle 160 gives
			// x 100.
			int x = Screen.hMiddle - (w >> 1);
			int y = Screen.vMiddle - (h >> 1);
			
			splash.paint(g, x, y, splashCurrent, Graphics.NO_TRANSFORM);
	
			// fade the splash with a translucent overlay in the background color
			int alpha = getRestitutedValue(SPLASH_TRANSITION_UPPER_LIMIT - splashTransitionCnt);
			// The alpha goes into the high byte of the background color. The value passed to
			// getRestitutedValue falls as the transition counter rises.
			int color = (alpha << 24) | 0x2C2C2C;
			g.fillAlphaRect(x, y, w, h, color);
		}
	}
	
	void update() {	
		// Nothing advances while a screen fade is running.
		if (Screen.isFading()) return;
		
		if (is(128)) {// done final pass		
    		Screen.setSoftkeyLabel(0, -1);
            if(Screen.isSoftkeyAnimationDone()){
                set(1, true);
            }
		} else {
			// splashCnt counts the 50 hold ticks. While it is positive, the counter climbs by 16
			// per tick and reaches the 255 cap in 16 ticks.
			splashCnt--;

			if(splashCnt <= 0){
				// True only once per frame, at the exact tick the hold ends; after that splashCnt
				// goes negative.
				if(splashCnt == 0){
					splashTransitionDir++;
					
					if(splashCurrent == splash.frameCount){
						Screen.setSoftkeyLabel(0, -1);
					}
				}
				
				if(splashTransitionCnt <= 0){
					splashCurrent++;
							
					if(splashCurrent > splash.frameCount){
						set(128,true);
					}
					else{
						splashCnt = SPLASH_SHOW_TIME;
					}
				}
				else{
					// The fade-out drops by 8 per tick, so it takes 32 ticks to reach 0, and only
					// then does the next frame start.
					splashTransitionCnt -= SPLASH_TRANSITION_SPEED_DOWN;
					if(splashTransitionCnt < SPLASH_TRANSITION_LOWER_LIMIT){
						splashTransitionCnt = SPLASH_TRANSITION_LOWER_LIMIT;
					}
				}
			}
			else{
				splashTransitionCnt += SPLASH_TRANSITION_SPEED_UP;
				if(splashTransitionCnt > SPLASH_TRANSITION_UPPER_LIMIT){
					splashTransitionCnt = SPLASH_TRANSITION_UPPER_LIMIT;
				}
			}
		}
	}
		
}
