/*
 * Builds, lays out, animates and runs the game's modal menu dialogs. Static flows such as
 * showMainMenu, showOptions and choice create Dialog instances, fill them with DialogItem arrays
 * and call initDialog, then showDialog and finishDialog. initDialog computes the layout;
 * showDialog passes the dialog to Screen.show and returns whatever code endDialog stored. Each
 * update blends the box height, menu bar and scroll offset toward their destinations, reads touch
 * and key input and may end the dialog with a command code. paintOverlay draws the background,
 * items, scrollbar and snow, and records touch hits that the next update turns into a selection.
 * The loaded sprites, margins, mallet animation, snow particles and background entity are static
 * and shared by every dialog, so loadResources must run before any sprite is painted.
 */
package draderel.whac;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * A dialog entity holding one item list with its layout, scroll and transition state; the static
 * members hold the shared resources and the menu flows built on it.
 */
final class Dialog extends Entity
{
	static final boolean	NOKIA_PIXEL_BUG = false;
	/**
	 * Passed to Storage.loadPackage when the menu package is loaded.
	 */
	private static final boolean FORCE_RELOAD = false;

	/**
	 * Minimum loop time handed to Screen.show by finishDialog(boolean) and by showDialog(boolean,
	 * int).
	 */
	static final int			LOOP_MIN_TIME = 40;
	/**
	 * Transitions start at 288 and update subtracts 32 per tick. The first tick lands on exactly
	 * 256, which is special-cased to weight the origin fully, so motion starts on the second tick;
	 * scrollValue uses half, 144, which skips that hold.
	 */
	private static final int	TRANSITION_START = 256 + 32;
	/**
	 * Index into the mallet's current frame sequence; startMalletAnimation sets it to -1 so the
	 * first update increments it to 0.
	 */
	private static int malletFrameIndex;

	/**
	 * Caps how many characters showEnterHighscores lets the player append to the name.
	 */
	public static final int MAX_NAME_LENGTH = 8;

	// Screen metrics
	static int MARGIN = 10;
	/**
	 * Always derived from MARGIN; loadResources reassigns both together, so they must be kept in
	 * step if either changes.
	 */
	static int MARGIN_X2 = MARGIN * 2;

	/**
	 * The top/bottom margin is fixed at its initial value, so its X2 stays 20, while the
	 * left/right pair is reassigned by loadResources.
	 */
	static int CONTENTS_MARGIN_TOP_BOTTOM = MARGIN;
	static int CONTENTS_MARGIN_TOP_BOTTOM_X2 = CONTENTS_MARGIN_TOP_BOTTOM * 2;
	/**
	 * 55 on wide screens, 20 when the screen is narrower than the title frame; its X2 feeds
	 * fullWrapWidth and the content width.
	 */
	static int CONTENTS_MARGIN_LEFT_RIGHT = 55;
	static int CONTENTS_MARGIN_LEFT_RIGHT_X2 = CONTENTS_MARGIN_LEFT_RIGHT * 2;

	/**
	 * Set by loadResources to 0 when the screen is shorter than the title top frame, else -30; it
	 * shifts both the title sprite and the top bar height.
	 */
	private static int WHAC_TITLE_Y_OFFSET = 16;

	// Appearances
	private static final int	OVERRIDE_TOPBAR_HEIGHT_NORMAL = 140;
	/**
	 * The semi-transparent variant reserves 50 more pixels at the top; with offset -30 the normal
	 * bar is 110 and the semi-transparent one 160.
	 */
	private static final int	OVERRIDE_TOPBAR_HEIGHT_SEMI_TRANS_BACK = 190;
	/**
	 * ARGB colour with alpha 0x7f, drawn by fillAlphaRect behind the items of
	 * SEMI_TRANSPARENT_BACKGROUND dialogs.
	 */
	private static final int	SEMI_TRANSPARENT_BACKGROUND_COLOR = 0x7fffffff;
	private static final int	SEMI_TRANSPARENT_BACKGROUND_LINES_COLOR = 0xff0066CC;
	private static final int	SEMI_TRANSPARENT_BACKGROUND_LINES_HEIGHT = 0;
	private static final int	TITLE_Y_OFFSET = 0;
	static final int			SCROLLBAR_COLOR1 = 0xB6B6B6;
	static final int			SCROLLBAR_COLOR2 = 0xB6B6B6;
	static final int			BACKGROUND_COLOR = 0x000000;
	static final int			SCROLLBAR_BACK_COLOR = -1;
	/**
	 * Width reserved on the right for the scrollbar: subtracted in fullWrapWidth and from the clip
	 * width when content scrolls.
	 */
	static final int			SCROLLBAR_WIDTH = 8;
	/**
	 * Buttons are max(widest label + 2 × 20, 160) wide, so a 90-pixel label still gets a 160-pixel
	 * button.
	 */
	private static final int	MENU_BUTTON_SIDE_MARGIN = 20;
	private static final int	MIN_MENU_BUTTON_WIDTH = 160;

	/**
	 * Mallet states advance IDLE → MOVING_DOWN → MOVING_UP → ALL_THE_WAY_UP → IDLE, one step per
	 * updateMalletAnimation call at the transitions.
	 */
	private static final int	MALLET_IDLE = 0;
	private static final int	MALLET_MOVING_DOWN = 1;
	private static final int	MALLET_MOVING_UP = 2;
	private static final int	MALLET_ALL_THE_WAY_UP = 3;

	// Sprites
	private static final int	SPRITE_TOP_BAR = 0;
	private static final int	SPRITE_TITLE = 1;
	private static final int	SPRITE_BATS = 2;
	private static final int	SPRITE_SNOW = 3;
	private static final int	SPRITE_HELP_ITEMS = 4;
	private static final int	SPRITE_MENU_MALLET = 5;
	/**
	 * Sizes the sprites array; it must stay one past the highest slot index.
	 */
	private static final int	SPRITE_COUNT = 6;

	/**
	 * Frame numbers inside the title sprite: the top frame is drawn under the top edge, the bottom
	 * frame against the screen bottom.
	 */
	private static final int	FRAME_NUM_TITLE_TOP = 1;
	private static final int	FRAME_NUM_TITLE_BOTTOM = 2;

	/**
	 * Fill colour behind the title, sampled from the title top frame when resources load; 0x000000
	 * when there is no title sprite.
	 */
	static int backColorCenter = 0;
	private static int malletState;
	/**
	 * Top-left corner for painting the mallet, already offset by its reference point.
	 */
	private static int malletX, malletY;

	// Positions
	static final int POSITION_COUNT = 4;
	static final int DESTINATION = 0;
	static final int ORIGIN = 1;
	static final int ON_SCREEN = 2;
	static final int COLLAPSED = 3;
	/**
	 * contentPosAnim only needs the two live endpoints, DESTINATION and ORIGIN.
	 */
	static final int CONTENT_POSITION_COUNT = 2;

	// Misc
	static Entity background = null;
	private static int bgVelX = 500;
	private static int bgVelY = 200;

	/**
	 * Added to each snowflake's vertical step every tick in 8.8 fixed point (about 1.4 pixels),
	 * and also the cap above which vertical speed is halved.
	 */
	private static final int grav = 350;
	private static boolean isInMainMenu = false;

	/**
	 * Null until loadResources; isResourceLoaded tests this, and both unload methods set it back
	 * to null.
	 */
	private static SpriteResource[] sprites = null;

	private static final int ID_GAMEOVER_SPRITE      = 0;
	private static final int ID_GAMEOVER_MUSIC       = 1;

	/**
	 * Text ids for the main menu. The -1 entry becomes a null slot in initMenu, which layout and
	 * selection skip.
	 */
	static final int[]	MAIN_MENU =
		{
			16777220, 16777221, 16777224,
			16777222, 16777223, -1, 16777219
		};

	/**
	 * Index 6 of MAIN_MENU, whose id showMainMenu maps to the exit confirmation.
	 */
	static final int	MORE_GAMES_MAIN_MENU_INDEX = 6;

	public static final int[]	PAUSE_MENU =
		{
			16777233, 16777224, 16777232
		};

	public static final int[]	MOTO_PAUSE_MENU =
		{
			16777233, 16777232
		};

	public static final int[]	OPTIONS_MENU =
		{
			16777225, 16777227
		};

	// Difficulty menu strings
	private static final int[]	DIFFICULTY_MENU =
		{
			16777242, 16777243, 16777244
		};

	// Game Mode menu strings
	private static final int[]	GAME_MODE_MENU =
		{
			16777253, 16777254, 16777255, 16777256
		};

	// HighScore Mode menu strings
	private static final int[]	HIGHSCORE_MODE_MENU =
		{
			16777253, 16777254, 16777255, 16777256
		};

	/**
	 * choice preselects the first option, so YES_NO preselects its first id and NO_YES the other.
	 */
	static final int[]			YES_NO = {16777237, 16777238};

	static final int[] ON_OFF = {16777230, 16777231};
	static final int[] NO_YES = {16777238, 16777237};

	/**
	 * Static, so every dialog shares one menu bar position; setBoxPos and update write it.
	 */
	static int			menuBarY;

	/**
	 * Remembers the main menu selection across showMainMenu loops so the menu reopens on the last
	 * choice.
	 */
	private static int	mainMenuSelection = 0;

	// Snow (particle effect)
	public static final boolean USE_SNOW = true;
	private static final boolean USE_BAT = false;
	private static final boolean USE_IMAGES_IN_HELP_BEFORE_GAME = true;
	/**
	 * Lazily created by updateSnow: 40 flakes, each x and y in 8.8 fixed point, x and y velocity,
	 * and sprite frame.
	 */
	private static int[][]	snowPos = null;

	// Dialog state
	int boxHeight;
	/**
	 * Bottom edge of the box; paintOverlay subtracts boxHeight to get the top.
	 */
	int boxY;
	/**
	 * Current scroll offset, 0 or negative in linear layouts; update blends it between
	 * contentPosAnim endpoints.
	 */
	int contentPos;
	/**
	 * Screen y where content starts; centred in the box when nothing scrolls.
	 */
	int contentY;
	/**
	 * -1 means no selection; otherwise an index of a selectable, non-null item.
	 */
	private int selectedIndex;
	int boxPosition = ON_SCREEN;
	/**
	 * Screen.screenModeChangeCounter seen at the last initDimensions; a mismatch triggers a
	 * re-layout.
	 */
	int initScreenModeChangeCount = 0;
	private int transitionFactor = 0;
	private int contentTransitionFactor = 0;
	private int itemSpacing = 0;
	private int contentsWidth = 0;
	private int contentsHeight = 0;
	/**
	 * How far content can scroll: contents minus box height, or contents width minus screen width
	 * in horizontal layout; 0 when it fits.
	 */
	private int scrollVolume = 0;
	/**
	 * Scroll step for scrollPage and the largest distance scrollSelect moves the selection without
	 * ALWAYS_SELECT.
	 */
	private int page = 0;
	DialogItem[] items = null;
	private int title = -1;
	private int leftCmd = -1;
	private int rightCmd = -1;
	private int touchCmd = -1;
	private DialogItem resultItem = null;
	/**
	 * -1 while the dialog runs; endDialog stores the closing command code here.
	 */
	private int result = -1;
	/**
	 * Last touch y applied to drag scrolling; -1 when no drag is in progress.
	 */
	private int touchLastDragY = -1;
	/**
	 * Written by paintOverlay hit testing and applied, then cleared, by the next update.
	 */
	private int touchSetSelectedIndexTo = -1;
	private boolean touchSelectSelectedIndex = false;
	int[] boxHeightAnim = new int[POSITION_COUNT];
	int[] menuBarAnim = new int[POSITION_COUNT];
	int[] contentPosAnim = new int[CONTENT_POSITION_COUNT];

