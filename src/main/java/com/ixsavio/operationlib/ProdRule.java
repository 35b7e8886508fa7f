/*
 * Reduction rule for "a x b" with integer a and b, giving the product as a string, e.g.
 * "6","x","7" → "42". It gives null if the length is wrong, the middle lexeme isn't "x", or an
 * operand isn't an integer.
 */
package com.ixsavio.operationlib;

import java.util.ArrayList;

class ProdRule extends ReductionRule {

    @Override
    int input_lexem_nb()
    {
        return(3);
    }

    @Override
    String apply(ArrayList<String> lexems)
    {
        String s = null;
        if (!check_args(lexems)) return (s);
        if (!lexems.get(1).equals("x")) return(s);

        try {
            int a1 = Integer.parseInt(lexems.get(0));
            int a2 = Integer.parseInt(lexems.get(2));
            s = Integer.toString(a1 * a2);

        }
        catch (Exception e)
        {
        }

        return(s);
    }
}
