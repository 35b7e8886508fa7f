/*
 * Base class for screens, with empty hooks for touch, drawing and pause that subclasses override.
 * Its shared work is a timed sequence of message bubbles driven by the "scene" chrono. step shows
 * each pending bubble whose delay has passed and restarts the chrono, and it loops the whole list
 * when loop_bulle is set. init must run before step or add_bulle; reset and restart call it lazily
 * the first time.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;

import com.ixsavio.utils.Chrono;

import java.util.ArrayList;

public abstract class Scene {

    public GenericOperationView view;

    abstract public String name();

    public ArrayList<Bulle> bulles;
    public boolean loop_bulle;

    public boolean initialized = false;

    public void init(GenericOperationView _view) {
        view = _view;

        bulles = new ArrayList<Bulle>();

        loop_bulle = true;
        initialized = true;
    }

    public void reset(GenericOperationView _view) {
        // Only builds the scene once, and keeps its bubbles and state on later calls.
        if (!initialized) init(_view);
    }

    public void step(Canvas canvas) {
        boolean any_done = false;
        for (Bulle bul : bulles) {
            // The chrono is reset after each bubble shown, so each bubble's time counts from the
            // previous bubble, not from when the scene started.
            if ((!bul.done) && (Chrono.get("scene").elapsed() >= bul.time)) {
                bul.show(view);
                Chrono.get("scene").reset();
                any_done = true;
            }
        }

        if (any_done) {
            boolean any_left = false;
            for (Bulle bul : bulles) {
                if (!bul.done) any_left = true;
            }
            // Once no bubble is left undone, looping marks them all pending again and restarts the
            // delay from now.
            if (loop_bulle && (!any_left)) {
                for (Bulle bul : bulles) {
                    bul.done = false;
                }
                Chrono.get("scene").reset();
            }
        }
    }

    public void stopped() {
    }

    public void pause() {
    }

    public void restart(GenericOperationView _view) {
        // Restarting the chrono replays bubble delays from the moment the scene comes back.
        Chrono.get("scene").reset();
        if (!initialized) init(_view);
    }

    public void touch(int finger_id, float x, float y) {
    }

    public void draw(Context context, Canvas canvas) {
    }

    public void draw_after_buttons(Context context, Canvas canvas) {}

    public void add_bulle(String msg, float time, int duration) {
        bulles.add(new Bulle(msg, time, duration));
    }

    public void reset_bulle_timing() {
        Chrono.get("scene").reset();
    }

    public void set_loop_bulle(boolean val) {
        loop_bulle = val;
    }
}
