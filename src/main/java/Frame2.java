/**
 * Decodes the "objects" file into definitions holding a model id, two ids that stay -1 unless set,
 * and child ids, and builds posed models from them. getModel works on a copy of the cached model,
 * so it can animate, scale and move it without changing the shared one.
 */
public class Frame2 {

	public static Frame2[] cache;
	public int modelId = -1;
	public int varbitId = -1;
	public int configId = -1;
	public int[] childIds;

	public static Frame2 forId(int id) {
		return Frame2.cache[id];
	}

	public static void load(FileArchive archive) {
		Buffer buffer = new Buffer((byte) -103, archive.readFile("objects", null));
		Frame2.cache = new Frame2[buffer.readUnsignedShort()];
		for (int id = 0; id < Frame2.cache.length; id++) {
			Frame2.cache[id] = new Frame2();
			Frame2.cache[id].decode(buffer);
		}
	}

	// reads opcodes until the terminating 0; an id of 65535 stands for -1
	private void decode(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) return;
			if (opcode == 1) {
				this.modelId = buffer.readUnsignedShort();
			} else if (opcode == 2) {
				this.varbitId = buffer.readUnsignedShort();
			} else if (opcode == 3) {
				this.configId = buffer.readUnsignedShort();
			} else if (opcode == 4) {
				this.childIds = new int[buffer.readUnsignedByte()];
				for (int i = 0; i < this.childIds.length; i++) {
					this.childIds[i] = buffer.readUnsignedShort();
					if (this.childIds[i] == 65535) this.childIds[i] = -1;
				}
			}
		}
	}

	// a copy of the model with the frame applied, scaled, then moved by the anchor and the offset
	public Model getModel(int anchorX, int anchorY, int offsetX, int offsetY, int scaleX, int scaleY, int frameId) {
		Model base = Model.forId(this.modelId);
		// This is null when modelId is unset or lies beyond Model.cache.
		if (base == null) return null;
		Model model = new Model(true, Texture.isEmpty(0, frameId), base, false, (byte) -45);
		if (frameId != -1) {
			model.prepareAnimation(7);
			model.applyFrame(false, frameId);
			// The groups are needed only while the frame is applied.
			model.vertexGroups = null;
		}
		// Both x and z take scaleX.
		if (scaleX != 128 || scaleY != 128) model.scale(scaleX, scaleY, scaleX, 1);
		// Moving after scaling keeps the anchor and the offset at their own size. Note that
		// translate takes y before x.
		model.translate(anchorY + offsetY, anchorX + offsetX, 0, 0);
		return model;
	}
}
