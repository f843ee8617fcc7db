package com.weltavio.collections.query.iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterable over the elements of the first iterable that also occur in the second one.
 *
 * @param <T> the type of elements returned by the iterator
 *
 * @see java.lang.Iterable
 */
public class IntersectIterable<T> implements Iterable<T> {
	private final Iterable<T> first;
	private final Iterable<T> second;

	/**
	 * Sole constructor.
	 *
	 * @param first  the first iterable
	 * @param second the second iterable
	 */
	public IntersectIterable(Iterable<T> first, Iterable<T> second) {
		this.first = first;
		this.second = second;
	}

	public Iterator<T> iterator() {

		return new ReadOnlyIterator<T>() {
			List<T> items;
			Iterator<T> firstI = first.iterator();
			Iterator<T> secondI = second.iterator();
			private T element;

			void put(T o) {
				if(items == null) {
					items = new ArrayList<T>();
				}
				items.add(o);
			}

			boolean remove(T o) {
				return items != null && items.remove(o);
			}


			// Does the advancing: scans first, reads second only until a match and buffers skipped
			// values; next only returns what the last call found.
			public boolean hasNext() {
				while(firstI.hasNext()) {
					T o = firstI.next();
					while(secondI != null) {
						if(secondI.hasNext()) {
							T o1 = secondI.next();
							if(o == o1 || (o != null && o.equals(o1))) {
								element = o;
								return true;
							} else {
								put(o1);
							}
						} else {
							// Second is read through once; after that only the buffer is
							// consulted.
							secondI = null;
						}
					}
					// Removing makes each buffered value match at most one element of first.
					if(remove(o)) {
						element = o;
						return true;
					}
				}
				return false;
			}

			public T next() {
				return element;
			}
		};
	}
}
