package draderel.whac;

import javax.microedition.lcdui.Graphics;

public class Game extends Entity {

	private static int currentFrame = 0;

	static int[] playerName = new int[13];
	static int currentLetterPos = 0;
	private static int currentPauseItem = 0, currentSubPauseItem = 0;

	private static boolean enterNameToHighScore = false;

	public static int difficulty = 0;

	public static long lastAttackTime = -1;
	public static int time = 200;

	public static int score = 0;
	public static int currentScore = 0;
	public static int currentHighscore = 0;

	private static long milli = 0;
	public static boolean gameover = false;
	public static boolean minigame = false;
	public static boolean levelCompleted = false;
	public static boolean masterTryAgain = false;
	private static boolean showSequence = false;

	public static boolean isMainGameRunning = false;

	private static int oldTime = -1;
	private static int currentMiniGame = 0;

	private static int MAX_MOLES_IN_WAVE;
	private static int molesLeft;

	private static int addMoleFactor;
	private static int timeFactor;

	private static int currentWave;
	private static int currentSubWave;
	private static boolean activateCorkPickup;
	private static boolean mayDropCork;
	private boolean waitForMalletAnimation = false;

	private static boolean turnBackLaugh;
	private int highlightedButtonIndex = -1;

	public static int currentGameMode;

	public static final int[][] SIMON_SEQUENCE;

	public static int currentSequenceMax = 0;

	public static int currentSequence = 0;

	public static int currentSequenceCount = 0;
	public static int currentPlayerSequenceCount = 0;

	private static int corkMalletHitIndex;

	private static int[][] particle;

	// graphics assets
	static SpriteResource[] sprites;

	// animation
	private static boolean isPlayingCrashAnimation = false;
	private static boolean isPlayingCrashAnimationDone = false;
	private static int crashAnimationCount = 0;

	private static int[][] froggerCrateState;

	private static boolean[] lights;
	private static boolean[][] lightsOn;
	private static boolean[][] lightsFlash;
	private static boolean[][] lightsStep;
	private static int lightFrame;
	private static int lightState;

	private static int[][] enterNameButtons;
	private static Text[] enterNameButtonsText;
	private static int[] letters;
	private static int currentHighScoreNameLength;
	private static int[] spaceLetter;
	private static int[] okRect;

	private static int[] scoreBoard;
	private static byte[] scoreBoardState;
	private static int scoreboardState;

	private static int[] masterMoles;
	private static int[] pickedMasterMoles;
	private static int[][] moles;

	private static int malletHitIndex;
	private static int malletCurrentFrame;
	private static int malletState;
	private static int currentMallet;

	static Text highscoreName;

	private static byte[][][] gameoverScoreboard;

	private static void resetSimonSays(boolean newGame, boolean forceNewGame) {
		// Setting 1000 pushes the maximum past every sequence's last index, so the branch below
		// always picks a new sequence.
		if (forceNewGame && newGame) {
			currentSequenceMax = 1000;
		}
		if (newGame) {
			// The do-while below needs at least two entries in SIMON_SEQUENCE, or it never finds a
			// different index and never ends.
			if (currentSequenceMax >= SIMON_SEQUENCE[currentSequence].length - 1) {
				int old = currentSequence;
				do {
					// The remainder lies in (-length, length), so abs gives a valid index from 0
					// to length-1.
					currentSequence = Math.abs(Screen.random.nextInt() % SIMON_SEQUENCE.length);
				} while (currentSequence == old);

				// A fresh sequence starts at difficulty + 3 steps; difficulty 2 gives 5.
				currentSequenceMax = ( difficulty + 3 );
			} else {
				// Otherwise the same sequence grows by calcExtraMoles() + difficulty steps, capped
				// just below.
				currentSequenceMax += calcExtraMoles() + difficulty;
			}

			if (currentSequenceMax > SIMON_SEQUENCE[currentSequence].length - 1) {
				currentSequenceMax = SIMON_SEQUENCE[currentSequence].length - 1;
			}
		}
		currentSequenceCount = 0;
		currentPlayerSequenceCount = 0;

		milli = 0;
		levelCompleted = false;
		gameover = false;
		minigame = false;
		showSequence = true;

		isMainGameRunning = false;

		molesLeft = 60;
		MAX_MOLES_IN_WAVE = 30;

		for (int i = 0; i < 5; i++) {
			// -1 in slot 5 of all five moles.
			moles[i][5] = -1;
		}
	}

