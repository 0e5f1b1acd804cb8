/**
 * A stack of a consumable; its record holds code/amount pairs: 2 hp, 3 mp, a non-positive amount
 * a percent of the maximum.
 */
public final class Input {

	private static final short[][] RECORDS = {
		{ 2, 30, 0, 0 },
		{ 2, -50, 3, -50 },
	};

	public final short id;
	public int count;

	/**
	 * id is a row of RECORDS. Row 0 gives 30 hp, row 1 gives half of the maximum hp and mp.
	 */
	public Input(final short id, final int count) {
		this.id = id;
		this.count = count;
	}

	public short[] read(final int count) {
		final short[] values = new short[count];
		// count must not exceed the row's 4 values.
		System.arraycopy(Input.RECORDS[this.id], 0, values, 0, count);
		return values;
	}
}
