/*
 * Checks NodeList as a queue: entries are appended with insertBefore, read in order through first
 * and nextNode, counted with size, removed from the middle with detach, and drained with
 * removeFirst until it gives null; the second test links three LinkedNodes by hand and checks that
 * unlink joins them.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NodeListTest {

	@Test
	void queuesWalksCountsAndDetaches() {
		NodeList list = new NodeList(false);
		ListEntry a = new ListEntry();
		ListEntry b = new ListEntry();
		ListEntry c = new ListEntry();
		list.insertBefore(a);
		list.insertBefore(b);
		list.insertBefore(c);
		assertEquals(3, list.size());
		assertSame(a, list.first());
		// first is called before nextNode here, and each later nextNode(0) is expected to give the
		// following entry, then null once c is passed.
		assertSame(b, list.nextNode(0));
		assertSame(c, list.nextNode(0));
		assertNull(list.nextNode(0));
		b.detach();
		assertEquals(2, list.size());
		// appending a queued node moves it to the end
		list.insertBefore(a);
		assertSame(c, list.removeFirst());
		assertSame(a, list.removeFirst());
		assertNull(list.removeFirst());
		assertEquals(0, list.size());
	}

	@Test
	void unlinkJoinsTheNeighbours() {
		LinkedNode first = new LinkedNode();
		LinkedNode middle = new LinkedNode();
		LinkedNode last = new LinkedNode();
		first.next = middle;
		middle.prev = first;
		middle.next = last;
		last.prev = middle;
		middle.unlink();
		assertSame(last, first.next);
		assertSame(first, last.prev);
		assertNull(middle.next);
		assertNull(middle.prev);
	}
}