	/**
	 * Puts the mallet back to idle so a new dialog starts without a leftover animation.
	 */
	static void resetMalletAnimation()
	{
		Debug.println( "Dialog.resetMalletAnimation()" );
		malletState = MALLET_IDLE;
	}

	/**
	 * Requires sprites to be loaded. Subtracting reference point 0 places the mallet sprite's
	 * reference point on (x, y).
	 */
	static void startMalletAnimation( int x, int y )
	{
		Debug.println( "Dialog.startMalletAnimation()" );
		malletFrameIndex = -1;
		malletX = x - sprites[ SPRITE_MENU_MALLET ].refPoints[0][0];
		malletY = y - sprites[ SPRITE_MENU_MALLET ].refPoints[0][1];
		malletState = MALLET_MOVING_DOWN;
	}

	/**
	 * Advances one frame per call. With a 3-frame down sequence the index runs -1→0,1,2; reaching
	 * 3 switches to the up sequence at frame 0 and plays sound 15, loaded by loadResources.
	 */
	static void updateMalletAnimation()
	{
		if( malletState != MALLET_IDLE )
		{
			Debug.println( "Dialog.updateMalletAnimation() malletState: " + malletState + "  malletFrameIndex: " + malletFrameIndex );
			if( malletState == MALLET_MOVING_DOWN )
			{
				malletFrameIndex++;
				if( malletFrameIndex >= sprites[ SPRITE_MENU_MALLET ].frameSequences[0].length )
				{
					malletFrameIndex = 0;
					malletState = MALLET_MOVING_UP;
					Sound.playSfx( 15, 0 );
				}
			}
			else if( malletState == MALLET_MOVING_UP )
			{
				malletFrameIndex++;
				if( malletFrameIndex >= sprites[ SPRITE_MENU_MALLET ].frameSequences[1].length )
				{
					// Clamps to the last up frame; ALL_THE_WAY_UP lasts one call and paints
					// nothing, then the state returns to idle.
					malletFrameIndex = sprites[ SPRITE_MENU_MALLET ].frameSequences[1].length - 1;
					malletState = MALLET_ALL_THE_WAY_UP;
				}
			}
			else if( malletState == MALLET_ALL_THE_WAY_UP )
			{
				malletState = MALLET_IDLE;
			}
		}
	}

	/**
	 * Draws only while moving; sequence 0 is the down swing and sequence 1 the up swing, indexed
	 * by malletFrameIndex.
	 */
	static void paintMallet( Graphics g )
	{
		if( malletState == MALLET_MOVING_DOWN || malletState == MALLET_MOVING_UP )
		{
			int seq = (malletState == MALLET_MOVING_DOWN) ? 0 : 1;
			int frameID = sprites[ SPRITE_MENU_MALLET].frameSequences[ seq ][ malletFrameIndex ];

			Debug.println( "Dialog.paintMallet() malletState: " + malletState + "  seq: " + seq + "  frame: " + frameID );
			sprites[ SPRITE_MENU_MALLET ].paint( g, malletX, malletY, frameID, 0 );
		}
	}

	static boolean isMalletAnimationDone()
	{
		return malletState == MALLET_IDLE;
	}

	static boolean isResourceLoaded()
	{
		return sprites != null;
	}

	/**
	 * Loads the menu package and sounds and sets screen-dependent margins. maxProgress is
	 * forwarded to Storage for progress reporting.
	 */
	static void loadResources( int maxProgress ) throws IOException
	{
		Storage pack = Storage.loadPackage( "/menu", null, FORCE_RELOAD, maxProgress );

		sprites = new SpriteResource[ SPRITE_COUNT ];
		pack.getFiles( Storage.TYPE_SPRITE2, 0, sprites );

		// The title is converted to RGB_565; a top frame taller than the screen switches Screen to
		// small buttons.
		if( sprites[SPRITE_TITLE] != null )
		{
			sprites[SPRITE_TITLE].convertToConfig( Bitmap.Config.RGB_565 );
			if( sprites[SPRITE_TITLE].getFrameHeight( FRAME_NUM_TITLE_TOP ) > Screen.height )
			{
				Screen.useSmallButtons = true;
			}
		}

		if( sprites[SPRITE_TITLE] != null )
		{
			// Samples the title top frame at x 0 and y equal to its frame height for the fill
			// colour.
			backColorCenter = sprites[SPRITE_TITLE].getPixel( FRAME_NUM_TITLE_TOP, 0, sprites[SPRITE_TITLE].getFrameHeight( FRAME_NUM_TITLE_TOP ) );
		}
		else
		{
			backColorCenter = 0x000000;
		}

		Sound.loadSound( Game.MUSIC_MENU, R.raw.mus11_viva_pinada, 1 );
		Sound.loadSound( 15, R.raw.sfx15_normal_hit, 3 );

		System.gc();

		// Margins
		if( Screen.width < sprites[SPRITE_TITLE].getFrameWidth( FRAME_NUM_TITLE_TOP ) )
		{
			CONTENTS_MARGIN_LEFT_RIGHT = 20;
			CONTENTS_MARGIN_LEFT_RIGHT_X2 = CONTENTS_MARGIN_LEFT_RIGHT * 2;
			MARGIN = 10;
			MARGIN_X2 = MARGIN * 2;
		}
		else
		{
			CONTENTS_MARGIN_LEFT_RIGHT = 55;
			CONTENTS_MARGIN_LEFT_RIGHT_X2 = CONTENTS_MARGIN_LEFT_RIGHT * 2;
			MARGIN = 20;
			MARGIN_X2 = MARGIN * 2;
		}

		// Offset 0 keeps the title at the top on short screens; otherwise it moves up 30 pixels
		// and the top bar shrinks by 30.
		WHAC_TITLE_Y_OFFSET = Screen.height < sprites[SPRITE_TITLE].getFrameHeight( FRAME_NUM_TITLE_TOP ) ? 0 : -30;
	}

	/**
	 * Dropping sprites makes the next showMainMenu or showEnterHighscores reload the package.
	 */
	static void unloadResources()		// static resources
	{
		sprites = null;

		Sound.unloadSound( Game.MUSIC_MENU, true );
		System.gc();
	}

	/**
	 * Besides the shared resources, it also releases this dialog's items, so the dialog must be
	 * re-initialised before reuse.
	 */
	void unloadNonStaticResources()
	{
		sprites = null;
		Sound.unloadSound( Game.MUSIC_MENU, true );
		items = null;
		System.gc();
	}

	//--------------------------------------------------------------------------------------------
	Dialog()
	{
		System.gc();
	}

	/**
	 * Flags are set before initDimensions because layout reads them through is(); items must be a
	 * non-null array. selectedIndex is -1 here, so the scrollToItem inside initDimensions does
	 * nothing, and callers pick the selection afterwards.
	 */
	void initDialog( DialogItem[] items, int title, int leftCommand, int rightCommand, int touchCommand, int flags, int itemSpacing )
	{
		resetMalletAnimation();

		reset();
		set( flags, true );

		// Commands
		this.items = items;
		this.title = title;
		leftCmd = leftCommand;
		rightCmd = rightCommand;
		touchCmd = touchCommand;
		this.itemSpacing = itemSpacing;
		selectedIndex = -1;

		touchLastDragY = -1;
		touchSetSelectedIndexTo = -1;
		touchSelectSelectedIndex = false;

		// Appearances
		boxPosition = ON_SCREEN;
		initDimensions();
	}


	/**
	 * A single caption item, centred because of ALIGN_CENTER.
	 */
	void initCaptionDialog( int altTextID, int leftCommand, int rightCommand, int touchCommand, int flags )
	{
		// A single unselectable centred caption with no title and zero spacing; popup builds on
		// it.
		DialogItem item = new DialogItem();
		item.initStringItem( 0, altTextID, ALIGN_CENTER );

		initDialog( new DialogItem[] { item }, -1, leftCommand, rightCommand, touchCommand, flags, 0 );
	}


	/**
	 * Width available for wrapped text: screen minus both side margins and the scrollbar; 480 wide
	 * with margin 55 gives 480 - 118 = 362.
	 */
	static int fullWrapWidth()
	{
		return Screen.width - (CONTENTS_MARGIN_LEFT_RIGHT_X2 + SCROLLBAR_WIDTH);
	}


	/**
	 * Computes sizes, scroll range, page step and animation targets from the items and the current
	 * screen. It is re-run by showDialog, update and optionChanged whenever the screen mode
	 * counter moves or an option change needs it.
	 */
	void initDimensions()
	{
		initScreenModeChangeCount = Screen.screenModeChangeCounter;		// avoid re-init on same screen mode

		Screen.computeSoftSpace();

		int topBarHeight;
		if( is( SEMI_TRANSPARENT_BACKGROUND ) )
		{
			topBarHeight = WHAC_TITLE_Y_OFFSET  + OVERRIDE_TOPBAR_HEIGHT_SEMI_TRANS_BACK;
		}
		else
		{
			topBarHeight = WHAC_TITLE_Y_OFFSET  + OVERRIDE_TOPBAR_HEIGHT_NORMAL;
		}

		int bottomBarHeight = Screen.softSpaceBottom;

		// Local box height; e.g. screen 800, offset -30, normal bar 140 and no bottom soft space
		// gives 800 - 110 - 0 = 690.
		int boxHeight = Screen.height - topBarHeight - bottomBarHeight;

		// Flag 32768 lays items out in a row: items size to the full screen width, scrolling is
		// horizontal and page is 0.
		if( is( 32768 ) )
		{
			for( int i = 0; i < items.length; i++ )
			{
				if( items[i] != null )
				{
					items[i].initDimensions( Screen.width );
				}
			}

			contentsWidth = getContentsWidth( true );
			contentsHeight = getContentsHeight( true );

			scrollVolume = contentsWidth - Screen.width;
			if( scrollVolume <= 0 )
			{
				scrollVolume = 0;
			}
			page = 0;
		}
		else
		{
			int fullWrapWidth = fullWrapWidth();

			// initialise text for drawing
			if (title >= 0)
			{
				Text.initStringDimensions(title, 1, 0);
			}

			// initialise items dimensions
			for( int i = 0; i < items.length; i++ )
			{
				if( items[i] != null )
				{
					items[i].initDimensions( fullWrapWidth );
				}
			}

			// Height gets both top/bottom margins and width both side margins, so scroll range and
			// centring include them.
			contentsHeight = getContentsHeight( false ) + CONTENTS_MARGIN_TOP_BOTTOM_X2;
			contentsWidth = getContentsWidth( false ) + CONTENTS_MARGIN_LEFT_RIGHT_X2;

			scrollVolume = contentsHeight - boxHeight;
			// NO_SCROLLING forces a non-scrolling layout even if the content overflows.
			if( scrollVolume <= 0 || is( NO_SCROLLING ) )
			{
				scrollVolume = 0;
			}
			contentY = Screen.top + topBarHeight;
			if( scrollVolume == 0 )
			{
				// Content that fits is centred: box 690 and contents 400 put contentY 145 pixels
				// below the top bar.
				contentY += (boxHeight - contentsHeight) >> 1;
			}

			// A page is the box minus margins and one line of font 0, so paging keeps one line of
			// overlap.
			page = boxHeight - CONTENTS_MARGIN_TOP_BOTTOM_X2 - Text.lineHeight[0];
		}

		// boxY is the bottom of the box; drawing subtracts the current boxHeight, so a shrinking
		// box collapses toward the bottom.
		boxY = Screen.top + topBarHeight + boxHeight;
		contentPos = 0;

		boxHeightAnim[DESTINATION] = boxHeightAnim[ON_SCREEN] = boxHeight;
		boxHeightAnim[COLLAPSED] = 0;

		menuBarAnim[DESTINATION] = menuBarAnim[ON_SCREEN] = Screen.top;
		// Collapsed, the box has height 0 and the menu bar sits at Screen.bottom.
		menuBarAnim[COLLAPSED] = Screen.bottom;

		contentPosAnim[DESTINATION] = contentPos;

		transitionFactor = 0;
		contentTransitionFactor = 0;

		// Re-applies the current position without animation, so a re-layout keeps a collapsed box
		// collapsed.
		setBoxPos( boxPosition );

		// Position the content properly
		scrollToItem( selectedIndex, false );
		set( DIMENSIONS_INITIALIZED, true );
	}


