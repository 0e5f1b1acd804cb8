import javax.microedition.lcdui.Graphics;

/**
 * Anything placed in the level: attrs[0] status bits, 3 state, 4 sprite set, 7 script bank, 8 x,
 * 9 y, 15 facing, 17 kind.
 */
public class Entity {

	/**
	 * These are indexed as listed above the class.
	 */
	public short[] attrs = new short[18];

	public final boolean hasFlag(final int flag) {
		return (this.attrs[0] & flag) != 0;
	}

	public final void setStatus(final int flag) {
		this.attrs[0] |= flag;
	}

	public final void clearStatus(final int flag) {
		this.attrs[0] &= ~flag;
	}

	public final boolean isAirborne() {
		// y grows downward and FLOOR is its largest value, so anything above it is in the air.
		return this.attrs[9] < Level.FLOOR;
	}

	// 0 and 1 swap, 2 and 3 swap
	public static int opposite(final short direction) {
		return direction ^ 1;
	}

	public void render(final Graphics graphics, final int x, final int y) {
		graphics.setColor(0x606060);
		// The y passed in is the entity's screen y, so adding FLOOR - attrs[9] puts the shadow on
		// the floor line.
		graphics.fillArc(x - 8, y + Level.FLOOR - this.attrs[9] - 2, 16, 4, 0, 360);
	}
}
