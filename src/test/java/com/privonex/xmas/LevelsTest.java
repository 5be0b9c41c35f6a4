/*
 * Checks the 24 level definitions, numbered 1–6, 11–16, 21–26 and 31–36. Each must fill the
 * LienzoView thread's lists consistently and be won by a steady push right, and the tipo_ arrays
 * must together use exactly the drawable element types.
 */
package com.privonex.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	static final int[] LEVELS = {1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26, 31, 32, 33, 34, 35, 36};

	@Test
	public void everyLevelBuildsRunsAndIsWonByTiltingRight() {
		for (int level : LEVELS) {
			LienzoView view = new LienzoView(RuntimeEnvironment.getApplication(), null);
			LienzoView.LienzoThread thread = view.getThread();
			thread.setLevel(level);
			// elementos, barX, ang and anchosList hold one entry per element, barras holds one
			// fewer, and elementos must hold the ids 0 to tamanoReal - 1 in order.
			assertEquals("level " + level, thread.tamanoReal, thread.elementos.size());
			assertEquals(thread.tamanoReal, thread.barX.size());
			assertEquals(thread.tamanoReal, thread.ang.size());
			assertEquals(thread.tamanoReal, thread.anchosList.size());
			assertEquals(thread.tamanoReal - 1, thread.barras.size());
			for (int i = 0; i < thread.tamanoReal; i++) assertEquals(i, (int) thread.elementos.get(i));
			int steps = 0;
			// Each step first pushes body 0 right with 300. Santa must stay above y 0, isTheEnd 1
			// means won, and 1200 steps is the limit.
			while (view.isTheEnd() == 0 && steps < 60 * 20) {
				view.applyForce(0, 300, 0);
				view.step(60, 10, 5);
				assertTrue("level " + level + " fell", view.getPositionY(0) > 0);
				steps++;
			}
			assertEquals("level " + level + " won", 1, view.isTheEnd());
		}
	}

	@Test
	public void theLevelsTogetherUseEveryDrawableType() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Set<Integer> used = new TreeSet<>();
		for (int level : LEVELS) {
			int id = res.getIdentifier("tipo_" + level, "array", "com.privonex.xmas");
			for (int t : res.getIntArray(id)) used.add(t);
		}
		Set<Integer> drawable = new TreeSet<>();
		// Of types 0 to 88, the 20 listed are dropped, leaving 69. Equality means every one of
		// them is used and no level uses a dropped type.
		for (int t = 0; t <= 88; t++) drawable.add(t);
		// no drawable, never loaded casa, or no case in createWorld
		for (int t : new int[] {9, 15, 16, 17, 18, 19, 37, 44, 45, 46, 47, 48, 49, 54, 55, 68, 69, 70, 71, 72}) drawable.remove(t);
		assertEquals(drawable, used);
	}
}
