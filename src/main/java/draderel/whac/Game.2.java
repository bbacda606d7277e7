package draderel.whac;

import android.graphics.Bitmap;
import java.io.IOException;

public class Game extends Entity
{
  // Statics
  public static byte[][][] scoreboardFont;
  private static byte[][][] fontSmall;
  private static byte[][][] fontBig;
  
  public static byte[][][] scoreboardArrow;
  
  private static byte[][][] icons;
  
  private static byte[][][] gameoverScoreboard;

  private static byte[][][] moleAttack;
  private static byte[][][] moleHit;
  private static byte[][][] moleMiss;
  
  private static byte[][][] waveComplete;
    
  private static byte[][][] begin;

    
  private static byte[][][] minigameFroggerGame;
  private static byte[][][] minigameCarGameGood;
  private static byte[][][] minigameHitHardAnimationGood;
  private static byte[][][] minigameHitHardAnimationBad;
  private static byte[][][] minigameCarGame_CAR;
  private static byte[][][] minigameCarGame_OBS;     
  private static byte[][][] minigameCarGame_CRASH;     
  private static byte[][][] minigameCarGame_TRACK;     
  private static byte[][][] minigameCarGame_FINISH_LINE;
  private static byte[][][] minigameHitHardGame;

  private static byte[][][] minigameChanllengeWin;

  private static byte[][][] logo;
    
  private static byte[][][] tryAgain;

  static Text del;
  static Text end;
  static Text enterName;
  static Text titleEnterName;
    
  private static int[][] carGameWorld = new int[4][3];
  
  private static int MAX_MOLES_IN_WAVE = 8;
  /**
   * Copied from MAX_MOLES_IN_WAVE once, when the class initializes.
   */
  private static int molesLeft = MAX_MOLES_IN_WAVE;
  
  
  private static int addMoleFactor = 256;
  private static int timeFactor = 0;
  
  
  private static int currentWave = 0;
  private static int currentSubWave = 0;  
  private static boolean activateCorkPickup = false;
  private static boolean mayDropCork = false;
  private static boolean turnBackLaugh = false;
  private static int molesVisible = 0;
  public static int currentGameMode = 0;

  /**
   * Each row holds hole numbers from 1 to 5, and row i plays with row i of SIMON_SEQUENCE_NOTES;
   * both tables have 10 rows.
   */
  public static final int[][] SIMON_SEQUENCE = new int[][]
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
  public static final int[][] SIMON_SEQUENCE_NOTES = new int[][]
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
  /**
   * Maps a sequence value of 1 to 5 to a hole; index 0 is never produced by the sequences.
   */
  public static final int[] SIMON_SEQUENCE_HOLES = {0, 5, 2, 4, 1, 3};
  public static int currentSequenceMax = 5;
  public static int currentSequence = 0;
  public static int currentSequenceCount = 0;
  public static int currentPlayerSequenceCount = 0;

  private static int corkMalletHitIndex = -1;

  private static int[][] particle = new int[120][8];
  static SpriteResource[] sprites = null;
  private static boolean isPlayingCrashAnimation = false;
  private static boolean isPlayingCrashAnimationDone = false;
  private static int crashAnimationCount = 0;
  private static int[][] froggerCrateState = new int[3][3];
  private static int[][] froggerMoleState = new int[5][1];
  private static int currentFroggerPos = 0;
  private static int currentFroggerState = 1;
  private static int activeCheat = 0;
  // Key code sent by the touch button of each hole
  private static int[] mapKeys = {10, 8, 13, 12, 11};
  /**
   * Fixed at class initialization from Screen.SCOREBOARD_YPOS, so the value assigned in
   * loadResources does not change it.
   */
  private static final int READYHAMMERBAR_YPOS = Screen.SCOREBOARD_YPOS - 15;

  private static boolean[] lights = new boolean[10];
  private static boolean[][] lightsOn = new boolean[][]
  {
    {true, true, true, true, true, true, true, true, true, true},
    {true, true, true, true, true, true, true, true, true, true}
  };
  /**
   * Row 0 has all lights on and row 1 all off; lightsStep alternates even and odd lights. Every
   * row must match the 10 entries of lights.
   */
  private static boolean[][] lightsFlash = new boolean[][]
  {
    {true, true, true, true, true, true, true, true, true, true},
    new boolean[10]
  };
  private static boolean[][] lightsStep = new boolean[][]
  {
    {true, false, true, false, true, false, true, false, true, false},
    {false, true, false, true, false, true, false, true, false, true}
  };
  private static int lightFrame = 0;
  private static int lightState = 0;

