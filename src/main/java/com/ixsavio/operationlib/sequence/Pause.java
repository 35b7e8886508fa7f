/*
 * Waits a set number of seconds, timed from its first step rather than from construction.
 */
package com.ixsavio.operationlib.sequence;

import com.ixsavio.utils.Chrono;

/** Waits for the given amount of time */
class Pause extends Event {

	double init_time, time;
	String state;

	public Pause(float _time) {
		time = _time;
		state = "defined";
	}

	public void step() {
		double t = Chrono.current_time();
		if (state.equals("defined")) {
			init_time = t;
			state = "running";
		}
		if (state.equals("running")) {
			// With time 2, this finishes once over 2 seconds have passed since the first step.
			if (t - init_time > time) {
				state = "finished";
			}
		}
	}

	public boolean finished() {
		return state.equals("finished");
	}

}
