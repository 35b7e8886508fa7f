package com.ixsavio.utils;

public class MyUtil {
	
	/** True when the label reads as an integer */
	public static boolean is_number(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
