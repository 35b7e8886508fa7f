/*
 * Mutable state of an operation: its state starts as running, plus next_action.
 */
package com.ixsavio.operationlib.operation;

public class OperationContext
{
    public String state = "running";
    public Action next_action;
}
