/*
 * Loads a table of entry definitions from one archive file and flags the object definitions they
 * point at. loadEntries reads a leading count, fills the shared static entries array by passing
 * each record to readEntry, and for each enabled entry sets hasRotation on
 * ObjectDefinition.entries at that entry's index. readEntry parses one opcode-tagged record into
 * the instance fields until it reads a zero opcode. Both methods gate their work on
 * ListEntry.phase and Constants.sentinel. The file name and all messages come from the string
 * table built in the static initializer.
 */
import sign.signlink;

public class EntryDefinition
{

    public static int count;
    public static EntryDefinition entries[];
    /**
     * With phase 0 the method returns at once unless the sentinel is 0, and then it loads only
     * when i is negative. With any other phase, a negative sentinel alone starts the load.
     */
    public static void loadEntries(int i, FileArchive materials)
    {
        int phase = ListEntry.phase;
        int sentinel = Constants.sentinel;
        try
        {
            int gate = sentinel;
            if(phase == 0)
            {
                if(gate != 0)
                    return;
                gate = i;
            }
            if(gate < 0)
            {
                // The whole file is read into one Buffer: its first int is the record count, and
                // the records follow back to back.
                Buffer stream = new Buffer((byte) -103, materials.readFile(EntryDefinition.encodedStrings[2], null));
                int start = stream.readInt();
                if(phase == 0)
                {
                    count = start;
                    // An existing array is kept, so on a later run its length must be at least the
                    // new count, or entries[k] goes out of range.
                    if(entries == null)
                        entries = new EntryDefinition[count];
                    // Resetting start to 0 makes the loop cover every record. Under a nonzero
                    // phase, start keeps the int just read, no records are parsed, and only the
                    // enabled flags of entries already present are applied.
                    start = 0;
                }
                for(int k = start; k < count; k++)
                {
                    if(phase == 0)
                    {
                        // Existing objects are reused, so fields set by an earlier load stay
                        // unless the new record overwrites them.
                        if(entries[k] == null)
                            entries[k] = new EntryDefinition();
                        entries[k].readEntry(0, stream, k);
                    }
                    // index must be a valid position in ObjectDefinition.entries and that slot
                    // must hold an object; otherwise the loop throws and the catch reports it.
                    if(entries[k].enabled)
                        ObjectDefinition.entries[entries[k].index].hasRotation = true;
                }

                // A mismatch here means the records did not consume the file exactly. It is only
                // logged, and the loaded entries are kept.
                if(phase == 0)
                    if(stream.position != stream.payload.length)
                        System.out.println(EntryDefinition.encodedStrings[1]);
            }
        }
        catch(RuntimeException ex)
        {
            // The report joins i, the archive and the exception text with a separator. The
            // rethrown RuntimeException carries no cause or message.
            signlink.reporterror(new StringBuffer(encodedStrings[0]).append(i).append(encodedStrings[3]).append(materials).append(encodedStrings[3]).append(ex.toString()).toString());
            throw new RuntimeException();
        }
    }

    /**
     * Under phase 0 the first opcode is read from the stream, and a nonzero i only changes mode to
     * -247. Under any other phase, i itself serves as the first opcode.
     */
    public void readEntry(int i, Buffer stream, int id)
    {
        int phase = ListEntry.phase;
        int sentinel = Constants.sentinel;
        try
        {
            int opcode = i;
            if(phase == 0)
            {
                if(opcode != 0)
                    mode = -247;
                opcode = stream.readUnsignedByte();
            }
            while(true)
            {
                if(opcode == 0)
                    return;
                boolean known = true;
                if(opcode == 1)
                {
                    // Example: the bytes 01 00 00 00 2A 03 08 02 00 give index 42, lowBit 3 and
                    // highBit 8; then opcode 2 sets enabled and 0 ends the record.
                    index = stream.readInt();
                    lowBit = stream.readUnsignedByte();
                    highBit = stream.readUnsignedByte();
                }
                else if(opcode == 10)
                    name = stream.readString();
                else if(opcode == 2)
                    enabled = true;
                else if(opcode == 3)
                    group = stream.readUnsignedShort();
                else if(opcode == 4)
                    level = stream.readUnsignedShort();
                else if(opcode == 5)
                    visible = false;
                else
                    known = false;
                // Unknown opcodes are reported; a set sentinel reports every opcode
                if(!known || sentinel != 0)
                    System.out.println(new StringBuffer(encodedStrings[4]).append(opcode).toString());
                // Unknown opcodes consume no payload, so any bytes belonging to them are read as
                // the next opcodes.
                opcode = stream.readUnsignedByte();
            }
        }
        catch(RuntimeException ex)
        {
            // Besides i, the report names the stream and the record id, which is used only here.
            signlink.reporterror(new StringBuffer(encodedStrings[5]).append(i).append(encodedStrings[3]).append(stream).append(encodedStrings[3]).append(id).append(encodedStrings[3]).append(ex.toString()).toString());
            throw new RuntimeException();
        }
    }

    /**
     * These defaults stand when a record lacks the matching opcode: group -1 means no opcode 3 was
     * seen, and visible stays true unless opcode 5 appears.
     */
    public EntryDefinition()
    {
        enabled = false;
        mode = 3;
        group = -1;
        visible = true;
    }

    public String name;
    public int index;
    public boolean enabled;
    private int mode;
    /**
     * lowBit and highBit each come from one unsigned byte, so each ranges from 0 to 255.
     */
    public int lowBit;
    public int highBit;
    /**
     * group and level come from unsigned shorts, so they range from 0 to 65535, which puts group's
     * -1 default outside any value read.
     */
    public int group;
    public int level;
    public boolean visible;
    /**
     * Indices 0 and 5 prefix the error reports, 1 is the trailing-data message, 2 names the
     * archive file, 3 is the separator and 4 prefixes the opcode messages.
     */
    private static String encodedStrings[];

