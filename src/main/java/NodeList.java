/*
 * Keeps entries in a circular doubly linked ring around a sentinel head, which links to itself
 * when the list is empty. insertBefore adds at the tail and removeFirst takes from the front.
 * first and nextNode walk the ring through one shared cursor, so only one walk per list can run at
 * a time. Most linking steps run only while ListEntry.phase is 0.
 */
import sign.signlink;

public final class NodeList {

	private boolean flag;
	private int limit;
	public ListEntry head;
	private ListEntry cursor;
	private static String strings[];
	
	static {
		String strings[] = new String[3];
		String s;
		char chars[] = "".toCharArray();
		int j = chars.length;
		for (int k = 0; j > k; k++) {
			int l = ((int) chars[k]) ^ (k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 115 : 84 : 109 : 83 : 25);
			chars[k] = (char) l;
		}
		s = (new String(chars)).intern();
		strings[0] = s;
		chars = "".toCharArray();
		j = chars.length;
		for (int l = 0; j > l; l++) {
			int i1 = ((int) chars[l]) ^ (l % 5 != 0 ? l % 5 != 1 ? l % 5 != 2 ? l % 5 != 3 ? 115 : 84 : 109 : 83 : 25);
			chars[l] = (char) i1;
		}
		s = (new String(chars)).intern();
		strings[1] = s;
		chars = "".toCharArray();
		j = chars.length;
		for (int i1 = 0; j > i1; i1++) {
			int j1 = ((int) chars[i1]) ^ (i1 % 5 != 0 ? i1 % 5 != 1 ? i1 % 5 != 2 ? i1 % 5 != 3 ? 115 : 84 : 109 : 83 : 25);
			chars[i1] = (char) j1;
		}
		s = (new String(chars)).intern();
		strings[2] = s;
		NodeList.strings = strings;
	}
	

	/**
	 * With busyWait set, the empty loop spins until i overflows past Integer.MAX_VALUE, about 2.1
	 * billion steps.
	 */
	public NodeList(boolean busyWait) {
		flag = false;
		limit = 6;
		head = new ListEntry();
		try {
			head.nextEntry = head;
			if (busyWait)
				for (int i = 1; i > 0; i++);
			head.prevEntry = head;
		} catch (RuntimeException ex) {
			signlink.reporterror((new StringBuffer()).append(strings[2]).append(
					busyWait).append(strings[1]).append(ex.toString())
					.toString());
			throw new RuntimeException();
		}
	}

	/**
	 * Links the node just before head, which is the tail: with head and A linked, inserting B
	 * gives head, A, B.
	 */
	public void insertBefore(ListEntry node) {
		if (ListEntry.phase == 0) {
			// A set prevEntry marks a node that is already linked, so it is detached before being
			// relinked.
			if (node.prevEntry != null) {
				node.detach();
			}
			node.prevEntry = head.prevEntry;
			node.nextEntry = head;
			node.prevEntry.nextEntry = node;
			node.nextEntry.prevEntry = node;
		} else {
			node.prevEntry.prevEntry = node;
		}
	}

	public ListEntry removeFirst() {
		ListEntry node = head.nextEntry;
		if (ListEntry.phase == 0) {
			if (node == head)
				return null;
			node.detach();
		}
		return node;
	}

	public ListEntry first() {
		ListEntry node = head.nextEntry;
		if (ListEntry.phase == 0) {
			if (node == head) {
				cursor = null;
				return null;
			}
			// The cursor already points past the returned node and is ready for nextNode.
			cursor = node.nextEntry;
		}
		return node;
	}

	public ListEntry nextNode(int i) {
		try {
			// Call first before this: a null cursor fails on node.nextEntry and goes to the report
			// path, so stop once either method returns null.
			ListEntry node = cursor;
			if (ListEntry.phase == 0) {
				if (node == head) {
					cursor = null;
					return null;
				}
				cursor = node.nextEntry;
			}
			if (i == 0)
				return node;
			if (ListEntry.phase == 0)
				flag = !flag;
			return node;
		} catch (RuntimeException ex) {
			signlink.reporterror((new StringBuffer()).append(strings[0])
					.append(i).append(strings[1]).append(
							ex.toString()).toString());
			throw new RuntimeException();
		}
	}

	public int size() {
		int i = 0;
		// a non-zero counter forces the first entry to be counted before the head check
		for (ListEntry node = head.nextEntry; ListEntry.counter != 0 && i == 0
				|| node != head; node = node.nextEntry)
			i++;

		return i;
	}
}
