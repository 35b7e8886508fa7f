/*
 * Reduction rule that strips parentheses. The three lexemes "(", x, ")" reduce to x, and any other
 * input gives null.
 */
package com.ixsavio.operationlib;

import java.util.ArrayList;

class ParRule extends ReductionRule {

    @Override
    int input_lexem_nb()
    {
        return(3);
    }

    @Override
    String apply(ArrayList<String> lexems)
    {
        if (!check_args(lexems)) return (null);
        if (!lexems.get(0).equals("(")) return(null);
        if (!lexems.get(2).equals(")")) return(null);

        return(lexems.get(1));
    }
}
