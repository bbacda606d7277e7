package draderel.whac;

public class Game extends Entity 
{	
	//ANIMATIONS
	private static boolean showSequence = false;
	private static int holeWidth; 
	private static int holeHeight;

	//MOLES
	private static int MAX_MOLES_IN_WAVE;
	private static int molesLeft;
	private static int moles[][];
		
	//GAMEMODES
	public static int currentGameMode;
	
	public static final int PLAYINGFIELD_XPOS;
	public static final int PLAYINGFIELD_YPOS;	

	//scoreboard
	private static int scoreBoard[];

	private static byte scoreBoardState[];

	private static boolean forceRepaintScoreBoard;
	private static int holdFirstFrame;
	
	private static int firstUpdateIndex, lastUpdateIndex;

	private static int clearScoreBoardStartpoint;
	

	static SpriteResource sprites[];

    
    /**
     * Also zeroes the static holdFirstFrame, which all animations share.
     */
    public static void resetAnimationCounter(byte img[][][]) {
    	if(img != null) {
    		img[0][1][2]  = 0;
    		holdFirstFrame = 0;
    	}
    }
    
    
    /**
     * Steps one frame per call. img[0][1] holds the shared counter at [2] and the frame count at
     * [3]; each frame keeps its own unsigned width and height at [1][0] and [1][1]. Returns false
     * while frames are still advancing, and true once finished or when img is null, so a missing
     * animation counts as done.
     */
    private boolean playScoreBoardAnimation(byte img[][][], boolean holdLastFrame, boolean revers, boolean holdFirstAnimation)  {
    	int x,y;
    	boolean retVal = true;

		if(img == null)
			return true;
    	
    	if(!revers) {
			if(img[0][1][2] < img[0][1][3]) { //if reccurent frame number < final frame number
	    		//clear and remove old pixels first
				if(img[0][1][2] > 0) {
					// Centres the frame on the 127x80 board; e.g. width 61 gives x = 33 and height
					// 40 gives y = 20.
					x = (127 - (img[img[0][1][2]][1][0] & 0xFF)) >> 1;
		    		y = (80 - (img[img[0][1][2]][1][1] & 0xFF)) >> 1; 
		    		
		    		removePixelsFromScoreBoard(x,y,img[img[0][1][2]][1][0] & 0xFF, img[img[0][1][2]][1][1] & 0xFF);
				}

				if(img[0][1][2] < img[0][1][3]) { //if reccurent frame number < final frame number
			    	
		    		//now place the a new image 
		    		
			    	x = (127 - (img[img[0][1][2]][1][0] & 0xFF)) >> 1;
			    	y = (80 - (img[img[0][1][2]][1][1] & 0xFF)) >> 1;
		    		
		    		addPixelsToScoreBoard(img[img[0][1][2]][0],x,y,img[img[0][1][2]][1][0] & 0xFF, img[img[0][1][2]][1][1] & 0xFF);
		    		
				} else {
					//place last frame
					x = (127 - (img[img[0][1][3] - 1][1][0] & 0xFF)) >> 1;
			    	y = (80 - (img[img[0][1][3] - 1][1][1] & 0xFF)) >> 1;

					addPixelsToScoreBoard(img[img[0][1][3] - 1][0],x,y,img[img[0][1][3] - 1][1][0] & 0xFF, img[img[0][1][3] - 1][1][1] & 0xFF);
				}
				

				// holdFirstFrame is static and shared by every animation, and only
				// resetAnimationCounter zeroes it. With holdFirstAnimation set, the first four
				// calls bump it instead of the counter, so the first frame is drawn five times.
				if (holdFirstFrame > 3 || !holdFirstAnimation)
					img[0][1][2]++;
				else
					holdFirstFrame++;
								
	    		retVal = false;

	    	} else {
	    		// Finished: either redraw the last frame on every call, or clear it and rewind to
	    		// frame 0 so the next call starts over.
	    		if (holdLastFrame ) { // if reccurent frame number = final frame number
	    			x = (127 - (img[img[0][1][3] - 1][1][0] & 0xFF)) >> 1;
				    y = (80 - (img[img[0][1][3] - 1][1][1] & 0xFF)) >> 1;

					addPixelsToScoreBoard(img[img[0][1][3] - 1][0],x,y,img[img[0][1][3] - 1][1][0] & 0xFF, img[img[0][1][3] - 1][1][1] & 0xFF);

					retVal = true;
				} else {
		    		
		    		//first clear last frame only
					if(img[0][1][2] > 0) {
							x = (127 - (img[img[0][1][3] - 1][1][0] & 0xFF)) >> 1;
				    		y = (80 - (img[img[0][1][3] - 1][1][1] & 0xFF)) >> 1; 
				    		
				    		removePixelsFromScoreBoard(x,y,img[img[0][1][3] - 1][1][0] & 0xFF, img[img[0][1][3] - 1][1][1] & 0xFF);
					}
					
					resetAnimationCounter(img);
					
					//then place first frame
					if(img[0][1][2] < img[0][1][3]) { //if reccurent frame number < final frame number
				    	
			    		//now place the a new image 
			    		
				    	x = (127 - (img[img[0][1][2]][1][0] & 0xFF)) >> 1;
				    	y = (80 - (img[img[0][1][2]][1][1] & 0xFF)) >> 1;
			    		
			    		addPixelsToScoreBoard(img[img[0][1][2]][0],x,y,img[img[0][1][2]][1][0] & 0xFF, img[img[0][1][2]][1][1] & 0xFF);
			    		
					}

		    		retVal = true;
				}
	    	}
    	} else {
    		// Reverse play walks the counter down to 0 and never below it; the last frame index is
    		// not cleared when stepping back from it.
    		if(img[0][1][2] > 0) { 
    			
				if(img[0][1][2] < img[0][1][3] - 1) { //if reccurent frame number < final frame number - 1

		    		//clear old pixels first
		    		
					x = (127 - (img[img[0][1][2]][1][0] & 0xFF)) >> 1;
		    		y = (80 - (img[img[0][1][2]][1][1] & 0xFF)) >> 1; 

		    		removePixelsFromScoreBoard(x,y,img[img[0][1][2]][1][0] & 0xFF, img[img[0][1][2]][1][1] & 0xFF);
	    		}

    			img[0][1][2]--;
    			
	    		if (img[0][1][2] >= 0) {
		    		//then place previous frame
		    		
			    	x = (127 - (img[img[0][1][2]][1][0] & 0xFF)) >> 1;
			    	y = (80 - (img[img[0][1][2]][1][1] & 0xFF)) >> 1;
		    		
		    		addPixelsToScoreBoard(img[img[0][1][2]][0],x,y,img[img[0][1][2]][1][0] & 0xFF, img[img[0][1][2]][1][1] & 0xFF);
	    		} else {
					x = (127 - (img[0][1][0] & 0xFF)) >> 1;
			    	y = (80 - (img[0][1][1] & 0xFF)) >> 1;

					addPixelsToScoreBoard(img[0][0],x,y,img[0][1][0] & 0xFF, img[0][1][1] & 0xFF);
	    		}

	    		retVal = false;
	    	} else	if (holdLastFrame) {
	    			x = (127 - (img[0][1][0] & 0xFF)) >> 1;
			    	y = (80 - (img[0][1][1] & 0xFF)) >> 1;

					addPixelsToScoreBoard(img[0][0],x,y,img[0][1][0] & 0xFF, img[0][1][1] & 0xFF);
					
					retVal = true;
	    		} else {
	    			
					if(img[0][1][2] >= 0) { 
						
						x = (127 - (img[0][1][0] & 0xFF)) >> 1;
			    		y = (80 - (img[0][1][1] & 0xFF)) >> 1; 

			    		removePixelsFromScoreBoard(x,y,img[0][1][0] & 0xFF, img[0][1][1] & 0xFF);
					}	
					
					
					retVal = true;

	    		}
			
    		
    	}
    	return retVal;
    }

    
    private static void updateScoreBoardPixels() {    
    } 

