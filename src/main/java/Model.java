/**
 * Holds triangle meshes as parallel vertex and face arrays, decoded once into a static cache and
 * then copied or merged into working models. A working model gets vertexGroups from
 * prepareAnimation before any frame is applied, and callers drop them afterwards. Every step that
 * moves vertices ends with updateHeight, which keeps height in step with vertexY. Lighting fills
 * faceShade, which dispatch prefers to faceColor when it projects the vertices and fills each
 * triangle through Rasterizer.
 */
public class Model {

	public static Model[] cache;
	public int vertexCount;
	public int[] vertexX;
	public int[] vertexY;
	public int[] vertexZ;
	/**
	 * The group label of each vertex; prepareAnimation buckets vertices by it, and frames move
	 * whole groups.
	 */
	public int[] vertexLabel;
	public int faceCount;
	public int[] faceA;
	public int[] faceB;
	public int[] faceC;
	public int[] faceColor;
	/**
	 * Null until applyLighting or the merging constructor fills it; once filled, dispatch draws it
	 * instead of faceColor.
	 */
	public int[] faceShade;
	public int[][] faceGroups;
	/**
	 * The vertex indices for each label, built by prepareAnimation. transform reads this array, so
	 * it must be built before a frame is applied.
	 */
	public int[][] vertexGroups;
	public int height;
	public boolean singleTile;

	private Model() {
	}

	// every copy gets its own vertices, so that it can be moved, scaled, animated and lit
	// while the model it came from stays as it was; the faces are shared
	public Model(boolean copy, boolean emptyFrame, Model model, boolean flag, byte check) {
		this.vertexCount = model.vertexCount;
		this.vertexX = model.vertexX.clone();
		this.vertexY = model.vertexY.clone();
		this.vertexZ = model.vertexZ.clone();
		// Labels and faces are shared with the source rather than cloned, so only vertex positions
		// may change on a copy. vertexGroups starts null.
		this.vertexLabel = model.vertexLabel;
		this.faceCount = model.faceCount;
		this.faceA = model.faceA;
		this.faceB = model.faceB;
		this.faceC = model.faceC;
		this.faceColor = model.faceColor;
		// This array is shared too, but applyLighting gives the copy a new one, so lighting a copy
		// leaves the source's shades alone.
		this.faceShade = model.faceShade;
		this.height = model.height;
	}

	// one model holding the first count models
	public Model(boolean merge, int count, Model[] models, boolean flag) {
		for (int i = 0; i < count; i++) {
			this.vertexCount += models[i].vertexCount;
			this.faceCount += models[i].faceCount;
		}
		this.allocate();
		this.faceShade = new int[this.faceCount];
		int vertices = 0;
		int faces = 0;
		for (int i = 0; i < count; i++) {
			Model model = models[i];
			for (int v = 0; v < model.vertexCount; v++, vertices++) {
				this.vertexX[vertices] = model.vertexX[v];
				this.vertexY[vertices] = model.vertexY[v];
				this.vertexZ[vertices] = model.vertexZ[v];
				this.vertexLabel[vertices] = model.vertexLabel[v];
			}
			// first is where this model's vertices start in the merged arrays, and its face
			// corners are shifted by it. For example, after a 4-vertex model, corners 0, 1, 2
			// become 4, 5, 6.
			int first = vertices - model.vertexCount;
			for (int f = 0; f < model.faceCount; f++, faces++) {
				this.faceA[faces] = model.faceA[f] + first;
				this.faceB[faces] = model.faceB[f] + first;
				this.faceC[faces] = model.faceC[f] + first;
				this.faceColor[faces] = model.faceColor[f];
				this.faceShade[faces] = model.faceShade != null ? model.faceShade[f] : model.faceColor[f];
			}
		}
		this.updateHeight();
	}

	// the vertex and face arrays for vertexCount and faceCount
	private void allocate() {
		this.vertexX = new int[this.vertexCount];
		this.vertexY = new int[this.vertexCount];
		this.vertexZ = new int[this.vertexCount];
		this.vertexLabel = new int[this.vertexCount];
		this.faceA = new int[this.faceCount];
		this.faceB = new int[this.faceCount];
		this.faceC = new int[this.faceCount];
		this.faceColor = new int[this.faceCount];
	}

	public static Model forId(int id) {
		// An unset id of -1, or one beyond the cache, gives null instead of throwing.
		if (id < 0 || id >= Model.cache.length) return null;
		return Model.cache[id];
	}

