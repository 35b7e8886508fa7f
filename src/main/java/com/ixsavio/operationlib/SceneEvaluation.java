/*
 * Rating screen on which five star buttons set Params.mark. A mark of 5 turns on, after a short
 * chrono delay, the comment button, a comment hint text and, when enabled, a Facebook share
 * button; any other mark turns them off. While Params.push_comment is set, a dialog offering the
 * premium version for a comment or share appears a few units after that activation and can come
 * back 30 units later. On each step, buttons are positioned first, then their activation is
 * updated, and then pushes are handled; pause turns the extra buttons off.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixsavio.utils.Chrono;
import com.facebook.share.widget.ShareButton;

import java.util.ArrayList;

public class SceneEvaluation extends Scene {

	Button but_retour, but_commentaire;

	/**
	 * Star i stands for mark i+1.
	 */
	ArrayList<Button> but_star;

	/**
	 * wait_buttons means the activation delay is running; buttons_active is set once it has
	 * passed.
	 */
	boolean wait_buttons = false;
	boolean buttons_active = false;
	/**
	 * premium_msg blocks a new dialog until 30 units have elapsed; premium_msg_showed stays set
	 * once the dialog has appeared and marks later comment pushes as comments made for premium.
	 */
	boolean premium_msg = false;
	boolean premium_msg_showed = false;

	/**
	 * Either flag being true prevents the premium dialog.
	 */
	boolean comment_left = false;
	boolean facebook_shared = false;

	int visit_nb = 0; // nombre de visite de la scène
	/**
	 * Tells draw to show the comment keyword text.
	 */
	boolean text_for_comment = false;

	public String name() {
		return "evaluation";
	}

	@Override
	public void init(GenericOperationView _view) {
		super.init(_view);
		but_retour = new Button(this, 0, 0, 1, 1, R.drawable.retour);
		but_commentaire = new Button(this, 0, 0, 1, 1, R.drawable.commentaire);
		but_star = new ArrayList<Button>();

		for (int i = 0; i < 5; i++) {
			but_star.add(new Button(this, 0, 0, 1, 1, R.drawable.no_star));
		}

	}

	/**
	 * Two-phase activation: with mark 5, the first call starts eval_button_chrono and later calls
	 * activate once it exceeds 1. Any other mark resets both phases and hides the share button.
	 * Runs on every step and on restart.
	 */
	void update_buttons() {
		if (Params.mark == 5) {
			if (!buttons_active && !wait_buttons) {
				wait_buttons = true;
				Chrono.get("eval_button_chrono").reset();
			}
			if (!buttons_active && wait_buttons
					&& Chrono.get("eval_button_chrono").elapsed() > 1) {
				buttons_active = true;
				wait_buttons = false;
				but_commentaire.set_active(true);
				text_for_comment = true;
				// The share button is sized and positioned before being shown.
				if(Params.facebook_active && GenericOperationView.the_view!=null) {
					facebook_button_define_geometry();
					((GenericOperation) GenericOperationView.the_view.getContext()).activate_facebook_button();
				}

			}
		} else {
			buttons_active = false;
			wait_buttons = false;
			but_commentaire.set_active(false);
			text_for_comment = false;
			((GenericOperation) GenericOperationView.the_view.getContext()).desactivate_facebook_button();
		}

		// A negative mark disables back, so a star must be chosen (mark 1 to 5) before leaving.
		if (Params.mark < 0) {
			but_retour.set_active(false);
		} else {
			but_retour.set_active(true);
		}
	}

	/**
	 * Star i is lit when mark is at least i+1; for example, a mark of 3 lights stars 0, 1 and 2.
	 */
	void update_score_display() {
		for (int i = 0; i < 5; i++) {
			if (Params.mark >= i + 1)
				but_star.get(i).reset_img(R.drawable.star);
			else
				but_star.get(i).reset_img(R.drawable.no_star);
		}
	}

	@Override
	public void restart(GenericOperationView _view) {
		super.restart(_view);
		// Clearing this makes a mark of 5 go through the activation delay again whenever
		// wait_buttons is also clear.
		buttons_active = false;
		update_score_display();
		update_buttons();
		visit_nb++;
	}

	@Override
	public void pause() {
		// Leaving the scene resets activation and hides the share button.
		buttons_active = false;
		wait_buttons = false;
		but_commentaire.set_active(false);
		if(GenericOperationView.the_view!=null) ((GenericOperation) GenericOperationView.the_view.getContext()).desactivate_facebook_button();
	}

	void set_button_positions(Canvas canvas) {

		but_retour.set_frame(view.canvas_util.frame_of_grid(
				Params.col_nb- 2,
				Params.lig_nb-1,
				Params.col_nb - 0.5f,
				Params.lig_nb-0.2f));

		but_commentaire.set_frame(view.canvas_util.frame_of_grid(
				2,
				Params.lig_nb - 5,
				8,
				Params.lig_nb - 4));

		// Stars share the width between 1-column margins, with 0.2-column gaps between them; with
		// col_nb 10 each star is (10-2-0.8)/5 = 1.44 columns wide and star i starts at 1 + i*1.64.
		// The height uses the pixel ratio times 0.85, and the stars are centred on the middle row.
		int star_nb = 5;
		float margin = 1;
		float eccart = 0.2f;
		float star_width = (Params.col_nb - 2 * margin - (star_nb - 1) * eccart) / star_nb;
		float star_height = view.y_over_x_pix_real_ratio() * star_width * 0.85f;
		for (int i = 0; i < star_nb; i++) {
			but_star.get(i).set_frame(view.canvas_util.frame_of_grid(i * (star_width + eccart) + margin,
							Params.lig_nb / 2 - star_height / 2, i * (star_width + eccart) + margin + star_width,
							Params.lig_nb / 2 + star_height / 2));

		}
	}

	/**
	 * The button keeps its current aspect ratio at a height of one grid row; for example, a 200x50
	 * button on a 1000 px canvas with 10 rows becomes 400x100. Its top comes from row lig_nb-3.
	 */
	void facebook_button_define_geometry() {
		ShareButton b = ((GenericOperation) GenericOperationView.the_view.getContext()).facebookShareButton;
		float s_ratio = b.getWidth() / (float) b.getHeight();
		float h = view.canvas_util.canvas.getHeight() / view.canvas_util.lig_nb;
		float w = s_ratio * h;
		b.setHeight((int) h);
		b.setWidth((int) w);

		Rect ff = view.canvas_util.frame_of_grid(1, Params.lig_nb-3 , 3, Params.lig_nb-2);
		// The horizontal offset that centres the button across the canvas width; only the top of ff
		// is used.
		float x = (view.canvas_util.canvas.getWidth() - w) / 2;
		((GenericOperation) GenericOperationView.the_view.getContext()).facebook_button_set_position(x, ff.top);

	}

	@Override
	public void step(Canvas canvas) {
		super.step(canvas);

		// Frames are set before pushes are tested so that touches match the current layout.
		set_button_positions(canvas);

		update_buttons();

		// Gestion du bouton de retour
		if (but_retour.pushed) {
			// The back destination depends on whether the game version is active.
			if (!Params.game_version) {
				view.change_scene(view.scene_menu);
			} else {
				view.change_scene(view.scene_game_menu);
			}
			but_retour.freeze(0.3);
		}

		// Gestion du bouton de Commentaire
		if (but_commentaire.pushed) {
			// desactivation du push comment                                  
			if (premium_msg_showed && view.comment_done != 1) {
				// A comment pushed after the premium dialog has been shown, with comment_done not
				// equal to 1, is recorded as a comment for premium: the request flag is cleared,
				// the in-progress flag is set and its chrono is started.
				Log.i("but:", "comment !");
				view.send_to_server("eval : comment for premium pushed");
				Params.request_comment_for_premium = false;
				Params.in_comment_for_premium = true;
				Chrono.get("in_premium_comment").reset();
			}
			// The review redirect happens on every push, whether or not it counts toward premium.
			view.redirect_to_review(GenericOperationView.the_view.specific_resource
					.op_name());
			but_commentaire.freeze(0.3);
		}

		// Gestion des clics sur les étoiles
		for (int i = 0; i < 5; i++) {
			if (but_star.get(i).pushed) {
				// update_buttons has already run this step, so a new mark changes the button
				// activation on the next step.
				Params.mark = i + 1;
				view.send_to_server(String.format("eval : mark %d", Params.mark));
				Log.i("Mark", String.format("score = %d", Params.mark));
				update_score_display();
				but_star.get(i).freeze(0.3);
			}
		}

		// Affichage de la proposition de version premium contre un
		// commentaire ou un partage facebook
		if (Params.push_comment) {
			// eval_button_chrono was reset when the delay began, so with mark 5 the dialog appears
			// once more than 3 units have elapsed, about 2 units after activation.
			if (view.comment_done != 1 && !comment_left && !facebook_shared
					&& !premium_msg && buttons_active
					&& Chrono.get("eval_button_chrono").elapsed() > 3) {
				premium_msg_showed = true;
				view.show_dialog(view.getText(R.string.version_premium),
						view.getText(R.string.premium_comment_or_facebook));
				Chrono.get("eval_premium_msg").reset();
				premium_msg = true;
			}
			// le message peut être de nouveau proposé après 30 secondes
			if (premium_msg && Chrono.get("eval_premium_msg").elapsed() > 30) {
				// Clearing this lets the first condition show the dialog again if its other
				// requirements still hold.
				premium_msg = false;
			}
		}

	}

	@Override
	public void draw(Context context, Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);

		String	text = view.getText(R.string.demande_eval);
		Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(
					1, Params.lig_nb/10, Params.col_nb-1,Params.lig_nb/10+1);
		GenericOperationView.the_view.canvas_util.draw_text(text, f, true);

		// The hint appears only after mark-5 activation, and is skipped when division_specific is
		// set.
		if (text_for_comment && !Params.division_specific) {
			text = view.specific_resource.comment_key_word();
			f = GenericOperationView.the_view.canvas_util.frame_of_grid(
					1, Params.lig_nb -3, Params.col_nb-1,Params.lig_nb-2.25f);
			
			GenericOperationView.the_view.canvas_util.draw_text(text, f, false);
		}

	}
}
