import javax.microedition.lcdui.Graphics;

/**
 * Notices shown for 20 frames: 1 a miss, 2 enemies coming on. Missing art: a placeholder box.
 */
public final class Overlay {

	private static int[] frames = new int[3];

	public static void show(final int id) {
		// A second show restarts the 20 frames.
		Overlay.frames[id] = 20;
	}

	// Draws the notice; true when its time is up
	public static boolean draw(final Graphics graphics, final int id) {
		// The countdown runs only while the notice is drawn. An id never shown reports done at
		// once.
		if (Overlay.frames[id] > 0) {
			--Overlay.frames[id];
			graphics.setColor(0xFFFF00);
			graphics.drawRect(70, 20 * id, 100, 16);
		}
		return Overlay.frames[id] == 0;
	}
}
