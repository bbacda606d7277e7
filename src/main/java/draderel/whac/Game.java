package draderel.whac;

import javax.microedition.lcdui.Image;

/**
 * This class contains everything related to the game.
 */
public class Game extends Entity {
    /**
     * Nearly all state in this class is static. It is shared by every Game instance and keeps its
     * value when a new Game is created. Only the non-static fields belong to one instance, such as
     * currentCarLane, lastHitTime, hitCount and the mallet position.
     */
    private static final int MAX_MOLES_IN_SCOREBOARD = 8;
    /**
     * Blank finals, like READYHAMMERBAR_YPOS, PLAYINGFIELD_XPOS, PLAYINGFIELD_YPOS and the SIMON_
     * arrays, must each be assigned exactly once in a static initializer before anything reads
     * them. For the arrays only the reference is fixed, and their elements can still be written.
     */
    static final int[] DEFAULT_SCORES;
    static final String[] DEFAULT_NAMES;

    private static final int NUMBER_OF_PARTICLES = 120;

    // Startup sprites
    private static final int SPRITE_CORK_PICKUP = 1;
    private static final int SPRITE_TIME_PICKUP = 2;

    // Field sprites
    public static final int PLAYINGFIELD_WIDTH = 260;
    public static final int PLAYINGFIELD_HEIGHT = 165;
    public static final int PLAYINGFIELD_ROWS = 2;

    static SpriteResource[] sprites;
    /**
     * Two holes in the first row plus three in the other row give the five holes over
     * PLAYINGFIELD_ROWS (2). NUMBER_OF_MOLES and MOLE_COUNT are also 5 and have to stay in step
     * with this.
     */
    public static final int PLAYINGFIELD_NUMBER_OF_HOLES = 5;
    public static final int PLAYINGFIELD_HOLES_IN_NORMAL_ROW = 3;
    public static final int PLAYINGFIELD_HOLES_IN_FIRST_ROW = 2;
    public final static int NUMBER_OF_MOLES = 5;
    public static final boolean SLOW_DEVICE = false;
    public static final boolean SCOREBOARD_DRAW_USING_NOKIA = false;
    private static final int GAMETIME_FACTOR = 1;
    /**
     * currentGameMode has no initializer, so it starts as 0, which is GAME_CLASSIC.
     */
    public static final int GAME_CLASSIC = 0;
    public static final int GAME_CORK = 1;
    public static final int GAME_SIMON = 2;
    public static final int GAME_MASTER = 3;
    public static final int SCORE_MULTI = 79;

    public final static boolean USE_SMALLER_PACKAGE = false;

    private final static int SPACE_OFFSET_BETWEEN_HOLES_IN_CORK_AND_MASTER = 0;
    private final static int Y_OFFSET_HOLES_IN_CORK_AND_MASTER = 0;

    private final static int BUTTON_SIZE_SMALL = 41;
    private final static int BUTTON_SIZE = 55;

    // some constants needed for master
    private final static int CORK_MOVEMENT = 4;
    public static byte[][][] scoreboardArrow;
    public static byte[][][] scoreboardFont;
    public final static int MUSIC_MENU = 655371;
    private final static int MUSIC_MINIGAME_START = 589850;
    private final static int MUSIC_MINIGAME_GOOD = 589851;
    private final static int MUSIC_MINIGAME_BAD = 589852;
    private final static int MUSIC_GOOD = 655372;
    private final static int MUSIC_BAD = 655373;
    public static final boolean ONLY_FROGGER_MINI_GAME = false;

    public static final boolean USE_SMALL_MEM_FOOT_PRINT = false;

    /**
     * malletState starts at 0, MALLET_STATE_NORMAL, just as currentMallet starts at MALLET_NORMAL.
     */
    private static final int MALLET_STATE_NORMAL = 0;
    private static final int MALLET_STATE_HIT = 1;
    private static final int MALLET_STATE_BACK = 2;

    // Mallet draw offsets
    private static final int NORMAL_MALLET_X_OFFSET = 0;
    private static final int NORMAL_MALLET_Y_OFFSET = 0;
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
    public static int score = 0;

    public static int currentScore = 0;
    public static int currentHighscore = 0;
    private static int currentFrame = 0;
    private static int currentEnterNameItem = 0;

    /**
     * playerName holds 13 entries, so currentLetterPos must stay within 0 to 12 when used as an
     * index.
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
    /**
     * Mini game ids start at 1, so the initial currentMiniGame of 0 matches none of them.
     */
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
    /**
     * Sprite indices run from 1 to 18, with no name for 0, so each must stay below
     * GAME_SPRITE_COUNT, which is 19 while ENABLE_ADMOB is false. The mallet sprites follow
     * MALLET_NORMAL, MALLET_BAT and MALLET_POWER in order: 6 + 0, 6 + 1 and 6 + 2.
     */
    private static final int SPRITE_SCOREBOARD_OVERLAY = 18;

    private static final int CURRENT_OPTION_PAUSE_ARROW_SPACE_OFFSET = 3;
    private static final int CURRENT_OPTION_PAUSE_YOFFSET = 4;