	/**
	 * Returns every mode to its start state; the branch for currentGameMode sets time, mole counts
	 * and scoreboardState.
	 */
	private static void resetGame() {
		game.reset();

		Screen.setSoftkeyLabel(0, -1);
		Screen.setSoftkeyLabel(1, -21);

		isPlayingCrashAnimation = false;
		isPlayingCrashAnimationDone = false;
		crashAnimationCount = 0;
		resetAnimationCounter(gameoverScoreboard);

		addMoleFactor = 256;

		corkMalletHitIndex = -1;
		mayDropCork = false;

		currentPauseItem = 0;
		currentSubPauseItem = 0;

		turnBackLaugh = false;

		enterNameToHighScore = false;

		score = 0;
		currentScore = 0;

		currentHighscore = Storage.getHighscore(currentGameMode);

		highscoreName = new Text();
		playerName = new int[13];
		currentLetterPos = 0;
		lastAttackTime = -1;

		currentWave = 0;
		currentSubWave = 0;

		malletHitIndex = 0;
		malletCurrentFrame = 0;
		currentMallet = 0;
		malletState = 0;

		int i;

		for (i = 0; i < 5; i++) {
			moles[i][2] = 0;
			moles[i][3] = 0;
			moles[i][4] = 0;
			moles[i][5] = 0;
			moles[i][6] = 0;
			moles[i][7] = 0;
			moles[i][8] = 0;		
			moles[i][9] = 0;
			moles[i][10] = 0;
		}

		for (i = 0; i < particle.length; i++) {
			for (int j = 0; j < particle[i].length; j++) {
				particle[i][j] = 0;
			}
		}

		// Crate state is only filled while its first entry is still 0, so later resets keep the
		// existing crates.
		if (froggerCrateState[0][0] == 0) {
			for (i = 0; i < froggerCrateState.length; i++) {
				froggerCrateState[i][0] = 1;
				froggerCrateState[i][1] = 0;
				// Redraws until the value is at least 150, giving a range of 150 to 399.
				while (froggerCrateState[i][2] < 150) {
					froggerCrateState[i][2] = Math.abs(Game.random
							.nextInt() % 400);
				}
			}
		}

		System.gc();

		// The buffers are allocated once, 635 * 16 = 10160 entries, and zeroed on every reset.
		if (scoreBoard == null) {
			scoreBoard = new int[635 * 16];
			scoreBoardState = new byte[635 * 16];
		}
		for (i = 0; i < scoreBoard.length; i++) {
			scoreBoard[i] = 0;
			scoreBoardState[i] = 0;
		}

		currentSequenceMax = 0;
		currentSequence = 0;
		currentSequenceCount = 0;
		currentPlayerSequenceCount = 0;

		if (currentGameMode == 0) {
			time = 40;

			milli = 0;
			levelCompleted = false;
			gameover = false;
			minigame = false;
			masterTryAgain = false;
			showSequence = false;

			isMainGameRunning = false;

			currentWave = 0;

			molesLeft = 8;
			MAX_MOLES_IN_WAVE = 8;

			for (i = 0; i < 5; i++) {
				resetMole(i, true, true, true);
			}

			oldTime = -1;
			currentMiniGame = 0;

			scoreboardState = 1;
		} else if (currentGameMode == 1) {
			// Mode 1 time shrinks by 6 per difficulty step; difficulty 3 gives 62.
			time = (80 - difficulty * 6) * 1;

			milli = 0;
			levelCompleted = false;
			gameover = false;
			minigame = false;
			masterTryAgain = false;
			showSequence = false;

			isMainGameRunning = false;

			molesLeft = 5;
			MAX_MOLES_IN_WAVE = 5;

			activateCorkPickup = false;
			mayDropCork = false;

			// The bound is molesLeft, just set to 5, so all five holes are reset.
			for (i = 0; i < molesLeft; i++) {
				resetMole(i, true, false, false);
			}

			oldTime = -1;
			currentMiniGame = 0;

			scoreboardState = 1;
		} else if (currentGameMode == 3) {
			time = 50;
			timeFactor = 8960;

			milli = 0;
			levelCompleted = false;
			gameover = false;
			minigame = false;
			masterTryAgain = false;
			showSequence = false;

			isMainGameRunning = false;

			molesLeft = 5;
			MAX_MOLES_IN_WAVE = 5;

			activateCorkPickup = false;
			mayDropCork = false;

			for (i = 0; i < 5; i++) {
				resetMole(i, true, false, false);
				// Even when abs leaves Integer.MIN_VALUE negative, its remainder by 2 is 0, so the
				// value is always 0 or 1.
				masterMoles[i] = Math.abs(Game.random.nextInt()) % 2;
				pickedMasterMoles[i] = -1;
			}

			oldTime = -1;
			currentMiniGame = 0;

			scoreboardState = 1;
		} else if(currentGameMode == 2) {
			// resetSimonSays also sets molesLeft to 60 and MAX_MOLES_IN_WAVE to 30; the lines
			// below override the sequence choice and both counts, so they must stay after this
			// call.
			resetSimonSays(true, true);

			time = 50;

			milli = 0;
			levelCompleted = false;
			gameover = false;
			minigame = false;
			masterTryAgain = false;
			showSequence = true;

			currentSequence = Math.abs(Screen.random.nextInt()
					% SIMON_SEQUENCE.length);
			currentSequenceMax = (difficulty + 3);
			currentSequenceCount = 0;

			isMainGameRunning = false;

			molesLeft = 35;
			MAX_MOLES_IN_WAVE = 35;

			activateCorkPickup = false;
			mayDropCork = false;

			for (i = 0; i < 5; i++) {
				resetMole(i, true, true, false);
				// Set after resetMole, so -1 is what slot 5 holds when the mode starts.
				moles[i][5] = -1;
			}

			oldTime = -1;
			currentMiniGame = 0;

			scoreboardState = 32;
		}
		initCarMiniGame();
		// Taken last, after all setup including initCarMiniGame.
		lastAttackTime = System.currentTimeMillis();
	}