	/**
	 * Jumps straight to a stored position; zeroing transitionFactor stops update from blending
	 * further.
	 */
	void setBoxPos( int pos )
	{
		boxHeight = boxHeightAnim[pos];
		menuBarY = menuBarAnim[pos];

		transitionFactor = 0;
		boxPosition = pos;
	}


	/**
	 * Starts an animated move: the current values become ORIGIN, the stored target becomes
	 * DESTINATION, and update blends between them over the next ticks.
	 */
	void moveBox( int pos )
	{
		boxHeightAnim[ ORIGIN ] = boxHeight;
		boxHeightAnim[DESTINATION] = boxHeightAnim[pos];

		menuBarAnim[ORIGIN] = menuBarY;
		menuBarAnim[DESTINATION] = menuBarAnim[pos];

		transitionFactor = TRANSITION_START;
		boxPosition = pos;
	}


	/**
	 * Sets flag 1, the same flag endDialog sets, then yields the thread until flag 2 is set
	 * elsewhere; it returns at once if flag 1 was already set.
	 */
	void destroy()
	{
		if( !is( 1 ) )
		{
			set( 1, true );
			while( !is( 2 ) )
			{
				Thread.yield();
			}
		}
	}


	/**
	 * Clears both softkey labels, except those whose command is -1 when LEAVE_UNUSED_COMMANDS is
	 * set. Unless the dialog is already closing or has NO_ANIMATION, it starts the mallet at the
	 * last touch point, marks END_DIALOG and, if wait, shows itself again so update runs until the
	 * mallet is done.
	 */
	void finishDialog( boolean wait )
	{
		boolean leaveUnusedCommands = is( LEAVE_UNUSED_COMMANDS );
		if( !leaveUnusedCommands || leftCmd != -1 )
		{
			Screen.setSoftkeyLabel( 0, -1 );
		}

		if( !leaveUnusedCommands || rightCmd != -1 )
		{
			Screen.setSoftkeyLabel( 1, -1 );
		}

		// The mallet is not started again for a dialog that is already closing or that uses
		// NO_ANIMATION.
		if( !isAnyOf( END_DIALOG | NO_ANIMATION ) )
		{
			startMalletAnimation( Screen.touchCurrentX, Screen.touchCurrentY );

			//-- extra flag for calling update() of the dialog after close of dialog
			//-- to complete mallet animation
			set( END_DIALOG, true );

			if( wait )
			{
				Screen.show( this, LOOP_MIN_TIME, 1, 0 );
			}
		}

		// After a dialog that closed with a code, Screen's clicked-key state is reset so those
		// clicks are not read again by the caller's next dialog.
		if( wait && result != -1 )
		{
			Screen.resetKeyClickedState();
		}
	}


	/**
	 * Variant that leaves the softkeys alone unless resetCommands, animates only with
	 * OUTRO_ANIMATION, and shows through show() so the background entity is flagged meanwhile.
	 */
	void finishDialog( int loopMinTime, boolean wait, boolean resetCommands )
	{
		boolean leaveUnusedCommands = is( LEAVE_UNUSED_COMMANDS );
		if( resetCommands && (!leaveUnusedCommands || leftCmd != -1) )
		{
			Screen.setSoftkeyLabel( 0, -1 );
		}

		if( resetCommands && (!leaveUnusedCommands || rightCmd != -1) )
		{
			Screen.setSoftkeyLabel( 1, -1 );
		}

		// This overload only animates the mallet when OUTRO_ANIMATION is set and the dialog isn't already
		// closing.
		if( !is( END_DIALOG ) && is( OUTRO_ANIMATION ) )
		{
			startMalletAnimation( Screen.touchCurrentX, Screen.touchCurrentY );

			//-- extra flag for calling update() of the dialog after close of dialog
			//-- to complete mallet animation
			set( END_DIALOG, true );

			if( wait )
			{
				show( loopMinTime );
			}
		}

		if( wait && result != -1 )
		{
			Screen.resetKeyClickedState();
		}
	}


	/**
	 * Wraps Screen.show, marking the shared background IN_BACKGROUND for the duration.
	 */
	private void show( int minLoopTime )
	{
		// Temporarily flag the background while this dialog is shown
		boolean backgroundFlagged = background != null && !background.is( IN_BACKGROUND );
		// Only clears the flag it set, so a background that already had IN_BACKGROUND keeps it.
		if( backgroundFlagged )
		{
			background.set( IN_BACKGROUND, true );
		}

		Screen.show( this, minLoopTime, 1, 0 );

		if( backgroundFlagged )
		{
			background.set( IN_BACKGROUND, false );
		}
	}


	/**
	 * Returns the command code stored by endDialog, or -1 when wait is false, because result is
	 * cleared first. END_DIALOG is cleared so update handles input again.
	 */
	int showDialog( int minLoopTime, boolean wait, int duration )
	{
		result = -1;

		if( initScreenModeChangeCount != Screen.screenModeChangeCounter )
		{
			initDimensions();
		}
		set( END_DIALOG, false );

		// INTRO_ANIMATION slides the box in. Without it the box appears at once.
		if( is( INTRO_ANIMATION ) )
		{
			moveBox( ON_SCREEN );
		}
		else
		{
			setBoxPos( ON_SCREEN );
		}

		if( wait )
		{
			Screen.resetKeyClickedState();
			show( minLoopTime );
		}

		return result;
	}


	/**
	 * Always uses moveBox; right after initDimensions the box is already at its ON_SCREEN height,
	 * so ORIGIN equals DESTINATION and nothing visibly moves. duration is forwarded to
	 * Screen.show.
	 */
	int showDialog( boolean wait, int duration )
	{
		result = -1;

		if( initScreenModeChangeCount != Screen.screenModeChangeCounter )
		{
			initDimensions();
		}
		set( END_DIALOG, false );
		moveBox( ON_SCREEN );

		if( wait )
		{
			Screen.resetKeyClickedState();
			Screen.show( this, LOOP_MIN_TIME, 1, duration );
		}

		return result;
	}


	/**
	 * Records the item and code that getResultItem and getResult return, then sets flag 1.
	 */
	void endDialog( DialogItem resultingItem, int resultingCode )
	{
		resultItem = resultingItem;
		result = resultingCode;

		set( 1, true );
	}

	int getResult()
	{
		return result;
	}

	DialogItem getResultItem()
	{
		return resultItem;
	}

	// Menu selection --------------------------------------------------------------------------

	DialogItem getSelectedItem()
	{
		// Null when nothing is selected, so callers that read .id on it rely on a selection
		// existing.
		return selectedIndex >= 0 ? items[ selectedIndex ] : null;
	}

	int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Deselects the old item first. A negative index or null slot clears the selection; only
	 * SELECTABLE items become selected and scrolled into view.
	 */
	void setSelectedIndex( int index, boolean centerToScreen )
	{
		if( selectedIndex >= 0 )
		{
			items[ selectedIndex ].select( false );
		}

		// Negative indices and null slots clear the selection. Only items flagged SELECTABLE can be
		// selected.
		if( index < 0 || items[index] == null )
		{
			selectedIndex = -1;
		}
		else if( items[index].is( SELECTABLE ) )
		{
			items[index].select( true );
			selectedIndex = index;

			scrollToItem( index, centerToScreen );
		}
	}


	/**
	 * Sum of the sizes of non-null items before index, with spacing only between them: heights 40
	 * and 60 with spacing 10 give 110 for index 2.
	 */
	private int getItemOffset( int index, boolean horizontal )
	{
		int offset = 0;
		for( int i = 0; i < index; i++ )
		{
			if( items[i] != null )
			{
				if( offset != 0 )
				{
					offset += itemSpacing;
				}

				offset += horizontal ? items[i].getPixelWidth() : items[i].getPixelHeight();
			}
		}

		return offset;
	}


	/**
	 * Returns how far contentPosAnim[DESTINATION] must move to bring the item into view; 0 for a
	 * null slot.
	 */
	private int getScrollDistance( int index )
	{
		int distance = 0;
		if( items[index] != null )
		{
			// Get all the parameters that matter
			boolean horizontal = is( 32768 );
			int scissorDim = horizontal ? Screen.width : boxHeightAnim[ON_SCREEN] - CONTENTS_MARGIN_TOP_BOTTOM_X2;
			int itemDim = horizontal ? items[index].getPixelWidth() : items[index].getPixelHeight();
			int itemOffset = getItemOffset( index, horizontal );

			// itemPos is relative to the top (or left) of the visible area at the scroll
			// destination, not the current animated position.
			int itemPos = contentPosAnim[DESTINATION] + itemOffset;

			// Compute how much to scroll to center the item on the screen
			if( is( CENTER_SELECTED ) )
			{
				// Get the ideal position to center the item
				int idealPos = ((scissorDim - itemDim) >> 1) - (index == 0 ? 0 : itemSpacing);
				distance = idealPos - itemPos;
			}
			// Compute how much to scroll to show the item fully on the screen
			else
			{
				// The item fits and starts inside the view. Scroll only if its bottom overflows.
				// With scissorDim 300, itemDim 50 and itemPos 280: over = 250, so distance = -30.
				if( itemPos >= 0 && itemDim <= scissorDim )
				{
					int over = scissorDim - itemDim;
					if( itemPos > over )
					{
						distance = over - itemPos;
					}
				}
				else
				{
					// An item that starts above the view, or is larger than it, has its top
					// aligned with the view's top: itemPos -40 gives +40.
					distance = -itemPos;
				}
			}
		}
		return distance;
	}


	/**
	 * Moves the scroll destination so the item is visible, animated or instantly; a negative index
	 * does nothing.
	 */
	void scrollToItem( int index, boolean animate )
	{
		int distance, contentDestination;
		if( index >= 0 )
		{
			distance = getScrollDistance( index );
			contentDestination = contentPosAnim[DESTINATION];

			// If scrolling is circular, check if it's better to scroll in reverse
			if( is( LOOP_CONTENT ) )
			{
				if( is( 32768 ) )
				{
					// Circular rows can reach an item either way: width 1000 and distance -700
					// give distance2 300, so the shorter +300 is used.
					int distance2 = distance < 0 ? contentsWidth + distance : distance - contentsWidth;
					if( Math.abs( distance ) < Math.abs( distance2 ) )
					{
						contentDestination += distance;
					}
					else
					{
						contentDestination += distance2;
					}

					// Keeps the destination within [-contentsWidth, 0] and shifts contentPos by
					// the same amount, so the animation continues from the same on-screen spot.
					if( contentDestination < -contentsWidth )
					{
						contentDestination += contentsWidth;
						contentPos += contentsWidth;
					}
					else if( contentDestination > 0 )
					{
						contentDestination -= contentsWidth;
						contentPos -= contentsWidth;
					}
				}
			}
			else
			{
				// Linear content clamps to [-scrollVolume, 0]: range 200, destination -150 and
				// distance -100 give -200. With LOOP_CONTENT set but no 32768 flag, no distance is
				// applied.
				contentDestination += distance;
				if( contentDestination < -scrollVolume )
				{
					contentDestination = -scrollVolume;
				}
				else if( contentDestination > 0 )
				{
					contentDestination = 0;
				}
			}

			contentPosAnim[ORIGIN] = contentPos;
			contentPosAnim[DESTINATION] = contentDestination;

			if( animate )
			{
				contentTransitionFactor = TRANSITION_START;
			}
			else
			{
				contentPos = contentDestination;
			}
		}
	}


