package draderel.whac;

import java.awt.Graphics;

public class Game extends Entity {

	private static byte[][][] minigameCarGameGood;
	private static byte[][][] minigameFroggerGame;
	private static byte[][][] minigameHitHardAnimationBad;
	private static byte[][][] minigameHitHardAnimationGood;
	private static byte[][][] minigameHitHardGame;
	private static int currentFrame = 0;
	public static int difficulty = 0;
	public static long lastAttackTime = -1;
	public static int time = 200;
	public static int score = 0;
	public static int currentScore = 0;
	public static int currentHighscore = 0;
	private static long milli = 0;
	public static boolean minigame = false;
	private static int minigameTime = 0;
	private static int currentMiniGame = 0;
	private static int currentPickup = 0;
	private static boolean turnBackLaugh;
	private static boolean isPlayingCrashAnimation;
	private static boolean isPlayingCrashAnimationDone; 
	private static int crashAnimationCount;
	private static int[][] froggerCrateState;
	private static int[][] froggerMoleState;
	private static int currentFroggerPos; //Index of the mole the player currently controls
	private static int currentFroggerState; //1 while the mole rises, 2 while it sinks
	private static boolean showMinigameHelp;
	private static boolean scoreboardAnimationDone;
	private static int scoreboardAnimationCounter;
	private static int scoreboardState;
	private static int minigameX;
	private static int minigameVelX;
	private int currentCarLane = 1; //The current lane of the player's car (in car game)

