package draderel.whac;

import android.graphics.Bitmap;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class contains everything related to the game.
 */
public class Game extends Entity {
    private static final int MAX_MOLES_IN_SCOREBOARD = 8;
    /**
     * Paired by index with DEFAULT_NAMES. resetHighScores gives entry j the score
     * DEFAULT_SCORES[j] and the name DEFAULT_NAMES[j], so both arrays must keep the same length.
     * They are in descending order because handleHighScore inserts new scores on the assumption
     * that the table is sorted from best to worst.
     */
    static final int[] DEFAULT_SCORES;
    /**
     * Its length also sizes highscoreNames and highscoreValues further down, so adding a name adds
     * a table row for every mode.
     */
    static final String[] DEFAULT_NAMES;
    static {
        // Static initialisers run in textual order, and this block fills the arrays that the
        // highscoreNames and highscoreValues declarations read through DEFAULT_NAMES.length, so
        // the block has to stay above them. It also assigns the blank finals declared later in the
        // class.
        DEFAULT_NAMES = new String[] {"WHAC", "ALPHA", "BRAVO", "DELTA", "ECHO", "GOLF", "HOTEL", "LIMA", "OSCAR", "TANGO"};
        DEFAULT_SCORES = new int[] {50000, 45000, 40000, 35000, 30000, 25000, 20000, 15000, 10000, 5000};
        // Evaluated once, when the class loads, from whatever Screen.SCOREBOARD_YPOS holds at that
        // moment. loadResources later reassigns SCOREBOARD_YPOS, and that does not move this
        // value.
        READYHAMMERBAR_YPOS = Screen.SCOREBOARD_YPOS - 15;
        // Both field origins subtract the machine position that Screen holds at class load.
        // initMoles adds the current Screen.MACHINE_XPOS and MACHINE_YPOS back when it places the
        // holes.
        PLAYINGFIELD_XPOS = 22 - Screen.MACHINE_XPOS;
        PLAYINGFIELD_YPOS = 245 - Screen.MACHINE_YPOS;
        // Each row is one tune, and each entry 1..5 names a button. The entry is looked up in
        // SIMON_SEQUENCE_HOLES to get a 1-based hole, and the same entry is the column into the
        // row's SIMON_SEQUENCE_NOTES. Rows differ in length, and resetSimonSays never lets
        // currentSequenceMax exceed a row's length minus 1.
        SIMON_SEQUENCE = new int[][]
        {
            {5, 4, 3, 3, 4, 3, 2, 2, 5, 3, 1, 1, 2, 3, 2, 5, 5, 4, 3, 3, 4, 3, 2, 2, 5, 3, 4, 2, 1, 5, 1},
            {1, 1, 3, 3, 2, 2, 5, 3, 4, 2, 3, 1, 2, 5, 1},
            {1, 2, 3, 5, 4, 5, 3, 2, 1, 2, 3, 2, 4, 5, 3, 2, 1, 2, 3, 5, 4, 5, 3, 2, 3, 4, 5, 2, 4, 3, 2},
            {3, 1, 1, 2, 3, 5, 4, 4, 3, 1, 1, 2, 3, 4, 2, 2, 5, 1, 1, 5, 4, 1, 1, 2, 3, 4, 1, 2, 3, 3, 3},
            {3, 2, 3, 4, 3, 1, 1, 3, 5, 5, 2, 2, 3, 1, 1, 2, 3, 2, 3, 4, 3, 1, 1, 3, 5, 5, 2, 2, 1},
            {4, 2, 3, 5, 5, 4, 2, 1, 2, 1, 3, 3, 3, 4, 2, 1, 5, 5, 5, 4, 2, 2, 2, 4, 3, 3, 3, 4, 1},
            {1, 3, 5, 4, 3, 2, 1, 3, 5, 2, 5, 2, 1, 3, 5, 4, 3, 2, 1},
            {1, 1, 3, 2, 2, 5, 4, 3, 4, 3, 2, 4, 1, 1, 3, 2, 2, 5, 4, 3, 2, 1},
            {5, 4, 3, 2, 2, 3, 4, 3, 2, 1, 1, 2, 3, 4, 5, 4, 3, 2, 1, 2, 3, 4, 3, 4, 5, 4, 3, 2, 2, 3, 4, 3, 2, 1,
             1, 2, 3, 4, 5, 4, 3, 2, 1, 5, 4, 4},
            {1, 2, 2, 4, 3, 3, 5, 4, 2, 3, 4, 2, 1, 2, 2, 4, 3, 3, 5, 4, 2, 3, 4}
        };
        // Note used for each of the five holes (index 0 unused), one row per sequence
        SIMON_SEQUENCE_NOTES = new int[][]
        {
            {0, 1, 2, 3, 4, 5},
            {0, 1, 2, 3, 4, 5},
            {0, 2, 5, 7, 8, 9},
            {0, 3, 5, 6, 7, 8},
            {0, 1, 2, 3, 4, 5},
            {0, 1, 3, 4, 5, 6},
            {0, 1, 2, 3, 4, 5},
            {0, 1, 2, 3, 5, 6},
            {0, 2, 3, 4, 5, 6},
            {0, 2, 5, 6, 7, 9}
        };
        // Maps a sequence entry to a 1-based hole number; callers subtract 1 to get the moles
        // index. For example, entry 1 gives hole 5, which is moles[4], and entry 3 gives hole 4,
        // which is moles[3]. A mallet hit on hole index h matches when this value equals h + 1.
        SIMON_SEQUENCE_HOLES = new int[] {0, 5, 2, 4, 1, 3};
    }

    /**
     * Equals the row count of the particle table, which is declared with the literal 120.
     */
    private static final int NUMBER_OF_PARTICLES = 120;

    // Startup sprites
    private static final int SPRITE_CORK_PICKUP = 1;
    private static final int SPRITE_TIME_PICKUP = 2;

    // Field sprites
    public static final int PLAYINGFIELD_WIDTH = 260;
    public static final int PLAYINGFIELD_HEIGHT = 165;
    public static final int PLAYINGFIELD_ROWS = 2;

    /**
     * Has 20 slots, and loadResources fills indices 1 to 18 from the game package. Among the slots
     * read in this class: 3 is the machine image, 4 holes and normal moles, 5 and 17 the other
     * mole types, 6 to 8 the three mallets, 11 effects and orbiting stars, 12 the cork, 14 smoke,
     * 15 stars, 16 a light and 18 the scoreboard frame.
     */
    static SpriteResource[] sprites;
    /**
     * The moles table, mapKeys, the Simon hole map and the master arrays are all built for exactly
     * five holes.
     */
    public static final int PLAYINGFIELD_NUMBER_OF_HOLES = 5;
    public static final int PLAYINGFIELD_HOLES_IN_NORMAL_ROW = 3;
    public static final int PLAYINGFIELD_HOLES_IN_FIRST_ROW = 2;
    public final static int NUMBER_OF_MOLES = 5;
    public static final boolean SLOW_DEVICE = false;
    public static final boolean SCOREBOARD_DRAW_USING_NOKIA = false;
    private static final int GAMETIME_FACTOR = 1;
    /**
     * The mode ids 0 to 3 also select the row of highscoreNames and highscoreValues, and
     * resetHighScores stores mode i in storage slot 3 + i.
     */
    public static final int GAME_CLASSIC = 0;
    public static final int GAME_CORK = 1;
    public static final int GAME_SIMON = 2;
    public static final int GAME_MASTER = 3;
    /**
     * The scoring formulas in this class write the factor 79 out as a literal rather than reading
     * this constant.
     */
    public static final int SCORE_MULTI = 79;

    public final static boolean USE_SMALLER_PACKAGE = false;

    private final static int SPACE_OFFSET_BETWEEN_HOLES_IN_CORK_AND_MASTER = 0;
    private final static int Y_OFFSET_HOLES_IN_CORK_AND_MASTER = 0;

    private final static int BUTTON_SIZE_SMALL = 41;
    private final static int BUTTON_SIZE = 55;

    // some constants needed for master
    private final static int CORK_MOVEMENT = 4;
    /**
     * Each frame is a byte[2][]: [0] holds the bit-packed pixels and [1] holds width, height,
     * current frame and frame count, as built by extractImageData.
     */
    public static byte[][][] scoreboardArrow;
    public static byte[][][] scoreboardFont;
    /**
     * Sound ids passed to Sound.loadSound in loadResources and later to Sound.playSfx; they are
     * only used as keys.
     */
    public final static int MUSIC_MENU = 655371;
    private final static int MUSIC_MINIGAME_START = 589850;
    private final static int MUSIC_MINIGAME_GOOD = 589851;
    private final static int MUSIC_MINIGAME_BAD = 589852;
    private final static int MUSIC_GOOD = 655372;
    private final static int MUSIC_BAD = 655373;
    public static final boolean ONLY_FROGGER_MINI_GAME = false;

    public static final boolean USE_SMALL_MEM_FOOT_PRINT = false;

    /**
     * malletState also selects the row of the mallet sprite's frameSequences. State 0 is not
     * painted, 1 is the downward swing that ends in the hit test, and 2 is the lift back to rest.
     */
    private static final int MALLET_STATE_NORMAL = 0;
    private static final int MALLET_STATE_HIT = 1;
    private static final int MALLET_STATE_BACK = 2;

    // Mallet draw offsets
    private static final int NORMAL_MALLET_X_OFFSET = 0;
    private static final int NORMAL_MALLET_Y_OFFSET = 0;
    /**
     * The bat and power offsets here hold the same numbers as rows 1 and 2 of malletData, which is
     * the copy the mallet code actually reads.
     */
    private static final int BAT_MALLET_X_OFFSET = 20;
    private static final int BAT_MALLET_Y_OFFSET = 16;
    private static final int POWER_MALLET_X_OFFSET = -16;
    private static final int POWER_MALLET_Y_OFFSET = -10;

    // Animation variables
    private static final int BUTTON_START_X_POS = 15;
    private static final int BUTTON_START_Y_POS = 41;
    private static final int BUTTONS_IN_A_ROW = 5;
    private static final int MIN_SPACE_BETWEEN_BUTTONS = 13;
    private static final int TIME_CLOCK_Y_OFFSET = 0;
    private static final int CURRENT_SCORE_YOFFSET = 3;
    private static final int HOLD_FRAME_COUNT = 3;
    private static final int HOLE_TOUCH_BUTTON_X_OFFSET = 29;
    private static final int HOLE_TOUCH_BUTTON_Y_OFFSET = 67;

    // time left
    public  static int time = 200;
    /**
     * The target score that every award adds to. currentScore follows it gradually in updateScore.
     */
    public static int score = 0;

    /**
     * The displayed score. updateScore moves it toward score by a quarter of the gap per update,
     * so awards count up on the board.
     */
    public static int currentScore = 0;
    /**
     * Starts from the stored highscore in resetGame and follows currentScore once the current
     * score passes it.
     */
    public static int currentHighscore = 0;
    /**
     * Counts update() calls. Lights, scoreboard redraws, time bonuses and animations are throttled
     * by currentFrame modulo some number.
     */
    private static int currentFrame = 0;
    private static int currentEnterNameItem = 0;

    /**
     * Character codes of the name being typed, at most 13. The name buttons only append while
     * currentHighScoreNameLength is below this length.
     */
    static int[] playerName = new int[13];
    static int currentLetterPos = 0;

    private static final int EFFECT_EMPTY = 0;

    /** object is a star effect */
    private final static int EFFECT_STAR = 1;
    private final static int EFFECT_STAR_X_OFFSET = 16;
    private final static int EFFECT_STAR_Y_OFFSET = 13;

    /** object is a smoke effect */
    private final static int EFFECT_SMOKE = 2;
    private final static int EFFECT_SMALL_ROTATING_STAR = 3;
    private final static int EFFECT_SHOCKWAVE = 4;
    private final static int EFFECT_SHOCKWAVE_X_OFFSET = 5;
    private final static int EFFECT_SHOCKWAVE_Y_OFFSET = 23;
    private final static int PARTICLE_ROTATING_STAR_OFFSET_X = 6;
    private final static int PARTICLE_ROTATING_STAR_OFFSET_Y = 6;
    private final static int EFFECT_STARS = 4;

    private static final int OFFSET_X_ENTER_NAME_ARROW = 4;
    private static final int MINIGAME_HIT_HARD = 1;
    private static final int MINIGAME_CAR_GAME = 2;
    private static final int MINIGAME_FROGGER = 3;
    private static final int NUMBER_OF_CAR_FRAMES = 3;
    private static final int SPRITE_CLASSIC = 3;
    private static final int SPRITE_MALLET_NORMAL = 6;
    private static final int SPRITE_MALLET_BAT = 7;
    private static final int SPRITE_MALLET_POWER = 8;
    private static final int SPRITE_POWER_PICKUP = 9;
    private static final int SPRITE_BAT_PICKUP = 10;
    private static final int SPRITE_FX = 11;
    private static final int SPRITE_CORK_FILLER = 12;
    private static final int SPRITE_LIGHTS = 16;
    private static final int SPRITE_STARS = 15;
    private static final int SPRITE_SMOKE = 14;
    private static final int SPRITE_READY_MALLET_BAR = 13;
    private static final int SPRITE_SPECIAL_MOLE = 17;
    private static final int SPRITE_SCOREBOARD_OVERLAY = 18;

    private static final int CURRENT_OPTION_PAUSE_ARROW_SPACE_OFFSET = 3;
    private static final int CURRENT_OPTION_PAUSE_YOFFSET = 4;

    // for the corkboard
    private static final int NUMBER_OF_DIFFERENT_MOLES = 3;
    private static final int MOLE_NORMAL = 3;

    /**
     * True while Simon mode plays the tune for the player. Moles then rise only on the sequence's
     * cue, and resetMole ignores calls whose seqInOperation argument does not match this flag.
     */
    private static boolean showSequence = false;
    /**
     * Decremented on every wrong hit in Simon mode.
     */
    private static int simonSaysTries = 5;

    private static final int CORK_OFFSET_X = 0;
    private static final int CORK_OFFSET_Y = 0;

    public static boolean isMainGameRunning = false;

    /**
     * Grows by 3 per updateCarPos call. The race is won when it reaches carMaxDist minus twice
     * carSize.
     */
    private static int carCurrentDist = 0;
    /**
     * carMaxDist is not final, so 381 is only its starting value.
     * The car game draws the finish line at x = carMaxDist - carCurrentDist, so it reaches the
     * left edge when carCurrentDist equals this value.
     */
    private static int carMaxDist = 381;

    /**
     * Lane 0 is drawn near the top of the scoreboard (y 10) and lane 1 near the bottom. A key
     * press flips between them.
     */
    private int currentCarLane = 1; //The current lane of the player's car (in car game)

    /**
     * -1 means the next round has not been set up yet. The wave-complete branch of each mode loop
     * saves the remaining time here once, before getTimeBonus drains it, and adds to the saved
     * value when the next round starts.
     */
    private static int oldTime = -1;
    private static int minigameTime = 0;
    private static long minigameMilli = 0L;
    /**
     * Timestamp of the last one-second tick. The main game timer and the minigame timers share it,
     * because only one of them runs at a time.
     */
    private static long milli = 0L;

    /** keeps track of current minigame */
    private static int currentMiniGame = 0;

    /**
     * The pickup type (3 to 6) whose hit started the minigame. addBonus receives it after a win
     * and 0 after a loss.
     */
    private static int currentPickup = 0;
    private static int currentPickupIndex = 0;
    private static boolean miniGameAnimationRunningBack = false;

    // Pause screen
    private static int currentPauseItem = 0;
    private static int currentSubPauseItem = 0;

    /**
     * Cleared by resetPause together with the pause menu positions.
     */
    private static boolean gamePaused = false;
    private static boolean gameOptions = false;
    private static boolean gameEnd = false;
    /**
     * While set, update() runs the name keyboard instead of the pause check, and paint() draws the
     * keyboard and the dialog mallet.
     */
    private static boolean enterNameToHighScore = false;
    /**
     * 0 to 2 (EASY to HARD). It enters time limits, mole counts, timers and score multipliers
     * throughout the class.
     */
    public static int difficulty = 0;

    // game modes available
    static final int EASY = 0;
    static final int NORMAL = 1;
    static final int HARD = 2;

    // screen brightness
    private static final int FULL_DARK = 0x000000;
    private static final int SEMI_DARK = 0x543a11;
    private static final int SEMI_BRIGHT = 0xc78420;
    private static final int FULL_BRIGHT = 0xffeb85;

    public static int whatHighscoreToShow = 0;

    /**
     * Classic and cork modes start a mole attack once 12000 ms have passed since this time. A hit
     * on an active mole, resetGame and every minigame update move it forward.
     */
    public static long lastAttackTime = -1L;

    private static Text lastScoreText;

    /**
     * Set when time drops below 0. From then on the mode loops run only updateGameover, and
     * updateScoreBoard stops redrawing.
     */
    public static boolean gameover = false;
    /** if minigame is currently active */
    public static boolean minigame = false;

    private static final boolean SOUND_FX = true;

    private static final int FROGGER_UP = 1;
    private static final int FROGGER_DOWN = 2;

    /**
     * Set by updateMoles when a wave ends, or by a wrong Simon hit. While set, the mode loops play
     * the wave-complete or try-again sequence instead of normal play.
     */
    public static boolean levelCompleted = false;

    /**
     * Marks a failed master round or a wrong Simon hit. With it set, the level-complete branch
     * shows TRY AGAIN and replays the same round.
     */
    public static boolean masterTryAgain = false;

    static Text titleEnterName;

    private static final int MOLE_CORK_Y_POS = 10;

    /**
     * One twentieth of the screen height, computed on every loadResources call.
     */
    static int bottomMargin;

    private static final boolean INGAME_MUSIC = true;
    private static final boolean SOUND_INGAME = true;
    static final boolean MUSIC_ON = SOUND_INGAME;
    static final boolean SFX_ON = true;
    static final int SOUND_ID_OFFSET = 0;
    static final boolean SOUND_REALLOCATE = USE_SMALLER_PACKAGE;

    // scoreboard states
    private static final int SCOREBOARD_EMPTY = 0;
    private static final int SCOREBOARD_BEGIN = 1;
    private static final int SCOREBOARD_HIT = 2;
    private static final int SCOREBOARD_MISS = 3;
    private static final int SCOREBOARD_MOLE_ATTACK = 4;
    private static final int SCOREBOARD_NORMAL_CLASSIC = 5;
    private static final int SCOREBOARD_INVERT = 7;
    private static final int SCOREBOARD_MINIGAME_HIT_HARD_GAME = 8;
    private static final int SCOREBOARD_MINIGAME_HIT_HARD_GOOD = 9;
    private static final int SCOREBOARD_MINIGAME_HIT_HARD_BAD = 10;
    private static final int SCOREBOARD_WAVE_COMPLETED = 11;
    private static final int SCOREBOARD_GAMEOVER = 12;
    private static final int SCOREBOARD_WON_MINIGAME_TIME = 13;
    private static final int SCOREBOARD_MINIGAME_CAR_START = 14;
    private static final int SCOREBOARD_MINIGAME_CAR_GAME = 15;
    private static final int SCOREBOARD_MINIGAME_CAR_GOOD = 16;
    private static final int SCOREBOARD_NORMAL_CORK = 17;
    private static final int SCOREBOARD_NORMAL_SIMONSAYS = 18;
    private static final int SCOREBOARD_NORMAL_MASTERMIND = 19;
    private static final int SCOREBOARD_MINIGAME_FROGGER = 20;
    private static final int SCOREBOARD_MASTER_TRY_AGAIN = 21;
    private static final int SCOREBOARD_SIMON_TRY_AGAIN = 22;
    private static final int SCOREBOARD_SIMON_HELP = 23;
    private static final int SCOREBOARD_MASTER_HELP = 24;
    private static final int SCOREBOARD_CORK_HELP = 25;
    private static final int SCOREBOARD_NORMAL_HELP = 26;
    private static final int SCOREBOARD_PAUSE = 27;
    private static final int SCOREBOARD_OPTIONS = 28;
    private static final int SCOREBOARD_GAME_END = 29;
    private static final int SCOREBOARD_ENTER_NAME = 30;
    private static final int SCOREBOARD_LOGO = 31;
    private static final int SCOREBOARD_LOGO_TO_HELP = 32;

    // scoreboard icons
    private static final int SCOREBOARD_ICON_SOCKET_EMPTY = 0;
    private static final int SCOREBOARD_ICON_SOCKET_COMPLETE = 1;
    private static final int SCOREBOARD_ICON_SOCKET_ERROR = 2;
    private static final int SCOREBOARD_ICON_SOCKET_QUESTION = 3;
    private static final int SCOREBOARD_ICON_SOCKET_WARNING = 4;
    private static final int SCOREBOARD_ICON_MOLE = 5;
    private static final int SCOREBOARD_ICON_CLOCK = 6;
    private static final int SCOREBOARD_ICON_COMPLETE = 7;
    private static final int SCOREBOARD_ICON_CRATE = 8;

    private static final boolean USE_MOTO_PAUSE_SCREEN = false;
    /**
     * Moles in the current wave. Classic and cork grow it each round, and the wave setup copies it
     * into molesLeft.
     */
    private static int MAX_MOLES_IN_WAVE = 8;
    private static final int CREATE_UP = 1;
    private static final int CREATE_DOWN = 2;

    /**
     * Counts corks that have dropped into place during a cork wave. updateMoles ends the wave when
     * five holes are inactive and this count is 5.
     */
    private static int currentSubWave;
    private static final int MINIGAME_CREATE_POS_OFFSET = 0;

    private final static boolean USE_ALL_PIXELS_IN_SCOREBOARD = true;

    private static final boolean SCOREBOARD_FASTER_MINIGAME = false;
    private static final boolean SCOREBOARD_NO_ANIMATION = false;

	private static final int GAME_SPRITE_COUNT = 19 + (Game.ENABLE_ADMOB ? 3 : 0);
	private static final int GAME_SOUND_COUNT = 10 + (Game.ENABLE_ADMOB ? 3 : 0);
	private static final int GAME_PAK_SPRITES_COUNT = 19;
	private static final int SCOREBOARD_PAK_SPRITES_COUNT = 19;
	private static final int MALLET_BAT = 1;
	private static final int MALLET_POWER = 2;

	private static final int SMALL_ROTATING_STAR_FRAME = 7;
	private static final int BIG_ROTATING_STAR_FRAME = 8;

	/**
	 * lastCarLane holds the lane of the last car spawned; updateCarPos rerolls a new car's lane
	 * once when it matches.
	 */
	private static int lastScore;
	private static int lastCarLane;

    /**
     * Every scoreboard image below is a byte[frame][2][] with bits in [0] and width, height,
     * current frame and frame count in [1]. playScoreBoardAnimation keeps its frame pointer in
     * [0][1][2].
     */
    private static byte[][][] moleHit;
	private static byte[][][] moleAttack;
	private static byte[][][] moleMiss;
	private static byte[][][] logo;
	private static byte[][][] icons;
	private static byte[][][] gameoverScoreboard;
	private static byte[][][] begin;
	private static byte[][][] tryAgain;
	private static byte[][][] waveComplete;
	private static byte[][][] fontBig;
	private static byte[][][] fontSmall;
	private static byte[][][] minigameChanllengeWin;
	private static byte[][][] minigameHitHardGame;
	private static byte[][][] minigameHitHardAnimationGood;
	private static byte[][][] minigameHitHardAnimationBad;
	private static byte[][][] minigameCarGameGood;
	private static byte[][][] minigameFroggerGame;
	private static byte[][][] minigameCarGame_TRACK;
	private static byte[][][] minigameCarGame_CRASH;
	private static byte[][][] minigameCarGame_CAR;
	private static byte[][][] minigameCarGame_OBS;
	private static byte[][][] minigameCarGame_FINISH_LINE;

	/**
	 * Moles still to be hit in this wave. Most mode transitions set it from MAX_MOLES_IN_WAVE, and
	 * it drops by one for each removed mole.
	 */
	private static int molesLeft = MAX_MOLES_IN_WAVE;
    // used for calculating # moles in level.
    private static int addMoleFactor = 256;
    /**
     * Fixed point with 8 fraction bits. Master mode starts it at 8960, which is 35.0, and
     * calcNewTime shrinks it each round.
     */
    private static int timeFactor;

    /**
     * Incremented when a new round is set up. Higher waves raise resetMole's pickup roll, speed up
     * the Simon cues and shorten the Simon mole timers.
     */
    private static int currentWave;

    /**
     * Cork mode only. The next resetMole on a non-cork hole turns that hole into a cork pickup
     * (type 4) and clears the flag.
     */
    private static boolean activateCorkPickup;

    /**
     * The mole type value 7 marks a hole filled by a cork, which is drawn with sprite 12 and
     * handled by runCorkAnimation.
     */
    private static final int CORK_FILLER = 7;

    /**
     * Set by addBonus after a won cork minigame. The next resetMole on a non-cork hole makes that
     * hole a falling cork (type 7, state 1).
     */
    private static boolean mayDropCork;

    /**
     * One of GAME_CLASSIC, GAME_CORK, GAME_SIMON or GAME_MASTER. It picks the update loop, the
     * reset branch in resetGame and the highscore row.
     */
    public static int currentGameMode;