	/**
	 * Scrolls by a pixel delta, used for touch drags; positive values move content down. It does
	 * nothing when the content fits.
	 */
	void scrollValue( int value )
	{
		if( scrollVolume > 0 )
		{
			int contentDestination = contentPosAnim[DESTINATION];
			contentDestination += value;

			if( contentDestination < -scrollVolume )
			{
				contentDestination = -scrollVolume;
			}
			if( contentDestination > 0 )
			{
				contentDestination = 0;
			}

			contentPosAnim[ORIGIN] = contentPos;
			contentPosAnim[DESTINATION] = contentDestination;

			// Half-length transition (144), which skips the hold tick at 256 so drags track the
			// finger closely.
			contentTransitionFactor = TRANSITION_START / 2;
		}
	}


	/**
	 * Moves one page: page 600 and range 1000 go 0 → -600 → -1000 on down presses, clamped at the
	 * ends.
	 */
	void scrollPage( boolean down )
	{
		if( scrollVolume > 0 )
		{
			int contentDestination = contentPosAnim[DESTINATION];

			if( down )
			{
				contentDestination -= page;
				if( contentDestination < -scrollVolume )
				{
					contentDestination = -scrollVolume;
				}
			}
			else
			{
				contentDestination += page;
				if( contentDestination > 0 )
				{
					contentDestination = 0;
				}
			}

			contentPosAnim[ORIGIN] = contentPos;
			contentPosAnim[DESTINATION] = contentDestination;

			contentTransitionFactor = TRANSITION_START;
		}
	}


	/**
	 * Moves the selection to the next or previous selectable item, wrapping only with
	 * WRAP_SELECTION; with no candidate the selection stays. A wrapped search can land back on the
	 * current item.
	 */
	void menuSelect( boolean down )
	{
		int i;

		if( down )
		{
			// Skips null and non-selectable items. WRAP_SELECTION wraps the search around to the other
			// end.
			for( i = selectedIndex + 1; i < items.length && (items[i] == null || !items[i].is( SELECTABLE )); i++ )
				;
			if( i < items.length && items[i] != null )
			{
				setSelectedIndex( i, true );
			}
			else if( is( WRAP_SELECTION ) )
			{
				for( i = 0; i < items.length && (items[i] == null || !items[i].is( SELECTABLE )); i++ )
					;
				if( i < items.length && items[i] != null )
				{
					setSelectedIndex( i, true );
				}
			}
		}
		else
		{
			for( i = selectedIndex - 1; i >= 0 && (items[i] == null || !items[i].is( SELECTABLE )); i-- )
				;
			if( i >= 0 && items[i] != null )
			{
				setSelectedIndex( i, true );
			}
			else if( is( WRAP_SELECTION ) )
			{
				for( i = items.length - 1; i >= 0 && (items[i] == null || !items[i].is( SELECTABLE )); i-- )
					;
				if( i >= 0 && items[i] != null )
				{
					setSelectedIndex( i, true );
				}
			}
		}
	}


	/**
	 * Like menuSelect, but suited to long content. The next selectable item is selected only with
	 * ALWAYS_SELECT or when within a page of scrolling. With no further selectable item it wraps
	 * at the scroll end, else scrolls a page.
	 */
	void scrollSelect( boolean down )
	{
		int i, scrollDist;

		if( down )
		{
			for( i = selectedIndex + 1; i < items.length && (items[i] == null || !items[i].is( SELECTABLE )); i++ )
				;
			if( i < items.length && items[i] != null )
			{
				// Moves the selection only if the dialog has ALWAYS_SELECT or the item is within a page.
				// Otherwise the next call keeps stepping from the same index.
				scrollDist = getScrollDistance( i );

				// Only switch selection automatically if the item is big enough
				if( is( ALWAYS_SELECT ) || Math.abs( scrollDist ) < page )
				{
					setSelectedIndex( i, true );
				}
			}
			else if( contentPosAnim[DESTINATION] <= -scrollVolume && is( WRAP_SELECTION ) )
			{
				for( i = 0; i < items.length && (items[i] == null || !items[i].is( SELECTABLE )); i++ )
					;
				if( i < items.length && items[i] != null )
				{
					setSelectedIndex( i, true );
				}
			}
			else
			{
				scrollPage( true );
			}
		}
		else
		{
			for( i = selectedIndex - 1; i >= 0 && (items[i] == null || !items[i].is( SELECTABLE )); i-- )
				;
			if( i >= 0 && items[i] != null )
			{
				scrollDist = getScrollDistance( i );

				// Only switch selection automatically if the item is big enough
				if( is( ALWAYS_SELECT ) || Math.abs( scrollDist ) < page )
				{
					setSelectedIndex( i, true );
				}
			}
			else if( contentPosAnim[DESTINATION] >= 0 && is( WRAP_SELECTION ) )
			{
				for( i = items.length - 1; i >= 0 && (items[i] == null || !items[i].is( SELECTABLE )); i-- )
					;
				if( i >= 0 && items[i] != null )
				{
					setSelectedIndex( i, true );
				}
			}
			else
			{
				scrollPage( false );
			}
		}
	}


	// Size ------------------------------------------------------------------------------------

	private int getContentsWidth( boolean horizontal )
	{
		int width = 0;
		for( int i = 0; i < items.length; i++ )
		{
			if( items[i] != null )
			{
				int w = items[i].getPixelWidth();

				if( horizontal )
				{
					if( width != 0 )
					{
						width += itemSpacing;
					}

					width += w;
				}
				else
				{
					if( w > width )
					{
						width = w;
					}
				}
			}
		}
		return width;
	}


	/**
	 * The mirror of getContentsWidth: the tallest item in a row, or the sum of heights with
	 * spacing in a column.
	 */
	private int getContentsHeight( boolean horizontal )
	{
		int height = 0;
		for( int i = 0; i < items.length; i++ )
		{
			if( items[i] != null )
			{
				int h = items[i].getPixelHeight();

				if( horizontal )
				{
					if( h > height )
					{
						height = h;
					}
				}
				else
				{
					if( height != 0 )
					{
						height += itemSpacing;
					}

					height += h;
				}
			}
		}

		return height;
	}


	// Screen --------------------------------------------------------------------------------------

	@Override
	void update()
	{
		int i, cmd;
		boolean isRootDialog, isHorizontal;


		if( initScreenModeChangeCount != Screen.screenModeChangeCounter )
		{
			initDimensions();
		}

		updateMalletAnimation();

		if (transitionFactor > 0)
		{
			transitionFactor -= 32;
			if (transitionFactor < 0)
			{
				transitionFactor = 0;
			}

			int t;
			if (transitionFactor == 256)
			{
				t = 256;
			}
			else
			{
				// t is the origin's weight in 256ths; the exact value 256 skips
				// getRestitutedValue2 and keeps the origin for that tick.
				t = getRestitutedValue2(transitionFactor);
			}

			if (t == 0)
			{
				transitionFactor = 0;
			}

			if (boxHeight != boxHeightAnim[DESTINATION])
			{
				// Blend origin 0 and destination 690 at t 64: (0 × 64 + 690 × 192) >> 8 = 517.
				// Once t reaches 0 the blend equals the destination and the factor is forced to 0.
				boxHeight = (boxHeightAnim[ORIGIN] * t + boxHeightAnim[DESTINATION] * (256 - t)) >> 8;
			}

			if (menuBarY != menuBarAnim[DESTINATION])
			{
				menuBarY = (menuBarAnim[ORIGIN] * t + menuBarAnim[DESTINATION] * (256 - t)) >> 8;
			}
		}

		if (contentTransitionFactor > 0)
		{
			contentTransitionFactor -= 32;
			if (contentTransitionFactor < 0)
			{
				contentTransitionFactor = 0;
			}

			int t;
			if (contentTransitionFactor == 256)
			{
				t = 256;
			}
			else
			{
				t = getRestitutedValue2(contentTransitionFactor);
			}
			if (t == 0)
			{
				contentTransitionFactor = 0;
			}


			if (contentPos != contentPosAnim[DESTINATION])
			{
				if (Screen.touchState == 2)
				{
					contentPos = (contentPosAnim[ORIGIN] * t + contentPosAnim [DESTINATION] * (256 - t)) >> 8;
				}
				else
				{
					contentPos = (contentPosAnim[ORIGIN] * t + contentPosAnim[DESTINATION] * (256 - t)) >> 8;
				}
			}
		}

		// END_DIALOG marks a dialog that is closing. It only ticks until the mallet animation
		// finishes and then ends itself with flag 1.
		if (!is( END_DIALOG ))
		{
			// Items update only while the dialog is open; a closing dialog just ticks the mallet.
			for( i = 0; i < items.length; i++ )
			{
				if( items[i] != null )
				{
					items[i].update(this);
				}
			}

			isRootDialog = (this == Screen.rootEntity);
			isHorizontal = is( 32768 );


			// Handle user input --------------------------------------------------------------------------

			if( isRootDialog )
			{
				// Check for click on item

				if( touchSetSelectedIndexTo >= 0 && touchSetSelectedIndexTo != selectedIndex )
				{
					// Applies the item hit by the last paintOverlay, without scrolling, and clears
					// the request so it fires once.
					setSelectedIndex( touchSetSelectedIndexTo, false );
				}
				touchSetSelectedIndexTo = -1;

				if( touchSelectSelectedIndex)
				{
					Debug.println( "Dialog.update() selectedIndex by touch: " + selectedIndex );
					touchSelectSelectedIndex = false;
					// The dialog's touch command takes precedence; the item's own touch command is
					// used only when the dialog has none (-1).
					cmd = touchCmd != -1 ? touchCmd : items[selectedIndex].getTouchCmd();
					if( cmd != -1 )
					{
						endDialog( items[selectedIndex], cmd );
						Screen.notifyTouchAction();
					}
				}

				// Key events
				int bits = Screen.getKeysClicked();
				if( bits != 0 )
				{
					if( (bits & 0x2000300) != 0 )
					{
						if( leftCmd != -1 )
						{
							endDialog( selectedIndex < 0 ? null : items[ selectedIndex ], leftCmd );
						}
					}
					else if( (bits & 0x400) != 0 )
					{
						if( rightCmd != -1 )
						{
							endDialog( selectedIndex < 0 ? null : items[ selectedIndex ], rightCmd );
						}
					}
					else if( (bits & 0x10000040) != 0 )
					{
						if( !isHorizontal )
						{
							scrollSelect( true );
						}
					}
					else if( (bits & 0x400002) != 0 )
					{
						if( !isHorizontal )
						{
							scrollSelect( false );
						}
					}
					else if( (bits & 0x4000020) != 0 )
					{
						if( isHorizontal )
						{
							menuSelect( true );
						}
						else if( is( HAS_NEXT ) )
						{
							// Vertical dialogs with HAS_NEXT or HAS_PREVIOUS end with -12 or -13
							// on horizontal keys, so the caller can switch pages.
							endDialog( selectedIndex < 0 ? null : items[ selectedIndex  ], -12 );
						}
					}
					else if( (bits & 0x1000004) != 0 )
					{
						if( isHorizontal )
						{
							menuSelect( false );
						}
						else if( is( HAS_PREVIOUS ) )
						{
							endDialog( selectedIndex < 0 ? null : items[ selectedIndex ], -13 );
						}
					}
				}

				// Scrolling with touch
				if( !isHorizontal && Screen.touchState != 0 )
				{
					if( Screen.touchState == 2 )
					{
						if(Screen.touchCurrentY != touchLastDragY)
						{
							if( touchLastDragY == -1 )
							{
								// A new drag measures from where the touch began; e.g. start 300
								// and current 320 scroll content down 20 pixels.
								touchLastDragY = Screen.touchStartY;
							}

							int distDragged =  Screen.touchCurrentY - touchLastDragY;

							touchLastDragY = Screen.touchCurrentY;
							scrollValue( distDragged );
						}
					}
					else
					{
						// Any non-drag touch state ends the drag, so the next drag starts from its
						// own touch start.
						touchLastDragY = -1;
					}
				}


				boolean backCommand = false;
				boolean leaveUnusedCommands = is( LEAVE_UNUSED_COMMANDS );

				cmd = leftCmd;
				// The selected item's own softkey commands override the dialog's; labels are
				// refreshed every tick as the selection changes.
				if( selectedIndex >= 0 && items[selectedIndex].getLeftCmd() != -1 )
				{
					cmd = items[selectedIndex].getLeftCmd();
				}

				if( !leaveUnusedCommands || cmd != -1 )
				{
					Screen.setSoftkeyLabel( 0, cmd );
				}
				backCommand |= cmd == -23;

				cmd = rightCmd;
				if( selectedIndex >= 0 && items[selectedIndex].getRightCmd() != -1 )
				{
					cmd = items[selectedIndex].getRightCmd();
				}

				if( !leaveUnusedCommands || cmd != -1 )
				{
					Screen.setSoftkeyLabel( 1, cmd );
				}
				backCommand |= cmd == -23;

				// When either softkey shows back (-23), the key bit tested here also ends the
				// dialog with -23.
				if( backCommand && (bits & 0x40000) != 0 )
				{
					endDialog( selectedIndex < 0 ? null : items[ selectedIndex ], -23 );
					return;
				}
			}
		}
		else
		{
			// Closing: once the mallet finishes, flag 1 is set, the flag endDialog also sets.
			if( isMalletAnimationDone() )
			{
				set( 1, true );
			}
		}
	}


