/**
 * Holds a position, a Controller item with its count, and a byte of flags.
 */
public final class Slot
{

	int x;
	int y;
	int z;
	public Controller item;
	public int count;
	byte flags;
}
