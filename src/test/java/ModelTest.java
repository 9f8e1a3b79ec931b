/*
 * Checks Model against the loaded test cache. A copy is animated, scaled, turned and lit while its
 * source keeps its vertices and stays unlit. Merging reads only the first count models. Drawing
 * fills only the projected triangle, and nothing at all when the triangle lies nearer than the
 * near limit.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModelTest {

	@BeforeAll
	static void loadCache() throws IOException {
		client.loadCache("cache");
	}

	@Test
	void copyIsAnimatedScaledPitchedAndLitWhileTheSourceStays() {
		Model source = Model.forId(0);
		Model copy = new Model(true, Texture.isEmpty(0, 0), source, false, (byte) -45);
		copy.prepareAnimation(7);
		copy.applyFrame(false, 0);
		// An id of -1 names no frame, so this call leaves the vertices as they were.
		copy.applyFrame(false, -1);
		assertArrayEquals(new int[] {0, 0, -80, 0}, copy.vertexY);
		assertEquals(80, copy.height);
		assertArrayEquals(new int[] {0, 0, -64, 0}, source.vertexY);
		assertEquals(64, source.height);
		copy.scale(256, 128, 64, 1);
		assertArrayEquals(new int[] {-64, 64, 0, 0}, copy.vertexX);
		assertArrayEquals(new int[] {0, 0, 0, 16}, copy.vertexZ);
		copy.rotatePitch(true, 512);
		// At 512, sin is 65536 and cos truncates to 0, so y becomes -z and z becomes y: z 16 gives
		// y -16, and y -80 gives z -80.
		assertArrayEquals(new int[] {0, 0, 0, -16}, copy.vertexY);
		assertArrayEquals(new int[] {0, 0, -80, 0}, copy.vertexZ);
		assertEquals(16, copy.height);
		Model lit = new Model(true, true, source, false, (byte) -45);
		// A face whose normal points along -y gets a level of 64 + 850 × 50 / √4300 / 16, about
		// 104. That gives 255 × 104 / 128 = 207, which is 0xcf.
		lit.applyLighting(64, 850, -30, -50, -30, true);
		// the face turned up towards the light is the brighter
		assertArrayEquals(new int[] {0xaf0000, 0x00cf00}, lit.faceShade);
		assertNull(source.faceShade);
	}

	@Test
	void mergesTheFirstModels() {
		Model merged = new Model(true, 2, new Model[] {Model.forId(0), Model.forId(1), Model.forId(2)}, true);
		assertEquals(7, merged.vertexCount);
		assertEquals(3, merged.faceCount);
		// Model 1's corners 0, 1, 2 are shifted by model 0's 4 vertices.
		assertArrayEquals(new int[] {4, 5, 6}, new int[] {merged.faceA[2], merged.faceB[2], merged.faceC[2]});
		assertEquals(0x0000ff, merged.faceShade[2]);
		assertEquals(64, merged.height);
	}

	@Test
	void drawsIntoTheProducersPixels() {
		PixelProducer producer = new PixelProducer(100, 5, 100, new Canvas());
		// the triangle (0, 0), (48, 0), (0, -48) at depth 200 lands on (50, 50), (98, 50), (50, 2)
		Model.forId(2).dispatch(0, 0, 0, 200, 50, 50, 200, 10, 0);
		assertEquals(0xffff00, producer.pixels[60 + 45 * 100]);
		assertEquals(0, producer.pixels[40 + 45 * 100]);
		assertEquals(0, producer.pixels[60 + 55 * 100]);
		PixelProducer empty = new PixelProducer(100, 5, 100, new Canvas());
		// Depth 5 is nearer than the near limit of 10, so every face is left out.
		Model.forId(2).dispatch(0, 0, 0, 5, 50, 50, 200, 10, 0);
		new Controller().dispatch(0, 0, 0, 200, 50, 50, 200, 10, 0);
		assertArrayEquals(new int[100 * 100], empty.pixels);
	}
}
