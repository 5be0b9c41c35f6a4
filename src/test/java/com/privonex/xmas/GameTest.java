/*
 * Plays levels through the real activities on Robolectric with Device. The globe's play zone opens
 * screens, a level button there starts Game with "nivel" and "pasos" extras, and tilting drives
 * the LienzoView thread until the win screen (ImageView01 present) or the lose dialog shows. The
 * tests read the thread's vidas, tiempoPausado and tiempoInvertido fields directly. They also
 * check the result code Game finishes with: 1 after losing, 2 for the next level, 3 for the next
 * after a world's sixth level, and 0 from ImageButton03 in the dialog opened when the screen goes
 * off.
 */
package com.privonex.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@After
	public void shutdown() {
		// Detaches every surface and destroys every activity a test started, so no drawing thread
		// outlives its test.
		Device.shutdown();
	}

	/** Tilts right until the win screen shows, or fails after 20 s. */
	static void tiltToWin(Activity game) {
		// The win is seen by ImageView01 appearing, and each tilt waits up to 100 ms for one new
		// frame, so the loop checks about once a frame.
		SurfaceView view = (SurfaceView) game.findViewById(R.id.lunar);
		long end = System.currentTimeMillis() + 20000;
		while (game.findViewById(R.id.ImageView01) == null) {
			assertTrue("not won", System.currentTimeMillis() < end);
			Device.tilt(view, 300);
		}
	}

	@Test
	public void levelOneIsWonByTiltingAndNextStartsLevelTwo() {
		Activity globe = Device.launch();
		// Three seconds of looper time pass the splash, after which the content is the globe's
		// SurfaceView.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		SurfaceView panel = (SurfaceView) Device.content(globe);
		Device.run(600);
		Device.tap(panel, 400, 300);
		// Robolectric only records the intent the tap started, so Device.start opens screens for
		// real.
		Activity screens = Device.start(Device.nextStarted());
		screens.findViewById(R.id.P1).performClick();
		// P1 starts the level for a result, so the code Game finishes with can later be handed
		// back to screens.
		Intent level = shadowOf(screens).getNextStartedActivityForResult().intent;
		assertEquals(1, level.getIntExtra("nivel", 0));
		assertEquals(60, level.getIntExtra("pasos", 0));
		Activity game = Device.start(level);
		// Two frames drawn means the level's thread is running before the screenshot.
		Device.frames((SurfaceView) game.findViewById(R.id.lunar), 2);
		Device.screenshot(game, "level1");

		tiltToWin(game);
		Device.screenshot(game, "won");
		ImageView score = (ImageView) game.findViewById(R.id.ImageView01);
		ImageView best = (ImageView) game.findViewById(R.id.ImageView02);
		assertNotNull(((android.graphics.drawable.BitmapDrawable) score.getDrawable()).getBitmap());
		// A fresh instance reads what Game saved: world 0, level index 0, passed with a score
		// under the 20 s tiltToWin allows.
		DatosUsuariosNoel saved = new DatosUsuariosNoel(game);
		assertTrue(saved.obtenerNivelesPasados(0).get(0));
		int seconds = saved.obtenerPuntuacion(0, 0);
		assertTrue(seconds > 0 && seconds < 20);
		// both numbers are drawn from 70 and 40 pixel digits, one digit a second count
		assertEquals(70 * String.valueOf(seconds).length(),
				((android.graphics.drawable.BitmapDrawable) score.getDrawable()).getBitmap().getWidth());
		// For a 12 s first win the score image is 140 px wide and the best 80, since the best has
		// as many digits as the only score saved.
		assertEquals(40 * String.valueOf(seconds).length(),
				((android.graphics.drawable.BitmapDrawable) best.getDrawable()).getBitmap().getWidth());

		game.findViewById(R.id.ImageButton04).performClick();
		assertTrue(game.isFinishing());
		assertEquals(2, shadowOf(game).getResultCode());
		// Robolectric does not pass results back, so the 2 is delivered by hand and screens
		// answers by starting nivel 2.
		shadowOf(screens).receiveResult(level, 2, null);
		Intent next = shadowOf(screens).getNextStartedActivityForResult().intent;
		assertEquals(2, next.getIntExtra("nivel", 0));
	}

	/**
	 * Starts Game directly, skipping the globe and screens, and waits for two frames so the thread
	 * is already playing.
	 */
	static Activity level(int nivel) {
		Activity game = Device.start(new Intent(Device.context(), Game.class).putExtra("nivel", nivel).putExtra("pasos", 60));
		Device.frames((SurfaceView) game.findViewById(R.id.lunar), 2);
		return game;
	}

	static Dialog dialog() {
		// Only the latest dialog counts, and only while it shows, so a dismissed one reads as
		// null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void eachFallCostsALifeAndTheLastOpensTheLoseDialog() {
		Activity game = level(1);
		LienzoView view = (LienzoView) game.findViewById(R.id.lunar);
		LienzoView.LienzoThread thread = view.getThread();
		List<Integer> lives = new ArrayList<>();
		long end = System.currentTimeMillis() + 30000;
		while (dialog() == null) {
			assertTrue("not lost", System.currentTimeMillis() < end);
			// Each frame is checked, so only changes of vidas are recorded, which gives one entry
			// per fall.
			if (lives.isEmpty() || lives.get(lives.size() - 1) != thread.vidas) lives.add(thread.vidas);
			// each fall puts Santa back in view
			assertTrue(view.getPositionY(0) > -60);
			Device.tilt(view, -300);
		}
		// a life a fall, the lose dialog once none is left
		assertEquals(Arrays.asList(3, 2, 1), lives.subList(0, 3));
		// The lose dialog comes with vidas at -1.
		assertEquals(-1, thread.vidas);
		// Unlike the pause dialog, the lose dialog has no ImageButton02 to go on playing.
		assertNull(dialog().findViewById(R.id.ImageButton02));
		Device.screenshot(game, "lost");
		dialog().findViewById(R.id.ImageButton01).performClick();
		assertTrue(game.isFinishing());
		assertEquals(1, shadowOf(game).getResultCode());
	}

	@Test
	public void pauseStopsTheGameAndItsTimerAndHelpShowsTheSixTexts() {
		Activity game = level(1);
		LienzoView view = (LienzoView) game.findViewById(R.id.lunar);
		LienzoView.LienzoThread thread = view.getThread();
		long t = SystemClock.uptimeMillis();
		// A touch down at (780, 20), the top right corner of the 800 by 480 screen, opens the
		// pause dialog.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 780, 20, 0));
		Dialog pause = dialog();
		assertNotNull(pause);
		// as on Android, the dialog takes the window's focus
		Device.controller.windowFocusChanged(false);
		// pausedAt is read after the dialog opened and resumedAt before the resume click, so their
		// difference is a lower bound on the pause the thread must count.
		long pausedAt = System.currentTimeMillis();
		Device.run(300);
		int x = view.getPositionX(0);
		// Each tilt waits up to 100 ms for a frame, so the paused game has had time to move, and
		// Santa must not have moved.
		for (int i = 0; i < 50; i++) Device.tilt(view, 300);
		Device.screenshot(game, "pause");
		assertEquals(x, view.getPositionX(0));
		long resumedAt = System.currentTimeMillis();
		pause.findViewById(R.id.ImageButton02).performClick();
		assertNull(dialog());
		assertTrue(thread.tiempoPausado >= resumedAt - pausedAt);
		// Frames come again once the game is resumed.
		Device.frames(view, 2);

		// The menu key opens the pause dialog again, and its ImageButton04 opens help.
		game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		dialog().findViewById(R.id.ImageButton04).performClick();
		Dialog help = dialog();
		int[] texts = {R.id.Help, R.id.ClockHelp, R.id.CandyHelp, R.id.GingerHelp, R.id.SantaHelp, R.id.GrinchHelp};
		int[] strings = {R.string.Help, R.string.ClockHelp, R.string.CandyHelp, R.string.GingerHelp, R.string.SantaHelp, R.string.GrinchHelp};
		for (int i = 0; i < texts.length; i++) {
			assertEquals(game.getString(strings[i]), ((TextView) help.findViewById(texts[i])).getText().toString());
		}
		Device.screenshot(game, "help");
		help.findViewById(R.id.Button01).performClick();
		assertNull(dialog());
		// Twenty right tilts after help closes must move Santa right again, past where the pause
		// left him.
		for (int i = 0; i < 20; i++) Device.tilt(view, 300);
		assertTrue(view.getPositionX(0) > x);
	}

	@Test
	public void theScreenGoingOffAndOnDuringALevelOpensThePauseDialog() {
		Activity game = level(1);
		// The screen going off is sent before the pause, and the pause dialog (the one with
		// ImageButton02) must show on resume.
		game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Device.idle();
		// while the game is away it leaves the orientation sensor alone, and takes it back on return
		Device.controller.pause();
		assertTrue(shadowOf(Device.sensors()).getListeners().isEmpty());
		Device.controller.resume();
		assertEquals(1, shadowOf(Device.sensors()).getListeners().size());
		assertNotNull(dialog().findViewById(R.id.ImageButton02));
		game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Device.idle();
		dialog().findViewById(R.id.ImageButton03).performClick();
		assertEquals(0, shadowOf(game).getResultCode());
	}

	@Test
	public void nextGoesBackToLevelSelectOnlyAfterAWorldsSixthLevel() {
		Activity levels = GlobeTest.levels(0);
		// Levels ending in 6 are a world's last: 16, 26, 36 and 6 finish with 3, while 12 and 5
		// finish with 2.
		for (int nivel : new int[] {12, 16, 26, 36, 5, 6}) {
			Activity game = level(nivel);
			((LienzoView) game.findViewById(R.id.lunar)).gana();
			game.findViewById(R.id.ImageButton04).performClick();
			assertEquals("level " + nivel, nivel % 10 == 6 ? 3 : 2, shadowOf(game).getResultCode());
		}
		levels.findViewById(R.id.P1).performClick();
		Intent started = shadowOf(levels).getNextStartedActivityForResult().intent;
		// Given result 3, screens starts no level and keeps P1 clickable, so it stays on level
		// select.
		shadowOf(levels).receiveResult(started, 3, null);
		assertNull(shadowOf(levels).getNextStartedActivityForResult());
		assertTrue(levels.findViewById(R.id.P1).hasOnClickListeners());
	}

	@Test
	public void theGrinchTakesALifeAMiniSantaGivesItBackAndTheClockTakesFiveSeconds() {
		// Tilting right through level 13 meets a Grinch and then a mini Santa, so vidas falls to 2
		// and comes back to 3. tiempoInvertido must end exactly 5000 ms above its start, the
		// clock's cost.
		Activity game = level(13);
		LienzoView view = (LienzoView) game.findViewById(R.id.lunar);
		LienzoView.LienzoThread thread = view.getThread();
		long start = thread.tiempoInvertido;
		int fewest = thread.vidas;
		long end = System.currentTimeMillis() + 20000;
		while (game.findViewById(R.id.ImageView01) == null) {
			assertTrue("not won", System.currentTimeMillis() < end);
			fewest = Math.min(fewest, thread.vidas);
			Device.tilt(view, 300);
		}
		assertEquals(2, fewest);
		assertEquals(3, thread.vidas);
		assertEquals(start + 5000, thread.tiempoInvertido);
	}
}
