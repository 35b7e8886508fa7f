/*
 * The base of every operation shown on a scene holds its operands, graphics, action reports and
 * current action, which is kept in ctxt.next_action. step is called repeatedly. When there is no
 * action, or the current one has finished, step asks the subclass for the next one and launches it
 * in automatic mode or when force_launch_action is set. It then steps that action and, in
 * interactive mode, feeds it the pending answer. compute_score turns the collected reports into a
 * percentage.
 */
package com.ixsavio.operationlib.operation;

import android.graphics.Canvas;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.SceneOperation;

import java.util.ArrayList;

abstract public class Operation
{
    public enum Mode
    {
        Automatic,
        Interactive
    }

    public OperationContext ctxt;

    public SceneOperation scene;
    public String global_state;
    public ArrayList<DecNumber> operands;
    public Mode mode;
    protected ArrayList<Graphics> graphics;
    ArrayList<ActionReport> reports;
    Answer pending_answer;
    public int last_score;
    public boolean force_launch_action;

    public Operation(SceneOperation _scene)
    {
        scene = _scene;
        global_state = "init";
        operands = new ArrayList<>();
        mode = Mode.Automatic;
        graphics = new ArrayList<>();
        ctxt = new OperationContext();
        reports = new ArrayList<>();
    }

    public String getText(int id)
    { return scene.view.getText(id); }

    /**
     * Operands are inserted at the front, so the most recently added one is operands.get(0).
     */
    public void add_operand(DecNumber n)
    { operands.add(0, n); }

    /**
     * Only one answer is held; a second push before the next step replaces the first.
     */
    public void push_answer(Answer ans)
    {
        pending_answer = ans;
    }

    /**
     * The sprite of an answer that submit_answer did not accept is removed from the scene, so it
     * does not stay on the board.
     */
    void avoid_pending_answer()
    {
        if (pending_answer != null)
        {
            scene.sprites.remove(pending_answer.sprite);
            pending_answer = null;
        }
    }

    public abstract void switch_op_rep_mul();

    public abstract void generate_next_action();

    public abstract boolean check_for_rep_mul_context();

    /**
     * With no reports, this returns 100 and leaves last_score untouched. Otherwise each report's
     * mark is 0.9 - ((seconds per target - 2)/8)*0.8, clamped to [0,1] and then halved per error.
     * For example, 6 seconds over 2 targets gives 3 per target, so the mark is 0.8, or 0.4 with
     * one error. The mean mark times 100 is truncated to an int.
     */
    public int compute_score(boolean debug)
    {
        int result;
        if (reports.size() == 0)
            result = 100;
        else
        {
            // mark is 0.9 at secs0 seconds per target, 0.1 at secs1, halved for each error
            float secs0 = 2.0f;
            float secs1 = 10.0f;
            float mean_mark = 0.0f;
            for (ActionReport r : reports)
            {
                // Math.max(1, ...) keeps an action with no targets from dividing by zero.
                float mark = 0.9f - (r.duration()/Math.max(1,r.mother.tgt.size()) - secs0)/(secs1-secs0)*0.8f;
                if (mark > 1.0) mark = 1.0f;
                if (mark < 0.0) mark = 0.0f;
                for (int k=0; k < r.mother.errors.size(); k++)
                    mark /= 2.0f;
                mean_mark += mark;
            }
            mean_mark /= reports.size();
            last_score = (int)(100.0f * mean_mark);
            result = last_score;
        }
        return result;
    }

    public void step()
    {
        // Nothing happens while global_state is "init" or once the context state is "finished".
        if (global_state.equals("init") || ctxt.state.equals("finished"))
            return;

        // generate_next_action is expected to set ctxt.next_action; if it leaves it null, nothing
        // is stepped this time.
        if ((ctxt.next_action == null) || (ctxt.next_action.state == Action.State.Finished))
        {
            // Generate new action
            generate_next_action();

            // Launch new action, not if shown progressively
            if ((ctxt.next_action != null) && ((mode == Mode.Automatic) || force_launch_action))
                ctxt.next_action.launch();
        }

        if (ctxt.next_action != null)
        {
            // Empty action - shown progressively
            if ((mode == Mode.Interactive) && (ctxt.next_action.tgt.size() == 0) && !force_launch_action)
            {
                ctxt.next_action.state = Action.State.Finished;
                if (ctxt.next_action.side_effect != null)
                    ctxt.next_action.side_effect.apply(ctxt.next_action.mother);
            }
            else
            {
                // Execute current action
                ctxt.next_action.step();

                // Check the pending answer in interactive mode
                if ((ctxt.next_action.state == Action.State.Defined)
                        && (mode == Mode.Interactive) && !force_launch_action)
                {
                    if (!ctxt.next_action.submit_answer(pending_answer))
                        avoid_pending_answer();
                    else
                        pending_answer = null;
                }
            }
        }
    }

    public void draw(Canvas canvas)
    {
        for (Graphics g : graphics)
            g.draw(canvas);
    }
}
