/**
 * The class table, the equipped weapons, the quick item stacks and the bonus record.
 */
public final class Inventory {

	// A class's row: base values for k 0 to 6 (attack, defence, hp, mp, stats[8], stats[7], the
	// experience a level needs), then their growth a level
	private static final short[][] CLASSES = {
		{ 10, 5, 100, 50, 10, 10, 100, 2, 1, 10, 5, 0, 0, 100 },
	};

	public static Serializer bonusItem;
	public static Input quick1;
	public static Input quick2;
	private static Weapon[] equipped = new Weapon[0];

	public static void setupClass(final Player player) {
		player.stats[0] = 0;
		player.stats[9] = 1;
		player.stats[11] = 100;
		Inventory.equipped = new Weapon[] { new Weapon((short) 4) };
		player.primaryItem = new Item((short) 0);
		player.secondaryItem = new Item((short) 1);
		player.equipItem(new Item((short) 2));
		player.equipItem(new Item((short) 3));
		Inventory.quick1 = new Input((short) 0, 3);
		Inventory.quick2 = new Input((short) 1, 1);
		// Stats are recalculated before hp and mp are filled, since the maxima depend on what is
		// worn.
		player.recalcStats();
		player.stats[2] = player.stats[1];
		player.stats[4] = player.stats[3];
	}

	public static int baseStat(final int playerClass, final int level, final int stat) {
		// Base plus growth for each level past 1. For class 0 at level 3, attack is 10 + 2 * 2 =
		// 14.
		return Inventory.CLASSES[playerClass][stat] + Inventory.CLASSES[playerClass][stat + 7] * (level - 1);
	}

	public static Weapon[] weapons() {
		return Inventory.equipped;
	}

	public static void levelUp(final Player player) {
		++player.stats[9];
		player.recalcStats();
	}

	// The quick stack of that id loses amount
	public static void use(final short id, final int amount) {
		// Only the first matching stack pays. If none matches, nothing changes, and a count may go
		// below 0.
		if (Inventory.quick1 != null && Inventory.quick1.id == id) {
			Inventory.quick1.count -= amount;
		}
		else if (Inventory.quick2 != null && Inventory.quick2.id == id) {
			Inventory.quick2.count -= amount;
		}
	}
}
