/*
 * Shows "Well done !!" with a displayed score that counts up from zero to score, beeping at most
 * every 0.1 second. Two seconds after the count stops, it moves to next_scene. score and
 * next_scene are read but never assigned in this class. restart resets the counter, its step delay
 * and the three chronos. draw advances the count, so it progresses only while frames are drawn.
 * step only watches finished and the "game_result" chrono.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.ixsavio.utils.Chrono;

public class SceneGameResult extends Scene {
	
	Bitmap decor_img;
	int score,growing_score=0;
	Scene next_scene;
	ToneGenerator toneG;
	boolean finished = false;
	/**
	 * Seconds between increments; it starts at 0.01 and grows for the last 20 points.
	 */
	float delta_t_growing=0.01f;
	
	@Override
	public String name(){
		return "game_result";
	}

	@Override
	public void init(GenericOperationView _view){
		super.init(_view);
		try {
			if(view.screen_size_inch()>6.5) decor_img = view.specific_resource.get_operation_exemple_big(); else 
												decor_img = view.specific_resource.get_operation_exemple();
		} catch (OutOfMemoryError e) {
			decor_img = null;
		}
		double volume = 0.5;
		// Alarm stream at volume 50 on ToneGenerator's 0 to 100 scale.
		toneG = new ToneGenerator(AudioManager.STREAM_ALARM, (int)(0+100*volume));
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
		finished = false;
		growing_score = 0;
		delta_t_growing = 0.01f;
		Chrono.get("inc_score").reset();
		Chrono.get("game_result").reset();
		Chrono.get("beep").reset();
	}
	
	@Override
	public void pause(){
	}
	
	@Override
	public void step(Canvas canvas){
		super.step(canvas);
		// "game_result" is reset on every increment, so the two seconds count from the last
		// increment.
		if(finished && Chrono.get("game_result").elapsed() > 2.0){
					view.change_scene(next_scene);
		}
	}
	
	@Override
	public void touch(int finger_id,float x, float y){
	}
	
	@Override
	public void draw(Context context, Canvas canvas){
		Paint paint =new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);

		int l = 1;
		String text;
		// Text bands are measured in fifths of the grid rows.
		float H = Params.lig_nb / 5;
		text = "Well done !!";
		Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1, l*H, Params.col_nb-1,2*H);
		GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
		text = Integer.toString(growing_score);
		f = GenericOperationView.the_view. canvas_util.frame_of_grid(1, (l+1.2f)*H, Params.col_nb-1,(l+3.5f)*H);
		GenericOperationView.the_view.canvas_util.draw_text(text, f, true);

		// the displayed score counts up to the final score, slowing down near the end
		if(growing_score < score && Chrono.get("inc_score").elapsed() > delta_t_growing){
			if(Chrono.get("beep").elapsed() > 0.1){
				// The tone plays for 100 milliseconds, and the "beep" chrono limits it to one
				// start per 0.1 second.
				toneG.startTone(93,100);
				Chrono.get("beep").reset();
			}
			Chrono.get("inc_score").reset();
			growing_score++;
			Chrono.get("game_result").reset();
			// Once fewer than 20 points remain, the delay becomes (20 - remaining) / 100 s; with 5
			// left it is 0.15 s, rising to 0.2 s for the last point.
			if(score - growing_score < 20){
				delta_t_growing = (20-(score-growing_score))/100f;
			}
		}
		// Also true at once when score is zero or negative, so the scene ends two seconds after
		// restart without counting.
		if(growing_score >= score){
			if(Chrono.get("game_result").elapsed() > 0.1){
				toneG.stopTone();
			}
			finished = true;
		}
		Rect frame;
		frame=view.canvas_util.frame_of_grid(2,8,8,Params.lig_nb-1);
		if (decor_img != null){
			canvas.drawBitmap(decor_img,null, frame, paint);
		}
	}

}
