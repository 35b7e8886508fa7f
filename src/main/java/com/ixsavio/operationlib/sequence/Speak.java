package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.Speaker;

/** Push a message to the speaker and wait until it is ready again */
public class Speak extends Event {
	String  state = "defined";
	String msg;
	
	public Speak(String _msg) {
		msg = _msg;
	}

	@Override
	public void step() {
		if (state.equals("defined")) {
			Speaker.push_word(msg);
			state = "running";
		}
	}

	@Override
	public boolean finished() {
		// Depends only on the speaker, so before the first step this may already report finished.
		return Speaker.is_ready();
	}

}
