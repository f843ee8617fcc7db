/*
 * Immutable, serializable triple stored in _0, _1 and _2. Its equals accepts another Tuple3, or a
 * MutableTuple3 compared through val0, val1 and val2, mirroring MutableTuple3.equals so equality
 * holds both ways.
 */
package com.weltavio.tuples;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public final class Tuple3<T0, T1, T2> implements Serializable {
	private static final long serialVersionUID = -7863643420302486454L;

	public final T0 _0;
	public final T1 _1;
	public final T2 _2;

	public Tuple3(T0 value0, T1 value1, T2 value2) {
		this._0 = value0;
		this._1 = value1;
		this._2 = value2;
	}

	@Override
	public String toString() {
		// Prints without the '@' that MutableTuple3 adds, e.g. "(1, 2, 3)".
		return "(" + _0 + ", " + _1 + ", " + _2 + ")";
	}

	public boolean equals(Object o) {
		if(this == o) return true;
		if(o instanceof Tuple3) {
			Tuple3 tuple = (Tuple3) o;

			if(_0 != null ? !_0.equals(tuple._0) : tuple._0 != null) return false;
			if(_1 != null ? !_1.equals(tuple._1) : tuple._1 != null) return false;
			return !(_2 != null ? !_2.equals(tuple._2) : tuple._2 != null);
		} else if(o instanceof MutableTuple3) {
			MutableTuple3 tuple = (MutableTuple3) o;

			if(_0 != null ? !_0.equals(tuple.val0) : tuple.val0 != null) return false;
			if(_1 != null ? !_1.equals(tuple.val1) : tuple.val1 != null) return false;
			return !(_2 != null ? !_2.equals(tuple.val2) : tuple.val2 != null);
		}
		return false;
	}

	public int hashCode() {
		// Same fold as MutableTuple3.hashCode, ((h0 * 31) + h1) * 31 + h2 with null as 0, so a
		// Tuple3 and an equal MutableTuple3 hash alike.
		return ((_0 != null ? _0.hashCode() : 0) * 31 + (_1 != null ? _1.hashCode() : 0)) * 31 + (_2 != null ? _2.hashCode() : 0);
	}

}
