/*
 * Reduces a three-lexem subtraction "a - b" to the string of its integer result, returning null
 * when check_args rejects the input, the middle lexem is not "-", or either operand is not an
 * integer; for example "7","-","3" gives "4".
 */
package com.ixsavio.operationlib;

import java.util.ArrayList;

class SubRule extends ReductionRule {

	@Override
	int input_lexem_nb() {
		return 3;
	}

	@Override
	String apply(ArrayList<String> lexems) {

		String output = null;
		
		if(!check_args(lexems)) return null;
		
		if(!lexems.get(1).equals("-")) return null;
		
		try {
			
			int a1 = Integer.parseInt(lexems.get(0));
			int a2 = Integer.parseInt(lexems.get(2));
			output = Integer.toString(a1-a2);
			
		}
		catch(Exception e) { }

		return output;

	}


}
