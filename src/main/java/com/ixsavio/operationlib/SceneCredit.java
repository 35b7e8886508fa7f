/*
 * Waiting screen shown before a new operation starts: a countdown runs on the "scene_credit"
 * chrono, which restart resets and both step and draw read. When the wait is over, step either
 * returns to the menu or, if next_scene is set, uses up a credit (or reports that none is left)
 * and moves on. Step also lays out and handles the premium-purchase and back buttons through their
 * pushed flags. Draw shows the premium offer, the countdown and an example image that init loads
 * according to screen size.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixsavio.utils.Chrono;

public class SceneCredit extends Scene{

	/**
	 * When null, the end of the wait leads back to the menu; otherwise credit handling runs and
	 * this scene follows.
	 */
	Scene next_scene;
	
	// les boutons
	Button but_premium,but_retour;

	// l'image de l'opération représentée
	Bitmap decor_img;

	public String name() {
		return "credit";
	}
	
	@Override
	public void init(GenericOperationView _view) {
		super.init(_view);
		// Cleared first so that a failed load leaves it null; draw then skips the image and
		// restart retries.
		decor_img = null;
		try {
			// Screens larger than 6.5 inches get the big example image.
			if(view.screen_size_inch()>6.5)
				decor_img = view.specific_resource.get_operation_exemple_big();
			else
				decor_img = view.specific_resource.get_operation_exemple();
		} catch (java.lang.OutOfMemoryError e) {
			// An out-of-memory error is absorbed so the scene still works without the image.
			decor_img = null;
		}
		
		// Frames are placeholders; step and draw set the real grid frames before each use.
		but_premium = new Button(this,0,0,1,1, R.drawable.achat);
		but_retour = new Button(this,0,0,1,1, R.drawable.retour);
	}
	
	@Override
	public void restart(GenericOperationView _view) {
		super.restart(_view);		
		// Retries only when the earlier load failed, so a loaded image is kept across restarts.
		if (decor_img==null) {
			try {
                if(view.screen_size_inch()>6.5)
					decor_img = view.specific_resource.get_operation_exemple_big();
                else
					decor_img = view.specific_resource.get_operation_exemple();
			} catch (java.lang.OutOfMemoryError e) {
				decor_img = null;
			}
		}
		// Restarts the countdown that step compares to wait_time and draw displays.
		Chrono.get("scene_credit").reset();
	}

	@Override
	public void pause() {
	}

	// les boutons sont traités dans step()
	@Override
	public void touch(int finger_id, float x, float y) {
		if (but_retour.contain(x,y)) {

        } else if (but_premium.contain(x,y)) {
		}

	}

    /**
     * After 4 or more finished operations the longer wait applies; for example, finished_operation
     * 3 gives wait_for_new_operation and 4 gives long_wait_for_new_operation.
     */
    int wait_time() {
		if(Params.finished_operation >= 4) {
		  return Params.long_wait_for_new_operation;
        }
		return Params.wait_for_new_operation;
	}

	@Override
	public void step(Canvas canvas) {
		super.step(canvas);

		// on continue si l'on a fini l'attente
		if (Chrono.get("scene_credit").elapsed() > wait_time()) {
			if (next_scene == null) {
				view.change_scene(view.scene_menu);
			} else {
				// A positive credit is consumed; with no credit the server is told, and the scene
				// changes in both cases.
				if (view.credit_operation >0) { // décrémente un crédit s'il existe et va à la page
										// suivante
					view.eat_operation();
				} else { // il n'y a pas de crédit
					if(GenericOperationView.the_view!=null) GenericOperationView.the_view.send_to_server("wait bonus");
				}
				view.change_scene(next_scene);
			}
		}

		// gestion des boutons
		but_premium.set_frame(view.canvas_util.frame_of_grid(Params.col_nb - 2.5f,4.3f,
				Params.col_nb - 1, 5.3f));

		// The purchase flow goes through the activity behind the view unless Params.premium is
		// already set, in which case a dialog says so.
		if (but_premium.pushed) {
			view.send_to_server("request prod_premium");
			Log.d("Operations","Lancement Achat premium");
			
			if(Params.premium) {
				view.show_dialog(view.getText(R.string.Alert), view.getText(R.string.Vous_avez_deja_la_version_premium));
			} else {
				((GenericOperation) view.getContext()).buy_premium();
			}
			
			// As with every button here, the button is frozen for 0.3 after its action is handled.
			but_premium.freeze(0.3);
		}

		but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb - 2,
				Params.lig_nb-1, Params.col_nb-0.5f, Params.lig_nb-0.2f));
		if (but_retour.pushed) {
			view.change_scene(view.scene_menu);
			but_retour.freeze(0.3);
		}
	}

	/* Dessine le fond, les textes et l'image d'exemple étirée dans son cadre sans considération du ratio */
	@Override
	public void draw(Context context, Canvas canvas) {
		// Same frame as step sets, so the drawn button matches its touch area.
		but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb - 2,
						     Params.lig_nb - 1, Params.col_nb-0.5f, Params.lig_nb-0.2f));		
		
		
		Paint paint = new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);

		// Affichage direct
		String text;
		// One third of a grid row in pixels; for example, a 1200 px canvas with lig_nb 10 gives
		// 40, so text is drawn at 48.
		int H_text = canvas.getHeight() / (3 * Params.lig_nb);

		// Affichage du texte du bouton premium
		
			
				
			text = view.getText(R.string.achat_premium)+" ("+Params.price_10_op_str+")";
			// The text ends at column col_nb-3, which leaves room for the premium button placed
			// from col_nb-2.5 to col_nb-1 on nearly the same rows.
			Rect f = GenericOperationView.the_view.canvas_util
					.frame_of_grid(1, 4, Params.col_nb - 3, 5f);
			GenericOperationView.the_view.canvas_util.draw_text_size(text,f,false,(int) (1.2*H_text));

			text = view.getText(R.string.pas_de_pub);
			f = GenericOperationView.the_view.canvas_util
					.frame_of_grid(1, 6, Params.col_nb - 1, 7f);
			GenericOperationView.the_view.canvas_util.draw_text_size(text,f,false,(int) (1.2*H_text));
		
			// A credit_operation of -10 selects the version_premium string instead of the
			// countdown.
			if(view.credit_operation == -10) { 
				text = String.format(view.getText(R.string.version_premium));
			} else {
				// Remaining time is wait_time minus the elapsed value truncated to int; for
				// example, a wait of 10 with 3.7 elapsed shows 7.
				text = String.format(view.getText(R.string.start_in_d_sec), wait_time()-(int)Chrono.get("scene_credit").elapsed());
			}
			f = GenericOperationView.the_view.canvas_util
					.frame_of_grid(1, 0.8f, Params.col_nb - 1, 1.80f);
			GenericOperationView.the_view.canvas_util.draw_text_size(text,f,false,(int) (1.2*H_text));
		
		
		 // Affichage de l'image d'exemple si elle a pu être chargée
      if (decor_img != null) {

          // The image occupies columns 2 to 8, from row 8.5 down to the last row.
          Rect frame = view.canvas_util.frame_of_grid(2f,8.5f,8f,Params.lig_nb-1f);
          canvas.drawBitmap(decor_img, null, frame,paint);
      }
	}
}
