import java.util.Random;

public final class MathUtil {

	private static final Random random = new Random();

	// True chance times in outOf
	public static boolean rollChance(final int n, final int n2) {
		return MathUtil.random.nextInt(n2) < n;
	}

	// Boxes are {left, top, right, bottom}
	public static boolean overlaps(final short[] array, final short[] array2) {
		return array[0] < array2[2] && array2[0] < array[2] && array[1] < array2[3] && array2[1] < array[3];
	}
}
