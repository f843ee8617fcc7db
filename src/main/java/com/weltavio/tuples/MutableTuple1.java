/*
 * Single mutable, serializable value holder whose equality and hash follow the wrapped value, with
 * null equal only to null.
 */
package com.weltavio.tuples;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public final class MutableTuple1<T> implements Serializable {
	public T val;

	public MutableTuple1(T val) {
		this.val = val;
	}

	@Override
	public String toString() {
		// Prints the value in parentheses after '@', e.g. "@(5)".
		return '@' + "(" + val + ")";
	}

	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof MutableTuple1)) return false;

		MutableTuple1 tuple = (MutableTuple1) o;

		if(val != null ? !val.equals(tuple.val) : tuple.val != null) return false;

		return true;
	}

	public int hashCode() {
		return (val != null ? val.hashCode() : 0);
	}

}
