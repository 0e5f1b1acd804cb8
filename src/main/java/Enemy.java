/*
 * Runs each enemy as a small state machine called once a frame from Game.update. processInput
 * first turns pushSpeed and riseSpeed into moves, applies gravity and ticks the script, then acts
 * on state 0 (walk to the player), 1 (attack) or 2 (hurt). Script event 1 strikes the player
 * through applyEffect. engage takes the player's damage and either knocks the enemy back or marks
 * it with status 256, which Game.update removes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An enemy of kind 1 to 3: walks to the player and strikes; a hit makes it hop back, and at hp 0
 * it dies and gives its experience.
 */
public final class Enemy extends Actor {

	public static boolean showHint;

	public Enemy(final int kind, final int x) {
		this.attrs[4] = 1;
		this.attrs[7] = 1;
		this.attrs[8] = (short) x;
		this.attrs[9] = Level.FLOOR;
		this.attrs[17] = (short) kind;
		this.setStatus(8);
		this.stats = new int[16];
		// Stats scale with kind: kind 2 gets 40 hp, deals 10, takes 2 off each hit it receives and
		// gives 80 experience.
		this.stats[1] = this.stats[2] = 20 * kind;
		this.stats[5] = 6 + 2 * kind;
		this.stats[6] = kind;
		this.stats[10] = 40 * kind;
		this.triggerAction((short) 0, (short) 0);
		Enemy.showHint = true;
		Overlay.show(2);
	}

	public boolean processInput(final short state) {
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
		this.applyGravity();
		this.tick();
		final Player player = Player.instance;
		switch (state) {
		case 0: {
			this.setFacing((short) (player.attrs[8] > this.attrs[8] ? 1 : 0));
			// Beyond 24 pixels it walks 2 a frame toward the player; closer in, it starts attack
			// action 1.
			if (Math.abs(player.attrs[8] - this.attrs[8]) > 24) {
				this.move(this.attrs[15], 2);
			}
			else {
				this.onStateChange((short) 1);
				this.triggerAction((short) 1, this.attrs[15]);
			}
			break;
		}
		case 1: {
			if (this.canAct()) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			break;
		}
		case 2: {
			if (this.canAct() && !this.isAirborne()) {
				this.onStateChange((short) 0);
				this.triggerAction((short) 0, this.attrs[15]);
			}
			break;
		}
		}
		return true;
	}

	// Event 1 strikes the player
	protected void applyEffect(final byte kind, final byte event) {
		final Player player = Player.instance;
		// A strike needs script event 1, player status 8 and the player's hurt box overlapping
		// this attack box.
		if (kind == 0 && event == 1 && player.hasFlag(8) && MathUtil.overlaps(player.hurtBox(), this.attackBox())) {
			player.takeHit(this);
		}
	}

	// Landing stops it
	protected void onTransition(final byte kind, final byte direction) {
		if (kind == 2 && direction == 3) {
			this.pushSpeed = 0;
			this.riseSpeed = 0;
		}
	}

	protected int calcDamage() {
		return this.stats[5];
	}

	public boolean canTarget(final Player player) {
		return player.canAttack(this);
	}

	public void engage(final Player player) {
		// Example: 19 from the player against stats[6] 1 deals 18, taking 20 hp down to 2.
		final int damage = Math.max(1, player.calcDamage() - this.stats[6]);
		this.addHp(-damage);
		player.addEnergy(damage);
		if (this.stats[2] <= 0) {
			this.clearStatus(8);
			this.setStatus(256);
			player.gainExperience(this.stats[10]);
		}
		else {
			// A surviving enemy hops: rise 6 lifts it, and push -4 moves it against its facing
			// until landing zeroes both.
			this.riseSpeed = 6;
			this.pushSpeed = -4;
			this.onStateChange((short) 2);
			this.triggerAction((short) 2, this.attrs[15]);
		}
	}

	public void render(final Graphics graphics, final int x, final int y) {
		super.render(graphics, x, y);
		if (this.effect != null && this.effect.draw(graphics, x, y, this.attrs[4], this.attrs[15] == 0)) {
			this.effect = null;
		}
		this.drawBody(graphics);
	}
}
