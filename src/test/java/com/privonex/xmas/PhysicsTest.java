/*
 * Checks LienzoView's native physics directly, without an activity. Bodies are created in
 * createWorld's order, then advanced with step(60, 10, 5), and positions come back as whole pixels
 * with y growing upward. An angle given as 90000 (90 degrees times 1000) reads back as 1571, which
 * is pi/2 radians times 1000.
 */
package com.privonex.xmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** libnoel's rules, through LienzoView's natives in the order createWorld calls them. */
@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {
	LienzoView view;

	@Before
	public void newWorld() {
		view = new LienzoView(RuntimeEnvironment.getApplication(), null);
		// Negative gravity pulls y down, as the falling box shows.
		view.setGravity(-10);
	}

	void steps(int n) {
		for (int i = 0; i < n; i++) view.step(60, 10, 5);
	}

	@Test
	public void idsFollowTheListsAndUnitsArePixelsAndDegrees() {
		view.createGround(16.0f, 0.0f, 40.0f, 5.0f);
		// Each create call returns the id of the last body it made: twoBars makes 2 and 3 and
		// returns 3, and the piston makes 4, 5 and 6 and returns 6.
		assertEquals(0, view.createCircle(100, 95, 0));
		assertEquals(1, view.createSolidBox(400, 300, 100, 10, 90000));
		assertEquals(3, view.createTwoBars(200, 200, 80, 10, 0, 0, 10));
		assertEquals(6, view.createPiston(600, 200, 80, 12, 0, 600, 200000));
		assertEquals(7, view.createHome(730, 95, 100, 40, 0));
		assertEquals(400, view.getPositionX(1));
		assertEquals(300, view.getPositionY(1));
		assertEquals(1571, view.getAngle(1));
		// the second bar stands on the first one's right end
		assertEquals(240, view.getPositionX(3));
		assertEquals(240, view.getPositionY(3));
		// base, rod, head
		assertEquals(200, view.getPositionY(4));
		assertEquals(240, view.getPositionY(5));
		assertEquals(280, view.getPositionY(6));
		steps(30);
		// Gravity pulls down, so the head rising above 280 shows the piston pushing it.
		assertTrue(view.getPositionY(6) > 280);
	}

	@Test
	public void gravityPullsLooseBodiesAndPushesAreImmediate() {
		int box = view.createBox(100, 300, 40, 20, 0, 100, 5, 3);
		steps(30);
		assertTrue(view.getPositionY(box) < 290);
		view.setGravity(0);
		int y = view.getPositionY(box);
		view.applyForceTwo(box, 0, 100);
		// applyForceTwo moves the body at once, before any step, and the next step carries it
		// further up with gravity off.
		assertEquals(y + 100, view.getPositionY(box));
		steps(1);
		assertTrue(view.getPositionY(box) > y + 100);
	}

	@Test
	public void aQueuedForceMovesSantaForOneStepOnly() {
		view.setGravity(0);
		view.createCircle(100, 200, 0);
		view.applyForce(0, 300, 0);
		// setForceZero drops the queued force, so ten steps leave Santa at x 100.
		view.setForceZero();
		steps(10);
		assertEquals(100, view.getPositionX(0));
		view.applyForce(0, 300, 0);
		steps(1);
		int x1 = view.getPositionX(0);
		steps(30);
		int x31 = view.getPositionX(0);
		steps(30);
		// after its step the force is gone: Santa goes on at the speed it gave him
		assertTrue(x1 >= 100 && x31 > x1);
		// Two 30-step spans cover the same distance within 1 px, so the speed stays constant once
		// the force is gone.
		assertEquals(x31 - x1, view.getPositionX(0) - x31, 1);
	}

	@Test
	public void iceBreaksOnceUnderSantaAndTheHomeEndsTheLevel() {
		view.createCircle(100, 160, 0);
		int ice = view.createSolidIceBox(100, 120, 100, 10, 0);
		view.createHome(100, 0, 200, 40, 0);
		int broken = -1, reports = 0;
		for (int i = 0; i < 120; i++) {
			int ret = view.step(60, 10, 5);
			// step returns -1 except on the one step the ice breaks, when it reports the ice's id
			// minus 1.
			if (ret != -1) {
				broken = ret;
				reports++;
			}
		}
		assertEquals(1, reports);
		assertEquals(ice - 1, broken);
		assertEquals(1, view.isTheEnd());
		assertEquals(100, view.getPositionX(ice));
	}

	@Test
	public void aTouchedItemCountsOnceAndOnlyWhenRIsBelowItsValue() {
		view.setGravity(0);
		view.createCircle(100, 100, 0);
		view.createClock(110, 100, 15);
		view.createGrinch(400, 400, 15);
		steps(1);
		// The clock counts only when the first argument is below the second: 10 against 10 fails
		// and 9 passes. The Grinch, far from Santa, is not touched at all.
		assertEquals(0, view.touchClock(10, 10));
		assertEquals(0, view.touchGrinch(0, 10));
		assertEquals(1, view.touchClock(9, 10));
		steps(1);
		// Once counted, the clock no longer counts even with 0.
		assertEquals(0, view.touchClock(0, 10));
		assertEquals(0, view.isTheEnd());
	}

	@Test
	public void gingerbreadMakesSantaJump() {
		view.createGround(16.0f, 0.0f, 40.0f, 5.0f);
		view.createCircle(100, 95, 0);
		view.createGinger(100, 95, 15);
		steps(2);
		assertEquals(1, view.touchGinger(0, 10));
		steps(20);
		// After the gingerbread counts, Santa rises from 95 to above 150 within 20 steps.
		assertTrue(view.getPositionY(0) > 150);
	}
}