  /**
   * The button rows and their texts share an index, so both arrays need the same length, 34.
   */
  private static int[][] enterNameButtons = new int[34][5];
  private static Text[] enterNameButtonsText = new Text[34];
  private static int[] letters = new int[30];
  private static int currentHighScoreNameLength = 0;
  private static int[] spaceLetter = new int[1];
  private static int[] okRect = new int[4];
  private static boolean hasBeenRestarted = false;
  private static boolean showMinigameHelp = true;
  private static boolean miniGameFail = false;

  private static int[] scoreBoard = null;
  private static byte[] scoreBoardState = null;
  private static Image imgScoreBoard = null;
  private static boolean forceRepaintScoreBoard = true;
  private static boolean scoreboardAnimationDone = false;
  private static int scoreboardAnimationCounter = 0;
  private static int scoreboardState = 20;
  private static int scoreboardStateBeforePause = 0;
  private static int minigameX = 0;
  private static int minigameVelX = 5;
  private static long tmpTime = 0L;
  private static int holdFirstFrame = 0;
  /**
   * Equals the last index of the 10160-entry scoreBoard buffer, while lastUpdateIndex starts at 0,
   * so the update range starts reversed; keep this in step with the buffer size in loadResources.
   */
  private static int firstUpdateIndex = 10159;
  private static int lastUpdateIndex = 0;
  private static int clearScoreBoardStartpoint = 1;
  private static int scoreBoardUpdateCount = 0;

  private static int[] masterMoles = new int[5];
  private static int[] pickedMasterMoles = new int[5];

  /**
   * Static final, so these take Screen.MACHINE_XPOS and MACHINE_YPOS as they stand when the class
   * initializes; the values set later in loadResources do not reach them.
   */
  public static final int PLAYINGFIELD_XPOS = 22 - Screen.MACHINE_XPOS;
  public static final int PLAYINGFIELD_YPOS = 245 - Screen.MACHINE_YPOS;
  private static int[][] moles = new int[5][11];
  private static int holeWidth = 0;
  private static int holeHeight = 0;

  private static int malletHitIndex = -1;
  private static int malletCurrentFrame = 0;
  private static int malletState = 0;
  private static int malletCount = 0;
  private static int currentMallet = 0;
  private static int currentMalletTime = 0;
  private static long currentMalletTimeMilli = 0L;

  private static int helpHeight = 0;
  private static int helpGotoHeight = -1;
  private static int helpMoving = 1;
  private static int minigameHelpCount = 0;

  static final String[] DEFAULT_NAMES = {"WHAC", "ALPHA", "BRAVO", "DELTA", "ECHO", "GOLF", "HOTEL", "LIMA", "OSCAR", "TANGO"};
  /**
   * Paired by index with DEFAULT_NAMES and ordered from highest to lowest score.
   */
  static final int[] DEFAULT_SCORES = {50000, 45000, 40000, 35000, 30000, 25000, 20000, 15000, 10000, 5000};
  static boolean highscoreIsDirty = false;
  /**
   * Four tables, each as long as the default list.
   */
  static int[][] highscoreValues = new int[4][DEFAULT_NAMES.length];
  static Text[][] highscoreNames = new Text[4][DEFAULT_NAMES.length];
  static Text highscoreName = new Text();
  private static int lastScore = 0;
  private static int lastCarFrame = 0;
  private static int lastCarLane = 0;
  private static int carSize = 0;

  private int[][] malletData;
  
  static int bottomMargin;
  static void loadWorldMusic (int progressLeft) throws IOException
  {
    
  }

