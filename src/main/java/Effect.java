import javax.microedition.lcdui.Graphics;

/**
 * Plays the frames of effect id, an action of bank 2, loops times or without end.
 */
public final class Effect {

	private final Level level;
	private final short id;
	private final int loops;
	private final boolean endless;
	private int position;
	private int played;
	// Where a spawned effect is drawn
	public short x;
	public short y;
	public short set;

	public Effect(final Level level, final short id, final int loops, final boolean endless) {
		this.level = level;
		this.id = id;
		this.loops = loops;
		this.endless = endless;
		// Playback starts at the pair after the id's label in bank 2.
		this.position = level.actionStart(2, id);
	}

	public static void spawn(final Level level, final short id, final short x, final short y, final short set, final int loops, final boolean endless) {
		final Effect effect = new Effect(level, id, loops, endless);
		effect.x = x;
		effect.y = y;
		effect.set = set;
		Game.effects.addElement(effect);
	}

	// Shows the next frame; true once the effect has played loops times
	public boolean draw(final Graphics graphics, final int x, final int y, final int set, final boolean flip) {
		// At an end pair the effect restarts and counts one pass. Once done it returns true before
		// drawing, so even loops 0 plays one full pass.
		if (this.level.typeAt(2, this.position) == 8) {
			this.position = this.level.actionStart(2, this.id);
			// An endless effect never reports done.
			if (++this.played >= this.loops && !this.endless) {
				return true;
			}
		}
		// The pair's value is the frame to show.
		this.level.drawSprite(graphics, this.level.valueAt(2, this.position++), set, x, y, flip);
		return false;
	}
}
