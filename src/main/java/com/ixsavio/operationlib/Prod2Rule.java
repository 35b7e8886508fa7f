/*
 * Reduction rule for two adjacent integer lexemes, which reduce to the string of their product,
 * e.g. "3","4" → "12". Input of the wrong length or non-integers gives null.
 */
package com.ixsavio.operationlib;

import java.util.ArrayList;

class Prod2Rule extends ReductionRule {

    @Override
    int input_lexem_nb()
    {
        return(2);
    }

    @Override
    String apply(ArrayList<String> lexems)
    {
        String s = null;
        if (!check_args(lexems)) return (s);

        try {
            int a1 = Integer.parseInt(lexems.get(0));
            int a2 = Integer.parseInt(lexems.get(1));
            s = Integer.toString(a1 * a2);
        }
        catch (Exception e)
        {
        }

        return(s);
    }
}
