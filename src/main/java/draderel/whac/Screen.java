package draderel.whac;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Runs the entities: show() is the main loop, which takes the input of each tick, updates the root
 * entity and paints it through GameThread.requestRepaint, which calls back onDraw. Input arrives on
 * the UI thread and is only taken over by the game thread at the start of a tick.
 */
final class Screen {

	// Surface size, set by GameThread.surfaceChanged; the fields below follow it
	static volatile int width = 0;
	static volatile int height = 0;
	static int left = 0;
	static int top = 0;
	static int right = 0;
	static int bottom = 0;
	static int hMiddle = 0;
	static int vMiddle = 0;

	// Current clip, kept by pushClip/popClip; right and bottom are exclusive
	static int clipLeft = 0;
	static int clipTop = 0;
	static int clipRight = 0;
	static int clipBottom = 0;
	static int clipWidth = 0;
	static int clipHeight = 0;

	static final short[] NULL_RECT = new short[4];
	static final int DIALOG_ITEM_SPACING = 10;

	/**
	 * Game places the machine and the scoreboard in loadResources. The start values are the
	 * machine at the origin, with the scoreboard where loadResources puts it relative to the machine.
	 */
	static int MACHINE_XPOS = 0;
	static int MACHINE_YPOS = 0;
	static int SCOREBOARD_XPOS = 64;
	static int SCOREBOARD_YPOS = 142;

	static Random random = new Random();
	/**
	 * Reset by long operations to tell that they are still alive.
	 */
	static long watchdog = 0;
	/**
	 * Start of the current tick in milliseconds.
	 */
	static long time = 0;
	/**
	 * Ticks run so far.
	 */
	static int anim = 0;
	static int marquee = 0;
	static Entity viewTrack = null;

	static Main theActivity = null;
	static Screen screen = null;
	static volatile Entity rootEntity = null;
	static boolean enableSuspend = false;
	static boolean drawProgressBackgroundWithDialogBackground = false;
	static boolean useSmallButtons = false;
	static int screenModeChangeCounter = 0;
	static int softSpaceBottom = 0;
	static int fadeToColor = 0x000000;

	static SpriteResource arrows = null;
	static SpriteResource menuButtons = null;
	static SpriteResource menuButtonsSmall = null;

	// Touch: 0 none, 1 down, 2 drag, 3 up (seen for one tick)
	static int touchState = 0;
	static int touchStartY = 0;
	static int touchCurrentX = 0;
	static int touchCurrentY = 0;

	/**
	 * Key code caught after activateGetKeyMode(), 0 until a key is pressed.
	 */
	static int getKey = 0;

	private static final int PROGRESS_MAX = 300;
	private static final int FADE_MAX = 256;
	private static final int FADE_STEP = 32;
	private static final int SOFTKEY_MARGIN = 8;
	private static final int SOFTKEY_SLIDE = 48;
	private static final int SOFTKEY_SLIDE_STEP = 12;
	private static final int TOUCH_SLOP = 8;
	private static final int CLIP_STACK_SIZE = 16;

	// Entity painted while no show() runs: the last one shown or the scene
	private static Entity scene = null;
	private static byte screenMode = 0;

	private static Canvas canvas = null;
	private static Graphics graphics = null;

	private static int clipDepth = 0;
	private static final int[][] clipStack = new int[CLIP_STACK_SIZE][4];
	private static final int[] clipSaveCount = new int[CLIP_STACK_SIZE];

	private static boolean progressActive = false;
	private static int progressValue = 0;
	private static int progressPixels = -1;

	private static int fadeLevel = 0;
	private static int fadeStep = 0;

	// Soft keys per side (0 left, 1 right): the shown command, the requested one and the slide
	private static final int[] softkeyCmd = { -1, -1 };
	private static final int[] softkeyNext = { -1, -1 };
	private static final int[] softkeyOffset = { SOFTKEY_SLIDE, SOFTKEY_SLIDE };
	private static final Text[] softkeyText = new Text[2];
	private static final int[][] softkeyRect = new int[2][4];
	private static boolean softkeysPainted = false;

	private static final Vector<TouchButtons> touchButtons = new Vector<TouchButtons>();

	private static String errorMessage = null;

