import javax.microedition.lcdui.Graphics;

/**
 * The level's size and the action scripts: a bank is a list of (type, value) pairs, bank 0 the
 * player, 1 the enemies, 2 the effects.
 */
public final class Level {

	public static final int WIDTH = 480;
	/**
	 * y grows downward, and the floor is the lowest place anything stands.
	 */
	public static final int FLOOR = 280;

	// Types: 0 show frame, 1 gameplay event, 2 screen event, 3 push speed, 4 rise speed, 7 label,
	// 8 end, 9 combo link
	private static final short[][] BANKS = {
		{
			7, 0, 0, 0, 8, 0,
			7, 1, 3, 2, 0, 1, 0, 1, 8, 0,
			7, 2, 3, 4, 0, 2, 0, 3, 0, 2, 0, 3, 8, 0,
			7, 4, 3, 0, 0, 4, 0, 4, 8, 0,
			7, 5, 3, 8, 4, 0, 0, 5, 0, 5, 0, 5, 0, 5, 8, 0,
			7, 6, 0, 6, 0, 6, 4, 10, 8, 0,
			7, 7, 4, 10, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 0, 7, 8, 0,
			7, 8, 0, 8, 0, 8, 8, 0,
			7, 9, 0, 9, 8, 0,
			7, 10, 3, 0, 0, 10, 0, 10, 8, 0,
			7, 11, 3, -2, 0, 11, 8, 0,
			7, 12, 3, -3, 0, 12, 8, 0,
			7, 13, 3, -3, 4, 6, 0, 13, 0, 13, 0, 13, 0, 13, 0, 13, 0, 13, 0, 13, 0, 13, 8, 0,
			7, 14, 0, 14, 8, 0,
			7, 15, 3, 0, 0, 15, 0, 15, 0, 15, 8, 0,
			7, 16, 0, 16, 0, 16, 8, 0,
			7, 17, 2, 2, 0, 17, 0, 17, 2, 1, 0, 17, 0, 17, 8, 0,
			7, 27, 0, 27, 8, 0,
			7, 28, 2, 7, 0, 28, 0, 28, 2, 4, 0, 28, 0, 28, 2, 8, 0, 28, 8, 0,
			// The secondary item stops and hits on its first tick
			7, 18, 3, 0, 4, 0, 1, 2, 1, 6, 0, 18, 0, 18, 0, 18, 8, 0,
			7, 19, 1, 5, 0, 19, 1, 1, 1, 6, 0, 19, 0, 19, 8, 0,
			7, 20, 2, 3, 1, 7, 0, 20, 1, 2, 1, 6, 0, 20, 0, 20, 8, 0,
			// The primary item's combo: three parts, each opening the combo window (8), hitting,
			// arming the combo (10) and closing the window (9) before its end
			7, 3, 1, 8, 0, 3, 1, 1, 1, 6, 0, 3, 1, 10, 0, 3, 0, 3, 1, 9, 0, 3, 8, 0,
			9, 0, 1, 8, 0, 21, 1, 1, 1, 6, 0, 21, 1, 10, 0, 21, 0, 21, 1, 9, 0, 21, 8, 0,
			9, 0, 1, 8, 0, 22, 1, 2, 1, 6, 0, 22, 1, 10, 0, 22, 0, 22, 1, 9, 0, 22, 8, 0,
		},
		{
			7, 0, 0, 0, 8, 0,
			7, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1,
			0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 8, 0,
			7, 2, 0, 2, 8, 0,
		},
		{
			7, 2, 0, 0, 0, 1, 0, 2, 8, 0,
			7, 8, 0, 0, 0, 1, 0, 2, 0, 3, 8, 0,
		},
	};

	public int pairCount(final int bank) {
		return Level.BANKS[bank].length / 2;
	}

	public short typeAt(final int bank, final int index) {
		// index -1 reads -2 and throws.
		return Level.BANKS[bank][index * 2];
	}

	public short valueAt(final int bank, final int index) {
		return Level.BANKS[bank][index * 2 + 1];
	}

	// The pair after the label of the action
	public short actionStart(final int bank, final int action) {
		// This is a linear search for the first matching label. Combo links (9) are never found as
		// starts.
		for (int i = 0; i < this.pairCount(bank); ++i) {
			if (this.typeAt(bank, i) == 7 && this.valueAt(bank, i) == action) {
				return (short) (i + 1);
			}
		}
		// -1 marks an action with no label, which tick treats as an end.
		return -1;
	}

	/**
	 * Missing art: an outline box 16 x 32 standing on (x, y), coloured by the set, marked on the
	 * side it faces.
	 */
	public void drawSprite(final Graphics graphics, final int frame, final int set, final int x, final int y, final boolean flip) {
		// Set 0 is drawn blue 0x0000FF, 1 green 0x00FF00, 2 red 0xFF0000, and then the colours
		// repeat.
		graphics.setColor(0xFF << set % 3 * 8);
		graphics.drawRect(x - 8, y - 32, 16, 32);
		// A flipped sprite marks its left side.
		final int side = flip ? x - 8 : x + 8;
		graphics.drawLine(side, y - 24, flip ? side - 4 : side + 4, y - 24);
	}
}
