package com.ixsavio.operationlib.sequence;

import android.graphics.Rect;

import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.utils.Chrono;

/**
 * Motion event.
 * Linearly moves and resizes a sprite from an initial frame to a target frame.
 *
 */
public class Motion extends Event {
	double init_time;
	Sequence mother;
	public Sprite object;
	Rect init_frame, tgt_frame;
	Rect init_rel_frame, tgt_rel_frame;
	float duration;
	String state;

	/**
	 * Create a new motion event
	 * @param _mother  Sequence owning this event
	 * @param s  Sprite to move, starting from its current frame
	 * @param _tgt_frame  Final frame of the motion
	 * @param _duration  Duration, in seconds, of the motion
	 */
	public Motion(Sequence _mother, Sprite s, Rect _tgt_frame, float _duration) {
		mother = _mother;
		object = s;
		init_frame = s.frame();
		tgt_frame = _tgt_frame;
		// With a reference grid, both frames are also kept in grid-relative coordinates scaled by
		// 1000; step() then interpolates those instead of screen pixels.
		if (s.ref_grid != null) {
			init_rel_frame = s.ref_grid.get_relative_frame_x1000(s.frame());
			tgt_rel_frame = s.ref_grid.get_relative_frame_x1000(tgt_frame);
		} else {
			init_rel_frame = null;
			tgt_rel_frame = null;
		}
		duration = _duration;
		state = "defined";
	}
	
	/** Constructor for a motion growing the sprite from the center of its frame */
	public Motion(Sequence _mother, Sprite s, float _duration) {
		mother = _mother;
		object = s;
		tgt_frame = s.frame();
		duration = _duration;
		// Start is a zero-size frame at the center, e.g. frame (0,0,100,60) starts as
		// (50,30,50,30), so the sprite grows outward to its full frame.
		int x = (tgt_frame.left+tgt_frame.right)/2;
		int y = (tgt_frame.top+tgt_frame.bottom)/2;
		init_frame = new Rect();
		init_frame.set(x,y,x,y);
		if (s.ref_grid != null) {
			init_rel_frame = s.ref_grid.get_relative_frame_x1000(init_frame);
			tgt_rel_frame = s.ref_grid.get_relative_frame_x1000(tgt_frame);
		} else {
			init_rel_frame = null;
			tgt_rel_frame = null;
		}
		state = "defined";
	}
	
	public void step() {
		double t = Chrono.current_time();
		if (state.equals("defined")) {
			// The clock starts on the first step, not at construction, so time spent waiting on
			// earlier steps is not counted. The sprite joins the scene here.
			init_time = t;
			mother.scene.sprites.add(object);
			state = "running";
		}
		
		if (state.equals("running")) {
			// alpha is the elapsed fraction of duration; capped at 1 so the final step lands
			// exactly on the target frame.
			double alpha = (t-init_time)/duration;
			if (alpha>=1) {
				state = "finished";
				alpha = 1;
			}
			Rect current_frame = new Rect();
			if (object.ref_grid == null) {
				current_frame.left = (int) (init_frame.left + (tgt_frame.left - init_frame.left)*alpha);
				current_frame.right = (int) (init_frame.right + (tgt_frame.right - init_frame.right)*alpha);
				current_frame.top = (int) (init_frame.top + (tgt_frame.top - init_frame.top)*alpha);
				current_frame.bottom = (int) (init_frame.bottom + (tgt_frame.bottom - init_frame.bottom)*alpha);
				object.set_abs_pos(new Vector2D(current_frame.left,current_frame.top));
				object.set_abs_size(current_frame.width(),current_frame.height());
			} else {
				current_frame.left = (int) (init_rel_frame.left + (tgt_rel_frame.left - init_rel_frame.left)*alpha);
				current_frame.right = (int) (init_rel_frame.right + (tgt_rel_frame.right - init_rel_frame.right)*alpha);
				current_frame.top = (int) (init_rel_frame.top + (tgt_rel_frame.top - init_rel_frame.top)*alpha);
				current_frame.bottom = (int) (init_rel_frame.bottom + (tgt_rel_frame.bottom - init_rel_frame.bottom)*alpha);
				// Relative values are divided by 1000 to undo the x1000 scaling, e.g. 250 becomes
				// 0.25.
				object.set_rel_pos(new Vector2D(current_frame.left/1000f,current_frame.top/1000f));
				object.set_rel_size(current_frame.width()/1000f,current_frame.height()/1000f);
			}
		}
		
	}
	
	public boolean finished() {
		return state.equals("finished");
	}
	
	/** Remove the associated sprite from the scene */
	public void clear() {
		mother.scene.sprites.remove(object);
	}
	
}
