package draderel.whac;

public class Game extends Entity {
	private static byte[][][] begin;
	private static byte[][][] gameoverScoreboard;
	private static int currentFrame = 0;
	private static int scoreboardAnimationCounterNoAnimation = 0;
	
	private static boolean enterNameToHighScore = false;
	
	public static int difficulty = 0;

	public static long lastAttackTime = -1L;

	public static int time = 200;
	private static long milli = 0L;

	public static boolean gameover = false;
	public static boolean minigame = false;
	public static boolean levelCompleted = false;
	public static boolean masterTryAgain = false;
	
	//Simonsays:
	private static boolean showSequence = false;
	public static boolean isMainGameRunning = false;
	
	private static int oldTime = -1;

	private static int MAX_MOLES_IN_WAVE;

	private static int molesLeft;
	private static int currentWave;

	private static boolean activateCorkPickup;
	private static boolean mayDropCork;

	public static final int[][] SIMON_SEQUENCE;

	public static final int[] SIMON_SEQUENCE_HOLES;
	
	public static int currentSequenceMax;
	public static int currentSequence;
	public static int currentSequenceCount;
	
	//MasterMind:
	private static boolean hasBeenRestarted;

	private static boolean scoreboardAnimationDone;
	
	private static int scoreboardAnimationCounter;
	
	private static int scoreboardState;
	
	private static int[][] moles;
	//moles[moleNumber][0] = lastTime
	//moles[moleNumber][1] = nextTime
	//moles[moleNumber][2] = state
	//moles[moleNumber][3] = counter
	//moles[moleNumber][4] = minigame
	//moles[moleNumber][5] = standardMoleMode (-1 = standard, 0-4 = simon_sequence)
	//moles[moleNumber][6] = animationCounter
	//moles[moleNumber][7] = cork
	//moles[moleNumber][8] = points

	private static int currentMallet;
	private static int currentMalletTime;
	private static long currentMalletTimeMilli;

	public long lastHitTime = 0L;
	public int hitCount = 0;
	
	public boolean forceMoleOntoScreen = false;
	private boolean paintResult = false;

