/*
 * Starts the whole client through main with "cache" as its only argument, then checks the
 * definition counts and cache sizes that were loaded, the five config values, and that the window
 * is shown with a 765 by 503 pixel producer.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startLoadsTheShippedCacheOpensTheWindowAndRunsTheLoop() throws Exception {
		client.main(new String[] {"cache"});
		client game = AnimatedEntity.clientRef;
		assertArrayEquals(new int[] {5, 2, 3, 3, 2, 1, 3, 2, 1}, new int[] {ObjectDefinition.count, EntryDefinition.count,
				Model.cache.length, Texture.frames.length, Constants.cache.length, Animation.cache.length,
				Frame2.cache.length, Scene.cache.length, ModelGroup.cache.length});
		assertEquals(5, game.configValues.length);
		assertTrue(game.frame.isShowing());
		assertArrayEquals(new int[] {765, 503}, new int[] {game.producer.width, game.producer.height});
		int cycle = client.loopCycle;
		// The test thread only sleeps, so a growing loopCycle and any nonzero pixel show that the
		// loop runs and draws on its own.
		Thread.sleep(500);
		assertTrue(client.loopCycle > cycle);
		assertTrue(java.util.Arrays.stream(game.producer.pixels).anyMatch(pixel -> pixel != 0));
	}
}
