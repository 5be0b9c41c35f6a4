/*
 * Drives the launcher's globe panel and the screens level-select activity. Taps on the globe's
 * left and right zones turn it through ten worlds, and its play zone starts screens with the shown
 * world as "mundo". screens opens level buttons from progress saved through DatosUsuariosNoel. Its
 * world button and the back key restart the globe with "origen" 1, and the world button also adds
 * "giro". GameTest uses the helpers here too.
 */
package com.privonex.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GlobeTest {
	@After
	public void shutdown() {
		Device.shutdown();
	}

	/**
	 * One button per level, six to a world.
	 */
	static final int[] LEVEL_BUTTONS = {R.id.P1, R.id.P2, R.id.P3, R.id.P4, R.id.P5, R.id.P6};

	/** The globe, ready for taps. */
	static SurfaceView globe(Activity app) {
		// Three seconds of looper time pass the splash, then 600 ms of real time let the globe's
		// thread draw before any tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		SurfaceView panel = (SurfaceView) Device.content(app);
		Device.run(600);
		return panel;
	}

	/** The "mundo" the play zone sends for the world the globe shows. */
	static int play(SurfaceView panel) {
		// The middle of the screen is the play zone, and -1 comes back if no "mundo" extra was
		// sent.
		Device.tap(panel, 400, 300);
		Intent intent = Device.nextStarted();
		assertEquals(screens.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("mundo", -1);
	}

	static boolean counterHasTwoDigits(Activity app) {
		// The pixel at (700, 22), near the top right, is red only while the world counter has two
		// digits, as for world 10.
		return Color.red(Device.screen(app).getPixel(700, 22)) > 200;
	}

	@Test
	public void theArrowsTurnTheGlobeThroughTheTenWorldsAndPlayOpensTheOneShown() {
		Activity app = Device.launch();
		SurfaceView panel = globe(app);
		assertEquals(0, play(panel));
		assertFalse(counterHasTwoDigits(app));

		// The right zone from world index 0 wraps to 9, and the left zone twice from 9 gives 0
		// then 1. Right turns the index down and left turns it up, modulo 10.
		Device.tap(panel, 700, 80);
		// One second of real time lets the turn animation end before the picture is checked.
		Device.run(1000);
		Device.screenshot(app, "world10");
		// world 10, its picture once the turn ended
		assertTrue(counterHasTwoDigits(app));
		// OR with 0xff000000 ignores alpha, so only the colour is compared.
		assertEquals(Color.rgb(60, 90, 200), Device.screen(app).getPixel(400, 240) | 0xff000000);
		assertEquals(9, play(panel));
		// a surface made anew, as on coming back from another screen, keeps the world shown
		ViewGroup content = app.findViewById(android.R.id.content);
		// Removing and re-adding the view makes the surface send surfaceDestroyed and then
		// surfaceCreated, as a return from another screen does.
		content.removeView(panel);
		content.addView(panel);
		Device.run(600);
		assertEquals(Color.rgb(60, 90, 200), Device.screen(app).getPixel(400, 240) | 0xff000000);
		assertEquals(9, play(panel));

		Device.tap(panel, 100, 80);
		Device.tap(panel, 100, 80);
		assertEquals(1, play(panel));
		Device.tap(panel, 700, 80);
		assertEquals(0, play(panel));
		// taps outside the three zones do nothing
		Device.tap(panel, 100, 400);
		// null also shows every earlier started intent was taken by play.
		assertNull(Device.nextStarted());
	}

	@Test
	public void levelSelectOpensWithTheDefaultStepsOnACpuWithoutBogoMIPS() throws IOException {
		Path cpuinfo = Paths.get("/system/bin/cpuinfo");
		byte[] phone = Files.readAllBytes(cpuinfo);
		// The cpuinfo file is rewritten with an x86 listing, and the finally block puts back the
		// bytes read first, so other tests see the file unchanged.
		Files.write(cpuinfo, "processor\t: 0\nmodel name\t: x86 cpu\nflags\t\t: fpu sse2\nbogomips\t: 4800.00\n".getBytes());
		try {
			Activity levels = levels(0);
			levels.findViewById(R.id.P1).performClick();
			// Even on this CPU the level starts with the default 60 steps.
			assertEquals(60, shadowOf(levels).getNextStartedActivityForResult().intent.getIntExtra("pasos", 0));
		} finally {
			Files.write(cpuinfo, phone);
		}
	}

	static Activity levels(int mundo) {
		// Opens level select for a world index directly, without the globe.
		return Device.start(new Intent(Device.context(), screens.class).putExtra("mundo", mundo));
	}

	static int open(Activity levels) {
		int open = 0;
		for (int id : LEVEL_BUTTONS) {
			// A level not open has no click listener, so only open buttons are counted.
			if (levels.findViewById(id).hasOnClickListeners()) open++;
		}
		return open;
	}

	static void pass(int mundo, int nivel) throws FileNotFoundException {
		// The score is saved with guardar, so an activity started later reads it back.
		DatosUsuariosNoel datos = new DatosUsuariosNoel(Device.context());
		datos.addScore(mundo, nivel, 30);
		datos.guardar();
	}

	@Test
	public void levelsOpenFromSavedProgressAndWorldsFromTheSixthLevelBefore() throws FileNotFoundException {
		assertEquals(1, open(levels(0)));
		pass(0, 0);
		pass(0, 1);
		Activity first = levels(0);
		Device.screenshot(first, "levels");
		// With levels 0 and 1 passed, three buttons open: the two passed and the next.
		assertEquals(3, open(first));
		first.findViewById(R.id.P3).performClick();
		// nivel is the world index times 10 plus the button number: P3 of world 0 gives 3, and P1
		// of world 1 gives 11.
		assertEquals(3, shadowOf(first).getNextStartedActivityForResult().intent.getIntExtra("nivel", 0));

		// World 1 opens nothing until world 0's sixth level (index 5) is passed, and it shows the
		// levels message instead.
		assertEquals(0, open(levels(1)));
		assertEquals(Device.context().getString(R.string.levels),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pass(0, 5);
		Activity second = levels(1);
		assertEquals(1, open(second));
		second.findViewById(R.id.P1).performClick();
		assertEquals(11, shadowOf(second).getNextStartedActivityForResult().intent.getIntExtra("nivel", 0));

		pass(3, 5);
		// With only world 3's sixth level passed, world 4 still opens nothing and shows the
		// porterminar message.
		assertEquals(0, open(levels(4)));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Device.context().getString(R.string.porterminar), shadowOf(message).getMessage().toString());
	}

	@Test
	public void theWorldButtonBringsTheGlobeBackAtThatWorldAndBackAtItsStart() {
		Activity third = levels(2);
		// Hard finishes screens and starts the globe with origen 1 and giro set to this world's
		// index, 2.
		third.findViewById(R.id.Hard).performClick();
		assertTrue(third.isFinishing());
		Intent back = Device.nextStarted();
		assertEquals(1, back.getIntExtra("origen", 0));
		assertEquals(2, back.getIntExtra("giro", -1));
		Activity app = Device.start(back);
		Device.run(600);
		assertEquals(2, play((SurfaceView) Device.content(app)));

		Activity levels = levels(2);
		// The back key also restarts the globe, but without giro, so it shows world 0.
		levels.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(levels.isFinishing());
		back = Device.nextStarted();
		assertEquals(1, back.getIntExtra("origen", 0));
		assertFalse(back.hasExtra("giro"));
		app = Device.start(back);
		Device.run(600);
		assertEquals(0, play((SurfaceView) Device.content(app)));
	}
}
