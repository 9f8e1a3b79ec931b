/**
 * Decodes the "effects" file into a static array of definitions. Each is built from opcode and
 * value pairs that set a model id, a sequence taken from Constants.cache, two scales where 128
 * leaves the size as it is, and two signed light values.
 */
public class Animation {

	public static Animation[] cache;
	public int modelId = -1;
	public Constants sequence;
	public int horizontalScale = 128;
	public int verticalScale = 128;
	public int ambient;
	public int contrast;

	public static void load(FileArchive archive) {
		Buffer buffer = new Buffer((byte) -103, archive.readFile("effects", null));
		Animation.cache = new Animation[buffer.readUnsignedShort()];
		for (int id = 0; id < Animation.cache.length; id++) {
			Animation.cache[id] = new Animation();
			Animation.cache[id].decode(buffer);
		}
	}

	// reads opcodes until the terminating 0
	private void decode(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) return;
			if (opcode == 1) {
				this.modelId = buffer.readUnsignedShort();
			} else if (opcode == 2) {
				// This indexes Constants.cache directly, so Constants.load must already have run;
				// loadCache calls it first.
				this.sequence = Constants.cache[buffer.readUnsignedShort()];
			} else if (opcode == 3) {
				this.horizontalScale = buffer.readUnsignedShort();
			} else if (opcode == 4) {
				this.verticalScale = buffer.readUnsignedShort();
			} else if (opcode == 5) {
				this.ambient = buffer.readSignedByte();
			} else if (opcode == 6) {
				this.contrast = buffer.readSignedByte();
			}
		}
	}

	public Model getModel() {
		// Returns the cached model itself, not a copy, or null for an unset or out-of-range id.
		return Model.forId(this.modelId);
	}
}
