package draderel.whac;

/**
 * Almost all game and scoreboard state is static, so every Game instance shares it; only
 * currentCarLane and paintResult belong to each instance.
 */
public class Game extends Entity {

    // Animations
    public static byte[][][] scoreboardArrow;
    private static byte[][][] begin;
    private static byte[][][] moleHit;
    private static byte[][][] moleMiss;
    private static byte[][][] moleAttack;
    private static byte[][][] waveComplete;
    private static byte[][][] logo;
    private static byte[][][] tryAgain;
    private static byte[][][] gameoverScoreboard;

    // Icons + fonts
    private static byte[][][] icons;
    private static byte[][][] fontBig;
    private static byte[][][] fontSmall;

    // State
    private static int currentFrame = 0;
    private static int currentPauseItem = 0;
    private static int currentSubPauseItem = 0;

    // Dynamic vars
    public static int currentScore = 0;
    public static int currentHighscore = 0;

    // Flags
    public static boolean gameover = false;
    private static boolean showSequence = false;
    public static boolean isMainGameRunning = false;

    private static int minigameTime = 0;

    private static int carCurrentDist = 0;
    /**
     * The car game draws the finish line at x = carMaxDist - carCurrentDist, so it reaches the
     * left edge when carCurrentDist equals this value.
     */
    private static int carMaxDist = 381;

    private static int[][] carGameWorld;
    private static int molesLeft;
    public static int currentSequenceMax;
    public static int currentPlayerSequenceCount;

    private static boolean isPlayingCrashAnimation;
    private static boolean isPlayingCrashAnimationDone;

    private static int crashAnimationCount;

    private static int[][] froggerCrateState;
    private static int[][] froggerMoleState;

    // Scoreboard
    private static int lightState;
    private static boolean showMinigameHelp;

    private static boolean scoreboardAnimationDone;
    private static int scoreboardAnimationCounter;

    private static int scoreboardState;
    private static int minigameX;

    private static int[] masterMoles;
    private static int[] pickedMasterMoles;
    private static int[][] moles;

    private static byte[][][] minigameCarGame_CAR;
    private static byte[][][] minigameCarGame_OBS;
    private static byte[][][] minigameCarGame_TRACK;
    private static byte[][][] minigameCarGame_FINISH_LINE;

    private static byte[][][] minigameCarGame_CRASH;
    private static byte[][][] minigameCarGameGood;

    private static byte[][][] minigameHitHardAnimationGood;
    private static byte[][][] minigameHitHardAnimationBad;
    private static byte[][][] minigameHitHardGame;
    private static byte[][][] minigameFroggerGame;
    private static byte[][][] minigameChanllengeWin;

    private static int carSize;

    private int currentCarLane = 1;

    private boolean paintResult = false;