	private static final int MOLE_TYPE = 4;

    private static final int MALLET_NORMAL = 0;
    static final boolean ENABLE_ADMOB = false;
	/**
	 * Seconds left on a bat or power mallet. The mode loops count it down once per second and
	 * switch the mallet back once it is negative.
	 */
	private static int currentMalletTime;

	/**
	 * The hole whose cork pickup was hit, or -1. While currentPickup is 4, resetMole leaves this
	 * hole alone and updateMoles keeps it empty.
	 */
	private static int corkMalletHitIndex = -1;

	/**
	 * Time of the last currentMalletTime tick.
	 */
	private static long currentMalletTimeMilli;

	// per particle: type, x, y, dx, dy, frame, angle/lifetime, attached mole
	private static int[][] particle = new int[120][8];

	//-----------Frogger

	private static boolean isPlayingCrashAnimation;
	private static boolean isPlayingCrashAnimationDone;
	private static int crashAnimationCount;
    /**
     * One row per crate: [0] direction (1 rising, 2 falling, 0 not yet set), [1] height in 1/256
     * pixel, [2] speed per update. resetGame sets the speeds only while [0][0] is still 0.
     */
    private static int[][] froggerCrateState = new int[3][3];
    /**
     * [i][0] is the frame of frogger mole i. Frame length-2 of minigameFroggerGame is the highest
     * frame, and the last frame is the crate image.
     */
    private static int[][] froggerMoleState = new int[5][1];
	private static int currentFroggerPos; //Index of the mole the player currently controls
	private static int currentFroggerState = 1; //1 while the mole rises, 2 while it sinks

	private static int activeCheat;
	// Key code sent by the touch button of each hole
	private static int[] mapKeys = {10, 8, 13, 12, 11};

	/**
	 * Blank final assigned in the static block, from the scoreboard position known when the class
	 * loads.
	 */
	private static final int READYHAMMERBAR_YPOS;

	//-----------Tutorial

	private static boolean[] lights = new boolean[10];
	/**
	 * Both frames are all on, so LIGHT_ON lights every bulb steadily even though updateLights
	 * keeps toggling lightFrame.
	 */
	private static boolean[][] lightsOn = new boolean[][]
	{
		{true, true, true, true, true, true, true, true, true, true},
		{true, true, true, true, true, true, true, true, true, true}
	};
	/**
	 * The second frame is all off (new boolean[10] is all false), so toggling between the two rows
	 * blinks every light.
	 */
	private static boolean[][] lightsFlash = new boolean[][]
	{
		{true, true, true, true, true, true, true, true, true, true},
		new boolean[10]
	};
	/**
	 * The rows light the even and odd bulbs in turn, which gives a chase effect.
	 */
	private static boolean[][] lightsStep = new boolean[][]
	{
		{true, false, true, false, true, false, true, false, true, false},
		{false, true, false, true, false, true, false, true, false, true}
	};
	/**
	 * lightFrame is 0 or 1 and picks the row of the active table.
	 */
	private static int lightFrame;
	/**
	 * Set by updateScoreBoard to LIGHT_ON, LIGHT_STEP or LIGHT_FLASH for each scoreboard state and
	 * read by updateLights.
	 */
	private static int lightState;

	//Enter Name
	private static int[][] enterNameButtons = new int[34][5];
	/**
	 * Index 0 is the name field, 1 to 30 the letters, 31 space, 32 delete and 33 OK, matching the
	 * rectangles in enterNameButtons.
	 */
	private static Text[] enterNameButtonsText = new Text[34];
	/**
	 * Character codes 0 to 29 of one text object. Button i types letters[i - 1].
	 */
	private static int[] letters = new int[30];
	/**
	 * Number of valid entries in playerName. OK only submits when it is above 0.
	 */
	private static int currentHighScoreNameLength;

	/**
	 * A one-element array so it can be given to the same code paths as letters.
	 */
	private static int[] spaceLetter = new int[1];
	/**
	 * With small buttons, the OK target stretches from button 33 to the lower right screen corner;
	 * otherwise all four values are -1.
	 */
	private static int[] okRect = new int[4];
	/**
	 * [mode][rank], rank 0 best. A null first entry makes isScoreInHighscore and showHighscores
	 * load the table before use.
	 */
	static Text[][] highscoreNames = new Text[4][DEFAULT_NAMES.length];
	/**
	 * Kept in descending order by handleHighScore, so the last entry is the score to beat.
	 */
	static int[][] highscoreValues = new int[4][DEFAULT_NAMES.length];
	static Text highscoreName = new Text();
	private static boolean hasBeenRestarted;
	/**
	 * Set when a table changed or was filled with defaults. saveHighScores writes only when it is
	 * set and then clears it.
	 */
	static boolean highscoreIsDirty;
	/**
	 * True until the player closes the help box. Each minigame shows its help first, because
	 * resetMiniGame sets this again.
	 */
	private static boolean showMinigameHelp = true;
	/**
	 * Frame of the last car spawned. New cars wait 33 - 3 * difficulty frames after it.
	 */
	private static int lastCarFrame;
	static Text enterName;
	private static boolean miniGameFail;
	public long lastHitTime = 0L;
	public int hitCount = 0;

	/**
	 * 127 * 80 = 10160 colours, row-major with index y * 127 + x. 0 means off and 0xFFEB85 means
	 * lit. paintScoreBoard draws it directly as RGB.
	 */
	private static int[] scoreBoard;
	/**
	 * Parallel to scoreBoard. Values above 1 are the PIXEL_TURNED_ON and PIXEL_TURNED_OFF states
	 * that findNewFirstIndex and findNewLastIndex search for.
	 */
	private static byte[] scoreBoardState;

	/** The image that shows the score-board */
	private static Image imgScoreBoard;

    /** Will force the score-board buffer to re-paint for one game-cycle */
	private static boolean forceRepaintScoreBoard = true;

	/**
	 * Result of the last playScoreBoardAnimation call, or a flag the minigames set when a phase is
	 * won; the mode loops branch on it.
	 */
	private static boolean scoreboardAnimationDone;
	/**
	 * Shared phase counter. The wave-complete sequence uses 0, 1 and 2, the minigames use it for
	 * their phase, and the blink loops count inversions with it.
	 */
	private static int scoreboardAnimationCounter;
	private static int scoreboardAnimationCounterNoAnimation = 0;

	/**
	 * Current branch of updateScoreBoard, one of the SCOREBOARD_* values.
	 */
	private static int scoreboardState;
	/** if the game was paused when a score-board was up, store that state*/
	private static int scoreboardStateBeforePause;

	/**
	 * Horizontal offset of the hit-hard marker over its bar, in scoreboard pixels.
	 */
	private static int minigameX;

	/**
	 * Either +5 or -5. The sign flips when the marker reaches either end of the bar.
	 */
	private static int minigameVelX = 5;

	private static long tmpTime;
	/**
	 * Counts how many calls the first frame of a scoreboard animation has been held. It is shared
	 * by all animations, and resetAnimationCounter zeroes it.
	 */
	private static int holdFirstFrame;

	/**
	 * Starts at the last index, 10159. findNewFirstIndex scans forward from here and
	 * invertScoreBoard sets it to 0.
	 */
	private static int firstUpdateIndex = 10159;

	private static int lastUpdateIndex;

	/**
	 * Alternates between 0 and 1 on each clearScoreBoard call, so index 0 is cleared only on every
	 * second call.
	 */
	private static int clearScoreBoardStartpoint = 1;

	private static int scoreBoardUpdateCount;

	/**
	 * The hidden answer for master mode: mole type 0 or 1 for each hole.
	 */
	private static int[] masterMoles = new int[5];

	/**
	 * The type the player hit at each hole, or -1 when that hole has not been hit. updateMoles
	 * compares it with masterMoles when all holes are inactive.
	 */
	private static int[] pickedMasterMoles = new int[5];

	/**
	 * Blank finals set in the static block; initMoles offsets every hole from them.
	 */
	public final static int PLAYINGFIELD_XPOS;
	public final static int PLAYINGFIELD_YPOS;

	// indices into a row of moles
	private static final int MOLE_XPOS = 0;
	private static final int MOLE_YPOS = 1;
	//moles[moleNumber][0] = lastTime
	//moles[moleNumber][1] = nextTime
	//moles[moleNumber][2] = state
	//moles[moleNumber][3] = counter
	//moles[moleNumber][4] = minigame
	//moles[moleNumber][5] = standardMoleMode (-1 = standard, 0-4 = simon_sequence)
	//moles[moleNumber][6] = animationCounter
	//moles[moleNumber][7] = cork
	//moles[moleNumber][8] = points
	/** Per-mole data: [2] state, [3] animation tick, [4] type, [5] timer, [6] hittable flag */
	private static int[][] moles = new int[5][11];
	/**
	 * Fixed by initMoles at 72 by 57. The touch targets, the particle origins and the mallet
	 * positions are all derived from these.
	 */
	private static int holeWidth;
	private static int holeHeight;
	/**
	 * Hole index 0 to 4 of the current or last swing. It is also used for positioning while the
	 * mallet lifts back.
	 */
	private static int malletHitIndex = -1;
	/**
	 * Advances once per runMalletAnimation call and is used as the frame index when painting the
	 * mallet.
	 */
	private static int malletCurrentFrame;
	private static int malletState;
	/**
	 * Post-decremented on every updateMallet call. A new swing is accepted only while the old
	 * value is below 0.
	 */
	private static int malletCount;
	/**
	 * 0 normal, 1 bat, 2 power. It selects sprite 6 + currentMallet, the malletData row, the hit
	 * sounds and how helmet moles react.
	 */
	private static int currentMallet;

	/**
	 * Current height of the minigame help box in scoreboard rows.
	 */
	private static int helpHeight;
	/**
	 * Target height of the help box. -1 means drawMiniGameHelp has to compute it from the text
	 * again.
	 */
	private static int helpGotoHeight = -1;

	private static int helpMoving = 1; // 1 = opening, 2 = closing

	/**
	 * Frames the fully open help box has waited. A key press closes it only after 7 frames.
	 */
	private static int minigameHelpCount;

	/**
	 * Half the width of the first car frame. Collision tests, spawn positions and the race length
	 * all use it.
	 */
	private static int carSize;

	Game instance = this;

	/**
	 * Set while a Simon cue could not be placed because its mole was busy. Subsequent updates then
	 * retry without waiting for the next cue interval.
	 */
	public boolean forceMoleOntoScreen = false;
	/**
	 * Set once the master try-again phase starts. The try-again scoreboard draws the per-hole
	 * results only while it is true.
	 */
	private boolean paintResult = false;
	/**
	 * Set when OK is pressed with a non-empty name. The keyboard then waits for the dialog mallet
	 * animation to finish before saving the score and restarting.
	 */
	private boolean waitForMalletAnimation = false;
	/**
	 * The button under a finger that is pressed but not yet released, or -1.
	 * paintEnterHighScoreMenu draws it pressed.
	 */
	private int highlightedButtonIndex = -1;
	boolean done = false;

    // Static resources
    static Text del, end;
    /**
     * Progress of scoreboardWipe in scoreboard pixels. It grows by speed * multiplierCount per
     * call and returns to 0 when a wipe ends.
     */
    private int wipeCount = 0;
    private int malletXpos = 0;
    private int malletYpos = 0;

	/**
	 * One row per mallet: {frame divisor for the lift-back, x offset, y offset}. The normal mallet
	 * lifts on every second frame; the bat and power mallets lift every frame.
	 */
	private int[][] malletData;

    // per car: lane (-1 = free), x position, start delay
    private static int[][] carGameWorld = new int[4][3];

    /**
     * Set after a lost minigame. The next mole that finishes turning back (state 7) giggles and
     * plays the giggle sound, then this flag is cleared.
     */
    private static boolean turnBackLaugh;
    private static int molesVisible;

    // Simon Says related
    /** Simonesque Game mode */
    public static final int[][] SIMON_SEQUENCE;

    public static final int SIMON_SEQUENCE_NOTES[][];

    public static final int[] SIMON_SEQUENCE_HOLES;

    /**
     * currentSequenceMax is the number of notes in the current Simon round, currentSequenceCount
     * the notes already shown, and currentPlayerSequenceCount the notes the player has copied
     * correctly.
     */
    public static int currentSequenceMax;
    public static int currentSequence;
    public static int currentSequenceCount;
    public static int currentPlayerSequenceCount;

	private static final int MOLE_COUNT = 5;
	private static final int SPRITE_MOLES_HELMET = 5;
	private static final int SPRITE_MOLES = 4;

	private static final boolean USE_EXTRA_MOLE = true;
	/**
	 * Values stored in scoreBoardState; only the turned-on and turned-off values count as above 1
	 * for the index scans.
	 */
	private static final int PIXEL_OFF = 0;
	private static final int PIXEL_ON = 1;
	private static final int PIXEL_TURNED_ON = 2;
	private static final int PIXEL_TURNED_OFF = 3;

	/**
	 * Values of lightState, each selecting one of the three light tables.
	 */
	private static final int LIGHT_ON = 0;
	private static final int LIGHT_STEP = 1;
	private static final int LIGHT_FLASH = 2;

    private static final int HIT_MOLE_MIDI = 3;
    private static final int HIT_MOLE_MISS_MIDI = 1;

    private static final int HIT_MOLE_HELMET_MIDI = 7;

	/** sounds for the different mallets */
    private static final int SFX_STARTS_FROM = 14;
    private static final int SFX_NUMBERS_OF_SOUNDS_TO_EACH_MALLET = 3;
    private static final int SFX_ENDS_WIDTH = 22;
    static final int SFX_MENU_BEEP = 0;
    private static final int SFX_POWER_START = SFX_STARTS_FROM + 6;
    private static final int SFX_BAT_START = SFX_STARTS_FROM + 3;
    static final int SFX_NORMAL_START = SFX_STARTS_FROM + 0;
    private static final int SFX_MOLE_GIGGLE = 23;
    private static final int SFX_PICKUP = 24;
    private static final int SFX_CORK_FLY_AWAY = 25;

    // pickup and cork states
	private static final int BAT_PICKUP = 6;
	private static final int CORK_PUSHED_AWAY = 2;
	private static final int CORK_NORMAL = 3;
	private static final int CORK_FALLING_DOWN = 1;
	private static final int POWER_PICKUP = 5;
	private static final int CORK_PICKUP = 4;
	private static final int TIME_PICKUP = 3;
	private static final int NONE_PICKUP = 0;

	/**
	 * Mixed table. MOLE_STATE, MOLE_CURRENTFRAME, MOLE_IS_HITABLE, MOLE_HIT_COUNT,
	 * MOLE_EFFECT_STATE and MOLE_EFFECT_CURRENT_FRAME are column indices into a moles row. The
	 * others are the state values kept in column 2: 0 hiding, 1 coming out, 2 going back, 4
	 * giggling, 5 hit, 6 turning to the screen, 7 turning back.
	 */
	private static final int MOLE_EFFECT_STATE = 8;
	private static final int MOLE_IS_HITABLE = 6;
	private static final int MOLE_HIT_COUNT = 7;
	private static final int MOLE_HIT = 5;
	private static final int MOLE_BACK_HIDING = 2;
	private static final int MOLE_HIDING = 0;
	private static final int MOLE_COMMING_OUT = 1;
	private static final int MOLE_TURN_TO_PLAYER = 7;
	private static final int MOLE_TURN_TO_SCREEN = 6;
	private static final int MOLE_GIGGELING = 4;
	private static final int MOLE_STATE = 2;
	private static final int MOLE_CURRENTFRAME = 3;
	private static final int MOLE_EFFECT_CURRENT_FRAME = 9;

  /**
   * Has an empty body, so calling it loads nothing.
   */
  static void loadWorldMusic (int progressLeft) throws IOException
  {
    
  }

  /**
   * Can run more than once. Sprites and scoreboard images load only while sprites is null, while
   * sounds, layout, moles, the game state and the name keyboard are rebuilt on every call. The
   * progress budget is split into elevenths so that the loading bar advances in even steps.
   */
  static void loadResources (int progressLeft) throws IOException
  {
    // One share of eleven. With progressLeft 115 each share is 10: the package load gets 5 shares,
    // four more are reported during image loading, and the final advance hands over the remaining
    // 15.
    int progress = progressLeft / 11;
    
    // Allocated once, so a later call keeps the board array. Its size equals the 127x80 pixels of
    // the scoreboard.
    if (scoreBoard == null)
    {
      scoreBoard = new int[10160];
      scoreBoardState = new byte[10160];
      for (int i=0; i< scoreBoard.length;i++)
      {
        scoreBoard[i] = 0;
        scoreBoardState[i] = 0;
      }
    }

    Screen.advanceProgress (progress);
    progressLeft -= progress;

    // The single Game instance that update, paint and startGame act on.
    if (game == null)
    {
      game = new Game ();
    }
    bottomMargin = Screen.height / 20;
    
    // Everything inside this block runs only on the first call. The loaders below it must run
    // after it, because they read sprites[3].
    if (sprites == null)
    {
      // The 5-share budget is passed to loadPackage, so it reports that part of the progress
      // itself.
      Storage storage = Storage.loadPackage ("/game", null, false, progress*5);
      progressLeft -= progress*5;

      sprites = new SpriteResource[20];
      sprites[1] = storage.getSpriteData (1);
      sprites[2] = storage.getSpriteData (2);
      sprites[4] = storage.getSpriteData (4);
      sprites[5] = storage.getSpriteData (5);
      sprites[3] = storage.getSpriteData (3);
      sprites[6] = storage.getSpriteData (6);
      sprites[8] = storage.getSpriteData (8);
      sprites[7] = storage.getSpriteData (7);
      sprites[9] = storage.getSpriteData (9);
      sprites[10] = storage.getSpriteData (10);
      sprites[11] = storage.getSpriteData (11);
      sprites[12] = storage.getSpriteData (12);
      sprites[13] = storage.getSpriteData (13);
      sprites[14] = storage.getSpriteData (14);
      sprites[15] = storage.getSpriteData (15);
      sprites[16] = storage.getSpriteData (16);
      sprites[17] = storage.getSpriteData (17);
      sprites[18] = storage.getSpriteData (18);
      

      // RGB_565 has no alpha channel, so the machine image loses any transparency. The mole and
      // scoreboard-frame sprites are stored as ARGB_4444, keeping 4 bits of alpha.
      sprites[3].convertToConfig(Bitmap.Config.RGB_565);
      sprites[4].convertToConfig(Bitmap.Config.ARGB_4444);
      sprites[5].convertToConfig(Bitmap.Config.ARGB_4444);
      sprites[17].convertToConfig(Bitmap.Config.ARGB_4444);
      sprites[18].convertToConfig(Bitmap.Config.ARGB_4444);
      
      // Load Scoreboard Resources
      icons = Storage.getScoreboardBitData("/07");      
      // The scoreboard digit fonts. Glyphs 0 to 9 are digits and glyph 10 is the separator drawn
      // before the time and the mole count.
      fontSmall = Storage.getScoreboardBitData("/08");      
      fontBig = Storage.getScoreboardBitData("/09");
      System.gc();
      
      moleAttack = Storage.getScoreboardBitData("/01");      
      moleHit = Storage.getScoreboardBitData("/02");
      moleMiss = Storage.getScoreboardBitData("/03");
      
      begin = 
      Storage.getScoreboardBitData("/05");      
      
      Screen.advanceProgress(progress);
      progressLeft -= progress;
      
      // The two- and three-argument loads take a range of frames from one resource. The good and
      // bad hit-hard animations both start at frame 0 of the same file, the bad one with fewer
      // frames, and the car, obstacle, track, finish line and crash images come from separate
      // ranges of another file.
      minigameHitHardAnimationGood = Storage.getScoreboardBitData("/10",0,5);
      minigameHitHardAnimationBad = Storage.getScoreboardBitData("/10",0,3);
      minigameHitHardGame = Storage.getScoreboardBitData("/10",5,7);
      minigameCarGameGood = Storage.getScoreboardBitData("/12");
      minigameCarGame_CAR = Storage.getScoreboardBitData("/11",0,3);
      minigameCarGame_OBS = Storage.getScoreboardBitData("/11",3,6);
      minigameCarGame_CRASH = Storage.getScoreboardBitData("/11",6+3,6+8);
      minigameCarGame_TRACK = Storage.getScoreboardBitData("/11",6,6+1);
      minigameCarGame_FINISH_LINE = Storage.getScoreboardBitData("/11",6+1,6+2);
      logo =  Storage.getScoreboardBitData("/18");
      
      Screen.advanceProgress(progress);
      
      waveComplete = Storage.getScoreboardBitData("/13");
      gameoverScoreboard = Storage.getScoreboardBitData("/14");
      minigameChanllengeWin = Storage.getScoreboardBitData("/15");
      minigameFroggerGame = Storage.getScoreboardBitData("/16");      
      tryAgain = Storage.getScoreboardBitData("/17");      
      
      Screen.advanceProgress(progress);
      progressLeft -= (progress+progress);

      System.gc();
      
      // Converts every frame of the first sprite font into a scoreboard bit image, enlarged by
      // extractImageData, so text can be drawn into scoreBoard.
      scoreboardFont = new byte[Text.spriteFonts[0].frameCount][][];
      for (int index=0; index < Text.spriteFonts[0].frameCount; index++)
      {
        scoreboardFont [index] = extractImageData (Text.spriteFonts[0], index, false, -1, true);
      }
      System.gc();
      scoreboardArrow = new byte[Screen.arrows.frameCount][][];
      for (int index = 0; index < Screen.arrows.frameCount; index++)
      {
        scoreboardArrow[index] = extractImageData (Screen.arrows, index, false, -1, true);
      }
      System.gc();
      System.gc();
      // Fetches the keyboard and title texts and precomputes their scoreboard line breaks at width
      // 62, the same width the help texts are drawn with.
      enterName = Text.getTextObject(16777246);
      System.gc();
      end = Text.getTextObject(16777249);
      Text.initScoreboardStringDimensions(16777249, 62);
      del = Text.getTextObject(65567);
      Text.initScoreboardStringDimensions(65567, 62);
      System.gc();
      titleEnterName = Text.getTextObject(16777245);
      titleEnterName.initScoreboardDimensions(62);
      Text.initScoreboardStringDimensions(16777249, 62);
      
      Screen.advanceProgress(progress);
      progressLeft -= progress;
    }
    
    // Sound ids 1 to 10 are the clips that the Simon note table refers to; Sound.play(id) in
    // updateMoles plays them as the sequence is shown.
    Sound.loadSound (1, R.raw.mus01_c1_101, 3);
    Sound.loadSound (2, R.raw.mus02_d1_102, 3);
    Sound.loadSound (3, R.raw.mus03_e1_103, 3);
    Sound.loadSound (4, R.raw.mus04_f1_104, 3);
    Sound.loadSound (5, R.raw.mus05_g1_105, 3);
    Sound.loadSound (6, R.raw.mus06_a1_106, 3);
    Sound.loadSound (7, R.raw.mus07_h1_107, 3);
    Sound.loadSound (8, R.raw.mus08_c2_108, 3);
    Sound.loadSound (9, R.raw.mus09_d2_109, 3);
    Sound.loadSound (10, R.raw.mus10_e2_110, 3);
 
    // These ids come from the MUSIC_* constants, so the playSfx calls elsewhere in the class find
    // them.
    Sound.loadSound (MUSIC_GOOD, R.raw.mus12_good, 1);
    Sound.loadSound (MUSIC_BAD, R.raw.mus13_bad, 1);
    Sound.loadSound (MUSIC_MINIGAME_START, R.raw.mus26_minigame_begin, 1);
    Sound.loadSound (MUSIC_MINIGAME_GOOD, R.raw.mus27_minigame_end_good, 1);
    Sound.loadSound (MUSIC_MINIGAME_BAD, R.raw.mus28_minigame_end_bad, 1);

    // Ids 14 to 22 are the three sounds for each of the three mallets in the order miss, hit,
    // helmet hit, followed by giggle, pickup and cork.
    Sound.loadSound (14, R.raw.sfx14_normal_no_hit, 3);
    // Only id 15 is guarded, so it is not loaded again when it is already present.
    if (Sound.isLoaded(15) == false)
    {
      Sound.loadSound(15, R.raw.sfx15_normal_hit, 3);
    }
    Sound.loadSound (16, R.raw.sfx16_normal_hit_helmet, 3);
    Sound.loadSound (17, R.raw.sfx17_bat_no_hit, 3);
    Sound.loadSound (18, R.raw.sfx18_bat_hit, 3);
    Sound.loadSound (19, R.raw.sfx19_bat_hit_helmet, 3);
    Sound.loadSound (20, R.raw.sfx20_power_no_hit, 3);
    Sound.loadSound (21, R.raw.sfx21_power_hit, 3);
    Sound.loadSound (22, R.raw.sfx22_power_hit_helmet, 3);
    Sound.loadSound (23, R.raw.sfx23_giddy, 3);
    Sound.loadSound (24, R.raw.sfx24_pickup, 3);
    Sound.loadSound (25, R.raw.sfx25_cork, 3);
    
    // Centres the machine horizontally, for example (480 - 400) / 2 = 40. The machine moves up 40
    // pixels when its image is taller than the screen.
    Screen.MACHINE_XPOS = ((Screen.width-sprites[3].getFrameWidth (1)) >> 1);
    Screen.MACHINE_YPOS = sprites[3].getFrameHeight (1) > Screen.height? -40 : 0;
    // The scoreboard sits at a fixed offset inside the machine image, so it follows the machine
    // position.
    Screen.SCOREBOARD_XPOS = Screen.MACHINE_XPOS+64;
    Screen.SCOREBOARD_YPOS = Screen.MACHINE_YPOS+142 ;
    
    // The order matters. initMoles needs the machine position set above, resetGame needs the moles
    // and the loaded images, and createEnterNameButtons needs the text objects.
    initGUI ();

    initMoles ();

    resetGame ();

    createEnterNameButtons();
    
    Screen.advanceProgress (progressLeft);
    
    Main.gameThread.showAd();
  }

