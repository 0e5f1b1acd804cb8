import javax.microedition.lcdui.Graphics;

/**
 * Anything placed in the level: attrs[0] status bits, 3 state, 4 sprite set, 7 script bank, 8 x,
 * 9 y, 15 facing, 17 kind.
 */
public class Entity {

	public short[] attrs = new short[18];

	public final boolean hasFlag(final int n) {
		return (this.attrs[0] & n) != 0;
	}

	public final void setStatus(final int n) {
		this.attrs[0] |= n;
	}

	public final void clearStatus(final int n) {
		this.attrs[0] &= ~n;
	}

	public final boolean isAirborne() {
		return this.attrs[9] < Level.FLOOR;
	}

	// 0 and 1 swap, 2 and 3 swap
	public static int opposite(final short n) {
		return n ^ 1;
	}

	public void render(final Graphics graphics, final int n, final int n2) {
		graphics.setColor(0x606060);
		graphics.fillArc(n - 8, n2 + Level.FLOOR - this.attrs[9] - 2, 16, 4, 0, 360);
	}
}
