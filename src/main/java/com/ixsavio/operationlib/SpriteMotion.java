package com.ixsavio.operationlib;

import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.utils.Chrono;
import com.ixsavio.utils.Pair;

/**
 * Moves a sprite in a straight line across magnetic-grid coordinates over duration, then submits
 * it at the target.
 */
class SpriteMotion {
	
	Sprite sprite;
	Chrono chr;
	double duration;
	Vector2D start_pos;
	Vector2D tgt_pos;
	double progress;
	SceneGame mother;
	
	SpriteMotion(SceneGame _mother,Sprite _s,Vector2D _tgt_pos,double _duration) {
		sprite = _s;
		
		if(sprite.magnetic_grid==null) sprite.magnetic_grid = sprite.scene.get_current_grid();
		
		tgt_pos = _tgt_pos;
		progress = 0;
		duration = _duration;
		mother = _mother;
		chr = new Chrono();
	}
	
	boolean finished() { return progress>=1; }
	
	void step() {

		if(!finished()) {
			
			if(progress==0) {
				// first step, starts chrono and remembers initial pos
				Pair dp = sprite.discrete_pos();
				start_pos = new Vector2D((Integer)dp.first,(Integer)dp.second);
				chr.reset();
			}

			// The 0.001 keeps progress off 0 even when no time has elapsed, so the start position is
			// captured only once.
			if(duration>0) progress = 0.001+chr.elapsed()/duration;
			else progress = 1;
			
			// Duration 2 with 1 elapsed gives progress≈0.5, about halfway. A duration of zero or less
			// jumps straight to the target.
			Vector2D new_pos = Vector2D.sum(start_pos,Vector2D.scale(progress, (Vector2D.minus(tgt_pos,start_pos))));
			if(progress>=1) new_pos = tgt_pos;
			
			sprite.set_rel_magnetic_pos(new_pos);

			if(finished()) {
				// The target is truncated to int squares.
				mother.submit_sprite(sprite,(int)tgt_pos.x, (int)tgt_pos.y);
			}

		}
		
	}
}