  static void loadResources (int progressLeft) throws IOException
  {
    // The load is split into 11 equal slices: 1 here, 5 for the package, then 1 at each of four
    // later checkpoints, and the rest at the end. With 100 the slice is 9 and the final call
    // advances 10, the last slice plus the rounding remainder.
    int progress = progressLeft / 11;
    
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

    if (game == null)
    {
      game = new Game ();
    }
    bottomMargin = Screen.height / 20;
    
    // Runs only on the first load; the sounds, layout and init calls below run on every call.
    if (sprites == null)
    {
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
      

      // Done right after loading, before anything reads these sprites. Sprite 3 becomes RGB_565
      // and so has no alpha; 4, 5, 17 and 18 keep alpha at 4 bits per channel.
      sprites[3].convertToConfig(Bitmap.Config.RGB_565);
      sprites[4].convertToConfig(Bitmap.Config.ARGB_4444);
      sprites[5].convertToConfig(Bitmap.Config.ARGB_4444);
      sprites[17].convertToConfig(Bitmap.Config.ARGB_4444);
      sprites[18].convertToConfig(Bitmap.Config.ARGB_4444);
      
      // Load Scoreboard Resources
      icons = Storage.getScoreboardBitData("/07");      
      fontSmall = Storage.getScoreboardBitData("/08");      
      fontBig = Storage.getScoreboardBitData("/09");
      // Asks for a collection between large loads.
      System.gc();
      
      moleAttack = Storage.getScoreboardBitData("/01");      
      moleHit = Storage.getScoreboardBitData("/02");
      moleMiss = Storage.getScoreboardBitData("/03");
      
      begin = 
      Storage.getScoreboardBitData("/05");      
      
      Screen.advanceProgress(progress);
      progressLeft -= progress;
      
      // The good and bad animations both begin at index 0 of "/10", and the game screen starts at
      // index 5.
      minigameHitHardAnimationGood = Storage.getScoreboardBitData("/10",0,5);
      minigameHitHardAnimationBad = Storage.getScoreboardBitData("/10",0,3);
      minigameHitHardGame = Storage.getScoreboardBitData("/10",5,7);
      minigameCarGameGood = Storage.getScoreboardBitData("/12");
      minigameCarGame_CAR = Storage.getScoreboardBitData("/11",0,3);
      minigameCarGame_OBS = Storage.getScoreboardBitData("/11",3,6);
      // "/11" is cut by offsets: car from 0, obstacles from 3, then track, finish line and crash
      // at offsets from 6.
      minigameCarGame_CRASH = Storage.getScoreboardBitData("/11",6+3,6+8);
      minigameCarGame_TRACK = Storage.getScoreboardBitData("/11",6,6+1);
      minigameCarGame_FINISH_LINE = Storage.getScoreboardBitData("/11",6+1,6+2);
      logo =  Storage.getScoreboardBitData("/18");
      
      // This slice is taken off progressLeft together with the next one, at the second subtraction
      // below.
      Screen.advanceProgress(progress);
      
      waveComplete = Storage.getScoreboardBitData("/13");
      gameoverScoreboard = Storage.getScoreboardBitData("/14");
      minigameChanllengeWin = Storage.getScoreboardBitData("/15");
      minigameFroggerGame = Storage.getScoreboardBitData("/16");      
      tryAgain = Storage.getScoreboardBitData("/17");      
      
      Screen.advanceProgress(progress);
      progressLeft -= (progress+progress);

      System.gc();
      
      // Needs Text.spriteFonts and Screen.arrows to be loaded before this point.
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
 
    Sound.loadSound (655372, R.raw.mus12_good, 1);
    Sound.loadSound (655373, R.raw.mus13_bad, 1);
    Sound.loadSound (589850, R.raw.mus26_minigame_begin, 1);
    Sound.loadSound (589851, R.raw.mus27_minigame_end_good, 1);
    Sound.loadSound (589852, R.raw.mus28_minigame_end_bad, 1);

    Sound.loadSound (14, R.raw.sfx14_normal_no_hit, 3);
    // Sound 15 is the only sound skipped when already loaded; every other sound is loaded again on
    // each call.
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
    
    // Centres frame 1 of sprite 3 horizontally: a 480 wide screen and a 320 wide frame give 80. A
    // frame taller than the screen shifts the machine up by 40. The scoreboard is placed relative
    // to the machine.
    Screen.MACHINE_XPOS = ((Screen.width-sprites[3].getFrameWidth (1)) >> 1);
    Screen.MACHINE_YPOS = sprites[3].getFrameHeight (1) > Screen.height? -40 : 0;
    Screen.SCOREBOARD_XPOS = Screen.MACHINE_XPOS+64;
    Screen.SCOREBOARD_YPOS = Screen.MACHINE_YPOS+142 ;
    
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
  
  
  public Game ()
  {
    malletData = new int[][] {{2, 0, 0}, {1, 20, 16}, {1, -16, -10}};
  }
  
  
  public static void addGameTouchButtons() {
    // Added before the hole buttons. It covers the screen except the bottom 50 pixels and sends
    // key -7.
    Screen.addTouchButton (0, 0, Screen.width, Screen.height - 50, -7, (byte)1);
    int tmpHeight;
    // Each hole button is a third taller than the hole and raised by a third: a 60 high hole gives
    // an 80 high button starting 20 higher.
    tmpHeight = holeHeight+(holeHeight/3);

    // Needs mapKeys to have one entry per row of moles, five each.
    for (int i = 0; i < moles.length; i++) {
      Screen.addTouchButton (moles[i][0]+29, moles[i][1]-(holeHeight/3)+67, holeWidth, tmpHeight, mapKeys[i], (byte)1);
    }
  }
  
  private static void resetMasterMind (boolean addNew)
  {
    for (int index = 0; index < 5; index++)
    {
      if (addNew == true)
      {
        // Picks 0 or 1. Even for Integer.MIN_VALUE, whose absolute value stays negative, the
        // remainder is 0 because the value is even.
        masterMoles[index] = Math.abs (random.nextInt())%2;
      }
      else
      {
        resetMole (index, true, true, false);
      }
      // Cleared on both paths, so no mole counts as picked after a reset.
      pickedMasterMoles[index] = -1;
    }
  }
}
