/*
 * Runs the game loop: run calls update, then repaints and sleeps 50 ms on each pass. update reads
 * keys and the player's input and, unless paused, steps every listed actor. It then removes those
 * with status 256, starting a new game if the player is among them. When no enemies remain, the
 * player is sent walking right, and reaching the edge starts the next level. paint draws the
 * floor, each entity, the spawned effects and any flash, all offset by Camera.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and the frame loop. All state is static: entities sit in slots of entities, and
 * entityIds lists the slots in use.
 */
public final class Game extends Canvas implements Runnable {

	public static Level world;
	/**
	 * Only the slots named in the first entityCount items of entityIds are live, listed in the
	 * order they were added.
	 */
	public static Entity[] entities = new Entity[16];
	public static int[] entityIds = new int[16];
	public static int entityCount;
	public static boolean paused;
	public static boolean running;
	public static int level;
	public static Vector effects = new Vector();
	private static int flashFrames;
	private static int flashEvery;
	private static int flashColor;
	private static int flashTime;

	public static Entity entityAt(final int id) {
		return Game.entities[id];
	}

	private static void add(final Entity entity) {
		// Takes the first empty slot; with all 16 slots filled, the entity is not added.
		for (int i = 0; i < Game.entities.length; ++i) {
			if (Game.entities[i] == null) {
				Game.entities[i] = entity;
				Game.entityIds[Game.entityCount++] = i;
				return;
			}
		}
	}

	public static void newGame() {
		Game.world = new Level();
		Player.instance = new Player();
		// Sprite set 0 and script bank 0
		Player.instance.attrs[17] = 1;
		Player.instance.initStats();
		Game.startLevel(1);
	}

	// The player walks in from the left; as many enemies as number, of kinds 1, 2, 3, 1, ...,
	// wait at the right.
	public static void startLevel(final int number) {
		Game.level = number;
		Game.entities = new Entity[16];
		Game.entityCount = 0;
		final Player player = Player.instance;
		player.attrs[8] = 0;
		player.attrs[9] = Level.FLOOR;
		player.attrs[15] = 1;
		player.setStatus(8);
		player.onReset((short) 19);
		player.resetEnergy(0);
		Game.add(player);
		for (int i = 0; i < number; ++i) {
			// Example for level 4: kinds 1, 2, 3, 1 at x 440, 420, 400, 380.
			Game.add(new Enemy(i % 3 + 1, Level.WIDTH - 40 - 20 * i));
		}
	}

	public static void update() {
		// Keys.update runs first, so the player's input sees this frame's pressed, held and
		// released bits.
		Keys.update();
		Player.instance.readInput();
		if (Game.paused) {
			return;
		}
		for (int i = 0; i < Game.entityCount; ++i) {
			final Actor actor = (Actor) Game.entityAt(Game.entityIds[i]);
			actor.processInput(actor.attrs[3]);
		}
		int enemies = 0;
		// Going backward lets a removal shift later ids down without skipping any that are still
		// unchecked.
		for (int j = Game.entityCount - 1; j >= 0; --j) {
			final Entity entity = Game.entityAt(Game.entityIds[j]);
			if (entity.hasFlag(256)) {
				Game.entities[Game.entityIds[j]] = null;
				// Example: ids {0, 1, 2} with j 1 copies one id down, giving {0, 2} and count 2.
				System.arraycopy(Game.entityIds, j + 1, Game.entityIds, j, --Game.entityCount - j);
				if (entity == Player.instance) {
					// newGame replaces the world and the player, and returning at once keeps the
					// old ones out of the rest of this frame.
					Game.newGame();
					return;
				}
			}
			else if (entity != Player.instance) {
				++enemies;
			}
		}
		final Player player = Player.instance;
		if (enemies == 0 && player.attrs[3] == 0) {
			player.onStateChange((short) 20);
			player.triggerAction((short) 2, (short) 1);
		}
		else if (player.attrs[3] == 20 && player.attrs[8] == Level.WIDTH) {
			Game.startLevel(Game.level + 1);
		}
		Camera.follow(player);
	}

	protected void paint(final Graphics graphics) {
		graphics.setColor(0xC0C0C0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphics.setColor(0);
		graphics.drawLine(0, Level.FLOOR - Camera.getY(), this.getWidth(), Level.FLOOR - Camera.getY());
		for (int i = 0; i < Game.entityCount; ++i) {
			final Entity entity = Game.entityAt(Game.entityIds[i]);
			entity.render(graphics, entity.attrs[8] - Camera.getX(), entity.attrs[9] - Camera.getY());
		}
		for (int j = Game.effects.size() - 1; j >= 0; --j) {
			final Effect effect = (Effect) Game.effects.elementAt(j);
			if (effect.draw(graphics, effect.x, effect.y, effect.set, false)) {
				Game.effects.removeElementAt(j);
			}
		}
		if (Game.flashTime < Game.flashFrames) {
			// Example: flash(6, 2, c) fills the screen on frames 0, 2 and 4 of the six.
			if (Game.flashTime % Game.flashEvery == 0) {
				graphics.setColor(Game.flashColor);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			}
			++Game.flashTime;
		}
	}

	public void run() {
		Game.running = true;
		while (Game.running) {
			Game.update();
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(50L);
			}
			catch (final InterruptedException e) {
				return;
			}
		}
	}

	protected void keyPressed(final int keyCode) {
		// Key events only set bits; update sees them at its next Keys.update.
		Keys.keyDown(keyCode, this.getGameAction(keyCode));
	}

	protected void keyReleased(final int keyCode) {
		Keys.keyUp(keyCode, this.getGameAction(keyCode));
	}

	// For frames frames the screen is filled with color on every every-th one, the first included.
	public static void flash(final int frames, final int every, final int color) {
		Game.flashFrames = frames;
		Game.flashEvery = every;
		Game.flashColor = color;
		Game.flashTime = 0;
	}

	public static void shake(final int amount, final int time) {
		Camera.shakeAmount = amount;
		Camera.shakeEnd = System.currentTimeMillis() + time;
	}
}