  static void unloadResources ()
  {

  }

  /**
   * Row 0 is the normal mallet, row 1 the bat and row 2 the power mallet; see the malletData
   * field.
   */
  public Game ()
  {
    malletData = new int[][] {{2, 0, 0}, {1, 20, 16}, {1, -16, -10}};
  }

  /**
   * Registers one touch area for the whole screen above the bottom 50 pixels, then one per hole.
   * Each hole area is raised by a third of the hole height and made taller by the same amount, so
   * with a height of 57 it starts 19 pixels higher and is 76 pixels tall.
   */
  public static void addGameTouchButtons() {
    // Touches outside every hole area send key code -7.
    Screen.addTouchButton (0, 0, Screen.width, Screen.height - 50, -7, TouchButtons.BUTTON_TYPE_GAME);
    int tmpHeight;
    tmpHeight = holeHeight+(holeHeight/3);

    for (int i = 0; i < moles.length; i++) {
      // The +29 and +67 shift each hole rectangle from the hole's drawing position to its visible
      // place; a touch sends the hole's code from mapKeys.
      Screen.addTouchButton (moles[i][0]+29, moles[i][1]-(holeHeight/3)+67, holeWidth, tmpHeight, mapKeys[i], TouchButtons.BUTTON_TYPE_GAME);
    }
  }

  /**
   * With addNew, a new 0 or 1 answer is drawn for each hole. Without it, the answer is kept and
   * every hole is re-armed for another try. The picks are cleared in both cases.
   */
  private static void resetMasterMind (boolean addNew)
  {
    for (int index = 0; index < 5; index++)
    {
      if (addNew == true)
      {
        masterMoles[index] = Math.abs (random.nextInt())%2;
      }
      else
      {
        resetMole (index, true, true, false);
      }
      pickedMasterMoles[index] = -1;
    }
  }

