package draderel.whac;

public class Game extends Entity {
	public static int currentGameMode;

	private static int corkMalletHitIndex;

	private static int scoreboardState;

	public long lastHitTime = 0L;
	public int hitCount = 0;

	private static int currentFrame = 0;

	private static int currentSubWave;

	public static int difficulty = 0;
	public static int time = 200;
	public static int score = 0;
	public static boolean minigame = false;
	public static boolean levelCompleted = false;
	public static boolean masterTryAgain = false;
	private static int molesLeft;

	private void updateMoles() {
		int molesInactive = 0;

		int ran = Math.abs(Screen.random.nextInt() % 10);

		// Run every mole
		for (int i = 0; i < moles.length; i++) {
			// While the cork mallet holds this hole, it is cleared every frame. Its timer climbs
			// only from 0 to 1 before the next clear, so it never reaches the rise threshold.
			if (i == corkMalletHitIndex && currentPickup == 4) {
				resetMoleEmpty(i);
			}

			if (!showSequence && moles[i][5] == -1 && molesLeft - 5 > 0 && currentFrame % 60 == 0) {
				// reset the mole if it's time to freshen it up
				resetMole(i, true, false, false);
			}

			// -- Cork and pickup mole states
			{
				if (moles[i][4] == 7) {
					if (moles[i][2] == 1) {
						int animationLength = sprites[12].frameSequences[moles[i][2]].length;
						moles[i][10] = moles[i][1] * moles[i][3] / animationLength;
						if (runMoleAnimation(i, true)) {
							moles[i][2] = 3;
							// There is no Math.abs, so the starting timer lies in -(N-1)..N-1 with
							// N = (difficulty + 1) * 5. That is -4..4 at difficulty 0.
							moles[i][5] = Screen.random.nextInt() % ((difficulty + 1) * 5);
							moles[i][3] = 0;
							moles[i][6] = 1; // active
							moles[i][10] = moles[i][1];
							currentSubWave++;
						}
					} else if (moles[i][2] == 2) {
						int animationLength = sprites[12].frameSequences[moles[i][2]].length;
						moles[i][10] = moles[i][1] * (animationLength - moles[i][3]) / animationLength;
						if (runMoleAnimation(i, true)) {
							resetMole(i, true, true, false);
							currentSubWave--;
						}
					} else if (moles[i][2] == 3) {
						// At difficulty 2 the cork idles until its timer passes 180 frames.
						if (!minigame && moles[i][5]++ >= 200 - difficulty * 10) {
							moles[i][2] = 4;
							moles[i][5] = 0;
							moles[i][3] = 0;
							moles[i][6] = 1;
						}
						molesInactive++;
					} else if (moles[i][2] == 4) {
						runMoleAnimation(i, false);
						if (!minigame && moles[i][5]++ >= 120 - difficulty * 5) {
							Sound.playSfx(25, 0);
							moles[i][2] = 2;
							moles[i][5] = 0;
							moles[i][3] = 0;
							moles[i][6] = 0;
						}
						molesInactive++;
					}
					continue;
				}
				// Types 3 and above skip the normal state machine and are never counted as
				// inactive.
				if (moles[i][4] >= 3) {
					if (moles[i][2] == 0) {
						moles[i][2] = 1;
						moles[i][5] = 0;
						moles[i][3] = 0;
						continue;
					} else if (moles[i][2] == 1) {
						if (runMoleAnimation(i, true)) {
							moles[i][2] = 3;
							moles[i][5] = 0;
							moles[i][3] = 0;
							moles[i][6] = 1;
						}
						continue;
					} else if (moles[i][2] == 3) {
						// The post-increment compares the old value, so at difficulty 0 a pickup
						// stays up for 47 calls. At difficulty 3 it leaves on the second call.
						if (moles[i][5]++ > (3 - difficulty) * 15) {
							moles[i][2] = 2;
							moles[i][5] = 0;
							moles[i][3] = 0;
							moles[i][6] = 0;
							removeParticle(i);
						}
						continue;
					} else if (moles[i][2] == 2) {
						if (runMoleAnimation(i, true)) {
							resetMole(i, false, false, false);
						}
						continue;
					}
					continue;
				}
			}
			// --

			if (moles[i][2] == 0) {
				if (moles[i][5] > -1) {
					// Special case for the sequence of attacks
					if (showSequence) {
						moles[i][2] = 1;
						moles[i][5] = 0;
						moles[i][3] = 0;
						continue;
					} else if (moles[i][5] + ran > 50) {
						moles[i][2] = 1;
						moles[i][5] = 0;
						moles[i][3] = 0;
						continue;
					} else {
						moles[i][5]++;
					}
				} else {
					molesInactive++;
				}
			} else if (moles[i][2] == 1) {
				if (runMoleAnimation(i, true)) {
					moles[i][2] = 3;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 50);
					moles[i][3] = 0;

					if (showSequence) {
						Sound.play(SIMON_SEQUENCE_NOTES[currentSequence][SIMON_SEQUENCE[currentSequence][currentSequenceCount]], 1024);
						currentSequenceCount++;
					}
				}
				if (moles[i][3] > sprites[4].frameSequences[moles[i][2]].length / 2) {
					moles[i][6] = 1;
				}
			} else if (moles[i][2] == 3) {
				if (!minigame && !levelCompleted) {
					if (moles[i][5] > 25 && !showSequence) { // chance to bungee or keep idling
						if (moles[i][5] + ran > 50) {
							moles[i][2] = 4;
							moles[i][5] = 0;
							moles[i][3] = 0;
						}
					} else { // otherwise bonk
						if (!showSequence) {

							// determine if the challenge mode needs the
							// bonkers
							// here...
							if (currentGameMode == 2) {
								// keep them in idle mode until the sequence has
								// finished running
								moles[i][2] = 3;
								moles[i][5] = 0;
								moles[i][3] = 0;
							} else {
								if (moles[i][5] + ran + difficulty * 2 > 28) {
									moles[i][2] = 2;
									moles[i][5] = 0;
									moles[i][3] = 0;
								}
							}
						} else { // the sequence is running .. lets put it away
							moles[i][2] = 2;
							moles[i][5] = 0;
							moles[i][3] = 0;
						}
					}
				} else {
					// In a minigame or after completion, idle moles go to state 6. They stay
					// there, holding the last frame, until both flags clear.
					moles[i][2] = 6;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
					moles[i][3] = 0;
				}
				moles[i][5]++;
			} else if (moles[i][2] == 4) {
				if (runMoleAnimation(i, true)) {
					moles[i][2] = 3;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 50);
					moles[i][3] = 0;
				}
			} else if (moles[i][2] == 5) {
				if (moles[i][5]++ > 4) {
					if (currentGameMode == 2) {
						if (runMoleAnimation(i, true)) {
							moles[i][2] = 3;
							moles[i][5] = Math.abs((Screen.random.nextInt()) % 50);
							moles[i][3] = 0;
							Game.score += (difficulty + 1) * 5 * 79 + 2;
						}
					} else {
						if (runMoleAnimation(i, true)) {
							// With [7] below 2 the mole returns to idle, only the flat score is
							// added, and molesLeft is unchanged.
							if (moles[i][7] >= 2) {
								lastHitTime = System.currentTimeMillis();
								hitCount++;
								molesLeft--;
								// From the fifth hit on, hitCount * 395 (difficulty 0) is added on
								// top, which is 1975 for hit 5.
								if (hitCount > 4 && currentGameMode != 3) { // Scoreboard!
									clearScoreBoard();
									if (molesLeft > 2) {
										scoreboardState = 2;
									}
									score += hitCount * (difficulty + 1) * 5 * 79;
								}
								// At difficulty 0 the base is 5 * 79 = 395, so a first hit scores
								// 2 + 395 + 5 = 402.
								score += (hitCount * 2) + (difficulty + 1) * 5 * 79 + 5;
								removeParticle(i);
								resetMole(i, false, false, false);
							} else {
								moles[i][2] = 3;
								moles[i][5] = Math.abs((Screen.random.nextInt()) % 50);
								moles[i][3] = 0;
								score += (difficulty + 1) * 5 * 79 + 5;
							}
						}
					}
				}
			} else if (moles[i][2] == 2) {
				if (runMoleAnimation(i, true)) {
					moles[i][2] = 0;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
					moles[i][3] = 0;

					if (currentGameMode == 3) {
						if (moles[i][4] == 0) {
							moles[i][4] = (Math.abs((Screen.random.nextInt()) % 4) > 2) ? 0 : 1;
						} else if (moles[i][4] == 1) {
							moles[i][4] = (Math.abs((Screen.random.nextInt()) % 4) > 2) ? 1 : 0;
						}
					} else {
						if (currentGameMode == 2 && showSequence) {
							// A timer of -1 parks the mole. The state-0 branch then counts it as
							// inactive instead of raising it.
							moles[i][5] = -1;
						}
					}
				}
				if (moles[i][3] > sprites[4].frameSequences[moles[i][2]].length / 2) {
					moles[i][6] = 0;
					removeParticle(i);
				}
			} else if (moles[i][2] == 6) {
				if (runMoleAnimation(i, true)) {
					if (!minigame && !levelCompleted) {
						moles[i][2] = 7;
						moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
						moles[i][3] = 0;
					}
				}
			} else if (moles[i][2] == 7) {
				if (runMoleAnimation(i, true)) {
					if (turnBackLaugh) {
						moles[i][2] = 4;
						moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
						moles[i][3] = 0;
						Sound.playSfx(23, 1536);
						turnBackLaugh = false;
					} else {
						moles[i][2] = 3;
						moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
						moles[i][3] = 0;
					}
				}
			}
		}
		// This counts parked state-0 moles (timer -1) and cork moles in states 3 and 4, and it
		// expects exactly five moles. Mode 1 refills the wave, and the other modes end the level.
		if (molesInactive == 5) {
			if (currentGameMode == 0) {
				if (!levelCompleted) {
					// The sound plays only on the first frame of completion, because
					// levelCompleted is set after this check.
					Sound.playSfx(655372, 1536);
				}
				levelCompleted = true;
			} else if (currentGameMode == 1) {
				if (currentSubWave == 5) {
					if (!levelCompleted) {
						Sound.playSfx(655372, 1536);
					}
					levelCompleted = true;
					currentSubWave = 0;
					time += MAX_MOLES_IN_WAVE;
				} else {
					// The first mole reset below consumes activateCorkPickup and becomes the
					// type-4 pickup.
					molesLeft = MAX_MOLES_IN_WAVE;
					activateCorkPickup = true;
					for (int i = 0; i < 5; i++) {
						resetMole(i, true, false, false);
					}
				}
			} else if (currentGameMode == 3) {
				int tmp = 0;
				for (int i = 0; i < pickedMasterMoles.length; i++) {
					if (pickedMasterMoles[i] == masterMoles[i]) {
						tmp++;
					}
				}
				// A level is completed either way, but any mismatch between the picks and
				// masterMoles also sets masterTryAgain.
				if (tmp == 5) {
					if (!levelCompleted) {
						Sound.playSfx(655372, 1536);
					}
					levelCompleted = true;
				} else {
					if (!levelCompleted) {
						Sound.playSfx(655372, 1536);
					}
					levelCompleted = true;
					masterTryAgain = true;
				}
			}
		} else {
			if (currentGameMode == 2) {
				if (currentPlayerSequenceCount >= currentSequenceMax) {
					levelCompleted = true;
				}
			}
		}

		updateParticle();
	}

	/**
	 * Fields 7 to 10 are left as they are.
	 */
	private static void resetMoleEmpty(int index) {
		moles[index][2] = 0;
		moles[index][3] = 0;
		moles[index][4] = 0;
		moles[index][5] = 0;
		moles[index][6] = 0;
	}

	private static void resetMole(int i, boolean activateNow, boolean ignoreProbab, boolean seqInOperation) {
		// Every call shown passes seqInOperation false, so while showSequence is true these calls
		// change nothing.
		if (showSequence != seqInOperation) {
			return;
		}
		// The remainder keeps the sign of nextInt, so the base is -99..99. The wave bonus adds
		// currentWave * 4, capped at 100 past wave 25, giving -99..199. At wave 5 the bonus is 20.
		int ran = Screen.random.nextInt() % 100 + ((currentWave > 25) ? 100 : currentWave * 4);

		if (levelCompleted) {
			// Zero can never pass the ran > 85 test, so no pickup spawns once the level is
			// complete.
			ran = 0;
		}
		if (currentGameMode == 1 && activateCorkPickup && moles[i][4] != 7) { // Mode 1 only
			moles[i][2] = 0;
			moles[i][3] = 0;
			moles[i][4] = 4;
			moles[i][5] = 0;
			moles[i][6] = 0;
			activateCorkPickup = false;
		} else if (currentGameMode == 1 && mayDropCork && moles[i][4] != 7) {
			moles[i][2] = 1;
			moles[i][3] = 0;
			moles[i][4] = 7;
			moles[i][5] = 0;
			moles[i][6] = 0;
			moles[i][10] = 0;
			currentPickup = 0;
			corkMalletHitIndex = -1;
			mayDropCork = false;
		} else if (ran > 85 && molesLeft - 5 + currentSubWave >= 0 && moles[i][4] != 7 && currentGameMode != 3 && currentGameMode != 2) { // chance of pickup here
			if (i == corkMalletHitIndex && currentPickup == 4) {
				// We have a cork mallet and we are not ready to show a new mole yet
				return;
			}
			// Only ran 86..99 changes the mole here: 86..89 gives type 3 and 90..99 gives type 5.
			// A ran of 100 or more matches no inner branch and leaves the mole as it was.
			if (ran < 90) {
				moles[i][2] = 0;
				moles[i][3] = 0;
				moles[i][4] = 3;
				moles[i][5] = 0;
				moles[i][6] = 0;
			} else if (ran < 96) {
				moles[i][2] = 0;
				moles[i][3] = 0;
				moles[i][4] = 5;
				moles[i][5] = 0;
				moles[i][6] = 0;
			} else if (ran < 100) {
				moles[i][2] = 0;
				moles[i][3] = 0;
				moles[i][4] = 5;
				moles[i][5] = 0;
				moles[i][6] = 0;
			}
		} else if (molesLeft - 5 + currentSubWave >= 0 && moles[i][4] != 7) {
			if (i == corkMalletHitIndex && currentPickup == 4) {
				// We have a cork mallet and we are not ready to show a new mole yet
				return;
			}
			moles[i][2] = 0;
			moles[i][3] = 0;
			if (currentGameMode == 3) {
				moles[i][4] = Math.abs(Screen.random.nextInt() % 2);
			} else {
				// At difficulty 0, number is 0..19 and type 2 needs 18 or 19. At difficulty 2 it
				// is 10..29, so type 0 never appears.
				int number = Math.abs(Screen.random.nextInt() % 20) + difficulty * 5;
				if (number < 9) {
					moles[i][4] = 0;
				} else if (number < 18) {
					moles[i][4] = 1;
				} else if (currentGameMode != 3) {
					moles[i][4] = 2;
				} else {
					moles[i][4] = 1;
				}
			}
			if (currentGameMode == 2 && showSequence) {
				// At wave 4 the wait is 6; from wave 7 on it stays at 3.
				moles[i][5] = ((10 - currentWave) > 3) ? 10 - currentWave : 3; // speeds up to a minimum of 3
			} else {
				moles[i][5] = Math.abs((Screen.random.nextInt()) % 10) + 8;
			}
			moles[i][6] = 0;
		} else if (moles[i][4] != 7) {
			if (i == corkMalletHitIndex && currentPickup == 4) {
				// We have a cork mallet and we are not ready to show a new mole yet
				return;
			}
			moles[i][2] = 0;
			moles[i][3] = 0;
			if (currentGameMode != 3) {
				moles[i][4] = moles[i][4] = Math.abs(Screen.random.nextInt() % 3);
			} else {
				moles[i][4] = moles[i][4] = Math.abs(Screen.random.nextInt() % 2);
			}
			if (activateNow) {
				if (currentGameMode == 2 && showSequence) {
					moles[i][5] = ((10 - currentWave) > 3) ? 10 - currentWave : 3; // speeds up to a minimum of 3
				} else {
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 10) + 8;
				}
			} else {
				moles[i][5] = -1; // blank states
			}
			moles[i][6] = 0;
		} else if (moles[i][4] == 7 && ignoreProbab) {
			moles[i][2] = 0;
			moles[i][3] = 0;
			if (currentGameMode != 3) {
				moles[i][4] = moles[i][4] = Math.abs(Screen.random.nextInt() % 3);
			} else {
				moles[i][4] = moles[i][4] = Math.abs(Screen.random.nextInt() % 2);
			}
			if (activateNow) {
				moles[i][5] = Math.abs((Screen.random.nextInt()) % 10) + 6;
			} else {
				moles[i][5] = -1; // blank states
			}
			moles[i][6] = 0;
		}
		// These fields are cleared only when the mole ends up hidden, so a cork dropped in state 1
		// keeps them.
		if (moles[i][2] == 0) {
			moles[i][8] = 0;
			moles[i][9] = 0;
			moles[i][7] = 0;
		}
	}

	/**
	 * The frame shown is tick / ticksPerFrame. With 4 frames and 3 ticks per frame, holding
	 * finishes when the tick reaches 9 and clamps to 11, still frame 3. Without holding, the tick
	 * restarts at 0.
	 */
	private boolean runMoleAnimation(int moleIndex, boolean holdLastFrame) {
		boolean finished;
		if (moles[moleIndex][4] == 7) {
			finished = runCorkAnimation(moleIndex, holdLastFrame);
		} else if (moles[moleIndex][4] > 2) {
			finished = runPickUpAnimation(moleIndex, holdLastFrame);
		} else {
			int ticksPerFrame = sprites[4].ticksPerFrame[moles[moleIndex][2]];
			if (moles[moleIndex][3] / ticksPerFrame == sprites[4].frameSequences[moles[moleIndex][2]].length - 1 && holdLastFrame) {
				finished = true;
			} else {
				moles[moleIndex][3]++;
				if (moles[moleIndex][3] / ticksPerFrame >= sprites[4].frameSequences[moles[moleIndex][2]].length - 1) {
					if (holdLastFrame) {
						moles[moleIndex][3] = sprites[4].frameSequences[moles[moleIndex][2]].length * ticksPerFrame - 1;
						return true;
					}
					// loop the animation
					moles[moleIndex][3] = 0;
				}
				finished = false;
			}
		}
		return finished;
	}

	private boolean runPickUpAnimation(int moleIndex, boolean holdLastFrame) {
		int ticksPerFrame = sprites[1].ticksPerFrame[moles[moleIndex][2]];
		boolean finished;
		if (moles[moleIndex][3] / ticksPerFrame == sprites[2].frameSequences[moles[moleIndex][2]].length - 1 && holdLastFrame) {
			finished = true;
		} else {
			moles[moleIndex][3]++;
			if (moles[moleIndex][3] / ticksPerFrame >= sprites[2].frameSequences[moles[moleIndex][2]].length - 1) {
				if (holdLastFrame) {
					moles[moleIndex][3] = sprites[2].frameSequences[moles[moleIndex][2]].length * ticksPerFrame - 1;
					return true;
				}
				moles[moleIndex][3] = 0;
			}
			finished = false;
		}
		return finished;
	}

	private boolean runCorkAnimation(int moleIndex, boolean holdLastFrame) {
		int ticksPerFrame = sprites[12].ticksPerFrame[moles[moleIndex][2]];
		boolean finished;
		if (moles[moleIndex][3] / ticksPerFrame == sprites[12].frameSequences[moles[moleIndex][2]].length - 1 && holdLastFrame) {
			finished = true;
		} else {
			moles[moleIndex][3]++;
			if (moles[moleIndex][3] / ticksPerFrame >= sprites[12].frameSequences[moles[moleIndex][2]].length - 1) {
				if (holdLastFrame) {
					moles[moleIndex][3] = sprites[12].frameSequences[moles[moleIndex][2]].length * ticksPerFrame - 1;
					return true;
				}
				moles[moleIndex][3] = 0;
			}
			finished = false;
		}
		return finished;
	}

	private static int currentWave;
	private static int currentPickup = 0;

	private static boolean activateCorkPickup;

	private static boolean mayDropCork;

	private static int MAX_MOLES_IN_WAVE;

	private static boolean turnBackLaugh;

	private static int[] masterMoles;
	private static int[] pickedMasterMoles;

	/** Per-mole data: [2] state, [3] animation tick, [4] type, [5] timer, [6] hittable flag */
	private static int[][] moles;

	/** Simonesque Game mode */
	public static final int[][] SIMON_SEQUENCE;

	public static final int[][] SIMON_SEQUENCE_NOTES;

	public static int currentSequenceMax;
	public static int currentSequence;
	public static int currentSequenceCount;
	public static int currentPlayerSequenceCount;
	private static boolean showSequence = false;

	static SpriteResource[] sprites;

}
