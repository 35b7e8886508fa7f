/*
 * Reduces a three-lexem window "a / b" of two integers to their integer quotient, for example 7 /
 * 2 gives "3"; any other shape, a failed parse or a division by zero gives null.
 */
package com.ixsavio.operationlib;

import java.util.ArrayList;

class DivRule extends ReductionRule
{
	int input_lexem_nb()
	{
		return 3;
	}

	String apply(ArrayList<String> lexems)
	{
		if (!check_args(lexems))
			return null;

		if (!lexems.get(1).equals("/"))
			return null;

		try

		{
			int a1 = Integer.parseInt(lexems.get(0));
			int a2 = Integer.parseInt(lexems.get(2));
			return Integer.toString(a1 / a2);
		}

		catch (Exception e)
		{
			return null;
		}
	}
}
