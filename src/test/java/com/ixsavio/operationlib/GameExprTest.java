/*
 * Unit tests of GameExpr, with each formula given as a list of space-separated symbols built by
 * syms. The first test checks interpret, which gives the result as a string, or null when an
 * operator lacks an operand. The second checks check_digits, which compares a result with the
 * formula's digits. The last two check that generate_formula gives a non-negative, digit-valid
 * formula at every level, and that random_int patterns stay within their bounds.
 */
package com.ixsavio.operationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The puzzle's formulas: how they are read and how they are drawn */
public class GameExprTest
{
	static ArrayList<String> syms(String line)
	{
		return new ArrayList<String>(Arrays.asList(line.split(" ")));
	}

	static ArrayList<Integer> ints(Integer... xs)
	{
		return new ArrayList<Integer>(Arrays.asList(xs));
	}

	@Test
	public void interpret_follows_precedence_and_joins_digits()
	{
		assertEquals("14", GameExpr.interpret(syms("2 + 3 x 4")));
		assertEquals("20", GameExpr.interpret(syms("( 2 + 3 ) x 4")));
		// Subtraction runs left to right: (9 - 3) - 2 = 4, not 9 - (3 - 2) = 6.
		assertEquals("4", GameExpr.interpret(syms("9 - 3 - 2")));
		assertEquals("8", GameExpr.interpret(syms("9 - 3 + 2")));
		// Adjacent digit symbols join into one number, so 1 2 + 3 reads as 12 + 3 = 15.
		assertEquals("15", GameExpr.interpret(syms("1 2 + 3")));
		assertNull(GameExpr.interpret(syms("+ 3")));
		assertNull(GameExpr.interpret(syms("3 +")));
	}

	@Test
	public void check_digits_wants_a_new_digit_in_the_result()
	{
		// 12 from digits 1, 0, 2 is refused and 15 from 1, 2, 3 is accepted; 0 is refused even
		// though 0 is not among 1, 2, 3.
		assertFalse(GameExpr.check_digits(12, ints(1, 0, 2)));
		assertTrue(GameExpr.check_digits(15, ints(1, 2, 3)));
		assertFalse(GameExpr.check_digits(0, ints(1, 2, 3)));
	}

	/** generate_formula redraws until valid: a broken pattern hangs it, hence the timeout */
	@Test(timeout = 10000)
	public void every_level_draws_a_valid_formula()
	{
		for (int level = 0; level < GameExpr.levels.length; level++)
			for (int k = 0; k < 5; k++) {
				ArrayList<String> f = GameExpr.generate_formula(level);
				int res = Integer.parseInt(GameExpr.interpret(f));
				assertTrue(f + " = " + res, res >= 0);
				ArrayList<Integer> digits = new ArrayList<Integer>();
				// Each symbol that starts with a digit adds that first digit; operators and
				// parentheses are skipped.
				for (String s : f)
					if (Character.isDigit(s.charAt(0)))
						digits.add(s.charAt(0) - '0');
				assertTrue(f + " = " + res, GameExpr.check_digits(res, digits));
			}
	}

	@Test
	public void random_int_stays_in_its_bounds()
	{
		boolean low = false, high = false;
		for (int k = 0; k < 500; k++) {
			int x = GameExpr.random_int("n[4:9]");
			assertTrue(x >= 4 && x <= 9);
			low |= x == 4;
			high |= x == 9;
			// n{2} draws a two-digit number, from 10 to 99.
			int y = GameExpr.random_int("n{2}");
			assertTrue(y >= 10 && y <= 99);
		}
		// Both ends must turn up in 500 draws, which shows that 4 and 9 are both inclusive bounds.
		assertTrue(low && high);
	}
}
