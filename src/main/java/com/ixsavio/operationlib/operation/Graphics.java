/*
 * Base for drawable pieces; draw is package-private, so only this package calls it.
 */
package com.ixsavio.operationlib.operation;

import android.graphics.Canvas;

public abstract class Graphics
{
    abstract void draw(Canvas canvas);
}