	/**
	 * Paints the shared menu backdrop. Without sprites it fills with Screen.fadeToColor; otherwise
	 * it draws the fill, the title frames and the back layer of snow.
	 */
	static void drawBackground( Graphics g, int boxY )
	{
		if( sprites == null || sprites[ SPRITE_TITLE ] == null )
		{
			g.setColor( Screen.fadeToColor );
			g.fillRect( 0, 0, Screen.width, Screen.height );
			return;
		}
		else
		{
			//Drawing background image
			g.setColor(backColorCenter);
			g.fillRect(0, 0, Screen.width, Screen.height);
			int x = (Screen.width - sprites[ SPRITE_TITLE ].getFrameWidth( FRAME_NUM_TITLE_TOP )) >> 1;
			int y = Screen.top;
			sprites[ SPRITE_TITLE ].paint( g, x, y + WHAC_TITLE_Y_OFFSET, FRAME_NUM_TITLE_TOP, 0 );

			if (sprites[ SPRITE_TITLE ].frameCount >= 2)
			{
				// The bottom part never overlaps the top part
				int minY = Screen.top + sprites[ SPRITE_TITLE ].getFrameHeight( FRAME_NUM_TITLE_TOP );
				x = (Screen.width - sprites[ SPRITE_TITLE ].getFrameWidth( FRAME_NUM_TITLE_BOTTOM )) >> 1;
				// The bottom frame sits on the screen bottom but not above the top frame's end:
				// top frame 300 high and bottom frame 600 high on an 800 screen give y 200, raised
				// to 300.
				y = Screen.bottom - sprites[ SPRITE_TITLE ].getFrameHeight( FRAME_NUM_TITLE_BOTTOM );
				if (y < minY)
				{
					y = minY;
				}
				sprites[ SPRITE_TITLE ].paint( g, x, y, FRAME_NUM_TITLE_BOTTOM, 0 );
			}

			// Snow advances each time the backdrop is drawn, so it only animates while this
			// backdrop is painted.
			updateSnow();
			drawSnow( g, true );
		}
	}



	//
	// Particle effect functions
	//

	private static void updateSnow()
	{
		if( snowPos == null )
		{
			snowPos = new int[40][5];

			for( int i = 0; i < snowPos.length; i++ )
			{
				// Positions are stored × 256. Flakes start above the screen at a random negative
				// y; velocities may be negative because nextInt % n keeps the sign.
				snowPos[i][0] = Math.abs( Screen.random.nextInt() % Screen.width ) << 8;			// position
				snowPos[i][1] = -Math.abs( Screen.random.nextInt() % Screen.height ) << 8;

				snowPos[i][2] = Screen.random.nextInt() % Screen.width;								// speed
				snowPos[i][3] = Screen.random.nextInt() % Screen.height;

				// Frame is 1 to the snow sprite's frame count, never 0.
				snowPos[i][4] = Math.abs( Screen.random.nextInt() % sprites[SPRITE_SNOW].getNumOfFrames()) + 1;	// frame
			}
		}

		for( int i = 0; i < snowPos.length; i++ )
		{
			// Respawns flakes that left the screen: past the height either way, more than half a
			// screen width left (width << 7 in 8.8), or past the right edge.
			if( (snowPos[i][1] > (Screen.height << 8)) || (snowPos[i][1] < -(Screen.height << 8)) ||
				(snowPos[i][0] <  -(Screen.width << 7)) || (snowPos[i][0] > (Screen.width << 8)) )
			{
				snowPos[i][0] = Math.abs( Screen.random.nextInt() % Screen.width ) << 8;
				snowPos[i][1] = -Math.abs( Screen.random.nextInt() % Screen.height ) << 8;
				snowPos[i][4] = Math.abs( Screen.random.nextInt() % sprites[SPRITE_SNOW].getNumOfFrames()) + 1;
				snowPos[i][2] = Screen.random.nextInt() % Screen.width;
				snowPos[i][3] = Screen.random.nextInt() % Screen.height;
			}

			snowPos[i][0] += snowPos[i][2];
			snowPos[i][1] += snowPos[i][3] + grav;
			// Velocities jitter by a quarter of a random signed value each tick; the halving below
			// keeps them bounded, e.g. vertical speed 800 becomes 400.
			snowPos[i][2] += (Screen.random.nextInt() % Screen.width) >> 2;
			snowPos[i][3] += (Screen.random.nextInt() % Screen.height) >> 2;

			if( Math.abs( snowPos[i][3] ) > grav )
			{
				snowPos[i][3] = snowPos[i][3] >> 1;
			}

			if( Math.abs( snowPos[i][2] ) > 500 )
			{
				snowPos[i][2] = snowPos[i][2] >> 1;
			}
		}
	}


	/**
	 * Frames 1 to 3 form the back layer drawn with the backdrop; frames 4 and up are the front
	 * layer drawn after the items. Each flake belongs to one layer.
	 */
	private static void drawSnow( Graphics g, boolean backLayer )
	{
		for( int i = 0; i < snowPos.length; i++ )
		{
			if( backLayer && snowPos[i][4] < 4 )
			{
				sprites[SPRITE_SNOW].paint( g, snowPos[i][0] >> 8, snowPos[i][1] >> 8, snowPos[i][4], 0 );
			}
			else if( !backLayer && snowPos[i][4] > 3 )
			{
				sprites[SPRITE_SNOW].paint( g, snowPos[i][0] >> 8, snowPos[i][1] >> 8, snowPos[i][4], 0 );
			}
		}
	}


	private static void updateBat()
	{
	}


	private static void drawBat( Graphics g )
	{
	}


	/**
	 * With OVERLAPPING_BACKGROUND the background entity is drawn here and paintOverlay skips its
	 * own backdrop.
	 */
	@Override
	void paint( Graphics g )
	{
		// Draw background
		if( background != null && is( OVERLAPPING_BACKGROUND ) )
		{
			background.paint( g );
		}
	}


	/**
	 * Draws in order: backdrop, menu bar or title, background entity, items with scrollbar inside
	 * a clip, front snow, then the mallet on top.
	 */
	@Override
	void paintOverlay( Graphics g )
	{
		// Cache some useful values
		int fontColor = getColor();
		int shadowColor = getShadowColor();
		boolean isHorizontal = is( 32768 );
		boolean showOwnBackground = !(background != null && is( OVERLAPPING_BACKGROUND ));

		// Calculate the standard placements
		int boxY = this.boxY - boxHeight;

		// Draw the menu background
		if( showOwnBackground )
		{
			drawBackground( g, boxY );
		}

		// Draw the menu bar
		if (!is( NO_BARS ))
		{
			if( isHorizontal )
			{
				// A positive offset in a looping row is shifted back one content width so drawing
				// starts left of the screen.
				int x = Screen.left + contentPos;
				if( contentPos > 0 )
				{
					x -= contentsWidth;
				}

				int focusLeft = 0, focusRight = 0;
				int y = (sprites[SPRITE_TOP_BAR].box[3] - contentsHeight >> 1) + menuBarY;
				boolean infinite = is( LOOP_CONTENT );

				// With circular scrolling (LOOP_CONTENT) the index wraps to 0 after the last item. The
				// only exit is then the break at clipRight.
				for( int i = 0; i < items.length || infinite; i++ )
				{
					if( i == items.length )
					{
						i = 0;
					}

					if( items[i] != null )
					{
						int w = items[i].getPixelWidth();

						if( items[i].is( SELECTED ) )
						{
							focusLeft = x;
							focusRight = x + w;
						}

						if( (x + w) > Screen.clipLeft )
						{
							if( x >= Screen.clipRight )
							{
								break;
							}

							int xOffset = x;
							if( items[i].is( ALIGN_CENTER ) )
							{
								xOffset += items[i].getPixelWidth() >> 1;
							}

							items[i].paint( g, xOffset, y, fontColor, shadowColor );
						}

						x += itemSpacing + w;
					}
				}

				// Draw the current selection
				if( focusLeft > Screen.left )
				{
					sprites[ SPRITE_TOP_BAR ].paintLooped( g, focusLeft, menuBarY, 2, 0, -MENU_BUTTON_SIDE_MARGIN, 1 );
				}

				if( focusRight < Screen.right )
				{
					sprites[ SPRITE_TOP_BAR ].paintLooped( g, focusRight, menuBarY, 2, 0, MENU_BUTTON_SIDE_MARGIN, 1 );
				}
			}
			else
			{
				if( title != -1 )
				{
					// Centres the title vertically within box[3] of the top bar sprite, offset by
					// the animated menu bar y.
					int y = ((sprites[SPRITE_TOP_BAR].box[3] - Text.getPixelHeight( title )) >> 1) + menuBarY;
					Text.drawText(g,title, Screen.hMiddle, y, true, 0 );
				}
			}
		}

		// Draw the background entity on top
		if( showOwnBackground && background != null )
		{
			background.paint( g );
		}

		// Draw the items
		if( !isHorizontal )
		{
			int contentCenter = Screen.hMiddle, width = Screen.width;
			int contentLeft = Screen.left + CONTENTS_MARGIN_LEFT_RIGHT;
			int y;

			if( is( SEMI_TRANSPARENT_BACKGROUND ) )
			{
				boolean drawFullScreen = contentsHeight > boxHeight;
				// The tint covers the whole box when content is taller, else a centred band: box
				// 600 and contents 400 give y = boxY + 100, height 400.
				y = drawFullScreen ? boxY : (boxHeight >> 1) + boxY - (contentsHeight >> 1);
				int h = drawFullScreen ? boxHeight : contentsHeight;

				g.fillAlphaRect(  Screen.left, y, Screen.width, h, SEMI_TRANSPARENT_BACKGROUND_COLOR );
			}

			// Draw the scroll bar
			if( scrollVolume > 0 )
			{
				// Shifts centred items left by half the scrollbar width so they stay centred in
				// the narrower area.
				contentCenter -= 4;
				width -= SCROLLBAR_WIDTH;

				// Thumb height is box²/contents - 2, at least 1: box 600, contents 1200 give 298.
				// The track is 600 - 298 - 2 = 300, so contentPos -300 of range 600 places the
				// thumb at 150.
				int height = boxHeight * boxHeight / contentsHeight - 2;
				if( height <= 0 )
				{
					height = 1;
				}

				int y2 = boxHeight - height - 2;
				y = -(contentPos * y2) / scrollVolume;
				int x = Screen.right - SCROLLBAR_WIDTH;

				if (Screen.anim == 0)
				{
				}

				g.setColor(SCROLLBAR_COLOR1);
				g.fillRect(x + 1, boxY + y + 1, SCROLLBAR_WIDTH - 2, height);
			}


			// Set the clip area
			Screen.pushClip( g, Screen.left, boxY, width, boxHeight );

			// Draw the scissored contents
			y = contentPos + contentY + CONTENTS_MARGIN_TOP_BOTTOM;

			g.setColor( fontColor );
			boolean pressedItemFound = false;

			for( int i = 0; i < items.length; i++ )
			{
				if( items[i] != null )
				{
					int h = items[i].getPixelHeight();
					if( (y + h) > Screen.clipTop )
					{
						if( y >= Screen.clipBottom )
						{
							break;
						}

						int x = items[i].is( ALIGN_CENTER ) ? contentCenter : contentLeft;
						items[i].paint( g, x, y, fontColor, shadowColor );

						// Hit test for the first selectable item under the touch. The first and
						// last items get 7 extra pixels above and 11 below.
						if( !pressedItemFound &&
								Screen.touchState != 0 &&
								items[i].is( SELECTABLE ) &&
								((Screen.touchCurrentY >= y && Screen.touchCurrentY < y + h) ||
								(Screen.touchCurrentY >= y - 7 && Screen.touchCurrentY < y + h + 11 &&
								(i == 0 || i == items.length - 1))) )
						{
							int w = items[i].getPixelWidth();
							int left = x;
							if( items[i].is( ALIGN_CENTER ) )
							{
								// Items flagged ALIGN_CENTER are painted around the centre x, so their
								// left edge is half their width further left.
								left -= w >> 1;
							}

							if( Screen.touchCurrentX >= left && Screen.touchCurrentX < left + w )
							{
								touchSetSelectedIndexTo = i;
								pressedItemFound = true;

								// Touch state 3 also asks the next update to run the selected
								// item's command, and consumes the touch.
								if( Screen.touchState == 3 )
								{
									touchSelectSelectedIndex = true;
									Screen.touchConsumed();
								}
							}
						}
					}

					y += itemSpacing + h;
				}
			}

			// Reset the clip to its previous state
			Screen.popClip( g, true );

			// Front snow layer, drawn only in vertical layouts and after the clip is popped, so it
			// covers the whole screen.
			drawSnow( g, false );
		}

		paintMallet( g );
	}