	public static void load(FileArchive archive) {
		// The layout is a count, then for each model its vertex and face counts, its vertices as
		// three signed shorts and a label byte, and its faces as three indices and a 3-byte
		// colour.
		Buffer buffer = new Buffer((byte) -103, archive.readFile("models", null));
		Model.cache = new Model[buffer.readUnsignedShort()];
		for (int id = 0; id < Model.cache.length; id++) {
			Model model = new Model();
			model.vertexCount = buffer.readUnsignedShort();
			model.faceCount = buffer.readUnsignedShort();
			model.allocate();
			for (int v = 0; v < model.vertexCount; v++) {
				model.vertexX[v] = buffer.readShort();
				model.vertexY[v] = buffer.readShort();
				model.vertexZ[v] = buffer.readShort();
				model.vertexLabel[v] = buffer.readUnsignedByte();
			}
			for (int f = 0; f < model.faceCount; f++) {
				model.faceA[f] = buffer.readUnsignedShort();
				model.faceB[f] = buffer.readUnsignedShort();
				model.faceC[f] = buffer.readUnsignedShort();
				model.faceColor[f] = buffer.readMedium();
			}
			model.updateHeight();
			Model.cache[id] = model;
		}
	}

	// the height above the model's origin; y grows downwards
	private void updateHeight() {
		// Starting at 0 means a model lying wholly at or below its origin has height 0. For
		// example, vertexY 0, 0, -64, 0 gives 64.
		this.height = 0;
		for (int v = 0; v < this.vertexCount; v++)
			if (-this.vertexY[v] > this.height) this.height = -this.vertexY[v];
	}

	public void translate(int y, int x, int z, int check) {
		for (int v = 0; v < this.vertexCount; v++) {
			this.vertexX[v] += x;
			this.vertexY[v] += y;
			this.vertexZ[v] += z;
		}
		this.updateHeight();
	}

	// the vertex indices of each group label
	public void prepareAnimation(int check) {
		// groups ends one past the highest label. Labels 0, 0, 1, 0 give 2 groups, filled as {0,
		// 1, 3} and {2}; sizes is then reset to serve as each group's fill position.
		int groups = 0;
		for (int v = 0; v < this.vertexCount; v++)
			if (this.vertexLabel[v] >= groups) groups = this.vertexLabel[v] + 1;
		int[] sizes = new int[groups];
		for (int v = 0; v < this.vertexCount; v++)
			sizes[this.vertexLabel[v]]++;
		this.vertexGroups = new int[groups][];
		for (int group = 0; group < groups; group++) {
			this.vertexGroups[group] = new int[sizes[group]];
			sizes[group] = 0;
		}
		for (int v = 0; v < this.vertexCount; v++)
			this.vertexGroups[this.vertexLabel[v]][sizes[this.vertexLabel[v]]++] = v;
	}

	public void applyFrame(boolean check, int frameId) {
		this.transform(frameId, null, true);
		this.updateHeight();
	}

	// frameId moves the groups in layers (all of them when layers is null), secondaryId the others
	public void applyFrames(int frameId, int secondaryId, int[] layers) {
		this.transform(frameId, layers, true);
		// With layers null, the first pass has already moved every group, so there is no second
		// pass.
		if (layers != null) this.transform(secondaryId, layers, false);
		this.updateHeight();
	}

	private void transform(int frameId, int[] layers, boolean inLayers) {
		if (Texture.isEmpty(0, frameId)) return;
		int[] frame = Texture.frames[frameId];
		for (int i = 0; i < frame.length; i += 4) {
			int group = frame[i];
			if (group >= this.vertexGroups.length) continue;
			if (layers != null) {
				boolean found = false;
				for (int layer : layers)
					if (layer == group) found = true;
				// The first pass keeps only the groups in layers and the second only those outside
				// it, so no group is moved by both frames.
				if (found != inLayers) continue;
			}
			for (int v : this.vertexGroups[group]) {
				this.vertexX[v] += frame[i + 1];
				this.vertexY[v] += frame[i + 2];
				this.vertexZ[v] += frame[i + 3];
			}
		}
	}

	// 128 leaves an axis as it is
	public void scale(int x, int y, int z, int check) {
		for (int v = 0; v < this.vertexCount; v++) {
			// Integer division truncates toward zero: 32 at 256 gives 64, 32 at 64 gives 16, and
			// -3 at 64 gives -1.
			this.vertexX[v] = this.vertexX[v] * x / 128;
			this.vertexY[v] = this.vertexY[v] * y / 128;
			this.vertexZ[v] = this.vertexZ[v] * z / 128;
		}
		this.updateHeight();
	}

