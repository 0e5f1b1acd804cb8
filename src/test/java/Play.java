import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;

/**
 * Drives the game as the phone does: a new game, keys handed to Keys as Game's handlers do, and
 * Game.update() frames.
 */
public abstract class Play {

	protected Player player;
	protected Enemy enemy;

	@Before
	public void newGame() {
		// Game state is static, so everything a test may change is reset before Game.newGame().
		Keys.clear();
		Game.paused = false;
		Game.effects.removeAllElements();
		Inventory.bonusItem = null;
		Player.persistExtras = false;
		Game.newGame();
		this.player = Player.instance;
		// In a new game the enemy is the second entity.
		this.enemy = (Enemy) Game.entityAt(Game.entityIds[1]);
	}

	protected static void frames(final int count) {
		for (int i = 0; i < count; ++i) {
			Game.update();
		}
	}

	// A key pressed and let go between two frames, then the frame
	protected static void tap(final int keyCode, final int gameAction) {
		Keys.keyDown(keyCode, gameAction);
		Keys.keyUp(keyCode, gameAction);
		Game.update();
	}

	protected static void tap(final int keyCode) {
		Play.tap(keyCode, 0);
	}

	protected static void tapGame(final int gameAction) {
		Play.tap(0, gameAction);
	}

	// The player stands at x 40 with the enemy distance in front of it, no roll left to chance
	protected void face(final int distance) {
		Play.frames(10);
		this.player.stats[7] = 0;
		this.player.stats[8] = 0;
		this.enemy.attrs[8] = (short) (this.player.attrs[8] + distance);
	}

	/**
	 * Only drawRect is recorded, as {x, y} pairs in drawing order. The other overridden calls draw
	 * nothing.
	 */
	protected static final class Recorder extends Graphics {

		public final Vector rects = new Vector();

		public void setColor(final int color) {
		}

		public void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
		}

		public void drawLine(final int x1, final int y1, final int x2, final int y2) {
		}

		public void drawRect(final int x, final int y, final int width, final int height) {
			this.rects.addElement(new int[] { x, y });
		}
	}
}
