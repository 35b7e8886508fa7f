package com.ixsavio.operationlib;

import java.util.ArrayList;

abstract class ReductionRule {

    abstract int input_lexem_nb();

    boolean check_args(ArrayList<String> lexems)
    {
        // A rule applies only to exactly input_lexem_nb() lexems; any other count gives false.
        if (lexems.size() != input_lexem_nb()) return(false);
        return(true);
    }

    // application de la règle aux lexèmes, null si elle ne s'applique pas
    abstract String apply(ArrayList<String> lexems);
}
