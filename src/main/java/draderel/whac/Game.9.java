package draderel.whac;

import javax.microedition.lcdui.Graphics;

/**
 * Round state lives in static fields shared by all instances: the five holes in moles, the mallet,
 * minigames and particles. Only hitCount, the mallet position and malletData belong to an
 * instance.
 */
public class Game extends Entity {


    ///////////////////
    //Animation data//
    /////////////////
    private static byte[][][] minigameCarGameGood;
    private static byte[][][] minigameHitHardAnimationBad;
    private static byte[][][] minigameHitHardAnimationGood;
    private static int currentFrame = 0;
    private static boolean enterNameToHighScore = false;

    //////////////////////
    //Game stats/////////
    ////////////////////
    public static int difficulty = 0;
    public static long lastAttackTime = -1;
    public static int time = 200;
    public static int score = 0;
    public static boolean gameover = false;
    public static boolean minigame = false;
    public static boolean levelCompleted = false;
    public static boolean masterTryAgain = false;
    private static int simonSaysTries = 5;
    public static boolean isMainGameRunning = false;
    private static int minigameTime = 0;
    private static long minigameMilli = 0;
    private static int currentMiniGame = 0;
    private static int currentPickup = 0;
    private static int carCurrentDist = 0;
    private static int carMaxDist = 381;
    private static boolean mayDropCork;
    public static int currentGameMode;


    /**
     * SIMON_SEQUENCE[seq][step] is an index into SIMON_SEQUENCE_HOLES, which holds 1-based holes,
     * and into SIMON_SEQUENCE_NOTES[seq].
     */
    public static final int[][] SIMON_SEQUENCE;
    public static final int[][] SIMON_SEQUENCE_NOTES;
    public static final int[] SIMON_SEQUENCE_HOLES;
    public static int currentSequence;
    public static int currentPlayerSequenceCount;
    private static int corkMalletHitIndex;
    ////////////////
    //Graphics///////////////
    ////////////////
    private static int[][] particle;
    static SpriteResource[] sprites;
    private static int[][] froggerMoleState;
    private static int currentFroggerPos;
    private static int currentFroggerState;
    private static boolean showMinigameHelp;
    private static boolean scoreboardAnimationDone;
    private static int scoreboardAnimationCounter;
    private static int scoreboardState;
    private static int[] pickedMasterMoles;
    /**
     * moles[hole] columns: 0 x, 1 y, 4 mole type, 6 active flag, 8 effect bits (1 front, 4 back),
     * 9 effect frame.
     */
    private static int[][] moles;
    private static int holeWidth;
    private static int holeHeight;
    private static int malletHitIndex;
    private static int malletCurrentFrame;
    private static int malletState;
    private static int malletCount;
    private static int currentMallet;
    private static int currentMalletTime;
    private static long currentMalletTimeMilli;
    private static int carSize;

    public int hitCount = 0;
    private int malletXpos = 0;
    private int malletYpos = 0;
    private int[][] malletData;


