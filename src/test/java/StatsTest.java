/*
 * Tests the player's stats. Kind-based defaults, gear bonuses and clipping are covered, as are
 * experience and level-ups, energy from hits, quick-item healing and saving and loading. Most
 * tests act on Play's fresh player. Some build a bare Player to see what each kind gets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StatsTest extends Play {

	@Test
	public void kindOneGetsItsClassKindZeroNothingOthersTheDefaults() {
		assertEquals(1, this.player.stats[9]);
		assertEquals(14, this.player.stats[5]);
		assertEquals(110, this.player.stats[2]);
		assertEquals(60, this.player.stats[4]);
		assertEquals(1, this.player.secondaryItem.getId());
		assertEquals(3, this.player.itemSlots[1].getId());
		assertNull(this.player.itemSlots[2]);
		final Player player = new Player();
		// A fresh Player is kind 0, and initStats leaves all 16 stats at zero. Kind 2 gets 100 and
		// 10.
		player.initStats();
		assertArrayEquals(new int[16], player.stats);
		player.attrs[17] = 2;
		player.initStats();
		assertEquals(100, player.stats[2]);
		assertEquals(10, player.stats[5]);
	}

	@Test
	public void gearAddsFlatAndPercentAndClipsHpAndMp() {
		Inventory.bonusItem = new Serializer();
		Inventory.bonusItem.bonuses[2] = 20;
		Inventory.bonusItem.bonuses[9] = -20;
		// MP set far above its maximum is clipped back to 60. HP stays at its 110 maximum.
		this.player.stats[4] = 999;
		this.player.recalcStats();
		// 100 + 20, then 30 percent of it for the weapon's -10 and the record's -20
		assertEquals(156, this.player.stats[1]);
		assertEquals(110, this.player.stats[2]);
		assertEquals(60, this.player.stats[4]);
	}

	@Test
	public void defeatedEnemyGivesExperienceLessTheCutAndLevelsUpOnce() {
		this.face(20);
		this.enemy.stats[2] = 1;
		this.player.stats[10] = 80;
		// The enemy has 1 HP left, so one hit kills it. Killing it raises experience from 80 to
		// 110 and the level from 1 to 2, which lifts stats[5] from 14 to 16.
		Play.tapGame(Canvas.FIRE);
		Play.frames(2);
		assertEquals(1, Game.entityCount);
		assertEquals(110, this.player.stats[10]);
		assertEquals(2, this.player.stats[9]);
		assertEquals(16, this.player.stats[5]);
		assertEquals(1, Game.effects.size());
		// A gain of 1000 still raises the level by one only. With stats[0] at -1, a gain raises it
		// not at all.
		this.player.gainExperience(1000);
		assertEquals(3, this.player.stats[9]);
		this.player.stats[0] = -1;
		this.player.gainExperience(1000);
		assertEquals(3, this.player.stats[9]);
	}

	@Test
	public void hitsAddEnergyLessTheCutAndANewLevelEmptiesIt() {
		this.face(20);
		this.player.clearStatus(8);
		Play.tapGame(Canvas.FIRE);
		Play.frames(2);
		// 18 less 10 percent
		assertEquals(17, this.player.stats[12]);
		Game.startLevel(2);
		// Starting a new level empties the energy back to zero.
		assertEquals(0, this.player.stats[12]);
	}

	@Test
	public void quickItemsHealAndTheirStacksRunOut() {
		this.player.stats[2] = 50;
		Play.tap(Canvas.KEY_STAR);
		// The first quick item heals 30, from 50 to 80, and leaves a stack of 2. The second heals
		// 55 HP and 30 MP and is then gone. Two more uses empty the first.
		assertEquals(80, this.player.stats[2]);
		assertEquals(2, Inventory.quick1.count);
		this.player.stats[2] = 10;
		this.player.stats[4] = 0;
		Play.tap(Canvas.KEY_POUND);
		assertEquals(65, this.player.stats[2]);
		assertEquals(30, this.player.stats[4]);
		assertNull(Inventory.quick2);
		Play.tap(Canvas.KEY_STAR);
		Play.tap(Canvas.KEY_STAR);
		assertNull(Inventory.quick1);
	}

	private Player reload() throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		this.player.saveState(new DataOutputStream(bytes));
		// The record is cleared before loading, so any record present afterwards must have come
		// from the saved bytes.
		Inventory.bonusItem = null;
		final Player player = new Player();
		player.loadState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return player;
	}

	@Test
	public void saveAndLoadKeepStatsItemsAndWithExtrasTheBonusRecord() throws IOException {
		this.player.stats[10] = 77;
		Inventory.bonusItem = new Serializer();
		final Player player = this.reload();
		assertArrayEquals(this.player.stats, player.stats);
		assertEquals(0, player.primaryItem.getId());
		assertEquals(2, player.itemSlots[0].getId());
		assertNull(player.itemSlots[3]);
		// Without persistExtras, the bonus record is not saved, so it stays null after loading.
		// With persistExtras, its bonuses come back.
		assertNull(Inventory.bonusItem);
		Player.persistExtras = true;
		Inventory.bonusItem = new Serializer();
		Inventory.bonusItem.bonuses[3] = 9;
		this.reload();
		assertEquals(9, Inventory.bonusItem.bonuses[3]);
	}
}
