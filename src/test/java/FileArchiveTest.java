/*
 * Checks that files are found by name in archives compressed both whole and file by file, that
 * lookups ignore case, and that an unknown name gives null.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class FileArchiveTest {

	@Test
	void readsEachFileByNameFromBothKindsOfArchive() throws IOException {
		// more than two 100,000-byte blocks, with runs short and long for the run-length step
		byte[] large = new byte[250000];
		// The fixed seed gives the same data on every run.
		new Random(1).nextBytes(large);
		Arrays.fill(large, 1000, 1600, (byte) 7);
		for (int i = 2000; i < 3000; i++)
			large[i] = (byte) (i / 5);
		byte[] small = new byte[] {1, 2, 3};
		for (boolean whole : new boolean[] {false, true}) {
			FileArchive archive = new FileArchive(false, CacheWriter.archive(whole, new String[] {"", "large"}, small, large));
			assertArrayEquals(small, archive.readFile("", null));
			// The file is stored as "large" but asked for as "Large"; this works because names are
			// hashed upper-case.
			assertArrayEquals(large, archive.readFile("Large", null));
			assertNull(archive.readFile("missing", null));
		}
	}
}
