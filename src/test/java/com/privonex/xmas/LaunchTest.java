/*
 * Checks the launcher activity noel: a splash view for 3 s of looper time, then the globe
 * SurfaceView, whose frame is checked by two pixel colours, and the back key finishing the app.
 */
package com.privonex.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void shutdown() {
		Device.shutdown();
	}

	@Test
	public void splashForThreeSecondsThenTheGlobe() {
		Activity app = Device.launch();
		assertTrue(app instanceof noel);
		assertFalse(Device.content(app) instanceof SurfaceView);
		Device.screenshot(app, "splash");

		// At 2900 ms the splash still shows, and the next 100 ms reach 3000 ms, when the globe
		// replaces it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(Device.content(app) instanceof SurfaceView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		SurfaceView globe = (SurfaceView) Device.content(app);
		Device.frames(globe, 2);
		Bitmap shot = Device.screenshot(app, "globe");
		// the plain globe in the middle, the play button under it
		assertEquals(Color.rgb(120, 130, 150), shot.getPixel(400, 240) | 0xff000000);
		assertEquals(Color.rgb(30, 160, 60), shot.getPixel(330, 395) | 0xff000000);

		app.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(app.isFinishing());
	}
}
