package com.privonex.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** Tilts right until the win screen shows, or fails after 20 s. */
	static void tiltToWin(Activity game) {
		long end = System.currentTimeMillis() + 20000;
		while (game.findViewById(R.id.ImageView01) == null) {
			assertTrue("not won", System.currentTimeMillis() < end);
			Device.tilt(300);
			Device.run(10);
		}
	}

	@Test
	public void levelOneIsWonByTiltingAndNextStartsLevelTwo() {
		Activity globe = Device.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		SurfaceView panel = (SurfaceView) Device.content(globe);
		Device.run(600);
		Device.tap(panel, 400, 300);
		Activity screens = Device.start(Device.nextStarted());
		screens.findViewById(R.id.P1).performClick();
		Intent level = shadowOf(screens).getNextStartedActivityForResult().intent;
		assertEquals(1, level.getIntExtra("nivel", 0));
		assertEquals(60, level.getIntExtra("pasos", 0));
		Activity game = Device.start(level);
		Device.frames((SurfaceView) game.findViewById(R.id.lunar), 2);
		Device.screenshot(game, "level1");

		tiltToWin(game);
		Device.screenshot(game, "won");
		ImageView score = (ImageView) game.findViewById(R.id.ImageView01);
		ImageView best = (ImageView) game.findViewById(R.id.ImageView02);
		assertNotNull(((android.graphics.drawable.BitmapDrawable) score.getDrawable()).getBitmap());
		DatosUsuariosNoel saved = new DatosUsuariosNoel(game);
		assertTrue(saved.obtenerNivelesPasados(0).get(0));
		int seconds = saved.obtenerPuntuacion(0, 0);
		assertTrue(seconds > 0 && seconds < 20);
		// both numbers are drawn from 70 and 40 pixel digits, one digit a second count
		assertEquals(70 * String.valueOf(seconds).length(),
				((android.graphics.drawable.BitmapDrawable) score.getDrawable()).getBitmap().getWidth());
		assertEquals(40 * String.valueOf(seconds).length(),
				((android.graphics.drawable.BitmapDrawable) best.getDrawable()).getBitmap().getWidth());

		game.findViewById(R.id.ImageButton04).performClick();
		assertTrue(game.isFinishing());
		assertEquals(2, shadowOf(game).getResultCode());
		shadowOf(screens).receiveResult(level, 2, null);
		Intent next = shadowOf(screens).getNextStartedActivityForResult().intent;
		assertEquals(2, next.getIntExtra("nivel", 0));
	}
}
