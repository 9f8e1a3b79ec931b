/**
 * Adds a second link pair so a node can sit in a second list. Its static phase is checked by other
 * classes before they do work.
 */
public class ListEntry extends LinkedNode
{

	public ListEntry nextEntry;
	ListEntry prevEntry;
	public static int counter;
	public static int phase;

	/**
	 * Joins the neighbouring entries, then clears both entry links. Nothing happens if prevEntry
	 * is null.
	 */
	public void detach()
	{
		ListEntry prev = prevEntry;
		if(phase==0)
		if (prev == null)
		{
			return;
		} else
		{
			prevEntry.nextEntry = nextEntry;
			nextEntry.prevEntry = prevEntry;
			nextEntry = null;
			prev = this;
		}
		prev.prevEntry = null;
	}

}
