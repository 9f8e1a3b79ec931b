/**
 * Forms a doubly linked list node with a long id, which unlink splices out of its neighbours when
 * it has a prev link.
 */
public class LinkedNode
{

	public long id;
	public LinkedNode next;
	LinkedNode prev;

	/**
	 * A node with no prev is left alone. Otherwise both neighbours are joined, and next and prev
	 * are cleared.
	 */
	public void unlink()
	{
		LinkedNode prev = this.prev;
		if(ListEntry.phase==0)
		if (prev == null)
		{
			return;
		} else
		{
			this.prev.next = next;
			next.prev = this.prev;
			next = null;
			prev = this;
		}
		prev.prev = null;
	}

	public static boolean lowMemory;
	public static boolean members;

}
