/*
 * Four square kinds: Normal, AdditionRemaining, SubstractionRemaining and MultRemaining.
 */
package com.ixsavio.operationlib.operation;

public enum SquareType
{
    Normal,
    AdditionRemaining,
    SubstractionRemaining,
    MultRemaining
}
