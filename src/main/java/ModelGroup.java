/**
 * Decodes the "groups" file into lists of model ids and gives the cached model at a slot. getModel
 * returns the shared instance, not a copy, and forId does no range check.
 */
public class ModelGroup {

	public static ModelGroup[] cache;
	public int[] modelIds;

	public static ModelGroup forId(int id) {
		return ModelGroup.cache[id];
	}

	public static void load(FileArchive archive) {
		Buffer buffer = new Buffer((byte) -103, archive.readFile("groups", null));
		ModelGroup.cache = new ModelGroup[buffer.readUnsignedShort()];
		for (int id = 0; id < ModelGroup.cache.length; id++) {
			ModelGroup group = new ModelGroup();
			group.modelIds = new int[buffer.readUnsignedByte()];
			for (int i = 0; i < group.modelIds.length; i++)
				group.modelIds[i] = buffer.readUnsignedShort();
			ModelGroup.cache[id] = group;
		}
	}

	public Model getModel(int slot) {
		return Model.forId(this.modelIds[slot]);
	}
}
