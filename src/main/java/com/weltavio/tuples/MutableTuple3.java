/*
 * Mutable, serializable triple that equals another MutableTuple3, or a Tuple3 read through its _0,
 * _1 and _2 fields, when all components match. It hashes exactly as Tuple3 does.
 */
package com.weltavio.tuples;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public final class MutableTuple3<T0, T1, T2> implements Serializable {
	private static final long serialVersionUID = -7863643420302486454L;

	public T0 val0;
	public T1 val1;
	public T2 val2;

	public MutableTuple3() {
	}

	public MutableTuple3(T0 val0, T1 val1, T2 val2) {
		this.val0 = val0;
		this.val1 = val1;
		this.val2 = val2;
	}

	@Override
	public String toString() {
		return '@' + "(" + val0 + ", " + val1 + ", " + val2 + ")";
	}

	public boolean equals(Object o) {
		if(this == o) return true;
		if(o instanceof MutableTuple3) {
			MutableTuple3 tuple = (MutableTuple3) o;
			if(val0 != null ? !val0.equals(tuple.val0) : tuple.val0 != null) return false;
			if(val1 != null ? !val1.equals(tuple.val1) : tuple.val1 != null) return false;
			// The negated mismatch test returns true only when the third components are both null
			// or equal.
			return !(val2 != null ? !val2.equals(tuple.val2) : tuple.val2 != null);

		} else if(o instanceof Tuple3) {
			Tuple3 tuple = (Tuple3) o;
			if(val0 != null ? !val0.equals(tuple._0) : tuple._0 != null) return false;
			if(val1 != null ? !val1.equals(tuple._1) : tuple._1 != null) return false;
			return !(val2 != null ? !val2.equals(tuple._2) : tuple._2 != null);

		}
		return false;
	}

	public int hashCode() {
		// Folds the three hashes as ((h0 * 31) + h1) * 31 + h2, with null as 0; hashes 1, 2, 3
		// give (31 + 2) * 31 + 3 = 1026.
		return ((val0 != null ? val0.hashCode() : 0) * 31 + (val1 != null ? val1.hashCode() : 0)) * 31 + (val2 != null ? val2.hashCode() : 0);
	}

}
