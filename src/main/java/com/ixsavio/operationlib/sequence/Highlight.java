package com.ixsavio.operationlib.sequence;

import com.ixsavio.mathlib.OrthoGrid;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Sprite;

/** Show a behavior over an object */
public class Highlight extends Event {
	
	Sprite s;
	int x,y;
	String state;
	OrthoGrid grid;
	
	public Highlight(Sprite _s) {
		s = _s;
		state = "init";
	}
	
	/** Highlight the number found on the board at the given grid position */
	public Highlight(OrthoGrid _grid, int _x, int _y) {
		s = null;
		x = _x;
		y = _y;
		state = "init";
		grid = _grid;
	}

	public void step() {
		if (state.equals("init")) {
			if (s != null) {
				s.highlight();
			} else {
				// Looked up when the event runs, not when built; if no number sits at that cell,
				// nothing is highlighted and the event still finishes.
				Sprite s = SceneOperation.the_scene.extract_number_on_board(grid, x, y, null);
				if (s != null) {
					s.highlight();
				}
			}
			state = "done";
		}
	}

	public boolean finished() {
		return state.equals("done");
	}

}
