/**
 * Decodes the "frames" file into movement lists and says whether an id has one. isEmpty also
 * answers true before load has run, so Model.transform and Frame2.getModel can call it first.
 */
public class Texture {

	// each frame is a list of (group label, dx, dy, dz)
	public static int[][] frames;

	public static void load(FileArchive archive) {
		Buffer buffer = new Buffer((byte) -103, archive.readFile("frames", null));
		Texture.frames = new int[buffer.readUnsignedShort()][];
		for (int id = 0; id < Texture.frames.length; id++) {
			// Each entry takes four ints, so a count of 3 gives 12.
			int[] frame = new int[buffer.readUnsignedByte() * 4];
			for (int i = 0; i < frame.length; i += 4) {
				frame[i] = buffer.readUnsignedByte();
				frame[i + 1] = buffer.readShort();
				frame[i + 2] = buffer.readShort();
				frame[i + 3] = buffer.readShort();
			}
			Texture.frames[id] = frame;
		}
	}

	// whether the id names no frame
	public static boolean isEmpty(int check, int frameId) {
		return frameId < 0 || Texture.frames == null || frameId >= Texture.frames.length;
	}
}
