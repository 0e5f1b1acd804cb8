/*
 * Starts the game once: it builds a new game and, if record store "save" holds a player, loads it
 * and restarts level 1. It then shows the canvas full screen and runs its loop on a new thread.
 * destroyApp stops the loop and writes the player's state back to the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The start: a new game, the player loaded from record store "save" when it holds one, and the
 * game canvas; closing saves the player there.
 */
public final class GameMIDlet extends MIDlet {

	private Game game;

	protected void startApp() {
		if (this.game != null) {
			return;
		}
		Game.newGame();
		try {
			final RecordStore recordStore = RecordStore.openRecordStore("save", true);
			if (recordStore.getNumRecords() > 0) {
				Player.instance.loadState(new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1))));
				Game.startLevel(1);
			}
			recordStore.closeRecordStore();
		}
		catch (final Exception e) {
			// Any failure leaves the fresh new game in place.
			e.printStackTrace();
		}
		this.game = new Game();
		this.game.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(this.game);
		new Thread(this.game).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
		Game.running = false;
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			Player.instance.saveState(new DataOutputStream(byteArrayOutputStream));
			final byte[] data = byteArrayOutputStream.toByteArray();
			final RecordStore recordStore = RecordStore.openRecordStore("save", true);
			// Record ids start at 1, so the first save adds record 1 and later saves overwrite it.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, data, 0, data.length);
			}
			else {
				recordStore.addRecord(data, 0, data.length);
			}
			recordStore.closeRecordStore();
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
