/**
 * Decodes the "npcs" file into definitions holding model ids and a size that is 1 unless set, and
 * builds each definition's posed, lit model.
 */
public class Scene {

	public static Scene[] cache;
	public int[] modelIds;
	public int size = 1;

	public static void load(FileArchive archive) {
		Buffer buffer = new Buffer((byte) -103, archive.readFile("npcs", null));
		Scene.cache = new Scene[buffer.readUnsignedShort()];
		for (int id = 0; id < Scene.cache.length; id++) {
			Scene.cache[id] = new Scene();
			Scene.cache[id].decode(buffer);
		}
	}

	// reads opcodes until the terminating 0
	private void decode(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUnsignedByte();
			if (opcode == 0) return;
			if (opcode == 1) {
				this.modelIds = new int[buffer.readUnsignedByte()];
				for (int i = 0; i < this.modelIds.length; i++)
					this.modelIds[i] = buffer.readUnsignedShort();
			} else if (opcode == 2) {
				this.size = buffer.readUnsignedByte();
			}
		}
	}

	// the definition's models merged into one, frame moving the groups in layers (all of them when
	// layers is null) and secondaryFrame the others, then lit
	public Model buildModel(int check, int frame, int[] layers, int secondaryFrame) {
		Model[] models = new Model[this.modelIds.length];
		for (int i = 0; i < models.length; i++)
			models[i] = Model.forId(this.modelIds[i]);
		// The merged model is new, so animating and lighting it leaves the cached models as they
		// were.
		Model model = new Model(true, models.length, models, true);
		// The groups must exist before applyFrames and are dropped once both frames are applied.
		model.prepareAnimation(7);
		model.applyFrames(frame, secondaryFrame, layers);
		model.vertexGroups = null;
		// Fixed lighting: ambient 64, contrast 850, and a light direction of -30, -50, -30.
		model.applyLighting(64, 850, -30, -50, -30, true);
		return model;
	}
}