    // Decodes the XOR-masked string table
    static 
    {
        // Each character is XORed in place with a key picked by its position mod 5: 0 uses 13, 1
        // uses 20, 2 uses 95, 3 uses 90 and 4 uses 52, so the seventh character (position 6) uses
        // 20. Every block below applies this same mapping, with its cases in a different order.
        String strings[] = new String[6];
        char chars0[] = "".toCharArray();
        int len0=chars0.length,pos0=0;
        while((int)pos0<(int)len0){
        switch(pos0%5)
        {
        case 1:
        {
        chars0[pos0]=((char)(chars0[pos0]^20));
        break;
        }
        case 4:
        {
        chars0[pos0]=((char)(chars0[pos0]^52));
        break;
        }
        case 3:
        {
        chars0[pos0]=((char)(chars0[pos0]^90));
        break;
        }
        case 0:
        {
        chars0[pos0]=((char)(chars0[pos0]^13));
        break;
        }
        case 2:
        {
        // This case falls into the default, which only breaks, so it behaves as if it ended with a
        // break.
        chars0[pos0]=((char)(chars0[pos0]^95));
        }
        default:
        {
        break;
        }
        }
        pos0++;
        }
        strings[0]=new String(chars0).intern();
        char chars1[] = "".toCharArray();
        int len1=chars1.length,pos1=0;
        while((int)pos1<(int)len1){
        switch(pos1%5)
        {
        case 4:
        {
        chars1[pos1]=((char)(chars1[pos1]^52));
        break;
        }
        case 3:
        {
        chars1[pos1]=((char)(chars1[pos1]^90));
        break;
        }
        case 2:
        {
        chars1[pos1]=((char)(chars1[pos1]^95));
        break;
        }
        case 0:
        {
        chars1[pos1]=((char)(chars1[pos1]^13));
        break;
        }
        case 1:
        {
        chars1[pos1]=((char)(chars1[pos1]^20));
        }
        default:
        {
        break;
        }
        }
        pos1++;
        }
        strings[1]=new String(chars1).intern();
        char chars2[] = "".toCharArray();
        int len2=chars2.length,pos2=0;
        while((int)pos2<(int)len2){
        switch(pos2%5)
        {
        case 2:
        {
        chars2[pos2]=((char)(chars2[pos2]^95));
        break;
        }
        case 1:
        {
        chars2[pos2]=((char)(chars2[pos2]^20));
        break;
        }
        case 3:
        {
        chars2[pos2]=((char)(chars2[pos2]^90));
        break;
        }
        case 4:
        {
        chars2[pos2]=((char)(chars2[pos2]^52));
        break;
        }
        case 0:
        {
        chars2[pos2]=((char)(chars2[pos2]^13));
        }
        default:
        {
        break;
        }
        }
        pos2++;
        }
        strings[2]=new String(chars2).intern();
        char chars3[] = "".toCharArray();
        int len3=chars3.length,pos3=0;
        while((int)pos3<(int)len3){
        switch(pos3%5)
        {
        case 4:
        {
        chars3[pos3]=((char)(chars3[pos3]^52));
        break;
        }
        case 3:
        {
        chars3[pos3]=((char)(chars3[pos3]^90));
        break;
        }
        case 0:
        {
        chars3[pos3]=((char)(chars3[pos3]^13));
        break;
        }
        case 2:
        {
        chars3[pos3]=((char)(chars3[pos3]^95));
        break;
        }
        case 1:
        {
        chars3[pos3]=((char)(chars3[pos3]^20));
        }
        default:
        {
        break;
        }
        }
        pos3++;
        }
        strings[3]=new String(chars3).intern();
        char chars4[] = "".toCharArray();
        int len4=chars4.length,pos4=0;
        while((int)pos4<(int)len4){
        switch(pos4%5)
        {
        case 1:
        {
        chars4[pos4]=((char)(chars4[pos4]^20));
        break;
        }
        case 0:
        {
        chars4[pos4]=((char)(chars4[pos4]^13));
        break;
        }
        case 4:
        {
        chars4[pos4]=((char)(chars4[pos4]^52));
        break;
        }
        case 3:
        {
        chars4[pos4]=((char)(chars4[pos4]^90));
        break;
        }
        case 2:
        {
        chars4[pos4]=((char)(chars4[pos4]^95));
        }
        default:
        {
        break;
        }
        }
        pos4++;
        }
        strings[4]=new String(chars4).intern();
        char chars5[] = "".toCharArray();
        int len5=chars5.length,pos5=0;
        while((int)pos5<(int)len5){
        switch(pos5%5)
        {
        case 1:
        {
        chars5[pos5]=((char)(chars5[pos5]^20));
        break;
        }
        case 4:
        {
        chars5[pos5]=((char)(chars5[pos5]^52));
        break;
        }
        case 0:
        {
        chars5[pos5]=((char)(chars5[pos5]^13));
        break;
        }
        case 3:
        {
        chars5[pos5]=((char)(chars5[pos5]^90));
        break;
        }
        case 2:
        {
        chars5[pos5]=((char)(chars5[pos5]^95));
        }
        default:
        {
        break;
        }
        }
        pos5++;
        }
        strings[5]=new String(chars5).intern();
        // The table is assigned only after all six strings are filled in.
        encodedStrings=strings;
    }
}
