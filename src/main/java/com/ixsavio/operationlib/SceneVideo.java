/*
 * Plays a remote video inside a scene. restart inflates a layout, shows it in a toast with a fixed
 * message, attaches a media controller that stays visible, and points the layout's VideoView at a
 * network stream, which starts playing once prepared. step places the return button on every frame
 * and, when it is pushed, opens a confirmation dialog whose positive choice switches to the menu
 * scene. draw only paints the background and a caption on the canvas; the video itself is in the
 * inflated layout.
 */
package com.ixsavio.operationlib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

public class SceneVideo extends Scene{
	Button but_retour;
	private VideoView myVideoView;
	/**
	 * Offset passed to seekTo when the stream is prepared: zero means seek to the start and play,
	 * any other value means seek there and stay paused.
	 */
	private int position = 0;
	private ProgressDialog progressDialog;
	private MediaController mediaControls;    
	
	@Override
	public String name() {
		return "video";
	}
	
	@Override
	public void init(GenericOperationView _view){
		super.init(_view);
		but_retour = new Button(this,0,0,1,1,R.drawable.retour);
	}
	
	@Override
	public void restart(GenericOperationView _view){
		
		super.restart(_view);
		
		GenericOperation context = ((GenericOperation)GenericOperationView.the_view.getContext());
		LayoutInflater inflater = ((GenericOperation)GenericOperationView.the_view.getContext()).getLayoutInflater();
		View layout = inflater.inflate(R.layout.video_layout, (ViewGroup)GenericOperationView.the_view.findViewById(R.id.video_layout_root));
		
		TextView text = (TextView) layout.findViewById(R.id.video_text);
		text.setText("Message Video !");
		Toast toast = new Toast(GenericOperationView.the_view.getContext().getApplicationContext());
		toast.setView(layout);
		toast.show();
              
        // The controller is built once and reused on later restarts; its overrides pass 0 as the
        // timeout so it stays on screen, and show it as soon as a player is attached.
        if (mediaControls == null) {
			mediaControls = new MediaController(context) {
				@Override
				public void show(int timeout) {
					super.show(0); // Never Hide mediacontroller
				}
				@Override
				public void setMediaPlayer(MediaController.MediaPlayerControl player) {
					super.setMediaPlayer(player);
					show();
				}
			};
		}
		Log.i("VIDEO", "PREPARING");
		myVideoView = (VideoView)layout.findViewById(R.id.video_view);
		// A failure while attaching the controller or the URI is only logged, so the prepared
		// listener below is still installed on the same view.
		try {
			Log.i("VIDEO", "STARTING");
	        myVideoView.setMediaController(mediaControls);
	        myVideoView.setVideoURI(Uri.parse("http://203.0.113.10/division_course_en.mp4"));
            Log.i("VIDEO", "OK");
        } catch (Exception e) {
            Log.i("VIDEO", "STARTING");
            Log.i("VIDEO ERROR", e.getMessage());
            e.printStackTrace();
        }

        // Preparation of the stream happens asynchronously, so seeking and starting wait for this
        // callback instead of running right after setVideoURI.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.i("VIDEO", "GO");
                myVideoView.seekTo(position);
                if (position == 0) {
                    myVideoView.start();
                    mediaControls.show();
                } else {
                    myVideoView.pause();
                }
            }
        });
                
        myVideoView.requestFocus();
		
	}
	
	void set_button_positions(Canvas canvas){
		// Recomputed every step so the frame follows the current grid; with 10 columns, for
		// example, it spans grid x 8 to 9.5 and the last row up to 0.2 short of its end.
		but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-2, Params.lig_nb-1, Params.col_nb-0.5f, Params.lig_nb-0.2f));
	}
	
	@Override
	public void step(Canvas canvas){
		super.step(canvas);
		set_button_positions(canvas);
		if(but_retour.pushed){
			quit_confirmation();
			but_retour.freeze(0.3);
		}

	}
	
    @Override
    public void draw(Context context,Canvas canvas){
    	Paint p = new Paint();
    	p.setColor(Params.background);
    	canvas.drawPaint(p);
    	String s = "Scene Video !";
    	
		Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1, Params.lig_nb/2-2.5f, Params.col_nb-1, Params.lig_nb/2-1.5f);
		GenericOperationView.the_view.canvas_util.draw_text(s,f,false);
    }
    
    /**
     * Only the positive button acts, switching to the menu scene; the negative listener is empty,
     * so that choice just closes the dialog and the video scene stays.
     */
    void quit_confirmation(){
		String title = view.getText(R.string.confirmation_title);
		String msg = "are you sure ?";
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setMessage(msg).setTitle(title);
		builder.setPositiveButton(view.getText(R.string.Ok), new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int id) {
			    	view.change_scene(view.scene_menu);
			   }
			});
			
		
		builder.setNegativeButton(view.getText(R.string.Non), new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int id) {
			   }
			});
		
		AlertDialog dialog = builder.create();   
		dialog.show();
    }
	

}