	static boolean loadSavedGame() {

		// Only the presence of slot 0 data is checked; its contents are not read.
		byte[] loadedData = Storage.loadData(0);

		if (loadedData == null) {
			return false;
		}

		return true;
	}

	private static void saveGame() {
		// Four zero bytes are written to slot 0.
		byte[] dataToSave = new byte[4];

		Storage.saveData(0, dataToSave, 0,
				dataToSave.length);
	}

	static void startGame() {
		Dialog.resetMalletAnimation();
		Main.gameThread.showAd();
		Screen.show(game, 40, 1, 0);
	}

	private static void increaseSequence() {

	}

	private static void initSequence() {

	}



	// Entity methods
	void update() {
		updateLights();

		if (enterNameToHighScore) {
			updateEnterHighScoreMenu();

			Screen.setSoftkeyLabel(0, -1);
			Screen.setSoftkeyLabel(1, -1);
		} else {
			// Pause opens either from flag 1 << 19 or the 0x400 key, never during game over; the
			// flag is cleared first so it opens once.
			if( ( is( 1 << 19) || ( Screen.getKeysClicked() & 0x400 ) != 0 ) && !gameover ) {
				set( 1 << 19, false);
				Screen.removeTouchButtons( (byte) 1, 0 );

				Dialog.showPauseMenu();
				addGameTouchButtons();
				Screen.setSoftkeyLabel(0, -1);
				Screen.setSoftkeyLabel(1, -21);
			}
		}


		if (currentGameMode == 0) {
			updateClassic();
		} else if(currentGameMode == 1) {
			updateCork();
		} else if(currentGameMode == 3) {
			updateMasterMind();
		} else if(currentGameMode == 2) {
			updateSimonSays();
		}

		// The 0x400 key is checked again after the mode update.
		if ( ( ( Screen.getKeysClicked() & 0x400 ) != 0 ) && !enterNameToHighScore && !gameover ) {
			Screen.removeTouchButtons( (byte) 1, 0 );

			Dialog.showPauseMenu();
			addGameTouchButtons();
			Screen.setSoftkeyLabel(0, -1);
			Screen.setSoftkeyLabel(1, -21);
		}

		// Drives the every-fourth-frame timing in updateLights.
		currentFrame++;
	}