    /**
     * Scans back from the previous last index for a state above 1. Falls back to 0 and stores the
     * result.
     */
    private static int findNewLastIndex() {
    	for(int i = lastUpdateIndex; i >= 0; i--) {
    		if(scoreBoardState[i] > 1) {
    			return lastUpdateIndex = i;
    		}
    	}

    	return lastUpdateIndex = 0;
    }

    /**
     * Scans forward from the previous first index. Falls back to the last index and stores the
     * result.
     */
    private static int findNewFirstIndex() {
    	for(int i = firstUpdateIndex; i < scoreBoardState.length; i++) {
    		if(scoreBoardState[i] > 1) {
    			return firstUpdateIndex = i;
    		}
    	}

    	return firstUpdateIndex = scoreBoardState.length - 1;
    }
    
    public static void addPixelsToScoreBoard(byte pixel[], int x, int y, int width, int height) {

    	int p, indeks, tmpHeight = y * 127, updatePos;
    	
    	for(int i = 0; i < pixel.length; i++) {
    		if(pixel[i] != 0)
    			for(p=0; p < 8; p++) 
    				if((pixel[i] & (1 << p)) != 0) {
    					// Bits are read least significant first, so bit p of byte i is pixel i*8+p
    					// in a row-major frame of the given width.
    					indeks = p + i*8;
    					// Columns outside 1..126 are dropped rather than wrapped into the
    					// neighbouring row, so column 0 is never lit here.
    					if((indeks % width) + x > 0 && (indeks % width) + x < 127) {
	    					updatePos = (indeks % width) + x + ((indeks / width) * 127) + tmpHeight;
	    					// Index 0 is excluded along with anything past the end, and rows at
	    					// negative y are dropped.
	    					if(updatePos > 0 && updatePos < scoreBoard.length) {
	    						scoreBoard[updatePos] = 0xFFEB85;
	    					}
    					}
    				}
    	}
        
    	forceRepaintScoreBoard = true;
    }
    