	/**
	 * With newGame, the round either grows or, once it has reached the end of the current row,
	 * moves to a different row at difficulty + 3 notes. Without newGame, the same notes are
	 * replayed. Both paths restart the show phase, with every mole parked at -1 until its cue.
	 */
	private static void resetSimonSays(boolean newGame, boolean forceNewGame) {
		// 1000 is longer than any row, so the check below always chooses a new row.
		if (forceNewGame && newGame) {
			currentSequenceMax = 1000;
		}
		if (newGame) {
			// The do/while ends only when a row other than the current one comes up, so the table
			// must keep at least two rows.
			if (currentSequenceMax >= SIMON_SEQUENCE[currentSequence].length - 1) {
				int old = currentSequence;
				do {
					currentSequence = Math.abs(Screen.random.nextInt() % SIMON_SEQUENCE.length);
				} while (currentSequence == old);

				// A new row starts short: 3 notes on easy and 5 on hard.
				currentSequenceMax = ( difficulty + 3 );
			} else {
				// Grows by calcExtraMoles() plus difficulty. For example, 5 notes on hard with a
				// first extra of 1 gives 5 + 1 + 2 = 8.
				currentSequenceMax += calcExtraMoles() + difficulty;
			}

			// Caps the round at the row's last playable index. For example, a 15-note row with max
			// 12 and +3 is cut to 14, and the next new round then switches rows.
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

		// Simon mode uses fixed mole counts; the actual progress is tracked by the sequence
		// counters.
		molesLeft = 60;
		MAX_MOLES_IN_WAVE = 30;

		for (int i = 0; i < 5; i++) {
			// -1 keeps a hiding mole from rising by itself, so only the sequence code in
			// updateSimonSays brings moles up.
			moles[i][5] = -1;
		}
	}

	/**
	 * Puts the whole game back to the start of currentGameMode. Entity state, counters, moles,
	 * particles and the scoreboard are cleared, then one branch sets that mode's starting time,
	 * mole count and first scoreboard state.
	 */
	private static void resetGame() {
		game.reset();

		Screen.setSoftkeyLabel(0, -1);
		Screen.setSoftkeyLabel(1, -21);

		isPlayingCrashAnimation = false;
		isPlayingCrashAnimationDone = false;
		crashAnimationCount = 0;
		// Rewinds the game-over animation so the next game over plays from its first frame.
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

		// The highscore shown on the board comes from storage for this mode, separately from the
		// ten-entry tables.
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

		// Columns 2 to 10 are cleared; columns 0 and 1, the hole positions set by initMoles, are
		// kept.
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

		// Runs only while crate 0 has no direction yet. Each crate starts rising with a speed
		// drawn until it is at least 150, so speeds lie between 150 and 399 in 1/256 pixel per
		// update.
		if (froggerCrateState[0][0] == 0) {
			for (i = 0; i < froggerCrateState.length; i++) {
				froggerCrateState[i][0] = 1;
				froggerCrateState[i][1] = 0;
				while (froggerCrateState[i][2] < 150) {
					froggerCrateState[i][2] = Math.abs(Game.random
							.nextInt() % 400);
				}
			}
		}

		System.gc();

		// Same size as in loadResources (635 * 16 = 127 * 80), in case this runs first.
		if (scoreBoard == null) {
			scoreBoard = new int[635 * 16];
			scoreBoardState = new byte[635 * 16];
		}
		// A full wipe of the pixel and state arrays, not the alternating clear of clearScoreBoard.
		for (i = 0; i < scoreBoard.length; i++) {
			scoreBoard[i] = 0;
			scoreBoardState[i] = 0;
		}

		currentSequenceMax = 0;
		currentSequence = 0;
		currentSequenceCount = 0;
		currentPlayerSequenceCount = 0;

		// Classic starts with 40 seconds and 8 moles. The other modes follow with their own
		// values.
		if (currentGameMode == GAME_CLASSIC) {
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

			scoreboardState = SCOREBOARD_BEGIN;
		} else if (currentGameMode == GAME_CORK) {
			// The cork time shrinks with difficulty: 80, 74 or 68 seconds.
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

			for (i = 0; i < molesLeft; i++) {
				resetMole(i, true, false, false);
			}

			oldTime = -1;
			currentMiniGame = 0;

			scoreboardState = SCOREBOARD_BEGIN;
		} else if (currentGameMode == GAME_MASTER) {
			time = 50;
			// 8960 is 35.0 in 8-bit fixed point, the base from which calcNewTime gives later
			// master rounds their extra time.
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
				// Draws the hidden answer directly instead of calling resetMasterMind, which would
				// re-arm the moles a second time.
				masterMoles[i] = Math.abs(Game.random.nextInt()) % 2;
				pickedMasterMoles[i] = -1;
			}

			oldTime = -1;
			currentMiniGame = 0;

			scoreboardState = SCOREBOARD_BEGIN;
		} else if(currentGameMode == GAME_SIMON) {
			// Also clears the Simon counters and turns showSequence on. The lines below then
			// replace its row choice with a fresh random row and a length of difficulty + 3.
			resetSimonSays(true, true);

			time = 50;

			milli = 0;
			levelCompleted = false;
			gameover = false;
			minigame = false;
			masterTryAgain = false;
			showSequence = true;

			// The remainder lies between -9 and 9, so Math.abs gives a valid row index 0 to 9.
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
				moles[i][5] = -1;
			}

			oldTime = -1;
			currentMiniGame = 0;

			// Simon starts with the logo followed by the help text; the other modes start with the
			// BEGIN animation.
			scoreboardState = SCOREBOARD_LOGO_TO_HELP;
		}
		initCarMiniGame();
		// Starts the 12-second mole-attack clock at the moment of the reset.
		lastAttackTime = System.currentTimeMillis();
	}

	/**
	 * Reports only whether storage slot 0 holds data; the bytes are not interpreted.
	 */
	static boolean loadSavedGame() {

		byte[] loadedData = Storage.loadData(0);

		if (loadedData == null) {
			return false;
		}

		return true;
	}

	/**
	 * Writes four zero bytes to slot 0, which is enough for loadSavedGame to report true.
	 */
	private static void saveGame() {
		byte[] dataToSave = new byte[4];

		Storage.saveData(0, dataToSave, 0,
				dataToSave.length);
	}

	/**
	 * Resets the dialog mallet, shows the ad view and makes the game entity current through
	 * Screen.show.
	 */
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
		// Steps the lights, then either the name keyboard or the pause check, then the mode loop,
		// then a second pause check, and advances currentFrame last, so every modulo test within
		// one update sees the same frame number.
		updateLights();

		// Name entry replaces normal input, and both softkey labels are hidden while it runs.
		if (enterNameToHighScore) {
			updateEnterHighScoreMenu();

			Screen.setSoftkeyLabel(0, -1);
			Screen.setSoftkeyLabel(1, -1);
		} else {
			// Pause opens either from ENTER_PAUSE or the 0x400 key, never during game over; the
			// flag is cleared first so it opens once.
			if( ( is( ENTER_PAUSE) || ( Screen.getKeysClicked() & 0x400 ) != 0 ) && !gameover ) {
				set( ENTER_PAUSE, false);
				Screen.removeTouchButtons( TouchButtons.BUTTON_TYPE_GAME, 0 );

				Dialog.showPauseMenu();
				addGameTouchButtons();
				Screen.setSoftkeyLabel(0, -1);
				Screen.setSoftkeyLabel(1, -21);
			}
		}


		// Exactly one mode loop runs per update, chosen by currentGameMode.
		if (currentGameMode == GAME_CLASSIC) {
			updateClassic();
		} else if(currentGameMode == GAME_CORK) {
			updateCork();
		} else if(currentGameMode == GAME_MASTER) {
			updateMasterMind();
		} else if(currentGameMode == GAME_SIMON) {
			updateSimonSays();
		}

		// Checks the 0x400 key bit again after the mode loop. As in the first check, the game
		// touch buttons are removed before the pause menu and added back after it.
		if ( ( ( Screen.getKeysClicked() & 0x400 ) != 0 ) && !enterNameToHighScore && !gameover ) {
			Screen.removeTouchButtons( TouchButtons.BUTTON_TYPE_GAME, 0 );

			Dialog.showPauseMenu();
			addGameTouchButtons();
			Screen.setSoftkeyLabel(0, -1);
			Screen.setSoftkeyLabel(1, -21);
		}

		// Incremented after all logic, so the first update after a reset runs with the frame
		// number the previous update left.
		currentFrame++;
	}

	/**
	 * Draw order: background, machine, scoreboard, moles with their effects and mallet, then the
	 * lights over the machine, then the keyboard. When another entity is shown on top, the game is
	 * dimmed with half-transparent black instead of drawing the softkeys.
	 */
	public void paint(Graphics g) {
		// A solid blue fill behind the machine covers any screen area the machine image leaves
		// bare.
		g.setColor(0x024493);
		g.fillRect(Screen.left, Screen.top, Screen.right, Screen.bottom);

		sprites[3].getImageBoundingRect(1);
		sprites[3].paint(g, Screen.MACHINE_XPOS, Screen.MACHINE_YPOS, 1, 0);


		// The scoreboard goes before the moles so that mole sprites, particles and the mallet
		// overlap it.
		paintScoreBoard(g);
		paintMoles(g);
		paintLights(g);

		if (enterNameToHighScore) {
			paintEnterHighScoreMenu(g);
		}

		// Half-alpha black over the full screen dims the game while a dialog such as the pause
		// menu is the root entity.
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

	/**
	 * Each of the ten lights is centred on the matching reference point of the machine sprite,
	 * which is why lights[i] and refPoints[i] share an index.
	 */
	private void paintLights(Graphics g) {
		int halfLightWidth = sprites[16].getFrameWidth(1) / 2;
		int halfLightHeight = sprites[16].getFrameHeight(1) / 2;

		for (int i = 0; i < lights.length; i++) {
			if (lights[i]) {
				int offsetX = (sprites[3].refPoints[i][0] - halfLightWidth);
				int offsetY = (sprites[3].refPoints[i][1] - halfLightHeight);

				sprites[16].paint(g, Screen.MACHINE_XPOS
						+ offsetX, Screen.MACHINE_YPOS + offsetY, 1, 0);
			}
		}
	}

	/**
	 * Every fourth frame, toggles lightFrame and points lights at the matching row of the table
	 * chosen by lightState. lights refers to the table row itself rather than a copy.
	 */
	private void updateLights() {
		// At 4 frames per step the lights change state on frames 0, 4, 8 and so on.
		if (currentFrame % 4 == 0) {
			if (lightState == LIGHT_ON) {
				if (lightFrame == 0) {
					lightFrame = 1;
					lights = lightsOn[lightFrame];
				} else if (lightFrame == 1) {
					lightFrame = 0;
					lights = lightsOn[lightFrame];
				}
			} else if (lightState == LIGHT_STEP) {
				if (lightFrame == 0) {
					lightFrame = 1;
					lights = lightsStep[lightFrame];
				} else if (lightFrame == 1) {
					lightFrame = 0;
					lights = lightsStep[lightFrame];
				}
			} else if (lightState == LIGHT_FLASH) {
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

	/**
	 * Reads characters 0 to 29 from one text object, so the keyboard shows 30 letters in that
	 * text's order.
	 */
	private static final void initLetterArray() {
		for (int i = 0; i < 30; i++) {
			letters[i] = (Text.getTextObject(16777246))
			.getCharAt(i);
		}

		// add space
		spaceLetter[0] = Text.getChar(' ', 1);
	}

	/**
	 * Builds the 34 keyboard rectangles {x, y, width, height, flag}. There is a full-width name
	 * field, a 5-column letter grid of six rows, and a bottom row of space, delete and OK.
	 */
	private static void createEnterNameButtons() {
		initLetterArray();

		// Small-button screens use 41-pixel keys instead of 55.
		int currentButtonSize = 55;
		if (Screen.useSmallButtons) {
			currentButtonSize = 41;
		}

		// Spreads 5 keys over the width with 6 equal gaps. For example, on a 480-pixel screen with
		// 55-pixel keys each gap is (480 - 275) / 6 = 34.
		int currentStartX = ((Screen.width - (currentButtonSize * 5)) / 6);
		int currentY = 50;
		int currentMinSpaceX = currentStartX;
		// The vertical gap is two thirds of the horizontal one, 22 in that example, so each row is
		// 55 + 22 = 77 pixels below the previous one.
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
		// Keys 1 to 30 are the letters, 5 per row. In the 480-pixel example the columns sit at x =
		// 34, 123, 212, 301 and 390.
		for (int i = 1; i < 31; ++i) {
			// Every fifth key, before placing it, moves down one row and back to the left column.
			// The first letter row therefore sits one row below the name field, at y = 50 + 77.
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
		// Moves one more row down for the control keys.
		nextX = currentButtonSize + currentMinSpaceX;
		nextY += nextX;
		nextX = currentStartX;

		// Space spans two key widths plus one gap. In the example it starts at column 0 and is 144
		// wide.
		enterNameButtons[31][0] = nextX;
		enterNameButtons[31][1] = currentY + nextY;
		enterNameButtons[31][2] = (currentButtonSize * 2) + currentMinSpaceX;
		enterNameButtons[31][3] = currentButtonSize;
		enterNameButtons[31][4] = 1;
		enterNameButtonsText[31] = Text.getTextObject( 65568);
		enterNameButtonsText[31].initDimensions( 1, enterNameButtons[31][2]);

		// Skips two keys and two gaps, so delete starts at the third column (212 in the example)
		// and OK at the fifth (390).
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

		// On small screens the OK target extends to the lower right corner of the screen.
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

	/**
	 * Dims the game, then draws every keyboard button, including the name field at index 0, and
	 * shows the highlighted one as pressed.
	 */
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

	/**
	 * Handles one touch per update. While a touch is down, the button under it is highlighted.
	 * When the touch state changes to anything other than 1 or 2, that button acts: it appends a
	 * letter or a space, deletes the last character, or confirms. Confirming waits for the mallet
	 * animation before the score is saved and the game restarts.
	 */
	private void updateEnterHighScoreMenu() {
		// Once OK was accepted, only the mallet animation runs until it finishes. Then the score
		// is stored, and the game is reset and handed back.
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

		// Cleared every update, so the highlight disappears as soon as the finger leaves a button.
		highlightedButtonIndex = -1;
		// The loop starts at 1, so the name field at index 0 never reacts to touches.
		if (Screen.touchState != 0) {
			for (int i = 1; i < enterNameButtons.length; ++i) {
				// OK (33) also accepts touches anywhere in okRect; okRect holds -1 values when
				// small buttons are off.
				if (Entity.rectButtonContaining(enterNameButtons[i], Screen.touchCurrentX,
						Screen.touchCurrentY)
				|| (i == 33 && Entity.rectButtonContaining(okRect, Screen.touchCurrentX,
						Screen.touchCurrentY))) {
					// States 1 and 2 only highlight. Any other non-zero state makes the button
					// act, and Screen.touchConsumed then marks the touch as handled.
					if (Screen.touchState == 1 || Screen.touchState == 2) {
						highlightedButtonIndex = i;
					} else {
						Dialog.startMalletAnimation(Screen.touchCurrentX, Screen.touchCurrentY);

						// OK with an empty name is ignored, apart from the mallet animation.
						if (i == 33) {
							if (Game.currentHighScoreNameLength > 0) {
								Debug.println("OK: put name on highscore!");
								waitForMalletAnimation = true;
							}
						} else {
							// Delete shortens the name by one and rebuilds the name field text
							// from the remaining characters.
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
								// Space is accepted only after at least one character and while
								// fewer than 13 are stored, so a name cannot start with a space.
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
								// The first letter is always accepted; later letters only while
								// fewer than 13 characters are stored.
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
						// Recomputes the field layout after each change, because a new Text object
						// was created for the name field.
						Game.enterNameButtonsText[0].initDimensions(1, 0);

						Debug.println("currentHighScoreNameLength: "
								+ Game.currentHighScoreNameLength);

						Screen.touchConsumed();
					}
					// Stops at the first button under the finger, so overlapping rectangles cannot
					// both act.
					break;
				}
			}
		}

		// Runs every update so that a mallet animation started by a tap plays out while the player
		// keeps typing.
		Dialog.updateMalletAnimation();
	}

	static void initGUI() {
	}

	private static void showProgressBar(boolean show) {

	}

	static void paintGUI(Graphics g) {
	}

	/**
	 * Normal play stops after five corks are placed rather than after a mole count. Each branch
	 * handles one phase: play, minigame, wave end or game over. The wave end has three steps: the
	 * wave-complete animation, a switch back to the normal board, and then the conversion of
	 * remaining time into score before the next wave starts with 25 seconds added.
	 */
	private void updateCork() {
		if (!gameover && !levelCompleted && !minigame) {
			updateMallet();

			// Frame 30 is the first time the BEGIN animation is requested; later frames never
			// match again because currentFrame only grows.
			if (currentFrame == 30) scoreboardState = SCOREBOARD_BEGIN;
			updateScoreBoard();
			updateMoles();

			if (isMainGameRunning) {
				// A mole attack runs once 12 s have passed since lastAttackTime. -1 would mean the
				// clock is not running.
				if(System.currentTimeMillis() - lastAttackTime > 12000L && lastAttackTime != -1L){
					lastAttackTime = System.currentTimeMillis();
					runMoleAttack();
				}
				// A streak of hits resets after 1.75 s without a hit. updateMoles gives extra
				// score while the streak is above 4.
				if(System.currentTimeMillis() - lastHitTime > 1750L) hitCount = 0;
				// One second ticks only after more than 1000 ms, measured from the last tick, so
				// slow frames do not lose seconds.
				if (System.currentTimeMillis() - milli > 1000L) {
					time--;
					milli = System.currentTimeMillis();
					// The game ends on the tick that takes time from 0 to -1. time is clamped back
					// to 0 for display and the game-over music starts.
					if (time < 0) {
						time = 0;
						gameover = true;
						scoreboardState = SCOREBOARD_GAMEOVER;
						scoreboardAnimationDone = false;
						Sound.playSfx(MUSIC_BAD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
					}
				}
			}

			// The pickup mallet lasts while the counter is 0 or more. At -1 the normal mallet
			// returns.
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
			// Step 1: play the wave-complete animation. When it finishes, the scoreboard code sets
			// scoreboardAnimationCounter to 1.
			if (!scoreboardAnimationDone && scoreboardAnimationCounter == 0) {
				scoreboardState = SCOREBOARD_WAVE_COMPLETED;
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
				// Step 3 starts here. The block runs once per wave, because oldTime is -1 only
				// until it is set.
				if (oldTime == -1) {// Setup new round
					currentWave++;
					oldTime = time;
					// Cork waves grow by calcExtraMoles() + difficulty, for example 5 + 1 + 1 = 7
					// on normal.
					MAX_MOLES_IN_WAVE = MAX_MOLES_IN_WAVE + calcExtraMoles() + difficulty;
					molesLeft = MAX_MOLES_IN_WAVE;
					for (int i = 0; i < 5; i++) {
						resetMole(i, true, true, false);
					}
				}

				if (time > 0) {
					// Every sixth frame converts remaining time into score through getTimeBonus,
					// which drains time until it is 0 or below.
					if (currentFrame % 6 == 0){
						scoreboardAnimationCounterNoAnimation = 0;
						getTimeBonus();
					}
				}

				updateScore();
				updateMoles();
				updateMallet();

				// When the time is used up, the BEGIN animation plays on every second frame, then
				// the logo shows and the next wave starts.
				if (time <= 0) {
					if (!scoreboardAnimationDone){
						if(currentFrame % 2 == 0) scoreboardAnimationDone = playScoreBoardAnimation(begin, true, false, true);
					}
					else {
						scoreboardState = SCOREBOARD_LOGO;
						resetAnimationCounter(begin);
						scoreboardAnimationCounter = 0;
						scoreboardAnimationDone = false;
						activateCorkPickup = false;
						mayDropCork = false;
						// The next wave gets the time left before the bonus plus 25, so 30 seconds
						// left gives 55.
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

	/**
	 * Simon rounds run in phases. After the logo and help, the moles play a tune. The player must
	 * hit the holes in the same order, and updateMallet checks every hit against the tune. A
	 * completed round drains remaining time into score and starts a longer tune, and a wrong hit
	 * shows TRY AGAIN and replays the same one.
	 */
	private void updateSimonSays() {
		if (!gameover && !levelCompleted && !minigame && !showSequence && scoreboardState != SCOREBOARD_LOGO_TO_HELP) {
			updateMallet();
			// The player phase starts the timer here, because Simon has no BEGIN animation to set
			// isMainGameRunning.
			if(scoreboardState != SCOREBOARD_LOGO_TO_HELP) isMainGameRunning = true;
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
						scoreboardState = SCOREBOARD_GAMEOVER;
						scoreboardAnimationDone = false;
						Sound.playSfx(MUSIC_BAD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
					}
				}
			}

			// The same one-second countdown of the pickup mallet as in the other modes.
			if (currentMalletTime >= 0) {
				if (System.currentTimeMillis() - currentMalletTimeMilli > 1000L) {
					currentMalletTime--;
					currentMalletTimeMilli = System.currentTimeMillis();
				}
			} else {
				// Unlike the other modes, the fallback here is the bat mallet (1). updateMallet
				// checks Simon notes inside its mallet-1 branches.
				currentMallet = 1;
			}

			updateScore();
		} else if (scoreboardState == SCOREBOARD_LOGO_TO_HELP && !gameover) {
			updateScoreBoard();
		} else if (showSequence && !gameover) {
			// All notes have been shown. The player phase starts once the mole of the last note is
			// back down and parked at -1.
			if(currentSequenceCount >= currentSequenceMax){
				// The index expression goes from the sequence entry to the hole to the moles row.
				// For example, entry 1 gives hole 5 and moles[4].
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
				// One cue every 18 - currentWave frames, but never faster than every 2 frames, so
				// the tune speeds up over the waves. A pending forced cue is tried every frame.
				if(currentFrame % (18 - currentWave > 2 ? 18 - currentWave : 2) == 0 || forceMoleOntoScreen){
					// The cued mole can be used if it is parked and either fully down or on its
					// way down and no longer hittable. Otherwise the cue is retried on following
					// updates.
					if(moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][5] == -1
						&& ((moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][6] == 0 && moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][2] == 2) || moles[SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentSequenceCount]] - 1][2] == 0)){
						forceMoleOntoScreen = true;
						// A mole already going down is turned around. Halving its tick counter
						// lets it come back up from about its current height instead of from the
						// bottom.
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
			// A wrong hit. TRY AGAIN shows for 15 scoreboard steps, which updateScoreBoard counts
			// on every second frame.
			if(masterTryAgain){
				// While TRY AGAIN shows, every visible mole is sent down and parked so the replay
				// starts from empty holes.
				if(scoreboardAnimationCounter < 15){
					scoreboardState = SCOREBOARD_SIMON_TRY_AGAIN;
					updateMallet();
					updateMoles();
					updateScoreBoard();
					// Any mole still out is sent down and parked at -1.
					for(int i = 0; i < 5; i++) if(moles[i][2] != 0){
						moles[i][2] = 2;
						moles[i][5] = -1;
					}
				}else{
					// Replays the same tune and length, because newGame is false.
					resetSimonSays(false, false);
					levelCompleted = false;
					masterTryAgain = false;
					scoreboardAnimationDone = false;
					scoreboardAnimationCounter = 0;
					clearScoreBoard();
					scoreboardState = SCOREBOARD_SIMON_HELP;
					updateMallet();
					updateMoles();
					updateScoreBoard();
				}
			}else if (!scoreboardAnimationDone && scoreboardAnimationCounter == 0) {
				scoreboardState = SCOREBOARD_WAVE_COMPLETED;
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
				// Simon waves keep MAX_MOLES_IN_WAVE fixed; the tune length grows through
				// resetSimonSays instead.
				if (oldTime == -1) {// Setup new round
					oldTime = time;
					molesLeft = MAX_MOLES_IN_WAVE;
					currentWave++;
				}

				if (time > 0) {
					// Simon drains the time bonus every fourth frame, faster than the other modes.
					if (currentFrame % 4 == 0) getTimeBonus();
				}

				updateScore();
				updateMoles();
				updateMallet();

				if (time <= 0) {
					clearScoreBoard();
					scoreboardState = SCOREBOARD_SIMON_HELP;
					resetAnimationCounter(begin);
					scoreboardAnimationCounter = 0;
					scoreboardAnimationDone = false;
					// The next round's time is the saved time plus 7 plus a quarter of the tune
					// length. For example, 30 left with 8 notes gives 39.
					time = oldTime + 7 + currentSequenceMax / 4;
					oldTime = -1;
					levelCompleted = false;
					// newGame true lengthens the tune, or moves to another row once the current
					// one is fully used.
					resetSimonSays(true, false);
				}

				updateScoreBoard();
			}
		} else if (gameover) {
			updateGameover();
		}
	}

	/**
	 * Master rounds hide a 0 or 1 type at each hole. The player hits one mole at each hole, and
	 * updateMoles compares the picks with the answer once all holes are quiet. A full match ends
	 * the wave with a time bonus, and any mismatch shows the results and TRY AGAIN before the same
	 * answer is played again.
	 */
	private void updateMasterMind() {
		if (!gameover && !levelCompleted && !minigame) {
			updateMallet();
			// Cleared during play so that the next try-again can re-arm the moles exactly once.
			hasBeenRestarted = false;

			if (currentFrame == 30) scoreboardState = SCOREBOARD_BEGIN;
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
						scoreboardState = SCOREBOARD_GAMEOVER;
						scoreboardAnimationDone = false;
						Sound.playSfx(MUSIC_BAD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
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
				// The results and TRY AGAIN show for 30 scoreboard steps. paintResult tells the
				// scoreboard to draw the correct, wrong and unpicked icons.
				if (scoreboardAnimationCounter < 30){
					scoreboardState = SCOREBOARD_MASTER_TRY_AGAIN;
					updateMallet();
					updateMoles();
					updateScoreBoard();
					paintResult = true;
				}else{
					levelCompleted = false;
					masterTryAgain = false;
					scoreboardAnimationDone = false;
					scoreboardAnimationCounter = 0;
					scoreboardState = SCOREBOARD_INVERT;
					updateMallet();
					updateMoles();
					updateScoreBoard();
					// resetMasterMind(false) keeps the answer and re-arms the holes.
					// hasBeenRestarted keeps this from repeating on later updates.
					if(!hasBeenRestarted){
						resetMasterMind(false);
						hasBeenRestarted = true;
					}
				}
			}else if (!scoreboardAnimationDone && scoreboardAnimationCounter == 0) {
				scoreboardState = SCOREBOARD_WAVE_COMPLETED;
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
						scoreboardState = SCOREBOARD_LOGO;
						resetAnimationCounter(begin);
						scoreboardAnimationCounter = 0;
						scoreboardAnimationDone = false;
						// calcNewTime shrinks every round, but a new round never gets less than 8
						// seconds. On easy the sequence runs 29, 24, 20 and so on.
						int addTime = calcNewTime();
						if(addTime < 8) addTime = 8;
						time = oldTime + addTime;
						oldTime = -1;
						levelCompleted = false;
						// A new answer is drawn only when this round was not a replay.
						if(!hasBeenRestarted) resetMasterMind(true);
					}
				}
				updateScoreBoard();
			}
		} else if (gameover) {
			updateGameover();
		}
	}

	/**
	 * The standard mode: a fixed number of moles per wave, with mole attacks, streak bonuses and
	 * pickup minigames. It uses the same play, minigame, wave-end and game-over phases as
	 * updateCork.
	 */
	private void updateClassic() {
		if (!gameover && !levelCompleted && !minigame) {
			updateMallet();

			if (currentFrame == 30) scoreboardState = SCOREBOARD_BEGIN;
			updateScoreBoard();
			updateMoles();

			if (isMainGameRunning) {
				// A mole attack runs every 12 s, and the clock restarts after it.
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
						scoreboardState = SCOREBOARD_GAMEOVER;
						scoreboardAnimationDone = false;
						Sound.playSfx(MUSIC_BAD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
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
				scoreboardState = SCOREBOARD_WAVE_COMPLETED;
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
					// Classic waves grow by one more than cork waves: 8 becomes 8 + 1 + 1 + 1 = 11
					// on normal after the first wave.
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
						scoreboardState = SCOREBOARD_LOGO;
						resetAnimationCounter(begin);
						scoreboardAnimationCounter = 0;
						scoreboardAnimationDone = false;
						// The next wave gets 17, 15 or 13 seconds on top of the saved time,
						// depending on difficulty.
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

	/**
	 * Plays the game-over animation every fourth frame, then blinks the board ten times on every
	 * second frame. After that it opens the name keyboard if the score qualifies, otherwise waits
	 * for the sounds to end and restarts.
	 */
	private void updateGameover() {
		if (!enterNameToHighScore) {
			if (!scoreboardAnimationDone){
				// The board is cleared before each step so that frames of different sizes do not
				// leave pixels behind.
				if(currentFrame % 4 == 0){
					clearScoreBoard();
					scoreboardAnimationDone = playScoreBoardAnimation(gameoverScoreboard, true, false, true);
				}
			}else {
				// Ten inversions, an even number, so the board ends as it started.
				if(scoreboardAnimationCounter < 10){
					if(currentFrame % 2 == 0){
						scoreboardAnimationCounter++;
						invertScoreBoard();
					}
				}else {
					// Entering a name takes over input. The game touch buttons are removed, and
					// update() stops checking for pause.
					if (isScoreInHighscore()) {
						enterNameToHighScore = true;
						// Clears the stored touch position before the keyboard buttons start
						// reacting.
						Screen.touchCurrentX = 0;
						Screen.touchCurrentY = 0;
						Screen.removeTouchButtons(TouchButtons.BUTTON_TYPE_GAME, 0);
					} else if (Sound.isMusicPlaying() || Sound.isSoundPlaying()) {
						// Wait for the sound to finish
					} else {
						// Once no sound is playing, the game restarts directly without the
						// keyboard.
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

	/**
	 * Runs whichever minigame setMiniGame chose, then keeps the mallet, scoreboard and moles
	 * updating. Each game shows its help box first. Each ends through resetMiniGame and addBonus,
	 * with currentPickup on a win and 0 on a loss, which also makes the next mole giggle.
	 */
	private void updateMiniGame() {
		// Kept at the current time throughout, so no mole attack fires during a minigame or right
		// after it.
		lastAttackTime = System.currentTimeMillis();
		// Frogger: raise each of the five moles in turn, ducking under the crates. Reaching the
		// top of the last mole wins.
		if(currentMiniGame == 3) {
			scoreboardState = SCOREBOARD_MINIGAME_FROGGER;
			if(!showMinigameHelp) {
				// A key press starts the current mole sinking, but only when it is fully up and
				// still rising. The test (keys & ~6) accepts any clicked key bit other than 2 and
				// 4.
				if ((((Screen.getKeysClicked() & 0x2000000) != 0
					|| (Screen.getKeysClicked() & 0x100) != 0
					|| (Screen.getKeysClicked() & ~6) != 0)
						&& froggerMoleState[currentFroggerPos][0] == minigameFroggerGame.length -2
						&& currentFroggerState == 1))
				{
					// State 2 makes the mole sink; when it reaches frame 0, control passes to the
					// next mole.
					currentFroggerState = 2;
				}
			
				// Moles move one frame every second update.
				if(currentFrame % 2 == 0) {
					if(currentFroggerState == 1) {
						// Frame length-2 is the top. The mole stops there until the key is
						// pressed, unless it is the last mole, which wins.
						if(froggerMoleState[currentFroggerPos][0] < minigameFroggerGame.length -2) {
							froggerMoleState[currentFroggerPos][0]++;
						} else if(currentFroggerPos == froggerMoleState.length-1) {
							resetMiniGame();
							scoreboardState = SCOREBOARD_INVERT;
							addBonus(currentPickup);
							Sound.playSfx(MUSIC_MINIGAME_GOOD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
						}
					}
					if(currentFroggerState == 2) {
						if(froggerMoleState[currentFroggerPos][0] > 0) {
							froggerMoleState[currentFroggerPos][0]--;
						} else {
							// Control moves to the next mole and is clamped at the last one, which
							// is the winning position.
							currentFroggerPos++;
							// The clamp means a sink at the last mole hands control straight back
							// to it.
							if(currentFroggerPos >= froggerMoleState.length-1) {
								currentFroggerPos = froggerMoleState.length-1;
							}
							currentFroggerState = 1;
						}
					}
				}
				// Crates move up and down continuously, whatever the player does.
				for(int i = 0; i < froggerCrateState.length; i++) {
					if(froggerCrateState[i][0] == 1) {
						froggerCrateState[i][1] += froggerCrateState[i][2];
						// A crate rises to four fifths of its own height. For example, a 20-pixel
						// crate stops at 16 pixels, stored as 16 << 8, and turns around.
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
					// Only crate pos - 1, the one drawn over the current mole, can collide.
					if(currentFroggerPos-1 == i) {
						int startY = 57;
						// cratePos works out to 57 - rise + H/5 for crate height H, and molePos to
						// 57 + half the mole height - 3 per frame. With H = 20 and no rise,
						// cratePos is 61; a 30-pixel mole is safe at frame 0 (molePos 72) but
						// collides at frame 5 (molePos 57).
						int crateStartY = startY-(minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF);
						int cratePos = crateStartY-(froggerCrateState[i][1]>>8)+(minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF)+(minigameFroggerGame[minigameFroggerGame.length-1][1][1]&0xFF)/5;
						int molePos = startY+(minigameFroggerGame[0][1][1]&0xFF)/2-froggerMoleState[currentFroggerPos][0]*3;
				
						// A collision loses the game and makes the next returning mole giggle.
						if(cratePos+0 > molePos) {
							resetMiniGame();
							addBonus(0);
							scoreboardState = SCOREBOARD_INVERT;
							turnBackLaugh = true;
						}
					}
				}
				// The minigame timer counts down once per second; dropping below 0 loses.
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
			// Hit-hard: a marker bounces along a bar, and a key press while it is near the bar
			// centre wins.
			if(scoreboardAnimationCounter == 0) {
				scoreboardState = SCOREBOARD_MINIGAME_HIT_HARD_GAME;
				if(showMinigameHelp) {
					updateMiniGameHelp(1);
				} else {
					scoreboardAnimationDone = false;
					// The marker moves 5 pixels per update and reverses once its right end passes
					// the bar width or its left end goes below 0.
					minigameX += minigameVelX;
					// Compares the bar width with the marker's right edge.
					if(((minigameHitHardGame[0][1][0]&0xFF) < minigameX+(minigameHitHardGame[1][1][0]&0xFF)) || minigameX < 0) {
						minigameVelX *= -1;
					}
					// The winning window is 18 pixels either side of the bar centre, measured at
					// marker x + 5. For a 100-pixel bar that is minigameX from 28 to 62.
					if(minigameX+5 < (((minigameHitHardGame[0][1][0]&0xFF) >> 1)+18)
						&& (((minigameHitHardGame[0][1][0]&0xFF) >> 1)-18) < minigameX+5)
					{
						scoreboardAnimationDone = true;
					}
					// scoreboardAnimationDone here means the marker is inside the window on this
					// update.
					if((Screen.getKeysClicked() & 0x2000000) != 0
						|| (Screen.getKeysClicked() & 0x100) != 0
						|| (Screen.getKeysClicked() & ~6) != 0)
					{
						if(scoreboardAnimationDone) {
							clearScoreBoard();
							// A win adds 3, 2 or 1 seconds. The score is (minigameTime + 20) *
							// (difficulty + 1) * 79, for example 25 * 2 * 79 = 3950 with 5 seconds
							// left on normal.
							time += 3-Game.difficulty;
							// The win then plays its animation (counter 1) before addBonus hands
							// out the pickup.
							score += (minigameTime+20)*(Game.difficulty+1)*79;
							scoreboardState = SCOREBOARD_MINIGAME_HIT_HARD_GOOD;
							scoreboardAnimationCounter = 1;
							scoreboardAnimationDone = false;
							Sound.playSfx(MUSIC_MINIGAME_GOOD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
						} else {
							clearScoreBoard();
							addBonus(0);
							scoreboardState = SCOREBOARD_MINIGAME_HIT_HARD_BAD;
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
							scoreboardState = SCOREBOARD_MINIGAME_HIT_HARD_BAD;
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
				// When the win animation ends, the normal board returns and the pickup is applied.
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
				// When the loss animation ends, the board blinks and the next returning mole
				// giggles.
				if(scoreboardAnimationDone) {
					scoreboardState = SCOREBOARD_INVERT;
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
			// Car game: the start state sets up the race on its first scoreboard update, after
			// which this branch switches to the race.
			if(scoreboardAnimationCounter == 0) {
				scoreboardState = SCOREBOARD_MINIGAME_CAR_START;
				// updateScoreBoard's CAR_START branch sets the flag and clears the board.
				if(scoreboardAnimationDone) {
					scoreboardState = SCOREBOARD_MINIGAME_CAR_GAME;
					scoreboardAnimationCounter = 1;
					scoreboardAnimationDone = false;
					clearScoreBoard();
				}
			} else if(scoreboardAnimationCounter == 1){
				// During the race a key press switches lanes. Cars stream in from the right, and
				// reaching the finish line wins.
				if(showMinigameHelp) {
					updateMiniGameHelp(2);
				} else if(!isPlayingCrashAnimation) {
					if ((Screen.getKeysClicked() & 0x2000000) != 0
							|| (Screen.getKeysClicked() & 0x100) != 0
							|| (Screen.getKeysClicked() & ~6) != 0)
					{
						// A key flips the lane between 0 and 1.
						if(currentCarLane == 0) {
							currentCarLane = 1;
						} else {
							currentCarLane = 0;
						}
					}
					updateCarPos();
					// A collision starts the crash animation, which the scoreboard steps until it
					// sets isPlayingCrashAnimationDone.
					if(checkCollisions()) {
						isPlayingCrashAnimation = true;
						isPlayingCrashAnimationDone = false;
						crashAnimationCount = 0;
					}
					// Reaching the finish shows the win animation (phase 2) and plays the win
					// music.
					if(carGameDone()) {
						clearScoreBoard();
						scoreboardState = SCOREBOARD_MINIGAME_CAR_GOOD;
						scoreboardAnimationCounter = 2;
						scoreboardAnimationDone = false;
						minigameTime = 0;
						Sound.playSfx(MUSIC_MINIGAME_GOOD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
					}
				} else if(isPlayingCrashAnimationDone) {
					// After the crash animation the race is lost directly, without a separate loss
					// animation.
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
				// After the win animation, addBonus applies the pickup that started the minigame.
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
		// Keys are not used as hits here because updateMallet ignores them while minigame is set.
		// The moles and board keep animating.
		updateMallet();
		updateScoreBoard();
		updateMoles();
	}

	/**
	 * Moves the displayed score toward score by a quarter of the gap per update, or by 1 when the
	 * gap is below 4. For example, a 1000-point gap closes as 250, 187, 140 and so on.
	 */
	private void updateScore() {
		if(Game.score != Game.currentScore) {
			// The arithmetic shift rounds down, so any gap from 1 to 3 gives 0 and falls to the +1
			// step.
			int diff = (Game.score-Game.currentScore)>>2;
			if(diff > 0) {
				Game.currentScore += diff;
			} else {
				Game.currentScore++;
			}
		}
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

    /**
     * Every second frame, redraws the board for scoreboardState and sets the light pattern. Static
     * boards (mole count, sockets, score, time) are redrawn from scratch. Animated states step one
     * frame per call and switch to the next state when done. Everything stops while gameover is
     * set.
     */
    private void updateScoreBoard() {
		if (!gameover) {
			// Halving the rate gives every animation two frames per step.
			if (currentFrame % 2 == 0) {
				if (scoreboardState == SCOREBOARD_EMPTY) {
					// start screen
					lightState = LIGHT_ON;

				} else if (scoreboardState == SCOREBOARD_NORMAL_CLASSIC) {
					lightState = LIGHT_ON;

					// The normal boards clear and redraw completely each time, so no earlier
					// animation pixels remain.
					clearScoreBoard();

					int startX = 5;
					// Each crate icon on the upper row stands for 8 moles and the mole icons on
					// the lower row show the rest. For example, molesLeft 19 gives (19 - 1) / 8 =
					// 2 crates and (19 - 1) % 8 + 1 = 3 moles; molesLeft 8 gives no crate and 8
					// moles.
					int startY = 80 - ((icons[5][1][1] & 0xff) + 3) * 2 + 5;
					int i;
					for (i = 0; i < (molesLeft - 1) / 8; i++) {
						addPixelsToScoreBoard(icons[8][0], startX, startY, icons[8][1][0] & 0xff, icons[8][1][1] & 0xff);
						startX += (icons[5][1][0] & 0xff) + 2;
					}

					startX = 6;
					startY = 80 - ((icons[5][1][1] & 0xff) + 3);
					// With molesLeft 0, (0 - 1) % 8 is -1 in Java, so no mole icon is drawn.
					for (i = 0; i <= (molesLeft - 1) % 8; i++) {
						addPixelsToScoreBoard(icons[5][0], startX, startY, icons[5][1][0] & 0xff, icons[5][1][1] & 0xff);
						startX += (icons[5][1][0] & 0xff) + 2;
					}

					drawTimeScoreBoard(-1);

					drawScoreboard_score();
				} else if (scoreboardState == SCOREBOARD_NORMAL_CORK) {
					lightState = LIGHT_ON;

					clearScoreBoard();

					// Cork mode shows one socket per hole: holes 0 and 1 on the upper row and 2 to
					// 4 on the lower row, each drawn right to left 1.5 icon widths apart.
					int socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;

					// For a 10-pixel icon the upper row starts at 127 - 20 - 2 = 105; the lower
					// row below starts at 127 - 15 = 112.
					int startX = 127 - (icons[0][1][0] & 0xff) * 2 - (icons[0][1][0] & 0xff) / 4;
					int startY = (80 - ((icons[0][1][1] & 0xff) + 3) * 2) + 0;

					int i;
					for (i = 0; i < 2; i++) {
						// A cork sitting in place shows the complete icon, a cork about to fly
						// (state 4) the warning icon, and anything else an empty socket.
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

					// Recomputed with the same value for the lower row.
					socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;
					startX = 127 - socketWidth;
					startY = (80 - ((icons[0][1][1] & 0xff) + 3)) + 0;

					// Holes 2 to 4 fill the lower row.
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

					// Negative mole counts are drawn as 0.
					String tmp = molesLeft + "";
					if (molesLeft < 0) {
						tmp = "0";
					}
					int tmpIndex;
					for (i = 0; i < tmp.length(); i++) {
						// Each character is parsed as one digit and used as a glyph index, so the
						// value must not be negative.
						tmpIndex = Integer.parseInt("" + tmp.charAt(i));
						addPixelsToScoreBoard(fontSmall[tmpIndex][0], (fontSmall[0][1][0] & 0xff) - (fontSmall[tmpIndex][1][0] & 0xff) + startX, startY, fontSmall[tmpIndex][1][0] & 0xff, fontSmall[tmpIndex][1][1] & 0xff);
						startX += (fontSmall[0][1][0] & 0xff) + 3;
					}

					drawTimeScoreBoard(-1);

					// score
					startX = (127 - ((fontBig[0][1][0] & 0xff) + 2) * 9) >> 1;
					// This inline copy places the score at a quarter of the free height plus 3;
					// drawScoreboard_score uses two fifths instead.
					startY = (80 - (fontBig[0][1][1] & 0xff)) / 4 + 3;
					tmp = currentScore + "";
					// Pads to nine digits with zeros, for example 4200 as 000004200.
					for (i = 0; i < 9 - tmp.length(); i++) {
						addPixelsToScoreBoard(fontBig[0][0], startX, startY, fontBig[0][1][0] & 0xff, fontBig[0][1][1] & 0xff);
						startX += (fontBig[0][1][0] & 0xff) + 2;
					}
					for (i = 0; i < tmp.length(); i++) {
						tmpIndex = Integer.parseInt("" + tmp.charAt(i));
						// Each digit is centred in the width of the '0' glyph, so narrow digits
						// such as 1 do not shift the others.
						addPixelsToScoreBoard(fontBig[tmpIndex][0], (((fontBig[0][1][0] & 0xff) - (fontBig[tmpIndex][1][0] & 0xff)) >> 1) + startX, startY,
								fontBig[tmpIndex][1][0] & 0xff, fontBig[tmpIndex][1][1] & 0xff);
						startX += (fontBig[0][1][0] & 0xff) + 2;
					}

					// highscore
					tmp = currentHighscore + "";
					// The highscore goes in small digits across the top row at y 5.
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

				} else if (scoreboardState == SCOREBOARD_NORMAL_MASTERMIND) {
					// puzzle time
					lightState = LIGHT_ON;

					clearScoreBoard();

					// Master sockets show a completed icon for a correct pick, an error icon for a
					// wrong one and a question mark for a hole not yet hit.
					int socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;

					int startX = 127 - (icons[0][1][0] & 0xff) * 3;
					int startY = (80 - ((icons[0][1][1] & 0xff) + 3) * 2) + 0;

					int i;
					for (i = 0; i < 2; i++) {
						// -1 means the hole has not been hit this try.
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
					// The lower row is shifted so that its three sockets sit under the two upper
					// ones.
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
				} else if (scoreboardState == SCOREBOARD_MASTER_TRY_AGAIN) {
					lightState = LIGHT_STEP;
					clearScoreBoard();
					// puzzle failed
					int socketWidth = (icons[0][1][0] & 0xff) + (icons[0][1][0] & 0xff) / 2;

					int startX = 127 - (icons[0][1][0] & 0xff) * 3;
					int startY = (80 - ((icons[0][1][1] & 0xff) + 3) * 2) + 0;

					// The results show only after updateMasterMind has set paintResult for the
					// try-again phase.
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
					// Counts scoreboard steps so updateMasterMind can end the phase after 30.
					scoreboardAnimationCounter++;

				} else if (scoreboardState == SCOREBOARD_NORMAL_SIMONSAYS) {
					lightState = LIGHT_ON;

					clearScoreBoard();

					int startX = 5;
					int startY = 80 - ((icons[5][1][1] & 0xff) + 3) * 2 + 5;
					int i;
					// Remaining notes shown as crates of 8 and single mole icons; 8 remaining
					// notes show one crate and no single mole.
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
				} else if (scoreboardState == SCOREBOARD_SIMON_TRY_AGAIN) {
					// puzzle failed
					lightState = LIGHT_STEP;

					clearScoreBoard();

					int startY = 13;
					int startX = (127 - (tryAgain[0][1][0] & 0xff)) >> 1;
					addPixelsToScoreBoard(tryAgain[0][0], startX, startY, tryAgain[0][1][0] & 0xff, tryAgain[0][1][1] & 0xff);
					// Counts scoreboard steps so updateSimonSays can end the phase after 15.
					scoreboardAnimationCounter++;
				} else if (scoreboardState == SCOREBOARD_BEGIN) {
					lightState = LIGHT_FLASH;
					// BEGIN: the begin animation, then an upward and downward wipe, then the logo.
					// The main timer starts only here.
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(begin, true, false, true);
					} else {
						// Flag 3 runs both the upward and the downward wall at 6 * 2 = 12 rows per
						// call. wipeCount reaches 84 after seven calls, so the eighth call ends
						// the wipe.
						if (scoreboardWipe(3, false, 6, 2)) {
							clearScoreBoard();
							scoreboardState = SCOREBOARD_LOGO;

							scoreboardState = SCOREBOARD_LOGO;
							resetAnimationCounter(begin);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
							// Starting the timer here means classic, cork and master do not count
							// down during the intro.
							isMainGameRunning = true;
						}
					}
				} else if (scoreboardState == SCOREBOARD_HIT) {
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(moleHit, true, false, true);
					} else {
						// Four inversions, an even number, so the hit animation is shown back in
						// its normal colours before the normal board returns.
						if (scoreboardAnimationCounter++ < 4) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(moleHit);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == SCOREBOARD_MISS) {
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(moleMiss, true, false, true);
					} else {
						// Three inversions here; the normal board that follows is redrawn from
						// scratch anyway.
						if (scoreboardAnimationCounter++ < 3) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(moleMiss);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == SCOREBOARD_LOGO) {
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(logo, true, false, true);
					} else {
						// The logo blinks six times before the normal board returns.
						if (scoreboardAnimationCounter++ < 6) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(logo);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == SCOREBOARD_LOGO_TO_HELP) {
					lightState = LIGHT_STEP;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(logo, true, false, true);
					} else {
						if (scoreboardAnimationCounter++ < 6) {
							invertScoreBoard();
						} else {
							scoreboardState = SCOREBOARD_SIMON_HELP;
							resetAnimationCounter(logo);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
							// After the logo and a blink, Simon shows its help text and turns the
							// show phase on, so the tune starts playing.
							showSequence = true;
						}
					}
				} else if (scoreboardState == SCOREBOARD_MOLE_ATTACK) {
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(moleAttack, true, false, true);
					} else {
						// A mole attack blinks ten times, longer than the other messages.
						if (scoreboardAnimationCounter++ < 10) {
							invertScoreBoard();
						} else {
							scoreboardState = getNormalScoreboard();
							resetAnimationCounter(moleAttack);
							scoreboardAnimationCounter = 0;
							scoreboardAnimationDone = false;
						}
					}
				} else if (scoreboardState == SCOREBOARD_INVERT) {
					lightState = LIGHT_FLASH;
					// A plain blink of eight inversions, used after minigames and replays, then
					// the normal board.
					if (scoreboardAnimationCounter++ < 8) {
						invertScoreBoard();
					} else {
						scoreboardAnimationCounter = 0;
						scoreboardState = getNormalScoreboard();
					}
				} else if (scoreboardState == SCOREBOARD_MINIGAME_HIT_HARD_GAME) {
					if (!gameover) {
						lightState = LIGHT_STEP;
						clearScoreBoard();
						drawTimeScoreBoard(minigameTime);

						// The bar is centred on the board. The marker is drawn above it at
						// minigameX, with a 2-pixel gap.
						int x = (127 - (minigameHitHardGame[0][1][0] & 0xff)) >> 1;
						int y = (80 - (minigameHitHardGame[0][1][1] & 0xff)) >> 1;
						addPixelsToScoreBoard(minigameHitHardGame[0][0], x, y, minigameHitHardGame[0][1][0] & 0xff, minigameHitHardGame[0][1][1] & 0xff);
						// Places the marker just above the bar.
						y -= (minigameHitHardGame[1][1][1] & 0xff) + 2;
						addPixelsToScoreBoard(minigameHitHardGame[1][0], minigameX + x, y, minigameHitHardGame[1][1][0] & 0xff, minigameHitHardGame[1][1][1] & 0xff);

						if (showMinigameHelp) {
							drawMiniGameHelp(47);
						}
					}
				} else if (scoreboardState == SCOREBOARD_MINIGAME_HIT_HARD_GOOD) {
					// hit-hard minigame won
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(minigameHitHardAnimationGood, true, false, true);
					}
				} else if (scoreboardState == SCOREBOARD_MINIGAME_HIT_HARD_BAD) {
					// hit-hard minigame lost
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						scoreboardAnimationDone = playScoreBoardAnimation(minigameHitHardAnimationBad, true, false, true);
					}
				} else if (scoreboardState == SCOREBOARD_MINIGAME_CAR_START) {
					// car game
					lightState = LIGHT_STEP;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						// The race is set up once, when the start state is first drawn;
						// updateMiniGame sees the flag and starts the race.
						scoreboardAnimationDone = true;
						initCarMiniGame();
					} else {
						clearScoreBoard();
					}

				} else if (scoreboardState == SCOREBOARD_MINIGAME_CAR_GAME) {
					// play the car game
					lightState = LIGHT_STEP;
					clearScoreBoard();
					addPixelsToScoreBoard(minigameCarGame_TRACK[0][0], 0, 0, minigameCarGame_TRACK[0][1][0] & 0xFF,
							minigameCarGame_TRACK[0][1][1] & 0xFF);
					// Scrolls the finish line in from the right as carCurrentDist grows.
					addPixelsToScoreBoard(minigameCarGame_FINISH_LINE[0][0], carMaxDist - carCurrentDist, 0,
							minigameCarGame_FINISH_LINE[0][1][0] & 0xFF, minigameCarGame_FINISH_LINE[0][1][1] & 0xFF);

					if (isPlayingCrashAnimation) {
						lightState = LIGHT_FLASH;
						// The crash is drawn at x = carSize, in the player's lane.
						int xpos = carSize;
						int ypos;
						if (currentCarLane == 0) {
							ypos = 0;
						} else {
							ypos = 80 - (minigameCarGame_CRASH[0][1][1] & 0xFF);
						}
						addPixelsToScoreBoard(minigameCarGame_CRASH[crashAnimationCount][0], xpos, ypos,
								minigameCarGame_CRASH[0][1][0] & 0xFF, minigameCarGame_CRASH[0][1][1] & 0xFF);
						// Post-increment: the animation is done after the frame at index length -
						// 2 has been shown.
						if (crashAnimationCount++ >= minigameCarGame_CRASH.length - 2) {
							isPlayingCrashAnimationDone = true;
						}
					} else {
						if (currentCarLane == 0) {
							// The player car cycles through three frames by currentFrame % 3 and
							// sits at x 0.
							addPixelsToScoreBoard(minigameCarGame_CAR[currentFrame % 3][0], 0, 10,
									minigameCarGame_CAR[0][1][0] & 0xFF, minigameCarGame_CAR[0][1][1] & 0xFF);
						} else if (currentCarLane == 1) {
							addPixelsToScoreBoard(minigameCarGame_CAR[currentFrame % 3][0], 0,
									(80 - ((minigameCarGame_CAR[0][1][1] + 10) & 0xFF)), minigameCarGame_CAR[0][1][0] & 0xFF,
									minigameCarGame_CAR[0][1][1] & 0xFF);
						}

						// Obstacles in lane -1 are free slots and are not drawn. Adding i to the
						// frame number keeps the obstacles out of step with each other.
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

				} else if (scoreboardState == SCOREBOARD_MINIGAME_CAR_GOOD) {
					// car game won
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						if (currentFrame % 4 == 0) {
							scoreboardAnimationDone = playScoreBoardAnimation(minigameCarGameGood, true, false, true);
						}
					}
				} else if (scoreboardState == SCOREBOARD_WAVE_COMPLETED) {
					// wave complete
					lightState = LIGHT_FLASH;
					// When the animation is done, setting the counter to 1 tells the mode loop to
					// move to its next step.
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(waveComplete, true, false, true);
					} else {
						resetAnimationCounter(waveComplete);
						// The counter is set on every step after the animation finishes, until the
						// mode loop reads it.
						scoreboardAnimationCounter = 1;
					}
				} else if (scoreboardState == SCOREBOARD_GAMEOVER) {
					// gameover
					lightState = LIGHT_STEP;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(gameoverScoreboard, true, false, true);
					}
				} else if (scoreboardState == SCOREBOARD_WON_MINIGAME_TIME) {
					// challenge won
					lightState = LIGHT_FLASH;
					if (!scoreboardAnimationDone) {
						clearScoreBoard();
						scoreboardAnimationDone = playScoreBoardAnimation(minigameChanllengeWin, true, false, true);
					} else {
						// Shown after a won time pickup, then the normal board returns.
						resetAnimationCounter(minigameChanllengeWin);
						scoreboardAnimationDone = false;
						scoreboardState = getNormalScoreboard();
					}

				} else if (scoreboardState == SCOREBOARD_MINIGAME_FROGGER) {
					// frogger
					lightState = LIGHT_STEP;

					clearScoreBoard();

					// diff centres the crate image over a mole: half the width difference between
					// the top mole frame and the crate.
					final int diff = ((minigameFroggerGame[minigameFroggerGame.length - 2][1][0] & 0xFF)
							- (minigameFroggerGame[minigameFroggerGame.length - 1][1][0] & 0xFF)) / 2;

					int startX = 0;
					int startY = 57;

					int crateStartY = startY - (minigameFroggerGame[minigameFroggerGame.length - 1][1][1] & 0xFF);

					for (int i = 0; i < froggerMoleState.length; i++) {
						// Only the three middle moles have a crate above them; mole i uses crate i
						// - 1, which is the index the collision test uses.
						if (!(i == 0 || i == froggerMoleState.length - 1)) {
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

					// The top 16 rows are cleared and a 2-row line is drawn at y 16, then the time
					// is drawn into the cleared strip.
					removePixelsFromScoreBoard(0, 0, 127, 16);
					forcePixelsOnScoreBoard(0, 16, 127, 2);

					drawTimeScoreBoard(minigameTime);

					if (showMinigameHelp) {
						drawMiniGameHelp(45);
					}
				} else if (scoreboardState == SCOREBOARD_SIMON_HELP) {
					// show sequence
					lightState = LIGHT_STEP;

					clearScoreBoard();
					// text wrap
					Text tmp = Text.getTextObject(16777260);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777260, 62);
					// Centres the wrapped help text vertically. For example, 3 lines of a 12-pixel
					// font start at (80 - 36) / 2 = 22.
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == SCOREBOARD_MASTER_HELP) {
					lightState = LIGHT_STEP;

					Text tmp = Text.getTextObject(16777259);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777259, 62);
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == SCOREBOARD_CORK_HELP) {
					lightState = LIGHT_STEP;

					Text tmp = Text.getTextObject(16777258);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777258, 62);
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == SCOREBOARD_NORMAL_HELP) {
					lightState = LIGHT_STEP;

					Text tmp = Text.getTextObject(16777257);
					tmp.initScoreboardDimensions(62);
					Text.initScoreboardStringDimensions(16777257, 62);
					int ypos = ((80 - tmp.lineCount * (Text.getScoreboardFontHeight())) >> 1);
					tmp.drawScoreboardText(2, ypos, true, 62);
				} else if (scoreboardState == SCOREBOARD_PAUSE) {
					// pause menu
					lightState = LIGHT_STEP;

					clearScoreBoard();
					
					// The pause board shows the selected menu item centred between moving arrows.
					Text tmp = Text.getTextObject(Dialog.PAUSE_MENU[currentPauseItem]);
					int ypos = ((80 - Text.getScoreboardFontHeight()) >> 1);
					tmp.initScoreboardDimensions(0);
					// Text widths are doubled here to match the size they are drawn at on the
					// board.
					drawScoreboardArrows(tmp.getScoreBoardPixelWidth() * 2 + 3, ypos);
					tmp.drawScoreboardText(2, ypos + 4, true, 123);

				} else if (scoreboardState == SCOREBOARD_OPTIONS) {
					// options menu
					lightState = LIGHT_STEP;

					clearScoreBoard();

					// Item 0 shows the sound option and any other item shows vibration, each with
					// its on or off text.
					Text onOff = Text.getTextObject(Dialog.ON_OFF[Storage.isOptionOn((currentSubPauseItem == 0 ? Storage.OPTION_SOUND : Storage.OPTION_VIBRATION)) ? 0 : 1]);
					onOff.initScoreboardDimensions(0);
					Text tmp = Text.getTextObject(Dialog.OPTIONS_MENU[currentSubPauseItem]);
					tmp.initScoreboardDimensions(0);
					// Centres the label, a 10-pixel gap and the on/off text together: (127 - 2 *
					// label - 2 * value - 10) / 2.
					int textX = (127 - (tmp.getScoreBoardPixelWidth() * 2) - (onOff.getScoreBoardPixelWidth() * 2)
							- 10) >> 1;
					tmp.drawScoreboardText(textX, ((80 - Text.getScoreboardFontHeight()) >> 1) + 4, false, 123);
					drawScoreboardArrows(tmp.getScoreBoardPixelWidth() * 2 + 10 + onOff.getScoreBoardPixelWidth() * 2 + 3,
							(80 - Text.getScoreboardFontHeight()) >> 1);
					textX += tmp.getScoreBoardPixelWidth() * 2 + 10;
					onOff.drawScoreboardText(textX, ((80 - Text.getScoreboardFontHeight()) >> 1) + 4, false, 123);
				} else if (scoreboardState == SCOREBOARD_ENTER_NAME) {
					clearScoreBoard();
				}
			}
			// Runs on every update while the game is on, not only on the frames that redraw.
			if (!gameover) {
				updateScoreBoardPixels();
			}
		}
	}

    /**
     * The frame pointer lives in the header of frame 0, byte [0][1][2]. The shared first-frame
     * hold counter is reset too, so rewinding any animation also restarts the hold of the one
     * currently playing.
     */
    public static void resetAnimationCounter(byte img[][][]) {
    	if(img != null) {
    		// Rewinds by zeroing the frame pointer in the frame 0 header; the image data is not
    		// touched.
    		img[0][1][2]  = 0;
    		holdFirstFrame = 0;
    	}
    }

    /**
     * Advances a scoreboard animation by one frame per call, erasing the previous frame's
     * rectangle and drawing the new frame centred. It returns false while frames remain and true
     * once the end is reached. With holdFirstAnimation, frame 0 stays for five calls. A 5-frame
     * animation therefore shows frame 0 on calls 1 to 5 and frames 1 to 4 on calls 6 to 9, and
     * returns true from call 10.
     */
    private boolean playScoreBoardAnimation(byte img[][][], boolean holdLastFrame, boolean revers, boolean holdFirstAnimation)  {
    	int x,y;
    	boolean retVal = true;

		// A missing image counts as finished, so callers move on.
		if(img == null)
			return true;
    	
    	// Forward play uses frame pointers 0 up to the frame count kept in header byte [3].
    	if(!revers) {
			if(img[0][1][2] < img[0][1][3]) { //if reccurent frame number < final frame number
	    		//clear and remove old pixels first
				if(img[0][1][2] > 0) {
					// Centres the frame drawn last on the 127x80 board; e.g. width 61 gives x = 33
					// and height 40 gives y = 20.
					x = (127 - (img[img[0][1][2] - 1][1][0] & 0xFF)) >> 1;
		    		y = (80 - (img[img[0][1][2] - 1][1][1] & 0xFF)) >> 1; 
		    		
		    		removePixelsFromScoreBoard(x,y,img[img[0][1][2] - 1][1][0] & 0xFF, img[img[0][1][2] - 1][1][1] & 0xFF);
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
				

				// Frame 0 stays while holdFirstFrame counts 0 to 3. From the fifth call the
				// pointer advances.
				if (holdFirstFrame > 3 || !holdFirstAnimation)
					img[0][1][2]++;
				else
					holdFirstFrame++;
								
	    		// Still playing.
	    		retVal = false;

	    	} else {
	    		// At the end, a held animation keeps redrawing its last frame and reports true on
	    		// every call.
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
					
					// A looping animation rewinds to frame 0, draws it again and reports one
					// completed pass.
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
    		// Reverse play steps the pointer down, drawing each earlier frame, until frame 0 is
    		// reached.
    		if(img[0][1][2] > 0) { 
    			
				if(img[0][1][2] < img[0][1][3] - 1) { //if reccurent frame number < final frame number - 1

		    		//clear old pixels first
		    		
					x = (127 - (img[img[0][1][2]][1][0] & 0xFF)) >> 1;
		    		y = (80 - (img[img[0][1][2]][1][1] & 0xFF)) >> 1; 

		    		removePixelsFromScoreBoard(x,y,img[img[0][1][2]][1][0] & 0xFF, img[img[0][1][2]][1][1] & 0xFF);
	    		}

    			// After the decrement the pointer can reach -1; the else branch below then draws
    			// frame 0.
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
     * Scans back from lastUpdateIndex to the nearest pixel whose state is above 1 and stores that
     * index as the new upper bound. Returns 0 when none is found.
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
     * Scans forward from firstUpdateIndex to the first pixel whose state is above 1 and stores it
     * as the new lower bound. Returns the last index when none is found.
     */
    private static int findNewFirstIndex() {
    	for(int i = firstUpdateIndex; i < scoreBoardState.length; i++) {
    		if(scoreBoardState[i] > 1) {
    			return firstUpdateIndex = i;
    		}
    	}

    	return firstUpdateIndex = scoreBoardState.length - 1;
    }

    /**
     * Sets the lit bits of a 1-bit image into scoreBoard at (x, y). Unset bits leave the board as
     * it is, so images overlay earlier content instead of replacing it. Bits are packed row-major,
     * eight per byte, least significant bit first, and the row width comes from width.
     */
    public static void addPixelsToScoreBoard(byte pixel[], int x, int y, int width, int height) {

    	// rowOffset is the board index of row y. A 127-pixel board row equals one scoreboard line.
    	int p, indeks, rowOffset = y * 127, updatePos;
    	
    	for(int i = 0; i < pixel.length; i++) {
    		// Bytes with no bits set are skipped.
    		if(pixel[i] != 0)
    			for(p=0; p < 8; p++) 
    				if((pixel[i] & (1 << p)) != 0) {
    					// Bit p of byte i is image pixel i * 8 + p. For example, byte 2 bit 3 is
    					// pixel 19, which is column 9 and row 1 of a 10-pixel-wide image.
    					indeks = p + i*8;
    					// Keeps columns 1 to 126, so pixels that would fall off either side are
    					// dropped instead of wrapping into the next row.
    					if((indeks % width) + x > 0 && (indeks % width) + x < 127) {
	    					updatePos = (indeks % width) + x + ((indeks / width) * 127) + rowOffset;
	    					// Continuing the example at x 5, y 3: 9 + 5 + (1 + 3) * 127 = 522.
	    					// Indices past the end of the board are dropped.
	    					if(updatePos > 0 && updatePos < scoreBoard.length) {
	    						scoreBoard[updatePos] = 0xFFEB85;
	    					}
    					}
    				}
    	}
        
    	// Tells the drawing side that the board changed.
    	forceRepaintScoreBoard = true;
    }

    /**
     * Clears a width-by-height rectangle at (x, y) using the same index arithmetic as
     * addPixelsToScoreBoard. Only the board bounds are checked, not the column range.
     */
    private static void removePixelsFromScoreBoard(int x, int y, int width, int height) {
    	int length = width * height, updatePos, rowOffset = y * 127;

    	for(int i = 0; i < length; i++) {
    		// Pixel i of the rectangle is column i % width and row i / width.
    		updatePos = (i % width) + x + ((i / width) * 127) + rowOffset;
    		if(updatePos > 0 && updatePos < scoreBoard.length) {
    			scoreBoard[updatePos] = 0;
    		}	
    	}
        
    	forceRepaintScoreBoard = true;
    }

    /**
     * Lights every pixel of a rectangle; used for wipe walls, help borders and the frogger line.
     */
    private static void forcePixelsOnScoreBoard(int x, int y, int width, int height) {
    	int length = width * height, updatePos, rowOffset = y * 127;

    	for(int i = 0; i < length; i++) {
    		updatePos = (i % width) + x + ((i / width) * 127) + rowOffset;
    		if(updatePos > 0 && updatePos < scoreBoard.length) {
    			scoreBoard[updatePos] = 0xFFEB85;
    		}	
    	}
    	
    	forceRepaintScoreBoard = true;
    }

    /**
     * Swaps lit and dark for every pixel. Any non-zero colour becomes 0 and 0 becomes the lit
     * colour, so two calls restore a board drawn only in that colour. The blink loops use this.
     */
    private void invertScoreBoard() {
    	
    	// Marks the whole board as changed.
    	firstUpdateIndex = 0;
    	lastUpdateIndex = scoreBoardState.length - 1;
    	
    	for(int i = 0; i < scoreBoardState.length; i++) {
    		
    		//pixel is on, so make off
    		if(scoreBoard[i] != 0) {

        		scoreBoard[i] = 0;

    		} else {
    			
        		//pixel is off, so make on
    			scoreBoard[i] = 0xFFEB85;
    			
    		}

    	}
    	
    }

    /**
     * Moves a solid wall across the board, one step per call. Flag bits choose the direction: 1
     * up, 2 down, 4 right, 8 left. The wall can erase what lies behind it, and a trailing line
     * follows at speeds above 3. It returns true and clears the board when the wall has left the
     * board.
     */
    private boolean scoreboardWipe(int scrollDirectionFlag, boolean eraseScoreBoard, int speed, int multiplierCount) {
    	
    	// The upward wall is 7 rows at 80 - (wipeCount + 7). With wipeCount 12 it covers rows 61
    	// to 67.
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
    		
    		// 83 is the 80 board rows plus the wall, so the wall has fully left the board.
    		if (wipeCount > 83) {
    			wipeCount = 0;
    			clearScoreBoard();
    			return true;
    		}
    	} 
    	
    	// With flags 1 and 2 both set, the up section has already returned before this point once
    	// the count passes 83.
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
    	
    	// The sideways walls are 3 columns wide and finish after 130, the 127 columns plus the
    	// wall.
    	if((scrollDirectionFlag & 4) == 4) { // moves right
    		
    		//erase the columns behind the wall
    		if(wipeCount > 3 && eraseScoreBoard) {
    			removePixelsFromScoreBoard(wipeCount - 3, 0, speed, 80);
    		}
    		
    		//wall
    		forcePixelsOnScoreBoard(wipeCount + 3, 0, 3, 80);
    		
    		// Finishes once past 130.
    		if (wipeCount > 130) {
    			wipeCount = 0;
    			clearScoreBoard();
    			return true;
    		}
    	}
    	
    	// Mirrors the rightward wall: same width and same end count, moving from column 127
    	// leftward.
    	if((scrollDirectionFlag & 8) == 8) { // moves left
    		
    		//erase the columns behind the wall
    		if(wipeCount > 3 && eraseScoreBoard) {
    			removePixelsFromScoreBoard(127 - wipeCount + 3 - speed, 0, speed, 80);
    		}
    		
    		//wall, the mirror image of the one that moves right
    		forcePixelsOnScoreBoard(127 - wipeCount - 6, 0, 3, 80);
    		
    		if (wipeCount > 130) {
    			wipeCount = 0;
    			clearScoreBoard();
    			return true;
    		}
    	}
    	
    	
    	// Advances after drawing, so the first call draws the walls at their starting position.
    	wipeCount += speed * multiplierCount;

		return false;
    }

    /**
     * Turns off every lit pixel, except that index 0 is skipped on every second call because the
     * start point alternates between 0 and 1.
     */
    private void clearScoreBoard() {

    	// Toggles the start point between 0 and 1.
    	if(clearScoreBoardStartpoint == 0)
    		clearScoreBoardStartpoint = 1;
    	else
    		clearScoreBoardStartpoint = 0;
    	
    	// Only pixels that are lit are written.
    	for (int i = clearScoreBoardStartpoint; i < scoreBoard.length; i++)
    		 if(scoreBoard[i] != 0)
    			 scoreBoard[i] = 0;
    	
    		forceRepaintScoreBoard = true;
    }

    /**
     * Converts one sprite frame into a scoreboard bit image, trimmed to the frame's bounding box,
     * with a header of {width, height, current frame 0, frame count}. The count is the sprite's
     * frameCount unless forcedFrameCount is given. Frames are addressed from 1, hence subAni + 1.
     */
    private static byte[][] extractImageData(SpriteResource n, int subAni, boolean imageDestructable, int forcedFrameCount, boolean makeItBigger) {
    	
	   	//read image data	   	
		short box[] = n.getImageBoundingRect(subAni + 1); 
		// Slot 0 is the pixel mask and slot 1 the header.
		byte imgData[][] = new byte[2][];
		
		// A destructible image gets six slots; only the first two are filled here.
		if(imageDestructable)
			imgData = new byte[6][];		
		
		// The enlarged conversion is used for the font and arrow images.
		if (makeItBigger) {
			int[] data = n.getPixels(subAni+1, box[0], box[1], box[2], box[3], null, 0, box[2]);
			imgData[0] = fromIntArrToBitMaskBigger(data, box[2], box[3]);
			imgData[1] = new byte[4];
	        // Width and height are stored as bytes and read back with & 0xFF, so frames can be up
	        // to 255 pixels.
	        imgData[1][0] = (byte)box[2];
	        imgData[1][1] = (byte)box[3];  
	        imgData[1][2] = 0;
		} else {
			int data[] = n.getPixels(subAni+1, box[0], box[1], box[2], box[3], null, 0, box[2]);
			imgData[0] = fromIntArrToBitMask(data);
			imgData[1] = new byte[4];
	        imgData[1][0] = (byte)box[2];
	        imgData[1][1] = (byte)box[3];        
	        imgData[1][2] = 0;
		}

		// The frame count is kept in header byte [3], which playScoreBoardAnimation treats as the
		// end of the animation.
		if (forcedFrameCount != -1)
			imgData[1][3] = (byte) forcedFrameCount;
		else
			imgData[1][3] = (byte) n.frameCount;
    	 
		return imgData;
    	
    }

    /**
     * Draws the 127x80 buffer scaled by 1.81 in both directions, about 230 by 145 pixels, then the
     * frame sprite 2 pixels left of and 1 pixel above the board.
     */
    private static void paintScoreBoard(Graphics g) {
    	// The scan length is 127, matching the row length of the buffer.
    	g.drawRGB(scoreBoard, 0, 127, Screen.SCOREBOARD_XPOS, Screen.SCOREBOARD_YPOS, 127, 80, false,1.81f,1.81f);
    	
    	// The frame sprite is drawn after the pixels so that it overlaps their edges.
    	sprites[18].paint(g, Screen.SCOREBOARD_XPOS - 2, Screen.SCOREBOARD_YPOS - 1, 1, 0);
    }

	/**
	 * The game entity covers the whole screen.
	 */
	@Override
	int getPixelWidth() {
		return Screen.width;
	}

	@Override
	int getPixelHeight() {
		return Screen.height;
	}

	/**
	 * Places the five holes inside the 260x165 field: two in the upper row and three in the lower
	 * row. It arms them for every mode except Simon, whose moles wait for the sequence. With 72x57
	 * holes, the upper holes sit at field x 141 and 47, y 12, and the lower ones at field x 179,
	 * 93 and 7, y 96.
	 */
	private static void initMoles() {
	    
		// These sizes also set the touch rectangles, particle orbits and mallet positions.
		holeWidth = 72;
		holeHeight = 57;
		
		// Only classic and cork set their wave size here; the other modes get theirs in resetGame.
		if(currentGameMode == GAME_CLASSIC) { // one player
			MAX_MOLES_IN_WAVE = 8;
			molesLeft = MAX_MOLES_IN_WAVE;
		} else if (currentGameMode == GAME_CORK) { // two players
			MAX_MOLES_IN_WAVE = 5;
			molesLeft = MAX_MOLES_IN_WAVE;
		}
		
		for (int i = 0; i < moles.length; i++) {

			// Holes 0 and 1 form the upper row.
			if(2 > i) {
								
		        // The upper row splits the field width minus one hole into two columns of 94
		        // pixels, each hole centred 11 pixels into its column.
		        int xWidth = (260 - holeWidth) / 2;
		        int xPos = ((xWidth - holeWidth) >> 1);
	        	
	        	//half a hole width as offset for the upper row
		        int offset = (holeWidth / 2);

		        // Hole 0 gets column 1 and hole 1 column 0, so hole 0 is on the right. Half a hole
		        // width shifts the upper row inward.
		        moles[i][0] = PLAYINGFIELD_XPOS + (offset) + ((1 - i) * xWidth) + xPos + Screen.MACHINE_XPOS;

		        // Centres the upper row vertically in an 82-pixel band: (82 - 57) / 2 = 12 below
		        // the field top.
		        moles[i][1] = (82 - holeHeight)/2 + PLAYINGFIELD_YPOS + Screen.MACHINE_YPOS;

        	} else {
        		
        		// The lower row uses fixed 86-pixel columns, each hole centred 7 pixels in.
        		int xWidth = 86;
        		int xPos = ((xWidth - holeWidth) >> 1);
        		
	        	//lower row, holes placed from right to left
    	        moles[i][0] = (PLAYINGFIELD_XPOS + ((2 - (i - 2)) * xWidth) + xPos) + Screen.MACHINE_XPOS;
    	        // The lower row sits 12 pixels above the bottom of the 165-pixel field: 165 - 12 -
    	        // 57 = 96.
    	        moles[i][1] = 165 - ((82 - holeHeight)/2) - holeHeight + PLAYINGFIELD_YPOS + Screen.MACHINE_YPOS;    	        
        	}
        	
			// Simon holes are left as they are; its sequence code arms them.
			if (currentGameMode != GAME_SIMON)
				resetMole(i, true, false, false);
		}
	}

	/**
	 * Draws in layers. First come the holes, including cork-filled and empty ones, then the
	 * effects and orbiting stars behind the moles. Then each visible mole is drawn by its type,
	 * followed by its smoke and stars, then the front effects and front stars, and last the
	 * mallet. Holes 0 and 2 are drawn with transform 2 and the rest with 0.
	 */
	private void paintMoles(Graphics g) {
		
		int i = 0, tmpIndex = 0;
    	// If drawing a mole fails, its hole is drawn empty and the mole is reset, so one bad frame
    	// index does not stop the paint.
    	try {
    		for (i = 0; i < moles.length; i++) {
    			tmpIndex = i;
    			
			// A cork-filled hole shows the hole and then the cork at its drop height moles[i][10],
			// which runs from 0 down to the hole y.
			if (moles[i][4] == 7 && moles[i][2] != 0) {
				
    	    	int tpf =  sprites[4].ticksPerFrame[moles[i][2]];
    	    	
    			//paint hole
    	    	if (i == 0 || i == 2)
    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 2);
    	    	else
    	    		sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[0][0], 0);
    	    		
    	    	tpf =  sprites[12].ticksPerFrame[moles[i][2]];
    	    	// Frame index = tick counter / ticks per frame, taken from the cork sprite's
    	    	// timing for the cork's state.
    	    	sprites[12].paint(g, moles[i][0] + 0, moles[i][10] + 0, sprites[12].frameSequences[moles[i][2]][(moles[i][3]/tpf)], 0);
    	    	
			} else if (moles[i][2] == 0) { 
				// Hiding moles are drawn as their empty hole using the state-0 animation.
				if (i != 0 && i != 2)
					sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][moles[i][3]], 0);
				else
					sprites[4].paint(g, moles[i][0], moles[i][1], sprites[4].frameSequences[moles[i][2]][moles[i][3]], 2);
			}
				
			}

			// Effects behind the moles must be painted before the moles themselves.
			for (int e = 0; e < moles.length; e++) {
				paintEffect(g, e, true);			
			}    			

			// The back half of each orbit: stars that are behind the mole.
			paintParticle(g,true);
			
    		// Second pass, visible moles only. Pickup types 3 to 6 draw the hole and then a
    		// floating pickup sprite. Types 0, 1 and 2 draw the mole sprites 4, 5 and 17, all
    		// timed by sprite 4's frame tables.
    		for (i = 0; i < moles.length; i++) {
    			tmpIndex = i;
    			
    			if (moles[i][2] != 0) {
    				
	    	    	// The default timing is sprite 4's; the pickup branches replace it with their
	    	    	// own sprite's value.
	    	    	int tpf =  sprites[4].ticksPerFrame[moles[i][2]];
	    	    	
				// Pickups bob around the hole position by getFloatingXPos and getFloatingYPos,
				// both driven by the mole timer in column 5.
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
				
				// Each mole's smoke and stars are drawn right after it, so they overlap that mole
				// but not the ones drawn later.
				paintParticle(g, i);

    		}    	
        
	    } catch(Exception exc) {    	
			//Reset 
			if (tmpIndex != 0 && tmpIndex != 2)
				sprites[4].paint(g, moles[tmpIndex][0], moles[tmpIndex][1], sprites[4].frameSequences[0][0], 0);
			else
				sprites[4].paint(g, moles[tmpIndex][0], moles[tmpIndex][1], sprites[4].frameSequences[0][0], 2);
			
			// Passes the current showSequence as seqInOperation so that the reset is never
			// refused.
			resetMole(tmpIndex, true, true, Game.showSequence);
			
			exc.printStackTrace();
   	    }        
		
		// Front effects go over all moles.
		for (i = 0; i < moles.length; i++) {
			paintEffect(g, i, false);			
		}    	
		// The front half of the orbits.
		paintParticle(g, false);		
		
		// The mallet is painted last, over everything in the field.
		if (malletState != 0)
			paintMallet(g);					
	}

	/**
	 * Advances every hole's state machine one step and counts the holes that are quiet. Corks in
	 * place and parked moles count as quiet. Five quiet holes end the wave, in a way that depends
	 * on the mode. Particles are moved at the end.
	 */
	private void updateMoles() {
		int molesInactive = 0;

		// One roll from 0 to 9, shared by every mole this update. It is added to the mole timers
		// in the rise, giggle and hide tests below.
		int ran = Math.abs(Screen.random.nextInt() % 10);

		// Run every mole
		for (int i = 0; i < moles.length; i++) {
			// The hole of a won cork pickup stays empty until the cork is dropped.
			if (i == corkMalletHitIndex && currentPickup == 4) {
				resetMoleEmpty(i);
			}

			// Every 60 frames, parked moles are re-armed while more than five moles remain. This
			// keeps the field busy.
			if (!showSequence && moles[i][5] == -1 && molesLeft - 5 > 0 && currentFrame % 60 == 0) {
				// reset the mole if it's time to freshen it up
				resetMole(i, true, false, false);
			}

			// -- Cork and pickup mole states
			{
				// Cork states: 1 dropping, 3 in place, 4 about to fly, 2 flying away. Each cork
				// hole skips the normal mole logic.
				if (moles[i][4] == 7) {
					if (moles[i][2] == 1) {
						int animationLength = sprites[12].frameSequences[moles[i][2]].length;
						// The drop height is proportional to the frame: with hole y 100 and frame
						// 3 of 6 it is 50.
						moles[i][10] = moles[i][1] * moles[i][3] / animationLength;
						if (runMoleAnimation(i, true)) {
							moles[i][2] = 3;
							// The in-place timer starts at a random value whose size depends on
							// difficulty, between -(n-1) and n-1 for n = 5 * (difficulty + 1).
							moles[i][5] = Screen.random.nextInt() % ((difficulty + 1) * 5);
							moles[i][3] = 0;
							moles[i][6] = 1; // active
							moles[i][10] = moles[i][1];
							currentSubWave++;
						}
					} else if (moles[i][2] == 2) {
						int animationLength = sprites[12].frameSequences[moles[i][2]].length;
						// Flying away reverses the drop: the height shrinks as the frames advance.
						moles[i][10] = moles[i][1] * (animationLength - moles[i][3]) / animationLength;
						if (runMoleAnimation(i, true)) {
							resetMole(i, true, true, false);
							currentSubWave--;
						}
					} else if (moles[i][2] == 3) {
						// A cork sits for 200 - 10 * difficulty updates, then warns, unless a
						// minigame is running.
						if (!minigame && moles[i][5]++ >= 200 - difficulty * 10) {
							moles[i][2] = 4;
							moles[i][5] = 0;
							moles[i][3] = 0;
							moles[i][6] = 1;
						}
						// Corks in place count as quiet, so a full board of corks satisfies the
						// five-quiet test.
						molesInactive++;
					} else if (moles[i][2] == 4) {
						runMoleAnimation(i, false);
						// A warning cork loops its animation and flies away after 120 - 5 *
						// difficulty updates, with a sound.
						if (!minigame && moles[i][5]++ >= 120 - difficulty * 5) {
							Sound.playSfx(SFX_CORK_FLY_AWAY, 0);
							moles[i][2] = 2;
							moles[i][5] = 0;
							moles[i][3] = 0;
							moles[i][6] = 0;
						}
						molesInactive++;
					}
					continue;
				}
				// Pickups (types 3 to 6) rise at once, stay hittable for (3 - difficulty) * 15
				// updates (45 on easy), then sink and are replaced by resetMole without being
				// armed.
				if (moles[i][4] >= 3) {
					// A pickup in state 0 rises on the next update, with no random delay.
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
						// When the stay ends the pickup stops being hittable and its orbiting
						// stars are removed.
						if (moles[i][5]++ > (3 - difficulty) * 15) {
							moles[i][2] = 2;
							moles[i][5] = 0;
							moles[i][3] = 0;
							moles[i][6] = 0;
							removeParticle(i);
						}
						continue;
					} else if (moles[i][2] == 2) {
						// resetMole with activateNow false may park the hole at -1 or place the
						// next mole.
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
				// A hiding mole counts its timer up and rises once timer + roll passes 50. A timer
				// starting at 8 to 17 means a wait of roughly 25 to 40 updates. A parked mole (-1)
				// counts as quiet.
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
					// Parked: quiet until something re-arms it.
					molesInactive++;
				}
			} else if (moles[i][2] == 1) {
				// Rising: the mole becomes hittable past half of its animation, then idles with a
				// timer of 0 to 49.
				if (runMoleAnimation(i, true)) {
					moles[i][2] = 3;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 50);
					moles[i][3] = 0;

					// During the show phase each fully risen mole plays its note and advances the
					// shown count.
					if (showSequence) {
						Sound.play(SIMON_SEQUENCE_NOTES[currentSequence][SIMON_SEQUENCE[currentSequence][currentSequenceCount]], Sound.INTERRUPT_CURRENT);
						currentSequenceCount++;
					}
				}
				// From this frame on a hit counts.
				if (moles[i][3] > sprites[4].frameSequences[moles[i][2]].length / 2) {
					moles[i][6] = 1;
				}
			} else if (moles[i][2] == 3) {
				// Idle moles may giggle, stay or hide. During a minigame or after the wave ends
				// they turn away instead.
				if (!minigame && !levelCompleted) {
					// Above 25 the mole can only giggle, when timer + roll passes 50. At 25 or
					// below it may hide.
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
							if (currentGameMode == GAME_SIMON) {
								// keep them in idle mode until the sequence has
								// finished running
								moles[i][2] = 3;
								moles[i][5] = 0;
								moles[i][3] = 0;
							} else {
								// Hides once timer + roll + 2 * difficulty passes 28. For example,
								// timer 10, roll 9 on hard gives 23 and the mole stays; at timer
								// 20 it gives 33 and the mole hides.
								if (moles[i][5] + ran + difficulty * 2 > 28) {
									moles[i][2] = 2;
									moles[i][5] = 0;
									moles[i][3] = 0;
								}
							}
						} else { // the sequence is running .. lets put it away
							// During the show phase moles go straight back down.
							moles[i][2] = 2;
							moles[i][5] = 0;
							moles[i][3] = 0;
						}
					}
				} else {
					// Turning away; state 7 turns the mole back once play resumes.
					moles[i][2] = 6;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
					moles[i][3] = 0;
				}
				// The timer counts on every idle update, including the first.
				moles[i][5]++;
			} else if (moles[i][2] == 4) {
				// After a giggle the mole idles again with a new timer.
				if (runMoleAnimation(i, true)) {
					moles[i][2] = 3;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 50);
					moles[i][3] = 0;
				}
			} else if (moles[i][2] == 5) {
				// A hit mole waits 5 updates before its hit animation runs.
				if (moles[i][5]++ > 4) {
					// In Simon mode a hit mole is not removed; it returns to idle and scores
					// (difficulty + 1) * 395 + 2.
					if (currentGameMode == GAME_SIMON) {
						if (runMoleAnimation(i, true)) {
							moles[i][2] = 3;
							moles[i][5] = Math.abs((Screen.random.nextInt()) % 50);
							moles[i][3] = 0;
							// 5 * 79 = 395 per difficulty step; on easy a correct note is worth
							// 397.
							Game.score += (difficulty + 1) * 5 * 79 + 2;
						}
					} else {
						if (runMoleAnimation(i, true)) {
							// Each mallet hit adds 3 to the hit count, so a single hit passes this
							// test.
							if (moles[i][7] >= 2) {
								lastHitTime = System.currentTimeMillis();
								hitCount++;
								molesLeft--;
								// The streak bonus adds hitCount * (difficulty + 1) * 395 after
								// more than 4 quick hits, and the HIT message shows while more
								// than 2 moles remain. Master mode gets neither.
								if (hitCount > 4 && currentGameMode != GAME_MASTER) { // Scoreboard!
									clearScoreBoard();
									if (molesLeft > 2) {
										scoreboardState = SCOREBOARD_HIT;
									}
									score += hitCount * (difficulty + 1) * 5 * 79;
								}
								// Base score per hit: hitCount * 2 + (difficulty + 1) * 395 + 5.
								// For example, the first hit of a streak on normal gives 2 + 790 +
								// 5 = 797.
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
				// Going down: the mole stops being hittable and loses its orbit past half of the
				// animation, and is back in the hole at the end.
				if (runMoleAnimation(i, true)) {
					moles[i][2] = 0;
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
					moles[i][3] = 0;

					// Master moles usually change type while hidden: a 0 becomes 1, and a 1
					// becomes 0, three times in four. So the type at a hole must be watched before
					// hitting.
					if (currentGameMode == GAME_MASTER) {
						if (moles[i][4] == 0) {
							// Math.abs(...) % 4 is 3 one time in four.
							moles[i][4] = (Math.abs((Screen.random.nextInt()) % 4) > 2) ? 0 : 1;
						} else if (moles[i][4] == 1) {
							moles[i][4] = (Math.abs((Screen.random.nextInt()) % 4) > 2) ? 1 : 0;
						}
					} else {
						// In the show phase the mole parks at -1 so that it rises only on its next
						// cue.
						if (currentGameMode == GAME_SIMON && showSequence) {
							moles[i][5] = -1;
						}
					}
				}
				// Half-way down the mole is no longer hittable and its orbiting stars go.
				if (moles[i][3] > sprites[4].frameSequences[moles[i][2]].length / 2) {
					moles[i][6] = 0;
					removeParticle(i);
				}
			} else if (moles[i][2] == 6) {
				// A turned-away mole turns back only once the minigame or wave end is over.
				if (runMoleAnimation(i, true)) {
					if (!minigame && !levelCompleted) {
						moles[i][2] = 7;
						moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
						moles[i][3] = 0;
					}
				}
			} else if (moles[i][2] == 7) {
				if (runMoleAnimation(i, true)) {
					// After a lost minigame, the first mole to turn back giggles at the player.
					if (turnBackLaugh) {
						moles[i][2] = 4;
						moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
						moles[i][3] = 0;
						Sound.playSfx(SFX_MOLE_GIGGLE, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
						turnBackLaugh = false;
					} else {
						moles[i][2] = 3;
						moles[i][5] = Math.abs((Screen.random.nextInt()) % 10);
						moles[i][3] = 0;
					}
				}
			}
		}
		// Five quiet holes end the wave: classic at once, cork only after five corks were placed
		// (otherwise the holes are refilled with a cork pickup offered), master after comparing
		// picks with the answer.
		if (molesInactive == 5) {
			if (currentGameMode == GAME_CLASSIC) {
				if (!levelCompleted) {
					Sound.playSfx(MUSIC_GOOD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
				}
				levelCompleted = true;
			} else if (currentGameMode == GAME_CORK) {
				// Cork: five corks placed ends the wave with MAX_MOLES_IN_WAVE seconds added.
				if (currentSubWave == 5) {
					if (!levelCompleted) {
						Sound.playSfx(MUSIC_GOOD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
					}
					levelCompleted = true;
					currentSubWave = 0;
					time += MAX_MOLES_IN_WAVE;
				} else {
					// Otherwise a fresh set of moles comes up, one of them turned into a cork
					// pickup by activateCorkPickup.
					molesLeft = MAX_MOLES_IN_WAVE;
					activateCorkPickup = true;
					for (int i = 0; i < 5; i++) {
						resetMole(i, true, false, false);
					}
				}
			} else if (currentGameMode == GAME_MASTER) {
				// Counts the holes whose pick equals the answer.
				int tmp = 0;
				for (int i = 0; i < pickedMasterMoles.length; i++) {
					if (pickedMasterMoles[i] == masterMoles[i]) {
						tmp++;
					}
				}
				if (tmp == 5) {
					if (!levelCompleted) {
						Sound.playSfx(MUSIC_GOOD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
					}
					levelCompleted = true;
				} else {
					// A miss still plays the same music but marks the round for TRY AGAIN.
					if (!levelCompleted) {
						Sound.playSfx(MUSIC_GOOD, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
					}
					levelCompleted = true;
					masterTryAgain = true;
				}
			}
		} else {
			// Simon can end while moles are still up, as soon as the player has copied every note.
			if (currentGameMode == GAME_SIMON) {
				if (currentPlayerSequenceCount >= currentSequenceMax) {
					levelCompleted = true;
				}
			}
		}

		// Particles move once per update, after all mole state changes.
		updateParticle();
	}

	/**
	 * Clears the state, tick, type, timer and hittable columns of one hole, leaving an empty,
	 * normal, hidden hole.
	 */
	private static void resetMoleEmpty(int index) {
		moles[index][2] = 0;
		moles[index][3] = 0;
		moles[index][4] = 0;
		moles[index][5] = 0;
		moles[index][6] = 0;
	}

	/**
	 * Prepares hole i for its next appearance. One branch applies, chosen from the cork flags, a
	 * pickup roll, the moles remaining and the current type. Calls whose seqInOperation does not
	 * match showSequence are ignored, so the sequence code and the normal code cannot arm each
	 * other's moles.
	 */
	private static void resetMole(int i, boolean activateNow, boolean ignoreProbab, boolean seqInOperation) {
		// Callers pass true only from the sequence code (and the paint fallback passes the current
		// flag).
		if (showSequence != seqInOperation) {
			return;
		}
		// The roll is -99 to 99 plus four per wave, capped at +100. For example, in wave 5 it is
		// -79 to 119.
		int ran = Screen.random.nextInt() % 100 + ((currentWave > 25) ? 100 : currentWave * 4);

		// After the wave ends the roll is 0, so no pickups appear.
		if (levelCompleted) {
			ran = 0;
		}
		// Cork mode: the cork pickup requested by updateMoles replaces the next non-cork mole that
		// is reset.
		if (currentGameMode == GAME_CORK && activateCorkPickup && moles[i][4] != 7) { // Mode 1 only
			moles[i][2] = 0;
			moles[i][3] = 0;
			moles[i][4] = 4;
			moles[i][5] = 0;
			moles[i][6] = 0;
			activateCorkPickup = false;
		} else if (currentGameMode == GAME_CORK && mayDropCork && moles[i][4] != 7) {
			// A won cork pickup drops its cork into the next non-cork hole that is reset. The
			// flags are cleared so only one cork drops.
			moles[i][2] = 1;
			moles[i][3] = 0;
			moles[i][4] = 7;
			moles[i][5] = 0;
			moles[i][6] = 0;
			moles[i][10] = 0;
			currentPickup = 0;
			corkMalletHitIndex = -1;
			mayDropCork = false;
		} else if (ran > 85 && ran < 100 && molesLeft - 5 + currentSubWave >= 0 && moles[i][4] != 7 && currentGameMode != GAME_MASTER && currentGameMode != GAME_SIMON) { // chance of pickup here
			// A pickup appears on a roll of 86 to 99 in classic and cork, while enough moles
			// remain.
			if (i == corkMalletHitIndex && currentPickup == 4) {
				// We have a cork mallet and we are not ready to show a new mole yet
				return;
			}
			// Only ran 86..99 comes here: 86..89 gives type 3, 90..95 type 5 and 96..99 type 6. A ran
			// of 100 or more brings a plain mole, below.
			if (ran < 90) {
				// Roll 86 to 89 gives the time pickup (type 3).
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
				moles[i][4] = 6;
				moles[i][5] = 0;
				moles[i][6] = 0;
			}
		} else if (molesLeft - 5 + currentSubWave >= 0 && moles[i][4] != 7) {
			// Normal mole while enough moles remain: type 0, 1 or 2 by a weighted roll, waiting 8
			// to 17 updates before rising.
			if (i == corkMalletHitIndex && currentPickup == 4) {
				// We have a cork mallet and we are not ready to show a new mole yet
				return;
			}
			moles[i][2] = 0;
			moles[i][3] = 0;
			// Master uses only types 0 and 1, matching the 0 or 1 answers.
			if (currentGameMode == GAME_MASTER) {
				moles[i][4] = Math.abs(Screen.random.nextInt() % 2);
			} else {
				// number = 0..19 + 5 * difficulty: below 9 gives type 0, below 18 type 1,
				// otherwise type 2. On hard the number is 10 to 29, so no type 0 appears.
				int number = Math.abs(Screen.random.nextInt() % 20) + difficulty * 5;
				if (number < 9) {
					moles[i][4] = 0;
				} else if (number < 18) {
					moles[i][4] = 1;
				} else if (currentGameMode != GAME_MASTER) {
					moles[i][4] = 2;
				} else {
					moles[i][4] = 1;
				}
			}
			// Show-phase moles rise after max(10 - currentWave, 3) updates; later waves cue
			// faster.
			if (currentGameMode == GAME_SIMON && showSequence) {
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
			// Fewer moles left than holes: the hole either gets a mole now or is parked at -1,
			// depending on activateNow.
			moles[i][2] = 0;
			moles[i][3] = 0;
			if (currentGameMode != GAME_MASTER) {
				moles[i][4] = moles[i][4] = Math.abs(Screen.random.nextInt() % 3);
			} else {
				moles[i][4] = moles[i][4] = Math.abs(Screen.random.nextInt() % 2);
			}
			// activateNow false parks the hole; this is how holes stay empty near the end of a
			// wave.
			if (activateNow) {
				if (currentGameMode == GAME_SIMON && showSequence) {
					moles[i][5] = ((10 - currentWave) > 3) ? 10 - currentWave : 3; // speeds up to a minimum of 3
				} else {
					moles[i][5] = Math.abs((Screen.random.nextInt()) % 10) + 8;
				}
			} else {
				moles[i][5] = -1; // blank states
			}
			moles[i][6] = 0;
		} else if (moles[i][4] == 7 && ignoreProbab) {
			// A cork is replaced only when ignoreProbab is set. Otherwise a cork hole keeps its
			// cork.
			moles[i][2] = 0;
			moles[i][3] = 0;
			if (currentGameMode != GAME_MASTER) {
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
		// Any hole that ends up hidden loses its hit count and effect, so an old effect does not
		// show on the next mole.
		if (moles[i][2] == 0) {
			moles[i][8] = 0;
			moles[i][9] = 0;
			moles[i][7] = 0;
		}
	}

	/**
	 * Steps the animation of hole moleIndex by one tick and reports whether it ended. Corks and
	 * pickups use their own sprites. Normal moles use sprite 4's sequence for the current state,
	 * with frame = tick / ticksPerFrame. With holdLastFrame the tick is pinned so the last frame
	 * stays and true is returned. Without it the tick wraps to 0.
	 */
	private boolean runMoleAnimation(int moleIndex, boolean holdLastFrame) {
		boolean finished;
		// Type 7 is a cork and types 3 to 6 are pickups.
		if (moles[moleIndex][4] == 7) {
			finished = runCorkAnimation(moleIndex, holdLastFrame);
		} else if (moles[moleIndex][4] > 2) {
			finished = runPickUpAnimation(moleIndex, holdLastFrame);
		} else {
			// Animation speed depends on the state; each state has its own row of frames and its
			// own ticks per frame.
			int ticksPerFrame = sprites[4].ticksPerFrame[moles[moleIndex][2]];
			// Already on the last frame: report finished without advancing.
			if (moles[moleIndex][3] / ticksPerFrame == sprites[4].frameSequences[moles[moleIndex][2]].length - 1 && holdLastFrame) {
				finished = true;
			} else {
				moles[moleIndex][3]++;
				// For example, with 2 ticks per frame and 4 frames, tick 6 reaches frame 3. The
				// tick is pinned to 7 and true is returned; later calls then stop at the check
				// above.
				if (moles[moleIndex][3] / ticksPerFrame >= sprites[4].frameSequences[moles[moleIndex][2]].length - 1) {
					if (holdLastFrame) {
						// length * ticksPerFrame - 1 is the last tick that still maps to the last
						// frame.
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

	// The sprite paintMoles draws each pickup with: types 3, 4, 5 and 6 use sprites 2, 1, 9 and 10.
	private static final int[] PICKUP_SPRITES = {2, 1, 9, 10};

	/**
	 * Same stepping as runMoleAnimation, using the sprite drawn for the pickup type; the type must
	 * be 3 to 6.
	 */
	private boolean runPickUpAnimation(int moleIndex, boolean holdLastFrame) {
		// Type 3 uses sprite 2, 4 uses 1, 5 uses 9 and 6 uses 10.
		SpriteResource pickup = sprites[PICKUP_SPRITES[moles[moleIndex][4] - 3]];
		int ticksPerFrame = pickup.ticksPerFrame[moles[moleIndex][2]];
		boolean finished;
		if (moles[moleIndex][3] / ticksPerFrame == pickup.frameSequences[moles[moleIndex][2]].length - 1 && holdLastFrame) {
			finished = true;
		} else {
			moles[moleIndex][3]++;
			if (moles[moleIndex][3] / ticksPerFrame >= pickup.frameSequences[moles[moleIndex][2]].length - 1) {
				if (holdLastFrame) {
					moles[moleIndex][3] = pickup.frameSequences[moles[moleIndex][2]].length * ticksPerFrame - 1;
					return true;
				}
				moles[moleIndex][3] = 0;
			}
			finished = false;
		}
		return finished;
	}

	/**
	 * Same stepping on the cork sprite 12, with the looping case wrapping one frame later than the
	 * other two.
	 */
	private boolean runCorkAnimation(int moleIndex, boolean holdLastFrame) {
		int ticksPerFrame = sprites[12].ticksPerFrame[moles[moleIndex][2]];
		boolean finished;
		// Pinned at the last frame, this reports true on every later call.
		if (moles[moleIndex][3] / ticksPerFrame == sprites[12].frameSequences[moles[moleIndex][2]].length - 1 && holdLastFrame) {
			finished = true;
		} else {
			moles[moleIndex][3]++;
			// A looping animation shows its last frame too before it starts again.
			if (moles[moleIndex][3] / ticksPerFrame >= sprites[12].frameSequences[moles[moleIndex][2]].length - (holdLastFrame ? 1 : 0)) {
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

    /**
     * Starts a swing when a hole key is clicked and the mallet is free. When the swing ends, it
     * tests the hole: a hittable mole is hit according to its type, the current mallet and the
     * mode, and anything else is a miss. Then the mallet lifts back.
     */
    private void updateMallet() {
        // The post-decrement runs on every call, so malletCount counts down even while swings are
        // blocked. No swing starts during minigames, game over, name entry or the wave end.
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

        // If several hole keys arrive in one update, the last one checked (hole 4 comes last)
        // decides malletHitIndex.
        if (malletState == 1) {
            if (malletCurrentFrame == 0) {
                // The mallet's bounding box positions the first swing frame.
                short[] dim = sprites[currentMallet + 6].getImageBoundingRect(1);

                // Holes 0 and 2 get the mallet a quarter of its width in from the hole's x; the
                // others place it against the right screen edge.
                if (malletHitIndex == 2 || malletHitIndex == 0) {
                    malletXpos = moles[malletHitIndex][0] + (dim[2] / 4);
                } else {
                    malletXpos = Screen.width - (dim[0] + dim[2]);
                }
                // The y is half a hole above the hole, plus the mallet's offset from malletData.
                malletYpos = moles[malletHitIndex][1] - (holeHeight / 2) + malletData[currentMallet][2];
            } else {
                // Later swing frames follow the hole, a quarter hole in, plus the mallet's x
                // offset.
                malletXpos = moles[malletHitIndex][0] + (holeWidth / 4) + malletData[currentMallet][1];
            }
            // The hit is tested once, when the swing reaches its last frame.
            if (runMalletAnimation(true)) {
                malletState = 2;
                malletCurrentFrame = 0;
                // Column 6 is set while a mole is far enough out; otherwise the swing is a miss.
                if (moles[malletHitIndex][6] == 1) { //if mole active
                    // Simon mode plays notes instead of hit sounds.
                    if (currentGameMode != GAME_SIMON) {
                        playHitSound(true, malletHitIndex);
                    }
                    lastAttackTime = System.currentTimeMillis();
                    // Hitting a warning cork puts it back in place with a new timer, so it stays
                    // on the board.
                    if (moles[malletHitIndex][4] == 7) {
                        moles[malletHitIndex][2] = 3;
                        moles[malletHitIndex][5] = Screen.random.nextInt() % ((difficulty + 1) * 5);
                        moles[malletHitIndex][3] = 0;
                        moles[malletHitIndex][6] = 1; //active
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 5) {
                        // Pickups 5, 6 and 3 start a minigame and clear their hole. resetMole then
                        // fills the hole or parks it.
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
                        // The cork pickup keeps its hole empty and remembers it, so addBonus can
                        // drop a cork there after a win.
                        setMiniGame(4, malletHitIndex);
                        // updateMoles and resetMole both leave this hole empty while currentPickup
                        // is 4.
                        corkMalletHitIndex = malletHitIndex;
                        resetMoleEmpty(malletHitIndex);
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 3) {
                        setMiniGame(3, malletHitIndex);
                        resetMoleEmpty(malletHitIndex);
                        resetMole(malletHitIndex, false, false, false);
                        setMalletCount(1);
                    } else if (moles[malletHitIndex][4] == 0 || moles[malletHitIndex][4] == 2) {

                        // The bat mallet adds a star effect. In Simon it also checks the hole
                        // against the next note of the tune.
                        if (currentMallet == 1) {
                            // Simon: the right hole plays the note and advances the player count;
                            // a wrong hole ends the round as a try-again.
                            if (currentGameMode == GAME_SIMON) {
                                moles[malletHitIndex][7] += 3;
                                moles[malletHitIndex][9] = 0;
                                moles[malletHitIndex][8] = 1; //select animation
                                // The hole for the next note; it matches when it equals
                                // malletHitIndex + 1.
                                if (SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]] == malletHitIndex + 1) {
                                    //make noise
                                    Sound.stopAll();
                                    Sound.playSfx(SIMON_SEQUENCE_NOTES[currentSequence][SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]], Sound.INTERRUPT_CURRENT);
                                    currentPlayerSequenceCount++;
                                } else {
                                    // A wrong hole fails the round at once.
                                    levelCompleted = true;
                                    masterTryAgain = true;
                                    simonSaysTries--;
                                }
                            } else {
                                // The bat hit gives orbiting stars (type 3) and stars (type 4) and
                                // effect 1, a front star.
                                moles[malletHitIndex][7] += 3;
                                addParticle(malletHitIndex, 3);
                                addParticle(malletHitIndex, 4);
                                moles[malletHitIndex][9] = 0;
                                moles[malletHitIndex][8] = 1; //select animation
                            }
                        } else {
                            // The pick is recorded from the mole type at this moment, so a type
                            // that changed while hidden counts as it is now.
                            if (currentGameMode == GAME_MASTER) {
                                pickedMasterMoles[malletHitIndex] = moles[malletHitIndex][4];
                            }
                            moles[malletHitIndex][7] += 3;
                            // Effect 5 sets both bits, a front star and the animated back effect.
                            moles[malletHitIndex][8] = 5; //select animation
                            addParticle(malletHitIndex, 2);
                            addParticle(malletHitIndex, 4);
                            moles[malletHitIndex][9] = 0;
                        }
                        // Every hit on types 0 and 2 sends the mole into the hit state, which
                        // scores and removes it after the hit animation.
                        moles[malletHitIndex][2] = 5;
                        moles[malletHitIndex][5] = 0;
                        moles[malletHitIndex][3] = 0;
                        setMalletCount(1);
                    } else {

                        // Type 1 in master and Simon is hit like the others. Other modes knock off
                        // the helmet first unless the power mallet is used.
                        if (currentGameMode == GAME_MASTER || currentGameMode == GAME_SIMON) {
                            if (currentGameMode == GAME_MASTER) {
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

                            // With the bat, type 1 is treated like types 0 and 2, including the
                            // Simon note check.
                            if (currentMallet == 1) {
                                moles[malletHitIndex][2] = 5;
                                moles[malletHitIndex][5] = 0;
                                moles[malletHitIndex][3] = 0;
                                setMalletCount(1);
                                if (currentGameMode == GAME_SIMON) {
                                    moles[malletHitIndex][7] += 3;
                                    moles[malletHitIndex][9] = 0;
                                    moles[malletHitIndex][8] = 1; //select animation

                                    if (SIMON_SEQUENCE_HOLES[SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]] == malletHitIndex + 1) {
                                        Sound.stopAll();
                                        Sound.playSfx(SIMON_SEQUENCE_NOTES[currentSequence][SIMON_SEQUENCE[currentSequence][currentPlayerSequenceCount]], Sound.INTERRUPT_CURRENT);
                                        currentPlayerSequenceCount++;
                                    } else {
                                        levelCompleted = true;
                                        masterTryAgain = true;
                                        simonSaysTries--;
                                    }
                                }
                            }
                        } else if (currentMallet == 0 || currentMallet == 1) {
                            // The normal or bat mallet only changes the mole to type 0 and leaves
                            // it up, so it takes a second hit.
                            moles[malletHitIndex][4] = 0;
                            setMalletCount(1);
                            addParticle(malletHitIndex, 3);
                            addParticle(malletHitIndex, 4);
                            moles[malletHitIndex][9] = 0;
                            moles[malletHitIndex][8] = 1; //select animation
                        } else {
                            // The power mallet hits type 1 directly.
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

                    // A miss only plays the miss sound. The next swing must wait for the
                    // lift-back.
                    playHitSound(false, malletHitIndex);

                    setMalletCount(2);
                    // A miss after a streak of more than 4 shows MISS and ends the streak.
                    if (hitCount > 4) {
                        clearScoreBoard();
                        scoreboardState = SCOREBOARD_MISS;
                        hitCount = 0;
                    }
                }
            }
        } else if (malletState == 2 && malletCount-- < 0) {
            // Lifting advances only on frames divisible by malletData[m][0]: every second frame
            // for the normal mallet, every frame for the others.
            if (currentFrame % malletData[currentMallet][0] == 0) {
                if (runMalletAnimation(true)) {
                    malletState = 0;
                    malletCurrentFrame = 0;

                    setMalletCount(3);
                }
            }
            // On the last lift frame the mallet is placed as at the start of the swing, with its x
            // offset.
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
        // Every branch sets 0, so after any event the next swing only waits for malletCount-- to
        // drop below 0, which takes one more update.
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

    /**
     * Advances the mallet frame for malletState. With hold it stops on the last frame and returns
     * true.
     */
    private boolean runMalletAnimation(boolean hold) {
        boolean endReached = false;

        int currentSpeed = sprites[currentMallet + 6].ticksPerFrame[malletState];


        // Already on the last frame with hold: stay there and report done.
        if (malletCurrentFrame == sprites[currentMallet + 6].frameSequences[malletState].length - 1 && hold) {
            malletCurrentFrame = sprites[currentMallet + 6].frameSequences[malletState].length - 1;
            endReached = true;
        } else {

            malletCurrentFrame++;
            // Compares against the last index of the current state's frame row.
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

    /**
     * Draws the current mallet sprite; the row follows malletState and the column
     * malletCurrentFrame.
     */
    private void paintMallet(Graphics g) {
        //paint mallet
        if (malletState != 0) {
            // Frame sequences are indexed by malletState, so state 0 never reaches this line.
            sprites[currentMallet + 6].paint(g, malletXpos, malletYpos, sprites[currentMallet + 6].frameSequences[malletState][malletCurrentFrame], 0);
        }
    }

    /**
     * Starts a random minigame (1 hit-hard, 2 car, 3 frogger) for the pickup that was hit. Frogger
     * always gets 7 seconds; the others get 7 minus difficulty.
     */
    private void setMiniGame(int pickup, int index) {
        clearScoreBoard();
        minigame = true;
        // Math.abs of a remainder between -2 and 2 gives 0 to 2, so the result is 1 to 3.
        currentMiniGame = Math.abs(Screen.random.nextInt() % 3) + 1;
        // Frogger gets the full 7 seconds on every difficulty.
        if (currentMiniGame == 3) {
            minigameTime = 7;
        } else {
            minigameTime = 7 - difficulty;
        }
        minigameMilli = System.currentTimeMillis();
        currentPickup = pickup;
        scoreboardAnimationCounter = 0;
        scoreboardAnimationDone = false;
        Sound.playSfx(MUSIC_MINIGAME_START, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
    }

    /**
     * Same as the overload above, but with the minigame chosen by the caller.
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
        Sound.playSfx(MUSIC_MINIGAME_START, Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
    }

    /**
     * Returns from any minigame to play. The normal board returns, the main timer runs again, help
     * is shown next time, all minigame animations are rewound, and the car and frogger states are
     * reset.
     */
    private void resetMiniGame() {
        minigame = false;
        currentMiniGame = 0;
        scoreboardState = getNormalScoreboard();
        isMainGameRunning = true;
        scoreboardAnimationCounter = 0;
        scoreboardAnimationDone = false;
        // The help box shows again at the start of the next minigame.
        showMinigameHelp = true;
        resetAnimationCounter(minigameHitHardAnimationGood);
        resetAnimationCounter(minigameHitHardAnimationBad);
        resetAnimationCounter(minigameCarGameGood);
        resetCarGame();
        resetFrogger();
    }

    /**
     * Applies the result of a minigame: pickup 3 adds time and score, 4 adds time and score and
     * drops a cork, 6 and 5 give the bat and power mallets for 15 seconds, and 0 (a loss) forgets
     * the cork hole.
     */
    private void addBonus(int pickup) {
        // The time pickup gives 5, 4 or 3 seconds. Its score is (minigameTime + 20) * (difficulty
        // + 1) * 79, for example 24 * 79 = 1896 with 4 seconds left on easy.
        if (pickup == 3) {
            time += 5 - difficulty;
            score += ((minigameTime + 20) * (difficulty + 1)) * 79;
            scoreboardState = SCOREBOARD_WON_MINIGAME_TIME;
        } else if (pickup == 4) {
            time += 4 - difficulty;
            score += ((minigameTime + 20) * (difficulty + 1)) * 79;
            // With mayDropCork set, resetMole turns the remembered hole into a falling cork.
            mayDropCork = true;
            // Runs before corkMalletHitIndex is cleared, so the cork goes into the hole of the
            // pickup.
            resetMole(corkMalletHitIndex, false, false, false);
        } else if (pickup == 6) {
            // The mallet timer starts now and counts down once per second in the mode loop.
            currentMallet = 1;
            currentMalletTime = 15;
            currentMalletTimeMilli = System.currentTimeMillis();
        } else if (pickup == 5) {
            currentMallet = 2;
            currentMalletTime = 15;
            currentMalletTimeMilli = System.currentTimeMillis();
        } else if (pickup == 0) {
            // A lost cork pickup frees its hole again.
            corkMalletHitIndex = -1;
        }

    }

    private void addObstecleToCarGame() {
    }

    /**
     * The race is won once the distance reaches carMaxDist minus twice carSize; with carSize 12
     * that is 357, about 119 updates at 3 per update.
     */
    private boolean carGameDone() {
        // Compared against the same distance the finish line is drawn at.
        return carCurrentDist >= (carMaxDist - (carSize * 2));
    }

    /**
     * Also frees every car slot.
     */
    private void resetCarGame() {
        initCarMiniGame();
        carCurrentDist = 0;
    }

    /**
     * Crates keep their positions and speeds; only the moles and control start over.
     */
    private void resetFrogger() {
        currentFroggerPos = 0;
        currentFroggerState = 1;
        for (int i = 0; i < froggerMoleState.length; i++) {
            froggerMoleState[i][0] = 0;
        }
    }

    /**
     * Draws one hole's hit effect. Bit 1 of column 8 is a fixed star drawn in the front pass. Bit
     * 4 is an animation from sprite 11, drawn in the back pass. The back pass also advances column
     * 9 and ends the effect after its last frame.
     */
    private void paintEffect(Graphics g, int index, boolean paintBack) {
        if (moles[index][8] != 0) {

            // The sequence row is column 8 & 4, so effect 1 uses row 0 and effects 4 and 5 use row
            // 4.
            int frameMolePowerUp = Game.sprites[11].frameSequences[moles[index][8] & 4][moles[index][9]];
            if (!paintBack) {

                // The front pass only draws, so the frame advances once per paint.
                if ((moles[index][8] & 1) != 0) {
                    Game.sprites[11].paint(g, moles[index][0] + 16, moles[index][1] + 13, 1, 0);
                }

            } else {

                // Centres the effect over the hole using the difference of the two sprites'
                // bounding boxes.
                if ((moles[index][8] & 4) != 0) {
                    Game.sprites[11].paint(g, moles[index][0] - (Game.sprites[11].box[2] - Game.sprites[4].box[2] >> 1) + 5,
                            moles[index][1] + (Game.sprites[11].box[3] - Game.sprites[4].box[3] >> 4) + 23,
                            frameMolePowerUp, 0);
                }

                // Advancing only in the back pass keeps the effect at one frame per paint.
                moles[index][9]++;
                // stop the effect once its last frame is shown
                if (moles[index][9] >= Game.sprites[11].frameSequences[moles[index][8] & 4].length) {
                    moles[index][9] = 0;
                    moles[index][8] = 0;
                }
            }
        }
    }

    /**
     * Claims free particle slots next to hole index for the bits of type. The first block gives
     * six stars orbiting the hole. The second gives five smoke puffs spreading out, and the third
     * six fast stars. Type 3 passes the first two tests, so it fills eleven slots, all stored as
     * type 3. When the table is full, the remaining particles are dropped.
     */
    private void addParticle(int index, int type) {
        int current = -1;
        int lastP = -1;
        // particle[p][0] == 0 marks a free slot, particle[p][7] holds the source mole

        int originX = 0;
        // angle is in degrees. It keeps accumulating across the three blocks, so a later
        // burst starts from where the previous block left it.
        int angle = 1;
        int originY = 2;
        // Positions are stored shifted left by 8, which is why paint uses >> 8.
        if ((type & 3) == 3) {
            originX = (moles[index][0] + (holeWidth >> 1) + (holeWidth >> 2) - 8) << 8;
            originY = ((moles[index][1] + holeHeight) << 8) - 5;
            int width = (holeWidth >> 1) + 6;
            int height = (holeHeight >> 2) + 6;
            angle = 1; // startdegree
            for (int i = 0; i < 6; i++) {
                // Takes the first free slot for particle i; lastP stops the search once that
                // particle has a slot.
                for (int p = 0; p < particle.length && lastP != i; p++) {
                    current = particle[p][0];
                    if (current == 0 && lastP != i) {
                        particle[p][0] = type;
                        particle[p][7] = index;
                        // Starting positions are spread around an ellipse at 60-degree steps.
                        particle[p][1] = (((cos(angle) * width) - (sin(angle) * width)) + originX);
                        particle[p][2] = (((sin(angle) * height) + (cos(angle) * height)) + originY);
                        // The half of the orbit the particle is on picks front frame 8 or back
                        // frame 7.
                        particle[p][3] = angle % 360 > 180 ? 1 : -1; //direction
                        particle[p][4] = 0;
                        particle[p][5] = particle[p][3] > 0 ? 8 : 7;
                        particle[p][6] = angle;
                        angle += 60;
                        lastP = i;
                    }
                }
            }
        }

        // Smoke starts at the hole's lower centre, each puff at a slightly random angle about 60
        // degrees after the previous one.
        if ((type & 2) == 2) {
            originX = (moles[index][0] + (holeWidth >> 1) + (holeWidth >> 2)) << 8;
            originY = (((moles[index][1] + holeHeight) + (holeHeight / 2)) << 8);
            int xspeed = 597;
            int yspeed = 341;
            for (int i = 0; i < 5; i++) {
                // The angle grows by 51 to 69 degrees per puff, since the remainder is -9 to 9.
                angle += Screen.random.nextInt() % 10 + 60;
                for (int p = 0; p < particle.length && lastP != i; p++) {
                    current = particle[p][0];
                    if (current == 0 && lastP != i) {
                        // Adds up to 1022 to the base speed, so puffs spread unevenly.
                        int diff = Math.abs(Screen.random.nextInt() % 1023);
                        particle[p][0] = type;
                        particle[p][7] = index;
                        particle[p][1] = originX;
                        particle[p][2] = originY;
                        // Velocity in the same shifted units as the position; updateParticle adds
                        // it and then damps it.
                        particle[p][3] = (((((xspeed + diff) * cos(angle)) - ((xspeed + diff) * sin(angle))) >> 7));
                        particle[p][4] = (((((yspeed + diff) * sin(angle)) + ((yspeed + diff) * cos(angle))) >> 7));
                        particle[p][5] = Math.abs(Screen.random.nextInt() % (sprites[14].frameCount / 2));

                        lastP = i;
                    }
                }
            }
        }

        // Stars get higher speeds than smoke and a random lifetime in column 6.
        if ((type & 4) == 4) {
            originX = (moles[index][0] + (holeWidth >> 1) + (holeWidth >> 2)) << 8;
            originY = (((moles[index][1] + holeHeight) + (holeHeight / 2)) << 8);
            int xspeed = 1365;
            int yspeed = 1109;
            for (int i = 0; i < 6; i++) {
                angle += Screen.random.nextInt() % 10 + 60;
                for (int p = 0; p < particle.length && lastP != i; p++) {
                    current = particle[p][0];
                    if (current == 0 && lastP != i) {
                        int diff = Math.abs(Screen.random.nextInt() % 1535);
                        particle[p][0] = type;
                        particle[p][7] = index;
                        particle[p][1] = originX;
                        particle[p][2] = originY;
                        particle[p][3] = (((((xspeed + diff) * cos(angle)) - ((xspeed + diff) * sin(angle))) >> 7));
                        particle[p][4] = (((((yspeed + diff) * sin(angle)) + ((yspeed + diff) * cos(angle))) >> 7));
                        // Stars start on a random frame from the first half of sprite 15's frames,
                        // plus 1.
                        particle[p][5] = Math.abs(Screen.random.nextInt() % (sprites[15].frameCount / 2)) + 1;
                        // The lifetime is a random value below sprite 14's frame count;
                        // updateParticle frees the star when it reaches 0.
                        particle[p][6] = Math.abs(Screen.random.nextInt() % sprites[14].frameCount);
                        Debug.println("current frame:" + particle[p][6]);
                        lastP = i;
                    }
                }
            }
        }
    }

	/**
	 * Moves every live particle by its type. Orbit stars are recomputed on the ellipse around
	 * their hole, 5 degrees further each update. Smoke and stars move by their velocity, which
	 * shrinks to 13/20 each update. Smoke ends after its last frame and stars after their
	 * lifetime.
	 */
	private void updateParticle() {
  for (int i=0;i<particle.length;i++) {
    if ( particle[i][0]==0 ) { continue; }
      // Orbit stars are placed directly from their angle rather than integrated, so they stay
      // attached to the hole.
      if(particle[i][0]==3) {
      // circle around the hole of the attached mole
      int radEx=moles[particle[i][7]][0]+(holeWidth>>1)+(sprites[4].getFrameWidth(1)>>2);
      radEx<<=8;
      int radEy=(moles[particle[i][7]][1]+holeHeight)<<8;
      int radSx=holeWidth/2+6;
      int radSy=holeHeight/5+6;
      radEy-=5;
      // The ellipse has a radius of half a hole width plus 6 across and a fifth of the hole height
      // plus 6 down.
      particle[i][1]=radEx+(cos(particle[i][6])*radSx-sin(particle[i][6])*radSx);
      // The extra sin(3a) and cos(2a) terms make the orbit wobble vertically.
      particle[i][2]=radEy-(sin(particle[i][6])*radSy+cos(particle[i][6])*radSy)+( (radSy>>1) * sin(particle[i][6]*3)+(radSy>>1)*cos(particle[i][6]*2) );
      // Orbit angles between 180 and 360 degrees put the star in front (frame 8); the rest are
      // behind (frame 7).
      particle[i][3]= particle[i][6]%360>180 ? 1:-1;
      particle[i][4]=0;
      particle[i][5]=particle[i][3]>0?8:7;
      // 5 degrees per update: one full orbit takes 72 updates.
      particle[i][6]+=5; // angle
      particle[i][5]= particle[i][3] > 0 ? 8 : 7;
    } else
    if(particle[i][0]==2) {
      // Velocity is added before damping, so the first step uses the full starting speed.
      particle[i][1]+=particle[i][3];
      particle[i][2]+=particle[i][4];
      // Damping to 13/20 per update: a speed of 200 becomes 130, then 84, then 54.
      particle[i][3]=particle[i][3]*13/20;
      particle[i][4]=particle[i][4]*13/20;

      // Even slots animate every update and odd slots every second one, so puffs spawned together
      // do not stay in step.
      if(currentFrame%2==0 || i%2==0) {
        particle[i][5]++;
        // Past the last frame the slot is freed by setting its type to 0.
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
      // Stars move and damp like smoke.
      particle[i][1]+=particle[i][3];
      particle[i][2]+=particle[i][4];
      particle[i][3]=particle[i][3]*13/20;
      particle[i][4]=particle[i][4]*13/20;

      if(currentFrame%2==0 || i%2==0) {
        Debug.println("current frame:"+particle[i][6]);
        // The lifetime counts down at the same rate as the smoke frames; at 1 the star jumps three
        // frames on.
        particle[i][6]--;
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

	/**
	 * Frees only the orbiting stars of one hole. Smoke and stars attached to it finish on their
	 * own.
	 */
	private void removeParticle(int attachedToIndex)
  {
    for (int i=0;i<particle.length;i++)
    {
      if (particle[i][7]==attachedToIndex && particle[i][0]==3)
      {
        particle[i][0]=0; // killed the particle owo, killed it!
      }
    }
  }

  /**
   * Draws the smoke and star particles of one hole; paintMoles calls it right after that mole.
   */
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

  /**
   * Orbit stars: the back pass draws all of them, and the front pass draws only those on the front
   * half.
   */
  private void paintParticle(Graphics g,boolean paintBack) {
    if(paintBack) {
      for (int i=0;i<particle.length;i++) {
        if ( particle[i][0]==3 ) {
          sprites[11].paint(g, particle[i][1]>>8, particle[i][2]>>8, particle[i][5], 0);
        }
      }
    } else {
      for (int i=0;i<particle.length;i++) {
        // Without paintBack, only the frame-8 half of each orbit is drawn.
        if ( particle[i][0]==3 && particle[i][5]==8) {
          sprites[11].paint(g, particle[i][1]>>8, particle[i][2]>>8, particle[i][5], 0);

        }
      }
    }

  }

  /**
   * Master is the fallback for any other mode value.
   */
  private int getNormalScoreboard() {
    return currentGameMode==GAME_CLASSIC ? SCOREBOARD_NORMAL_CLASSIC : currentGameMode==GAME_SIMON ? SCOREBOARD_NORMAL_SIMONSAYS : currentGameMode==GAME_CORK ? SCOREBOARD_NORMAL_CORK : SCOREBOARD_NORMAL_MASTERMIND;
  }

  /**
   * Converts remaining time into score, one call at a time. Above 15 seconds it takes 10 seconds
   * at once for (time + 2 * (difficulty + 1)) * 40 + 79 points. At 15 or below it takes 1 second
   * for (time + 2 * (difficulty + 1)) * 4 + 79. On easy, 30 seconds gives 1359 and leaves 20, then
   * 959 leaves 10, then 127 leaves 9, and so on.
   */
  private void getTimeBonus() {
    // Time above 15 is always above 10 as well, so this path always takes 10 seconds.
    if(time>15) {
        if(time>10) {
          score+=(time+(difficulty+1)*2)*40+79;
          time-=10;
        }
    } else {
      // Uses the time before the decrement: at 1 second on easy it adds (1 + 2) * 4 + 79 = 91 and
      // leaves 0.
      score+=(time--+(difficulty+1)*2)*4+79;
      // At 0 the board is blanked and time goes to -1, which the mode loops read as the end of the
      // bonus.
      if(time<=0) {
        scoreboardState=SCOREBOARD_EMPTY;
        clearScoreBoard();
        time--;
      }
    }
  }

  /**
   * Leaves the pause menu: both menu positions go back to the top, and the board returns to the
   * state saved when the pause began.
   */
  private void resetPause() {
    currentPauseItem=0;
    currentSubPauseItem=0;
    gamePaused=false;
    scoreboardState=scoreboardStateBeforePause;
    Screen.setSoftkeyLabel(0,-1);
    Screen.setSoftkeyLabel(1,-21);
  }

  /**
   * Draws the minigame help box into the scoreboard at its current height and adds the text once
   * the box is fully open. The target height is computed once per opening from the number of
   * wrapped lines.
   */
  private void drawMiniGameHelp(int txt) {
    // show helptext

    final Text tmp=Text.getTextObject(txt);
    // Wraps the help text at 62 before the line count is read.
    tmp.initScoreboardDimensions(62);
    Text.initScoreboardStringDimensions(txt,62);

    // target height of the box from the scoreboard font height and line count
    if(helpGotoHeight==-1) helpGotoHeight=4+Text.getScoreboardFontHeight()*tmp.lineCount;

    // Addition binds before the shift, so this is (80 - helpHeight + 3) / 2; a 40-row box starts
    // at 21.
    int ypos=80-helpHeight+3>>1;
    // scroll box from top to bottom and back again
    removePixelsFromScoreBoard(0, ypos-4, 127, 3+helpHeight);
    // Borders are drawn only once the box has some height.
    if(helpHeight>0) {
      // draw the borders
      forcePixelsOnScoreBoard(0, ypos-6, 127,2);
      forcePixelsOnScoreBoard(0, ypos-4+2+helpHeight, 127,2);
    }
    // The text appears only when the box is fully open and not closing.
    if(helpGotoHeight==helpHeight && helpMoving==1) {
      tmp.drawScoreboardText(1+1, ypos, true, 127-4);
    }
  }

  /**
   * Opens the help box, closes it after a key press and then ends the help. The height moves by a
   * quarter of the remaining distance each update, at least one row: 0, 10, 17, 22, 26 and so on
   * toward 40.
   */
  private void updateMiniGameHelp(int minigame) {
    // Still moving toward the target.
    if(helpHeight!=helpGotoHeight) {
      if(helpMoving==1) {
        // The shift truncates, so the last few rows go one at a time through the +1 below.
        int diff=helpGotoHeight-helpHeight>>2;
        helpHeight+=diff;
        if(diff==0) helpHeight++;
      } else
      if(helpMoving==2) {
        // An arithmetic shift of a negative value rounds down, so closing always moves at least
        // one row.
        int diff=0-helpHeight>>2;
        helpHeight+=diff;
        if(diff==0) helpHeight--;
      }
    } else
    if(helpMoving==1 && minigameHelpCount++>6) {
      // Same key test as the minigames: any clicked key bit other than 2 and 4 closes the help.
      if((Screen.getKeysClicked()&0x2000000)!=0
      || (Screen.getKeysClicked()&0x100)!=0 || (Screen.getKeysClicked()&~6)!=0 ) {
        helpMoving=2;
        helpGotoHeight=0;
        minigameHelpCount=0;
      }
    } else if(helpMoving==2) {
      // end help
      helpGotoHeight=-1;
      // Closed: the help state is reset for next time and the minigame itself starts.
      helpMoving=1;
      showMinigameHelp=false;
    } else if(helpMoving!=1)  {
      // end help
      helpGotoHeight=-1;
      helpMoving=1;
      showMinigameHelp=false;
    }
  }

  /**
   * Inserts score into the table of currentGameMode when it beats the last entry. Lower entries
   * shift down one place, the dropped Text object is reused for the new name, the table is marked
   * dirty and everything is saved. Returns whether the score was entered.
   */
  static boolean handleHighScore() throws IOException {
    int playerPos=highscoreValues[currentGameMode].length-1;
    int content=score;
    highscoreName=enterNameButtonsText[0];

    boolean show=false;
    // The last entry is the score to beat.
    if(content>highscoreValues[currentGameMode][playerPos]) {
      Text toBeRemoved=highscoreNames[currentGameMode][playerPos];
      int next=playerPos-1;
      // Entries with a score lower than or equal to the new one move down, so the new score goes
      // above any equal scores. For example, 12000 in a table ending 15000, 10000, 5000 lands
      // where 10000 was, and 10000 moves to the last place.
      while(playerPos>0 && highscoreValues[currentGameMode][next]<=content) {
        // move ahead
        highscoreValues[currentGameMode][playerPos]=highscoreValues[currentGameMode][next];
        highscoreNames[currentGameMode][playerPos]=highscoreNames[currentGameMode][next];
        playerPos--;
        next--;
      }
      highscoreValues[currentGameMode][playerPos]=content;
      // Reuses the Text of the dropped entry, or a new one if that slot was empty.
      highscoreNames[currentGameMode][playerPos] = toBeRemoved==null ? new Text() : toBeRemoved;
      highscoreNames[currentGameMode][playerPos].empty();
      highscoreNames[currentGameMode][playerPos].copy(highscoreName,0,false);
      show=true;
      highscoreIsDirty = true;
      saveHighScores();
    }
    return show;
  }

  /**
   * Fills all four tables. With load, each mode's entries are read from storage slot 3 + i as an
   * integer followed by a text, the same order saveHighScores writes. Without load, or when a slot
   * is empty, the defaults are used and the table is marked dirty. Any read error restarts
   * everything with defaults.
   */
  static void resetHighScores( boolean load ) {
    for (int i=0;i<4;i++) {
      try {
        byte[] highScoreStore = null;
        if ( load ) {
          // Storage slots 3 to 6 hold modes 0 to 3.
          highScoreStore = Storage.loadData( 3+i );
        } else {
          highScoreStore = null;
        }
        ByteArrayInputStream highscoreConStream = null;
        int count = 0;
        // A stored table is read for every entry, so the stored data must hold all ten.
        if ( highScoreStore != null ) { 
          highscoreConStream = new ByteArrayInputStream( highScoreStore );
          count = highscoreNames[i].length;
          highscoreIsDirty = false;
        } else {
          highscoreIsDirty = true;
        }
        for (int j=0;j<highscoreValues[i].length;j++) {
          if ( highscoreNames[i][j] == null ) {
            highscoreNames[i][j] = new Text(); 
          }
          // Entries at or past count, which covers all of them when there is no data, get the
          // defaults.
          if (j<count) {
            highscoreValues[i][j] = Storage.readInteger( highscoreConStream );
            highscoreNames[i][j].read( highscoreConStream );            
          } else {
            highscoreValues[i][j] = DEFAULT_SCORES[j];
            highscoreNames[i][j].convertString( DEFAULT_NAMES[j] );
          }
        }
      } catch (IOException ex) {
        // The retry passes load false, so all four modes are reset to the defaults.
        resetHighScores( false );
      }      
    }
  }

  /**
   * Writes each mode's table to storage slot 3 + i as integer and text pairs, then clears the
   * dirty flag. Write errors are ignored per mode.
   */
  static void saveHighScores() { 
    Debug.println("Game.saveHighScores()");    
    // Nothing is written unless a table changed or was filled with defaults.
    if ( !highscoreIsDirty ) return;
    for (int i=0;i<4;i++) {
      try {
        ByteArrayOutputStream highscoreStream = new ByteArrayOutputStream(256);
        for (int j=0;j<highscoreValues[i].length;j++) {
          // Empty slots are skipped, so a partly filled table is stored shorter.
          if ( highscoreNames[i][j] == null) continue;
          Storage.writeInteger( highscoreStream, highscoreValues[i][j] );
          highscoreNames[i][j].write( highscoreStream );
        }
        byte[] highScoreStore = highscoreStream.toByteArray();
        // Each mode overwrites its own slot in full.
        Storage.saveData( 3+i, highScoreStore, 0, highScoreStore.length ); 
      } catch (IOException ex) {

      }
    }
    highscoreIsDirty = false;
  }

  /**
   * Shows the table of the given mode in a dialog. Each entry takes three items: a line with its
   * place number and name, a line with the score, and a spacer. The dialog shows over background
   * and returns after it is finished.
   */
  static void showHighscores(final Entity background, final int flags, final int currentGameMode) {
    Dialog highscoreDlg = new Dialog();
    highscoreDlg.background = background;
    // Three items per entry: 2 * length + length.
    DialogItem[] highscoreItems = new DialogItem[(highscoreValues[currentGameMode].length<<1)+
                                                 highscoreValues[currentGameMode].length];
    int j=0;
    // Loads, and if needed creates, the tables before the first use.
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
      // The first entry gets no top margin; later ones are spaced by Dialog.MARGIN.
      highscoreItems[j++] = new DialogItem(i==0 ? 0 : Dialog.MARGIN, 0, 0, 0)
        .initStringItem(0, numberAndName, 1, ALIGN_CENTER);
      highscoreItems[j++] = new DialogItem()
        .initStringItem(0,new Text(highscoreValues[currentGameMode][i],0),1,ALIGN_CENTER);
      highscoreItems[j++] = new DialogItem().initSpacerItem(10);
    }
    highscoreDlg.initDialog(highscoreItems, -1, -1, -23, -1, flags | SEMI_TRANSPARENT_BACKGROUND, 0);
    highscoreDlg.showDialog(Dialog.LOOP_MIN_TIME, true, 0);
    highscoreDlg.finishDialog(true);
  }

  /**
   * True when score beats the last entry of the mode's table; the tables are loaded first if
   * needed.
   */
  boolean isScoreInHighscore() {
    if (highscoreNames[currentGameMode][0] == null) {
      resetHighScores(true);
      saveHighScores();
    }
		// A score equal to the last entry does not qualify.
		return score > highscoreValues[currentGameMode][highscoreValues[currentGameMode].length - 1];
	}

	/**
	 * Bars of a readiness display, from the mallet state and malletCount. At rest, the normal
	 * mallet gives (6 - count) * 2, the bat (1 - count) * 15 and the power mallet (4 - count) * 3,
	 * so count -1 with the normal mallet gives 14. During a swing it is 0.
	 */
	int getNumberOfBars() {
		int numberOfBars = 0;
		if (malletState == 0) {
			if (currentMallet == 0) {
				// malletCount is usually 0 or -1 here, because setMalletCount always sets 0.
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

  /**
   * Shows MOLE ATTACK, brings up every hidden mole and makes every seated cork start warning, so
   * the board fills at once.
   */
  void runMoleAttack() {
    scoreboardState=SCOREBOARD_MOLE_ATTACK;
    for (int i=0;i<moles.length;i++) {
      // resetMole with activateNow true gives each hidden hole a short wait before its mole rises.
      if (moles[i][2]==0) resetMole(i,true,false,false);
      // A cork in place jumps straight to the warning state and flies off after its warning time.
      if (moles[i][2]!=0 && moles[i][4]==7 && moles[i][2]==3) {
        moles[i][2]=4;
        moles[i][5]=0;
        moles[i][3]=0;
        moles[i][6] =1;
      }
    }
  }

  /**
   * Horizontal bob of a pickup: the angle advances 45 degrees per timer step, for example timer 3
   * gives 135 degrees, and the result is shifted right by 8.
   */
  private static int getFloatingXPos(int id)
  {
    int ix=2;
    // Column 5 is the pickup's timer, which updateMoles increments while the pickup is up.
    int rad = (moles[id][5]*45)%360;
    return (ix*cos(rad)-ix*sin(rad))>>8;
  }

  /**
   * Vertical bob of a pickup, with the same angle and extra wobble terms as the orbit stars. Here
   * the hole's y value is included before the shift by 8.
   */
  private static int getFloatingYPos(int id)
  {
    int iy=2;
    int rad = (moles[id][5]*45)%360;
    return (moles[id][1]-(iy*sin(rad)+iy*cos(rad)+(iy>>1)*sin(rad*3)+(iy>>1)*cos(rad*2)))>>8;
  }

  /**
   * Draws the clock icon, a separator and the time, or overrideVal when it is not -1, in the top
   * right of the board. Normal time is shown steadily above 5 seconds and during the wave end;
   * otherwise, and for every override, it is drawn only in the second half of each second, so it
   * blinks.
   */
  private void drawTimeScoreBoard(int overrideVal) {
    // Nothing is drawn after game over.
    if(gameover) return;
    // blink when time is running out or another value is shown
    if(overrideVal==-1 && time>5 || System.currentTimeMillis()%1000>500 || levelCompleted) {
      // The clock sits at x 83, y 4; the digits follow on y 7.
      int curXPos=83;
      addPixelsToScoreBoard(icons[6][0],curXPos,4,icons[6][1][0]&0xff,icons[6][1][1]&0xff);
      curXPos+=(icons[6][1][0]&0xff)+1;

      addPixelsToScoreBoard(fontSmall[10][0],curXPos,7,fontSmall[10][1][0]&0xff,fontSmall[10][1][1]&0xff);
      curXPos+=(fontSmall[10][1][0]&0xff)+4;
      String tmpField;
      if (overrideVal == -1) {
          tmpField=""+time;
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
        // Digits are right-aligned within the width of '0', unlike the score digits, which are
        // centred.
        addPixelsToScoreBoard(fontSmall[numToDraw][0],curXPos+
          ((fontSmall[0][1][0]&0xff)-(fontSmall[numToDraw][1][0]&0xff)),7,fontSmall[numToDraw][1][0]&0xff,fontSmall[numToDraw][1][1]&0xff);
        curXPos+=(fontSmall[0][1][0]&0xff)+1;
      }

    }
  }

  /**
   * Draws the nine-digit score in big digits and the nine-digit highscore in small digits at the
   * top left. Both are padded with leading zeros.
   */
  private void drawScoreboard_score() {
      if(gameover) return;

      int curXPos=(127-((fontBig[0][1][0]&0xff)+2)*9)>>1;
      // The score starts two fifths of the way down the free height.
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

  /**
   * Draws a left and a right arrow beside a centred field of scoreboardWidth pixels, at yPos.
   * Frame 1 is the left arrow and frame 0 the right one. Each moves outward by currentFrame % 8
   * pixels, repeating every 8 frames.
   */
  private void drawScoreboardArrows(int scoreboardWidth,int yPos)
 {
  if(gameover) return;
  // Centres the arrows on the text line height.
  int yoffs=(Text.getScoreboardFontHeight()-(scoreboardArrow[0][1][1]&0xff))>>1;
  // left arrow //
  int curXPos=(127-scoreboardWidth)>>1;
  // The left arrow ends where the field begins.
  curXPos-=(scoreboardArrow[0][1][0]&0xff);
  // Moves left by up to 7 pixels as the frame count cycles.
  addPixelsToScoreBoard(scoreboardArrow[1][0],curXPos-(currentFrame%8),yPos+yoffs,scoreboardArrow[1][1][0]&0xff,scoreboardArrow[1][1][1]&0xff);
  // right arrow //
  curXPos+=(scoreboardArrow[0][1][0]&0xff)+scoreboardWidth;
  addPixelsToScoreBoard(scoreboardArrow[0][0],curXPos+(currentFrame%8),yPos+yoffs,scoreboardArrow[0][1][0]&0xff,scoreboardArrow[0][1][1]&0xff);

 }

  /**
   * Makes every visible mole of type 0 or 1 giggle at once and plays the giggle sound. Clears
   * turnBackLaugh so the turn-back giggle does not also fire.
   */
  private void makeActiveMolesLaugh() {
    for (int i=0;i<moles.length;i++) {
      if(moles[i][2]!=0 && moles[i][4]<2) {
        moles[i][2]=4;
        moles[i][5]=0;
        moles[i][3]=0;
        moles[i][6] =1;
      }
    }
    Sound.playSfx(SFX_MOLE_GIGGLE,Sound.INTERRUPT_CURRENT | Sound.MUSIC_NO_LOOP);
    turnBackLaugh=false;
  }

  /**
   * Picks the mallet sound: a miss or a cork uses the mallet's first sound, type 0 the second,
   * type 1 the third (helmet hit), and any pickup the pickup sound. Only type 0 and 1 hits
   * vibrate, 300 ms with the power mallet and 100 ms otherwise. Simon mode plays nothing here.
   */
  private void playHitSound(boolean hit,int hitMoleId) {
      if(currentGameMode==GAME_SIMON) return;
      // Mallet m's sounds start at 14 + 3m, so a bat miss is 17.
      if(hit!=true) { Sound.playSfx((currentMallet*SFX_NUMBERS_OF_SOUNDS_TO_EACH_MALLET)+SFX_STARTS_FROM,0); return; }
      // For example, the bat on a type 1 mole gives 1 * 3 + 14 + 2 = 19, the bat helmet-hit sound.
      if(moles[hitMoleId][4]==0) Sound.playSfx((currentMallet*SFX_NUMBERS_OF_SOUNDS_TO_EACH_MALLET)+SFX_STARTS_FROM+1,0);
      else
      if(moles[hitMoleId][4]==1) Sound.playSfx((currentMallet*SFX_NUMBERS_OF_SOUNDS_TO_EACH_MALLET)+SFX_STARTS_FROM+2,0);
      else
      if(moles[hitMoleId][4]==7) { Sound.playSfx( (currentMallet*SFX_NUMBERS_OF_SOUNDS_TO_EACH_MALLET)+SFX_STARTS_FROM,0); return; }
      else { Sound.playSfx(SFX_PICKUP,0); return; }

      // Reached only after a type 0 or type 1 hit; the other cases returned above.
      if(currentMallet==2) Screen.vibrate(300);
      else Screen.vibrate(100);
  }

  /**
   * Spawns at most one car per 33 - 3 * difficulty frames into a free slot, in a random lane that
   * is rerolled once if it matches the last car. Each car starts just right of the board, moves 5
   * pixels left per update, and frees its slot after passing twice carSize off the left edge. The
   * player's distance grows by 3 per update.
   */
  private void updateCarPos() {
    // move cars to the left
    for (int i=0;i<carGameWorld.length;i++) {
      // Lane -1 marks a free slot.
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
        // A car is freed only once it is fully off the left edge.
        if (carGameWorld[i][1]<=-(carSize*2)) carGameWorld[i][0]=-1;
      }
    }
    // Progress toward the finish line is fixed per update, whatever the lane.
    carCurrentDist+=3;
  }

  /**
   * The player car is hit when a car in its lane covers x = carSize or x = 2 * carSize, each car
   * being treated as carSize wide. For example, with carSize 12 a car at x 20 covers 20 to 32 and
   * hits the point 24.
   */
  private boolean checkCollisions() {
    for (int i=0;i<carGameWorld.length;i++) {
    if (currentCarLane==carGameWorld[i][0]) {
    // Free slots have lane -1 and never match the player's lane, 0 or 1.
    if (carSize*2>=carGameWorld[i][1] && carSize*2<=carGameWorld[i][1]+carSize) return true;
    if (carSize  >=carGameWorld[i][1] && carSize  <=carGameWorld[i][1]+carSize) return true;
    }
    }
    return false;
  }

  /**
   * Restarts the race at distance 0 and frees all car slots. carSize is derived from the car image
   * loaded in loadResources, so the car image must be loaded before this runs.
   */
  private static void initCarMiniGame() {
    carCurrentDist=0;
    // Half of the first car frame's width.
    carSize=(minigameCarGame_CAR[0][1][0]&0xFF)/2;
    lastCarFrame=currentFrame;
    // init world
    for (int i=0;i<carGameWorld.length;i++) {
      carGameWorld[i][0]=-1;
      carGameWorld[i][1]=-1;
      carGameWorld[i][2]=-1;
    }
  }

  /**
   * Grows addMoleFactor by an eighth and returns its whole part. It returns 1 for the first five
   * calls after a reset and 2 on the sixth.
   */
  private static int calcExtraMoles() {
    // Integer division truncates, so the step is an eighth rounded down.
    addMoleFactor+=addMoleFactor/8;
    return addMoleFactor>>8;
  }

  /**
   * Shrinks timeFactor by 1/(6 - difficulty) and returns its whole part. On easy, 8960 becomes
   * 7467, which returns 29; the next call gives 6223, which returns 24.
   */
  private static int calcNewTime() {
    // Harder settings divide by a smaller number, so the bonus time shrinks faster.
    timeFactor-=timeFactor/(6-difficulty);
    return (timeFactor)>>8;
  }
}
