/*
 * Tests walking, dashing, jumping, pausing, level exits, edge clamping and key edge detection.
 * Each test starts from Play's fresh game and steps it one Game.update() per frame. Keys are fed
 * through Keys as the phone's handlers would feed them. The tests read attrs[3] as the state,
 * attrs[8] as x and attrs[9] as y.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MovementTest extends Play {

	@Test
	public void startWalksInToFortyFacingOneEnemy() {
		assertEquals(19, this.player.attrs[3]);
		assertEquals(2, Game.entityCount);
		// The walk-in covers 40 in 10 frames, which is 4 per frame.
		Play.frames(10);
		assertEquals(0, this.player.attrs[3]);
		assertEquals(40, this.player.attrs[8]);
	}

	@Test
	public void walkTurnsAndStopsOnLettingGo() {
		Play.frames(10);
		// Held over five frames after the walk-in, LEFT gives state 3 and takes x below 40.
		Keys.keyDown(0, Canvas.LEFT);
		Play.frames(5);
		assertEquals(3, this.player.attrs[3]);
		assertEquals(0, this.player.attrs[15]);
		assertTrue(this.player.attrs[8] < 40);
		Keys.keyUp(0, Canvas.LEFT);
		// One frame after letting go, the player is in state 5. Within three more frames it is
		// back to 0, and then x stays put.
		Play.frames(1);
		assertEquals(5, this.player.attrs[3]);
		Play.frames(3);
		assertEquals(0, this.player.attrs[3]);
		final int x = this.player.attrs[8];
		Play.frames(3);
		assertEquals(x, this.player.attrs[8]);
	}

	@Test
	public void directionHeldOnComingToIdleDashesWithATrail() {
		// RIGHT is held from the start, so once the 10-frame walk-in ends, the next frame turns it
		// into state 4.
		Keys.keyDown(0, Canvas.RIGHT);
		Play.frames(11);
		assertEquals(4, this.player.attrs[3]);
		Play.frames(2);
		Enemy.showHint = false;
		final Play.Recorder recorder = new Play.Recorder();
		this.player.render(recorder, this.player.attrs[8] - Camera.getX(), this.player.attrs[9]);
		// The body is drawn last. The two earlier rects are its trail and lie at smaller x, behind
		// a rightward move.
		assertEquals(3, recorder.rects.size());
		final int body = ((int[]) recorder.rects.elementAt(2))[0];
		assertTrue(((int[]) recorder.rects.elementAt(0))[0] < body);
		assertTrue(((int[]) recorder.rects.elementAt(1))[0] < body);
	}

	@Test
	public void jumpRisesFallsAndLands() {
		Play.frames(10);
		Play.tapGame(Canvas.UP);
		final StringBuffer states = new StringBuffer();
		int top = Level.FLOOR;
		// Each state change adds 'a' plus the state, so "ijklm" is states 8 through 12 in order.
		// The loop stops at 60 frames or on state 0.
		for (int i = 0; i < 60 && this.player.attrs[3] != 0; ++i) {
			if (states.length() == 0 || states.charAt(states.length() - 1) != (char) ('a' + this.player.attrs[3])) {
				states.append((char) ('a' + this.player.attrs[3]));
			}
			top = Math.min(top, this.player.attrs[9]);
			Play.frames(1);
		}
		assertEquals("ijklm", states.toString());
		assertTrue(top < Level.FLOOR - 40);
		assertEquals(Level.FLOOR, this.player.attrs[9]);
	}

	@Test
	public void numZeroPausesAndResumes() {
		Play.tap(Canvas.KEY_NUM0);
		final int x = this.player.attrs[8];
		Play.frames(5);
		assertTrue(Game.paused);
		assertEquals(x, this.player.attrs[8]);
		Play.tap(Canvas.KEY_NUM0);
		assertFalse(Game.paused);
		// Only the resuming tap's own frame moves the player, by the walk-in's 4.
		assertEquals(x + 4, this.player.attrs[8]);
	}

	@Test
	public void clearedLevelWalksOutIntoTheNext() {
		Play.frames(10);
		// One frame after the enemy's status is set to 256, the player enters state 20. The loop
		// then waits up to 200 frames for level 2.
		this.enemy.setStatus(256);
		Play.frames(1);
		assertEquals(20, this.player.attrs[3]);
		for (int i = 0; i < 200 && Game.level == 1; ++i) {
			Play.frames(1);
		}
		assertEquals(2, Game.level);
		assertEquals(3, Game.entityCount);
		assertEquals(19, this.player.attrs[3]);
		assertEquals(0, this.player.attrs[8]);
	}

	@Test
	public void movesStopAtTheFloorAndTheEdgesAndLandingEndsAFall() {
		this.player.onStateChange((short) 11);
		this.player.attrs[9] = Level.FLOOR - 10;
		// From FLOOR - 10, a move of 5 downward stays in the air. The next move of 10 clamps at
		// FLOOR and lands the player, going from state 11 to 12.
		this.player.move((short) 3, 5);
		assertEquals(11, this.player.attrs[3]);
		this.player.move((short) 3, 10);
		assertEquals(Level.FLOOR, this.player.attrs[9]);
		assertEquals(12, this.player.attrs[3]);
		this.player.move((short) 0, 50);
		assertEquals(0, this.player.attrs[8]);
		this.player.move((short) 1, 999);
		assertEquals(Level.WIDTH, this.player.attrs[8]);
	}

	@Test
	public void keysTellPressedHeldAndReleasedAcrossFrames() {
		Keys.keyDown(0, Canvas.LEFT);
		Keys.update();
		// The first update after keyDown counts as pressed but not held, and the second as held.
		// Index 4 is where LEFT shows up here.
		assertTrue(Keys.pressed(4));
		assertFalse(Keys.held(4));
		Keys.update();
		assertTrue(Keys.held(4));
		assertFalse(Keys.released(4));
		Keys.keyUp(0, Canvas.LEFT);
		Keys.update();
		assertFalse(Keys.pressed(4));
		// Released lasts one update only.
		assertTrue(Keys.released(4));
		Keys.update();
		assertFalse(Keys.released(4));
	}
}
