public class ListEntry extends LinkedNode
{

	public ListEntry next2;
	ListEntry prev2;
	public static int counter;
	public static int phase;

	public void detach()
	{
		ListEntry prev = prev2;
		if(phase==0)
		if (prev == null)
		{
			return;
		} else
		{
			prev2.next2 = next2;
			next2.prev2 = prev2;
			next2 = null;
			prev = this;
		}
		prev.prev2 = null;
	}

}
