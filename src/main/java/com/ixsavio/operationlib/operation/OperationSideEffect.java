/*
 * A callback that acts on the Operation passed to apply.
 */
package com.ixsavio.operationlib.operation;

public interface OperationSideEffect
{
    void apply(Operation op);
}
