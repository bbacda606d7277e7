package draderel.whac;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's part for the app under Robolectric: a 480 x 800 surface for the SurfaceView
 * "canvas", media info for MediaPlayer, keys and touches sent to the view, and the frames it posts.
 * Tests and the start script (Play) run the app through it.
 */
class Device {
	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final long TIMEOUT = 60000;

	/** The shadow that gives each SurfaceView the holder below. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * MediaPlayer's shadow, keeping at most one pending message a playback event: the stock one
	 * posts a looping player's next loop twice each loop, so its messages double until the heap is full.
	 */
	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {
		@Override
		public void postEventDelayed(MediaEvent event, long delay) {
			getHandler().removeMessages(1, event);
			super.postEventDelayed(event, delay);
		}
	}

	/** Hands out a Canvas over a Bitmap and keeps the last frame that was posted. */
	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap drawing = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		final Bitmap posted = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		int frames;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			new Canvas(posted).drawBitmap(drawing, 0, 0, null);
			++frames;
		}
	}

	final ActivityController<Main> controller;
	final Main main;
	final SurfaceView view;
	final Holder holder;
	long clock = SystemClock.uptimeMillis();

	Device() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		view = (SurfaceView) main.findViewById(R.id.canvas);
		holder = ((Surface) Shadow.extract(view)).holder;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
	}

	/** Presses and releases the key with the given KeyEvent code. */
	void key(int code) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		pause(60);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		pause(60);
	}

	void touch(int x, int y) {
		drag(x, y, x, y);
	}

	/** Touches (x1, y1), moves to (x2, y2) in steps and lifts there. */
	void drag(int x1, int y1, int x2, int y2) {
		long down = ++clock;
		motion(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int step = 1; step <= 8 && (x1 != x2 || y1 != y2); ++step) {
			pause(40);
			motion(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 8, y1 + (y2 - y1) * step / 8);
		}
		pause(80);
		motion(down, MotionEvent.ACTION_UP, x2, y2);
		pause(80);
	}

	private void motion(long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, ++clock, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Lets the app run for the given time, running the main looper's tasks meanwhile and moving
	 * Robolectric's clock on with it, so that media players finish their sounds.
	 */
	void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until the condition holds; fails after TIMEOUT. */
	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			pause(20);
		}
	}

	/** Waits for the next frames to be posted, so that what the test changed is on screen. */
	void waitFrames(int count) {
		int target = frames() + count;
		waitFor(count + " frames", () -> frames() >= target || !running());
	}

	int frames() {
		synchronized (holder) {
			return holder.frames;
		}
	}

	int pixel(int x, int y) {
		synchronized (holder) {
			return holder.posted.getPixel(x, y);
		}
	}

	/** The ids of the items of the dialog on screen; empty when no dialog is shown. */
	List<Integer> items() {
		List<Integer> ids = new ArrayList<>();
		Entity root = Screen.rootEntity;
		if (root instanceof Dialog && ((Dialog) root).items != null) {
			for (DialogItem item : ((Dialog) root).items) {
				if (item != null)
					ids.add(item.id);
			}
		}
		return ids;
	}

	/** Waits until a dialog with all the given item ids is on screen. */
	void waitForDialog(Integer... ids) {
		waitFor("dialog " + Arrays.toString(ids), () -> items().containsAll(Arrays.asList(ids)));
	}

	/**
	 * Touches the centre of the item with the given id in the dialog on screen, at the place where
	 * Dialog.paint lays it out (its touch test runs there too), once the layout holds still.
	 */
	void touchItem(int id) {
		int[] at = new int[2];
		waitFor("item " + id + " in place", () -> {
			int[] before = itemCentre(id);
			waitFrames(2);
			int[] after = itemCentre(id);
			System.arraycopy(after, 0, at, 0, 2);
			return after[1] >= 0 && Arrays.equals(before, after);
		});
		touch(at[0], at[1]);
	}

	private int[] itemCentre(int id) {
		Entity root = Screen.rootEntity;
		if (!(root instanceof Dialog))
			return new int[] { -1, -1 };
		Dialog dialog = (Dialog) root;
		int y = dialog.contentPos + dialog.contentY + Dialog.CONTENTS_MARGIN_TOP_BOTTOM;
		for (DialogItem item : dialog.items) {
			if (item == null)
				continue;
			int h = item.getPixelHeight();
			if (item.id == id) {
				int x = item.is(1024) ? Screen.hMiddle
						: Screen.left + Dialog.CONTENTS_MARGIN_LEFT_RIGHT + (item.getPixelWidth() >> 1);
				return new int[] { x, y + (h >> 1) };
			}
			y += h + (Integer) AppTest.field(dialog, "itemSpacing");
		}
		return new int[] { -1, -1 };
	}

	/** Picks the language (item 0 or 1), answers the sound question (yes or no id), waits for the main menu. */
	void toMainMenu(int language, int sound) {
		waitForDialog(0, 1);
		touchItem(language);
		waitForDialog(16777237, 16777238);
		touchItem(sound);
		waitForDialog(16777220);
	}

	boolean running() {
		return Main.gameThread != null && Main.gameThread.isAlive();
	}

	/** Saves the last posted frame as a PNG. */
	void shot(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			synchronized (holder) {
				holder.posted.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
