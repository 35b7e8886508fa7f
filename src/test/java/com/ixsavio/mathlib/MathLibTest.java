/*
 * Checks MathLib.closest_int: exact halves go toward zero (2.5 to 2, -2.5 to -2), and other values
 * go to the nearest integer.
 */
package com.ixsavio.mathlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathLibTest
{
	@Test
	public void closest_int_keeps_halves_down_and_mirrors_negatives()
	{
		assertEquals(2, MathLib.closest_int(2.5));
		assertEquals(3, MathLib.closest_int(2.6));
		assertEquals(2, MathLib.closest_int(2.4));
		assertEquals(-2, MathLib.closest_int(-2.5));
		assertEquals(-3, MathLib.closest_int(-2.6));
	}
}
