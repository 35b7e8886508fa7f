/*
 * Runs the main menu scene. init creates the buttons with placeholder 1x1 frames and loads a
 * decorative example bitmap. restart resets the layout grid, reports the price strings to the
 * server and retries a failed bitmap load. Each step lays the buttons out on the grid, then reacts
 * to the pushed ones by switching scene or opening the review page, and calls freeze(0.3) on that
 * button. draw fills the background and scales the bitmap into a fixed grid area.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class SceneMenu extends Scene {
	Button but_teacher;
	Button but_training;
	Button but_record;
	Button but_achat;
	Button but_video;
	Button but_pub;
	Button but_commentaire;
	Bitmap decor_img;

	@Override
	public String name() { return "Menu"; }

	@Override
	public void init(GenericOperationView _view) {
		super.init(_view);
		// These frames are only placeholders, because set_button_positions recomputes every frame
		// at the start of each step.
		but_teacher = new Button(this, 0, 0, 1, 1, R.drawable.demonstration);
		// but_video stays null unless Params.test_video is set, so each later use is guarded by
		// the same flag.
		if (Params.test_video)
			but_video = new Button(this, 0, 0, 1, 1, R.drawable.demonstration);
		but_training = new Button(this, 0, 0, 1, 1, R.drawable.entrainement);
		but_record = new Button(this, 0, 0, 1, 1, R.drawable.score);
		but_commentaire = new Button(this, 0, 0, 1, 1, R.drawable.commentaire);
		if(!Params.comment_button_in_menu)
			but_commentaire.set_active(false);
		but_achat = new Button(this, 0, 0, 1, 1, R.drawable.upgrade);
		// Screens over 6.5 inches get the big variant. If the load runs out of memory, decor_img
		// stays null, draw then skips the image and restart tries again.
		try {
			if (view.screen_size_inch() > 6.5)
				decor_img = view.specific_resource.get_operation_exemple_big();
	    	else
	    		decor_img = view.specific_resource.get_operation_exemple();
		}catch(OutOfMemoryError e) {
			decor_img = null;
			}

		but_pub = new Button(this, 0, 0, 1, 1, R.drawable.autre);

		// This only sets the starting state, since step sets the purchase button's active flag
		// again on every frame.
		if ((!Params.ad_active)||(! Params.inappbilling))
			but_achat.set_active(false);
		if (!Params.pub_other_op)
			but_pub.set_active(false);

		add_bulle(view.getText(R.string.choisis_entre_entrainement_et_demo), 5, 5);
		add_bulle(view.getText(R.string.en_mode_demonstration), 10, 10);
		add_bulle(view.getText(R.string.en_mode_entrainenent), 10, 10);
		set_loop_bulle(true);
	}

	@Override
	public void restart(GenericOperationView _view) {
		super.restart(_view);
		view.canvas_util.set_grid(Params.lig_nb, Params.col_nb);

		// This yields a message such as "prices [a][b][c]", holding the three price strings in
		// that order.
		String msg = "prices [" + Params.price_10_op_str + "][" + Params.price_ill_op_str + "][" + Params.price_premium_str + "]";
		view.send_to_server(msg);
		if (decor_img == null)
			try {
				if (view.screen_size_inch() > 6.5)
		    		decor_img = view.specific_resource.get_operation_exemple_big();
		    	else
		    		decor_img = view.specific_resource.get_operation_exemple();
			}catch(OutOfMemoryError e) {
				decor_img = null;
				}
	}

	@Override
	public void pause() {
	}

	public void set_button_positions(Canvas canvas) {
		if (Params.test_video)
			but_video.set_frame(view.canvas_util.frame_of_grid(2.0f, 0, 8.0f, 1));
		but_teacher.set_frame(view.canvas_util.frame_of_grid(2.0f, 1, 8.0f, 2));
		but_training.set_frame(view.canvas_util.frame_of_grid(2.0f, 2.5f, 8.0f, 3.5f));
		but_record.set_frame(view.canvas_util.frame_of_grid(2.0f, 4f, 8.0f, 5f));

		// Optional buttons are stacked in the bottom area of the grid
		ArrayList<Button> bottom_buttons = new ArrayList<Button>();
		if (Params.comment_button_in_menu)
			bottom_buttons.add(but_commentaire);
		if (Params.inappbilling)
			bottom_buttons.add(but_achat);
		if (Params.pub_other_op)
			bottom_buttons.add(but_pub);
		// The optional buttons are stacked upward from base_H rows above the bottom. Each button
		// is 2*but_h tall, with a gap of but_h between buttons. With N=3, but_h is min(0.5, 3.5/9)
		// ≈ 0.389. With N=1, but_h is 0.5. With N=0, the float division gives Infinity, min
		// returns 0.5 and the loop never runs.
		int N = bottom_buttons.size();
		float base_H = 3.5f;
		float but_h = Math.min(0.5f, base_H/(N*3));

		for (int i = 0; i < N; i++) {
			bottom_buttons.get(i).set_frame(view.canvas_util.frame_of_grid(2.0f, Params.lig_nb-base_H+i*3*but_h, 8.0f, Params.lig_nb-base_H+(i*3+2)*but_h));
		}
	}

	@Override
	public void step(Canvas canvas) {
		super.step(canvas);
		set_button_positions(canvas);
		if (Params.test_video&&but_video.pushed) {
			view.change_scene(view.scene_video);
			but_video.freeze(0.3);
		}
		// The teacher and training buttons open the same sub menu and differ only in its training
		// flag, which is set right after the scene change.
		if (but_teacher.pushed) {
			view.change_scene(view.scene_sub_menu);
			view.scene_sub_menu.training = false;
			but_teacher.freeze(0.3);
		}
		if (but_training.pushed) {
			view.change_scene(view.scene_sub_menu);
			view.scene_sub_menu.training = true;
			but_training.freeze(0.3);
		}
		if (but_record.pushed) {
			view.change_scene(view.scene_record);
			but_record.freeze(0.3);
		}
		if (but_pub.pushed) {
			view.change_scene(view.scene_pub);
			but_pub.freeze(0.3);
		}
		if (but_commentaire.pushed) {
			view.send_to_server("button commentaire pushed");
			view.redirect_to_review(GenericOperationView.the_view.specific_resource.op_name());
			but_commentaire.freeze(0.3);
		}
		
		// Purchase stays available only for non-premium users whose credit_operation is not -10.
		// Otherwise the button is turned off on every step.
		if ((!Params.premium)&&(!(GenericOperationView.the_view.credit_operation == -10)))  {
			but_achat.set_active(true);
			if (Params.inappbilling && but_achat.pushed) {
				view.change_scene(view.scene_achat);
				but_achat.freeze(0.3);
			}
		}	else
				but_achat.set_active(false);
	}

	@Override
	public void touch(int finger_id, float x, float y) {
	}

	@Override
	public void draw(Context context, Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);
		// A null source rect draws the whole bitmap, scaled into columns 2 to 8, from row 5.5 down
		// to 4 rows above the bottom.
		Rect frame = view.canvas_util.frame_of_grid(2.0f, 5.5f, 8.0f, Params.lig_nb-4.0f);
		if (decor_img != null)
			canvas.drawBitmap(decor_img, null, frame, paint);
	}
}
