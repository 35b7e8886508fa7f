package com.ixsavio.operationlib.sequence;

/** An event of a sequence */
public abstract class Event {

	public abstract void step();

	public abstract boolean finished();

	/** Clean unused resources */
	public void clear() {
	}
}