	public void paint(Graphics g) {
		g.setColor(0x024493);
		g.fillRect(Screen.left, Screen.top, Screen.right, Screen.bottom);

		sprites[3].getImageBoundingRect(1);
		sprites[3].paint(g, Screen.MACHINE_XPOS, Screen.MACHINE_YPOS, 1, 0);


		paintScoreBoard(g);
		paintMoles(g);
		paintLights(g);

		if (enterNameToHighScore) {
			paintEnterHighScoreMenu(g);
		}

		// When another entity is root, the game is dimmed with 50% black instead of showing
		// softkeys.
		if( this != Screen.rootEntity)
		{
			g.fillAlphaRect(Screen.left, Screen.top, Screen.width, Screen.height, 0x7f000000 );
		}
		else
		{
			Screen.drawSoftkeyLabels(g);
		}


		if (enterNameToHighScore) {
			Dialog.paintMallet(g);
		}
	}

	void paintOverlay(Graphics g) {
	}

	static void setCameraFollowEntity(int width, int height) {

	}

	private void paintLights(Graphics g) {
		int moleWidth = sprites[16].getFrameWidth(1) / 2;
		int moleHeight = sprites[16].getFrameHeight(1) / 2;

		for (int i = 0; i < lights.length; i++) {
			if (lights[i]) {
				int offsetX = (sprites[3].refPoints[i][0] - moleWidth);
				int offsetY = (sprites[3].refPoints[i][1] - moleHeight);

				sprites[16].paint(g, Screen.MACHINE_XPOS
						+ offsetX, Screen.MACHINE_YPOS + offsetY, 1, 0);
			}
		}
	}

	private void updateLights() {
		// Every fourth frame the chosen pattern (0 on, 1 step, 2 flash) alternates between its
		// frames 0 and 1.
		if (currentFrame % 4 == 0) {
			if (lightState == 0) {
				if (lightFrame == 0) {
					lightFrame = 1;
					lights = lightsOn[lightFrame];
				} else if (lightFrame == 1) {
					lightFrame = 0;
					lights = lightsOn[lightFrame];
				}
			} else if (lightState == 1) {
				if (lightFrame == 0) {
					lightFrame = 1;
					lights = lightsStep[lightFrame];
				} else if (lightFrame == 1) {
					lightFrame = 0;
					lights = lightsStep[lightFrame];
				}
			} else if (lightState == 2) {
				if (lightFrame == 0) {
					lightFrame = 1;
					lights = lightsFlash[lightFrame];
				} else if (lightFrame == 1) {
					lightFrame = 0;
					lights = lightsFlash[lightFrame];
				}
			}
		}
	}

	private static final void initLetterArray() {
		for (int i = 0; i < 30; i++) {
			letters[i] = (Text.getTextObject(16777246))
			.getCharAt(i);
		}

		// add space
		spaceLetter[0] = Text.getChar(' ', 1);
	}

