/**
 * Decodes the "sequences" file into a static array of frame sequences. Each holds frame ids with a
 * display length in cycles for each, a loop offset that stays -1 unless set, and a list of layer
 * labels. Animation.decode indexes this array, so it must be filled first.
 */
public class Constants {

	/**
	 * The tests show EntryDefinition.loadEntries doing nothing while this is non-zero.
	 */
	public static int sentinel;
	public static Constants[] cache;
	public int frameCount;
	public int[] frameIds;
	public int[] frameLengths;
	public int loopOffset = -1;
	public int[] layers;

	public static void load(FileArchive archive) {
		Buffer buffer = new Buffer((byte) -103, archive.readFile("sequences", null));
		Constants.cache = new Constants[buffer.readUnsignedShort()];
		for (int id = 0; id < Constants.cache.length; id++) {
			Constants.cache[id] = new Constants();
			Constants.cache[id].decode(buffer);
		}
	}

	// reads opcodes until the terminating 0
	private void decode(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) return;
			if (opcode == 1) {
				this.frameCount = buffer.readUnsignedByte();
				this.frameIds = new int[this.frameCount];
				this.frameLengths = new int[this.frameCount];
				for (int i = 0; i < this.frameCount; i++) {
					this.frameIds[i] = buffer.readUnsignedShort();
					this.frameLengths[i] = buffer.readUnsignedByte();
				}
			} else if (opcode == 2) {
				this.loopOffset = buffer.readUnsignedByte();
			} else if (opcode == 3) {
				this.layers = new int[buffer.readUnsignedByte()];
				for (int i = 0; i < this.layers.length; i++)
					this.layers[i] = buffer.readUnsignedByte();
			}
		}
	}

	// the cycles that a frame lasts
	public int frameLength(int frame, int check) {
		// Opcode 1 must have been decoded first, because frameLengths is null otherwise.
		return this.frameLengths[frame];
	}
}
