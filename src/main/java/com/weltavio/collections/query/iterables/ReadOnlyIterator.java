/*
 * Base for iterators whose subclasses supply hasNext and next, and remove is final, so no subclass
 * can make it remove elements.
 */
package com.weltavio.collections.query.iterables;

import java.util.Iterator;

/**
 * Iterator whose elements can only be read: remove() is refused.
 *
 * @param <T> the type of elements returned by the iterator
 */
public abstract class ReadOnlyIterator<T> implements Iterator<T> {
	public final void remove() {
		throw new UnsupportedOperationException("read-only iterator");
	}
}
