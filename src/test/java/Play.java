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
		Keys.clear();
		Game.paused = false;
		Game.effects.removeAllElements();
		Inventory.bonusItem = null;
		Player.persistExtras = false;
		Game.newGame();
		this.player = Player.instance;
		this.enemy = (Enemy) Game.entityAt(Game.entityIds[1]);
	}

	protected static void frames(final int n) {
		for (int i = 0; i < n; ++i) {
			Game.update();
		}
	}

	// A key pressed and let go between two frames, then the frame
	protected static void tap(final int n, final int n2) {
		Keys.keyDown(n, n2);
		Keys.keyUp(n, n2);
		Game.update();
	}

	protected static void tap(final int n) {
		Play.tap(n, 0);
	}

	protected static void tapGame(final int n) {
		Play.tap(0, n);
	}

	// The player stands at x 40 with the enemy n in front of it, no roll left to chance
	protected void face(final int n) {
		Play.frames(10);
		this.player.stats[7] = 0;
		this.player.stats[8] = 0;
		this.enemy.attrs[8] = (short) (this.player.attrs[8] + n);
	}

	protected static final class Recorder extends Graphics {

		public final Vector rects = new Vector();

		public void setColor(final int n) {
		}

		public void fillArc(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		}

		public void drawLine(final int n, final int n2, final int n3, final int n4) {
		}

		public void drawRect(final int n, final int n2, final int n3, final int n4) {
			this.rects.addElement(new int[] { n, n2 });
		}
	}
}
