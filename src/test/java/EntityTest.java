/*
 * Checks entities against the loaded test cache. It covers an animated object choosing its variant
 * from a setting, a sequence timed by client.loopCycle, a projectile's path, an NPC model with
 * animations and an effect, and a group slot lookup. The "cache" folder must be readable from the
 * working directory. All tests share static state, so each sets the settings and loop cycle it
 * relies on.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EntityTest {

	@BeforeAll
	static void loadCache() throws IOException {
		client.loadCache("cache");
		AnimatedEntity.clientRef = new client();
		// Sized after loadCache, because ObjectDefinition.count comes from it.
		AnimatedEntity.clientRef.configValues = new int[ObjectDefinition.count];
	}

	@Test
	void animatedObjectPicksItsVariantFromASettingsBitField() {
		AnimatedEntity entity = new AnimatedEntity(5, -1, false, 256, 128, -10, 20, true, 0, 0);
		int[] config = AnimatedEntity.clientRef.configValues;
		// object 0 reads bits 1 to 2 of setting 2: its variants are objects 1, none and 2
		config[2] = 0b001;
		Model model = entity.toggle(true);
		assertArrayEquals(new int[] {25, 73, 25}, model.vertexX);
		assertArrayEquals(new int[] {-10, -10, -106}, model.vertexY);
		config[2] = 0b101;
		assertSame(Frame2.forId(2), entity.resolveFrame((byte) 41));
		config[2] = 0b010;
		assertNull(entity.toggle(true));
		config[2] = 0b110;
		assertNull(entity.resolveFrame((byte) 41));
	}

	@Test
	void sequenceAdvancesWithLoopCyclesAndStepsBackAtItsEnd() {
		// Cleared because the variant test may have left bits set in setting 2.
		AnimatedEntity.clientRef.configValues[2] = 0;
		client.loopCycle = 0;
		// sequence 0 shows frames 0, 1, 2 for 2, 3, 4 cycles and loops; frame 1 moves the model 8 along x
		AnimatedEntity looping = new AnimatedEntity(0, 0, false, 128, 128, 0, 0, true, 0, 0);
		AnimatedEntity once = new AnimatedEntity(0, 1, false, 128, 128, 0, 0, true, 0, 0);
		// Cycle 3 falls in frame 1, which covers cycles 2 to 4.
		client.loopCycle = 3;
		assertEquals(8, looping.toggle(true).vertexX[0]);
		assertEquals(8, once.toggle(true).vertexX[0]);
		client.loopCycle = 10;
		assertEquals(0, looping.toggle(true).vertexX[0]);
		assertEquals(0, once.toggle(true).vertexX[0]);
		// The lengths total 2 + 3 + 4 = 9 cycles, so cycle 12 is three cycles into a second pass.
		// There the looping entity shows frame 1 again.
		client.loopCycle = 12;
		assertEquals(8, looping.toggle(true).vertexX[0]);
		assertEquals(0, once.toggle(true).vertexX[0]);
	}

	@Test
	void projectileReachesItsTargetAtTheEndCycle() {
		ProjectileEntity projectile = new ProjectileEntity(0, 0, 20, 0, 0, 0, 0, 40, 0, 10, 0, 16);
		projectile.launch(100, (byte) 6, 300, 400, 0);
		projectile.advance(3, 3);
		assertEquals(1233, projectile.yaw);
		int rising = projectile.pitchAngle;
		// frame 1 moves the effect model 8 along x, doubled by its scale
		assertEquals(-16, projectile.toggle(true).vertexX[0]);
		projectile.advance(18, 3);
		// After 18 more cycles the position matches the values given to launch, within 1e-6.
		assertArrayEquals(new double[] {300, 400, 100}, new double[] {projectile.posX, projectile.posY, projectile.posZ}, 1e-6);
		assertTrue(rising > 1024 && projectile.pitchAngle < 512);
	}

	@Test
	void npcModelCarriesItsAnimationsAndEffect() {
		Player npc = new Player();
		assertFalse(npc.isVisible(1));
		npc.worldView = Scene.cache[0];
		assertTrue(npc.isVisible(1));
		Model plain = npc.toggle(true);
		assertEquals(64, npc.modelHeight);
		assertTrue(plain.singleTile);
		// frame 0 raises group 1 of the layers by 16, frame 1 moves the others 8 along x
		npc.primaryAnimation = 0;
		npc.secondaryAnimation = 1;
		Model animated = npc.toggle(true);
		// Frame 0 lifts part of the model by 16, so the height goes from 64 to 80.
		assertEquals(80, animated.height);
		assertEquals(-24, animated.vertexX[0]);
		npc.effectId = 0;
		npc.effectFrame = 0;
		npc.effectHeight = 100;
		// This producer is never passed to dispatch, yet its pixels are read below, so creating it
		// is what makes it the drawing target.
		PixelProducer producer = new PixelProducer(100, 5, 100, new Canvas());
		npc.dispatch(0, 0, 0, 400, 50, 50, 200, 10, 0);
		assertEquals(132, npc.limit);
		assertEquals(80, npc.modelHeight);
		assertNotEquals(0, producer.pixels[50 + 20 * 100]);
		npc.worldView = Scene.cache[1];
		assertFalse(npc.toggle(true).singleTile);
	}

	@Test
	void indexedEntityGivesTheGroupsSlotModel() {
		IndexedEntity entity = new IndexedEntity();
		entity.group = 0;
		entity.slot = 1;
		// Getting the same instance shows that the slot's model is returned without a copy.
		assertSame(Model.forId(1), entity.toggle(true));
	}
}
