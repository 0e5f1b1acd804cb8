/*
 * Steps an actor through its action script in bank attrs[7] and applies the resulting moves, hit
 * boxes and stat changes. triggerAction points cursor[0] at the action's first pair, and each tick
 * then reads pairs until one shows a frame or the action ends. Along the way it passes events to
 * applyEffect and sets pushSpeed and riseSpeed, which Enemy.processInput turns into moves before
 * calling applyGravity and tick. move clamps x and y to the level and reports any cut through
 * onTransition, and saveState and loadState write and read attrs, then stats, in one order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An entity driven by a script of its bank: stats, speeds and the action being played.
 */
public abstract class Actor extends Entity {

	/**
	 * Only addHp keeps [2] within 0 to [1], and only addMp keeps [4] within 0 to [3]; addArmor
	 * floors [11] at 0 with no upper bound.
	 */
	public int[] stats;
	// [0] next pair of the script, [1] frame on show
	public short[] cursor = new short[2];
	public int pushSpeed;
	public int riseSpeed;
	public short action;
	/**
	 * Passes completed since the last triggerAction; canAct turns true once one full pass has
	 * ended.
	 */
	public int loopCount;
	public Effect effect;

	public abstract boolean processInput(final short state);

	protected abstract void applyEffect(final byte kind, final byte event);

	protected abstract void onTransition(final byte kind, final byte direction);

	protected abstract int calcDamage();

	/**
	 * Does the pairs up to the next frame; an end, or cursor -1, restarts the action and counts
	 * one more pass.
	 */
	public final void tick() {
		final Level level = this.getLevel();
		// Pairs of types not handled below, such as label 7 and combo link 9, are stepped over
		// without effect.
		while (this.cursor[0] != -1 && level.typeAt(this.attrs[7], this.cursor[0]) != 8) {
			final short value = level.valueAt(this.attrs[7], this.cursor[0]);
			switch (level.typeAt(this.attrs[7], this.cursor[0]++)) {
			case 0: {
				this.cursor[1] = value;
				return;
			}
			case 1: {
				this.applyEffect((byte) 0, (byte) value);
				break;
			}
			case 2: {
				this.applyEffect((byte) 1, (byte) value);
				break;
			}
			case 3: {
				this.pushSpeed = value;
				break;
			}
			case 4: {
				this.riseSpeed = value;
				break;
			}
			}
		}
		// Example: bank 0 action 0 is label, frame 0, end, so actionStart gives 1. The first tick
		// shows frame 0 and leaves cursor 2; the second meets the end, resets the cursor to 1 and
		// raises loopCount to 1, keeping frame 0 on show.
		this.cursor[0] = level.actionStart(this.attrs[7], this.action);
		++this.loopCount;
	}

	public final void triggerAction(final short action, final short facing) {
		this.action = action;
		this.attrs[15] = facing;
		// Resetting loopCount keeps canAct false until the new action has played through once.
		this.cursor[0] = this.getLevel().actionStart(this.attrs[7], action);
		this.loopCount = 0;
	}

	public final boolean canAct() {
		return this.loopCount > 0;
	}

	public void onStateChange(final short state) {
		this.attrs[3] = state;
	}

	public void onReset(final short state) {
		this.pushSpeed = 0;
		this.riseSpeed = 0;
		this.onStateChange(state);
		this.triggerAction((short) 0, this.attrs[15]);
	}

	public final void setFacing(final short facing) {
		this.attrs[15] = facing;
	}

	public final Level getLevel() {
		return Game.world;
	}

	/**
	 * Direction 0 lowers x, 1 raises it, 2 lowers y, 3 raises it; a move cut short by the level's
	 * edge or the floor reports transition (2, direction).
	 */
	public final void move(final short direction, final int distance) {
		final int index = 8 + direction / 2;
		final int to = this.attrs[index] + (direction % 2 == 0 ? -distance : distance);
		// Example: y 278 moved in direction 3 by 5 gives 283, stored as FLOOR 280; the mismatch
		// reports the landing (2, 3).
		this.attrs[index] = (short) Math.max(0, Math.min(direction < 2 ? Level.WIDTH : Level.FLOOR, to));
		if (this.attrs[index] != to) {
			this.onTransition((byte) 2, (byte) direction);
		}
	}

	// Gravity: the upward speed falls by one each frame
	public final void applyGravity() {
		--this.riseSpeed;
	}

	public final void updateEntering() {
		this.move(this.attrs[15], 4);
		if (this.attrs[8] >= 40) {
			this.onStateChange((short) 0);
			this.triggerAction((short) 0, this.attrs[15]);
		}
	}

	public final void updateLeaving() {
		this.move(this.attrs[15], 4);
	}

	public final void drawBody(final Graphics graphics) {
		this.getLevel().drawSprite(graphics, this.cursor[1], this.attrs[4], this.attrs[8] - Camera.getX(), this.attrs[9] - Camera.getY(), this.attrs[15] == 0);
	}

	public final short[] hurtBox() {
		return new short[] { (short) (this.attrs[8] - 8), (short) (this.attrs[9] - 32), (short) (this.attrs[8] + 8), this.attrs[9] };
	}

	public final short[] attackBox() {
		// Example at (100, 280): facing 1 gives {100, 252, 128, 276}; any other facing gives {72,
		// 252, 100, 276}.
		final int left = this.attrs[15] == 1 ? this.attrs[8] : this.attrs[8] - 28;
		return new short[] { (short) left, (short) (this.attrs[9] - 28), (short) (left + 28), (short) (this.attrs[9] - 4) };
	}

	public final void addHp(final int amount) {
		this.stats[2] = Math.max(0, Math.min(this.stats[1], this.stats[2] + amount));
	}

	public final void addMp(final int amount) {
		this.stats[4] = Math.max(0, Math.min(this.stats[3], this.stats[4] + amount));
	}

	public final void addArmor(final int amount) {
		this.stats[11] = Math.max(0, this.stats[11] + amount);
	}

	public final int getEffectId(final byte kind) {
		return this.attrs[4] * 10 + kind;
	}

	public final int getAttackType() {
		return this.attrs[17];
	}

	public void saveState(final DataOutputStream dataOutputStream) throws IOException {
		// Each array goes out as a short length followed by its items, the order loadState reads
		// back.
		dataOutputStream.writeShort(this.attrs.length);
		for (int i = 0; i < this.attrs.length; ++i) {
			dataOutputStream.writeShort(this.attrs[i]);
		}
		dataOutputStream.writeShort(this.stats.length);
		for (int j = 0; j < this.stats.length; ++j) {
			dataOutputStream.writeInt(this.stats[j]);
		}
	}

	public void loadState(final DataInputStream dataInputStream) throws IOException {
		this.attrs = new short[dataInputStream.readShort()];
		for (int i = 0; i < this.attrs.length; ++i) {
			this.attrs[i] = dataInputStream.readShort();
		}
		this.stats = new int[dataInputStream.readShort()];
		for (int j = 0; j < this.stats.length; ++j) {
			this.stats[j] = dataInputStream.readInt();
		}
	}
}
