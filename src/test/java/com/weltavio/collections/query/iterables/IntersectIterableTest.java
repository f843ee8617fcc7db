/*
 * Pins down IntersectIterable's results by draining each one into a list with collect. The result
 * keeps the elements of the first sequence that also occur in the second, in the first's order.
 * Each element of the second is matched at most once, nulls and mixed types are compared by
 * equality, and remove is refused.
 */
package com.weltavio.collections.query.iterables;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class IntersectIterableTest {
	private static <T> List<T> collect(Iterable<T> iterable) {
		List<T> out = new ArrayList<T>();
		for (T t : iterable)
			out.add(t);
		return out;
	}

	@Test
	public void keepsTheCommonElementsInTheFirstsOrder() {
		assertEquals(Arrays.asList(4, 2, 3),
				collect(new IntersectIterable<Integer>(Arrays.asList(4, 1, 2, 3), Arrays.asList(3, 2, 5, 4))));
	}

	@Test
	public void aValueOfTheSecondIsMatchedOnce() {
		// The first "b" uses up the only "b" of the second, so the second "b" finds no match and
		// is dropped.
		assertEquals(Arrays.asList("b"),
				collect(new IntersectIterable<String>(Arrays.asList("a", "b", "b"), Arrays.asList("c", "b"))));
		assertEquals(Arrays.asList("b", "b"),
				collect(new IntersectIterable<String>(Arrays.asList("b", "b"), Arrays.asList("b", "b"))));
		// Each value occurs as often on both sides here, so every element of the first is kept, in
		// its order.
		assertEquals(Arrays.asList(1, 2, 2),
				collect(new IntersectIterable<Integer>(Arrays.asList(1, 2, 2), Arrays.asList(2, 2, 1))));
	}

	@Test
	public void nullsAndMixedTypesAreMatchedToo() {
		assertEquals(Arrays.asList(1, null),
				collect(new IntersectIterable<Integer>(Arrays.asList(1, null), Arrays.asList(2, null, 1))));
		assertEquals(Arrays.<Object>asList(1, "a"),
				collect(new IntersectIterable<Object>(Arrays.<Object>asList(1, "a"), Arrays.<Object>asList(2, "a", 1))));
	}

	@Test
	public void nothingInCommonGivesNothing() {
		assertEquals(Arrays.asList(),
				collect(new IntersectIterable<Integer>(Arrays.asList(1, 2), Arrays.asList(3))));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void removeIsRefused() {
		Iterator<Integer> it = new IntersectIterable<Integer>(Arrays.asList(1), Arrays.asList(1)).iterator();
		it.hasNext();
		it.remove();
	}
}