    private void updateMallet() {
        // malletCount is post-decremented on every call, even when the check fails. After
        // setMalletCount stores 0, the next call reads 0 and fails, leaving -1. The call after
        // that accepts input. Keys are taken only while the mallet is idle (0) or resting after a
        // hit (2).
        if (malletCount-- < 0 && !minigame && !gameover && !enterNameToHighScore && !levelCompleted
                && (malletState == 0 || malletState == 2)) {
            // each key swings the mallet at its own hole
            if ((Screen.getKeysClicked() & 0x800000) != 0) {
                malletHitIndex = 0;
                malletCurrentFrame = 0;
                malletState = 1;
                setMalletCount(0);
            }
            if ((Screen.getKeysClicked() & 0x200000) != 0) {
                malletHitIndex = 1;
                malletCurrentFrame = 0;
                malletState = 1;
                setMalletCount(0);
            }
            if ((Screen.getKeysClicked() & 0x4000000) != 0) {
                malletHitIndex = 2;
                malletCurrentFrame = 0;
                malletState = 1;
                setMalletCount(0);
            }
            if ((Screen.getKeysClicked() & 0x2000000) != 0) {
                malletHitIndex = 3;
                malletCurrentFrame = 0;
                malletState = 1;
                setMalletCount(0);
            }
            if ((Screen.getKeysClicked() & 0x1000000) != 0) {
                malletHitIndex = 4;
                malletCurrentFrame = 0;
                malletState = 1;
                setMalletCount(0);
            }
        }

        if (malletState == 1) {
            if (malletCurrentFrame == 0) {
                short[] dim = sprites[currentMallet + 6].getImageBoundingRect(1);
                short[] dimNormal = sprites[6].getImageBoundingRect(1);
                short dimOffsetX = (short) ((dim[2] - dimNormal[2]) / 2);
                short dimOffsetY = (short) ((dim[3] - dimNormal[3]) / 2);

                // Holes 0 and 2 place the mallet from the mole's x. The other holes pin it to the
                // right screen edge using the sprite's bounding rect.
                if (malletHitIndex == 2 || malletHitIndex == 0) {
                    malletXpos = moles[malletHitIndex][0] + (dim[2] / 4);
                } else {
                    malletXpos = Screen.width - (dim[0] + dim[2]);
                }
                short[] test1 = sprites[currentMallet + 4].getImageBoundingRect(1);
                malletYpos = moles[malletHitIndex][1] - (holeHeight / 2) + malletData[currentMallet][2];
            } else {
                short[] dim = sprites[4].getImageBoundingRect(1);
                short[] dimNormal = sprites[6].getImageBoundingRect(1);
                short dimOffset = (short) ((dimNormal[2] - dim[2]) / 2);
                malletXpos = moles[malletHitIndex][0] + (holeWidth / 4) + malletData[currentMallet][1];
            }
            // This is true only once the swing reaches its last frame, so the hit is resolved on
            // that frame and state 2 then retracts the mallet.
            if (runMalletAnimation(true)) {
                malletState = 2;
                malletCurrentFrame = 0;
                // Column 6 == 1 marks a mole that can be hit; any other value falls to the miss
                // branch.
                if (moles[malletHitIndex][6] == 1) { //if mole active
                    if (currentGameMode != 2) {
                        playHitSound(true, malletHitIndex);
                    }
                    lastAttackTime = System.currentTimeMillis();
                    // Type 7 is not removed. It is re-armed in place with a new random column 5
                    // value.
                    if (moles[malletHitIndex][4] == 7) {
                        moles[malletHitIndex][2] = 3;
                        // nextInt() % n keeps the sign of nextInt, so this can be negative;
                        // difficulty 0 gives -4..4.
                        moles[malletHitIndex][5] = Screen.random.nextInt() % ((difficulty + 1) * 5);
                        moles[malletHitIndex][3] = 0;
                        moles[malletHitIndex][6] = 1; //active
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 5) {
                        setMiniGame(5, malletHitIndex);
                        resetMoleEmpty(malletHitIndex);
                        resetMole(malletHitIndex, false, false, false);
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 6) {
                        setMiniGame(6, malletHitIndex);
                        resetMoleEmpty(malletHitIndex);
                        resetMole(malletHitIndex, false, false, false);
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 4) {
                        setMiniGame(4, malletHitIndex);
                        // The cork mole is not reset here. Its hole is kept so addBonus can reset
                        // it when the cork bonus is paid.
                        corkMalletHitIndex = malletHitIndex;
                        resetMoleEmpty(malletHitIndex);
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 3) {
                        setMiniGame(3, malletHitIndex);
                        resetMoleEmpty(malletHitIndex);
                        resetMole(malletHitIndex, false, false, false);
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 0 || moles[malletHitIndex][4] == 2) {

                        if (currentMallet == 1) {
                            if (currentGameMode == 2) {
                                moles[malletHitIndex][7] += 3;
                                moles[malletHitIndex][9] = 0;
                                moles[malletHitIndex][8] = 1; //select animation
                                // One SIMON_SEQUENCE entry indexes both the hole table and the
                                // note table. Holes are stored 1-based, hence malletHitIndex + 1.
                                if (SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]] == malletHitIndex + 1) {
                                    //make noise
                                    Sound.stopAll();
                                    Sound.playSfx(SIMON_SEQUENCE_NOTES[currentSequence][SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]], 1024);
                                    currentPlayerSequenceCount++;
                                } else {
                                    // A wrong hole ends the round with a retry and spends one of
                                    // simonSaysTries.
                                    levelCompleted = true;
                                    masterTryAgain = true;
                                    simonSaysTries--;
                                }
                            } else {
                                moles[malletHitIndex][7] += 3;
                                addParticle(malletHitIndex, 3);
                                addParticle(malletHitIndex, 4);
                                moles[malletHitIndex][9] = 0;
                                moles[malletHitIndex][8] = 1; //select animation
                            }
                        } else {
                            if (currentGameMode == 3) {
                                // Master mode records which mole type each hole gave.
                                pickedMasterMoles[malletHitIndex] = moles[malletHitIndex][4];
                            }
                            moles[malletHitIndex][7] += 3;
                            // 5 sets both effect bits 1 and 4, so paintEffect draws it in front of
                            // and behind the mole.
                            moles[malletHitIndex][8] = 5; //select animation
                            addParticle(malletHitIndex, 2);
                            addParticle(malletHitIndex, 4);
                            moles[malletHitIndex][9] = 0;
                        }
                        moles[malletHitIndex][2] = 5;
                        moles[malletHitIndex][5] = 0;
                        moles[malletHitIndex][3] = 0;
                        setMalletCount(1);
                    } else {

                        if (currentGameMode == 3 || currentGameMode == 2) {
                            if (currentGameMode == 3) {
                                pickedMasterMoles[malletHitIndex] = moles[malletHitIndex][4];
                                addParticle(malletHitIndex, 2);
                                addParticle(malletHitIndex, 4);
                                moles[malletHitIndex][2] = 5;
                                moles[malletHitIndex][5] = 0;
                                moles[malletHitIndex][3] = 0;
                                moles[malletHitIndex][7] += 3;
                                moles[malletHitIndex][8] = 4; //select animation
                                moles[malletHitIndex][9] = 0;
                                setMalletCount(1);
                            }

                            if (currentMallet == 1) {
                                moles[malletHitIndex][2] = 5;
                                moles[malletHitIndex][5] = 0;
                                moles[malletHitIndex][3] = 0;
                                setMalletCount(1);
                                if (currentGameMode == 2) {
                                    moles[malletHitIndex][7] += 3;
                                    moles[malletHitIndex][9] = 0;
                                    moles[malletHitIndex][8] = 1; //select animation

                                    if (SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]] == malletHitIndex + 1) {
                                        Sound.stopAll();
                                        Sound.playSfx(SIMON_SEQUENCE_NOTES[currentSequence][SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]], 1024);
                                        currentPlayerSequenceCount++;
                                    } else {
                                        levelCompleted = true;
                                        masterTryAgain = true;
                                        simonSaysTries--;
                                    }
                                }
                            }
                        } else if (currentMallet == 0 || currentMallet == 1) {
                            moles[malletHitIndex][4] = 0;
                            setMalletCount(1);
                            addParticle(malletHitIndex, 3);
                            addParticle(malletHitIndex, 4);
                            moles[malletHitIndex][9] = 0;
                            moles[malletHitIndex][8] = 1; //select animation
                        } else {
                            addParticle(malletHitIndex, 2);
                            addParticle(malletHitIndex, 4);
                            moles[malletHitIndex][2] = 5;
                            moles[malletHitIndex][5] = 0;
                            moles[malletHitIndex][3] = 0;
                            moles[malletHitIndex][7] += 3;
                            moles[malletHitIndex][8] = 4; //select animation
                            moles[malletHitIndex][9] = 0;
                            setMalletCount(1);
                        }
                    }
                } else {

                    playHitSound(false, malletHitIndex);

                    setMalletCount(2);
                    // Once hitCount exceeds 4, the scoreboard switches to state 3 and the count
                    // restarts.
                    if (hitCount > 4) {
                        clearScoreBoard();
                        scoreboardState = 3;
                        hitCount = 0;
                    }
                }
            }
        } else if (malletState == 2 && malletCount-- < 0) {
            // Retraction steps only every malletData[currentMallet][0] frames. That column must
            // not be 0, or % throws ArithmeticException.
            if (currentFrame % malletData[currentMallet][0] == 0) {
                if (runMalletAnimation(true)) {
                    malletState = 0;
                    malletCurrentFrame = 0;

                    setMalletCount(3);
                }
            }
            if (malletCurrentFrame == sprites[currentMallet + 6].frameSequences[malletState].length - 1) {
                short[] dim = sprites[currentMallet + 6].getImageBoundingRect(1);
                if (malletHitIndex == 2 || malletHitIndex == 0) {
                    malletXpos = moles[malletHitIndex][0] + (dim[2] / 4) + malletData[currentMallet][1];
                } else {
                    malletXpos = Screen.width - (dim[0] + dim[2]) + malletData[currentMallet][1];
                }
                malletYpos = moles[malletHitIndex][1] - (holeHeight / 2) + malletData[currentMallet][2];
            } else {

                malletXpos = moles[malletHitIndex][0] + (holeWidth / 4) + malletData[currentMallet][1];
            }
        }
    }

    // state: 0 key pressed, 1 mole hit, 2 missed, 3 mallet back at rest
    private void setMalletCount(int state) {
        // Every branch stores 0, so each state gives the same one-call delay described in
        // updateMallet.
        if (currentMallet == 0) {
            if (state == 0) {
                malletCount = 0;
            } else if (state == 1) {
                malletCount = 0;
            } else if (state == 2) {
                malletCount = 0;
            } else if (state == 3) {
                malletCount = 0;
            }
        } else if (currentMallet == 1) {
            if (state == 0) {
                malletCount = 0;
            } else if (state == 1) {
                malletCount = 0;
            } else if (state == 2) {
                malletCount = 0;
            } else if (state == 3) {
                malletCount = 0;
            }
        } else if (currentMallet == 2) {
            if (state == 0) {
                malletCount = 0;
            } else if (state == 1) {
                malletCount = 0;
            } else if (state == 2) {
                malletCount = 0;
            } else if (state == 3) {
                malletCount = 0;
            }
        }
    }

    private boolean runMalletAnimation(boolean hold) {
        boolean endReached = false;

        // ticksPerFrame must be nonzero; it divides the frame counter below.
        int currentSpeed = sprites[currentMallet + 6].ticksPerFrame[malletState];


        // With hold, the last frame sticks and true is returned on every later call. Without hold,
        // the animation wraps to frame 0 and the method only returns false.
        if (malletCurrentFrame == sprites[currentMallet + 6].frameSequences[malletState].length - 1 && hold) {
            malletCurrentFrame = sprites[currentMallet + 6].frameSequences[malletState].length - 1;
            endReached = true;
        } else {

            malletCurrentFrame++;
            if (malletCurrentFrame / currentSpeed >= sprites[currentMallet + 6].frameSequences[malletState].length - 1) {
                if (hold) {
                    malletCurrentFrame = sprites[currentMallet + 6].frameSequences[malletState].length - 1;
                    return true;
                } else {
                    malletCurrentFrame = 0;
                }
            }
        }

        return endReached;
    }

    private void paintMallet(Graphics g) {
        //paint mallet
        if (malletState != 0) {
            sprites[currentMallet + 6].paint(g, malletXpos, malletYpos, sprites[currentMallet + 6].frameSequences[malletState][malletCurrentFrame], 0);
        }
    }

    private void setMiniGame(int pickup, int index) {
        clearScoreBoard();
        minigame = true;
        // abs of a value in -2..2, plus 1, picks minigame 1, 2 or 3. Minigame 3 keeps 7 at any
        // difficulty; the others lose one per difficulty step, so difficulty 2 gives 5.
        currentMiniGame = Math.abs(Screen.random.nextInt() % 3) + 1;
        if (currentMiniGame == 3) {
            minigameTime = 7;
        } else {
            minigameTime = 7 - difficulty;
        }
        minigameMilli = System.currentTimeMillis();
        currentPickup = pickup;
        scoreboardAnimationCounter = 0;
        scoreboardAnimationDone = false;
        Sound.playSfx(589850, 1536);
    }

    /**
     * The forced-type variant always uses 7 - difficulty, even for minigame 3.
     */
    private void setMiniGame(int minigameType, int pickup, int index) {
        clearScoreBoard();
        minigame = true;
        currentMiniGame = minigameType;
        minigameTime = 7 - difficulty;
        minigameMilli = System.currentTimeMillis();
        currentPickup = pickup;
        scoreboardAnimationCounter = 0;
        scoreboardAnimationDone = false;
        Sound.playSfx(589850, 1536);
    }

    private void resetMiniGame() {
        // Every minigame's counters and the car and frogger boards are reset, so the next minigame
        // starts fresh whichever one ran.
        minigame = false;
        currentMiniGame = 0;
        scoreboardState = getNormalScoreboard();
        isMainGameRunning = true;
        scoreboardAnimationCounter = 0;
        scoreboardAnimationDone = false;
        showMinigameHelp = true;
        resetAnimationCounter(minigameHitHardAnimationGood);
        resetAnimationCounter(minigameHitHardAnimationBad);
        resetAnimationCounter(minigameCarGameGood);
        resetCarGame();
        resetFrogger();
    }

    private void addBonus(int pickup) {
        if (pickup == 3) {
            time += 5 - difficulty;
            // Bonus score grows with minigameTime and difficulty: minigameTime 7 at difficulty 1
            // gives (7 + 20) * 2 * 79 = 4266.
            score += ((minigameTime + 20) * (difficulty + 1)) * 79;
            scoreboardState = 13;
        } else if (pickup == 4) {
            time += 4 - difficulty;
            score += ((minigameTime + 20) * (difficulty + 1)) * 79;
            // The cork bonus frees the hole kept in corkMalletHitIndex. Pickup 0 sets that index
            // to -1 to mark none.
            mayDropCork = true;
            resetMole(corkMalletHitIndex, false, false, false);
        } else if (pickup == 6) {
            // Mallet pickups swap currentMallet and restart its timer at 15, counted from the
            // stored millis.
            currentMallet = 1;
            currentMalletTime = 15;
            currentMalletTimeMilli = System.currentTimeMillis();
        } else if (pickup == 5) {
            currentMallet = 2;
            currentMalletTime = 15;
            currentMalletTimeMilli = System.currentTimeMillis();
        } else if (pickup == 0) {
            corkMalletHitIndex = -1;
        }

    }

    private void addObstecleToCarGame() {
    }

    private boolean carGameDone() {
        // The finish sits two car lengths short of carMaxDist: carSize 30 gives 381 - 60 = 321.
        return carCurrentDist >= (carMaxDist - (carSize * 2));
    }

    private void resetCarGame() {
        initCarMiniGame();
        carCurrentDist = 0;
    }

    private void resetFrogger() {
        currentFroggerPos = 0;
        currentFroggerState = 1;
        // Only column 0 of each frogger mole row is cleared.
        for (int i = 0; i < froggerMoleState.length; i++) {
            froggerMoleState[i][0] = 0;
        }
    }

    private void paintEffect(Graphics g, int index, boolean paintBack) {
        if (moles[index][8] != 0) {

            // moles[index][8] & 4 is either 0 or 4, so only frame sequences 0 and 4 of sprite 11
            // are used. The frame is read before the counter below advances.
            int frameMolePowerUp = Game.sprites[11].frameSequences[moles[index][8] & 4][moles[index][9]];
            if (!paintBack) {

                if ((moles[index][8] & 1) != 0) {
                    Game.sprites[11].paint(g, moles[index][0] + 16, moles[index][1] + 13, 1, 0);
                }

            } else {

                if ((moles[index][8] & 4) != 0) {
                    // Subtraction binds tighter than the shift, so the width difference is halved
                    // to centre the wider effect sprite on the hole. The height difference is
                    // divided by 16.
                    Game.sprites[11].paint(g, moles[index][0] - (Game.sprites[11].box[2] - Game.sprites[4].box[2] >> 1) + 5,
                            moles[index][1] + (Game.sprites[11].box[3] - Game.sprites[4].box[3] >> 4) + 23,
                            frameMolePowerUp, 0);
                }

                // Only the back pass advances the effect frame. The effect ends only if
                // paintEffect is also called with paintBack true; the front pass never clears it.
                moles[index][9]++;
                // stop the effect once its last frame is shown
                if (moles[index][9] >= Game.sprites[11].frameSequences[moles[index][8] & 4].length) {
                    moles[index][9] = 0;
                    moles[index][8] = 0;
                }
            }
        }
    }

    private void addParticle(int index, int type) {
        int current = -1;
        int lastP = -1;
        // particle[p][0] == 0 marks a free slot, particle[p][7] holds the source mole

        int origin = 0;
        // adrend is an angle in degrees. It keeps accumulating across the three blocks, so a later
        // burst starts from where the previous block left it.
        int adrend = 1;
        int end = 2;
        // Type 3 has both low bits set, so it also passes the (type & 2) test below. One call with
        // type 3 spawns the six-particle ring and then the five-particle burst.
        if ((type & 3) == 3) {
            // Positions carry 8 fractional bits (<< 8). The origin sits at three quarters of the
            // hole width minus 8; holeWidth 40 puts it 22 right of the mole x.
            origin = (moles[index][0] + (holeWidth >> 1) + (holeWidth >> 2) - 8) << 8;
            end = ((moles[index][1] + holeHeight) << 8) - 5;
            int width = (holeWidth >> 1) + 6;
            int height = (holeHeight >> 2) + 6;
            adrend = 1; // startdegree
            for (int i = 0; i < 6; i++) {
                // Each step i claims at most one free slot, and lastP == i ends the scan. When
                // every slot is busy, that particle is dropped without notice.
                for (int p = 0; p < particle.length && lastP != i; p++) {
                    current = particle[p][0];
                    if (current == 0 && lastP != i) {
                        particle[p][0] = type;
                        particle[p][7] = index;
                        particle[p][1] = ((((cos(particle[p][6]) * width) - (sin(particle[p][6]) * width)) + origin) << 8);
                        particle[p][2] = ((((sin(particle[p][6]) * height) + (cos(particle[p][6]) * height)) + end) << 8);
                        // Angles past 180 get direction 1, the others -1, and column 5 becomes 8
                        // or 7 to match.
                        particle[p][3] = adrend % 360 > 180 ? 1 : -1; //direction
                        particle[p][4] = 0;
                        particle[p][5] = particle[p][3] > 0 ? 8 : 7;
                        particle[p][6] = adrend;
                        adrend += 60;
                        lastP = i;
                    }
                }
            }
        }

        if ((type & 2) == 2) {
            origin = (moles[index][0] + (holeWidth >> 1) + (holeWidth >> 2)) << 8;
            end = (((moles[index][1] + holeHeight) + (holeHeight / 2)) << 8);
            int xspeed = 597;
            int yspeed = 341;
            for (int i = 0; i < 5; i++) {
                // Java's % keeps the sign of nextInt, so each step turns by 51 to 69 degrees, not
                // 60 to 69.
                adrend += Screen.random.nextInt() % 10 + 60;
                for (int p = 0; p < particle.length && lastP != i; p++) {
                    current = particle[p][0];
                    if (current == 0 && lastP != i) {
                        // diff adds 0..1022 to both speeds (0..1534 in the type 4 block), so each
                        // particle flies at its own rate.
                        int diff = Math.abs(Screen.random.nextInt() % 1023);
                        particle[p][0] = type;
                        particle[p][7] = index;
                        particle[p][1] = origin;
                        particle[p][2] = end;
                        particle[p][3] = (((((xspeed + diff) * cos(adrend)) - ((xspeed + diff) * sin(adrend))) >> 7));
                        particle[p][4] = (((((yspeed + diff) * sin(adrend)) + ((yspeed + diff) * cos(adrend))) >> 7));
                        // sprites[14].frameCount must be at least 2, or the modulo divides by
                        // zero. The start frame falls in the first half.
                        particle[p][5] = Math.abs(Screen.random.nextInt() % (sprites[14].frameCount / 2));

                        lastP = i;
                    }
                }
            }
        }

        if ((type & 4) == 4) {
            origin = (moles[index][0] + (holeWidth >> 1) + (holeWidth >> 2)) << 8;
            end = (((moles[index][1] + holeHeight) + (holeHeight / 2)) << 8);
            int xspeed = 1365;
            int yspeed = 1109;
            for (int i = 0; i < 6; i++) {
                adrend += Screen.random.nextInt() % 10 + 60;
                for (int p = 0; p < particle.length && lastP != i; p++) {
                    current = particle[p][0];
                    if (current == 0 && lastP != i) {
                        int diff = Math.abs(Screen.random.nextInt() % 1535);
                        particle[p][0] = type;
                        particle[p][7] = index;
                        particle[p][1] = origin;
                        particle[p][2] = end;
                        particle[p][3] = (((((xspeed + diff) * cos(adrend)) - ((xspeed + diff) * sin(adrend))) >> 7));
                        particle[p][4] = (((((yspeed + diff) * sin(adrend)) + ((yspeed + diff) * cos(adrend))) >> 7));
                        // Type 4 takes a value from the first half of sprite 15 plus 1, and a
                        // frame from the whole of sprite 14.
                        particle[p][5] = Math.abs(Screen.random.nextInt() % (sprites[15].frameCount / 2)) + 1;
                        particle[p][6] = Math.abs(Screen.random.nextInt() % sprites[14].frameCount);
                        Debug.println("current frame:" + particle[p][6]);
                        lastP = i;
                    }
                }
            }
        }
    }
}
