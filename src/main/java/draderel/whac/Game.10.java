package draderel.whac;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Game extends Entity {
  private static int currentFrame=0;

  public static byte[][][] scoreboardArrow;

  private static byte[][][] minigameCarGame_CAR;

  private static byte[][][] fontSmall;
  private static byte[][][] fontBig;

  private static byte[][][] icons;

  private static int currentPauseItem=0;
  private static int currentSubPauseItem=0;

  private static boolean gamePaused=false;

  public static int difficulty=0;
  public static int time=200;

  public static int score=0;

  public static int currentScore=0;
  public static int currentHighscore=0;
  public static boolean gameover=false;
  public static boolean levelCompleted=false;

  private static int carCurrentDist=0;
  private int currentCarLane=1;
  private static int carSize;
  private static int lastCarFrame;
  private static int lastCarLane;
  // per car: lane (-1 = free), x position, start delay
  private static int[][] carGameWorld;

  // used for calculating # moles in level.
  private static int addMoleFactor,timeFactor;

  public static int currentGameMode;
  // per particle: type, x, y, dx, dy, frame, angle/lifetime, attached mole
  private static int[][] particle;

  private static boolean turnBackLaugh;

  static SpriteResource[] sprites;

  private static Text[] enterNameButtonsText;
  private static boolean showMinigameHelp;
  private static int helpHeight;
  private static int helpGotoHeight;
  private static int minigameHelpCount;
  private static int helpMoving; // 1 = opening, 2 = closing

  private static int scoreboardState;
  private static int scoreboardStateBeforePause;

  private static int[][] moles;
  private static int holeWidth;
  private static int holeHeight;
  private static int malletState;
  private static int malletCount;
  private static int currentMallet;

  static final String[] DEFAULT_NAMES;
  static final int[] DEFAULT_SCORES;

  static boolean highscoreIsDirty;

  static int[][] highscoreValues;
  static Text[][] highscoreNames;
  static Text highscoreName;

	private void updateParticle() {
  for (int i=0;i<particle.length;i++) {
    if ( particle[i][0]==0 ) { continue; }
      if(particle[i][0]==3) {
      // circle around the hole of the attached mole
      int radEx=moles[particle[i][7]][0]+(holeWidth>>1)+(sprites[4].getFrameWidth(1)>>2);
      // Particle positions are kept shifted left by 8, and painting shifts them back. For example,
      // 0x2800 draws at pixel 40.
      radEx<<=8;
      int radEy=(moles[particle[i][7]][1]+holeHeight)<<8;
      int radSx=holeWidth/2+6;
      int radSy=holeHeight/5+6;
      radEy-=5;
      // The orbit offset is added to the shifted centre, so it has to be in the same shifted
      // units.
      particle[i][1]=radEx+(cos(particle[i][6])*radSx-sin(particle[i][6])*radSx);
      particle[i][2]=radEy-(sin(particle[i][6])*radSy+cos(particle[i][6])*radSy)+( (radSy>>1) * sin(particle[i][6]*3)+(radSy>>1)*cos(particle[i][6]*2) );
      // The angle is never wrapped, so %360 picks the half of the orbit. The sign then selects
      // frame 8 or frame 7.
      particle[i][3]= particle[i][6]%360>180 ? 1:-1;
      particle[i][4]=0;
      particle[i][5]=particle[i][3]>0?8:7;
      // At 5 degrees per update, one full circle takes 72 updates.
      particle[i][6]+=5; // angle
      particle[i][5]= particle[i][3] > 0 ? 8 : 7;
    } else
    if(particle[i][0]==2) {
      particle[i][1]+=particle[i][3];
      particle[i][2]+=particle[i][4];
      // Speed decays to 13/20 each update, truncating toward zero, so it comes to rest. For
      // example, 100, 65, 42, 27.
      particle[i][3]=particle[i][3]*13/20;
      particle[i][4]=particle[i][4]*13/20;

      // Even slots animate on every frame and odd slots on every other frame, which staggers the
      // particles.
      if(currentFrame%2==0 || i%2==0) {
        particle[i][5]++;
        // Setting type 0 frees the slot, because the update skips type-0 entries.
        if(particle[i][5]>sprites[14].frameCount-1) {
          particle[i][0]=0;
          particle[i][1]=0;
          particle[i][2]=0;
          particle[i][3]=0;
          particle[i][4]=0;
          particle[i][5]=0;
        }
      }
    } else
    if(particle[i][0]==4) {
      particle[i][1]+=particle[i][3];
      particle[i][2]+=particle[i][4];
      particle[i][3]=particle[i][3]*13/20;
      particle[i][4]=particle[i][4]*13/20;

      if(currentFrame%2==0 || i%2==0) {
        Debug.println("current frame:"+particle[i][6]);
        particle[i][6]--;
        // For type 4, slot 6 is a countdown rather than an angle. At 1 the frame jumps by 3, and
        // at 0 the particle is freed.
        if(particle[i][6]<=0) {
          particle[i][0]=0;
          particle[i][1]=0;
          particle[i][2]=0;
          particle[i][3]=0;
          particle[i][4]=0;
          particle[i][5]=0;
        } else if(particle[i][6]==1) particle[i][5]+=3;
      }
    }
  }

}
	private void removeParticle(int attachedToIndex)
  {
    for (int i=0;i<particle.length;i++)
    {
      // Only orbiting (type 3) particles are cleared here. Types 2 and 4 attached to the same mole
      // are kept.
      if (particle[i][7]==attachedToIndex && particle[i][0]==3)
      {
        particle[i][0]=0; // killed the particle owo, killed it!
      }
    }
  }

  private void paintParticle(Graphics g,int attachTo) {
  for (int i=0;i<particle.length;i++) {
    if(particle[i][0]==2 && particle[i][7]==attachTo) {
      // draw
      sprites[14].paint(g, particle[i][1]>>8, particle[i][2]>>8,particle[i][5], 0);

    } else
    if(particle[i][0]==4 && particle[i][7]==attachTo) {
      // draw
      sprites[15].paint(g, particle[i][1]>>8, particle[i][2]>>8,particle[i][5], 0);
    }
  }
}

  private void paintParticle(Graphics g,boolean personCircles) {
    if(personCircles) {
      for (int i=0;i<particle.length;i++) {
        if ( particle[i][0]==3 ) {
          sprites[11].paint(g, particle[i][1]>>8, particle[i][2]>>8, particle[i][5], 0);
        }
      }
    } else {
      for (int i=0;i<particle.length;i++) {
        // Without personCircles, only the frame-8 half of each orbit is drawn.
        if ( particle[i][0]==3 && particle[i][5]==8) {
          sprites[11].paint(g, particle[i][1]>>8, particle[i][2]>>8, particle[i][5], 0);

        }
      }
    }

  }
  private int getNormalScoreboard() {
    // Mode 0 maps to 5, 1 to 17, 2 to 18, and anything else to 19.
    return currentGameMode==0 ? 5 : currentGameMode==2 ? 18 : currentGameMode==1 ? 17 : 19;
  }
  private void getTimeBonus() {
    if(time>15) {
        if(time>10) {
          // For example, time 20 at difficulty 0 adds (20+2)*40+79 = 959 and drops time to 10.
          score+=(time+(difficulty+1)*2)*40+79;
          time-=10;
        }
    } else {
      // Below this point time goes down by one per call. When it reaches 0, the extra decrement
      // leaves it at -1, which the timer shows as 0.
      score+=(time--+(difficulty+1)*2)*4+79;
      if(time<=0) {
        scoreboardState=0;
        clearScoreBoard();
        time--;
      }
    }
  }
  private void resetPause() {
    currentPauseItem=0;
    currentSubPauseItem=0;
    gamePaused=false;
    scoreboardState=scoreboardStateBeforePause;
    Screen.setSoftkeyLabel(0,-1);
    Screen.setSoftkeyLabel(1,-21);
  }
  private void drawMiniGameHelp(int txt) {
    // show helptext

    final Text tmp=Text.getTextObject(txt);
    tmp.initScoreboardDimensions(62);
    Text.initScoreboardStringDimensions(txt,62);

    // target height of the box from the scoreboard font height and line count
    if(helpGotoHeight==-1) helpGotoHeight=4+Text.getScoreboardFontHeight()*tmp.lineCount;

    // Operator precedence makes this (83-helpHeight)>>1, which keeps the box centred on the
    // 80-pixel-high board as it grows; for example, helpHeight 20 gives ypos 31.
    int ypos=80-helpHeight+3>>1;
    // scroll box from top to bottom and back again
    removePixelsFromScoreBoard(0, ypos-4, 127, 3+helpHeight);
    if(helpHeight>0) {
      // draw the borders
      forcePixelsOnScoreBoard(0, ypos-6, 127,2);
      forcePixelsOnScoreBoard(0, ypos-4+2+helpHeight, 127,2);
    }
    // Text appears only when the box is fully open and not closing.
    if(helpGotoHeight==helpHeight && helpMoving==1) {
      tmp.drawScoreboardText(1+1, ypos, true, 127-4);
    }
  }
  private void updateMiniGameHelp(int minigame) {
    if(helpHeight!=helpGotoHeight) {
      if(helpMoving==1) {
        // This is (helpGotoHeight-helpHeight)>>2, so the box moves a quarter of the remaining
        // distance each update. The +1 below stops it stalling when the gap is under 4. For
        // example, opening from 0 to 40 goes 10, 17, 22, 26 and so on, then steps by one up to 40.
        int diff=helpGotoHeight-helpHeight>>2;
        helpHeight+=diff;
        if(diff==0) helpHeight++;
      } else
      if(helpMoving==2) {
        // The arithmetic shift of a negative value rounds down (-3>>2 is -1), so closing always
        // reaches 0 exactly.
        int diff=0-helpHeight>>2;
        helpHeight+=diff;
        if(diff==0) helpHeight--;
      }
    } else
    if(helpMoving==1 && minigameHelpCount++>6) {
      if((Screen.getKeysClicked()&0x2000000)!=0
      || (Screen.getKeysClicked()&0x100)!=0 || (Screen.getKeysClicked()&~6)!=0 ) {
        helpMoving=2;
        helpGotoHeight=0;
        minigameHelpCount=0;
      }
    } else if(helpMoving==2) {
      // end help
      helpGotoHeight=-1;
      helpMoving=1;
      showMinigameHelp=false;
    } else if(helpMoving!=1)  {
      // end help
      helpGotoHeight=-1;
      helpMoving=1;
      showMinigameHelp=false;
    }
  }
  static boolean handleHighScore() throws IOException {
    int playerPos=highscoreValues[currentGameMode].length-1;
    int content=score;
    highscoreName=enterNameButtonsText[0];

    boolean show=false;
    if(content>highscoreValues[currentGameMode][playerPos]) {
      // The last entry drops off the table, and its Text object is reused for the new name.
      Text toBeRemoved=highscoreNames[currentGameMode][playerPos];
      int next=playerPos-1;
      // The table is sorted in descending order. A new score moves ahead of entries equal to it,
      // and checking playerPos>0 first stops next from reaching -1. For example, [500,300,100]
      // with 300 becomes [500,300(new),300].
      while(playerPos>0 && highscoreValues[currentGameMode][next]<=content) {
        // move ahead
        highscoreValues[currentGameMode][playerPos]=highscoreValues[currentGameMode][next];
        highscoreNames[currentGameMode][playerPos]=highscoreNames[currentGameMode][next];
        playerPos--;
        next--;
      }
      highscoreValues[currentGameMode][playerPos]=content;
      highscoreNames[currentGameMode][playerPos] = toBeRemoved==null ? new Text() : toBeRemoved;
      highscoreNames[currentGameMode][playerPos].empty();
      highscoreNames[currentGameMode][playerPos].copy(highscoreName,0,false);
      show=true;
      highscoreIsDirty = true;
      saveHighScores();
    }
    return show;
  }
  static void resetHighScores( boolean load ) {
    for (int i=0;i<4;i++) {
      try {
        byte[] highScoreStore = null;
        if ( load ) {
          highScoreStore = Storage.loadData( 3+i );
        } else {
          highScoreStore = null;
        }
        ByteArrayInputStream highscoreConStream = null;
        int count = 0;
        if ( highScoreStore != null ) { 
          highscoreConStream = new ByteArrayInputStream( highScoreStore );
          // When stored data exists, every entry is read from it. Otherwise count stays 0 and all
          // entries get their defaults.
          count = highscoreNames[i].length;
          highscoreIsDirty = false;
        } else {
          highscoreIsDirty = true;
        }
        for (int j=0;j<highscoreValues[i].length;j++) {
          if ( highscoreNames[i][j] == null ) {
            highscoreNames[i][j] = new Text(); 
          }
          if (j<count) {
            highscoreValues[i][j] = Storage.readInteger( highscoreConStream );
            highscoreNames[i][j].read( highscoreConStream );            
          } else {
            highscoreValues[i][j] = DEFAULT_SCORES[j];
            highscoreNames[i][j].convertString( DEFAULT_NAMES[j] );
          }
        }
      } catch (IOException ex) {
        // Falling back to defaults resets all four tables, including any already loaded. With load
        // false nothing is read, so this call cannot throw again and recurse.
        resetHighScores( false );
      }      
    }
  }
  static void saveHighScores() { 
    Debug.println("Game.saveHighScores()");    
    // The write is skipped unless something has changed since the last load or save. Each mode is
    // stored in slot 3+i as an integer followed by a name for each entry.
    if ( !highscoreIsDirty ) return;
    for (int i=0;i<4;i++) {
      try {
        ByteArrayOutputStream highscoreStream = new ByteArrayOutputStream(256);
        for (int j=0;j<highscoreValues[i].length;j++) {
          if ( highscoreNames[i][j] == null) continue;
          Storage.writeInteger( highscoreStream, highscoreValues[i][j] );
          highscoreNames[i][j].write( highscoreStream );
        }
        byte[] highScoreStore = highscoreStream.toByteArray();
        Storage.saveData( 3+i, highScoreStore, 0, highScoreStore.length ); 
      } catch (IOException ex) {

      }
    }
    highscoreIsDirty = false;
  }
      
  static void showHighscores(final Entity background, final int orientation, final int currentGameMode) {
    Dialog highscoreDlg = new Dialog();
    highscoreDlg.background = background;
    // Each entry takes three items: the numbered name, the value and a spacer. That is
    // length*2+length.
    DialogItem[] highscoreItems = new DialogItem[(highscoreValues[currentGameMode].length<<1)+
                                                 highscoreValues[currentGameMode].length];
    int j=0;
    // The table is filled from storage on first display.
    if ( highscoreNames[currentGameMode][0] == null ) {
      resetHighScores( true );
      saveHighScores();
    }
    for (int i=0;i<highscoreValues[currentGameMode].length;i++) {
      if ( highscoreNames[currentGameMode][i] == null) continue;
      Text numberAndName = new Text();
      numberAndName.convertString( (i+1)+". " );
      numberAndName.initDimensions(1, 0);
      numberAndName.copy( highscoreNames[currentGameMode][i], numberAndName.getLength(), false );
      highscoreItems[j++] = new DialogItem(i==0 ? 0 : Dialog.MARGIN, 0, 0, 0)
        .initStringItem(0, numberAndName, 1, 1024);
      highscoreItems[j++] = new DialogItem()
        .initStringItem(0,new Text(highscoreValues[currentGameMode][i],0),1,1024);
      highscoreItems[j++] = new DialogItem().initSpacerItem(10);
    }
    highscoreDlg.initDialog(highscoreItems, -1, -1, -2-21, -1, orientation | 0x4000000, 0);
    highscoreDlg.showDialog(40, true, 0);
    highscoreDlg.finishDialog(true);
  }
  boolean isScoreInHighscore() {
    if (highscoreNames[0] == null) {
      resetHighScores(true);
      saveHighScores();
    }
		// The test uses a strict greater-than, as handleHighScore does, so a score that only ties
		// the last entry does not qualify.
		return score > highscoreValues[currentGameMode][highscoreValues[currentGameMode].length - 1];
	}

	int getNumberOfBars() {
		int numberOfBars = 0;
		if (malletState == 0) {
			if (currentMallet == 0) {
				numberOfBars = (6 - malletCount) * 2;
			}
			if (currentMallet == 1) {
				numberOfBars = (1 - malletCount) * 15;
			}
			if (currentMallet == 2) {
				numberOfBars = (4 - malletCount) * 3;
			}
		} else if (malletState == 1) {
			numberOfBars = 0;
		} else if (malletState == 2) {
			numberOfBars = 0;
		}
		return numberOfBars;
	}
  void runMoleAttack() {
    scoreboardState=4;
    for (int i=0;i<moles.length;i++) {
      if (moles[i][2]==0) resetMole(i,true,false,false);
      if (moles[i][2]!=0 && moles[i][4]==7 && moles[i][2]==3) {
        moles[i][2]=4;
        moles[i][5]=0;
        moles[i][3]=0;
        moles[i][6] =1;
      }
    }
  }

  private static int getFloatingXPos(int id)
  {
    int ix=2;
    // Each step of slot 5 is 45 degrees, so one bob cycle is 8 steps.
    int rad = (moles[id][5]*45)%360;
    return (ix*cos(rad)-ix*sin(rad))>>8;
  }
  private static int getFloatingYPos(int id)
  {
    int iy=2;
    int rad = (moles[id][5]*45)%360;
    return (moles[id][1]-(iy*sin(rad)+iy*cos(rad)+(iy>>1)*sin(rad*3)+(iy>>1)*cos(rad*2)))>>8;
  }

  private void drawTimeScoreBoard(int overrideVal) {
    if(gameover) return;
    // blink when time is running out or another value is shown
    if(overrideVal==-1 && time>5 || System.currentTimeMillis()%1000>500 || levelCompleted) {
      int curXPos=83;
      addPixelsToScoreBoard(icons[6][0],curXPos,4,icons[6][1][0]&0xff,icons[6][1][1]&0xff);
      curXPos+=(icons[6][1][0]&0xff)+1;

      addPixelsToScoreBoard(fontSmall[10][0],curXPos,7,fontSmall[10][1][0]&0xff,fontSmall[10][1][1]&0xff);
      curXPos+=(fontSmall[10][1][0]&0xff)+4;
      String tmpField;
      if (overrideVal == -1) {
          tmpField=""+time;
          // A minus sign would break the per-digit parse below. After the bonus count-down, time
          // can end at -1.
          if(time<0) {
            tmpField="0";
          }
      } else {
        tmpField = ""+overrideVal;
        if(overrideVal<0) {
          tmpField="0";
        }
      }

      for (int i=0;i<tmpField.length();i++) {
        int numToDraw=Integer.parseInt(""+tmpField.charAt(i));
        // Digits are right-aligned in cells as wide as the '0' glyph.
        addPixelsToScoreBoard(fontSmall[numToDraw][0],curXPos+
          ((fontSmall[0][1][0]&0xff)-(fontSmall[numToDraw][1][0]&0xff)),7,fontSmall[numToDraw][1][0]&0xff,fontSmall[numToDraw][1][1]&0xff);
        curXPos+=(fontSmall[0][1][0]&0xff)+1;
      }

    }
  }
  private void drawScoreboard_score() {
      if(gameover) return;

      // This centres nine digit cells on the 127-pixel board. For example, with a 10-pixel glyph,
      // (127-12*9)>>1 is 9.
      int curXPos=(127-((fontBig[0][1][0]&0xff)+2)*9)>>1;
      int curYPos=(80-(fontBig[0][1][1]&0xff))*2/5;
      String tmpField = ""+currentScore;
      // pad the field with leading zeros to 9 digits //
      for (int i=0;i<9-tmpField.length();i++) {
        addPixelsToScoreBoard(fontBig[0][0],curXPos,curYPos,fontBig[0][1][0]&0xff,fontBig[0][1][1]&0xff);
        curXPos+=(fontBig[0][1][0]&0xff)+2;
      }
      // draw text //
      for (int i=0;i<tmpField.length();i++) {
        int numToDraw=Integer.parseInt(""+tmpField.charAt(i));
        addPixelsToScoreBoard(fontBig[numToDraw][0],curXPos+
          (((fontBig[0][1][0]&0xff)-(fontBig[numToDraw][1][0]&0xff))>>1),curYPos,fontBig[numToDraw][1][0]&0xff,fontBig[numToDraw][1][1]&0xff);
        curXPos+=(fontBig[0][1][0]&0xff)+2;
      }

      tmpField=""+currentHighscore;
      curXPos=14;
      curYPos=5;
      // pad the field with leading zeros to 9 digits //
      for (int i=0;i<9-tmpField.length();i++) {
        addPixelsToScoreBoard(fontSmall[0][0],curXPos,curYPos,fontSmall[0][1][0]&0xff,fontSmall[0][1][1]&0xff);
        curXPos+=(fontSmall[0][1][0]&0xff)+1;
      }
      // draw text //
      for (int i=0;i<tmpField.length();i++) {
        int numToDraw=Integer.parseInt(""+tmpField.charAt(i));
        addPixelsToScoreBoard(fontSmall[numToDraw][0],curXPos+
          (((fontSmall[0][1][0]&0xff)-(fontSmall[numToDraw][1][0]&0xff))>>1),curYPos,fontSmall[numToDraw][1][0]&0xff,fontSmall[numToDraw][1][1]&0xff);
        curXPos+=(fontSmall[0][1][0]&0xff)+1;
      }
  }
  private void drawScoreboardArrows(int scoreboardWidth,int yPos)
 {
  if(gameover) return;
  // This centres the arrow vertically within a text line.
  int yoffs=(Text.getScoreboardFontHeight()-(scoreboardArrow[0][1][1]&0xff))>>1;
  // left arrow //
  int curXPos=(127-scoreboardWidth)>>1;
  curXPos-=(scoreboardArrow[0][1][0]&0xff);
  // The arrows drift 0 to 7 pixels outward in a repeating cycle as frames advance.
  addPixelsToScoreBoard(scoreboardArrow[1][0],curXPos-(currentFrame%8),yPos+yoffs,scoreboardArrow[1][1][0]&0xff,scoreboardArrow[1][1][1]&0xff);
  // right arrow //
  curXPos+=(scoreboardArrow[0][1][0]&0xff)*1+scoreboardWidth;
  addPixelsToScoreBoard(scoreboardArrow[0][0],curXPos+(currentFrame%8),yPos+yoffs,scoreboardArrow[0][1][0]&0xff,scoreboardArrow[0][1][1]&0xff);

 }
  private void makeActiveMolesLaugh() {
    for (int i=0;i<moles.length;i++) {
      if(moles[i][2]!=0 && moles[i][4]<2) {
        moles[i][2]=4;
        moles[i][5]=0;
        moles[i][3]=0;
        moles[i][6] =1;
      }
    }
    Sound.playSfx(23,1536);
    turnBackLaugh=false;
  }

  private void playHitSound(boolean pewPew,int hitMoleId) {
      if(currentGameMode==2) return;
      if(pewPew!=true) { Sound.playSfx((currentMallet*3)+14,0); return; }
      if(moles[hitMoleId][4]==0) Sound.playSfx((currentMallet*3)+14+1,0);
      else
      if(moles[hitMoleId][4]==1) Sound.playSfx((currentMallet*3)+14+2,0);
      else
      if(moles[hitMoleId][4]==7) { Sound.playSfx( (currentMallet*3)+14,0); return; }
      else { Sound.playSfx(24,0); return; }

      if(currentMallet==2) Screen.vibrate(300);
      else Screen.vibrate(100);
  }
  private void updateCarPos() {
    // move cars to the left
    for (int i=0;i<carGameWorld.length;i++) {
      if(carGameWorld[i][0]==-1) {
        // free car
        if(currentFrame-lastCarFrame>=(33-difficulty*3) && carGameWorld[i][0]==-1 ) {
          // random lane
          carGameWorld[i][0]=Math.abs( Screen.random.nextInt() % 2 );
          // switch if same lane as last one
          if(carGameWorld[i][0]==lastCarLane) carGameWorld[i][0]=Math.abs( Screen.random.nextInt() % 2 );
          // set car entry off screen ;-)
          carGameWorld[i][1]=(carSize>>2)+127;
          // new car entry
          carGameWorld[i][2]=0;
          lastCarLane=carGameWorld[i][0];
          lastCarFrame=currentFrame;
        }
      } else {
        // move car
        if(carGameWorld[i][2]--<=0) carGameWorld[i][1]-=5;
        // A lane of -1 marks the slot free again.
        if (carGameWorld[i][1]<=-(carSize*2)) carGameWorld[i][0]=-1;
      }
    }
    carCurrentDist+=3;
  }
  private boolean checkCollisions() {
    for (int i=0;i<carGameWorld.length;i++) {
    if (currentCarLane==carGameWorld[i][0]) {
    // The player's car covers x from carSize to 2*carSize. There is a hit if either edge lies
    // inside the car's span.
    if (carSize*2>=carGameWorld[i][1] && carSize*2<=carGameWorld[i][1]+carSize) return true;
    if (carSize  >=carGameWorld[i][1] && carSize  <=carGameWorld[i][1]+carSize) return true;
    }
    }
    return false;
  }
  private static void initCarMiniGame() {
    carCurrentDist=0;
    // carSize is half the car sprite's width.
    carSize=(minigameCarGame_CAR[0][1][0]&0xFF)/2;
    lastCarFrame=currentFrame;
    // init world
    for (int i=0;i<carGameWorld.length;i++) {
      carGameWorld[i][0]=-1;
      carGameWorld[i][1]=-1;
      carGameWorld[i][2]=-1;
    }
  }
  private static int calcExtraMoles() {
    // The factor grows by an eighth, and the top bits give whole moles. For example, 2048 becomes
    // 2304 and returns 9. Values below 8 never grow.
    addMoleFactor+=addMoleFactor/8;
    return addMoleFactor>>8;
  }
  private static int calcNewTime() {
    // difficulty must stay below 6, or this divides by zero. At difficulty 1, 5120 becomes 4096
    // and returns 16.
    timeFactor-=timeFactor/(6-difficulty);
    return (timeFactor)>>8;
  }
}
