import javax.microedition.lcdui.Canvas;

/**
 * One bit a key: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 128 by game action; NUM0 16, NUM1 32, NUM3
 * 64, NUM7 256, NUM9 512, STAR 1024, POUND 2048, NUM5 16384 by key code.
 */
public final class Keys {

	private static int down;
	private static int up;
	private static int current;
	private static int previous;
	private static int releasedNow;

	private static int bit(final int keyCode, final int gameAction) {
		// Key codes are tested first, so NUM5 gives 16384 even if the device maps it to FIRE.
		switch (keyCode) {
		case Canvas.KEY_NUM0: {
			return 16;
		}
		case Canvas.KEY_NUM1: {
			return 32;
		}
		case Canvas.KEY_NUM3: {
			return 64;
		}
		case Canvas.KEY_NUM7: {
			return 256;
		}
		case Canvas.KEY_NUM9: {
			return 512;
		}
		case Canvas.KEY_STAR: {
			return 1024;
		}
		case Canvas.KEY_POUND: {
			return 2048;
		}
		case Canvas.KEY_NUM5: {
			return 16384;
		}
		}
		switch (gameAction) {
		case Canvas.UP: {
			return 1;
		}
		case Canvas.DOWN: {
			return 2;
		}
		case Canvas.LEFT: {
			return 4;
		}
		case Canvas.RIGHT: {
			return 8;
		}
		case Canvas.FIRE: {
			return 128;
		}
		}
		// Unmapped keys give 0 and change nothing.
		return 0;
	}

	public static void keyDown(final int keyCode, final int gameAction) {
		Keys.down |= Keys.bit(keyCode, gameAction);
	}

	public static void keyUp(final int keyCode, final int gameAction) {
		// A release is kept in up, so a key pressed and released within one frame still reports
		// released.
		Keys.down &= ~Keys.bit(keyCode, gameAction);
		Keys.up |= Keys.bit(keyCode, gameAction);
	}

	// Moves on one frame: what is down now, what was down before, what went up in between
	public static void update() {
		Keys.previous = Keys.current;
		Keys.current = Keys.down;
		// The releases gathered since the last update become this frame's releases.
		Keys.releasedNow = Keys.up;
		Keys.up = 0;
	}

	public static void clear() {
		Keys.down = 0;
		Keys.up = 0;
		Keys.current = 0;
		Keys.previous = 0;
		Keys.releasedNow = 0;
	}

	public static boolean pressed(final int mask) {
		return (Keys.current & mask) != 0;
	}

	public static boolean released(final int mask) {
		return (Keys.releasedNow & mask) != 0;
	}

	public static boolean held(final int mask) {
		// Held means down in both this frame and the one before.
		return (Keys.current & Keys.previous & mask) != 0;
	}
}