    private static void removePixelsFromScoreBoard(int x, int y, int width, int height) {
    	int length = width * height, updatePos, tmpWidth = y * 127;

    	for(int i = 0; i < length; i++) {
    		updatePos = (i % width) + x + ((i / width) * 127) + tmpWidth;
    		if(updatePos > 0 && updatePos < scoreBoard.length) {
    			scoreBoard[updatePos] = 0;
    		}	
    	}
        
    	forceRepaintScoreBoard = true;
    }
    
    private static void forcePixelsOnScoreBoard(int x, int y, int width, int height) {
    	int length = width * height, updatePos, tmpWidth = y * 127;

    	for(int i = 0; i < length; i++) {
    		updatePos = (i % width) + x + ((i / width) * 127) + tmpWidth;
    		if(updatePos > 0 && updatePos < scoreBoard.length) {
    			scoreBoard[updatePos] = 0xFFEB85;
    		}	
    	}
    	
    	forceRepaintScoreBoard = true;
    }
    
    private void invertScoreBoard() {
    	
    	firstUpdateIndex = 0;
    	lastUpdateIndex = scoreBoardState.length - 1;
    	
    	for(int i = 0; i < scoreBoardState.length; i++) {
    		
    		int pixel = scoreBoard[i];
    			
    		//pixel is on, so make off
    		if(scoreBoard[i] != 0) {

        		scoreBoard[i] = 0;

    		} else {
    			
        		//pixel is off, so make on
    			scoreBoard[i] = 0xFFEB85;
    			
    		}

    	}
    	
    }
    
