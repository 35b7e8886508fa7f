/*
 * Times an action from construction, or from the last reset, to done(), which also appends the
 * report to the owning operation's list that compute_score averages.
 */
package com.ixsavio.operationlib.operation;

import com.ixsavio.utils.Chrono;

public class ActionReport
{
    Action mother;
    double start_time;
    double end_time;

    public ActionReport(Action _mother)
    {
        mother = _mother;
        start_time = Chrono.current_time();
    }

    public void reset()
    { start_time = Chrono.current_time(); }

    public void done()
    {
        end_time = Chrono.current_time();
        mother.mother.reports.add(this);
    }

    public float duration()
    { return (float)(end_time-start_time); }
}
