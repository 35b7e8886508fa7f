/*
 * An action is one step of an operation: a list of target numbers at grid positions, either
 * animated onto the board or waited for as player answers. Operation.step drives it. launch queues
 * an appear motion and a highlight for each target in a Sequence. step plays that sequence and,
 * once it is finished and the Speaker is ready, applies the side effect and writes the targets on
 * the board. In interactive mode submit_answer matches answers to targets by cell and value, and
 * it finishes the action when every target is done. Spoken indications come out one at a time on a
 * timer, which each answer restarts.
 */
package com.ixsavio.operationlib.operation;

import android.graphics.Rect;

import com.ixsavio.mathlib.MathLib;
import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.operationlib.Params;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Speaker;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.operationlib.sequence.Event;
import com.ixsavio.operationlib.sequence.Highlight;
import com.ixsavio.operationlib.sequence.KillSprite;
import com.ixsavio.operationlib.sequence.Motion;
import com.ixsavio.operationlib.sequence.Sequence;
import com.ixsavio.utils.Chrono;

import java.util.ArrayList;

// Actions
public abstract class Action
{
    /**
     * Interactive actions that are not force-launched stay Defined, because launch is never called
     * for them; Operation.step only submits answers while the action is Defined.
     */
    public enum State
    {
        Defined,
        Running,
        Finished
    }

    public Operation mother;
    protected Sequence curr_seq;
    /**
     * In interactive mode an action with no targets finishes on its first step without playing
     * anything.
     */
    public ArrayList<LocalizedNumber> tgt;
    OperationSideEffect side_effect;
    public State state;
    public ActionReport report;
    public BasicOperation enonce;
    /**
     * Each wrong answer is appended here, and compute_score halves the action's mark once per
     * entry.
     */
    ArrayList<Answer> errors;

    ArrayList<String> indication;
    int curr_indication;
    /**
     * A negative value means the timer has not started; check_indication initialises it on first
     * use.
     */
    double indication_last_time; // to avoid bursts

    /**
     * This constructor adds one target immediately, and add_tgt reads mother.mode and
     * mother.scene, so mother must already have its scene.
     */
    public Action(Operation _mother, SquareType _type,
                  int _value, float _x, float _y, OperationSideEffect _side_effect)
    {
        mother = _mother;
        state = State.Defined;
        tgt = new ArrayList<>();
        side_effect = _side_effect;
        add_tgt(_type, _value, _x, _y);
        report = new ActionReport(this);
        enonce = null;
        errors = new ArrayList<>();
        indication = new ArrayList<>();
        curr_indication = 0;
        indication_last_time = -1.0;
    }

    /**
     * This constructor starts with no targets; callers add them with add_tgt.
     */
    public Action(Operation _mother, OperationSideEffect _side_effect)
    {
        mother = _mother;
        state = State.Defined;
        tgt = new ArrayList<>();
        side_effect = _side_effect;
        report = new ActionReport(this);
        enonce = null;
        errors = new ArrayList<>();
        indication = new ArrayList<>();
        curr_indication = 0;
        indication_last_time = -1.0;
    }

    public LocalizedNumber add_tgt(SquareType _type, int _value, float _x, float _y)
    {
        LocalizedNumber loc_nb = new LocalizedNumber(_value, _x, _y, _type);
        tgt.add(loc_nb);
        // Only interactive mode puts a "?" sprite on the target cell; submit_answer removes it
        // when the right value arrives.
        if (mother.mode == Operation.Mode.Interactive)
        {
            loc_nb.question = new Sprite(mother.scene, "?", _x, _y, mother.scene.current_grid);
            SceneOperation.the_scene.sprites.add(loc_nb.question);
        }
        return loc_nb;
    }

    public void add_indication(String ind)
    {
        indication.add(ind);
    }

    void reset_indication_check()
    {
        indication_last_time = Chrono.current_time();
    }

