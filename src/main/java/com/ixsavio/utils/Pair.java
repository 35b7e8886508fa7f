package com.ixsavio.utils;

/** Data container holding two objects */
public class Pair {
	/**
	 * Untyped fields; callers must cast each value back to its type.
	 */
	public Object first;
	public Object second;

	public Pair(Object _first, Object _second) {
		first = _first;
		second = _second;
	}
}
