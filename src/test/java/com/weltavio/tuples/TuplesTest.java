/*
 * Checks that the fixed and mutable tuple kinds of one arity are interchangeable as values. They
 * are equal across kinds, with equal hashes so that a HashSet finds one by the other. Equality
 * follows later changes to a mutable's public fields, and the printed forms differ only by a
 * leading "@" on mutable ones.
 */
package com.weltavio.tuples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TuplesTest {
	@Test
	public void pairsOfEitherKindAreEqualWithEqualHashes() {
		Tuple2<Integer, String> fixed = new Tuple2<Integer, String>(1, "a");
		MutableTuple2<Integer, String> mutable = new MutableTuple2<Integer, String>(1, "a");
		assertTrue(fixed.equals(mutable));
		assertTrue(mutable.equals(fixed));
		assertEquals(fixed.hashCode(), mutable.hashCode());
		Set<Object> keys = new HashSet<Object>();
		keys.add(fixed);
		assertTrue(keys.contains(mutable));
		// val1 is the second value. The fields are numbered from 0, just as val2 on the triple
		// below is its third.
		mutable.val1 = "b";
		assertFalse(fixed.equals(mutable));
	}

	@Test
	public void triplesOfEitherKindAreEqualWithEqualHashes() {
		Tuple3<Integer, String, Long> fixed = new Tuple3<Integer, String, Long>(1, "a", 2L);
		MutableTuple3<Integer, String, Long> mutable = new MutableTuple3<Integer, String, Long>(1, "a", 2L);
		assertTrue(fixed.equals(mutable));
		assertTrue(mutable.equals(fixed));
		assertEquals(fixed.hashCode(), mutable.hashCode());
		mutable.val2 = 3L;
		assertFalse(mutable.equals(fixed));
	}

	@Test
	public void nullsCompareAndHashAsZero() {
		assertEquals(new Tuple2<Object, Integer>(null, 5), new MutableTuple2<Object, Integer>(null, 5));
		assertEquals(5, new Tuple2<Object, Integer>(null, 5).hashCode());
		// With null hashing as 0, both figures fit a fold that multiplies by 31: 31 × 0 + 5 = 5,
		// and 31 × (31 × 1 + 0) + 2 = 963.
		assertEquals(963, new Tuple3<Integer, Object, Integer>(1, null, 2).hashCode());
		assertNotEquals(new Tuple2<Object, Integer>(null, 5), new Tuple2<Object, Integer>(5, null));
		assertEquals(new MutableTuple1<Object>(null), new MutableTuple1<Object>(null));
		assertEquals(0, new MutableTuple1<Object>(null).hashCode());
	}

	@Test
	public void mutableKindsPrintWithAnAt() {
		assertEquals("(1, a)", new Tuple2<Integer, String>(1, "a").toString());
		assertEquals("@(1, a)", new MutableTuple2<Integer, String>(1, "a").toString());
		assertEquals("(1, null, 2)", new Tuple3<Integer, Object, Integer>(1, null, 2).toString());
		assertEquals("@(x)", new MutableTuple1<String>("x").toString());
	}
}
