import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An entity driven by a script of its bank: stats, speeds and the action being played.
 */
public abstract class Actor extends Entity {

	public int[] stats;
	// [0] next pair of the script, [1] frame on show
	public short[] cursor = new short[2];
	public int pushSpeed;
	public int riseSpeed;
	public short action;
	public int loopCount;
	public Effect effect;

	public abstract boolean processInput(final short n);

	protected abstract void applyEffect(final byte b, final byte b2);

	protected abstract void onTransition(final byte b, final byte b2);

	protected abstract int calcDamage();

	/**
	 * Does the pairs up to the next frame; an end, or cursor -1, restarts the action and counts
	 * one more pass.
	 */
	public final void tick() {
		final Level level = this.getLevel();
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
		this.cursor[0] = level.actionStart(this.attrs[7], this.action);
		++this.loopCount;
	}

	public final void triggerAction(final short n, final short n2) {
		this.action = n;
		this.attrs[15] = n2;
		this.cursor[0] = this.getLevel().actionStart(this.attrs[7], n);
		this.loopCount = 0;
	}

	public final boolean canAct() {
		return this.loopCount > 0;
	}

	public void onStateChange(final short n) {
		this.attrs[3] = n;
	}

	public void onReset(final short n) {
		this.pushSpeed = 0;
		this.riseSpeed = 0;
		this.onStateChange(n);
		this.triggerAction((short) 0, this.attrs[15]);
	}

	public final void setFacing(final short n) {
		this.attrs[15] = n;
	}

	public final Level getLevel() {
		return Game.world;
	}

	/**
	 * Direction 0 lowers x, 1 raises it, 2 lowers y, 3 raises it; a move cut short by the level's
	 * edge or the floor reports transition (2, direction).
	 */
	public final void move(final short n, final int n2) {
		final int index = 8 + n / 2;
		final int to = this.attrs[index] + (n % 2 == 0 ? -n2 : n2);
		this.attrs[index] = (short) Math.max(0, Math.min(n < 2 ? Level.WIDTH : Level.FLOOR, to));
		if (this.attrs[index] != to) {
			this.onTransition((byte) 2, (byte) n);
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
		final int left = this.attrs[15] == 1 ? this.attrs[8] : this.attrs[8] - 28;
		return new short[] { (short) left, (short) (this.attrs[9] - 28), (short) (left + 28), (short) (this.attrs[9] - 4) };
	}

	public final void addHp(final int n) {
		this.stats[2] = Math.max(0, Math.min(this.stats[1], this.stats[2] + n));
	}

	public final void addMp(final int n) {
		this.stats[4] = Math.max(0, Math.min(this.stats[3], this.stats[4] + n));
	}

	public final void addArmor(final int n) {
		this.stats[11] = Math.max(0, this.stats[11] + n);
	}

	public final int getEffectId(final byte b) {
		return this.attrs[4] * 10 + b;
	}

	public final int getAttackType() {
		return this.attrs[17];
	}

	public void saveState(final DataOutputStream dataOutputStream) throws IOException {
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
