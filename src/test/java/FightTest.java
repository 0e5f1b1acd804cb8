/*
 * Plays short fights frame by frame through Play's helpers to check combat: hits and their damage,
 * combo timing, charged attacks, the air dash range, skill mana, enemy strikes, death with
 * restart, and criticals and misses. Tests place the fighters, drive keys through Keys or Play's
 * taps and step frames. They then assert on state attrs[3], action, stats, the camera or what was
 * drawn. Helpers that return an outcome let one test try several inputs, with newGame between
 * runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest extends Play {

	@Test
	public void fireHitsTheEnemyInFront() {
		this.face(20);
		Play.tapGame(Canvas.FIRE);
		assertEquals(6, this.player.attrs[3]);
		Play.frames(2);
		// attack 14 + item 5 less defence 1
		assertEquals(2, this.enemy.stats[2]);
		assertEquals(1, this.player.hitCount);
		assertEquals(2, this.enemy.attrs[3]);
	}

	// Part 2 shows frame 21; -1 presses nothing
	private boolean reachesPartTwo(final int frame) {
		this.face(20);
		// Enemy.applyEffect needs player status 8, so with it cleared the enemy's strikes cannot
		// interrupt the combo.
		this.player.clearStatus(8);
		Play.tapGame(Canvas.FIRE);
		for (int i = 1; i < 12 && this.player.attrs[3] == 6; ++i) {
			if (i == frame) {
				Play.tap(Canvas.KEY_NUM5);
			}
			else {
				Play.frames(1);
			}
			// Frame 21 appears only in the second part of bank 0's combo.
			if (this.player.cursor[1] == 21) {
				return true;
			}
		}
		assertEquals(0, this.player.attrs[3]);
		return false;
	}

	@Test
	public void comboGoesOnOnlyWhenPressedWhileArmed() {
		// In action 3, event 10 arms the combo and event 9 closes the window; a press at step 4
		// falls between them, a press at step 2 does not.
		assertTrue(this.reachesPartTwo(4));
		this.newGame();
		assertFalse(this.reachesPartTwo(2));
		this.newGame();
		assertFalse(this.reachesPartTwo(-1));
	}

	@Test
	public void downHeldChargesAndLongHoldPlaysTheChargedMove() {
		this.face(200);
		Keys.keyDown(0, Canvas.DOWN);
		Play.frames(2);
		assertEquals(23, this.player.attrs[3]);
		// Lowering stateTime by 2000 makes the DOWN hold count as long.
		this.player.stateTime -= 2000;
		Keys.keyUp(0, Canvas.DOWN);
		Play.frames(1);
		assertEquals(24, this.player.attrs[3]);
		// Action 28 carries screen events 7, 4 and 8, and the camera is shaking two frames later.
		assertEquals(28, this.player.action);
		assertFalse(this.player.charging);
		Play.frames(2);
		assertTrue(Camera.getY() != 0);
		Keys.keyDown(0, Canvas.DOWN);
		Play.frames(12);
		assertEquals(0, Camera.getY());
		Keys.keyUp(0, Canvas.DOWN);
		Play.frames(1);
		assertEquals(6, this.player.attrs[3]);
		assertEquals(3, this.player.action);
	}

	// The player falls at y 200 with a hurt enemy flying back in the air, distance ahead
	private void fireInTheAir(final int distance) {
		this.face(distance);
		this.player.onStateChange((short) 11);
		// y 200 is above FLOOR 280, so both fighters are airborne.
		this.player.attrs[9] = 200;
		this.enemy.attrs[9] = 200;
		this.enemy.pushSpeed = -4;
		this.enemy.onStateChange((short) 2);
		Play.tapGame(Canvas.FIRE);
	}

	@Test
	public void fireInTheAirDashesToAnEnemyInTheAirAndStrikes() {
		this.fireInTheAir(60);
		// Action 18 stops the player and hits on its first tick, so the enemy is hurt one frame
		// after the dash ends.
		assertEquals(22, this.player.attrs[3]);
		Play.frames(3);
		assertEquals(7, this.player.attrs[3]);
		assertEquals(100, this.player.attrs[8]);
		Play.frames(1);
		assertEquals(18, this.player.action);
		assertTrue(this.enemy.stats[2] < 20);
	}

	@Test
	public void airDashReachesOnlyThirtyOneToOneHundredNineteen() {
		final int[] distances = { 30, 31, 119, 120 };
		final int[] states = { 7, 22, 22, 7 };
		for (int i = 0; i < distances.length; ++i) {
			this.newGame();
			this.fireInTheAir(distances[i]);
			assertEquals(states[i], this.player.attrs[3]);
		}
	}

	@Test
	public void slotSkillsPayTheirManaAndEmptyOrUnpaidOnesDoNothing() {
		this.face(20);
		this.player.clearStatus(8);
		this.enemy.stats[1] = (this.enemy.stats[2] = 100);
		Play.tap(Canvas.KEY_NUM1);
		// Action 19 is item 2's, whose row gives mana cost 10 and slot 0.
		assertEquals(50, this.player.stats[4]);
		assertEquals(19, this.player.action);
		Play.frames(3);
		assertNotNull(this.player.effect);
		assertNotNull(this.enemy.effect);
		Play.frames(10);
		this.player.stats[4] = 20;
		// With 20 mana, item 3's cost of 25 cannot be paid, and the other keys start nothing.
		Play.tap(Canvas.KEY_NUM3);
		Play.tap(Canvas.KEY_NUM7);
		Play.tap(Canvas.KEY_NUM9);
		assertEquals(20, this.player.stats[4]);
		assertEquals(0, this.player.attrs[3]);
		this.player.stats[4] = 25;
		Play.tap(Canvas.KEY_NUM3);
		assertEquals(0, this.player.stats[4]);
		Play.frames(2);
		assertEquals(1, Game.effects.size());
	}

	// The enemy strikes from 20 away on the seventh frame of its attack
	private int hitBy(final int kind, final int attack) {
		this.face(20);
		this.enemy.attrs[17] = (short) kind;
		this.enemy.stats[5] = attack;
		final int hp = this.player.stats[2];
		Play.frames(8);
		return hp - this.player.stats[2];
	}

	@Test
	public void enemyHitsForAttackLessDefenceAtLeastOne() {
		// 13 is attack 20 less 7 for the player's defence; attack 3 would go below 1, so 1 is
		// taken.
		assertEquals(13, this.hitBy(1, 20));
		assertEquals(13, this.player.attrs[3]);
		this.newGame();
		assertEquals(1, this.hitBy(2, 3));
		assertEquals(13, this.player.attrs[3]);
		this.newGame();
		this.hitBy(3, 3);
		assertEquals(14, this.player.attrs[3]);
	}

	@Test
	public void playerAtNoHpFallsDiesAndANewGameBegins() {
		this.face(20);
		this.player.stats[2] = 1;
		final StringBuffer states = new StringBuffer();
		for (int i = 0; i < 100 && Player.instance == this.player; ++i) {
			Play.frames(1);
			if (states.indexOf(String.valueOf((char) ('a' + this.player.attrs[3]))) < 0) {
				states.append((char) ('a' + this.player.attrs[3]));
			}
		}
		assertNotSame(this.player, Player.instance);
		// o, p, q and s are states 14, 15, 16 and 18, in order of first appearance.
		assertTrue(states.toString(), states.toString().endsWith("opqs"));
		// The old player keeps status 256, the mark Game.update removes.
		assertTrue(this.player.hasFlag(256));
	}

	@Test
	public void criticalDoublesAndAMissShowsNoticeOne() {
		this.face(20);
		this.player.stats[7] = 1000;
		this.player.clearStatus(8);
		this.enemy.stats[1] = (this.enemy.stats[2] = 100);
		Play.tapGame(Canvas.FIRE);
		Play.frames(2);
		// (14 + 5) * 2 less 1
		assertEquals(63, this.enemy.stats[2]);
		this.newGame();
		this.face(20);
		this.player.stats[8] = 1000;
		Play.tapGame(Canvas.FIRE);
		Play.frames(2);
		assertEquals(20, this.enemy.stats[2]);
		Enemy.showHint = false;
		final Play.Recorder recorder = new Play.Recorder();
		this.player.render(recorder, 40, Level.FLOOR);
		// Overlay.draw puts notice 1 at y 20 * 1, so the last rectangle's top is 20.
		assertEquals(20, ((int[]) recorder.rects.lastElement())[1]);
	}
}