	// sine of an angle in 2048ths of a turn, times 65536
	private static int sine(int angle) {
		// The cast truncates, so sine(1024) comes out as 0 rather than a tiny remainder. The
		// cosine is taken as the sine a quarter turn, 512, later.
		return (int) (Math.sin(angle * Math.PI / 1024) * 65536);
	}

	// turns the model about the horizontal axis
	public void rotatePitch(boolean check, int angle) {
		int sin = Model.sine(angle);
		int cos = Model.sine(angle + 512);
		for (int v = 0; v < this.vertexCount; v++) {
			int y = this.vertexY[v];
			// y is saved first because z's new value needs the old y. At 512, sin is 65536 and cos
			// is 0, so y becomes -z and z becomes the old y.
			this.vertexY[v] = (int) (((long) y * cos - (long) this.vertexZ[v] * sin) >> 16);
			this.vertexZ[v] = (int) (((long) y * sin + (long) this.vertexZ[v] * cos) >> 16);
		}
		this.updateHeight();
	}

	// a shade per face: its colour times the light level out of 128, the level being ambient plus
	// contrast / 16 times the cosine between the face's normal and the direction x, y, z of the light
	public void applyLighting(int ambient, int contrast, int x, int y, int z, boolean check) {
		double light = Math.sqrt(x * x + y * y + z * z);
		this.faceShade = new int[this.faceCount];
		for (int f = 0; f < this.faceCount; f++) {
			int a = this.faceA[f];
			int b = this.faceB[f];
			int c = this.faceC[f];
			long abX = this.vertexX[b] - this.vertexX[a], abY = this.vertexY[b] - this.vertexY[a], abZ = this.vertexZ[b] - this.vertexZ[a];
			long acX = this.vertexX[c] - this.vertexX[a], acY = this.vertexY[c] - this.vertexY[a], acZ = this.vertexZ[c] - this.vertexZ[a];
			// The normal is the cross product of the edges from a to b and from a to c, so its
			// direction follows the order of the corners.
			long normalX = abY * acZ - abZ * acY;
			long normalY = abZ * acX - abX * acZ;
			long normalZ = abX * acY - abY * acX;
			double length = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
			int level = ambient;
			// A degenerate face or a zero-length light leaves the level at ambient.
			if (length > 0 && light > 0)
				level += (int) (contrast * (normalX * x + normalY * y + normalZ * z) / (length * light) / 16);
			level = Math.max(0, Math.min(128, level));
			int colour = this.faceColor[f];
			// Each channel scales on its own: 0xff at level 104 gives 255 × 104 / 128 = 207, which
			// is 0xcf.
			this.faceShade[f] = ((colour >> 16 & 0xff) * level / 128 << 16) + ((colour >> 8 & 0xff) * level / 128 << 8)
					+ (colour & 0xff) * level / 128;
		}
	}

	// draws the model into the Rasterizer's target: turned by yaw (2048ths of a turn about the vertical
	// axis), its origin placed at x, y, z from the eye (z the depth), projected around centreX, centreY
	// with the focal length focal; a face with a corner nearer than near is left out; key is the caller's
	public void dispatch(int yaw, int x, int y, int z, int centreX, int centreY, int focal, int near, int key) {
		int sin = Model.sine(yaw);
		int cos = Model.sine(yaw + 512);
		// Kept at least 1, so the divisions below never divide by zero or by a negative depth.
		int nearest = Math.max(near, 1);
		int[] screenX = new int[this.vertexCount];
		int[] screenY = new int[this.vertexCount];
		int[] depth = new int[this.vertexCount];
		for (int v = 0; v < this.vertexCount; v++) {
			int turnedX = (int) (((long) this.vertexX[v] * cos + (long) this.vertexZ[v] * sin) >> 16);
			depth[v] = (int) (((long) this.vertexZ[v] * cos - (long) this.vertexX[v] * sin) >> 16) + z;
			// A vertex skipped here keeps screen position 0, but every face that uses it is
			// skipped below.
			if (depth[v] < nearest) continue;
			// For example, at yaw 0, x 48 at depth 200 with focal 200 lands at centreX + 48.
			screenX[v] = centreX + (turnedX + x) * focal / depth[v];
			screenY[v] = centreY + (this.vertexY[v] + y) * focal / depth[v];
		}
		for (int f = 0; f < this.faceCount; f++) {
			int a = this.faceA[f];
			int b = this.faceB[f];
			int c = this.faceC[f];
			if (depth[a] < nearest || depth[b] < nearest || depth[c] < nearest) continue;
			int colour = this.faceShade != null ? this.faceShade[f] : this.faceColor[f];
			Rasterizer.fillTriangle(screenX[a], screenY[a], screenX[b], screenY[b], screenX[c], screenY[c], colour);
		}
	}
}
