/*
 * Tells the user they have no operation credit left. It offers a credit button that opens the
 * purchase scene and a return button that goes back to the menu. Each step recomputes both frames
 * before testing which button was pushed.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SceneNoCredit extends Scene {
	Button but_credit;
	Button but_retour;
	
	@Override
	public String name() { return "no_credit"; }

	@Override
	public void init(GenericOperationView _view) {
		super.init(_view);
		but_credit = new Button(this, 0, 0, 1, 1, R.drawable.upgrade);
		but_retour = new Button(this, 0, 0, 1, 1, R.drawable.retour);
	}

	void set_button_positions(Canvas canvas) {
		but_credit.set_frame(view.canvas_util.frame_of_grid(2, Params.lig_nb/2, 8, Params.lig_nb/2+1));
    	// The return button is placed in the bottom-right corner, 1.5 columns wide and 0.8 rows
    	// tall.
    	but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-2, Params.lig_nb-1, Params.col_nb-0.5f, Params.lig_nb-0.2f));
	}

	@Override
	public void step(Canvas canvas) {
		super.step(canvas);
		set_button_positions(canvas);
		if (but_retour.pushed) {
			view.change_scene(view.scene_menu);
			but_retour.freeze(0.3);
		}
		// If both buttons are pushed in the same step, this purchase scene change runs after the
		// return to the menu.
		if (but_credit.pushed) {
			view.change_scene(view.scene_achat);
			but_credit.freeze(0.3);
		}
	}

	@Override
	public void restart(GenericOperationView _view) {
		super.restart(_view);
	}
	@Override
	public void draw(Context context, Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);
		String text = view.getText(R.string.Vous_n_avez_plus_de_credit_d_operation);
		// The message box is one row tall and spans all but the outer columns. It ends half a row
		// above the credit button, which starts at the middle row.
		Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1, Params.lig_nb/2-2.5f, Params.col_nb-1, Params.lig_nb/2-1.5f);
		GenericOperationView.the_view.canvas_util.draw_text(text, f, false);
	}
}
