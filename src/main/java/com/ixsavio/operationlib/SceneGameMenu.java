/*
 * Game menu with a large go button that reloads saved data and opens level selection, a column of
 * up to three optional bottom buttons (comment, purchase, other app) and a decorative example
 * image. init creates the buttons and deactivates the ones the Params flags turn off. restart
 * sends the current prices to the server and retries the image if an earlier load failed. step
 * lays out the buttons every frame and dispatches presses, and it recomputes the purchase button's
 * active state each time.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class SceneGameMenu extends Scene {
	
	Button but_go,but_commentaire,but_achat,but_pub;
	Bitmap decor_img;
	
	@Override
	public String name(){
		return "GameMenu";
	}

	@Override
	public void init(GenericOperationView _view){
		super.init(_view);
		but_go = new Button(this,0.f,0.f,1f,1f,R.drawable.large_go);
		but_commentaire = new Button(this,0.f,0.f,1f,1f,R.drawable.commentaire);
		if (!Params.comment_button_in_menu) but_commentaire.set_active(false);
		but_achat = new Button(this,0.f,0.f,1f,1f,R.drawable.upgrade);
		try {
			// The big image is used on screens over 6.5 inches. An OutOfMemoryError leaves
			// decor_img null, which draw skips and restart tries again.
			if(view.screen_size_inch()>6.5) decor_img = view.specific_resource.get_operation_exemple_big(); else 
				decor_img = view.specific_resource.get_operation_exemple();
		} catch (OutOfMemoryError e) {
			decor_img = null;
		}
		but_pub = new Button(this,0.f,0.f,1f,1f,R.drawable.autre);
		if(!Params.ad_active || !Params.inappbilling) but_achat.set_active(false);
		if(!Params.pub_other_op) but_pub.set_active(false);
	}
	
	@Override
	public void restart(GenericOperationView _view){
		super.restart(_view);
		view.canvas_util.set_grid(Params.lig_nb,Params.col_nb);
		String msg = "prices [";
		msg += Params.price_10_op_str + "][";
		msg += Params.price_ill_op_str + "][";
		msg += Params.price_premium_str + "]";
		view.send_to_server(msg);
		if(decor_img == null){
			try {
				if(view.screen_size_inch()>6.5) decor_img = view.specific_resource.get_operation_exemple_big(); else 
					decor_img = view.specific_resource.get_operation_exemple();
			} catch (OutOfMemoryError e) {
				decor_img = null;
			}
		}
	}
	
	@Override
	public void pause(){
	}
	
	public void set_button_positions(Canvas canvas){
		but_go.set_frame(view.canvas_util.frame_of_grid(2,1,8,4));
		ArrayList<Button> bottom_buttons = new ArrayList<Button>();
		// Only buttons whose flag is on get a frame, so the stacked slots close up when some are
		// missing.
		if(Params.comment_button_in_menu) bottom_buttons.add(but_commentaire);
		if(Params.inappbilling) bottom_buttons.add(but_achat);
		if(Params.pub_other_op) bottom_buttons.add(but_pub);
		int N = bottom_buttons.size();
		float base_H = 3.5f;
		// Each slot spans 3 * but_h rows: a 2 * but_h button and a one-but_h gap, starting base_H
		// rows above the bottom. With N = 3, but_h is 3.5 / 9, about 0.39. With N = 0 the float
		// division gives infinity, min picks 0.5 and the loop does nothing.
		float but_h = Math.min(0.5f,base_H/(N*3));
		for(int i = 0;i<N;i++){
			bottom_buttons.get(i).set_frame(view.canvas_util.frame_of_grid(2,Params.lig_nb-base_H+i*3*but_h,8,Params.lig_nb-base_H+(i*3+2)*but_h));
		}
	}

	@Override
	public void step(Canvas canvas){
		super.step(canvas);
		set_button_positions(canvas);
		if(but_go.pushed){
			view.read_from_file();
			view.change_scene(view.scene_game_levels);
			but_go.freeze(0.3);
		}
		
		if(but_pub.pushed){
			view.change_scene(view.scene_pub);
			but_pub.freeze(0.3);
		}
		// A press here only logs and freezes the button.
		if(but_commentaire.pushed){
			Log.i("pushed","commentaire");
			but_commentaire.freeze(0.3);
		}

		// Purchase is enabled only for non-premium users whose credit_operation is not -10, and a
		// press is acted on only when inappbilling is also on; this overrides the state set in
		// init.
		if(Params.premium==false && GenericOperationView.the_view.credit_operation != -10){
			but_achat.set_active(true);
			if(Params.inappbilling && but_achat.pushed){
				view.change_scene(view.scene_achat);
				but_achat.freeze(0.3);
			}
		} else but_achat.set_active(false);
	}
	
	@Override
	public void touch(int finger_id,float x, float y){
	}
	
	@Override
	public void draw(Context context, Canvas canvas){
		Paint paint =new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);
		Rect frame;
		frame=view.canvas_util.frame_of_grid(2,5.5f,8,Params.lig_nb-4);
		if (decor_img != null){
			canvas.drawBitmap(decor_img,null, frame, paint);
		}
	}

}
