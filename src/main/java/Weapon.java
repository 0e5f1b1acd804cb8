/**
 * An item worn for its stat values, read by Player.recalcStats.
 */
public final class Weapon extends Item {

	/**
	 * id is a row of Item's table; row 4 holds the weapon values.
	 */
	public Weapon(final short id) {
		super(id);
	}
}