	/**
	 * Button 0 shows the typed name across the width; 1 to 30 are letters in rows of five; 31 is
	 * space, 32 deletes, 33 is OK.
	 */
	private static void createEnterNameButtons() {
		initLetterArray();

		int currentButtonSize = 55;
		if (Screen.useSmallButtons) {
			currentButtonSize = 41;
		}

		// Leaves equal gaps around five buttons; width 320 with size 55 gives (320 - 275) / 6 = 7,
		// and vertical spacing 14 / 3 = 4.
		int currentStartX = ((Screen.width - (currentButtonSize * 5)) / 6);
		int currentY = 50;
		int currentMinSpaceX = currentStartX;
		int currentMinSpaceY = (currentStartX * 2) / 3;

		currentHighScoreNameLength = 0;

		enterNameButtons[0][0] = currentStartX;
		enterNameButtons[0][1] = currentY;
		enterNameButtons[0][2] = Screen.width - (2 * currentStartX);
		enterNameButtons[0][3] = currentButtonSize;
		enterNameButtons[0][4] = 1;
		enterNameButtonsText[0] = Text.getTextObject( 16777245);
		enterNameButtonsText[0].initDimensions( 1, 0);

		int nextY = 0;
		int nextX = currentStartX;
		for (int i = 1; i < 31; ++i) {
			// nextX briefly holds the row step (size + vertical gap, 59 in the example) before
			// returning to the left edge; the first letter row already sits one step below the
			// name box.
			if ((( i - 1 ) % 5) == 0) {
				nextX = currentButtonSize + currentMinSpaceY;
				nextY += nextX;
				nextX = currentStartX;
			}

			enterNameButtons[i][0] = nextX;
			enterNameButtons[i][1] = currentY + nextY;
			enterNameButtons[i][2] = currentButtonSize;
			enterNameButtons[i][3] = currentButtonSize;
			enterNameButtons[i][4] = 1;

			Debug.println("index: " + i);
			enterNameButtonsText[i] = new Text();
			enterNameButtonsText[i].convertString(Game.letters, i - 1, 1, 0, false);
			enterNameButtonsText[i].initDimensions( 1, 0);

			nextX += currentButtonSize + currentMinSpaceX;
		}
		nextX = currentButtonSize + currentMinSpaceX;
		nextY += nextX;
		nextX = currentStartX;

		enterNameButtons[31][0] = nextX;
		enterNameButtons[31][1] = currentY + nextY;
		enterNameButtons[31][2] = (currentButtonSize * 2) + currentMinSpaceX;
		enterNameButtons[31][3] = currentButtonSize;
		enterNameButtons[31][4] = 1;
		enterNameButtonsText[31] = Text.getTextObject( 65568);
		enterNameButtonsText[31].initDimensions( 1, enterNameButtons[31][2]);

		nextX += (currentButtonSize * 2) + (currentMinSpaceX * 2);
		enterNameButtons[32][0] = nextX;
		enterNameButtons[32][1] = currentY + nextY;
		enterNameButtons[32][2] = (currentButtonSize * 2) + currentMinSpaceX;
		enterNameButtons[32][3] = currentButtonSize;
		enterNameButtons[32][4] = 1;
		enterNameButtonsText[32] = Text.getTextObject( 65567);
		enterNameButtonsText[32].initDimensions( 1, enterNameButtons[32][2]);

		nextX += (currentButtonSize * 2) + (currentMinSpaceX * 2);
		enterNameButtons[33][0] = nextX;
		enterNameButtons[33][1] = currentY + nextY;
		enterNameButtons[33][2] = currentButtonSize;
		enterNameButtons[33][3] = currentButtonSize;
		enterNameButtons[33][4] = 1;
		enterNameButtonsText[33] = Text.getTextObject( 16777249);
		enterNameButtonsText[33].initDimensions( 1, 0);

		// With small buttons, OK also reacts anywhere from its corner to the bottom-right of the
		// screen; otherwise okRect is all -1.
		if (Screen.useSmallButtons) {
			okRect[0] = enterNameButtons[33][0];
			okRect[1] = enterNameButtons[33][1];
			okRect[2] = Screen.width - okRect[0];
			okRect[3] = Screen.height - okRect[1];
		} else {
			okRect[0] = -1;
			okRect[1] = -1;
			okRect[2] = -1;
			okRect[3] = -1;
		}

	}

	private void paintEnterHighScoreMenu(Graphics g) {
		g.fillAlphaRect(Screen.left, Screen.top, Screen.width, Screen.height, 0x7f000000 );

		for (int i = 0; i < enterNameButtons.length; ++i) {
			boolean isPressed = false;

			if (i == highlightedButtonIndex) {
				isPressed = true;
			}

			DialogItem.drawMenuButton(g, enterNameButtonsText[i], 0, enterNameButtons[i][0], enterNameButtons[i][1],
					enterNameButtons[i][2], enterNameButtons[i][3] == 1, isPressed);
		}
	}