	// Input as the UI thread leaves it, taken over at the start of a tick
	private static final Object inputLock = new Object();
	private static int keysClicked = 0;
	private static int pendingKeys = 0;
	private static boolean getKeyMode = false;
	private static int pendingGetKey = 0;
	private static int pendingTouchState = 0;
	private static int pendingTouchX = 0;
	private static int pendingTouchY = 0;
	private static int pendingTouchStartY = 0;
	private static int touchDownX = 0;
	private static int touchDownY = 0;
	private static boolean pendingTouchDown = false;
	private static boolean anyInput = false;

	private static volatile boolean suspended = false;

	static void init(Main main) {
		theActivity = main;
		screen = new Screen();
		updateDimensions();
	}

	static void loadResources(int progress) throws IOException {
		Storage pack = Storage.loadPackage(Storage.FILE_ALL_PAK, null, false, progress);
		arrows = pack.getSpriteData(0);
		menuButtons = pack.getSpriteData(1);
		menuButtonsSmall = pack.getSpriteData(2);
	}

	/**
	 * Derives the edges and middles from width and height; a change counts as a new screen mode,
	 * so dialogs lay themselves out again.
	 */
	private static void updateDimensions() {
		int w = width, h = height;
		if (w != right || h != bottom) {
			left = 0;
			top = 0;
			right = w;
			bottom = h;
			hMiddle = w >> 1;
			vMiddle = h >> 1;
			screenModeChangeCounter++;
		}
	}

	// Main loop -----------------------------------------------------------------------------

	/**
	 * Runs entity as root until it has all doneState bits (cleared on entry) or durationMs, when
	 * not 0, has passed. Each tick lasts at least minLoopMs. The previous root comes back after.
	 */
	static void show(Entity entity, int minLoopMs, int doneState, int durationMs) {
		Entity previous = rootEntity;
		rootEntity = entity;
		scene = entity;
		entity.set(doneState, false);
		long start = System.currentTimeMillis();

		while (true) {
			long tickStart = System.currentTimeMillis();
			time = tickStart;
			watchdog = 0;
			anim++;

			if (suspended) {
				entity.suspend();
				if (entity == Entity.game) {
					entity.set(Entity.ENTER_PAUSE, true);
				}
				while (suspended) {
					sleep(100);
				}
				entity.resume();
			}

			takeInput();
			entity.update();
			updateSoftkeys();
			updateFade();
			Sound.updateSound();
			repaint();

			if (entity.is(doneState) || (durationMs != 0 && System.currentTimeMillis() - start >= durationMs)) {
				break;
			}

			long rest = minLoopMs - (System.currentTimeMillis() - tickStart);
			if (rest > 0) {
				sleep(rest);
			} else {
				Thread.yield();
			}
		}

		scene = entity;
		rootEntity = previous;
	}

	/**
	 * Makes entity the scene painted while no show() runs, clears its flags state bits and drops
	 * pending input.
	 */
	static void initScene(Entity entity, int flags) {
		scene = entity;
		entity.set(flags, false);
		resetKeyClickedState();
	}

