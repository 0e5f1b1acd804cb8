/*
 * Holds 13 integer bonuses and copies them to or from a stream as a short count followed by that
 * many ints.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The bonus record: values 0 to 5 add flat to the stats, 7 to 12 add percent.
 */
public final class Serializer {

	public int[] bonuses = new int[13];

	public static Serializer create(final Player owner, final byte type) {
		return new Serializer();
	}

	public void write(final DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeShort(this.bonuses.length);
		for (int i = 0; i < this.bonuses.length; ++i) {
			dataOutputStream.writeInt(this.bonuses[i]);
		}
	}

	public void read(final DataInputStream dataInputStream) throws IOException {
		// The array is rebuilt at the stored count, so the stream must hold what write produced.
		this.bonuses = new int[dataInputStream.readShort()];
		for (int i = 0; i < this.bonuses.length; ++i) {
			this.bonuses[i] = dataInputStream.readInt();
		}
	}
}