	private void updateEnterNameHighscore() {
	}

	private void updateEnterHighScoreMenu() {
		// After OK, the highscore is handled only once the mallet animation finishes.
		if (waitForMalletAnimation) {
			if (!Dialog.isMalletAnimationDone()) {
				Dialog.updateMalletAnimation();
				return;
			} else {
				waitForMalletAnimation = false;
				// add name to highscore
				try {
					handleHighScore();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Game.enterNameToHighScore = false;

				Game.score = 0;
				Game.resetGame();
				Game.gameover = false;
				Game.game.set(1, true);
			}
		}

		highlightedButtonIndex = -1;
		if (Screen.touchState != 0) {
			// Starts at 1 because button 0 is only the name display.
			for (int i = 1; i < enterNameButtons.length; ++i) {
				if (Entity.rectButtonContaining(enterNameButtons[i], Screen.touchCurrentX,
						Screen.touchCurrentY)
				|| (i == 33 && Entity.rectButtonContaining(okRect, Screen.touchCurrentX,
						Screen.touchCurrentY))) {
					// States 1 and 2 only highlight; any other nonzero state acts on the button.
					if (Screen.touchState == 1 || Screen.touchState == 2) {
						highlightedButtonIndex = i;
					} else {
						Dialog.startMalletAnimation(Screen.touchCurrentX, Screen.touchCurrentY);

						if (i == 33) {
							if (Game.currentHighScoreNameLength > 0) {
								Debug.println("OK: put name on highscore!");
								waitForMalletAnimation = true;
							}
						} else {
							if (i == 32) {
								if (Game.currentHighScoreNameLength > 0) {
									--Game.currentHighScoreNameLength;
									Game.enterNameButtonsText[0] = new Text();
									Game.enterNameButtonsText[0].convertString(
											Game.playerName, 0,
											Game.currentHighScoreNameLength, 0,
											false);
								}
							} else if (i == 31) {
								// Space is refused as the first character and once all 13 places
								// are full.
								if (Game.currentHighScoreNameLength > 0
										&& Game.currentHighScoreNameLength < Game.playerName.length) {
									Debug.println("space");
									Game.playerName[Game.currentHighScoreNameLength++] = Game.spaceLetter[0];

									Game.enterNameButtonsText[0] = new Text();
									Game.enterNameButtonsText[0].convertString(
											Game.playerName, 0,
											Game.currentHighScoreNameLength, 0,
											false);
								}
							} else {
								Debug.println("add letter");
								// The first letter needs no bound check since the array is never
								// empty.
								if (Game.currentHighScoreNameLength == 0) {
									Game.playerName[Game.currentHighScoreNameLength++] = Game.letters[i - 1];

									Game.enterNameButtonsText[0] = new Text();
									Game.enterNameButtonsText[0].convertString(
											Game.playerName, 0,
											Game.currentHighScoreNameLength, 0,
											false);
								} else if (Game.currentHighScoreNameLength < Game.playerName.length) {
									Game.playerName[Game.currentHighScoreNameLength++] = Game.letters[i - 1];

									Game.enterNameButtonsText[0] = new Text();
									Game.enterNameButtonsText[0].convertString(
											Game.playerName, 0,
											Game.currentHighScoreNameLength, 0,
											false);
								}
							}
						}
						// Runs after every action, including ones that left the name unchanged.
						Game.enterNameButtonsText[0].initDimensions(1, 0);

						Debug.println("currentHighScoreNameLength: "
								+ Game.currentHighScoreNameLength);

						Screen.touchConsumed();
					}
					// Stops at the first matching button, so one touch triggers one button.
					break;
				}
			}
		}

		Dialog.updateMalletAnimation();
	}

	static void initGUI() {
	}

	private static void showProgressBar(boolean show) {

	}

	static void paintGUI(Graphics g) {
	}

}
