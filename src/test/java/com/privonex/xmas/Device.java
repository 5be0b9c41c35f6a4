package com.privonex.xmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Runs the app as Android would under Robolectric: starts activities, taps, waits, shoots. */
final class Device {
	private Device() {}

	/** The controller of the activity started last. */
	static ActivityController<? extends Activity> controller;
	private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** Ends every activity started, their surfaces and so their drawing threads first. */
	static void shutdown() {
		for (ActivityController<? extends Activity> c : started) {
			((ViewGroup) c.get().findViewById(android.R.id.content)).removeAllViews();
			c.pause().stop().destroy();
		}
		started.clear();
	}

	/** The stand-in phone: mounted external storage and an orientation sensor. */
	static void boot() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (sensors().getSensorList(Sensor.TYPE_ORIENTATION).isEmpty()) {
			shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SensorManager sensors() {
		return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Tilts the phone for one frame: positive steers right, as Game reads the third value. */
	static void tilt(SurfaceView view, float incl) {
		Sensor sensor = sensors().getSensorList(Sensor.TYPE_ORIENTATION).get(0);
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, -incl}).build());
		int frame = surface(view).frames();
		long end = System.currentTimeMillis() + 100;
		while (surface(view).frames() == frame && System.currentTimeMillis() < end) run(2);
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	static Activity launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage("com.privonex.xmas");
		return start(intent);
	}

	/** Starts the activity an intent names and brings it to the front. */
	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) {
		boot();
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			controller = Robolectric.buildActivity(type, intent).setup();
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app started. */
	static Intent nextStarted() {
		return shadowOf((android.app.Application) context()).getNextStartedActivity();
	}

	static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets real time pass while the main looper runs what the app's threads post. */
	static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		idle();
	}

	static ShadowScreenSurface surface(SurfaceView view) {
		return Shadow.extract(view);
	}

	/** Waits until the surface has posted n more frames. */
	static void frames(SurfaceView view, int n) {
		int target = surface(view).frames() + n;
		long end = System.currentTimeMillis() + 10000;
		while (surface(view).frames() < target) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no frames drawn");
			run(10);
		}
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** What the screen shows: the surface's frame or the views, and a dialog over them. */
	static Bitmap screen(Activity activity) {
		idle();
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		View view = content(activity);
		Bitmap frame = view instanceof SurfaceView ? surface((SurfaceView) view).frame() : null;
		if (frame == null && view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof SurfaceView) {
			frame = surface((SurfaceView) ((ViewGroup) view).getChildAt(0)).frame();
		}
		if (frame != null) canvas.drawBitmap(frame, 0, 0, null);
		else root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((800 - top.getWidth()) / 2f, (480 - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
		}
		return shot;
	}

	/** Saves what the screen shows as target/screenshots/NAME.png. */
	static Bitmap screenshot(Activity activity, String name) {
		Bitmap shot = screen(activity);
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return shot;
	}
}
