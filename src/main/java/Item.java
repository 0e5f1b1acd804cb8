/**
 * An item by its row in the table. Skills: 0 attack, 3 mana cost, 5 action, 6 slot (-1 none).
 * Weapons: 0 to 5 add to attack, defence, hp, mp, stats[8], stats[7] (negative: percent), 6 and 7
 * the energy and experience cuts.
 */
public class Item {

	/**
	 * Skill rows have 7 fields and the weapon row 8. Reading past a row gives the fallback.
	 */
	private static final short[][] TABLE = {
		{ 5, 0, 0, 0, 0, 3, -1 },
		{ 8, 0, 0, 0, 0, 18, -1 },
		{ 12, 0, 0, 10, 0, 19, 0 },
		{ 20, 0, 0, 25, 0, 20, 1 },
		{ 4, 2, -10, 10, 0, 0, 10, 25 },
	};

	private final short id;

	public Item(final short id) {
		this.id = id;
	}

	public final short getId() {
		return this.id;
	}

	// The field of the item's row, or fallback past its end
	public final short getValue(final int field, final int fallback) {
		final short[] row = Item.TABLE[this.id];
		// For example, field 7 of a skill row returns fallback. An id past the table throws.
		return field < row.length ? row[field] : (short) fallback;
	}
}