	boolean mustScroll()
	{
		return scrollVolume != 0;
	}


	@Override
	int getWidth()
	{
		// The dialog reports the background's size, or 0 without a background.
		return background != null ? background.getWidth() : 0;
	}


	@Override
	int getHeight()
	{
		return background != null ? background.getHeight() : 0;
	}


	/**
	 * Forwards the option change to items and the background, then re-lays out when the dialog or
	 * an item lost DIMENSIONS_INITIALIZED, or the option was rotation or language. Vibration gives
	 * a 500 vibrate; sound or volume call beep.
	 */
	@Override
	void optionChanged( int id, int value, int advanceProgress )
	{
		// Rebuild if this dialog or any item no longer has DIMENSIONS_INITIALIZED, which initDimensions() sets on
		// the dialog.
		boolean rebuild = !is( DIMENSIONS_INITIALIZED );

		for( int i = 0; i < items.length; i++ )
		{
			if( items[i] != null )
			{
				items[i].optionChanged( id, value, 0 );
				rebuild |= !items[i].is( DIMENSIONS_INITIALIZED );
			}
		}

		if( id == Storage.OPTION_ROTATE_SCREEN )
		{
			rebuild = true;
		}
		else if (id == Storage.OPTION_LANGUAGE)
		{
			rebuild = true;
		}
		else if( id == Storage.OPTION_VIBRATION )
		{
			Screen.vibrate( 500 );
		}

		if( id == Storage.OPTION_SOUND || id == Storage.OPTION_VOLUME )
		{
			beep();
		}

		// Skips the background when it is this dialog itself, so the call does not recurse.
		if( background != null && background != this )
		{
			background.optionChanged( id, value, 0 );
		}

		if( rebuild )
		{
			initDimensions();
		}

		Screen.advanceProgress( advanceProgress );
	}


	void beep()
	{
	}


	// Other shows ---------------------------------------------------------------------------------

	void initMenu( int[] menu, int title, int rightCommand, int touchCommand, int flags )
	{
		DialogItem[] items = new DialogItem[ menu.length ];

		// Initialize menu items
		Text[] text = Text.getObjectArray( menu );

		// Width is max(widest label + 40, 160); a 150-pixel label gives 190.
		int width = Math.max( Text.getMaxWidth( text, 1 ) + MENU_BUTTON_SIDE_MARGIN * 2, MIN_MENU_BUTTON_WIDTH );

		for( int i = 0; i < menu.length; i++ )
		{
			if( menu[i] >= 0 )
			{
				items[i] = new DialogItem();
				items[i].initMenuButtonItem( menu[i], text[i], width, SELECTABLE | ALIGN_CENTER );
				items[i].setCommands( -1, -1, -24 );
			}
			else
			{
				items[i] = null;
			}
		}

		// WRAP_SELECTION makes menuSelect wrap. ALWAYS_SELECT lets scrollSelect always
		// move.
		initDialog( items, title, -1, rightCommand, touchCommand, flags | ALWAYS_SELECT | WRAP_SELECTION, Screen.DIALOG_ITEM_SPACING );
		setSelectedIndex( 0, false );
	}


	/**
	 * Loads resources if needed and runs the main menu until the player starts a game or confirms
	 * exiting. It returns the chosen item id, or 16777219 when the loop ends another way.
	 */
	static int showMainMenu() throws IOException
	{
		int flags = 0;

		if( !isResourceLoaded() )
		{
			loadResources( Screen.initProgress() );
			Screen.endProgress( true );
		}

		Screen.viewTrack = null;

		Dialog dlg = new Dialog();
		playMenuMusic();
		Main.gameThread.hideAd();

		boolean firstTime = true;
		int choice;
		int result;
		do
		{
			isInMainMenu = true;
			// Preset so any exit path that does not assign result returns this id.
			result = 16777219;
			if( firstTime )
			{
				dlg.initMenu( MAIN_MENU, -1, -1, -1, CENTER_SELECTED | flags | LOOP_CONTENT );
				firstTime = false;
			}
			dlg.setSelectedIndex( mainMenuSelection, false );

			choice = dlg.showDialog( true, 0 );
			dlg.finishDialog( true );
			mainMenuSelection = dlg.getSelectedIndex();

			if( choice == -24 )
			{
				isInMainMenu = false;
				Debug.println( "Dialog.showMainMenu() MAIN MENU SELECT: " + dlg.getSelectedIndex() );

				result = dlg.getSelectedItem().id;

				if( result == 16777220 )
				{
					Dialog dlgGame = new Dialog();
					dlgGame.initMenu( GAME_MODE_MENU, -1, -23, -1, flags );
					// Game mode submenu: a confirmed mode leads to difficulty; showChooseDiff
					// returning anything but -24 re-shows the mode menu. Any other code ends the
					// submenu back into the main menu.
					int res;
					do
					{
						dlgGame.setSelectedIndex( Game.currentGameMode, false );
						res = dlgGame.showDialog( true, 0 );
						dlgGame.finishDialog( true );
						if( res == -24 )
						{
							Game.currentGameMode = dlgGame.getSelectedIndex();
							res = showChooseDiff( flags );
							if( res != -24 )
							{
								res = 0;
							}
						}
					} while( res == 0 );

					// Leave the menu to start the game
					if( res == -24 )
					{
						// -1 leaves the main loop, returning the start id in result.
						choice = -1;
					}
				}
				else if( result == 16777219 )
				{
					choice = -22;
				}
				// Help and technical options
				else
				{
					showScreen( result, null, flags );
					if( result == 16777224 )
					{
						// After the options screen the next pass rebuilds the menu items through
						// initMenu.
						firstTime = true;
					}
				}
			}

			if( choice == -22 )
			{
				isInMainMenu = false;
				stopMenuMusic();

				// Exit confirmation: any answer other than YES_NO's first id sets choice back to
				// -24 and restarts the music, so the menu continues.
				if( choice( 16777235, YES_NO, null, flags | NO_BARS ) != 16777237 )
				{
					choice = -24;
					playMenuMusic();
				}
			}
		}
		while( choice == -24 );

		stopMenuMusic();
		return result;
	}


	static boolean showMoreGames()
	{
		return false;
	}


	/**
	 * Dispatches a menu id to its screen; ids not listed do nothing.
	 */
	static void showScreen( int res, Entity background, int flags )
	{
		if( res == 16777224 )
		{
			showOptions( background, flags );
		}
		else if( res == 16777221 )
		{
			showHelp( background, flags | SEMI_TRANSPARENT_BACKGROUND );
		}
		else if( res == 16777222 )
		{
			Debug.println("show highscore: showScreen()");
			showChooseHighScoreMode( flags );
		}
		else if( res == 16777223 )
		{
			showAbout( background, flags | SEMI_TRANSPARENT_BACKGROUND );
		}
	}


	static void showAchievements( Entity background, int flags, boolean completed, int totalTrophiesEarned )
	{

	}