	private void updateCork() {
		if (!gameover && !levelCompleted && !minigame) {
			updateMallet();

			if (currentFrame == 30) scoreboardState = 1;
			updateScoreBoard();
			updateMoles();

			if (isMainGameRunning) {
				// A lastAttackTime of -1 keeps mole attacks off. Otherwise one attack runs every
				// 12 seconds.
				if(System.currentTimeMillis() - lastAttackTime > 12000L && lastAttackTime != -1L){
					lastAttackTime = System.currentTimeMillis();
					runMoleAttack();
				}
				// The hit streak is dropped after 1.75 seconds without a hit.
				if(System.currentTimeMillis() - lastHitTime > 1750L) hitCount = 0;
				if (System.currentTimeMillis() - milli > 1000L) {
					time--;
					milli = System.currentTimeMillis();
					// time is clamped to 0 when it goes negative, so the game ends one second
					// after the clock shows 0. For example, 1 becomes 0 and play goes on, then the
					// next second ends the game.
					if (time < 0) {
						time = 0;
						gameover = true;
						scoreboardState = 12;
						scoreboardAnimationDone = false;
						Sound.playSfx(655373, 1536);
					}
				}
			}

			// The mallet timer drops once per second, and only after it goes below 0 does the
			// mallet fall back. A timer of 3 therefore lasts four more ticks.
			if (currentMalletTime >= 0) {
				if (System.currentTimeMillis() - currentMalletTimeMilli > 1000L) {
					currentMalletTime--;
					currentMalletTimeMilli = System.currentTimeMillis();
				}
			} else {
				currentMallet = 0;
			}

			updateScore();
		} else if (minigame && !gameover) {
			updateMiniGame();
		} else if (levelCompleted && !gameover) {
			// The level end runs in phases. First the state 11 board is shown while the counter is
			// 0, then the normal board returns once the animation is done and the counter is 1,
			// and after that the time bonus is counted.
			if (!scoreboardAnimationDone && scoreboardAnimationCounter == 0) {
				scoreboardState = 11;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else if (scoreboardAnimationDone && scoreboardAnimationCounter == 1) {
				scoreboardAnimationDone = false;
				scoreboardState = getNormalScoreboard();
				scoreboardAnimationCounter = 2;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else {
				// oldTime of -1 marks a round that has not been set up yet. Saving time here makes
				// this setup run once per level end, and oldTime goes back to -1 when the round
				// starts.
				if (oldTime == -1) {// Setup new round
					currentWave++;
					oldTime = time;
					MAX_MOLES_IN_WAVE = MAX_MOLES_IN_WAVE + calcExtraMoles() + difficulty;
					molesLeft = MAX_MOLES_IN_WAVE;
					for (int i = 0; i < 5; i++) {
						resetMole(i, true, true, false);
					}
				}

				// This branch only moves on once time is 0 or less, and meanwhile getTimeBonus is
				// called every 6th frame.
				if (time > 0) {
					if (currentFrame % 6 == 0){
						scoreboardAnimationCounterNoAnimation = 0;
						getTimeBonus();
					}
				}

				updateScore();
				updateMoles();
				updateMallet();

				if (time <= 0) {
					if (!scoreboardAnimationDone){
						// The closing board animation advances only on every second frame.
						if(currentFrame % 2 == 0) scoreboardAnimationDone = playScoreBoardAnimation(begin, true, false, true);
					}
					else {
						scoreboardState = 31;
						resetAnimationCounter(begin);
						scoreboardAnimationCounter = 0;
						scoreboardAnimationDone = false;
						activateCorkPickup = false;
						mayDropCork = false;
						// The next level starts with the saved time plus 25, so 40 seconds left
						// gives 65.
						time = oldTime + 25;
						oldTime = -1;
						levelCompleted = false;
					}
				}
				updateScoreBoard();
			}
		} else if (gameover) {
			updateGameover();
		}
	}
	
	private void updateSimonSays() {
		// While the board is in state 32, play is held and only the scoreboard updates.
		if (!gameover && !levelCompleted && !minigame && !showSequence && scoreboardState != 32) {
			updateMallet();
			if(scoreboardState != 32) isMainGameRunning = true;
			updateScoreBoard();
			updateMoles();
			if(isMainGameRunning){
				if(System.currentTimeMillis() - lastHitTime > 1750L) hitCount = 0;
				if (System.currentTimeMillis() - milli > 1000L) {
					time--;
					milli = System.currentTimeMillis();
					if (time < 0) {
						time = 0;
						gameover = true;
						scoreboardState = 12;
						scoreboardAnimationDone = false;
						Sound.playSfx(655373, 1536);
					}
				}
			}

			if (currentMalletTime >= 0) {
				if (System.currentTimeMillis() - currentMalletTimeMilli > 1000L) {
					currentMalletTime--;
					currentMalletTimeMilli = System.currentTimeMillis();
				}
			} else {
				currentMallet = 1;
			}

			updateScore();
		} else if (scoreboardState == 32 && !gameover) {
			updateScoreBoard();
		} else if (showSequence && !gameover) {
			// The shown sequence ends only once the last shown mole is back in standard mode and
			// idle. Then every mole is reset and normal play starts.
			if(currentSequenceCount >= currentSequenceMax){
				if(moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount - 1]] - 1][5] == -1
					&& moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount - 1]] - 1][2] == 0){
					showSequence = false;
					scoreboardState = getNormalScoreboard();
					isMainGameRunning = true;
					for (int i = 0; i < 5; i++) {
						resetMole(i, true, false, false);
					}
				}
			}else{
				// Each next sequence mole is tried every (18 - currentWave) frames, but never more
				// often than every 2nd frame. For example, wave 3 tries every 15th frame and wave
				// 16 or later every 2nd frame. forceMoleOntoScreen keeps the attempt going on
				// every frame until the target hole accepts the mole.
				if(currentFrame % (18 - currentWave > 2 ? 18 - currentWave : 2) == 0 || forceMoleOntoScreen){
					// Sequence entries are 1-based hole numbers, so 1 is subtracted to get the 0-4
					// mole index. A hole is usable only when its mole is in standard mode and is
					// either idle (state 0) or in state 2 with animation counter 0.
					if(moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][5] == -1
						&& ((moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][6] == 0 && moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][2] == 2) || moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][2] == 0)){
						forceMoleOntoScreen = true;
						// A mole in state 2 is switched back to state 1 with its counter halved,
						// instead of being fully reset.
						if(moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][6] == 0 && moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][2] == 2){
							moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][2] = 1;
							moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][3] = moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][3] / 2;
							forceMoleOntoScreen = false;
						}else if(moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][5] == -1){
							resetMole(SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1, true, false, true);
							forceMoleOntoScreen = false;
						}
					}else forceMoleOntoScreen = true;
				}
			}
			updateScoreBoard();
			updateMoles();
			updateScore();
		} else if (levelCompleted && !gameover) {
			if(masterTryAgain){
				// The retry board stays up until the counter reaches 15, and the Mastermind retry
				// waits until 30.
				if(scoreboardAnimationCounter < 15){
					scoreboardState = 22;
					updateMallet();
					updateMoles();
					updateScoreBoard();
					// On a retry, every visible mole is sent to state 2 and put back in standard
					// mode.
					for(int i = 0; i < 5; i++) if(moles[i][2] != 0){
						moles[i][2] = 2;
						moles[i][5] = -1;
					}
				}else{
					resetSimonSays(false, false);
					levelCompleted = false;
					masterTryAgain = false;
					scoreboardAnimationDone = false;
					scoreboardAnimationCounter = 0;
					clearScoreBoard();
					scoreboardState = 23;
					updateMallet();
					updateMoles();
					updateScoreBoard();
				}
			}else if (!scoreboardAnimationDone && scoreboardAnimationCounter == 0) {
				scoreboardState = 11;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else if (scoreboardAnimationDone && scoreboardAnimationCounter == 1) {
				scoreboardAnimationDone = false;
				scoreboardState = getNormalScoreboard();
				scoreboardAnimationCounter = 2;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else {
				if (oldTime == -1) {// Setup new round
					oldTime = time;
					molesLeft = MAX_MOLES_IN_WAVE;
					currentWave++;
				}

				if (time > 0) {
					if (currentFrame % 4 == 0) getTimeBonus();
				}

				updateScore();
				updateMoles();
				updateMallet();

				if (time <= 0) {
					clearScoreBoard();
					scoreboardState = 23;
					resetAnimationCounter(begin);
					scoreboardAnimationCounter = 0;
					scoreboardAnimationDone = false;
					// The integer division means a currentSequenceMax of 10 adds 7 + 2 = 9
					// seconds.
					time = oldTime + 7 + currentSequenceMax / 4;
					oldTime = -1;
					levelCompleted = false;
					resetSimonSays(true, false);
				}

				updateScoreBoard();
			}
		} else if (gameover) {
			updateGameover();
		}
	}
	
	private void updateMasterMind() {
		if (!gameover && !levelCompleted && !minigame) {
			updateMallet();
			// Normal play clears the flag, so the next retry may restart once more.
			hasBeenRestarted = false;

			if (currentFrame == 30) scoreboardState = 1;
			updateScoreBoard();
			updateMoles();

			if (isMainGameRunning) {
				if(System.currentTimeMillis() - lastHitTime > 1750L) hitCount = 0;
				if (System.currentTimeMillis() - milli > 1000L) {
					time--;
					milli = System.currentTimeMillis();
					if (time < 0) {
						time = 0;
						gameover = true;
						scoreboardState = 12;
						scoreboardAnimationDone = false;
						Sound.playSfx(655373, 1536);
					}
				}
			}

			if (currentMalletTime >= 0) {
				if (System.currentTimeMillis() - currentMalletTimeMilli > 1000L) {
					currentMalletTime--;
					currentMalletTimeMilli = System.currentTimeMillis();
				}
			} else {
				currentMallet = 0;
			}

			updateScore();
		} else if (minigame && !gameover) {
			updateMiniGame();
		} else if (levelCompleted && !gameover) {
			if(masterTryAgain){
				if (scoreboardAnimationCounter < 30){
					scoreboardState = 21;
					updateMallet();
					updateMoles();
					updateScoreBoard();
					paintResult = true;
				}else{
					levelCompleted = false;
					masterTryAgain = false;
					scoreboardAnimationDone = false;
					scoreboardAnimationCounter = 0;
					scoreboardState = 7;
					updateMallet();
					updateMoles();
					updateScoreBoard();
					// This branch repeats every frame, so hasBeenRestarted limits resetMasterMind
					// to one call. It is cleared again when normal play resumes.
					if(!hasBeenRestarted){
						resetMasterMind(false);
						hasBeenRestarted = true;
					}
				}
			}else if (!scoreboardAnimationDone && scoreboardAnimationCounter == 0) {
				scoreboardState = 11;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else if (scoreboardAnimationDone && scoreboardAnimationCounter == 1) {
				scoreboardAnimationDone = false;
				scoreboardState = getNormalScoreboard();
				scoreboardAnimationCounter = 2;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else {
				if (oldTime == -1) {// Setup new round
					oldTime = time;
					molesLeft = MAX_MOLES_IN_WAVE;
					currentWave++;
					for (int i = 0; i < 5; i++) {
						resetMole(i, true, false, false);
					}
				}

				if (time > 0) {
					if (currentFrame % 6 == 0) {
						scoreboardAnimationCounterNoAnimation = 0;
						getTimeBonus();
					}
				}

				updateScore();
				updateMoles();
				updateMallet();

				if (time <= 0) {
					if (!scoreboardAnimationDone){
						if(currentFrame % 2 == 0) scoreboardAnimationDone = playScoreBoardAnimation(begin, true, false, true);
					}else {
						scoreboardState = 31;
						resetAnimationCounter(begin);
						scoreboardAnimationCounter = 0;
						scoreboardAnimationDone = false;
						int addTime = calcNewTime();
						// At least 8 seconds are always added.
						if(addTime < 8) addTime = 8;
						time = oldTime + addTime;
						oldTime = -1;
						levelCompleted = false;
						if(!hasBeenRestarted) resetMasterMind(true);
					}
				}
				updateScoreBoard();
			}
		} else if (gameover) {
			updateGameover();
		}
	}
	
	private void updateClassic() {
		if (!gameover && !levelCompleted && !minigame) {
			updateMallet();

			if (currentFrame == 30) scoreboardState = 1;
			updateScoreBoard();
			updateMoles();

			if (isMainGameRunning) {
				if(System.currentTimeMillis() - lastAttackTime > 12000L && lastAttackTime != -1L){
					runMoleAttack();
					lastAttackTime = System.currentTimeMillis();
				}
				if(System.currentTimeMillis() - lastHitTime > 1750L) hitCount = 0;
				if (System.currentTimeMillis() - milli > 1000L) {
					time--;
					milli = System.currentTimeMillis();
					if (time < 0) {
						time = 0;
						gameover = true;
						scoreboardState = 12;
						scoreboardAnimationDone = false;
						Sound.playSfx(655373, 1536);
					}
				}
			}

			if (currentMalletTime >= 0) {
				if (System.currentTimeMillis() - currentMalletTimeMilli > 1000L) {
					currentMalletTime--;
					currentMalletTimeMilli = System.currentTimeMillis();
				}
			} else {
				currentMallet = 0;
			}
			updateScore();
		} else if (minigame && !gameover) {
			updateMiniGame();
		} else if (levelCompleted && !gameover) {
			if (!scoreboardAnimationDone && scoreboardAnimationCounter == 0) {
				scoreboardState = 11;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else if (scoreboardAnimationDone && scoreboardAnimationCounter == 1) {
				scoreboardAnimationDone = false;
				scoreboardState = getNormalScoreboard();
				scoreboardAnimationCounter = 2;
				updateMallet();
				updateMoles();
				updateScoreBoard();
			} else {
				if (oldTime == -1) {// Setup new round
					currentWave++;
					oldTime = time;
					// Each wave holds one more mole than the last, plus calcExtraMoles() and
					// difficulty.
					MAX_MOLES_IN_WAVE = MAX_MOLES_IN_WAVE + 1 + calcExtraMoles() + difficulty;
					molesLeft = MAX_MOLES_IN_WAVE;
					for (int i = 0; i < 5; i++) {
						resetMole(i, true, false, false);
					}
				}

				if (time > 0) {
					if (currentFrame % 6 == 0) {
						scoreboardAnimationCounterNoAnimation = 0;
						getTimeBonus();
					}
				}

				updateScore();
				updateMoles();
				updateMallet();

				if (time <= 0) {
					if (!scoreboardAnimationDone){
						if(currentFrame % 2 == 0) scoreboardAnimationDone = playScoreBoardAnimation(begin, true, false, true);
					}else {
						scoreboardState = 31;
						resetAnimationCounter(begin);
						scoreboardAnimationCounter = 0;
						scoreboardAnimationDone = false;
						// The next level gets 17 seconds minus 2 per difficulty step, so
						// difficulty 2 adds 13.
						time = oldTime + 17 - difficulty * 2;
						oldTime = -1;
						levelCompleted = false;
					}
				}
				updateScoreBoard();
			}
		} else if (gameover) {
			updateGameover();
		}
	}

	private void updateGameover() {
		if (!enterNameToHighScore) {
			if (!scoreboardAnimationDone){
				// The game over board draws every 4th frame, and then flashes by inverting 10
				// times on even frames.
				if(currentFrame % 4 == 0){
					clearScoreBoard();
					scoreboardAnimationDone = playScoreBoardAnimation(gameoverScoreboard, true, false, true);
				}
			}else {
				if(scoreboardAnimationCounter < 10){
					if(currentFrame % 2 == 0){
						scoreboardAnimationCounter++;
						invertScoreBoard();
					}
				}else {
					// A high-score result switches to name entry and clears the touch state first.
					// Otherwise the reset waits until music and sound effects have stopped.
					if (isScoreInHighscore()) {
						enterNameToHighScore = true;
						Screen.touchCurrentX = 0;
						Screen.touchCurrentY = 0;
						Screen.removeTouchButtons((byte) 1, 0);
					} else if (Sound.isMusicPlaying() || Sound.isSoundPlaying()) {
						// Wait for the sound to finish
					} else {
						resetAnimationCounter(gameoverScoreboard);
						scoreboardAnimationCounter = 0;
						scoreboardAnimationDone = false;
						resetGame();
						gameover = false;
						game.set(1, true);
					}
				}
			}
			updateScoreBoard();
			updateScoreBoardPixels();
			updateMoles();
			updateMallet();
		}
	}
}
