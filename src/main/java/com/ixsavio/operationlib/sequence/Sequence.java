package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;

import java.util.ArrayList;

/**
 * A scene sequence. Holds events that must be run consecutively or
 * in parallel.
 *
 */
public class Sequence {

	SceneOperation scene;
	/**
	 * Each inner list is a step of events run in parallel; steps run in order, idx being the
	 * current one.
	 */
	ArrayList< ArrayList<Event> > events;
	int idx;

	public Sequence(SceneOperation _scene) {
		scene = _scene;
		events = new ArrayList< ArrayList<Event> >();
		idx = 0;
	}

	/**
	 * Add an event to the current step, then go to a new step.
	 */
	public void add_single(Event event) {
		add(event);
		next();
	}
	
	public void add_single(ArrayList<Event> event_lst) {
		for (Event e : event_lst) {
			add(e);
		}
		next();
	}
	
	/**
	 * Add a list of events to the current step of the sequence.
	 */
	public void add(ArrayList<Event> event_lst) {
		for (Event e : event_lst) {
			add(e);
		}
	}

	/** Add a new event to the current step of the sequence. */
	public void add(Event event) {
		if (events.size() == 0) next();
		events.get(events.size()-1).add(event);
	}

	/** Add a pause event as its own step and go to a new step. */
	public void add_pause(float time) {
		next();
		add_single(new Pause(time));
	}
	
	/** Go to the next idx (add a new event list if necessary) */
	public void next() {
		// Skips adding when the last step is still empty, so repeated next() calls leave at most
		// one empty step.
		if (events.size()<=0 || events.get(events.size()-1).size() != 0) {
			events.add(new ArrayList<Event>());
		}
	}

	/** Check if the sequence has already run through all of its events */
	public boolean finished() {
		return (idx>=events.size());
	}

	/** Move current idx to the next event if all events are finished */
	public void step() {
		if (idx<events.size()) {
			boolean end = true;
			for (Event e : events.get(idx)) {
				e.step();
				if (!e.finished()) {
					end = false;
				}
			}
			// Finished events keep being stepped until every event in the step is finished; an
			// empty step is passed at once.
			if (end) idx++;
		}
	}
	
	/** Clean unused resources */
	public void clear() {
		for (ArrayList<Event> lst : events) {
			for (Event e : lst) {
				e.clear();
			}
		}
	}
}
