/*
 * Reads a table of object definitions from an archive file into the static entries array. load
 * reads a count, then calls decode for each index in turn on the same buffer. decode fills one
 * entry from opcode-tagged attributes. Opcode 3 appends the entry's index to the shared ids array
 * via idCount, which load resets first. Failures are reported through signlink and rethrown as a
 * bare RuntimeException.
 */
import sign.signlink;

public class ObjectDefinition {

	public int width;
	public int height;
	public boolean hasIds = false;
	public boolean visible = true;
	public int modelId;
	public boolean solid = false;
	public int ambient;
	public int rotation;
	public boolean hasRotation = false;
	public String name;
	public int mapIcon = -1;
	public boolean interactive = true;
	public static int count;
	public static int idCount;
	public static ObjectDefinition[] entries;
	public static int[] ids; /* indices of the entries that carry opcode 3 */
	private int fillColor = 0x170;

	private static boolean loaded;

	public static void load(int phase, FileArchive js5) {
		try {
			Buffer buffer = new Buffer((byte) -103, js5.readFile(strings[5], null));
			// Resetting idCount makes the opcode 3 indices of this load overwrite ids from slot 0.
			ObjectDefinition.idCount = 0;
			ObjectDefinition.count = buffer.readUnsignedShort();
			// Both arrays are created only when null, so a later load reuses arrays sized by the
			// first count read.
			if (ObjectDefinition.entries == null) ObjectDefinition.entries = new ObjectDefinition[ObjectDefinition.count];
			if (ObjectDefinition.ids == null) ObjectDefinition.ids = new int[ObjectDefinition.count];
			for (int index = 0; index < ObjectDefinition.count; index++) {
				if (ObjectDefinition.entries[index] == null) ObjectDefinition.entries[index] = new ObjectDefinition();
				// Each decode consumes bytes up to its own terminating 0, so entries must be read
				// in index order from this one buffer.
				ObjectDefinition.entries[index].decode(0, buffer, index);
			}
			// a non-negative phase never gets past this point
			while (phase >= 0) ObjectDefinition.loaded = !ObjectDefinition.loaded;
			// A read position short of the payload length means bytes were left after the last
			// entry.
			if (buffer.position != buffer.payload.length) System.out.println(strings[3]);
		} catch (RuntimeException ex) {
			signlink.reporterror(strings[4] + phase + strings[2] + js5 + strings[2] + ex.toString());
			throw new RuntimeException();
		}
	}

	public void decode(int s, Buffer buffer, int index) {
		try {
			// Any nonzero s replaces the default fillColor of 0x170 (368) with 140.
			if (s != 0) this.fillColor = 140;
			// reads opcodes until the terminating 0
			while (true) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0) return;
				// Opcodes 1, 2, 5, 7, 10 and 12 read a value; all the others handled here only set
				// a field.
				if (opcode == 1) {
					this.width = buffer.readUnsignedByte();
				} else if (opcode == 2) {
					this.height = buffer.readUnsignedByte();
				} else if (opcode == 3) {
					this.hasIds = true;
					ObjectDefinition.ids[ObjectDefinition.idCount++] = index;
				} else if (opcode == 4) {
					this.visible = false;
				} else if (opcode == 5) {
					this.modelId = buffer.readUnsignedShort();
				} else if (opcode == 6) {
					this.solid = true;
				} else if (opcode == 7) {
					this.ambient = buffer.readSignedByte();
				} else if (opcode == 8) {
					this.rotation = 1;
					this.hasRotation = true;
				} else if (opcode == 10) {
					this.name = buffer.readString();
				} else if (opcode == 11) {
					this.hasRotation = true;
				} else if (opcode == 12) {
					this.mapIcon = buffer.readSignedByte();
				} else if (opcode == 13){
					this.rotation = 2;
					this.hasRotation = true;
				} else if (opcode == 14){
					this.interactive = false;
				} else {
					// An unknown opcode reads no value, so any bytes it carries are read as the
					// next opcodes.
					System.out.println(strings[0] + opcode);
				}
			}
		} catch (RuntimeException ex) {
			signlink.reporterror(strings[1] + s + strings[2] + buffer + strings[2] + index + strings[2] + ex.toString());
			throw new RuntimeException();
		}
	}
	private static String[] strings;
	static {
		String[] encoded = { "", "", "", "", "", "" };
		strings=new String[6];
		for(int i=0;i<strings.length;i++){
			char[] chars = encoded[i].toCharArray();
			// Each char is XORed with a key that repeats every 5 positions, for example position 7
			// uses 7 % 5 = 2, key 98.
			for(int j=0;j<chars.length;j++) {
				int key;
				switch (j % 5) {
					case 0: key = 53; break;
					case 1: key = 4; break;
					case 2: key = 98; break;
					case 3: key = 77; break;
					default: key = 58; break;
				}
				chars[j]^=key;
			}
			strings[i]=new String(chars).intern();
		}
		ObjectDefinition.loaded = true;
	}
}
