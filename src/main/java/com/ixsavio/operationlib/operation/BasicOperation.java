/*
 * Holds an elementary operation as an operator string, up to two operands and an index, where -1
 * marks an absent operand or index, and renders it as text.
 */
package com.ixsavio.operationlib.operation;

public class BasicOperation
{
    String op;
    int x1, x2;
    int idx;

    public BasicOperation(String _op, int _x1)
    {
        op = _op;
        x1 = _x1;
        x2 = -1;
        idx = -1;
    }

    public BasicOperation(String _op, int _x1, int _x2)
    {
        op = _op;
        x1 = _x1;
        x2 = _x2;
        idx = -1;
    }

    public BasicOperation(String _op, int _x1, int _x2, int _idx)
    {
        op = _op;
        x1 = _x1;
        x2 = _x2;
        idx = _idx;
    }

    /**
     * An index below zero with x2 below zero gives "+ 3". An index below zero with x2 present
     * gives "3 + 4". Any index of zero or more gives "3 + 4 (2)", and x2 is printed even when it
     * is -1.
     */
    String to_string()
    {
        String result;
        if (idx < 0)
            if (x2 < 0)
                result = String.format("%s %d", op, x1);
            else
                result = String.format("%d %s %d", x1, op, x2);
        else
            result = String.format("%d %s %d (%d)", x1, op, x2, idx);
        return result;
    }
}
