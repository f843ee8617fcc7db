/*
 * Immutable, serializable pair whose equals accepts another Tuple2 or a MutableTuple2 with equal
 * components, so equality holds in both directions with MutableTuple2.equals.
 */
package com.weltavio.tuples;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public final class Tuple2<T0, T1> implements Serializable {
	private static final long serialVersionUID = -2402559435265512425L;

	public final T0 val0;
	public final T1 val1;

	public Tuple2(T0 val0, T1 val1) {
		this.val0 = val0;
		this.val1 = val1;
	}

	@Override
	public String toString() {
		// Has no '@' prefix, unlike MutableTuple2, so ("a", 1) prints "(a, 1)" while the mutable
		// form prints "@(a, 1)".
		return "(" + val0 + ", " + val1 + ")";
	}

	public boolean equals(Object o) {
		if(this == o) return true;
		if(o instanceof Tuple2) {
			Tuple2 tuple = (Tuple2) o;

			if(val0 != null ? !val0.equals(tuple.val0) : tuple.val0 != null) return false;
			if(val1 != null ? !val1.equals(tuple.val1) : tuple.val1 != null) return false;

			return true;
		} else if(o instanceof MutableTuple2) {
			MutableTuple2 tuple = (MutableTuple2) o;

			if(val0 != null ? !val0.equals(tuple.val0) : tuple.val0 != null) return false;
			if(val1 != null ? !val1.equals(tuple.val1) : tuple.val1 != null) return false;

			return true;
		}
		return false;
	}

	public int hashCode() {
		// Same formula as MutableTuple2.hashCode, which objects of the two kinds need because they
		// can be equal to each other.
		return (val0 != null ? val0.hashCode() : 0) * 31 + (val1 != null ? val1.hashCode() : 0);
	}

}
