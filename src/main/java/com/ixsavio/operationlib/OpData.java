/*
 * Holds one operation's dividend, divisor and mode, storing the copy() of each number it receives.
 */
package com.ixsavio.operationlib;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.operation.Operation;

class OpData {
    DecNumber dividend;
    DecNumber divisor;
    Operation.Mode mode;

    OpData(DecNumber _dividend, DecNumber _divisor, Operation.Mode _mode) {
        dividend = _dividend.copy();
        divisor = _divisor.copy();
        mode = _mode;
    }
}
