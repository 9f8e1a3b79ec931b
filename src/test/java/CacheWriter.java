/*
 * Writes values into one growing byte stream through chained calls, then packs named files into an
 * archive. The archive holds a two-byte file count, then for each file a name hash with its
 * unpacked and stored sizes, then the file bodies. A header giving the unpacked and packed sizes
 * of the whole content comes first.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

// Builds cache data for the tests: big-endian values, bzip2 streams and archives.
final class CacheWriter {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	CacheWriter bytes(int... values) {
		for (int value : values)
			out.write(value);
		return this;
	}

	CacheWriter shorts(int... values) {
		for (int value : values)
			bytes(value >> 8, value);
		return this;
	}

	CacheWriter medium(int value) {
		return bytes(value >> 16, value >> 8, value);
	}

	CacheWriter ints(int... values) {
		for (int value : values)
			bytes(value >> 24, value >> 16, value >> 8, value);
		return this;
	}

	CacheWriter string(String text) {
		out.writeBytes(text.getBytes());
		return bytes(10);
	}

	CacheWriter raw(byte[] data) {
		out.writeBytes(data);
		return this;
	}

	byte[] toArray() {
		return out.toByteArray();
	}

	// bzip2 at block size 1, less the 4-byte header that FileArchive does not read
	static byte[] bzip2(byte[] data) throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream stream = new BZip2CompressorOutputStream(packed, 1)) {
			stream.write(data);
		}
		byte[] whole = packed.toByteArray();
		return java.util.Arrays.copyOfRange(whole, 4, whole.length);
	}

	// an archive of the named files, compressed whole or each file compressed
	static byte[] archive(boolean whole, String[] names, byte[]... files) throws IOException {
		CacheWriter index = new CacheWriter().shorts(names.length);
		CacheWriter body = new CacheWriter();
		for (int i = 0; i < names.length; i++) {
			int hash = 0;
			for (char c : names[i].toUpperCase().toCharArray())
				hash = hash * 61 + c - 32;
			byte[] stored = whole ? files[i] : bzip2(files[i]);
			index.ints(hash).medium(files[i].length).medium(stored.length);
			body.raw(stored);
		}
		byte[] content = index.raw(body.toArray()).toArray();
		// When whole is set, the files go in as they are and the whole content is compressed.
		// Otherwise each file is compressed and the content is not, so the two header sizes are
		// equal.
		byte[] packed = whole ? bzip2(content) : content;
		return new CacheWriter().medium(content.length).medium(packed.length).raw(packed).toArray();
	}
}