    private int wipeCount = 0;
    private boolean scoreboardWipe(int scrollDirectionFlag, boolean eraseScoreBoard, int speed, int multiplierCount) {
    	
    	// Walls that start above the board get negative y; the index check in the pixel writers
    	// discards those rows.
    	if((scrollDirectionFlag & 1) == 1) { // moves up
    		
    		//erase the rows behind the wall
    		if(wipeCount > 3 && eraseScoreBoard) {
    			removePixelsFromScoreBoard(0, 80 - (wipeCount - 3), 127, speed + 8);
    		}
    		
    		//trailing line
    		if (speed > 3)
    			forcePixelsOnScoreBoard(0, 80 - (wipeCount + 6 + speed), 127, 5);	
    		
    		//wall
    		forcePixelsOnScoreBoard(0, 80 - (wipeCount + 7), 127, 7);
    		
    		// 83 covers the 80 rows plus the 7-row wall. On completion the counter resets to 0 and
    		// the board is cleared.
    		if (wipeCount > 83) {
    			wipeCount = 0;
    			clearScoreBoard();
    			return true;
    		}
    	} 
    	
    	if((scrollDirectionFlag & 2) == 2) { // moves down
    		
    		//erase the rows behind the wall
    		if(wipeCount > 3 && eraseScoreBoard) {
    			removePixelsFromScoreBoard(0, wipeCount - 3, 127, speed);
    		}
    		
    		//trailing line
    		if (speed > 3)
    			forcePixelsOnScoreBoard(0, wipeCount - 6, 127, 7);	
    		
    		//wall
    		forcePixelsOnScoreBoard(0, wipeCount, 127, 7);
    		
    		if (wipeCount > 83) {
    			wipeCount = 0;
    			clearScoreBoard();
    			return true;
    		}
    	}
    	
    	if((scrollDirectionFlag & 4) == 4) { // moves right
    		
    		//erase the columns behind the wall
    		if(wipeCount > 3 && eraseScoreBoard) {
    			removePixelsFromScoreBoard(wipeCount - 3, 0, speed, 80);
    		}
    		
    		//wall
    		forcePixelsOnScoreBoard(wipeCount + 3, 0, 3, 80);
    		
    		// 130 covers the 127 columns plus the 3-column wall.
    		if (wipeCount > 130) {
    			wipeCount = 0;
    			clearScoreBoard();
    			return true;
    		}
    	}
    	
    	if((scrollDirectionFlag & 8) == 8) { // moves left
    		
    		//erase the columns behind the wall
    		if(wipeCount > 3 && eraseScoreBoard) {
    			removePixelsFromScoreBoard(127 - wipeCount - 3, 0, speed, 80);
    		}
    		
    		//wall
    		forcePixelsOnScoreBoard(127 - wipeCount + 3, 0, 3, 80);
    		
    		if (wipeCount > 130) {
    			wipeCount = 0;
    			clearScoreBoard();
    			return true;
    		}
    	}
    	
    	
    	// wipeCount is one instance field shared by all direction bits; when several bits are set,
    	// they all advance together. It grows only while the wipe is unfinished.
    	wipeCount += speed * multiplierCount;

		return false;
    }
    
    private void clearScoreBoard() {

    	// Alternates the start between 0 and 1, so index 0 is cleared only on every second call.
    	if(clearScoreBoardStartpoint == 0)
    		clearScoreBoardStartpoint = 1;
    	else
    		clearScoreBoardStartpoint = 0;
    	
    	for (int i = clearScoreBoardStartpoint; i < scoreBoard.length; i++)
    		 if(scoreBoard[i] != 0)
    			 scoreBoard[i] = 0;
    	
    		forceRepaintScoreBoard = true;
    }
    
    /**
     * Builds {bitmask, {width, height, counter, frameCount}} in the layout playScoreBoardAnimation
     * reads. Width and height are stored as bytes and read back with & 0xFF, so they must stay
     * within 0..255.
     */
    private static byte[][] extractImageData(SpriteResource n, int subAni, boolean imageDestructable, int forcedFrameCount, boolean makeItBigger) {
    	
	   	//read image data	   	
		short box[] = n.getImageBoundingRect(subAni + 1); 
		byte imgData[][] = new byte[2][];
		
		// The destructable variant reserves six slots, but only the first two are filled here.
		if(imageDestructable)
			imgData = new byte[6][];		
		
		if (makeItBigger) {
			int[] data = n.getPixels(subAni+1, box[0], box[1], box[2], box[3], null, 0, box[2]);
			imgData[0] = fromIntArrToBitMaskBigger(data, box[2], box[3]);
			imgData[1] = new byte[4];
	        imgData[1][0] = (byte)(1 * box[2]);
	        imgData[1][1] = (byte)(1 * box[3]);  
	        imgData[1][2] = 0;
		} else {
			int indexX = 0;
			int data[] = n.getPixels(subAni+1, box[indexX], box[1], box[2], box[3], null, 0, box[2]);
			imgData[0] = fromIntArrToBitMask(data);
			imgData[1] = new byte[4];
	        imgData[1][0] = (byte)box[2];
	        imgData[1][1] = (byte)box[3];        
	        imgData[1][2] = 0;
		}

		// -1 means the sprite's own frame count is used. The byte cast turns values above 127
		// negative, and the forward animation then treats the image as already finished.
		if (forcedFrameCount != -1)
			imgData[1][3] = (byte) forcedFrameCount;
		else
			imgData[1][3] = (byte) n.frameCount;
    	 
		return imgData;
    	
    }

       
    /**
     * The row stride of 127 matches the layout every scoreboard writer uses. Sprite 18 is drawn
     * over the board, offset by (-2, -1).
     */
    private static void paintScoreBoard(Graphics g) {
    	g.drawRGB(scoreBoard, 0, 127, Screen.SCOREBOARD_XPOS, Screen.SCOREBOARD_YPOS, 127, 80, false,1.81f,1.81f);
    	
    	sprites[18].paint(g, Screen.SCOREBOARD_XPOS - 2, Screen.SCOREBOARD_YPOS - 1, 1, 0);
    }	
	