    // for the corkboard
    private static final int NUMBER_OF_DIFFERENT_MOLES = 3;
    private static final int MOLE_NORMAL = 3;

    private static boolean showSequence = false;
    private static int simonSaysTries = 5;

    private static final int CORK_OFFSET_X = 0;
    private static final int CORK_OFFSET_Y = 0;

    public static boolean isMainGameRunning = false;

    private static int carCurrentDist = 0;
    /**
     * carMaxDist is not final, so 381 is only its starting value.
     */
    private static int carMaxDist = 381;

    private int currentCarLane = 1;

    private static int oldTime = -1;
    private static int minigameTime = 0;
    private static long minigameMilli = 0L;
    private static long milli = 0L;

    /** keeps track of current minigame */
    private static int currentMiniGame = 0;

    private static int currentPickup = 0;
    private static int currentPickupIndex = 0;
    private static boolean miniGameAnimationRunningBack = false;

    // Pause screen
    private static int currentPauseItem = 0;
    private static int currentSubPauseItem = 0;

    private static boolean gamePaused = false;
    private static boolean gameOptions = false;
    private static boolean gameEnd = false;
    private static boolean enterNameToHighScore = false;
    /**
     * difficulty starts at 0, which is EASY below.
     */
    public static int difficulty = 0;

    // game modes available
    static final int EASY = 0;
    static final int NORMAL = 1;
    static final int HARD = 2;

    // screen brightness
    private static final int FULL_DARK = 0x000000;
    /**
     * Together with FULL_DARK above, these are 0xRRGGBB colours ordered from dark to bright.
     */
    private static final int SEMI_DARK = 0x543a11;
    private static final int SEMI_BRIGHT = 0xc78420;
    private static final int FULL_BRIGHT = 0xffeb85;

    public static int whatHighscoreToShow = 0;

    public static long lastAttackTime = -1L;

    private static Text lastScoreText;

    public static boolean gameover = false;
    /** if minigame is currently active */
    public static boolean minigame = false;

    private static final boolean SOUND_FX = true;

    private static final int FROGGER_UP = 1;
    private static final int FROGGER_DOWN = 2;

    public static boolean levelCompleted = false;

    public static boolean masterTryAgain = false;

    static Text titleEnterName;

    private static final int MOLE_CORK_Y_POS = 10;

    static int bottomMargin;

    private static final boolean INGAME_MUSIC = true;
    private static final boolean SOUND_INGAME = true;
    /**
     * MUSIC_ON follows SOUND_INGAME, and SOUND_REALLOCATE follows USE_SMALLER_PACKAGE. As constant
     * expressions they are fixed at compile time and inlined wherever they are used, so changing
     * the source flag means recompiling every class that reads them.
     */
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
    /**
     * Scoreboard states are not contiguous, because no state has the value 6. The highest value,
     * 32, is therefore not the number of states. scoreboardState starts at 0, which is
     * SCOREBOARD_EMPTY.
     */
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
     * This is written in upper case like a constant but is not final, so its value can change at
     * run time.
     */
    private static int MAX_MOLES_IN_WAVE;
    private static final int CREATE_UP = 1;
    private static final int CREATE_DOWN = 2;

    private static int currentSubWave;
    private static final int MINIGAME_CREATE_POS_OFFSET = 0;

    private final static boolean USE_ALL_PIXELS_IN_SCOREBOARD = true;

    private static final boolean SCOREBOARD_FASTER_MINIGAME = false;
    private static final boolean SCOREBOARD_NO_ANIMATION = false;

	/**
	 * ENABLE_ADMOB is declared further down, so it is named here as Game.ENABLE_ADMOB. The
	 * qualified form lets this initializer refer ahead, and because it is a compile-time constant
	 * it is already false at this point. That gives 19 sprite slots, or 22 with the flag on.
	 */
	private static final int GAME_SPRITE_COUNT = 19 + (Game.ENABLE_ADMOB ? 3 : 0);
	/**
	 * Same pattern as the sprite count: 10 sound slots, or 13 with ENABLE_ADMOB on.
	 */
	private static final int GAME_SOUND_COUNT = 10 + (Game.ENABLE_ADMOB ? 3 : 0);
	private static final int GAME_PAK_SPRITES_COUNT = 19;
	private static final int SCOREBOARD_PAK_SPRITES_COUNT = 19;
	private static final int MALLET_BAT = 1;
	private static final int MALLET_POWER = 2;

	private static final int SMALL_ROTATING_STAR_FRAME = 7;
	private static final int BIG_ROTATING_STAR_FRAME = 8;

	private static int lastScore;
	private static int lastCarLane;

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

	private static int molesLeft;
    private static int addMoleFactor;
    private static int timeFactor;

    private static int currentWave;

    private static boolean activateCorkPickup;

    private static final int CORK_FILLER = 7;

    private static boolean mayDropCork;

    public static int currentGameMode;

	private static final int MOLE_TYPE = 4;

    private static final int MALLET_NORMAL = 0;
    static final boolean ENABLE_ADMOB = false;
	private static int currentMalletTime;

