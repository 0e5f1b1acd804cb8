import java.util.Random;

public final class MathUtil {

	private static final Random random = new Random();

	// True chance times in outOf
	public static boolean rollChance(final int chance, final int outOf) {
		// nextInt gives 0 to outOf - 1, so chance of outOf or more is always true, and 0 or less
		// never.
		return MathUtil.random.nextInt(outOf) < chance;
	}

	// Boxes are {left, top, right, bottom}
	public static boolean overlaps(final short[] a, final short[] b) {
		// The test is strict, so boxes that only touch edges do not overlap.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}
}
