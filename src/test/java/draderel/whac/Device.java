package draderel.whac;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

	/** Lets the app run for the given time, running the main looper's tasks meanwhile. */
	void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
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
