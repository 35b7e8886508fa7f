/*
 * Shows the intro image full-screen while initialisation completes, then opens the normal menu or
 * the game menu depending on Params.game_version. The first frame that draws the image creates the
 * ad machine, starts the ad system and resets "intro_img_draw". Later frames finish view
 * initialisation once ImageLoader is ready and move on when both chronos pass two seconds and
 * images are ready. Otherwise they restart the wait, and once allocate_try runs out they recreate
 * the activity. A touch skips the wait once images are ready.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.ixsavio.utils.Chrono;

public class SceneIntro extends Scene{
	
	Bitmap img;
	/**
	 * Number of two-second waits allowed before the activity is recreated: 3 after init, 1 after
	 * restart.
	 */
	int allocate_try;
	boolean timout_msg_sent = false;
	boolean no_other_scene = true;
	boolean drawn = false;
	float draw_img_time = 0;

	@Override
	public String name(){
		return "intro";
	}
	
	@Override
	public void init(GenericOperationView _view){
		super.init(_view);
		Chrono.get("start_intro").reset();
		allocate_try  = 3;
		no_other_scene = true;
	}
	
	void prepare_img(){
		img=view.specific_resource.get_intro_img();
		if (img == null) Log.i("DEBUG","intro image allocation error");
	}
	@Override
	public void restart(GenericOperationView _view){
		super.restart(_view);
		Chrono.get("start_intro").reset();
		allocate_try  = 1;
	}
	@Override
	public void pause(){
		if(img != null){
			img=null;
			// Dropping the reference and requesting a collection lets the bitmap memory be
			// reclaimed while paused.
			System.gc();
		}
	}
	
	@Override
	public void touch(int finger_id,float x, float y){
		if (view.img_ready) next_scene();
	}

	public void next_scene(){
		if(Params.game_version == false){
			if(view.scene_menu !=null){
				view.change_scene(view.scene_menu);
			}
		}
		else{ // game_version
			if(view.scene_game_menu !=null){
				view.change_scene(view.scene_game_menu);
			}
		}
	}
	
	@Override
	public void draw(Context context, Canvas canvas){
		// Runs on every frame, so img is fetched again even after pause cleared it.
		prepare_img();
		if(img!=null){
			Paint paint =new Paint();
			Rect frame = new Rect();
			frame.set(0,0,canvas.getWidth(),canvas.getHeight());
			canvas.drawBitmap(img,null, frame, paint);
		}
		// drawn stays true afterwards, so the ad setup runs once; every later frame, and every
		// frame without an image, goes to the else branch.
		if(!drawn && img != null){ 
			Log.d("DEBUG",String.format("intro img drawing after %f sec",Chrono.get("from_very_beginning").elapsed()));
			drawn = true;
			((GenericOperation)view.getContext()).ad_machine = new AdMachine((GenericOperation)view.getContext());
			((GenericOperation)view.getContext()).initialise_ad_system();
			Chrono.get("intro_img_draw").reset();
		}
		else {	
			// The timeout report is sent at most once, after 10 seconds on the intro.
			if(!timout_msg_sent && no_other_scene && Chrono.get("start_intro").elapsed() > 10){
				if(view != null){
					view.send_to_server("scene intro timout");
					timout_msg_sent = true;
				}
			}
			// Waits half a second, then completes initialisation only while it is not yet finished
			// and images are not yet ready.
			if(Chrono.get("start_intro").elapsed() > 0.5 && !view.img_ready && ImageLoader.ready() && !view.initialisation_finished) {
				GenericOperationView.the_view.finish_initialisation();
			}
			if(Chrono.get("start_intro").elapsed() > 2 && Chrono.get("intro_img_draw").elapsed() > 2){
				if(view.img_ready){
					if(no_other_scene) view.send_to_server(String.format("intro passed after %d sec",(int)Chrono.get("start_intro").elapsed()));
					next_scene();
					Log.d("DEBUG",String.format("next scene after %f sec",Chrono.get("from_very_beginning").elapsed()));
				}
				else {
					if(ImageLoader.ready()) {
						// Each reset starts another two-second wait. When allocate_try reaches
						// zero, the activity is recreated on API 11 and above, where
						// Activity.recreate exists.
						Chrono.get("start_intro").reset(); // look for image
						allocate_try --;
						if(allocate_try <= 0){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								// recreate activity
								((GenericOperation)view.getContext()).recreate();
					         }
						}
					}
				}
			}
		}
	}

}