	private static void repaint() {
		if (screen != null && Main.gameThread != null) {
			Main.gameThread.requestRepaint(screen);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Called by GameThread.requestRepaint on the game thread.
	 */
	void onDraw(Canvas c) {
		canvas = c;
		if (graphics == null) {
			graphics = new Graphics(c);
		} else {
			graphics.setCanvas(c);
		}
		Graphics g = graphics;

		if (width <= 0 || height <= 0) {
			width = c.getWidth();
			height = c.getHeight();
		}
		updateDimensions();

		int saveCount = c.save();
		clipDepth = 0;
		setClipFields(0, 0, width, height);
		softkeysPainted = false;

		if (errorMessage != null) {
			paintError(g);
		} else if (progressActive) {
			paintProgress(g);
		} else {
			paintFrame(g);
		}
		c.restoreToCount(saveCount);
	}

	private static void paintFrame(Graphics g) {
		Entity e = rootEntity != null ? rootEntity : scene;
		if (e != null) {
			e.paint(g);
			e.paintOverlay(g);
		} else {
			g.setColor(fadeToColor);
			g.fillRect(0, 0, width, height);
		}

		// Game draws them itself between its layers
		if (!softkeysPainted) {
			drawSoftkeyLabels(g);
		}

		if (fadeLevel > 0) {
			int alpha = fadeLevel >= FADE_MAX ? 0xFF : fadeLevel;
			g.fillAlphaRect(0, 0, width, height, (alpha << 24) | (fadeToColor & 0xFFFFFF));
		}
	}

	// Progress ------------------------------------------------------------------------------

	/**
	 * Starts an empty progress bar and returns the budget that advanceProgress counts against.
	 */
	static int initProgress() {
		progressActive = true;
		progressValue = 0;
		progressPixels = -1;
		repaint();
		return PROGRESS_MAX;
	}

	/**
	 * Advances by n within what is left of the budget and returns what was advanced.
	 */
	static int advanceProgress(int n) {
		if (!progressActive || n <= 0) {
			return 0;
		}
		if (n > PROGRESS_MAX - progressValue) {
			n = PROGRESS_MAX - progressValue;
		}
		progressValue += n;

		int pixels = progressValue * getProgressBarWidth() / PROGRESS_MAX;
		if (pixels != progressPixels) {
			progressPixels = pixels;
			repaint();
		}
		return n;
	}

	static void endProgress(boolean draw) {
		progressValue = PROGRESS_MAX;
		if (draw) {
			repaint();
		}
		progressActive = false;
	}

	private static int getProgressBarWidth() {
		return width * 2 / 3;
	}

	private static void paintProgress(Graphics g) {
		if (drawProgressBackgroundWithDialogBackground) {
			Dialog.drawBackground(g, 0);
		} else {
			g.setColor(fadeToColor);
			g.fillRect(0, 0, width, height);
		}

		int w = getProgressBarWidth();
		int h = 12;
		int x = hMiddle - (w >> 1);
		int y = vMiddle + (height >> 2);

		g.fillAlphaRect(x, y, w, h, 0x80000000);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w, h);
		g.fillRect(x + 2, y + 2, (w - 3) * progressValue / PROGRESS_MAX, h - 3);
	}

	// Fades ---------------------------------------------------------------------------------

	/**
	 * Starts fading from fadeToColor to the picture over the next ticks.
	 */
	static void fadeIn() {
		fadeLevel = FADE_MAX;
		fadeStep = -FADE_STEP;
	}

	/**
	 * Fades the picture to fadeToColor and returns when done; immediate skips the animation.
	 */
	static void fadeOut(boolean immediate) {
		if (immediate) {
			fadeLevel = FADE_MAX;
			fadeStep = 0;
			return;
		}

		fadeStep = FADE_STEP;
		while (fadeStep != 0) {
			updateFade();
			repaint();
			sleep(40);
		}
	}

	static boolean isFading() {
		return fadeStep != 0;
	}

	private static void updateFade() {
		if (fadeStep != 0) {
			fadeLevel += fadeStep;
			if (fadeLevel <= 0) {
				fadeLevel = 0;
				fadeStep = 0;
			} else if (fadeLevel >= FADE_MAX) {
				fadeLevel = FADE_MAX;
				fadeStep = 0;
			}
		}
	}

	// Soft keys -----------------------------------------------------------------------------

	/**
	 * side 0 is the left soft key, 1 the right one; cmd -1 shows no label.
	 */
	static void setSoftkeyLabel(int side, int cmd) {
		softkeyNext[side] = cmd;
	}

	static boolean isSoftkeyAnimationDone() {
		for (int side = 0; side < 2; side++) {
			if (softkeyCmd[side] != softkeyNext[side]
					|| (softkeyCmd[side] != -1 && softkeyOffset[side] != 0)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A changed label slides out at the bottom and the new one slides in.
	 */
	private static void updateSoftkeys() {
		for (int side = 0; side < 2; side++) {
			if (softkeyCmd[side] != softkeyNext[side]) {
				if (softkeyCmd[side] == -1 || softkeyOffset[side] >= SOFTKEY_SLIDE) {
					softkeyCmd[side] = softkeyNext[side];
					softkeyText[side] = null;
					softkeyOffset[side] = SOFTKEY_SLIDE;
				} else {
					softkeyOffset[side] += SOFTKEY_SLIDE_STEP;
				}
			} else if (softkeyCmd[side] != -1 && softkeyOffset[side] > 0) {
				softkeyOffset[side] -= SOFTKEY_SLIDE_STEP;
				if (softkeyOffset[side] < 0) {
					softkeyOffset[side] = 0;
				}
			}
		}
	}

	private static int getSoftkeyTextId(int cmd) {
		switch (cmd) {
		case -24:
			return 16777217;
		case -23:
			return 16777218;
		case -21:
			return 16777234;
		case -22:
			return 16777239;
		}
		return -1;
	}

	static void drawSoftkeyLabels(Graphics g) {
		softkeysPainted = true;

		for (int side = 0; side < 2; side++) {
			int[] rect = softkeyRect[side];
			rect[2] = 0;

			int id = getSoftkeyTextId(softkeyCmd[side]);
			if (id == -1) {
				continue;
			}

			if (softkeyText[side] == null) {
				softkeyText[side] = Text.getTextObject(id);
				softkeyText[side].initDimensions(1, 0);
			}
			Text text = softkeyText[side];

			int w = text.getPixelWidth();
			int h = text.getPixelHeight();
			int x = side == 0 ? left + SOFTKEY_MARGIN : right - SOFTKEY_MARGIN - w;
			int y = bottom - SOFTKEY_MARGIN - h + softkeyOffset[side];
			text.drawText(g, x, y, false, w);

			rect[0] = x - SOFTKEY_MARGIN;
			rect[1] = y - SOFTKEY_MARGIN;
			rect[2] = w + (SOFTKEY_MARGIN << 1);
			rect[3] = h + (SOFTKEY_MARGIN << 1);
		}
	}

	/**
	 * Height kept free at the bottom for the soft-key labels.
	 */
	static void computeSoftSpace() {
		softSpaceBottom = Text.getFontHeight(1) + (SOFTKEY_MARGIN << 1);
	}

	// Input ---------------------------------------------------------------------------------

	/**
	 * Called on the UI thread.
	 */
	boolean onKeyEvent(int keyCode, KeyEvent event) {
		int bit = getKeyBit(keyCode);
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return bit != 0;
		}

		synchronized (inputLock) {
			anyInput = true;
			if (getKeyMode) {
				getKeyMode = false;
				pendingGetKey = keyCode;
				return true;
			}
			pendingKeys |= bit;
		}
		return bit != 0;
	}

	/**
	 * Called on the UI thread.
	 */
	boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		synchronized (inputLock) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				anyInput = true;
				pendingTouchDown = true;
				touchDownX = x;
				touchDownY = y;
				pendingTouchStartY = y;
				pendingTouchState = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pendingTouchState == 2 || (pendingTouchState == 1
						&& (Math.abs(x - touchDownX) > TOUCH_SLOP || Math.abs(y - touchDownY) > TOUCH_SLOP))) {
					pendingTouchState = 2;
				}
				break;
			case MotionEvent.ACTION_UP:
				pendingTouchState = 3;
				break;
			case MotionEvent.ACTION_CANCEL:
				pendingTouchState = 0;
				break;
			}
			pendingTouchX = x;
			pendingTouchY = y;
		}
		return true;
	}

	/**
	 * Takes over the input of this tick. A touch that went down clicks the soft key of the label
	 * under it, or else the action of the touch button under it, the most recently added first.
	 */
	private static void takeInput() {
		updateDimensions();

		boolean down;
		int x, y;
		synchronized (inputLock) {
			keysClicked = pendingKeys;
			pendingKeys = 0;
			if (pendingGetKey != 0) {
				getKey = pendingGetKey;
				pendingGetKey = 0;
			}

			touchState = pendingTouchState;
			touchCurrentX = pendingTouchX;
			touchCurrentY = pendingTouchY;
			touchStartY = pendingTouchStartY;
			if (pendingTouchState == 3) {
				pendingTouchState = 0;
			}

			down = pendingTouchDown;
			pendingTouchDown = false;
			x = touchDownX;
			y = touchDownY;
		}

		if (down) {
			keysClicked |= getTouchBit(x, y);
		}
	}

	private static int getTouchBit(int x, int y) {
		for (int side = 0; side < 2; side++) {
			if (softkeyCmd[side] != -1 && softkeyRect[side][2] > 0 && Entity.rectContaining(softkeyRect[side], x, y)) {
				return side == 0 ? 0x200 : 0x400;
			}
		}

		for (int i = touchButtons.size() - 1; i >= 0; i--) {
			TouchButtons button = touchButtons.elementAt(i);
			if (Entity.rectButtonContaining(button.getTouchButtonRect(), x, y)) {
				return getKeyBit(button.getTouchButtonsAction());
			}
		}
		return 0;
	}

	/**
	 * The bits clicked in this tick; the same for every call within a tick.
	 */
	static int getKeysClicked() {
		return keysClicked;
	}

	static void resetKeyClickedState() {
		synchronized (inputLock) {
			keysClicked = 0;
			pendingKeys = 0;
		}
	}

	/**
	 * Bit of an Android key code: game actions at 1 << action (up 0x2, left 0x4, right 0x20, down
	 * 0x40, fire 0x100), soft keys 0x200 and 0x400 (also the J2ME codes -6 and -7), back 0x40000,
	 * delete 0x80000 and the number keys at 1 << (code + 13).
	 */
	static int getKeyBit(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 0x2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 0x4;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 0x20;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 0x40;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 0x100;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
		case -6:
			return 0x200;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
		case -7:
			return 0x400;
		case KeyEvent.KEYCODE_BACK:
			return 0x40000;
		case KeyEvent.KEYCODE_DEL:
			return 0x80000;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return 1 << (keyCode + 13);
		}
		return 0;
	}

	/**
	 * The next key pressed goes to getKey instead of the clicked bits.
	 */
	static void activateGetKeyMode() {
		synchronized (inputLock) {
			getKey = 0;
			pendingGetKey = 0;
			getKeyMode = true;
		}
	}

	static void addTouchButton(int x, int y, int w, int h, int action, byte type) {
		touchButtons.addElement(new TouchButtons(x, y, w, h, action, type));
	}

	/**
	 * Removes the buttons of type with the given action, or with any action when action is 0.
	 */
	static void removeTouchButtons(byte type, int action) {
		for (int i = touchButtons.size() - 1; i >= 0; i--) {
			TouchButtons button = touchButtons.elementAt(i);
			if (button.getTouchButtonType() == type && (action == 0 || button.getTouchButtonsAction() == action)) {
				touchButtons.removeElementAt(i);
			}
		}
	}

	/**
	 * Nothing else handles the touch in this tick.
	 */
	static void touchConsumed() {
		touchState = 0;
	}

	/**
	 * A touch has ended a dialog: the rest of this tick's input is dropped.
	 */
	static void notifyTouchAction() {
		touchState = 0;
		keysClicked = 0;
	}

	// Drawing helpers -----------------------------------------------------------------------

	private static void setClipFields(int x, int y, int w, int h) {
		clipLeft = x;
		clipTop = y;
		clipWidth = w;
		clipHeight = h;
		clipRight = x + w;
		clipBottom = y + h;
	}

	/**
	 * Narrows the clip to its intersection with the rectangle until popClip.
	 */
	static void pushClip(Graphics g, int x, int y, int w, int h) {
		int[] saved = clipStack[clipDepth];
		saved[0] = clipLeft;
		saved[1] = clipTop;
		saved[2] = clipWidth;
		saved[3] = clipHeight;
		clipSaveCount[clipDepth] = canvas.save();
		clipDepth++;

		int l = Math.max(x, clipLeft);
		int t = Math.max(y, clipTop);
		int r = Math.min(x + w, clipRight);
		int b = Math.min(y + h, clipBottom);
		setClipFields(l, t, Math.max(r - l, 0), Math.max(b - t, 0));
		g.clipRect(x, y, w, h);
	}

	/**
	 * Goes back to the clip before the last pushClip; restore also gives it back to g.
	 */
	static void popClip(Graphics g, boolean restore) {
		clipDepth--;
		int[] saved = clipStack[clipDepth];
		setClipFields(saved[0], saved[1], saved[2], saved[3]);
		if (restore) {
			canvas.restoreToCount(clipSaveCount[clipDepth]);
		}
	}

	/**
	 * Filled triangle in the current color: types 0-3 point left (even) or right (odd), are size
	 * wide and size * 2 - 1 high; types from 4 point up (even) or down (odd).
	 */
	static void drawArrow(Graphics g, int type, int x, int y, int size) {
		int s = size - 1;
		if (type < 4) {
			if ((type & 1) == 0) {
				g.fillTriangle(x, y + s, x + s, y, x + s, y + (s << 1));
			} else {
				g.fillTriangle(x + s, y + s, x, y, x, y + (s << 1));
			}
		} else {
			if ((type & 1) == 0) {
				g.fillTriangle(x + s, y, x, y + s, x + (s << 1), y + s);
			} else {
				g.fillTriangle(x + s, y + s, x, y, x + (s << 1), y);
			}
		}
	}

	/**
	 * Arrows around a selection w x h at x, y (x is its middle when center): left and right of it,
	 * or above and below when vertical. inward points them at the selection.
	 */
	static void drawSelectedArrows(Graphics g, int x, int y, int w, int h, boolean inward, boolean center, boolean vertical) {
		if (center) {
			x -= w >> 1;
		}

		if (vertical) {
			int ax = x + ((w - arrows.box[2]) >> 1);
			arrows.paint(g, ax, y - arrows.box[3], inward ? 4 : 3, Graphics.NO_TRANSFORM);
			arrows.paint(g, ax, y + h, inward ? 3 : 4, Graphics.NO_TRANSFORM);
		} else {
			int ay = y + ((h - arrows.box[3]) >> 1);
			arrows.paint(g, x - arrows.box[2], ay, inward ? 2 : 1, Graphics.NO_TRANSFORM);
			arrows.paint(g, x + w, ay, inward ? 1 : 2, Graphics.NO_TRANSFORM);
		}
	}

	/**
	 * Fixed-point world position (8 fraction bits) to screen pixels.
	 */
	static int toScreenPixelX(int x) {
		return left + (x >> 8);
	}

	static int toScreenPixelY(int y) {
		return top + (y >> 8);
	}

	/**
	 * Whether box ({x, y, w, h} relative to x, y) reaches into the clip.
	 */
	static boolean isOnScreenPixel(int x, int y, short[] box) {
		int l = x + box[0];
		int t = y + box[1];
		return l < clipRight && l + box[2] > clipLeft && t < clipBottom && t + box[3] > clipTop;
	}

	// Errors --------------------------------------------------------------------------------

	/**
	 * Shows the message until a key or a touch.
	 */
	static void showError(String message) {
		errorMessage = message;
		synchronized (inputLock) {
			anyInput = false;
		}

		while (!anyInput) {
			repaint();
			sleep(100);
		}

		errorMessage = null;
	}

	private static void paintError(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		int w = width - (SOFTKEY_MARGIN << 2);
		if (Text.localeLoaded >= 0) {
			Text text = new Text();
			text.convertString(errorMessage);
			text.initDimensions(1, w);
			text.drawText(g, hMiddle, vMiddle - (text.getPixelHeight() >> 1), true, w);
		} else {
			// The canvas' own font, about 7 pixels a character
			g.setColor(0xFFFFFF);
			int perLine = Math.max(w / 7, 1);
			int y = vMiddle;
			for (int i = 0; i < errorMessage.length(); i += perLine, y += 16) {
				g.drawSubstring(errorMessage, i, Math.min(perLine, errorMessage.length() - i), SOFTKEY_MARGIN << 1, y, 0);
			}
		}
	}

	// Options and device --------------------------------------------------------------------

	static void vibrate(int ms) {
		if (theActivity != null && Storage.isOptionOn(Storage.OPTION_VIBRATION)) {
			Vibrator vibrator = (Vibrator) theActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(ms);
			}
		}
	}

	/**
	 * Passes an option change to the root entity (a root dialog tells its background itself) and
	 * to the dialog background.
	 */
	static void optionChanged(int option, int value, int progress) {
		if (option == Storage.OPTION_LANGUAGE) {
			softkeyText[0] = null;
			softkeyText[1] = null;
		}

		Entity root = rootEntity;
		if (root != null) {
			root.optionChanged(option, value, progress);
			progress = 0;
		}
		if (Dialog.background != null && Dialog.background != root && !(root instanceof Dialog)) {
			Dialog.background.optionChanged(option, value, progress);
			progress = 0;
		}
		advanceProgress(progress);
	}

	static void setScreenMode(byte mode) {
		screenMode = mode;
		screenModeChangeCounter++;
	}

	// Suspend -------------------------------------------------------------------------------

	/**
	 * Main.onPause: stops the sound at once; the running loop suspends its root entity (a running
	 * game gets ENTER_PAUSE, so it opens its pause menu) and waits for resume().
	 */
	static void suspend() {
		if (enableSuspend && rootEntity != null && !suspended) {
			suspended = true;
			Sound.onPaused();
		}
	}

	static void resume() {
		suspended = false;
	}
}
