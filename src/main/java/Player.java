/*
 * Runs the player character: each frame readInput turns key state into a requested action code and
 * facing, and processInput then applies push and rise movement, ticks, and drives a state machine
 * keyed on attrs[3] through onStateChange and triggerAction. Combat runs through hooks:
 * applyEffect collects targets with findTargets, canAttack rolls misses and tests hit boxes,
 * takeHit turns incoming damage into reaction states, and calcDamage scores outgoing hits.
 * recalcStats rebuilds the stats array from base values plus equipment. saveState and loadState
 * write and read the item slots and extras in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {

	public static Player instance;
	/**
	 * Set by canAttack on a miss and cleared by render once Overlay.draw for overlay 1 returns
	 * true; being static, it is shared by every Player object.
	 */
	private static boolean messageShown = false;

	/**
	 * Three [x, y] entries, seeded with the current position on entering state 4 or 22 and shifted
	 * on each render in those states; the newest sits at the last index.
	 */
	private short[][] positionHistory = new short[3][2];
	protected Item primaryItem;
	protected Item secondaryItem;
	/**
	 * Four skill slots, matched to slot numbers 1 to 4 in activateSlot and paid for with mana in
	 * readInput; loadState can replace the array with one of the saved length.
	 */
	protected Item[] itemSlots;
	private int saveFlags;
	/**
	 * Allocated on the first findTargets call and holding at most 10 targets from its latest scan;
	 * applyEffect case 6 gives each still flagged 8 a new effect.
	 */
	private Enemy[] enemies;
	/**
	 * Grows by one for each target engaged in findTargets, and drops to 0 in processInput once
	 * more than 2000 ms pass after lastHitTime.
	 */
	public int hitCount;
	private long lastHitTime;
	/**
	 * Set and cleared by applyEffect kind 0 events 8 and 9, and cleared by onReset.
	 */
	protected boolean comboWindow;
	private boolean attackStarted;
	private boolean comboReady;
	/**
	 * Set by hasNearbyTarget to the closest candidate it finds; state 22 dashes until attrs[8]
	 * equals targetX.
	 */
	private int targetX;
	private int targetY;
	/**
	 * When true, saveState writes Inventory.bonusItem; the static block starts it as false.
	 */
	public static boolean persistExtras;
	private Item activeItem;
	/**
	 * Action code chosen by readInput on each call, starting from 0 (nothing); processInput reads
	 * it in several states to pick the next state.
	 */
	private byte actionState;
	/**
	 * Facing that readInput requests (0 or 1); processInput turns the player when it differs from
	 * attrs[15].
	 */
	private byte facing;
	/**
	 * Stamped when key 2 is pressed in state 0; state 23 measures the hold from this time.
	 */
	public long stateTime;
	/**
	 * True while processInput runs state 23; onStateChange clears it when the current state is 23.
	 */
	public boolean charging;

	static {
		Player.persistExtras = false;
	}

	public Player() {
		// Only the slot array is made here; the stats array comes from initStats.
		this.itemSlots = new Item[4];
	}

	public final void onStateChange(final short state) {
		// This switch runs before the superclass call and the second one after it, so if the
		// superclass stores the new state in attrs[3], the first sees the state being left and the
		// second the state entered.
		switch (this.attrs[3]) {
		case 23: {
			this.charging = false;
			break;
		}
		}
		super.onStateChange(state);
		switch (this.attrs[3]) {
		case 0: {
			// Zeroing both speeds stops processInput from carrying leftover movement into state 0.
			this.pushSpeed = 0;
			this.riseSpeed = 0;
			break;
		}
		case 4:
		case 22: {
			// Every trail entry starts at the current position, so the after-images in render
			// never draw from old coordinates.
			for (int i = 0; i < this.positionHistory.length; ++i) {
				this.positionHistory[i][0] = this.attrs[8];
				this.positionHistory[i][1] = this.attrs[9];
			}
			break;
		}
		}
	}

	/**
	 * Returns true for handled states; states 14 to 18 leave the switch with break and return
	 * false, as does any state that has no case.
	 */
	public final boolean processInput(final short state) {
		if (System.currentTimeMillis() - this.lastHitTime > 2000L) {
			this.hitCount = 0;
		}
		// attackStarted limits this to once per combo window; applyEffect case 8 resets it.
		if (this.comboWindow && Keys.released(16512) && !this.attackStarted) {
			this.attackStarted = true;
			if (this.comboReady) {
				// Move the cursor to the next entry of type 9, or -1 if none follows
				short next = -1;
				final Level level = this.getLevel();
				// The search starts at cursor[0] itself, so when the entry at the cursor has type
				// 9 the cursor stays put.
				for (int i = this.cursor[0]; i < level.pairCount(this.attrs[7]); ++i) {
					if (level.typeAt(this.attrs[7], i) == 9) {
						next = (short) i;
						break;
					}
				}
				this.cursor[0] = next;
				this.cursor[1] = 0;
			}
		}
		// The sign picks the direction: positive pushes along attrs[15], negative opposite; the
		// magnitude is the distance. The rise uses fixed directions 2 and 3.
		if (this.pushSpeed > 0) {
			this.move(this.attrs[15], this.pushSpeed);
		}
		else if (this.pushSpeed < 0) {
			this.move((short) Entity.opposite(this.attrs[15]), -this.pushSpeed);
		}
		if (this.riseSpeed > 0) {
			this.move((short) 2, this.riseSpeed);
		}
		else if (this.riseSpeed < 0) {
			this.move((short) 3, -this.riseSpeed);
		}
		// Runs after this frame's push and rise movement, so tick sees the updated position.
		this.tick();
		switch (state) {
		// Idle: actionState 1 leads to state 2, 2 to state 4, 3 to state 8 and 9 to state 23;
		// codes 4 to 8 use slot 0 (the primary item) or slots 1 to 4, then enter state 6.
		case 0: {
			if (this.facing != this.attrs[15]) {
				this.setFacing(this.facing);
				this.triggerAction(this.action, this.facing);
			}
			switch (this.actionState) {
			case 1: {
				this.onStateChange((short) 2);
				this.triggerAction((short) 1, this.attrs[15]);
				break;
			}
			case 2: {
				this.onStateChange((short) 4);
				this.triggerAction((short) 5, this.attrs[15]);
				break;
			}
			case 3: {
				this.onStateChange((short) 8);
				this.triggerAction((short) 6, this.attrs[15]);
				break;
			}
			case 9: {
				this.onStateChange((short) 23);
				this.triggerAction((short) 27, this.attrs[15]);
				break;
			}
			case 4: {
				this.activateSlot((byte) 0);
				this.onStateChange((short) 6);
				break;
			}
			case 5: {
				this.activateSlot((byte) 1);
				this.onStateChange((short) 6);
				break;
			}
			case 6: {
				this.activateSlot((byte) 2);
				this.onStateChange((short) 6);
				break;
			}
			case 7: {
				this.activateSlot((byte) 3);
				this.onStateChange((short) 6);
				break;
			}
			case 8: {
				this.activateSlot((byte) 4);
				this.onStateChange((short) 6);
				break;
			}
			}
			return true;
		}
		case 2: {
			if (this.canAct()) {
				this.onStateChange((short) 3);
				this.triggerAction((short) 2, this.attrs[15]);
			}
			return true;
		}
		// A turn or actionState 0 (no movement key) goes to state 5; actionState 3 (key 1
		// released) goes to state 9.
		case 3: {
			if (this.facing != this.attrs[15]) {
				this.onStateChange((short) 5);
				this.triggerAction((short) 4, this.attrs[15]);
			}
			switch (this.actionState) {
			case 0: {
				this.onStateChange((short) 5);
				this.triggerAction((short) 4, this.attrs[15]);
				break;
			}
			case 3: {
				this.onStateChange((short) 9);
				this.triggerAction((short) 7, this.attrs[15]);
				break;
			}
			}
			return true;
		}
		case 4: {
			if (this.canAct()) {
				this.onStateChange((short) 5);
				this.triggerAction((short) 4, this.attrs[15]);
			}
			return true;
		}
		case 5: {
			if (this.canAct()) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			return true;
		}
		case 6: {
			if (this.facing != this.attrs[15]) {
				this.setFacing(this.facing);
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			switch (this.actionState) {
			case 3: {
				this.onStateChange((short) 9);
				this.triggerAction((short) 7, this.attrs[15]);
				break;
			}
			default: {
				if (this.canAct()) {
					this.onStateChange((short) 0);
					this.triggerAction((short) 0, this.attrs[15]);
					break;
				}
				break;
			}
			}
			return true;
		}
		case 7: {
			if (this.canAct()) {
				this.onStateChange((short) 11);
				this.triggerAction((short) 9, this.attrs[15]);
			}
			return true;
		}
		case 8: {
			if (this.canAct()) {
				this.onStateChange((short) 9);
				this.triggerAction((short) 7, this.attrs[15]);
			}
			return true;
		}
		// After key 1 is released, gravity is applied until riseSpeed reaches 0, then state 10
		// follows. An attack in this state dashes to a target (state 22) when hasNearbyTarget
		// finds one in range, and otherwise uses the secondary item in state 7.
		case 9: {
			switch (this.actionState) {
			case 4: {
				if (this.hasNearbyTarget()) {
					this.onStateChange((short) 22);
					this.triggerAction((short) 5, this.attrs[15]);
				}
				else {
					this.activateSlot((byte) 5);
					this.onStateChange((short) 7);
				}
				break;
			}
			}
			this.applyGravity();
			if (this.riseSpeed == 0) {
				this.onStateChange((short) 10);
				this.triggerAction((short) 8, this.attrs[15]);
			}
			return true;
		}
		// Same attack choice as state 9, but the player may also turn; once canAct is true the
		// state moves on to 11, which keeps falling until onTransition ends it.
		case 10: {
			if (this.facing != this.attrs[15]) {
				this.setFacing(this.facing);
				this.triggerAction(this.action, this.attrs[15]);
			}
			switch (this.actionState) {
			case 4: {
				if (this.hasNearbyTarget()) {
					this.onStateChange((short) 22);
					this.triggerAction((short) 5, this.attrs[15]);
					break;
				}
				this.activateSlot((byte) 5);
				this.onStateChange((short) 7);
				break;
			}
			}
			this.applyGravity();
			if (this.canAct()) {
				this.onStateChange((short) 11);
				this.triggerAction((short) 9, this.attrs[15]);
			}
			return true;
		}
		case 11: {
			if (this.facing != this.attrs[15]) {
				this.setFacing(this.facing);
				this.triggerAction(this.action, this.attrs[15]);
			}
			switch (this.actionState) {
			case 4: {
				if (this.hasNearbyTarget()) {
					this.onStateChange((short) 22);
					this.triggerAction((short) 5, this.attrs[15]);
					break;
				}
				this.activateSlot((byte) 5);
				this.onStateChange((short) 7);
				break;
			}
			}
			this.applyGravity();
			return true;
		}
		case 12: {
			if (this.canAct()) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			return true;
		}
		case 13: {
			// Entered from takeHit for attack types 1 and 2; it leaves only when canAct is true
			// and loopCount exceeds 1.
			if (this.canAct() && this.loopCount > 1) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			return true;
		}
		case 14: {
			// Entered from takeHit; gravity runs until riseSpeed is no longer positive, then state
			// 15 keeps falling until onTransition moves 14 or 15 to state 16.
			this.applyGravity();
			if (this.riseSpeed <= 0) {
				this.onStateChange((short) 15);
				this.triggerAction((short) 14, this.attrs[15]);
			}
			break;
		}
		case 15: {
			this.applyGravity();
			break;
		}
		case 16: {
			if (this.canAct()) {
				// Flag 128 picks state 18 and action 17; without it the player goes to state 17
				// and action 16.
				if (this.hasFlag(128)) {
					this.onStateChange((short) 18);
					this.triggerAction((short) 17, this.attrs[15]);
				}
				else {
					this.onStateChange((short) 17);
					this.triggerAction((short) 16, this.attrs[15]);
				}
			}
			break;
		}
		case 17: {
			if (this.canAct()) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
				break;
			}
			break;
		}
		case 18: {
			if (this.canAct()) {
				// Sets status 256 and clears 128, 16 and 8 before the return to idle.
				this.setStatus(256);
				this.clearStatus(128);
				this.clearStatus(16);
				this.clearStatus(8);
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
				break;
			}
			break;
		}
		case 19: {
			this.updateEntering();
			return true;
		}
		case 20: {
			this.updateLeaving();
			return true;
		}
		case 23: {
			// readInput in state 23 keeps actionState at 9 only while key 2 is pressed, so
			// actionState 0 means it was let go. A hold longer than 1500 ms gives state 24 with
			// action 28; for example, letting go after 900 ms uses slot 0 in state 6.
			this.charging = true;
			switch (this.actionState) {
			case 0: {
				if (System.currentTimeMillis() - this.stateTime > 1500L) {
					this.onStateChange((short) 24);
					this.triggerAction((short) 28, this.attrs[15]);
				}
				else {
					this.onStateChange((short) 6);
					this.activateSlot((byte) 0);
				}
				break;
			}
			}
			return true;
		}
		case 24: {
			if (this.canAct()) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			return true;
		}
		case 22: {
			// Each frame moves 20 along the facing. If the step lands past targetX on the side the
			// facing leads to (below it for facing 0, above it for facing 1), x is pinned to
			// targetX, so the equality check below can end the dash.
			this.move(this.attrs[15], 20);
			if (this.attrs[15] == 0 && this.attrs[8] < this.targetX) {
				this.attrs[8] = (short) this.targetX;
			}
			else if (this.attrs[15] == 1 && this.attrs[8] > this.targetX) {
				this.attrs[8] = (short) this.targetX;
			}
			if (this.attrs[8] == this.targetX) {
				this.onStateChange((short) 7);
				this.activateSlot((byte) 5);
			}
			return true;
		}
		case 25: {
			if (this.canAct()) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			return true;
		}
		case 1: {
			// Idle hold: nothing changes, but the state counts as handled.
			return true;
		}
		}
		return false;
	}

	/**
	 * Slot 0 is the primary item, slots 1 to 4 are itemSlots[0..3], and slot 5 is the secondary
	 * item; any other number, or an empty slot, returns false without acting. On success the
	 * item's value 5 picks the action, and activeItem is kept for calcDamage.
	 */
	private boolean activateSlot(final byte slot) {
		Item item = null;
		switch (slot) {
		case 0: {
			item = this.primaryItem;
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4: {
			item = this.itemSlots[slot - 1];
			break;
		}
		case 5: {
			item = this.secondaryItem;
			break;
		}
		}
		if (item == null) {
			return false;
		}
		this.activeItem = item;
		this.triggerAction(this.activeItem.getValue(5, 0), this.attrs[15]);
		return true;
	}

	protected final int calcDamage() {
		// activeItem is set only by activateSlot, so this needs a slot to have been activated
		// first. Attack stats[5] plus the item's value 0 doubles on a stats[7]-in-1000 roll: 10 +
		// 5 gives 15, or 30 on a critical.
		int damage = this.stats[5] + this.activeItem.getValue(0, 0);
		if (MathUtil.rollChance(this.stats[7], 1000)) {
			damage <<= 1;
		}
		return damage;
	}

	public final byte narrow(final short value) {
		return (byte)value;
	}

	public final void onReset(final short state) {
		super.onReset(state);
		this.comboWindow = false;
		this.comboReady = false;
	}

	public final short passThrough(final short value) {
		return value;
	}

	public final void initStats() {
		// A fresh 16-entry array, all zeros. attrs[17] of 1 hands setup to Inventory.setupClass, 0
		// leaves the zeros, and any other value gets fixed defaults.
		this.stats = new int[16];
		if (this.attrs[17] == 1) {
			Inventory.setupClass(this);
			return;
		}
		if (this.attrs[17] == 0) {
			return;
		}
		// Following recalcStats, these are max and current HP, max and current MP, attack 10,
		// defence 15, and miss and critical chances of 10 each, rolled out of 1000.
		this.stats[1] = this.stats[2] = 100;
		this.stats[3] = this.stats[4] = 100;
		this.stats[5] = 10;
		this.stats[6] = 15;
		this.stats[8] = 10;
		this.stats[7] = 10;
		this.stats[10] = 0;
		this.stats[11] = 100;
	}

	public final void readInput() {
		// Both values are rebuilt on every call, so an action not re-requested this frame reads as
		// 0, and facing defaults to the current attrs[15].
		this.actionState = 0;
		this.facing = (byte)this.attrs[15];
		switch (this.attrs[3]) {
		case 0: {
			// In the else-if chain a held direction wins over a release or press. The separate ifs
			// after it override in order: pressing key 2 gives 9, releasing 16512 gives 4, and an
			// affordable slot key gives 5 to 8.
			if (Keys.held(4)) {
				this.facing = 0;
				this.actionState = 2;
			}
			else if (Keys.held(8)) {
				this.facing = 1;
				this.actionState = 2;
			}
			else if (Keys.released(4)) {
				this.facing = 0;
			}
			else if (Keys.released(8)) {
				this.facing = 1;
			}
			else if (Keys.pressed(4)) {
				this.facing = 0;
				this.actionState = 1;
			}
			else if (Keys.pressed(8)) {
				this.facing = 1;
				this.actionState = 1;
			}
			else if (Keys.released(1)) {
				this.actionState = 3;
			}
			if (Keys.pressed(2)) {
				this.actionState = 9;
				this.stateTime = System.currentTimeMillis();
			}
			if (Keys.released(16512)) {
				this.actionState = 4;
			}
			// Slot skills cost mana (stats[4])
			if (Keys.released(32)) {
				if (this.itemSlots[0] != null && this.stats[4] >= this.itemSlots[0].getValue(3, 0)) {
					this.stats[4] -= this.itemSlots[0].getValue(3, 0);
					this.actionState = 5;
				}
			}
			else if (Keys.released(64)) {
				if (this.itemSlots[1] != null && this.stats[4] >= this.itemSlots[1].getValue(3, 0)) {
					this.stats[4] -= this.itemSlots[1].getValue(3, 0);
					this.actionState = 6;
				}
			}
			else if (Keys.released(256)) {
				if (this.itemSlots[2] != null && this.stats[4] >= this.itemSlots[2].getValue(3, 0)) {
					this.stats[4] -= this.itemSlots[2].getValue(3, 0);
					this.actionState = 7;
				}
			}
			else if (Keys.released(512) && this.itemSlots[3] != null && this.stats[4] >= this.itemSlots[3].getValue(3, 0)) {
				this.stats[4] -= this.itemSlots[3].getValue(3, 0);
				this.actionState = 8;
			}
			break;
		}
		case 6: {
			if (Keys.released(1)) {
				this.actionState = 3;
				break;
			}
			break;
		}
		case 9: {
			if (Keys.released(16512)) {
				this.actionState = 4;
				break;
			}
			break;
		}
		// While in the air, a direction press sets pushSpeed to 5 only when it is 0, so any push
		// already under way is left as it is.
		case 11:
		case 10: {
			if (Keys.released(16512)) {
				this.actionState = 4;
			}
			if (Keys.released(4)) {
				this.facing = 0;
			}
			if (Keys.released(8)) {
				this.facing = 1;
			}
			if (Keys.pressed(4)) {
				this.facing = 0;
				if (this.pushSpeed == 0) {
					this.pushSpeed = 5;
				}
			}
			if (Keys.pressed(8)) {
				this.facing = 1;
				if (this.pushSpeed == 0) {
					this.pushSpeed = 5;
				}
				break;
			}
			break;
		}
		case 4: {
			if (Keys.released(16512)) {
				this.actionState = 4;
			}
			break;
		}
		case 3: {
			if (Keys.pressed(4)) {
				this.facing = 0;
				this.actionState = 1;
			}
			if (Keys.pressed(8)) {
				this.facing = 1;
				this.actionState = 1;
			}
			if (Keys.released(4)) {
				this.facing = 0;
			}
			if (Keys.released(8)) {
				this.facing = 1;
			}
			if (Keys.released(1)) {
				this.actionState = 3;
				break;
			}
			break;
		}
		case 23: {
			if (Keys.pressed(2)) {
				this.actionState = 9;
				break;
			}
			break;
		}
		}
		if (Keys.released(16)) {
			// Keys are cleared so the same release cannot fire again after the toggle.
			Keys.clear();
			Game.paused = !Game.paused;
		}
		// Quick-use slots consume one unit and empty when used up
		if (Keys.released(1024) && Inventory.quick1 != null) {
			this.applyItemBonus(Inventory.quick1);
			Inventory.use(Inventory.quick1.id, 1);
			if (Inventory.quick1.count <= 0) {
				Inventory.quick1 = null;
			}
		}
		if (Keys.released(2048) && Inventory.quick2 != null) {
			this.applyItemBonus(Inventory.quick2);
			Inventory.use(Inventory.quick2.id, 1);
			if (Inventory.quick2.count <= 0) {
				Inventory.quick2 = null;
			}
		}
	}

	/**
	 * Reacts only to kind 2 with direction 3: state 11 goes to state 12, states 14 and 15 go to
	 * state 16, and anything else is ignored.
	 */
	protected final void onTransition(final byte kind, final byte direction) {
		switch (kind) {
		case 2: {
			if (direction != 3) {
				break;
			}
			if (this.attrs[3] == 11) {
				this.onStateChange((short) 12);
				this.triggerAction((short) 10, this.attrs[15]);
				break;
			}
			if (this.attrs[3] != 15 && this.attrs[3] != 14) {
				break;
			}
			this.onStateChange((short) 16);
			this.triggerAction((short) 15, this.attrs[15]);
			break;
		}
		}
	}

	public final void render(final Graphics graphics, final int x, final int y) {
		switch (this.attrs[3]) {
		case 4:
		case 22: {
			// Shift the trail of previous positions and draw after-images
			short carriedX = -1;
			short carriedY = -1;
			// Walking from the last entry down, the current position goes into the last entry and
			// each older pair moves one index lower. With entries A, B, C, the result is B, C,
			// now, and A is dropped.
			for (int i = this.positionHistory.length - 1; i >= 0; --i) {
				if (i == this.positionHistory.length - 1) {
					carriedX = this.positionHistory[i][0];
					carriedY = this.positionHistory[i][1];
					this.positionHistory[i][0] = this.attrs[8];
					this.positionHistory[i][1] = this.attrs[9];
				}
				else {
					final short oldX = this.positionHistory[i][0];
					final short oldY = this.positionHistory[i][1];
					this.positionHistory[i][0] = carriedX;
					this.positionHistory[i][1] = carriedY;
					carriedX = oldX;
					carriedY = oldY;
				}
			}
			final Level level = this.getLevel();
			// Only the two oldest entries are drawn, with sprite 20 for index 0 and 19 for index
			// 1; entries at (0, 0) are skipped and the sprite is mirrored when the facing is 0.
			for (int j = 0; j < this.positionHistory.length - 1; ++j) {
				final short trailX = this.positionHistory[j][0];
				final short trailY = this.positionHistory[j][1];
				if (trailX != 0 || trailY != 0) {
					level.drawSprite(graphics, 20 - j, 0, trailX - Camera.getX(), trailY - Camera.getY(), this.attrs[15] == 0);
				}
			}
			break;
		}
		}
		super.render(graphics, x, y);
		// A one-shot effect is dropped once its draw call returns true.
		if (this.effect != null && this.effect.draw(graphics, x, y, this.attrs[4], this.attrs[15] == 0)) {
			this.effect = null;
		}
		this.drawBody(graphics);
		// Each overlay stays shown until Overlay.draw reports it done.
		if (Player.messageShown) {
			Player.messageShown = !Overlay.draw(graphics, 1);
		}
		if (Enemy.showHint) {
			Enemy.showHint = !Overlay.draw(graphics, 2);
		}
	}

	public final void equipItem(final Item item) {
		// Null items and negative slot values from the item's value 6 leave the slots unchanged.
		if (item == null) {
			return;
		}
		final short slot = item.getValue(6, 0);
		if (slot < 0) {
			return;
		}
		this.itemSlots[slot] = item;
	}

	// Positive weapon values add flat points; the others add up to a percentage bonus
	public final void recalcStats() {
		// Each stat follows the same pattern: a base from Inventory.baseStat(stats[0], stats[9],
		// n), plus flat values, then base + |base * percent / 100|. Because of the absolute value,
		// a negative percent still raises the stat: base 100, a +20 weapon and a -10 weapon give
		// 120 + |-12| = 132.
		int maxHp = Inventory.baseStat(this.stats[0], this.stats[9], 2);
		int hpPercent = 0;
		final Weapon[] weapons = Inventory.weapons();
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				if (weapons[i].getValue(2, 0) > 0) {
					maxHp += weapons[i].getValue(2, 0);
				}
				else {
					hpPercent += weapons[i].getValue(2, 0);
				}
			}
		}
		if (Inventory.bonusItem != null) {
			maxHp += Inventory.bonusItem.bonuses[2];
			hpPercent += Inventory.bonusItem.bonuses[9];
		}
		this.stats[1] = maxHp + Math.abs(maxHp * hpPercent / 100);
		// Current HP is clamped so that lowering the maximum never leaves it above the new limit;
		// MP gets the same treatment below.
		if (this.stats[2] > this.stats[1]) {
			this.stats[2] = this.stats[1];
		}
		int maxMp = Inventory.baseStat(this.stats[0], this.stats[9], 3);
		int mpPercent = 0;
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				if (weapons[i].getValue(3, 0) > 0) {
					maxMp += weapons[i].getValue(3, 0);
				}
				else {
					mpPercent += weapons[i].getValue(3, 0);
				}
			}
		}
		if (Inventory.bonusItem != null) {
			maxMp += Inventory.bonusItem.bonuses[3];
			mpPercent += Inventory.bonusItem.bonuses[10];
		}
		this.stats[3] = maxMp + Math.abs(maxMp * mpPercent / 100);
		if (this.stats[4] > this.stats[3]) {
			this.stats[4] = this.stats[3];
		}
		int attack = Inventory.baseStat(this.stats[0], this.stats[9], 0);
		int attackPercent = 0;
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				if (weapons[i].getValue(0, 0) > 0) {
					attack += weapons[i].getValue(0, 0);
				}
				else {
					attackPercent += weapons[i].getValue(0, 0);
				}
			}
		}
		if (Inventory.bonusItem != null) {
			attack += Inventory.bonusItem.bonuses[0];
			attackPercent += Inventory.bonusItem.bonuses[7];
		}
		this.stats[5] = attack + Math.abs(attack * attackPercent / 100);
		int defence = Inventory.baseStat(this.stats[0], this.stats[9], 1);
		int defencePercent = 0;
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				if (weapons[i].getValue(1, 0) > 0) {
					defence += weapons[i].getValue(1, 0);
				}
				else {
					defencePercent += weapons[i].getValue(1, 0);
				}
			}
		}
		if (Inventory.bonusItem != null) {
			defence += Inventory.bonusItem.bonuses[1];
			defencePercent += Inventory.bonusItem.bonuses[8];
		}
		this.stats[6] = defence + Math.abs(defence * defencePercent / 100);
		int missChance = Inventory.baseStat(this.stats[0], this.stats[9], 4);
		int missPercent = 0;
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				if (weapons[i].getValue(4, 0) > 0) {
					missChance += weapons[i].getValue(4, 0);
				}
				else {
					missPercent += weapons[i].getValue(4, 0);
				}
			}
		}
		if (Inventory.bonusItem != null) {
			missChance += Inventory.bonusItem.bonuses[4];
			missPercent += Inventory.bonusItem.bonuses[11];
		}
		this.stats[8] = missChance + Math.abs(missChance * missPercent / 100);
		int criticalChance = Inventory.baseStat(this.stats[0], this.stats[9], 5);
		int criticalPercent = 0;
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				if (weapons[i].getValue(5, 0) > 0) {
					criticalChance += weapons[i].getValue(5, 0);
				}
				else {
					criticalPercent += weapons[i].getValue(5, 0);
				}
			}
		}
		if (Inventory.bonusItem != null) {
			criticalChance += Inventory.bonusItem.bonuses[5];
			criticalPercent += Inventory.bonusItem.bonuses[12];
		}
		this.stats[7] = criticalChance + Math.abs(criticalChance * criticalPercent / 100);
		// These two have no base: they are the plain sums of weapon values 6 and 7, later used as
		// percentage cuts in addEnergy and gainExperience.
		int energyCut = 0;
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				energyCut += weapons[i].getValue(6, 0);
			}
		}
		this.stats[13] = energyCut;
		int experienceCut = 0;
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] != null) {
				experienceCut += weapons[i].getValue(7, 0);
			}
		}
		this.stats[14] = experienceCut;
	}

	/**
	 * Kind 0 drives gameplay hooks, kind 1 screen flashes and shakes. Cases 8, 9 and 10 open the
	 * combo window, close it, and arm the combo.
	 */
	protected final void applyEffect(final byte kind, final byte event) {
		if (kind == 0) {
			switch (event) {
			case 5: {
				this.effect = new Effect(Game.world, (short) this.getEffectId((byte)2), 1, false);
				break;
			}
			case 6: {
				// Goes by the targets of the last findTargets scan, so events 1 or 2 need to have
				// run earlier.
				for (int i = 0; i < this.enemies.length; ++i) {
					if (this.enemies[i] != null && this.enemies[i].hasFlag(8)) {
						this.enemies[i].effect = new Effect(Game.world, (short) this.getEffectId((byte)2), 1, false);
					}
				}
				break;
			}
			case 1: {
				this.findTargets();
				break;
			}
			case 2: {
				this.findTargets();
				break;
			}
			case 7: {
				// Spawned at fixed coordinates 120, 160 rather than at the player.
				Effect.spawn(Game.world, (short) this.getEffectId((byte)2), (short)120, (short)160, (short)1, 1, false);
				break;
			}
			case 8: {
				this.comboWindow = true;
				this.attackStarted = false;
				this.comboReady = false;
				break;
			}
			case 9: {
				this.comboWindow = false;
				if (!this.attackStarted) {
					// The cursor is reset only when the window closes without an attack having
					// started.
					this.cursor[0] = 0;
					this.cursor[1] = 0;
					break;
				}
				break;
			}
			case 10: {
				this.comboReady = true;
				break;
			}
			}
		}
		else if (kind == 1) {
			switch (event) {
			case 1: {
				Game.flash(8, 1, 0);
				break;
			}
			case 2: {
				Game.flash(16, 1, 0);
				break;
			}
			case 3: {
				Game.flash(8, 100, 0xFFFFFF);
				break;
			}
			case 4: {
				Game.flash(16, 100, 0xFFFFFF);
				break;
			}
			case 7: {
				Game.shake(4, 10000);
				break;
			}
			case 8: {
				Game.shake(0, 0);
				break;
			}
			}
		}
	}

	private boolean findTargets() {
		// Clears the array, then scans Game.entities for enemies flagged 8 that accept this
		// player. Only the first 10 are stored, but every match is engaged and counted: 12 matches
		// store 10 and add 12 to hitCount.
		int count = 0;
		if (this.enemies == null) {
			this.enemies = new Enemy[10];
		}
		else {
			for (int i = 0; i < this.enemies.length; ++i) {
				this.enemies[i] = null;
			}
		}
		boolean found = false;
		for (int j = 0; j < Game.entities.length; ++j) {
			if (Game.entities[j] != null && Game.entities[j].hasFlag(8) && Game.entities[j] instanceof Enemy) {
				final Enemy enemy = (Enemy)Game.entities[j];
				if (enemy.canTarget(this)) {
					if (count < this.enemies.length) {
						this.enemies[count++] = enemy;
					}
					enemy.engage(this);
					found = true;
					++this.hitCount;
					this.lastHitTime = System.currentTimeMillis();
				}
			}
		}
		return found;
	}

	public final boolean canAttack(final Actor actor) {
		if (actor == null) {
			return false;
		}
		// Miss roll on stats[8] out of 1000, where 10 means 1%. The miss overlay is shown only
		// when none is already pending.
		if (MathUtil.rollChance(this.stats[8], 1000)) {
			if (!Player.messageShown) {
				Player.messageShown = true;
				Overlay.show(1);
			}
			return false;
		}
		final short[] attackBox = this.attackBox();
		// Equal corners mean an empty attack box, so nothing can be hit.
		if (attackBox[0] == attackBox[2] && attackBox[1] == attackBox[3]) {
			return false;
		}
		return MathUtil.overlaps(actor.hurtBox(), attackBox);
	}

	public final void takeHit(final Actor actor) {
		// Incoming damage is cut by defence stats[6] but never below 1: 15 against defence 15
		// still costs 1 HP and 1 armor.
		int damage = actor.calcDamage() - this.stats[6];
		if (damage <= 0) {
			damage = 1;
		}
		this.addHp(-damage);
		this.addArmor(-damage);
		// Running out of HP or taking a hit in the air both lead to state 14 with action 13; on
		// the ground the attacker's type picks the reaction, and unknown types cause damage only.
		if (this.stats[2] <= 0) {
			this.setStatus(128);
			this.onStateChange((short) 14);
		}
		else if (this.isAirborne()) {
			this.onStateChange((short) 14);
		}
		else {
			switch (actor.getAttackType()) {
			case 1: {
				this.onStateChange((short) 13);
				// With this player passed as the second argument, the helper picks a facing toward
				// the attacker's side.
				if (facingToward(actor, this) != -1) {
					this.attrs[15] = facingToward(actor, this);
				}
				this.triggerAction((short) 11, this.attrs[15]);
				return;
			}
			case 2: {
				this.onStateChange((short) 13);
				if (facingToward(actor, this) != -1) {
					this.attrs[15] = facingToward(actor, this);
				}
				this.triggerAction((short) 12, this.attrs[15]);
				return;
			}
			case 3: {
				this.onStateChange((short) 14);
				if (facingToward(actor, this) != -1) {
					this.attrs[15] = facingToward(actor, this);
				}
				break;
			}
			default: {
				return;
			}
			}
		}
		this.triggerAction((short) 13, this.attrs[15]);
	}

	/**
	 * Returns 1 when target lies at higher x than actor and 0 when lower. On equal x it keeps
	 * actor's facing. It returns -1 only when that facing is neither 0 nor 1.
	 */
	private static short facingToward(final Actor target, final Actor actor) {
		switch (actor.attrs[15]) {
		case 0: {
			if (actor.attrs[8] < target.attrs[8]) {
				return 1;
			}
			return 0;
		}
		case 1: {
			if (actor.attrs[8] > target.attrs[8]) {
				return 0;
			}
			return 1;
		}
		default: {
			return -1;
		}
		}
	}

	// Finds the closest matching actor roughly level with the player; true if it is within dash range
	private boolean hasNearbyTarget() {
		// Starts at 1000, so anything at that distance or farther is never picked. Candidates must
		// be flagged 8, airborne, and either level with or ahead of the player's facing in x.
		int nearest = 1000;
		for (int i = 0; i < Game.entityCount; ++i) {
			final Entity entity = Game.entityAt(Game.entityIds[i]);
			if (entity != null && entity != this && entity instanceof Actor && entity.hasFlag(8) && entity.isAirborne() && (entity.attrs[8] >= this.attrs[8] || this.attrs[15] != 1) && (entity.attrs[8] <= this.attrs[8] || this.attrs[15] != 0) && Math.abs(entity.attrs[9] - this.attrs[9]) < 40) {
				final int distance = Math.abs(entity.attrs[8] - this.attrs[8]);
				if (distance >= nearest) {
					continue;
				}
				nearest = distance;
				this.targetX = entity.attrs[8];
				this.targetY = entity.attrs[9];
			}
		}
		// Only the single closest candidate is judged: candidates at 25 and 80 give 25, so the
		// result is false even though 80 would fit the 31 to 119 window. targetX is still updated
		// in that case.
		return nearest > 30 && nearest < 120;
	}

	public final void addEnergy(final int amount) {
		// Cut by stats[13] percent with integer division: 50 at 20% adds 50 - 10 = 40.
		this.stats[12] += amount - amount * this.stats[13] / 100;
	}

	public final void resetEnergy(final int amount) {
		this.stats[12] = 0;
	}

	public final void gainExperience(final int amount) {
		// Cut by stats[14] percent as in addEnergy, then the level is counted up from stats[9]
		// while experience exceeds the threshold from baseStat(..., level, 6). levelUp runs once
		// even if several thresholds are passed, and a negative stats[0] skips the check.
		this.stats[10] += amount - amount * this.stats[14] / 100;
		int level;
		if (this.stats[0] < 0) {
			level = -1;
		}
		else {
			for (level = this.stats[9]; this.stats[10] > Inventory.baseStat(this.stats[0], level, 6); ++level) {}
		}
		if (level > this.stats[9]) {
			Inventory.levelUp(this);
			Effect.spawn(Game.world, (short)8, (short)120, (short)160, (short)99, 1, false);
		}
	}

	// Non-positive amounts are a percentage of the maximum
	public final void applyItemBonus(final Input input) {
		// Values come in (code, amount) pairs: code 2 restores HP and code 3 restores MP; any
		// other value is skipped one at a time. An amount of -25 with max HP 200 restores |200 *
		// -25 / 100| = 50.
		final short[] values = input.read(4);
		for (int i = 0; i < values.length; ++i) {
			switch (values[i]) {
			case 2: {
				if (values[i + 1] > 0) {
					this.addHp(values[i + 1]);
				}
				else {
					this.addHp(Math.abs(this.stats[1] * values[i + 1] / 100));
				}
				++i;
				break;
			}
			case 3: {
				if (values[i + 1] > 0) {
					this.addMp(values[i + 1]);
				}
				else {
					this.addMp(Math.abs(this.stats[3] * values[i + 1] / 100));
				}
				++i;
				break;
			}
			}
		}
	}

	public final void saveState(final DataOutputStream dataOutputStream) throws IOException {
		// The layout after the superclass data is a slot-array flag, count and ids (-1 for empty),
		// then primary and secondary ids, one byte of flags, and a boolean for extras followed by
		// a bonus-item flag and its data. loadState reads the same fields in the same order.
		super.saveState(dataOutputStream);
		if (this.itemSlots == null) {
			dataOutputStream.writeBoolean(false);
		}
		else {
			dataOutputStream.writeBoolean(true);
			dataOutputStream.writeShort(this.itemSlots.length);
			for (int i = 0; i < this.itemSlots.length; ++i) {
				if (this.itemSlots[i] != null) {
					dataOutputStream.writeShort(this.itemSlots[i].getId());
				}
				else {
					dataOutputStream.writeShort(-1);
				}
			}
		}
		if (this.primaryItem == null) {
			dataOutputStream.writeShort(-1);
		}
		else {
			dataOutputStream.writeShort(this.primaryItem.getId());
		}
		if (this.secondaryItem == null) {
			dataOutputStream.writeShort(-1);
		}
		else {
			dataOutputStream.writeShort(this.secondaryItem.getId());
		}
		dataOutputStream.writeByte(this.saveFlags);
		if (Player.persistExtras) {
			dataOutputStream.writeBoolean(true);
			if (Inventory.bonusItem != null) {
				dataOutputStream.writeBoolean(true);
				Inventory.bonusItem.write(dataOutputStream);
			}
			else {
				dataOutputStream.writeBoolean(false);
			}
		}
		else {
			dataOutputStream.writeBoolean(false);
		}
	}

	public final void loadState(final DataInputStream dataInputStream) throws IOException {
		super.loadState(dataInputStream);
		if (dataInputStream.readBoolean()) {
			final short length = dataInputStream.readShort();
			// Items are rebuilt from their ids alone; when the first flag is false, the existing
			// slot array is kept.
			this.itemSlots = new Item[length];
			for (int i = 0; i < length; ++i) {
				final short id = dataInputStream.readShort();
				if (id >= 0) {
					this.itemSlots[i] = new Item(id);
				}
				else {
					this.itemSlots[i] = null;
				}
			}
		}
		final short primaryId = dataInputStream.readShort();
		if (primaryId == -1) {
			this.primaryItem = null;
		}
		else {
			this.primaryItem = new Item(primaryId);
		}
		final short secondaryId = dataInputStream.readShort();
		if (secondaryId == -1) {
			this.secondaryItem = null;
		}
		else {
			this.secondaryItem = new Item(secondaryId);
		}
		this.saveFlags = dataInputStream.readByte();
		// The && reads the second boolean only when the first is true, matching saveState, which
		// writes the bonus-item flag only when persistExtras is set.
		if (dataInputStream.readBoolean() && dataInputStream.readBoolean()) {
			Inventory.bonusItem = Serializer.create(this, (byte)0);
			Inventory.bonusItem.read(dataInputStream);
		}
	}
}
