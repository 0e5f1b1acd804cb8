/**
 * Keeps the followed entity at the middle of the screen within the level; a shake jitters it.
 */
public final class Camera {

	private static int x;
	private static int jitter;
	public static int shakeAmount;
	public static long shakeEnd;

	public static void follow(final Entity entity) {
		// The view is 240 wide and centred on the entity, with x kept in [0, WIDTH - 240].
		Camera.x = Math.max(0, Math.min(Level.WIDTH - 240, entity.attrs[8] - 120));
		if (System.currentTimeMillis() < Camera.shakeEnd) {
			// While the shake lasts, the jitter flips sign every frame and moves both x and y.
			Camera.jitter = Camera.jitter > 0 ? -Camera.shakeAmount : Camera.shakeAmount;
		}
		else {
			Camera.jitter = 0;
		}
	}

	public static int getX() {
		return Camera.x + Camera.jitter;
	}

	public static int getY() {
		return Camera.jitter;
	}
}
