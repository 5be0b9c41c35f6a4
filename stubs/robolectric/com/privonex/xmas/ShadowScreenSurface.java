/*
 * Makes a SurfaceView draw into an offscreen bitmap that each post copies to a front bitmap and
 * counts, so tests can read frames and wait on them.
 */
package com.privonex.xmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The screen surface stand-in: a SurfaceView whose holder draws into a bitmap. As on Android, the
 * callbacks hear surfaceCreated and surfaceChanged when the view is attached and surfaceDestroyed
 * when it is detached; lockCanvas waits for the next frame of a 60 Hz screen.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {
	private static final long FRAME_MS = 16;

	@RealObject SurfaceView view;
	private final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
	private final Holder holder = new Holder();
	private Bitmap back, front;
	private long lastFrame;
	private int frames;

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		synchronized (holder) {
			back = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			front = back.copy(Bitmap.Config.ARGB_8888, true);
		}
		for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, back.getWidth(), back.getHeight());
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** The last frame posted, or null before the surface exists. */
	public Bitmap frame() {
		synchronized (holder) {
			return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/** How many frames have been posted. */
	public int frames() {
		synchronized (holder) {
			return frames;
		}
	}

	private class Holder implements SurfaceHolder {
		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int width, int height) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * Here getSurface is null and isCreating is false, while on Android the holder returns the
		 * view's Surface. The size and format setters above do nothing.
		 */
		@Override public Surface getSurface() { return null; }
		@Override public Canvas lockCanvas() { return lockCanvas(null); }

		@Override
		public Canvas lockCanvas(Rect dirty) {
			long wait = lastFrame + FRAME_MS - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			synchronized (this) {
				return back == null ? null : new Canvas(back);
			}
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				front = back.copy(Bitmap.Config.ARGB_8888, true);
				frames++;
			}
			lastFrame = System.currentTimeMillis();
		}

		@Override
		public Rect getSurfaceFrame() {
			synchronized (this) {
				return back == null ? new Rect() : new Rect(0, 0, back.getWidth(), back.getHeight());
			}
		}
	}
}