	@Override
	int getPixelWidth() {
		return Screen.width;
	}

	@Override
	int getPixelHeight() {
		return Screen.height;
	}

	private static void initMoles() {
	    
		holeWidth = 72;
		holeHeight = 57;
		
		// Any other mode keeps the previous MAX_MOLES_IN_WAVE and molesLeft.
		if(currentGameMode == 0) { // one player
			MAX_MOLES_IN_WAVE = 8;
			molesLeft = MAX_MOLES_IN_WAVE;
		} else if (currentGameMode == 1) { // two players
			MAX_MOLES_IN_WAVE = 5;
			molesLeft = MAX_MOLES_IN_WAVE;
		}
		
		for (int i = 0; i < moles.length; i++) {

			if(2 > i) {
								
		        // Upper row: (260 - 72) / 2 = 94 per slot, an inset of (94 - 72) >> 1 = 11 and an
		        // offset of 36. Hole 0 lands 141 past PLAYINGFIELD_XPOS and hole 1 lands 47 past
		        // it, so index 0 is on the right.
		        int xWidth = (260 - holeWidth) / 2;
		        int tmpXWidth = xWidth;
		        int xPos = ((xWidth - holeWidth) >> 1);
	        	
	        	//half a hole width as offset for the upper row
		        int offset = (holeWidth / 2);

		        moles[i][0] = PLAYINGFIELD_XPOS + (offset) + ((1 - i) * tmpXWidth) + xPos + Screen.MACHINE_XPOS;

		        moles[i][1] = (82 - holeHeight)/2 + PLAYINGFIELD_YPOS + Screen.MACHINE_YPOS;

        	} else {
        		
        		// Lower row: 86 per slot and an inset of 7. Holes 2, 3 and 4 land at 179, 93 and
        		// 7; an index of 5 or more would give a negative slot.
        		int xWidth = 86;
        		int xPos = ((xWidth - holeWidth) >> 1);
        		
	        	//lower row, holes placed from right to left
    	        moles[i][0] = (PLAYINGFIELD_XPOS + ((2 - (i - 2)) * xWidth) + xPos) + Screen.MACHINE_XPOS;
    	        // 165 - 12 - 57 = 96 below the field top, while the upper row sits at 12.
    	        moles[i][1] = 165 - ((82 - holeHeight)/2) - holeHeight + PLAYINGFIELD_YPOS + Screen.MACHINE_YPOS;    	        
        	}
        	
			// Mode 2 only positions the holes; its moles are not reset.
			if (currentGameMode != 2)
				resetMole(i, true, false, false);
		}
	}

	private static int malletState;
	