	/**
	 * Lets the player edit name with a scrollable row of letters, a backspace entry and a done
	 * button. It loops until done and returns the same Text object, changed in place.
	 */
	static Object showEnterHighscores(Entity background, int flags, Text name ) throws IOException
	{
		if(!isResourceLoaded())
		{
			loadResources( Screen.initProgress() );
			Screen.endProgress(true);
		}

		// Initialize array with letters
		int letterCount = Text.getLength( 16777246 );
		// One slot per letter of text 16777246 plus one for the backspace item with id 65567.
		DialogItem[] letterItems = new DialogItem[ letterCount + 1 ];

		int arrowLeftWidth = -Screen.arrows.box[2] >> 1;


		int i;
		for( i = 0; i < letterCount; i++ )
		{
			letterItems[i] = new DialogItem( 0, 0, arrowLeftWidth, arrowLeftWidth );
			letterItems[i].initCharItem( 0, Text.getCharAt( 16777246, i ), SELECTABLE );
		}

		// Backspace entry
		letterItems[i] = new DialogItem();
		letterItems[i].initStringItem( 65567, 65567, SELECTABLE );
		letterItems[i].setShortcut( 524288 );

		DialogItem[] items = new DialogItem[3];

		// Initialize the letters in one row
		items[0] = new DialogItem();
		items[0].initCompositeItem( 0, letterItems, CENTER_SELECTED | CAN_SCROLL | COMPOSITE_INLINE | SELECTABLE | ALIGN_CENTER );

		// Initialize the text field
		int fieldPos = name.getLength();

		items[1] = new DialogItem();
		items[1].initStringItem( 0, name, 1, QUOTED | ALIGN_CENTER );

		// Draw the done button
		items[2] = new DialogItem();
		items[2].initStringItem( 16777249, 16777249, SELECTABLE | ALIGN_CENTER );

		// Draw the set of items
		Dialog dlg = new Dialog();
		dlg.initDialog( items, -1, -24, -1, -1, flags | ALWAYS_SELECT | WRAP_SELECTION, Screen.DIALOG_ITEM_SPACING );

		Dialog.background = background;

		int selectedItem = 0;
		int selectedChar;
		int result;

		dlg.setSelectedIndex( selectedItem, false );

		do
		{
			selectedChar = -1;
			result = dlg.showDialog( true, 0 );

			if( result == -24 )
			{
				// User pressed Done
				if( dlg.getSelectedItem().id == 16777249 )
				{
					result = 16777249;
				}
				else
				{
					// items[0].selection is the index inside the letter row, so it picks the
					// letter or the backspace entry.
					DialogItem selItem = letterItems[ items[0].selection ];
					if( selItem.id == 65567 )    // backspace
					{
						result = 65567;
					}
					else
					{
						selectedChar = selItem.getChar();
					}
				}
			}
			else if( result == -2 )
			{
				// Code -2 maps to the item that ended the dialog, so its id is handled like a
				// pick.
				result = dlg.getResultItem().id;
			}

			boolean changed = false;

			if( result == 65567 )
			{
				if( fieldPos > 0 )
				{
					fieldPos--;
					name.delete( fieldPos, 1 );
					changed = true;
				}
			}
			else if( selectedChar >= 0 && fieldPos < MAX_NAME_LENGTH && (selectedChar != 0 || fieldPos != 0) )
			{
				name.copyChar( selectedChar, fieldPos, false );
				fieldPos++;
				changed = true;
			}

			// Update the entry field
			if( changed )
			{
				// The name field is rebuilt and re-measured so the next show draws the new text.
				items[ 1 ].initStringItem( 0, name, 1, QUOTED | ALIGN_CENTER );
				items[ 1 ].initDimensions( fullWrapWidth() );
			}
		}
		while( result != 16777249 );

		dlg.finishDialog( true );

		return name;
	}


	/**
	 * Lists the options enabled for the current mode, all at one width, and loops until the dialog
	 * closes with something other than -24. Reset asks for confirmation; other items handle their
	 * own click.
	 */
	static void showOptions( Entity background, int flags )
	{
		// Options with ENABLE_GAME are listed when IN_GAME is set, otherwise those with ENABLE_MENU.
		// showPauseMenu passes IN_GAME.
		int mode = (flags & IN_GAME) != 0 ? Storage.ENABLE_GAME : Storage.ENABLE_MENU;

		// Count the number of options that should be shown
		int optionCount = 0;
		// Counts with optionShowInOptions but fills by iterating optionValues; both arrays must
		// have matching entries or items overflow or stay null.
		for( int i = 0; i < Storage.optionShowInOptions.length; i++ )
		{
			if( (Storage.optionShowInOptions[i] & mode) != 0 )
			{
				optionCount++;
			}
		}


		// Create the item list
		DialogItem[] items = new DialogItem[ optionCount ];


		// Initialize items
		int index = 0;
		int width = 0, maxItemWidth = 0;

		for( int i = 0; i < Storage.optionValues.length; i++ )
		{
			if( (Storage.optionShowInOptions[i] & mode) != 0 )
			{
				// compute width
				Text.initStringDimensions( Storage.optionStrings[i], 1, 0 );
				width = Text.getPixelWidth( Storage.optionStrings[i] );
				width += MENU_BUTTON_SIDE_MARGIN << 1;
				maxItemWidth = Math.max(maxItemWidth,  MIN_MENU_BUTTON_WIDTH);
				// An option item has its value plate beside the label.
				if( Storage.optionValues[i] != null && Storage.optionValues[i][0] != -101 )
				{
					// Option items add room for the value button: label 150 + 40 plus spacing and
					// button width.
					width += DialogItem.getOptionStateSpacing() + DialogItem.getOptionStateButtonWidth();
				}

				maxItemWidth = width > maxItemWidth ? width : maxItemWidth;
			}
		}

		maxItemWidth = Math.max( maxItemWidth, MIN_MENU_BUTTON_WIDTH );

		Debug.println( "Dialog.showOptions() maxItemWidth: " + maxItemWidth );

		for( int i = 0; i < Storage.optionValues.length; i++ )
		{
			if( (Storage.optionShowInOptions[i] & mode) != 0 )
			{
				items[index] = new DialogItem();

				if( Storage.optionValues[i] != null && Storage.optionValues[i][0] != -101 )
				{
					items[index].initOptionItem( i, SELECTABLE | ALIGN_CENTER, maxItemWidth );
				}
				else
				{
					items[index].initMenuButtonItem( i, Text.getTextObject( Storage.optionStrings[i] ), maxItemWidth, SELECTABLE | ALIGN_CENTER );
					items[index].setCommands( -1, -1, -24 );
				}

				index++;
			}
		}

		// Show the menu to the user
		Dialog dlgOptions = new Dialog();
		dlgOptions.initDialog( items, -1, -1, -23, -1, flags | ALWAYS_SELECT | WRAP_SELECTION | CENTER_SELECTED, Screen.DIALOG_ITEM_SPACING );

		Dialog.background = background;

		int result = -1;
		int selectedItem = 0;
		while( result == -1 )
		{
			dlgOptions.setSelectedIndex( selectedItem, false );
			result = dlgOptions.showDialog( true, 0 );

			selectedItem = dlgOptions.getSelectedIndex();
			if( result == -24 )
			{
				DialogItem currentItem = dlgOptions.getResultItem();
				if( currentItem.id == Storage.OPTION_RESET )
				{
					dlgOptions.finishDialog( true );
					// The options dialog is passed as background so it shows under the
					// confirmation; a reset re-lays it out before fading back in.
					if( choice( 65554, YES_NO, dlgOptions, flags ) == 16777237 )
					{
						Screen.fadeOut(false);
						Storage.masterReset( Screen.initProgress() );
						dlgOptions.initDimensions();
						Screen.endProgress( true );
						Screen.fadeIn();
					}
				}
				else
				{
					currentItem.handleOptionClick( dlgOptions );
				}
				// Back to -1 so the loop re-shows the options with the same selection.
				result = -1;
			}
		}

		dlgOptions.finishDialog( true );
	}


	/**
	 * Shows a spacer, the version line when available and an about text. The fourth slot stays
	 * null and is skipped by layout.
	 */
	static void showAbout( Entity background, int flags )
	{
		DialogItem [] items = new DialogItem[4];
		int nextItem = 0;

		items[nextItem++] = new DialogItem();
		items[nextItem-1].initSpacerItem( 0 );

		String versionString = Screen.theActivity.getVersionName();
		if( versionString != null )
		{
			Text text = new Text();
			// Room for text 16777240, one gap character and the version; version "1.2" adds 4
			// characters.
			int len = Text.getLength( 16777240 ) + versionString.length() + 1;
			text.ascertainTextSize( len );
			text.copy( 16777240, 0, false );

			text.convertString( versionString, Text.appendPos + 1, false);

			items[ nextItem ] = new DialogItem();
			items[nextItem++].initStringItem( 0, text, 1, MAXIMIZED_WIDTH );
		}
		else
		{
			items[nextItem++] = null;
		}

		items[nextItem] = new DialogItem();
		items[nextItem++].initStringItem( 0, 65561, MAXIMIZED_WIDTH );

		Dialog dlgAbout = new Dialog();
		Dialog.background = background;
		dlgAbout.initDialog( items, -1, -1, -23, -1, flags, Screen.DIALOG_ITEM_SPACING );
		dlgAbout.showDialog( true, 0 );
		dlgAbout.finishDialog( true );
	}


	/**
	 * Pauses music and runs the pause menu over the game entity until the player resumes or quits.
	 */
	static void showPauseMenu()
	{
		Sound.setMusic( -1, Sound.MUSIC_REPLACE_CURRENT );

		int choice;
		boolean firstTime = true;
		Dialog dlg = new Dialog();
		Dialog.background = game;
		int pauseScreenChoice = 0;

		do
		{
			if( firstTime )
			{
				dlg.initMenu( PAUSE_MENU , -1, -23, -1, IN_GAME );
				firstTime = false;
			}
			dlg.setSelectedIndex( pauseScreenChoice, false );
			choice = dlg.showDialog( true, 0 );

			dlg.finishDialog( true );
			pauseScreenChoice = dlg.getSelectedIndex();

			// check if selected and done
			if( choice == -24 )
			{
				// check which item has been chosen
				int result = dlg.getSelectedItem().id;
				if( result == 16777233 )
				{
					choice = -23;
				}
				else if( result == 16777232 )
				{
					// Quitting ends whatever dialog is root with -1 and sets flag 1 on the game
					// entity; choice -1 leaves the loop.
					choice = -1;
					if( Screen.rootEntity instanceof Dialog )
					{
						Dialog d = (Dialog)Screen.rootEntity;
						d.set( END_DIALOG, true );
						d.endDialog( null, -1 );
					}
					game.set( 1, true );
				}
				else if( result == 16777224 )
				{
					showOptions( game, IN_GAME );
					firstTime = true;
				}
				else
				{
					showScreen( result, game, IN_GAME );
				}
			}

			// Resume relabels the softkeys and runs finishDialog again before the loop exits.
			if( choice == -23 )
			{
				Screen.setSoftkeyLabel( 0, -1 );
				Screen.setSoftkeyLabel( 1, -21 );

				dlg.finishDialog( true );
			}
		}
		while( choice == -24 );
	}



	/**
	 * Appends a heading item, image beside title or title alone, formatted with MARGIN, then a
	 * full-width content item. It returns the next free index, two past nextItem.
	 */
	private static int addHelpItems( SpriteResource sprite, int frame, int title, int content, DialogItem[] items, int nextItem )
	{
		items[nextItem] = new DialogItem();
		if( sprite != null )
		{
			DialogItem[] compositeHeading = new DialogItem[ 2 ];
			compositeHeading[0] = new DialogItem();
			compositeHeading[0].initImageItem( 0, sprite, frame, VALIGN_CENTER );
			compositeHeading[0].setFormat( 0, 0, 0, MARGIN );

			compositeHeading[1] = new DialogItem();
			compositeHeading[1].initStringItem( 0, title, VALIGN_CENTER );

			items[nextItem].initCompositeItem( 0, compositeHeading, COMPOSITE_INLINE | ALIGN_CENTER );
		}
		else
		{
			items[nextItem].initStringItem( 0, title, MAXIMIZED_WIDTH | ALIGN_CENTER );
		}

		items[nextItem++].setFormat( MARGIN * 3, MARGIN, 0, 0 );

		items[nextItem] = new DialogItem();
		items[nextItem++].initStringItem( 0, content, MAXIMIZED_WIDTH );

		return nextItem;
	}


