/*
 * Mutable, serializable pair. Its equals also accepts a Tuple2 with equal components, and its
 * hashCode uses Tuple2's formula, so equal pairs of either kind hash alike.
 */
package com.weltavio.tuples;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public final class MutableTuple2<T0, T1> implements Serializable {
	private static final long serialVersionUID = 8934683770130494110L;

	public T0 val0;
	public T1 val1;

	public MutableTuple2() {
	}

	public MutableTuple2(T0 val0, T1 val1) {
		this.val0 = val0;
		this.val1 = val1;
	}

	@Override
	public String toString() {
		return '@' + "(" + val0 + ", " + val1 + ")";
	}

	public boolean equals(Object o) {
		if(this == o) return true;
		if(o instanceof MutableTuple2) {
			MutableTuple2 tuple = (MutableTuple2) o;

			if(val0 != null ? !val0.equals(tuple.val0) : tuple.val0 != null) return false;
			if(val1 != null ? !val1.equals(tuple.val1) : tuple.val1 != null) return false;

			return true;
		} else if(o instanceof Tuple2) {
			Tuple2 tuple = (Tuple2) o;

			if(val0 != null ? !val0.equals(tuple.val0) : tuple.val0 != null) return false;
			if(val1 != null ? !val1.equals(tuple.val1) : tuple.val1 != null) return false;

			return true;
		}
		return false;
	}

	public int hashCode() {
		// The first component's hash times 31 plus the second's, with null counting as 0; hashes 1
		// and 2 give 33. The public fields are mutable, so changing them after the tuple is stored
		// in a hash set changes its hash.
		return (val0 != null ? val0.hashCode() : 0) * 31 + (val1 != null ? val1.hashCode() : 0);
	}

}