	/**
	 * Paint order sets the layering. Type 7 moles and idle holes go first, then the first effect
	 * and particle layer, then every other active mole, then the second layer, with the mallet on
	 * top. Slots: [0] x, [1] y, [2] sequence, [3] ticks (divided by ticksPerFrame to get the
	 * frame), [4] type, [10] y for type 7.
	 */
	private void paintMoles(Graphics g) {
		
		int i = 0, tmpIndex = 0;
    	try {
    		for (i = 0; i < moles.length; i++) {
    			tmpIndex = i;
    			
			if (moles[i][4] == 7 && moles[i][2] != 0) {
				
    	    	int tpf =  sprites[4].ticksPerFrame[moles[i][2]];
    	    	
    			//paint hole
    	    	if (i == 0 || i == 2)
    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 2);
    	    	else
    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 0);
    	    		
    	    	tpf =  sprites[12].ticksPerFrame[moles[i][2]];
    	    	sprites[12].paint(g, moles[i][0] + 0, moles[i][10] + 0, sprites[12].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
    	    	
			} else if (moles[i][2] == 0) { 
				if (i != 0 && i != 2)
					sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][moles[i][3]], 0);
				else
					sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][moles[i][3]], 2);
			}
				
			}

			for (int e = 0; e < moles.length; e++) {
				paintEffect(g, e, true);			
			}    			

			paintParticle(g,true);
			
    		for (i = 0; i < moles.length; i++) {
    			tmpIndex = i;
    			
    			if (moles[i][2] != 0) {
    				
	    	    	int tpf =  sprites[4].ticksPerFrame[moles[i][2]];
	    	    	
				if (moles[i][4] == 6) {
					//paint hole
	    			if (i == 0 || i == 2)
	    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 2);
	    			else
	    				sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 0);
	    			
					tpf = sprites[10].ticksPerFrame[moles[i][2]];					

					//paint mole
					sprites[10].paint(g, (moles[i][0] + getFloatingXPos(i)), (moles[i][1] + getFloatingYPos(i)), sprites[10].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
	    			
				} else if (moles[i][4] == 5) {
					//paint hole
	    			if (i == 0 || i == 2)
	    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 2);
	    			else
	    				sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 0);
	    			
					tpf = sprites[9].ticksPerFrame[moles[i][2]];					

					//paint mole
					sprites[9].paint(g, (moles[i][0] + getFloatingXPos(i)), (moles[i][1] + getFloatingYPos(i)), sprites[9].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
	    			
				} else if (moles[i][4] == 4) {
					//paint hole
	    			if (i == 0 || i == 2)
	    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 2);
	    			else
	    				sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 0);
	    			
					tpf = sprites[1].ticksPerFrame[moles[i][2]];					

					//paint mole
					sprites[1].paint(g, (moles[i][0] + getFloatingXPos(i)), (moles[i][1] + getFloatingYPos(i)), sprites[1].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);

					
				} else if (moles[i][4] == 3) {
					//paint hole
	    			if (i == 0 || i == 2)
	    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 2);
	    			else
	    				sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 0);
	    			
					tpf = sprites[2].ticksPerFrame[moles[i][2]];					

					//paint mole
					sprites[2].paint(g, (moles[i][0] + getFloatingXPos(i)), (moles[i][1] + getFloatingYPos(i)), sprites[2].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
					
				} else if (moles[i][4] == 1) {
					
					//paint mole
					if (i != 0 && i != 2)
						sprites[5].paint(g, moles[i][0], moles[i][1], sprites[5].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
					else
						sprites[5].paint(g, moles[i][0], moles[i][1], sprites[5].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 2);
					
				} else if (moles[i][4] == 0) { 
					
					//paint mole
					if (i != 0 && i != 2)
						sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
					else
						sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 2);
					
				} else if (moles[i][4] == 2) {
					
					//paint mole
					if (i != 0 && i != 2)
						sprites[17].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
					else
						sprites[17].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 2);
    			}
    			}
				
				// Runs for every mole, including idle holes with sequence 0.
				paintParticle(g, i);

    		}    	
        
	    } catch(Exception exc) {    	
			//Reset 
			if (tmpIndex != 0 && tmpIndex != 2)
				sprites[4].paint(g, moles[tmpIndex][0], moles[tmpIndex][1], sprites[4].frameSequences[0][0], 0);
			else
				sprites[4].paint(g, moles[tmpIndex][0], moles[tmpIndex][1], sprites[4].frameSequences[0][0], 2);
			
			resetMole(tmpIndex, true, true, Game.showSequence);
			
			exc.printStackTrace();
   	    }        
		
		for (i = 0; i < moles.length; i++) {
			paintEffect(g, i, false);			
		}    	
		paintParticle(g, false);		
		
		if (malletState != 0)
			paintMallet(g);					
	}

}
