// A plain stand-in for the renderer, which this project does not hold: it keeps the target that
// PixelProducer hands it and fills flat triangles into it, with no textures and no depth buffer.
public final class Rasterizer {

	public static boolean locked;
	public static int[] pixels;
	public static int width;
	public static int height;

	public static void setTarget(int width, int[] pixels, int height, int check) {
		Rasterizer.width = width;
		Rasterizer.pixels = pixels;
		Rasterizer.height = height;
	}

	// twice the signed area of a, b, p
	private static long edge(int ax, int ay, int bx, int by, int px, int py) {
		return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
	}

	public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int colour) {
		long area = edge(x1, y1, x2, y2, x3, y3);
		if (pixels == null || area == 0) return;
		int left = Math.max(0, Math.min(x1, Math.min(x2, x3)));
		int right = Math.min(width - 1, Math.max(x1, Math.max(x2, x3)));
		int top = Math.max(0, Math.min(y1, Math.min(y2, y3)));
		int bottom = Math.min(height - 1, Math.max(y1, Math.max(y2, y3)));
		long sign = Long.signum(area);
		for (int y = top; y <= bottom; y++) {
			for (int x = left; x <= right; x++) {
				long a = edge(x2, y2, x3, y3, x, y) * sign;
				long b = edge(x3, y3, x1, y1, x, y) * sign;
				long c = edge(x1, y1, x2, y2, x, y) * sign;
				if (a >= 0 && b >= 0 && c >= 0) pixels[x + y * width] = colour;
			}
		}
	}
}
