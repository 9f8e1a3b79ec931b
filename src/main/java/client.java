/*
 * Starts the program: it opens the window, loads every definition from the config and entries
 * archives, and then starts the loop thread. Each cycle of that thread turns one animated object
 * and draws it.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class client extends GameApplet {

	public static int loopCycle;
	public static int[] bitMasks = new int[32];
	public int[] configValues;
	private AnimatedEntity scenery;

	static {
		for (int i = 0; i < bitMasks.length; i++)
			bitMasks[i] = (int) ((2L << i) - 1);
	}

	// the program's start; the first argument names the cache folder
	public static void main(String[] args) throws IOException {
		client game = new client();
		AnimatedEntity.clientRef = game;
		game.initFrame(765, 503);
		client.loadCache(args.length > 0 ? args[0] : "cache");
		// This is sized from ObjectDefinition.count, so it must come after loadCache.
		game.configValues = new int[ObjectDefinition.count];
		game.scenery = new AnimatedEntity(0, 0, false, 128, 128, 0, 0, true, 0, 0);
		new Thread(game).start();
	}

	// ObjectDefinition and EntryDefinition both read the file named "", each from its own archive
	public static void loadCache(String folder) throws IOException {
		FileArchive config = new FileArchive(false, Files.readAllBytes(Paths.get(folder, "config")));
		FileArchive entries = new FileArchive(false, Files.readAllBytes(Paths.get(folder, "entries")));
		ObjectDefinition.load(-1, config);
		EntryDefinition.loadEntries(-1, entries);
		Model.load(config);
		Texture.load(config);
		// Constants loads before Animation, because Animation's decode indexes Constants.cache.
		Constants.load(config);
		Animation.load(config);
		Frame2.load(config);
		Scene.load(config);
		ModelGroup.load(config);
	}

	// one animated object turning in the middle of the window
	void processCycle() {
		loopCycle++;
		Arrays.fill(this.producer.pixels, 0);
		// Yaw grows by 8 each cycle and wraps at 2048, one full turn every 256 cycles. 382, 251 is
		// the middle of the 765 by 503 window, using integer halves.
		this.scenery.dispatch(loopCycle * 8 & 0x7ff, 0, 0, 400, 382, 251, 512, 50, 0);
	}
}