	/**
	 * Runs one tick of whichever minigame is active; the shared mallet, scoreboard and mole
	 * updates at the end run on every tick.
	 */
	private void updateMiniGame() {
		lastAttackTime = System.currentTimeMillis();
		if(currentMiniGame == 3) {
			scoreboardState = 20;
			if(!showMinigameHelp) {
				// Any of the three key tests counts as a press, but it only takes effect while the
				// current mole is rising and has reached its top frame (length-2); it then starts
				// sinking.
				if ((((Screen.getKeysClicked() & 0x2000000) != 0
					|| (Screen.getKeysClicked() & 0x100) != 0
					|| (Screen.getKeysClicked() & ~6) != 0)
						&& froggerMoleState[currentFroggerPos][0] == minigameFroggerGame.length -2
						&& currentFroggerState == 1))
				{
					currentFroggerState = 2;
				}
			
				// Moles move one frame every second tick.
				if(currentFrame % 2 == 0) {
					if(currentFroggerState == 1) {
						if(froggerMoleState[currentFroggerPos][0] < minigameFroggerGame.length -2) {
							froggerMoleState[currentFroggerPos][0]++;
						} else if(currentFroggerPos == froggerMoleState.length-1) {
							resetMiniGame();
							scoreboardState = 7;
							addBonus(currentPickup);
							Sound.playSfx(589851, 1536);
						}
					}
					if(currentFroggerState == 2) {
						if(froggerMoleState[currentFroggerPos][0] > 0) {
							froggerMoleState[currentFroggerPos][0]--;
						} else {
							currentFroggerPos++;
							// Clamped so the index never passes the last mole.
							if(currentFroggerPos >= froggerMoleState.length-1) {
								currentFroggerPos = froggerMoleState.length-1;
							}
							currentFroggerState = 1;
						}
					}
				}
				for(int i = 0; i < froggerCrateState.length; i++) {
					if(froggerCrateState[i][0] == 1) {
						// Crate heights are fixed point with 8 fraction bits. A crate rises until
						// it reaches 4/5 of the height stored in the last frame, then falls back
						// to 0. Height 50 gives a cap of 40, stored as 10240.
						froggerCrateState[i][1] += froggerCrateState[i][2];
						if((froggerCrateState[i][1]>>8) >= (minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF)*4/5) {
							froggerCrateState[i][1] = (minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF)*4/5<<8;
							froggerCrateState[i][0] = 2;
						}
					} else if(froggerCrateState[i][0] == 2) {
						froggerCrateState[i][1] -= froggerCrateState[i][2];
						if(froggerCrateState[i][1] <= 0) {
							froggerCrateState[i][1] = 0;
							froggerCrateState[i][0] = 1;
						}
					}
					// Only the crate just before the current mole is tested, since that is the one
					// it must pass.
					if(currentFroggerPos-1 == i) {
						int startY = 57;
						int crateStartY = startY-(minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF);
						int cratePos = crateStartY-(froggerCrateState[i][1]>>8)+(minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF)+(minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF)/5;
						// Each mole frame raises the mole by 3 pixels.
						int molePos = startY+(minigameFroggerGame[0][1][1]&0xFF)/2-froggerMoleState[currentFroggerPos][0]*3;
				
						// A crate below the mole's top loses the minigame.
						if(cratePos+0 > molePos) {
							resetMiniGame();
							addBonus(0);
							scoreboardState = 7;
							turnBackLaugh = true;
						}
					}
				}
				// Counts down once per second. The game ends only after minigameTime drops below
				// zero, so a value of 0 still leaves one second.
				if(System.currentTimeMillis() - milli > 1000)
				{
					minigameTime--;
					milli = System.currentTimeMillis();
					if(minigameTime < 0) {
						addBonus(0);
						minigameTime = 0;
						resetMiniGame();
						invertScoreBoard();
						turnBackLaugh = true;
					}
				}
			} else {
				updateMiniGameHelp(3);
			}
		} else if(currentMiniGame == 1) {
			// scoreboardAnimationCounter is the phase: 0 is play, 1 is success and 2 is failure.
			// Phases 1 and 2 wait for scoreboardAnimationDone before leaving the minigame.
			if(scoreboardAnimationCounter == 0) {
				scoreboardState = 8;
				if(showMinigameHelp) {
					updateMiniGameHelp(1);
				} else {
					scoreboardAnimationDone = false;
					minigameX += minigameVelX;
					// The marker bounces off both ends of the bar.
					if(((minigameHitHardGame[0][1][0]&0xFF) < minigameX+(minigameHitHardGame[1][1][0]&0xFF)) || minigameX < 0) {
						minigameVelX *= -1;
					}
					// A hit needs minigameX+5 strictly within 18 of the bar's centre. A width of
					// 100 accepts minigameX from 28 to 62.
					if(minigameX+5 < (((minigameHitHardGame[0][1][0]&0xFF) >> 1)+18)
						&& (((minigameHitHardGame[0][1][0]&0xFF) >> 1)-18) < minigameX+5)
					{
						scoreboardAnimationDone = true;
					}
					if((Screen.getKeysClicked() & 0x2000000) != 0
						|| (Screen.getKeysClicked() & 0x100) != 0
						|| (Screen.getKeysClicked() & ~6) != 0)
					{
						if(scoreboardAnimationDone) {
							clearScoreBoard();
							time += 3-Game.difficulty;
							// With 5 seconds left on difficulty 1, this gives 25*2*79 = 3950.
							score += (minigameTime+20)*(Game.difficulty+1)*79;
							scoreboardState = 9;
							scoreboardAnimationCounter = 1;
							scoreboardAnimationDone = false;
							Sound.playSfx(589851, 1536);
						} else {
							clearScoreBoard();
							addBonus(0);
							scoreboardState = 10;
							scoreboardAnimationCounter = 2;
							scoreboardAnimationDone = false;
							turnBackLaugh = true;
						}
					}
					if(System.currentTimeMillis() - milli > 1000)
					{
						minigameTime--;
						milli = System.currentTimeMillis();
						if(minigameTime < 0) {
							clearScoreBoard();
							scoreboardState = 10;
							scoreboardAnimationCounter = 2;
							scoreboardAnimationDone = false;
							minigameTime = 0;
							resetMiniGame();
							turnBackLaugh = true;
							addBonus(0);
						}
					}
				}
			} else if(scoreboardAnimationCounter == 1){
				if(scoreboardAnimationDone) {
					scoreboardState = getNormalScoreboard();
					minigameTime = 0;
					resetMiniGame();
					resetAnimationCounter(minigameHitHardAnimationGood);
					scoreboardAnimationDone = false;
					minigame = false;
					addBonus(currentPickup);
				}
			} else if(scoreboardAnimationCounter == 2) {
				if(scoreboardAnimationDone) {
					scoreboardState = 7;
					minigameTime = 0;
					resetMiniGame();
					addBonus(0);
					resetAnimationCounter(minigameHitHardAnimationBad);
					scoreboardAnimationDone = false;
					minigame = false;
					turnBackLaugh = true;
				}
			}
		} else if(currentMiniGame == 2) {
			// Car game phases: 0 is the intro, 1 is driving and 2 is the win animation.
			if(scoreboardAnimationCounter == 0) {
				scoreboardState = 14;
				if(scoreboardAnimationDone) {
					scoreboardState = 15;
					scoreboardAnimationCounter = 1;
					scoreboardAnimationDone = false;
					clearScoreBoard();
				}
			} else if(scoreboardAnimationCounter == 1){
				if(showMinigameHelp) {
					updateMiniGameHelp(2);
				} else if(!isPlayingCrashAnimation) {
					if ((Screen.getKeysClicked() & 0x2000000) != 0
							|| (Screen.getKeysClicked() & 0x100) != 0
							|| (Screen.getKeysClicked() & ~6) != 0)
					{
						if(currentCarLane == 0) {
							currentCarLane = 1;
						} else {
							currentCarLane = 0;
						}
					}
					updateCarPos();
					if(checkCollisions()) {
						isPlayingCrashAnimation = true;
						isPlayingCrashAnimationDone = false;
						crashAnimationCount = 0;
					}
					if(carGameDone()) {
						clearScoreBoard();
						scoreboardState = 16;
						scoreboardAnimationCounter = 2;
						scoreboardAnimationDone = false;
						minigameTime = 0;
						Sound.playSfx(589851, 1536);
					}
				} else if(isPlayingCrashAnimationDone) {
					isPlayingCrashAnimation = false;
					isPlayingCrashAnimationDone = false;
					crashAnimationCount = 0;
					clearScoreBoard();
					scoreboardState = getNormalScoreboard();
					scoreboardAnimationCounter = 0;
					scoreboardAnimationDone = false;
					minigameTime = 0;
					resetMiniGame();
					turnBackLaugh = true;
					addBonus(0);
				}
			} else if(scoreboardAnimationCounter == 2) {
				if(scoreboardAnimationDone) {
					resetAnimationCounter(minigameCarGameGood);
					clearScoreBoard();
					scoreboardState = getNormalScoreboard();
					scoreboardAnimationCounter = 0;
					scoreboardAnimationDone = false;
					minigameTime = 0;
					resetMiniGame();
					addBonus(currentPickup);
				}
			}				
		}
		updateMallet();
		updateScoreBoard();
		updateMoles();
	}
	
	private void updateScore() {
		if(Game.score != Game.currentScore) {
			// The shown score closes a quarter of the gap each tick. A gap of 100 adds 25; below 4
			// the shift gives 0 and it steps by one.
			int diff = (Game.score-Game.currentScore)>>2;
			if(diff > 0) {
				Game.currentScore += diff;
			} else {
				Game.currentScore++;
			}
		}
		// The high score follows the shown score, not the target.
		if(Game.currentScore > Game.currentHighscore)
			Game.currentHighscore = Game.currentScore;
	}
	private void paintClassic(Graphics g) {
		paintScoreBoard(g);
		paintMoles(g);
	}
	private void paintCork(Graphics g) {
		paintScoreBoard(g);
		paintMoles(g);
	}
	private void paintSimonSays(Graphics g) {
		paintScoreBoard(g);
		paintMoles(g);
	}
	private void paintMasterMind(Graphics g) {
		paintScoreBoard(g);
		paintMoles(g);
	}
}
