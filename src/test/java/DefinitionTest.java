/*
 * Checks ObjectDefinition and EntryDefinition loading from archives built by CacheWriter. The
 * settings archive is compressed whole and the entries archive file by file, so both archive
 * layouts are read. The second test checks that loading is skipped while Constants.sentinel is
 * non-zero.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class DefinitionTest {

	@Test
	void loadsSettingsThenMarksTheOnesThatEntriesFlag() throws IOException {
		byte[] settings = new CacheWriter().shorts(3)
				.bytes(1, 2, 2, 3, 3, 4, 5).shorts(9).bytes(6, 7, -5, 8, 10).string("lamp").bytes(11, 12, 7, 13, 14, 0)
				.bytes(0)
				.bytes(3, 0).toArray();
		ObjectDefinition.load(-1, new FileArchive(false, CacheWriter.archive(true, new String[] {""}, settings)));
		assertEquals(3, ObjectDefinition.count);
		ObjectDefinition first = ObjectDefinition.entries[0];
		assertArrayEquals(new int[] {2, 3, 9, -5, 2, 7}, new int[] {first.width, first.height, first.modelId, first.ambient, first.rotation, first.mapIcon});
		assertEquals("lamp", first.name);
		assertTrue(first.hasIds && first.solid && first.hasRotation);
		assertFalse(first.visible || first.interactive);
		assertEquals(2, ObjectDefinition.idCount);
		assertEquals(2, ObjectDefinition.ids[1]);

		byte[] entries = new CacheWriter().ints(2)
				.bytes(1).ints(1).bytes(0, 3, 2, 10).string("door").bytes(3).shorts(4).bytes(4).shorts(5).bytes(5, 0)
				.bytes(1).ints(2).bytes(0, 0, 0).toArray();
		EntryDefinition.loadEntries(-1, new FileArchive(false, CacheWriter.archive(false, new String[] {""}, entries)));
		// Loading the entries sets rotation on object 1 and leaves object 2 without it.
		assertTrue(ObjectDefinition.entries[1].hasRotation);
		assertFalse(ObjectDefinition.entries[2].hasRotation);
		EntryDefinition door = EntryDefinition.entries[0];
		assertArrayEquals(new int[] {1, 0, 3, 4, 5}, new int[] {door.index, door.lowBit, door.highBit, door.group, door.level});
		assertEquals("door", door.name);
		assertFalse(door.visible);
	}

	@Test
	void entriesLoadOnlyWhileTheSentinelIsClear() {
		// Cleared first, so that the null check below shows nothing was loaded.
		EntryDefinition.entries = null;
		Constants.sentinel = 1;
		try {
			// The archive is null, so the call has to return before it reads anything.
			EntryDefinition.loadEntries(-1, null);
			assertNull(EntryDefinition.entries);
		} finally {
			// The sentinel is static and shared across tests, so it is reset even when an
			// assertion fails.
			Constants.sentinel = 0;
		}
	}
}