    /**
     * Rebuilds the scoreboard for the current scoreboardState. Each frame or icon stores its
     * pixels at [0] and two size bytes at [1]; the bytes are masked with 0xff so sizes of 128 to
     * 255 are not read as negative. 127 and 80 are the drawing extents used to align content.
     */
    private void updateScoreBoard() {
		if (!gameover) {
			// Content advances only on even frames, so every animation and inversion count below
			// is in pairs of frames.
			if (currentFrame % 2 == 0) {
				if (scoreboardState == 0) {
					// start screen
					lightState = 0;

				} else if (scoreboardState == 5) {
					lightState = 0;

					clearScoreBoard();

					int startX = 5;
					int startY = 80 - ((icons[5][1][1] & 0xff) + 3) * 2 + 5;
					int i;
					// Full groups of 8 go on the upper row and the rest go below. The lower loop
					// uses <=, so molesLeft 9 gives 1 group and 1 single, and molesLeft 8 gives 0
					// groups and 8 singles. Java truncates -1/8 to 0 and -1%8 is -1, so molesLeft
					// 0 or less draws nothing.
					for (i = 0; i < (molesLeft - 1) / 8; i++) {
						addPixelsToScoreBoard(icons[8][0], startX, startY, icons[8][1][0] & 0xff, icons[8][1][1] & 0xff);
						startX += (icons[5][1][0] & 0xff) + 2;
					}

					startX = 6;
					startY = 80 - ((icons[5][1][1] & 0xff) + 3);
					for (i = 0; i <= (molesLeft - 1) % 8; i++) {
						addPixelsToScoreBoard(icons[5][0], startX, startY, icons[5][1][0] & 0xff, icons[5][1][1] & 0xff);
						startX += (icons[5][1][0] & 0xff) + 2;
					}

					drawTimeScoreBoard(-1);

					drawScoreboard_score();
				} else if (scoreboardState == 17) {
					lightState = 0;

					clearScoreBoard();

					// The slot step is 1.5 icon widths with integer division: a width of 10 steps
					// 15 pixels. Rows are filled right to left from near x 127.
					int socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;

					int startX = 127 - (icons[0][1][0] & 0xff) * 2 - (icons[0][1][0] & 0xff) / 4;
					int startY = (80 - ((icons[0][1][1] & 0xff) + 3) * 2) + 0;

					int i;
					for (i = 0; i < 2; i++) {
						// Two slots go on the upper row and three on the lower row; which icon
						// appears depends on moles[i][4] and moles[i][2].
						if (moles[i][4] == 7) {
							if (moles[i][2] == 3) {
								addPixelsToScoreBoard(icons[1][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
							} else if (moles[i][2] == 4) {
								addPixelsToScoreBoard(icons[4][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
							} else {
								addPixelsToScoreBoard(icons[0][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
							}
						} else {
							addPixelsToScoreBoard(icons[0][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
						}

						startX -= socketWidth;
					}

					socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;
					startX = 127 - socketWidth;
					startY = (80 - ((icons[0][1][1] & 0xff) + 3)) + 0;

					for (i = 2; i < 5; i++) {
						if (moles[i][4] == 7) {
							if (moles[i][2] == 3) {
								addPixelsToScoreBoard(icons[1][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
							} else if (moles[i][2] == 4) {
								addPixelsToScoreBoard(icons[4][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
							} else {
								addPixelsToScoreBoard(icons[0][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
							}
						} else {
							addPixelsToScoreBoard(icons[0][0], startX, startY, icons[0][1][0] & 0xff, icons[0][1][1] & 0xff);
						}

						startX -= socketWidth;
					}

					startX = 6;
					startY = 80 - ((icons[5][1][1] & 0xff) + 3) * 2;
					addPixelsToScoreBoard(icons[5][0], startX, startY, icons[5][1][0] & 0xff, icons[5][1][1] & 0xff);

					startX += (icons[5][1][0] & 0xff) + 3;
					startY += 4;
					addPixelsToScoreBoard(fontSmall[10][0], startX, startY, fontSmall[10][1][0] & 0xff, fontSmall[10][1][1] & 0xff);
					startX += (fontSmall[10][1][0] & 0xff) + 3 - 0;

					startY -= 3;

					String tmp = molesLeft + "";
					// A negative count would put '-' into the digit loop, where Integer.parseInt
					// throws NumberFormatException, so it is shown as 0.
					if (molesLeft < 0) {
						tmp = "0";
					}
					int tmpIndex;
					for (i = 0; i < tmp.length(); i++) {
						tmpIndex = Integer.parseInt("" + tmp.charAt(i));
						// Each digit is right-aligned inside a cell as wide as the glyph for 0.
						addPixelsToScoreBoard(fontSmall[tmpIndex][0], (fontSmall[0][1][0] & 0xff) - (fontSmall[tmpIndex][1][0] & 0xff) + startX, startY, fontSmall[tmpIndex][1][0] & 0xff, fontSmall[tmpIndex][1][1] & 0xff);
						startX += (fontSmall[0][1][0] & 0xff) + 3;
					}

					drawTimeScoreBoard(-1);

					// score
					startX = (127 - ((fontBig[0][1][0] & 0xff) + 2) * 9) >> 1;
					startY = (80 - (fontBig[0][1][1] & 0xff)) / 4 + 3;
					tmp = currentScore + "";
					for (i = 0; i < 9 - tmp.length(); i++) {
						addPixelsToScoreBoard(fontBig[0][0], startX, startY, fontBig[0][1][0] & 0xff, fontBig[0][1][1] & 0xff);
						startX += (fontBig[0][1][0] & 0xff) + 2;
					}
					for (i = 0; i < tmp.length(); i++) {
						tmpIndex = Integer.parseInt("" + tmp.charAt(i));
						// Big-font digits are centred in their cell rather than right-aligned.
						addPixelsToScoreBoard(fontBig[tmpIndex][0], (((fontBig[0][1][0] & 0xff) - (fontBig[tmpIndex][1][0] & 0xff)) >> 1) + startX, startY,
								fontBig[tmpIndex][1][0] & 0xff, fontBig[tmpIndex][1][1] & 0xff);
						startX += (fontBig[0][1][0] & 0xff) + 2;
					}

					// highscore
					tmp = currentHighscore + "";
					// The highscore uses the same 9-digit zero padding in the small font, fixed at
					// x 14 and y 5, with 1 pixel between cells.
					startX = 14;
					for (i = 0; i < 9 - tmp.length(); i++) {
						addPixelsToScoreBoard(fontSmall[0][0], startX, 5, fontSmall[0][1][0] & 0xff, fontSmall[0][1][1] & 0xff);
						startX += (fontSmall[0][1][0] & 0xff) + 1;
					}
					for (i = 0; i < tmp.length(); i++) {
						tmpIndex = Integer.parseInt("" + tmp.charAt(i));
						addPixelsToScoreBoard(fontSmall[tmpIndex][0], (((fontSmall[0][1][0] & 0xff) - (fontSmall[tmpIndex][1][0] & 0xff)) >> 1) + startX, 5,
								fontSmall[tmpIndex][1][0] & 0xff, fontSmall[tmpIndex][1][1] & 0xff);
						startX += (fontSmall[0][1][0] & 0xff) + 1;
					}

				} else if (scoreboardState == 19) {
					// puzzle time
					lightState = 0;

					clearScoreBoard();

					int socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;

					int startX = 127 - (icons[0][1][0] & 0xff) * 3;
					int startY = (80 - ((icons[0][1][1] & 0xff) + 3) * 2) + 0;

					int i;
					for (i = 0; i < 2; i++) {
						// A value of -1 marks a slot with no pick yet; otherwise the icon shows
						// whether the pick matches masterMoles at the same index.
						if (pickedMasterMoles[i] != -1) {
							if (pickedMasterMoles[i] == masterMoles[i]) {
								addPixelsToScoreBoard(icons[1][0], startX, startY, icons[1][1][0] & 0xff, icons[1][1][1] & 0xff);
							} else if (pickedMasterMoles[i] != masterMoles[i]) {
								addPixelsToScoreBoard(icons[2][0], startX, startY, icons[2][1][0] & 0xff, icons[2][1][1] & 0xff);
							}
						} else {
							addPixelsToScoreBoard(icons[3][0], startX, startY, icons[3][1][0] & 0xff, icons[3][1][1] & 0xff);
						}

						startX -= socketWidth;
					}

					socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;
					// The lower row here starts at a different x offset than in state 17.
					startX = 127 - socketWidth - (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 4;
					startY = (80 - ((icons[0][1][1] & 0xff) + 3)) + 0;

					for (i = 2; i < 5; i++) {
						if (pickedMasterMoles[i] != -1) {
							if (pickedMasterMoles[i] == masterMoles[i]) {
								addPixelsToScoreBoard(icons[1][0], startX, startY, icons[1][1][0] & 0xff, icons[1][1][1] & 0xff);
							} else if (pickedMasterMoles[i] != masterMoles[i]) {
								addPixelsToScoreBoard(icons[2][0], startX, startY, icons[2][1][0] & 0xff, icons[2][1][1] & 0xff);
							}
						} else {
							addPixelsToScoreBoard(icons[3][0], startX, startY, icons[3][1][0] & 0xff, icons[3][1][1] & 0xff);
						}

						startX -= socketWidth;
					}

					drawTimeScoreBoard(-1);

					// score
					startX = (127 - ((fontBig[0][1][0] & 0xff) + 2) * 9) >> 1;
					startY = (80 - (fontBig[0][1][1] & 0xff)) / 4 + 3;
					String tmp = currentScore + "";
					for (i = 0; i < 9 - tmp.length(); i++) {
						addPixelsToScoreBoard(fontBig[0][0], startX, startY, fontBig[0][1][0] & 0xff, fontBig[0][1][1] & 0xff);
						startX += (fontBig[0][1][0] & 0xff) + 2;
					}
					int tmpIndex;
					for (i = 0; i < tmp.length(); i++) {
						tmpIndex = Integer.parseInt("" + tmp.charAt(i));
						addPixelsToScoreBoard(fontBig[tmpIndex][0], (((fontBig[0][1][0] & 0xff) - (fontBig[tmpIndex][1][0] & 0xff)) >> 1) + startX, startY,
								fontBig[tmpIndex][1][0] & 0xff, fontBig[tmpIndex][1][1] & 0xff);
						startX += (fontBig[0][1][0] & 0xff) + 2;
					}

					// highscore
					tmp = currentHighscore + "";
					startX = 14;
					for (i = 0; i < 9 - tmp.length(); i++) {
						addPixelsToScoreBoard(fontSmall[0][0], startX, 5, fontSmall[0][1][0] & 0xff, fontSmall[0][1][1] & 0xff);
						startX += (fontSmall[0][1][0] & 0xff) + 1;
					}
					for (i = 0; i < tmp.length(); i++) {
						tmpIndex = Integer.parseInt("" + tmp.charAt(i));
						addPixelsToScoreBoard(fontSmall[tmpIndex][0], (((fontSmall[0][1][0] & 0xff) - (fontSmall[tmpIndex][1][0] & 0xff)) >> 1) + startX, 5,
								fontSmall[tmpIndex][1][0] & 0xff, fontSmall[tmpIndex][1][1] & 0xff);
						startX += (fontSmall[0][1][0] & 0xff) + 1;
					}
				} else if (scoreboardState == 21) {
					lightState = 1;
					clearScoreBoard();
					// puzzle failed
					int socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;

					int startX = 127 - (icons[0][1][0] & 0xff) * 3;
					int startY = (80 - ((icons[0][1][1] & 0xff) + 3) * 2) + 0;

					// When paintResult is false the board stays cleared, but the counter below
					// still advances on every update.
					if (paintResult) {
						int i;
						for (i = 0; i < 2; i++) {
							if (pickedMasterMoles[i] != -1) {
								if (pickedMasterMoles[i] == masterMoles[i]) {
									addPixelsToScoreBoard(icons[1][0], startX, startY, icons[1][1][0] & 0xff, icons[1][1][1] & 0xff);
								} else if (pickedMasterMoles[i] != masterMoles[i]) {
									addPixelsToScoreBoard(icons[2][0], startX, startY, icons[2][1][0] & 0xff, icons[2][1][1] & 0xff);
								}
							} else {
								addPixelsToScoreBoard(icons[3][0], startX, startY, icons[3][1][0] & 0xff, icons[3][1][1] & 0xff);
							}

							startX -= socketWidth;
						}

						socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;
						startX = 127 - socketWidth - (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 4;
						startY = (80 - ((icons[0][1][1] & 0xff) + 3)) + 0;

						for (i = 2; i < 5; i++) {
							if (pickedMasterMoles[i] != -1) {
								if (pickedMasterMoles[i] == masterMoles[i]) {
									addPixelsToScoreBoard(icons[1][0], startX, startY, icons[1][1][0] & 0xff, icons[1][1][1] & 0xff);
								} else if (pickedMasterMoles[i] != masterMoles[i]) {
									addPixelsToScoreBoard(icons[2][0], startX, startY, icons[2][1][0] & 0xff, icons[2][1][1] & 0xff);
								}
							} else {
								addPixelsToScoreBoard(icons[3][0], startX, startY, icons[3][1][0] & 0xff, icons[3][1][1] & 0xff);
							}

							startX -= socketWidth;
						}

						startX = (127 - (tryAgain[0][1][0] & 0xff)) >> 1;
						addPixelsToScoreBoard(tryAgain[0][0], startX, 3, tryAgain[0][1][0] & 0xff, tryAgain[0][1][1] & 0xff);
					}
					scoreboardAnimationCounter++;

				} else if (scoreboardState == 18) {
					lightState = 0;

					clearScoreBoard();

					int startX = 5;
					int startY = 80 - ((icons[5][1][1] & 0xff) + 3) * 2 + 5;
					int i;
					for (i = 0; i < (currentSequenceMax - currentPlayerSequenceCount) / 8; i++) {
						// one icon per group of 8
						addPixelsToScoreBoard(icons[8][0], startX, startY, icons[8][1][0] & 0xff, icons[8][1][1] & 0xff);
						startX += (icons[5][1][0] & 0xff) + 2;
					}

					startX = 6;
					startY = 80 - ((icons[5][1][1] & 0xff) + 3);
					for (i = 0; i < (currentSequenceMax - currentPlayerSequenceCount) % 8; i++) {
						// remaining single icons
						addPixelsToScoreBoard(icons[5][0], startX, startY, icons[5][1][0] & 0xff, icons[5][1][1] & 0xff);
						startX += (icons[5][1][0] & 0xff) + 2;
					}
					drawTimeScoreBoard(-1);

					drawScoreboard_score();
				} else if (scoreboardState == 22) {
					// puzzle failed
					lightState = 1;

					clearScoreBoard();

					int startY = 13;
					int startX = (127 - (tryAgain[0][1][0] & 0xff)) >> 1;
					addPixelsToScoreBoard(tryAgain[0][0], startX, startY, tryAgain[0][1][0] & 0xff, tryAgain[0][1][1] & 0xff);
					scoreboardAnimationCounter++;
				} else if (scoreboardState == 1) {
					lightState = 2;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(begin, true, false, true);
					} else {
						// Once scoreboardWipe reports true, the board moves to state 31 and the
						// main game is marked as running.
						if (scoreboardWipe(3, false, 6, 2)) {
							clearScoreBoard();
							scoreboardState = 31;

							scoreboardState = 31;
							resetAnimationCounter(begin);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
							isMainGameRunning = true;
						}
					}
				} else if (scoreboardState == 2) {
					lightState = 2;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(moleHit, true, false, true);
					} else {
						// The post-increment lets counts 0 to 3 invert, so the board flashes 4
						// times over 8 frames before returning. Resetting the animation, counter
						// and done flag lets the next animation start from its first frame.
						if (scoreboardAnimationCounter++ < 4) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(moleHit);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == 3) {
					lightState = 2;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(moleMiss, true, false, true);
					} else {
						if (scoreboardAnimationCounter++ < 3) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(moleMiss);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == 31) {
					lightState = 2;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(logo, true, false, true);
					} else {
						if (scoreboardAnimationCounter++ < 6) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(logo);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == 32) {
					lightState = 1;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(logo, true, false, true);
					} else {
						if (scoreboardAnimationCounter++ < 6) {
							invertScoreBoard();
						} else {
							scoreboardState = 23;
							resetAnimationCounter(logo);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
							showSequence = true;
						}
					}
				} else if (scoreboardState == 4) {
					lightState = 2;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(moleAttack, true, false, true);
					} else {
						if (scoreboardAnimationCounter++ < 10) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(moleAttack);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == 7) {
					lightState = 2;
					// This state has no animation; it inverts 8 times and then returns to the
					// normal board.
					if (scoreboardAnimationCounter++ < 8) {
						invertScoreBoard();
					} else {
						scoreboardAnimationCounter = 0;
						scoreboardState = getNormalScoreboard();
					}
				} else if (scoreboardState == 8) {
					if (!gameover) {
						lightState = 1;
						clearScoreBoard();
						drawTimeScoreBoard(minigameTime);

						// The bar is centred. The marker sits 2 pixels above it, and minigameX is
						// measured from the bar's left edge.
						int x = (127 - (minigameHitHardGame[0][1][0] & 0xff)) >> 1;
						int y = (80 - (minigameHitHardGame[0][1][1] & 0xff)) >> 1;
						addPixelsToScoreBoard(minigameHitHardGame[0][0], x, y, minigameHitHardGame[0][1][0] & 0xff, minigameHitHardGame[0][1][1] & 0xff);
						y -= (minigameHitHardGame[1][1][1] & 0xff) + 2;
						addPixelsToScoreBoard(minigameHitHardGame[1][0], minigameX + x, y, minigameHitHardGame[1][1][0] & 0xff, minigameHitHardGame[1][1][1] & 0xff);

						if (showMinigameHelp) {
							drawMiniGameHelp(47);
						}
					}
				} else if (scoreboardState == 9) {
					// hit-hard minigame won
					lightState = 2;
					// Nothing in this branch leaves the state; the animation plays once and its
					// last frame stays until the state is changed elsewhere.
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(minigameHitHardAnimationGood, true, false, true);
					}
				} else if (scoreboardState == 10) {
					// hit-hard minigame lost
					lightState = 2;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(minigameHitHardAnimationBad, true, false, true);
					}
				} else if (scoreboardState == 14) {
					// car game
					lightState = 1;
					// scoreboardAnimationDone serves as a once-only flag here, so initCarMiniGame
					// runs a single time on entry to this state.
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = true;
						initCarMiniGame();
					} else {
						clearScoreBoard();
					}

				} else if (scoreboardState == 15) {
					// play the car game
					lightState = 1;
					clearScoreBoard();
					addPixelsToScoreBoard(minigameCarGame_TRACK[0][0], 0, 0, minigameCarGame_TRACK[0][1][0] & 0xFF,
							minigameCarGame_TRACK[0][1][1] & 0xFF);
					// With carMaxDist 381 and carCurrentDist 0, the finish line starts off the
					// board at x 381.
					addPixelsToScoreBoard(minigameCarGame_FINISH_LINE[0][0], carMaxDist - carCurrentDist, 0,
							minigameCarGame_FINISH_LINE[0][1][0] & 0xFF, minigameCarGame_FINISH_LINE[0][1][1] & 0xFF);

					if (isPlayingCrashAnimation) {
						lightState = 2;
						int xpos = carSize;
						int ypos;
						if (currentCarLane == 0) {
							ypos = 0;
						} else {
							ypos = 80 - (minigameCarGame_CRASH[0][1][1] & 0xFF);
						}
						addPixelsToScoreBoard(minigameCarGame_CRASH[crashAnimationCount][0], xpos, ypos,
								minigameCarGame_CRASH[0][1][0] & 0xFF, minigameCarGame_CRASH[0][1][1] & 0xFF);
						// The post-increment flags completion on the call that draws frame
						// length-2; with 5 frames, that is frame 3.
						if (crashAnimationCount++ >= minigameCarGame_CRASH.length - 2) {
							isPlayingCrashAnimationDone = true;
						}
					} else {
						if (currentCarLane == 0) {
							// Lane 0 is drawn at y 10 and lane 1 10 pixels above the bottom. The
							// car cycles through 3 frames using currentFrame % 3.
							addPixelsToScoreBoard(minigameCarGame_CAR[currentFrame % 3][0], 0, 10,
									minigameCarGame_CAR[0][1][0] & 0xFF, minigameCarGame_CAR[0][1][1] & 0xFF);
						} else if (currentCarLane == 1) {
							addPixelsToScoreBoard(minigameCarGame_CAR[currentFrame % 3][0], 0,
									(80 - ((minigameCarGame_CAR[0][1][1] + 10) & 0xFF)), minigameCarGame_CAR[0][1][0] & 0xFF,
									minigameCarGame_CAR[0][1][1] & 0xFF);
						}

						// Each entry holds a lane in [0] and an x in [1]. Adding i to the frame
						// offsets obstacles so they don't animate in step. Lanes other than 0 and
						// 1 are not drawn.
						for (int i = 0; i < carGameWorld.length; i++) {
							if (carGameWorld[i][0] == 0) {
								addPixelsToScoreBoard(minigameCarGame_OBS[(currentFrame + i) % 3][0], carGameWorld[i][1], 10,
										minigameCarGame_OBS[0][1][0] & 0xFF, minigameCarGame_OBS[0][1][1] & 0xFF);
							} else if (carGameWorld[i][0] == 1) {
								addPixelsToScoreBoard(minigameCarGame_OBS[(currentFrame + i) % 3][0], carGameWorld[i][1],
										(80 - ((minigameCarGame_OBS[0][1][1] + 10) & 0xFF)), minigameCarGame_OBS[0][1][0] & 0xFF,
										minigameCarGame_OBS[0][1][1] & 0xFF);
							}
						}
					}

					if (showMinigameHelp) {
						drawMiniGameHelp(46);
					}

				} else if (scoreboardState == 16) {
					// car game won
					lightState = 2;
					if (!scoreboardAnimationDone) {
						// Together with the even-frame gate, this advances the win animation only
						// once every 4 frames.
						if (currentFrame % 4 == 0) {
							scoreboardAnimationDone = playScoreBoardAnimation(minigameCarGameGood, true, false, true);
						}
					}
				} else if (scoreboardState == 11) {
					// wave complete
					lightState = 2;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(waveComplete, true, false, true);
					} else {
						// The state is kept after the animation ends; the counter is reset on
						// every call instead.
						resetAnimationCounter(waveComplete);
						scoreboardAnimationCounter = 1;
					}
				} else if (scoreboardState == 12) {
					// gameover
					lightState = 1;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(gameoverScoreboard, true, false, true);
					}
				} else if (scoreboardState == 13) {
					// challenge won
					lightState = 2;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(minigameChanllengeWin, true, false, true);
					} else {
						// Resetting before the switch lets the win animation replay from its first
						// frame next time.
						resetAnimationCounter(minigameChanllengeWin);
						scoreboardAnimationDone = false;
						scoreboardState = getNormalScoreboard();
					}

				} else if (scoreboardState == 20) {
					// frogger
					lightState = 1;

					clearScoreBoard();

					// This centres the crate sprite (last frame) under a cell as wide as the
					// second-to-last frame.
					final int diff = ((minigameFroggerGame[minigameFroggerGame.length - 2][1][0] & 0xFF)
							- (minigameFroggerGame[minigameFroggerGame.length - 1][1][0] & 0xFF)) / 2;

					int startX = 0;
					int startY = 57;

					int crateStartY = startY - (minigameFroggerGame[minigameFroggerGame.length - 1][1][1] & 0xFF);

					for (int i = 0; i < froggerMoleState.length; i++) {
						// Only inner positions carry a crate, so froggerCrateState[i - 1] needs at
						// least froggerMoleState.length - 2 entries.
						if (!(i == 0 || i == froggerMoleState.length - 1)) {
							// The crate lift is kept scaled by 256 and shifted down to pixels; a
							// value of 768 raises the crate 3 pixels.
							addPixelsToScoreBoard(minigameFroggerGame[minigameFroggerGame.length - 1][0], startX + diff,
									crateStartY - (froggerCrateState[i - 1][1] >> 8),
									minigameFroggerGame[minigameFroggerGame.length - 1][1][0] & 0xFF,
									minigameFroggerGame[minigameFroggerGame.length - 1][1][1] & 0xFF);
						}

						final int diffY = (minigameFroggerGame[0][1][1] & 0xFF) / 3;

						addPixelsToScoreBoard(minigameFroggerGame[froggerMoleState[i][0]][0], startX, startY - diffY,
								minigameFroggerGame[froggerMoleState[i][0]][1][0] & 0xFF,
								minigameFroggerGame[froggerMoleState[i][0]][1][1] & 0xFF);
						startX += (minigameFroggerGame[0][1][0] & 0xFF);
					}

					// This must follow the sprites so that anything drawn into the top 16 rows is
					// cut off, followed by a 2-row line at y 16. The timer and help come after it
					// so the clear does not wipe them.
					removePixelsFromScoreBoard(0, 0, 127, 16);
					forcePixelsOnScoreBoard(0, 16, 127, 2);

					drawTimeScoreBoard(minigameTime);

					if (showMinigameHelp) {
						drawMiniGameHelp(45);
					}
				} else if (scoreboardState == 23) {
					// show sequence
					lightState = 1;

					clearScoreBoard();
					// text wrap
					Text tmp = Text.getTextObject(16777260);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777260, 62);
					// Text is centred vertically: 3 lines of height 10 give ypos (80 - 30) >> 1 =
					// 25.
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == 24) {
					lightState = 1;

					// Unlike state 23, this state does not clear the board, so the text is drawn
					// over whatever is already there.
					Text tmp = Text.getTextObject(16777259);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777259, 62);
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == 25) {
					lightState = 1;

					Text tmp = Text.getTextObject(16777258);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777258, 62);
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == 26) {
					lightState = 1;

					Text tmp = Text.getTextObject(16777257);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777257, 62);
					int i = ((127 - (tmp.getScoreBoardPixelWidth() * 2)) >> 1) - ((scoreboardArrow[0][1][1] * 2));
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == 27) {
					// pause menu
					lightState = 1;

					clearScoreBoard();
					
					Text tmp = Text.getTextObject(Dialog.PAUSE_MENU[currentPauseItem]);
					int ypos = ((80 - Text.getScoreboardFontHeight()) >> 1);
					tmp.initScoreboardDimensions(0);
					// Text widths are doubled to get board pixels. The arrows go 3 pixels past the
					// text, and the text itself sits 4 pixels lower.
					drawScoreboardArrows(tmp.getScoreBoardPixelWidth() * 2 + 3, ypos);
					tmp.drawScoreboardText(2, ypos + 4, true, 123);

				} else if (scoreboardState == 28) {
					// options menu
					lightState = 1;

					clearScoreBoard();

					Text onOff = Text.getTextObject(Dialog.ON_OFF[Storage.isOptionOn((currentSubPauseItem == 0 ? 0 : 2)) ? 0 : 1]);
					onOff.initScoreboardDimensions(0);
					Text tmp = Text.getTextObject(Dialog.OPTIONS_MENU[currentSubPauseItem]);
					tmp.initScoreboardDimensions(0);
					// The label, a 10-pixel gap and the on/off text are centred as one block.
					// Widths of 30 and 10 doubled give (127 - 60 - 20 - 10) >> 1 = 18.
					int tmpWidth = (127 - (tmp.getScoreBoardPixelWidth() * 2) - (onOff.getScoreBoardPixelWidth() * 2)
							- 10) >> 1;
					tmp.drawScoreboardText(tmpWidth, ((80 - Text.getScoreboardFontHeight()) >> 1) + 4, false, 123);
					drawScoreboardArrows(tmp.getScoreBoardPixelWidth() * 2 + 10 + onOff.getScoreBoardPixelWidth() * 2 + 3,
							(80 - Text.getScoreboardFontHeight()) >> 1);
					tmpWidth += tmp.getScoreBoardPixelWidth() * 2 + 10;
					onOff.drawScoreboardText(tmpWidth, ((80 - Text.getScoreboardFontHeight()) >> 1) + 4, false, 123);
				} else if (scoreboardState == 30) {
					clearScoreBoard();
				}
			}
			if (!gameover) {
				// This runs on every call, including odd frames when the content above was not
				// rebuilt.
				updateScoreBoardPixels();
			}
		}
	}

}
