/*
 * Removes one sprite from the shared scene's sprite list as a one-shot sequence event.
 */
package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Sprite;

/** Remove a sprite from the scene */
public class KillSprite extends Event {
	
	Sprite s;
	String state;
	
	public KillSprite(Sprite _s) {
		s = _s;
		state = "init";
	}
	

	public void step() {
		if (state.equals("init")) {
			SceneOperation.the_scene.sprites.remove(s);
			// Marking done makes later steps do nothing, so removal runs once.
			state = "done";
		}
	}

	public boolean finished() {
		return state.equals("done");
	}

}
