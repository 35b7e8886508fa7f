package com.ixsavio.utils;

/** Data container holding two objects */
public class Pair<F, S> {
	public F first;
	public S second;

	public Pair(F _first, S _second) {
		first = _first;
		second = _second;
	}
}
