/*
 * Parses a packed archive and serves its files by name. parseIndex reads two header sizes; when
 * they differ the whole blob is bzip2-decompressed and the index is read from the result,
 * otherwise each entry stays compressed on its own. The index gives each file a name hash, a size,
 * a compressed size and a running offset. readFile hashes the requested name the same way, then
 * copies or decompresses the matching entry. Failures are reported through signlink and rethrown
 * as a bare RuntimeException.
 */
import sign.signlink;

public final class FileArchive
{

    private int hashSeed;
    private int magic;
    private boolean loaded;
    private boolean ready;
    /**
     * Bytes that fileOffsets index into: the decompressed archive when compressed is true,
     * otherwise the raw input.
     */
    public byte[] data;
    public int count;
    public int[] fileHashes;
    public int[] fileSizes;
    public int[] compressedSizes;
    public int[] fileOffsets;
    /**
     * True means the whole archive was decompressed at load, so readFile copies entries raw
     * instead of decompressing each one.
     */
    private boolean compressed;
    private static String strings[];

    /**
     * A true flag makes construction fail after parsing, through the report-and-rethrow path
     * below.
     */
    public FileArchive(boolean flag, byte archiveData[])
    {
        hashSeed = 5;
        magic = 44885;
        loaded = true;
        ready = true;
        try
        {
            parseIndex(399, archiveData);
            if(flag)
                throw new NullPointerException();
        }
        catch(RuntimeException ex)
        {
            signlink.reporterror((new StringBuffer()).append(strings[1]).append(flag).append(strings[0]).append(archiveData).append(strings[0]).append(ex.toString()).toString());
            throw new RuntimeException();
        }
    }

    private void parseIndex(int i, byte archiveData[])
    {
        boolean flag = Buffer.loopFlag;
        try
        {
            Buffer buffer = new Buffer((byte) -103, archiveData);
            int size = buffer.readMedium();
            int compressedSize = buffer.readMedium();
            if(ListEntry.phase == 0)
            {
                if(compressedSize != size)
                {
                    byte decompressed[] = new byte[size];
                    // Decompression reads from offset 6, where the header ends, and fills exactly
                    // size bytes.
                    Bzip2Decoder.decompress(decompressed, size, archiveData, compressedSize, 6);
                    data = decompressed;
                    buffer = new Buffer((byte) -103, data);
                    compressed = true;
                    // With loopFlag set, data reverts to the raw input while the index below is
                    // still read from the decompressed buffer.
                    if(flag)
                    {
                        data = archiveData;
                        compressed = false;
                    }
                } else
                {
                    data = archiveData;
                    compressed = false;
                }
            } else
            {
                compressed = false;
            }
            count = buffer.readShort();
            fileHashes = new int[count];
            fileSizes = new int[count];
            compressedSizes = new int[count];
            fileOffsets = new int[count];
            // File data starts right after the index of count 10-byte entries; for example, count
            // 2 puts the first file at position + 20.
            int offset = buffer.position + count * 10;
            // The constructor passes 399, so this yields 0, and i is used afterwards only in the
            // error report.
            i = 43 / i;
            // with loopFlag set the first entry is read before the bound is checked
            for(int ii = 0; flag && ii == 0 || ii < count; ii++)
            {
                fileHashes[ii] = buffer.readInt();
                fileSizes[ii] = buffer.readMedium();
                compressedSizes[ii] = buffer.readMedium();
                fileOffsets[ii] = offset;
                // Offsets are running sums: an entry at P with compressed size 100 puts the next
                // entry at P + 100.
                offset += compressedSizes[ii];
            }

        }
        catch(RuntimeException ex)
        {
            signlink.reporterror((new StringBuffer()).append(strings[2]).append(i).append(strings[0]).append(archiveData).append(strings[0]).append(ex.toString()).toString());
            throw new RuntimeException();
        }
    }

    public byte[] readFile(String name, byte dest[])
    {
        boolean flag = Buffer.loopFlag;
        String upperName = name.toUpperCase();
        // Hash is hash*61 + char - 32 over the upper-cased name and wraps on int overflow: A (65)
        // gives 33, and AB gives 33*61 + 66 - 32 = 2047.
        int hash = 0;
        // with loopFlag set each loop runs its first pass before the bound is checked
        for(int j = 0; flag && j == 0 || j < upperName.length(); j++)
            hash = (hash * 61 + upperName.charAt(j)) - 32;

        // The first entry with a matching hash wins, so two names with the same hash always return
        // the earlier entry; no match returns null.
        for(int k = 0; flag && k == 0 || k < count; k++)
        {
            if(fileHashes[k] == hash)
            {
                if(ListEntry.phase == 0)
                {
                    if(dest == null)
                        dest = new byte[fileSizes[k]];
                    if(!compressed)
                    {
                        Bzip2Decoder.decompress(dest, fileSizes[k], data, compressedSizes[k], fileOffsets[k]);
                        if(!flag)
                            return dest;
                    }
                }
                // Reached when the whole archive was decompressed at load, so the entry's bytes
                // are copied straight from data.
                for(int l = 0; flag && l == 0 || l < fileSizes[k]; l++)
                    dest[l] = data[l + fileOffsets[k]];

                return dest;
            }
        }

        return null;
    }

    /**
     * Fills strings[0..2], the message parts joined into the error reports above.
     */
    static 
    {
        String strings[] = new String[3];
        String s;
        char chars[] = "".toCharArray();
        int j = chars.length;
        for (int k = 0; j > k; k++)
            chars[k] = (char) (chars[k] ^ (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 36 : 24 : 66 : 49 : 83));
        s = new String(chars).intern();
        strings[0] = s;
        chars = "".toCharArray();
        j = chars.length;
        for (int k = 0; j > k; k++)
            chars[k] = (char) (chars[k] ^ (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 36 : 24 : 66 : 49 : 83));
        s = new String(chars).intern();
        strings[1] = s;
        chars = "".toCharArray();
        j = chars.length;
        for (int k = 0; j > k; k++)
            chars[k] = (char) (chars[k] ^ (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 36 : 24 : 66 : 49 : 83));
        s = (new String(chars)).intern();
        strings[2] = s;
        FileArchive.strings = strings;
    }
}
