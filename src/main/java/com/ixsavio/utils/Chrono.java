package com.ixsavio.utils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * A simple chronometer allowing one to measure the elapsed time between
 * two calls.
 *
 */
public class Chrono {
	
	double start_time;
	
	//! Dict holding some Chronos in order to allow global utilisation
	public static HashMap<String,Chrono> store;
	
	/** Obtain a (static) Chrono with given name */
	public static Chrono get(String id) {
		// Created lazily; a name seen for the first time gets a fresh Chrono started now, shared
		// by every later caller.
		if (store == null) store = new HashMap<String,Chrono>();
		if (!store.containsKey(id)) {
			store.put(id, new Chrono());
		}
		return store.get(id);
	}
	
	public Chrono() {
		reset();
	}
	
	public void reset() {
		start_time = current_time();
	}
	
	public void shift(double delta_t) {
		start_time = start_time+delta_t;
	}
	
	public double elapsed() {
		return current_time() - start_time;
	}
	
	/** Return the current time in seconds */
	public static double current_time() {
		// Wall-clock milliseconds as seconds, so device clock changes shift elapsed times.
		return Calendar.getInstance().getTimeInMillis()/1000.;
	}
	
	public static boolean exists(String id) {
		return (store==null)?false:store.containsKey(id);
	}

}
