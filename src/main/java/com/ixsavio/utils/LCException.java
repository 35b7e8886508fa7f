/*
 * Checked exception that keeps its reason string in a public field.
 */
package com.ixsavio.utils;

public class LCException extends Exception {
	public String reason;
	public LCException(String _reason) {
		reason = _reason;
	}
}