    void check_indication()
    {
        if (mother.mode == Operation.Mode.Interactive)
        {
            // No indication is spoken while check_for_rep_mul_context returns true.
            if (!mother.check_for_rep_mul_context())
            {
                // Starting at now + indication_first - indication_time_interval makes the next
                // test pass once indication_first has elapsed; after that, indications come every
                // indication_time_interval.
                if (indication_last_time < 0.0)
                    indication_last_time = Chrono.current_time() + Params.indication_first - Params.indication_time_interval;
                if (Chrono.current_time() > indication_last_time + Params.indication_time_interval)
                {
                    give_indication();
                    reset_indication_check();
                }
            }
        }
    }

    /**
     * An existing curr_seq is reused, so events a subclass queued before launch play ahead of the
     * appear motions. Each target appears over 0.25 time units and is then highlighted.
     */
    protected void launch()
    {
        state = State.Running;

        if (curr_seq == null)
            curr_seq = new Sequence(mother.scene);
        for (LocalizedNumber N : tgt)
        {
            Motion m = new_appear(Integer.toString(N.value), N.x, N.y, 0.25f, N.type);
            curr_seq.add_single(m);
            curr_seq.add_single(new Highlight(m.object));
        }
    }

    /**
     * Called on every Operation.step. Only a Running action advances its sequence, and a Defined
     * action just runs the indication timer.
     */
    void step()
    {
        check_indication();
        if ((mother.mode == Operation.Mode.Interactive) && empty() && !mother.force_launch_action)
        {
            state = State.Finished;
        }
        else if (state == State.Running)
        {
            curr_seq.step();
            // The board is written only after both the animation has ended and Speaker.is_ready()
            // is true; until then the action stays Running.
            if (curr_seq.finished() && Speaker.is_ready())
            {
                if (side_effect != null)
                    side_effect.apply(mother);
                for (LocalizedNumber n : tgt)
                {
                    ArrayList<Sprite> new_numbers = mother.scene.write_on_board(mother.scene.current_grid, n.x, n.y, n.value, true);
                    for (Sprite s : new_numbers)
                        s.set_stype(n.type);
                }
                state = State.Finished;
                // Clearing the flag makes the next action wait for answers again instead of
                // launching itself.
                mother.force_launch_action = false;
            }
        }
    }

    boolean empty()
    { return (tgt.size() == 0); }

    /**
     * Indications are used in order and never repeated, and the method returns false once the list
     * is exhausted.
     */
    boolean give_indication()
    {
        boolean given;
        if (indication.size() > curr_indication)
        {
            Speaker.push_word(indication.get(curr_indication));
            curr_indication++;
            given = true;
        }
        else
            given = false;
        return given;
    }

    /**
     * A null answer returns false and changes nothing; Operation.step calls this on every step
     * with whatever answer is pending. A target is hit when both coordinates are within 0.5: a
     * target at (3,1) is hit by an answer at (3,1), but an answer at (4,1) has distance 1 and is
     * ignored. An answer on a cell with no target is neither good nor an error. The method returns
     * true only when every target is done.
     */
    boolean submit_answer(Answer ans)
    {
        boolean all_done = false;
        if (ans != null)
        {
            reset_indication_check();
            for (LocalizedNumber N : tgt)
            {
                float dist = Math.max(Math.abs(N.x - ans.x), Math.abs(N.y - ans.y));
                if (dist < 0.5)
                {
                    // With the right value, the answer sprite is locked, given the target's type
                    // and placed on the scene; with the wrong value on the same cell, the answer
                    // is recorded as an error.
                    if (N.value == ans.value)
                    {
                        if (ans.sprite != null)
                        {
                            ans.sprite.movable = false;
                            ans.sprite.set_stype(N.type);
                            ans.sprite.set_rel_pos(new Vector2D(N.x-1.0f,N.y));
                            SceneOperation.the_scene.sprites.add(ans.sprite);
                            mother.scene.view.send_to_server("good answer");
                        }
                        if (N.question != null) mother.scene.sprites.remove(N.question);
                        // Question and answer becomes fixed sprites
                        N.done = true;
                        mother.scene.bulles.clear();
                        // continue skips the error handling below for a correct value.
                        continue;
                    }
                    // Send report to server
                    errors.add(ans);
                    mother.scene.view.send_to_server("bad answer");
                    // A comment registered for this exact wrong value takes priority; otherwise
                    // the next generic indication is spoken.
                    if (!N.comment_answer(ans))
                        give_indication();
                }
            }
            all_done = true;
            // All targets are checked, not just the one hit now, so targets answered on earlier
            // calls count as well.
            for (LocalizedNumber N : tgt)
                if (!N.done)
                    all_done = false;
            if (all_done)
            {
                state = State.Finished;
                if (side_effect != null)
                    side_effect.apply(mother);
                // done() stamps the end time and hands the report to the operation, whose
                // compute_score reads its duration and the errors list.
                report.done();
            }
        }
        return all_done;
    }

