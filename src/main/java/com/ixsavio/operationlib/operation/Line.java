/*
 * Draws one line segment in the foreground colour with round caps and a stroke width of a tenth of
 * the scene grid height. Without a grid, the endpoints are canvas pixels. With a grid, they are
 * grid units measured from the grid origin O.
 */
package com.ixsavio.operationlib.operation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixsavio.mathlib.OrthoGrid;
import com.ixsavio.operationlib.Params;
import com.ixsavio.operationlib.SceneOperation;

public class Line extends Graphics
{
    float x1,y1;
    float x2, y2;
    OrthoGrid grid;

    Line(float _x1, float _y1, float _x2, float _y2)
    {
        x1 = _x1; y1 = _y1; x2 = _x2; y2 = _y2;
        grid = null;
    }

    public Line(OrthoGrid _grid, float _x1, float _y1, float _x2, float _y2)
    {
        x1 = _x1; y1 = _y1; x2 = _x2; y2 = _y2;
        grid = _grid;
    }

    void draw(Canvas canvas)
    {
        Paint paint;
        paint = new Paint();
        // The height is truncated to an int before dividing, so integer division applies: a height
        // of 45 gives a stroke of 4.
        paint.setStrokeWidth( (int)SceneOperation.the_scene.the_grid.height/10);
        paint.setColor(Params.foreground);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (grid == null)
            canvas.drawLine(x1,y1,x2,y2, paint);
        else
        {
            // The line is raised by a tenth of a square's height: a 50-pixel square gives h_shift
            // = -5, five pixels up.
            int h_shift = -(int)(grid.square(0.f,0.f).height()/10.0f);
            canvas.drawLine((float)(grid.O.x + x1*grid.width),
                    (float)(grid.O.y + y1*grid.height + h_shift),
                    (float)(grid.O.x + x2*grid.width),
                    (float)(grid.O.y + y2*grid.height + h_shift), paint);
        }
    }
}