	/**
	 * Fills 25 of 30 slots with headings, texts, spacers and one image; the rest stay null and are
	 * skipped. It needs sprites loaded for the help images.
	 */
	static void showHelp( Entity background, int flags )
	{
		DialogItem[] items;

		// Initialize menu items
		int nextItem = 0;

		items = new DialogItem[30];

		items[nextItem] = new DialogItem();
		items[nextItem++].initStringItem( 0, android.R.attr.colorForeground, MAXIMIZED_WIDTH | ALIGN_CENTER );
		items[nextItem-1].setFormat( 0, MARGIN, 0, 0 );

		nextItem = addHelpItems( sprites[ SPRITE_HELP_ITEMS ], 2, android.R.attr.colorBackground, android.R.attr.backgroundDimAmount, items, nextItem );

		items[nextItem++] = new DialogItem().initSpacerItem( MARGIN * 3 );

		nextItem = addHelpItems( null, 0, android.R.attr.disabledAlpha, android.R.attr.textAppearance, items, nextItem );

		items[nextItem++] = new DialogItem().initSpacerItem( MARGIN );

		nextItem = addHelpItems( sprites[ SPRITE_HELP_ITEMS ], 3, android.R.attr.textAppearanceInverse, android.R.attr.textColorPrimary, items, nextItem );
		items[nextItem++] = new DialogItem().initSpacerItem( MARGIN );

		nextItem = addHelpItems( sprites[ SPRITE_HELP_ITEMS ], 5, android.R.attr.textColorPrimaryDisableOnly, android.R.attr.textColorSecondary, items, nextItem );
		items[nextItem++] = new DialogItem().initSpacerItem( MARGIN * 3);
		nextItem = addHelpItems( null, 0, android.R.attr.textColorPrimaryNoDisable, android.R.attr.textColorSecondaryNoDisable, items, nextItem );
		nextItem = addHelpItems( null, 0, android.R.attr.textColorPrimaryInverse, android.R.attr.textColorSecondaryInverse, items, nextItem );


		items[nextItem] = new DialogItem().initImageItem( 0, sprites[ SPRITE_HELP_ITEMS ], 6, MAXIMIZED_WIDTH | ALIGN_CENTER );
		nextItem++;
		items[nextItem++] = new DialogItem().initSpacerItem( MARGIN );
		nextItem = addHelpItems(sprites[ SPRITE_HELP_ITEMS ], 7, android.R.attr.textAppearanceMedium, android.R.attr.textAppearanceSmall, items, nextItem);

		nextItem = addHelpItems( null, 0, android.R.attr.textColorHintInverse, android.R.attr.textAppearanceLarge, items, nextItem );

		addHelpItems( sprites[ SPRITE_HELP_ITEMS ], 8, android.R.attr.textColorPrimaryInverseNoDisable, android.R.attr.textColorSecondaryInverseNoDisable, items, nextItem );



		// Show the menu to the user
		Dialog dlgHelp = new Dialog();

		Dialog.background = background;

		dlgHelp.initDialog( items, -1, -1, -23, -1, flags, 0 );
		dlgHelp.showDialog( true, 0 );
		dlgHelp.finishDialog( true );
	}


	/**
	 * Shows the intro text for the current mode and returns its closing code: -24 for the left
	 * command, -23 for back. Classic mode returns -24 directly.
	 */
	static int showHelpBeforeGame( int flags )
	{
		// GAME_CLASSIC has no help and reports -24 as if confirmed.
		if( Game.currentGameMode == Game.GAME_CLASSIC )
		{
			return -24; // no help for this mode
		}

		int res;
		int dItem = 0;
		DialogItem[] items = null;

		// Show help text before starting the game.
		if( Game.currentGameMode == Game.GAME_CORK )
		{
			items = new DialogItem[2];
			items[dItem] = new DialogItem();
			items[dItem].initStringItem( 0, Text.getTextObject( android.R.attr.textAppearanceMedium ), 1, MAXIMIZED_WIDTH | ALIGN_CENTER );
			items[dItem].setFormat( 0, Text.getFontHeight( 1 ), 0, 0 );
			++dItem;

			items[dItem] = new DialogItem();
			items[dItem].initStringItem( 0, Text.getTextObject( 16777250 ), 1, MAXIMIZED_WIDTH );
			items[dItem].setFormat( 0, Text.getFontHeight( 1 ), 0, 0 );
			++dItem;

		}
		else if( Game.currentGameMode == Game.GAME_SIMON )
		{
			items = new DialogItem[2];
			items[dItem] = new DialogItem();
			items[dItem].initStringItem( 0, Text.getTextObject( android.R.attr.textColorHintInverse ), 1, MAXIMIZED_WIDTH | ALIGN_CENTER );
			items[dItem].setFormat( 0, Text.getFontHeight( 1 ), 0, 0 );
			++dItem;

			items[dItem] = new DialogItem();
			items[dItem].initStringItem( 0, Text.getTextObject( 16777252 ), 1, MAXIMIZED_WIDTH );
			items[dItem].setFormat( 0, Text.getFontHeight( 1 ), 0, 0 );
			++dItem;

		}
		else if( Game.currentGameMode == Game.GAME_MASTER )
		{
			items = new DialogItem[2];
			items[dItem] = new DialogItem();
			items[dItem].initStringItem( 0, Text.getTextObject( android.R.attr.textColorPrimaryInverseNoDisable ), 1, MAXIMIZED_WIDTH | ALIGN_CENTER );
			items[dItem].setFormat( 0, Text.getFontHeight( 1 ), 0, 0 );
			++dItem;

			items[dItem] = new DialogItem();
			items[dItem].initStringItem( 0, Text.getTextObject( 16777251 ), 1, MAXIMIZED_WIDTH );
			items[dItem].setFormat( 0, Text.getFontHeight( 1 ), 0, 0 );
			++dItem;

		}

		Dialog dlgBeforeGameHelp = new Dialog();
		dlgBeforeGameHelp.initDialog( items, -1 , -24,  -23, -1, flags, Screen.DIALOG_ITEM_SPACING );
		// Re-shows while the result is 0.
		do
		{
			res = dlgBeforeGameHelp.showDialog( true, 0 );
		} while( res ==0 );

		dlgBeforeGameHelp.finishDialog( true );

		return res;
	}


	// choose difficulty for Game
	static int showChooseDiff( int flags )
	{
		Dialog dlgChooseDifficulty = new Dialog();
		dlgChooseDifficulty.initMenu( DIFFICULTY_MENU, -1, -23, -1, flags);

		int res = 0;
		do
		{
			dlgChooseDifficulty.setSelectedIndex( Game.difficulty, false );
			res = dlgChooseDifficulty.showDialog( true, 0 );
			dlgChooseDifficulty.finishDialog( true );

			if( res == -24 )
			{
				Game.difficulty = dlgChooseDifficulty.getSelectedIndex();
				res = showHelpBeforeGame( SEMI_TRANSPARENT_BACKGROUND | flags );
				res = (res == -24) ? -24 : 0;
			}

		}
		while( res == 0 );
		return res;
	}


	// choose mode for Highscore display
	static int showChooseHighScoreMode( int flags )
	{
		Dialog dlgHighScoreMode = new Dialog();
		dlgHighScoreMode.initMenu( HIGHSCORE_MODE_MENU, -1, -23, -1,  flags);

		int res = 0;
		do
		{
			dlgHighScoreMode.setSelectedIndex( Game.whatHighscoreToShow, false );
			res = dlgHighScoreMode.showDialog( true, 0 );
			dlgHighScoreMode.finishDialog( true );

			if( res == -24 )
			{
				Game.showHighscores( background, flags, dlgHighScoreMode.getSelectedIndex() );
				res = (res == -24) ? -24 : 0;
			}
		}
		while( res == 0 );
		return res;
	}


	/**
	 * Asks a question with one button per option and returns the id of the selected option. A tap
	 * ends it with -24.
	 */
	static int choice( int questionID, int[] options, Entity background, int flags )
	{
		DialogItem[] items = new DialogItem[options.length + 1];

		// Initialize menu items
		int itemCount = 0, width = 0;

		items[itemCount] = new DialogItem( 0, Screen.DIALOG_ITEM_SPACING * 2, 0, 0 );

		Text text = Text.getTextObject( questionID );

		items[itemCount++].initStringItem( 0, text, 1, ALIGN_CENTER );

		Text[] buttons = Text.getObjectArray( options );
		width = Math.max( Text.getMaxWidth( buttons, 1 ) + MENU_BUTTON_SIDE_MARGIN * 2, MIN_MENU_BUTTON_WIDTH );

		for( int i = 0; i < options.length; i++ )
		{
			items[itemCount] = new DialogItem();

			buttons = Text.getObjectArray( options );
			items[itemCount].initMenuButtonItem( options[i], buttons[i], width, SELECTABLE | ALIGN_CENTER );

			itemCount++;
		}

		// Show the menu to the user
		Dialog msgDlg = new Dialog();
		Dialog.background = background;
		msgDlg.initDialog( items, -1, -1, -1, -24, flags | ALWAYS_SELECT | WRAP_SELECTION, Screen.DIALOG_ITEM_SPACING );
		// Index 1 is the first option, because item 0 is the question text.
		msgDlg.setSelectedIndex( 1, false );
		msgDlg.showDialog( true, 0 );
		msgDlg.finishDialog( true );

		return  msgDlg.getSelectedItem().id;
	}


	/**
	 * Shows altTextID for duration, or until dismissed, and returns true only if a command (-24)
	 * closed it.
	 */
	static boolean popup(int altTextID, int duration, int flags, Entity background )
	{
		Dialog msgBox = new Dialog();
		Dialog.background = background;

		// With a duration and without DISMISSABLE there is no command, so only the timeout closes
		// it.
		int cmdLR = duration != 0 && (flags & DISMISSABLE) == 0 ? -1 : -24;
		msgBox.initCaptionDialog( altTextID, cmdLR, -1, cmdLR, flags );

		int result = msgBox.showDialog( true , duration );

		msgBox.finishDialog( true );
		return (result == -24);
	}


	// Returns the newly selected language, or -1 if it is unchanged
	static int showLanguageSelection(Entity background, int flags )
	{
		int oldLang = Text.getLoadedText();
		int selectedLanguage = Storage.getOption( Storage.OPTION_LANGUAGE );
		if( selectedLanguage < 0 )
		{
			selectedLanguage = 0;
		}
		DialogItem[] items = new DialogItem[ Text.languageCount ];
		int width = Math.max( Text.getMaxWidth( Text.localeStrings, 1 ) + MENU_BUTTON_SIDE_MARGIN * 2, MIN_MENU_BUTTON_WIDTH );

		for( int i = 0; i < Text.languageCount; i++ )
		{
			items[i] = new DialogItem();
			items[i].initMenuButtonItem( i,  Text.localeStrings[i], width, SELECTABLE | ALIGN_CENTER );
		}

		Dialog dlgLanguage = new Dialog();

		// Back is only offered while the selected language is the loaded one
		int cmdRight = selectedLanguage != oldLang ? -1 : -23;

		dlgLanguage.initDialog( items, -1, -1, cmdRight, -24, CENTER_SELECTED | (flags | ALWAYS_SELECT | WRAP_SELECTION), Screen.DIALOG_ITEM_SPACING );

		Dialog.background = background;
		dlgLanguage.setSelectedIndex( selectedLanguage, false );

		if( dlgLanguage.showDialog( true, 0 ) == -24 )
		{
			selectedLanguage = dlgLanguage.getSelectedIndex();
		}

		dlgLanguage.finishDialog( true );

		// The selected language if it differs from the loaded one, else -1.
		return selectedLanguage != oldLang ? selectedLanguage : -1;
	}


	static boolean showGameOverRetry( boolean gotHighScore )
	{
		return false;
	}

	static void playMenuMusic()
	{
		Sound.setMusic( Game.MUSIC_MENU, Sound.MUSIC_REPLACE_CURRENT );
	}

	static void stopMenuMusic()
	{
		// Stops the menu music with a fade out, replacing the current track.
		Sound.setMusic( -1, Sound.MUSIC_REPLACE_CURRENT | Sound.FADE_OUT );
	}
}