	private static int corkMalletHitIndex;

	private static long currentMalletTimeMilli;

	private static int[][] particle;

	//-----------Frogger

	private static boolean isPlayingCrashAnimation;
	private static boolean isPlayingCrashAnimationDone;
	private static int crashAnimationCount;
    private static int[][] froggerCrateState;
    private static int[][] froggerMoleState;
	private static int currentFroggerPos;
	private static int currentFroggerState;

	private static int activeCheat;
	private static int[] mapKeys;

	private static final int READYHAMMERBAR_YPOS;

	//-----------Tutorial

	private static boolean[] lights;
	private static boolean[][] lightsOn;
	private static boolean[][] lightsFlash;
	private static boolean[][] lightsStep;
	private static int lightFrame;
	private static int lightState;

	//Enter Name
	private static int[][] enterNameButtons;
	private static Text[] enterNameButtonsText;
	private static int[] letters;
	private static int currentHighScoreNameLength;

	private static int[] spaceLetter;
	private static int[] okRect;
	static Text[][] highscoreNames;
	static int[][] highscoreValues;
	static Text highscoreName;
	private static boolean hasBeenRestarted;
	static boolean highscoreIsDirty;
	private static boolean showMinigameHelp;
	private static int lastCarFrame;
	static Text enterName;
	private static boolean miniGameFail;
	public long lastHitTime = 0L;
	public int hitCount = 0;

	private static int[] scoreBoard;
	private static byte[] scoreBoardState;

	/** The image that shows the score-board */
	private static Image imgScoreBoard;

    /** Will force the score-board buffer to re-paint for one game-cycle */
	private static boolean forceRepaintScoreBoard;

	private static boolean scoreboardAnimationDone;
	private static int scoreboardAnimationCounter;
	private static int scoreboardAnimationCounterNoAnimation = 0;

	private static int scoreboardState;
	/** if the game was paused when a score-board was up, store that state*/
	private static int scoreboardStateBeforePause;

	private static int minigameX;

	private static int minigameVelX;

	private static long tmpTime;
	private static int holdFirstFrame;

	private static int firstUpdateIndex;

	private static int lastUpdateIndex;

	private static int clearScoreBoardStartpoint;

	private static int scoreBoardUpdateCount;

	private static int[] masterMoles;

	private static int[] pickedMasterMoles;

	public final static int PLAYINGFIELD_XPOS;
	public final static int PLAYINGFIELD_YPOS;

	// indices into a row of moles
	private static final int MOLE_XPOS = 0;
	private static final int MOLE_YPOS = 1;
	private static int[][] moles;
	private static int holeWidth;
	private static int holeHeight;
	private static int malletHitIndex;
	private static int malletCurrentFrame;
	private static int malletState;
	private static int malletCount;
	private static int currentMallet;

	private static int helpHeight;
	private static int helpGotoHeight;

	private static int helpMoving;

	private static int minigameHelpCount;

	private static int carSize;

	/**
	 * This field refers to the object that holds it.
	 */
	Game instance = this;

	public boolean forceMoleOntoScreen = false;
	private boolean paintResult = false;
	private boolean waitForMalletAnimation = false;
	private int highlightedButtonIndex = -1;
	boolean done = false;

    // Static resources
    static Text del, end;
    private int wipeCount = 0;
    private int malletXpos = 0;
    private int malletYpos = 0;

	private int[][] malletData;

    private static int[][] carGameWorld;

    private static boolean turnBackLaugh;
    private static int molesVisible;

    // Simon Says related
    public static final int[][] SIMON_SEQUENCE;

    public static final int SIMON_SEQUENCE_NOTES[][];

    public static final int[] SIMON_SEQUENCE_HOLES;

    public static int currentSequenceMax;
    public static int currentSequence;
    public static int currentSequenceCount;
    public static int currentPlayerSequenceCount;

	private static final int MOLE_COUNT = 5;
	private static final int SPRITE_MOLES_HELMET = 5;
	private static final int SPRITE_MOLES = 4;

	private static final boolean USE_EXTRA_MOLE = true;
	private static final int PIXEL_OFF = 0;
	private static final int PIXEL_ON = 1;
	private static final int PIXEL_TURNED_ON = 2;
	private static final int PIXEL_TURNED_OFF = 3;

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
    /**
     * Each mallet gets SFX_NUMBERS_OF_SOUNDS_TO_EACH_MALLET consecutive ids starting at 14 + 3 ×
     * mallet: normal 14–16, bat 17–19 and power 20–22. SFX_ENDS_WIDTH (22) is the last power id.
     * The giggle, pickup and cork ids follow at 23, 24 and 25, so adding a sound per mallet shifts
     * all of them.
     */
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
	 * Several of the MOLE_ values below coincide. MOLE_BACK_HIDING and MOLE_STATE are both 2, and
	 * MOLE_HIT_COUNT and MOLE_TURN_TO_PLAYER are both 7. They are plain ints, so using one name
	 * where another is meant compiles without complaint.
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
}
