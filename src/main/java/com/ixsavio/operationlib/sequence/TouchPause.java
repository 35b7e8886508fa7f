/*
 * Holds a sequence until an active finger is found, or, when touch pausing is off, until the
 * finger list is non-empty. While waiting, it shows a centered hint toast after 3 seconds, then
 * every 5.
 */
package com.ixsavio.operationlib.sequence;

import android.view.Gravity;
import android.widget.Toast;

import com.ixsavio.operationlib.Finger;
import com.ixsavio.operationlib.Params;
import com.ixsavio.operationlib.R;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.utils.Chrono;

public class TouchPause extends Event {

	String state = "defined";
	float delay = 3f;
	
	@Override
	public void step() {
		if (state.equals("defined")) {
			state = "running";
			// The reset on the first step makes the hint delay count from when the pause begins.
			Chrono.get("touch_pause").reset();
		}
		if (Params.touch_pause) {
			if (Chrono.get("touch_pause").elapsed()>delay) {
				Toast msg = Toast.makeText(SceneOperation.the_scene.view.getContext(), R.string.touche_l_ecran_pour_continue, Toast.LENGTH_SHORT);
				msg.setGravity(Gravity.CENTER, 0, 0);
				msg.show();
				Chrono.get("touch_pause").reset();
				delay = 5f;
			}
		}
		for (Finger f : Finger.fingers) {
			if (!Params.touch_pause || f.active) {
				state = "finished";
				break;
			}
		}
	}

	@Override
	public boolean finished() {
		return state.equals("finished");
	}

}