    // Utilities
    public Motion new_motion(String label, float x0, float y0, float x1, float y1, float time)
    {
        // The destination square is looked up as square(y1, -x1), with the arguments swapped and x
        // negated, the same convention new_appear uses.
        return new Motion(curr_seq, new Sprite(SceneOperation.the_scene, label, x0, y0, mother.scene.current_grid),
                SceneOperation.the_scene.current_grid.square(y1, -x1), time);
    }

    /**
     * The sprite moves by whole or fractional cells converted to pixels: with a grid width of 40,
     * delta_x = 1.5 shifts left and right by 60.
     */
    public Motion new_motion(Sprite s, float delta_x, float delta_y, float time)
    {
        float w = (float)SceneOperation.the_scene.current_grid.width;
        float h = (float)SceneOperation.the_scene.current_grid.height;
        // Make a Rect with translated frame
        Rect tgtf = new Rect();
        tgtf.left = (int)(s.frame().left + delta_x*w);
        tgtf.right = (int)(s.frame().right + delta_x*w);
        tgtf.top = (int)(s.frame().top + delta_y*h);
        tgtf.bottom = (int)(s.frame().bottom + delta_y*h);
        return new Motion(curr_seq, s, tgtf , time);
    }

    /**
     * The sprite shrinks into a 1x1 rectangle at the canvas origin and is then killed; the caller
     * must queue both events in the returned order.
     */
    public ArrayList<Event> disappear(Sprite s, float time)
    {
        ArrayList<Event> events = new ArrayList<>();
        Rect tgtf = new Rect();
        tgtf.left = 0;
        tgtf.right=1;
        tgtf.top = 0;
        tgtf.bottom =1;
        events.add(new Motion(curr_seq, s, tgtf , time));
        events.add(new KillSprite(s));
        return events;
    }

    public Motion new_appear(String label, float x0, float y0, float time)
    {
        return new_appear(label, x0, y0, time, false, 1.0f, SquareType.Normal);
    }

    public Motion new_appear(String label, float x0, float y0, float time, SquareType typ)
    {
        return new_appear(label, x0, y0, time, false, 1.0f, typ);
    }

    /**
     * half_shift moves the frame right by half a square before scaling: with a 40-pixel square,
     * left and right each gain 20. The Motion is built with no target rectangle.
     */
    Motion new_appear(String label, float x0, float y0, float time, boolean half_shift, float scale, SquareType typ)
    {
        Motion motion;
        if (!half_shift)
        {
            Rect frame = MathLib.rescale(scale, SceneOperation.the_scene.current_grid.square(y0, -x0));
            Sprite s = new Sprite(SceneOperation.the_scene, label, frame, mother.scene.current_grid);
            s.set_stype(typ);
            motion = new Motion(curr_seq, s, time);
        }
        else
        {
            Rect frame = SceneOperation.the_scene.current_grid.square(y0, -x0);
            int width = frame.width();
            frame.left += width / 2;
            frame.right += width / 2;
            frame = MathLib.rescale(scale, frame);
            Sprite s = new Sprite(SceneOperation.the_scene, label, frame, mother.scene.current_grid);
            s.set_stype(typ);
            motion = new Motion(curr_seq, s, time);
        }
        return motion;
    }
}
