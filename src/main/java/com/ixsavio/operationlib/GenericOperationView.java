/*
 * A custom Android View that acts as the app's frame loop, scene switcher, save-file owner and
 * server client. Each onDraw calls step, which retries the version send, polls the server for
 * parameters, runs the ad machine and the host activity, prompts for reviews and then steps the
 * current scene, the buttons and the Speaker. Drawing follows, and postInvalidate at the end
 * schedules the next frame. Touches reach the numpad when one is open and the current scene
 * otherwise, but not during the short freeze after a scene change. Credits, counters and game
 * scores are kept in a line-based private file.
 */
package com.ixsavio.operationlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavio.mathlib.MathLib;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.utils.Chrono;
import com.ixsavio.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply mk_operation and init_specific_resource. The constructor calls
 * init_specific_resource before the first send_to_server, which reads specific_resource.op_name().
 */
public abstract class GenericOperationView extends View {
	

	/**
	 * The most recently constructed view, set first in the constructor; clientMessageReceived
	 * writes credit_operation through it.
	 */
	static public GenericOperationView the_view = null; 
	
	Scene scene;
	
	SceneIntro scene_intro;
	public SceneMenu scene_menu;
	SceneSubMenu scene_sub_menu;
	SceneOperation scene_operation;
	public SceneRecord scene_record;
	SceneEvaluation scene_evaluation;
	SceneAchat scene_achat;
	SceneNoCredit scene_no_credit;
	SceneVideo scene_video;
	SceneCredit scene_credit;
	ScenePub scene_pub;
	SceneGame scene_game;
	SceneGameResult scene_game_result;
	SceneGameMenu scene_game_menu;
	SceneGameLevels scene_game_levels;
	NumPad numpad;
	/**
	 * Written to the save file by save_in_file and read back by read_from_file. eat_operation only
	 * decrements from zero or above, so it stops at -1: 1 becomes 0, 0 becomes -1, and -1 stays
	 * -1.
	 */
	int credit_operation;
	int operation_done;
	int comment_done;

	public ArrayList<String> all_operations;
	public AppSpecificResource specific_resource;
	
	public abstract Operation mk_operation( SceneOperation op_scene );
	
	public abstract void init_specific_resource();
	
	Typeface arial_font;
	Typeface hand_font;
	Typeface craie_font;
	Typeface main_font;
	
	/**
	 * freeze_init holds the Chrono.current_time at which a freeze began; touch sets it to -1 to
	 * end the freeze early once it has run out.
	 */
	double freeze_init;
	double freeze_time;
	/**
	 * Set only by finish_initialisation, after every scene for the current mode has been built.
	 */
	boolean img_ready;

	boolean color_defined;

	/**
	 * Kept so that onDraw can cancel the visible toast or dialog while an ad is pending or
	 * showing.
	 */
	Toast current_toast;
	AlertDialog current_dialog;
	
	/**
	 * Passed to every ZeroMQMessageTask that send_to_server starts; each reply body is forwarded
	 * to clientMessageReceived.
	 */
	private final MessageListenerHandler clientMessageHandler = new MessageListenerHandler(new IMessageListener() {
		
		@Override
		public void messageReceived(String messageBody) {
			clientMessageReceived(messageBody);
		}
	}, "epsilon-dev-service-payload");
	

	boolean initialisation_finished = false;
	/**
	 * True until the first premium-comment prompt, which therefore appears without the 60-unit
	 * wait that applies afterwards.
	 */
	boolean afcp_first;
	
	public GenericOperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Assigned before anything else, so the static reference is valid even if a later step
		// throws.
		the_view = this;
		
		afcp_first = true;
		
		version_sent_to_server = false;
		
		server_dyn_params_ready = false;
		
		// Starts the interval that step uses to re-send get_params.
		Chrono.get("server_get_params").reset();
		
		// on construit les listes de chaines
		all_operations = new ArrayList<String>();
		all_operations.add( "addition" );
		all_operations.add( "division" );
		all_operations.add( "multiplication" );
		all_operations.add( "numberpuzzle" );
		
		// Must run before change_scene and send_version_to_server below, because send_to_server
		// builds its header from specific_resource.op_name().
		init_specific_resource();
		
		
		Finger.setup();
		
		// en francais ou en portugais, english_style suit Params.japanese
		String the_lang = Locale.getDefault().getLanguage();
		// matches() has to cover the whole language code, so "fr.*" and "pt.*" accept any code
		// starting with fr or pt.
		Pattern fr_pattern = Pattern.compile("fr.*");
		Matcher m = fr_pattern.matcher(the_lang);
		Pattern pt_pattern = Pattern.compile("pt.*");
		Matcher m_pt = pt_pattern.matcher(the_lang);
		if( m.matches() || m_pt.matches() ) 
			Params.english_style = Params.japanese;
				
		// The fonts are loaded from assets once per view; main_font starts as the hand font.
		arial_font = Typeface.createFromAsset(context.getAssets(), "fonts/arial.otf");
		hand_font = Typeface.createFromAsset(context.getAssets(), "fonts/Hand.ttf");
		craie_font = Typeface.createFromAsset(context.getAssets(), "fonts/Chalkduster.ttf");
		main_font = hand_font;
		
        canvas_util = new CanvasUtil(); 
        color_defined = false;
        // If decoding runs out of memory, color_defined stays false and step calls define_colors
        // again on each frame.
        define_colors();
        
	    scene_intro = new SceneIntro();
	    // The intro is the first scene; the game or menu scenes are only built later, in
	    // finish_initialisation.
	    change_scene( scene_intro ); 
	    
	    // When the save file cannot be read, credit starts at Params.init_op_nb instead.
	    if( ! read_from_file() )
	    	credit_operation = Params.init_op_nb;
	    
	    send_version_to_server();
        
        global_rand = new Random();
        
	}  

	/**
	 * Saves after every decrement, so the file always holds the current credit count.
	 */
	void eat_operation() {
		if( credit_operation >= 0 )
			credit_operation --;
		save_in_file();
	}
	
    /**
     * Marks the start of a period of length x, in the units of Chrono.current_time, during which
     * freezed() is true.
     */
    void freeze( double x ) {
    	freeze_time = x;
    	freeze_init = Chrono.current_time();
    }

    /**
     * With freeze_init at zero or -1 this is false no matter what freeze_time holds. Example:
     * freeze(0.3) at time 10.0 gives true until time 10.3.
     */
    boolean freezed() {
    	return ( freeze_init > 0 && (Chrono.current_time() - freeze_init) < freeze_time );
    }
	
	/**
	 * Swaps the two arguments for Japanese ordering. Example: "%d + %d" with 3 and 5 gives "5 + 3"
	 * when Params.japanese is set and "3 + 5" when it is not.
	 */
	public String reverse_args_for_japan( String text, int a1, int a2 ) {
		return ( Params.japanese ? String.format(text, a2, a1) : String.format(text, a1, a2));
	}
	
	/**
	 * Opens the store page for the app named by op_name in a separate activity.
	 */
	public void redirect_to_review( String op_name ) {
		String url = "https://play.google.com/store/apps/details?id=com.ixsavio." + op_name;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // NO_HISTORY keeps the page out of the back stack, and MULTIPLE_TASK lets it open in its
        // own task.
        int flags =
        	Intent.FLAG_ACTIVITY_NO_HISTORY |
    		Intent.FLAG_ACTIVITY_MULTIPLE_TASK ;
        		
        	if( Build.VERSION.SDK_INT >= 21 )
        		flags |= 0x00080000; // constante --> Intent.FLAG_ACTIVITY_NEW_DOCUMENT a partir de la version 21 	
        	else flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                
        i.addFlags( flags );
        getContext().startActivity(i);								
	}
	
	boolean version_sent_to_server;
	boolean server_dyn_params_ready;
	/**
	 * Reads the version name from the package manager into Params.app_version, then sends it along
	 * with the ad level. Any exception leaves version_sent_to_server false.
	 */
	void send_version_to_server() {
		boolean ok = true;
		try {
			GenericOperation ctxt = (GenericOperation)getContext();
	        PackageInfo pInfo = ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), 0);
	        Params.app_version = pInfo.versionName; 
	        ok &= send_to_server( "version " + Params.app_version );
		    ok &= send_to_server( String.format( "ad_level = %d", Params.ad_level  ) );
	        // True only when both sends returned true; otherwise step calls this method again on
	        // the next frame.
	        version_sent_to_server = ok;
		} catch (Exception e) {}
	}

	/**
	 * Builds the scenes for the current mode only once, after the intro scene has been shown.
	 */
	void finish_initialisation() {
		
		// Goes on only when the mode's key scene is still null. In game mode that scene is
		// scene_game, otherwise scene_menu, so a second call returns at once.
		if( ! ((Params.game_version || scene_menu == null ) && (! Params.game_version || scene_game == null)) )
			return;
		

		if( ! Params.game_version ) {
		    scene_menu = new SceneMenu();
		    scene_sub_menu = new SceneSubMenu();
		    scene_operation = new SceneOperation();
		    scene_record = new SceneRecord();
		    scene_evaluation = new SceneEvaluation();
		    scene_achat = new SceneAchat();
		    scene_no_credit = new SceneNoCredit();
			if( Params.test_video )
				scene_video = new SceneVideo();
		    scene_credit = new SceneCredit();
		    scene_pub = new ScenePub();
		}
		
		if( Params.game_version ) {
			Chrono.get("game_eval").reset();
		    scene_game = new SceneGame();
		    scene_game_result = new SceneGameResult();
		    scene_game_menu = new SceneGameMenu();
		    scene_game_levels = new SceneGameLevels();
		    scene_pub = new ScenePub();
	    	scene_evaluation = new SceneEvaluation();
		    scene_achat = new SceneAchat();
			read_from_file();   // read a second time because scores need scene_game to be defined

		}
		

	    // Both flags are set at the end, so they read true only after every scene for the mode
	    // exists.
	    img_ready = true;
	    
		initialisation_finished = true;

	}
	

    /**
     * Takes the colour at the centre pixel of each of three drawables and stores it as the
     * foreground, background and highlight colour in Params.
     */
    void define_colors() {
    	if( ! color_defined ) {
	        try {
	        	Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.foreground_color);
	        	Params.foreground = img.getPixel( img.getWidth()/2, img.getHeight()/2 );
	        	img = BitmapFactory.decodeResource(getResources(), R.drawable.background_color);
	        	Params.background = img.getPixel( img.getWidth()/2, img.getHeight()/2 );
	        	img = BitmapFactory.decodeResource(getResources(), R.drawable.highlight_color);
	        	Params.highlight = img.getPixel( img.getWidth()/2, img.getHeight()/2 );
	        	color_defined = true;	
	        } catch ( java.lang.OutOfMemoryError O) {}
	        // Runs on each call, including after an out-of-memory failure, so the decoded bitmaps
	        // can be reclaimed.
	        System.gc();
    	}
    }
    
    /**
     * Returns "" instead of throwing when the resource id cannot be resolved.
     */
    public String getText( int id) {
    	String s = "";
    	try {
    		s = getResources().getText(id).toString();
    	} catch (Exception e) {s = "";}
    	return s;
    }

    Random global_rand;
    
	/**
	 * These patterns are static and compiled lazily on the first message, so every instance shares
	 * them.
	 */
	static Pattern server_ok = null;
	static Pattern server_user_message = null;
	static Pattern server_set_credit = null;
	static Pattern server_set_ad_level = null;
	static Pattern server_params = null;
    
    /**
     * Each server reply is tested against every pattern in turn. Their prefixes differ, so at most
     * one of them applies to a given body.
     */
    private void clientMessageReceived( String messageBody ) {
    	
    	// patterns de messages envoyes par le serveur
    	
    	if( server_ok == null )
    		server_ok = Pattern.compile("^ok");
    	if( server_user_message == null )
    		server_user_message = Pattern.compile("^user_message:(.+)");
    	if( server_set_credit == null )
    		server_set_credit = Pattern.compile("^set_credit:(\\d+)");
    	if( server_set_ad_level  == null )
    		server_set_ad_level  = Pattern.compile("^set_ad_level:(\\d+)");
    	    	
    	if( server_params == null )
    		server_params = Pattern.compile("^set_params: (.+)$");
    	
    	
    	// matches() needs the whole body to match, so only the exact body "ok" is logged here.
    	Matcher m = server_ok.matcher(messageBody);
    	if( m.matches() )
        	Log.i("ZMQ", "server message: " + messageBody);
	    

    	// Applied only when Params.update_params_from_server is set. The body is "set_params: "
    	// followed by integers separated by spaces.
    	m = server_params.matcher(messageBody);
    	if( Params.update_params_from_server && m.matches() ) {
    		try {
    			String params_str = m.group(1);
	    	    Log.i("ZMQ", "params: " + params_str);
	    		// One space is the only separator. A double space yields an empty item, and
	    		// parsing it throws into the silent catch, so no parameter is changed.
	    		Pattern sep = Pattern.compile(" ");
	    		String[] items;
	    		items = sep.split(params_str);
	    		ArrayList<Integer> param_vals = new ArrayList<Integer>();
	    		for( String ps : items ) {
	    			param_vals.add( Integer.parseInt( ps ) );
	    		}
	    		// Exactly seven integers are required. Example: "set_params: 3 1 120 60 1 10 30"
	    		// sets the seven Params fields in that order, and the fifth value enables the flag
	    		// only when it is 1. Six or eight values change nothing and leave
	    		// server_dyn_params_ready false.
	    		if( param_vals.size() == 7 ) {
	    			server_dyn_params_ready = true;
	    			Params.mopub_ratio = param_vals.get(0);
	    			Params.adcolony_ratio = param_vals.get(1);
	    			Params.minimum_time_between_ad = param_vals.get(2);
	    			Params.minimum_time_between_ad_for_FR_and_BR = param_vals.get(3);
	    			Params.enable_adcolony = param_vals.get(4) == 1;
	    			Params.adcolony_delay = param_vals.get(5);
	    			Params.start_regular_ad_delay = param_vals.get(6);
		    	    Log.i("ZMQ", "parameters defined" );
		        	send_to_server("parameters defined");
		        	
		        	// After the new values are stored, the ad machine is told to read them again.
		        	if( AdMachine.the_machine != null )
		        		AdMachine.the_machine.refresh_parameters();
	    		}
	    		
    		} catch( Exception e ) {}
    	}

    	// The new credit is saved to file at once, so it survives a restart.
    	m = server_set_credit.matcher(messageBody);
    	if( m.matches() ) {
    		int new_credit = Integer.parseInt(m.group(1));
    		the_view.credit_operation = new_credit;
    	    the_view.save_in_file();
        	Log.i("ZMQ", String.format("server set credit: %d", new_credit) );
    	}    	

    	m = server_set_ad_level.matcher(messageBody);
    	if( m.matches() ) {
    		Params.ad_level = Integer.parseInt(m.group(1));
        	Log.i("ZMQ", String.format("server set ad level: %d", Params.ad_level ) );
    	}    	
    	
    	// Because "." does not match a line break, a multi-line message body does not match this
    	// pattern and shows no dialog.
    	m = server_user_message.matcher(messageBody);
    	if( m.matches() ) 
    		show_dialog( getText(R.string.Alert), m.group(1) );
    	
    }
    
    /**
     * Returns true once a message task has been started. It returns false when the server is
     * inactive, when Speaker is not ready, or when building the message throws. Callers such as
     * send_version_to_server retry on false.
     */
    public boolean send_to_server( String msg ) {
    	
    	if( Params.server_active ) {
			if( Speaker.ready ) {
		    	try {
		    		if( Params.country == "unknown" ) {
		    			Params.country = Locale.getDefault().getCountry();
		    			Params.lang = Locale.getDefault().getLanguage();
		    		}
		    		// Example: SDK 28 with a 5.5-inch diagonal gives 10 × 5.5 = 55, so the string
		    		// starts "28.55." and the device model follows.
		    		String device = String.format( "%d.%d.", Build.VERSION.SDK_INT, MathLib.closest_int( 10 * screen_size_inch() ) ) + Build.MODEL;
		    		String store = "";
		    		if( Params.amazon_fire_version )
		    			store = ".amazon";
		    		
		    		Log.d("send_to_server", msg );
		
		    		// The payload has three parts separated by "|": the device-id header, the time
		    		// string and the message.
		    		new ZeroMQMessageTask( clientMessageHandler ).execute( ((GenericOperation)getContext()).getDeviceId_2() + "." + device + "." + Params.country + "." + Params.lang + "."
		    				                                 + specific_resource.op_name() + store + "|"
		    				                                 + Util.getTimeString() + "|" + msg );
		
		    		return true;
		    		
		    	} catch( Exception e ) {
		    		Log.d("send_to_server", "impossible to send message" ); 		
		    	}
			}
    	} else {
    		Log.d( "server msg", "msg not send (server not active) : " + msg );
    	}
    	
    	return false;
    }
    
    /**
     * A null scene is ignored. Otherwise the old scene is paused, and the ad machine is told of
     * the switch before the scene field changes, because it receives the old scene as its first
     * argument.
     */
    public void change_scene( Scene new_scene ) {

    	
    	if( new_scene != null ) {
	    	
	    	// An open numpad is closed so that it does not carry over into the new scene.
	    	if( numpad != null )
	    		numpad.close();
	    	
	    	if( scene != null )
	    		scene.pause();
	    	
	    	if( ad_machine() != null )
	    		ad_machine().change_scene( scene, new_scene );
	    	
	    	send_to_server( "change_scene:" + new_scene.name() );
	    	
	    	// Any switch to a scene other than the intro sets the intro's no_other_scene flag to
	    	// false.
	    	if( new_scene != scene_intro && scene_intro != null )
	    		scene_intro.no_other_scene = false;
	    	

	    	// The ad scene remembers the scene it interrupted.
	    	if( new_scene != null && new_scene == scene_pub )
	    		scene_pub.previous_scene = scene;

	    	// Only the game scene is reset before restart; all scenes are restarted.
	    	if( new_scene == scene_game ) 
	    		new_scene.reset( the_view );
	    	new_scene.restart( this );
	    	scene = new_scene;
	    	
	    	// Blocks touch and button stepping for 0.3, so the touch that caused the switch is not
	    	// taken by the new scene.
	    	freeze( 0.3 );
	    	
	    	Speaker.current_text = "";
	
	    	check_memory();
	    	
	    	System.gc();
	    	
    	}

    }
	
    
    /**
     * Returning true consumes the gesture, so Android keeps sending this view the rest of its
     * events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Finger.onTouchEvent(this, event);
        postInvalidate();
        return true;
    }
    
    public void touch( int finger_id, float x, float y ) {
    	
    	// Bubble timing is reset on every touch, even during a freeze.
    	if( scene != null )
    		scene.reset_bulle_timing();
    	    	
    	if( ! freezed() ) {
	    	// Once the freeze has expired, freeze_init is set to -1 so that later freezed() checks
	    	// fail at once.
	    	freeze_init = -1;
	    	
			// An open numpad captures every touch. A touch it refuses closes it, and the scene
			// gets no touch while the numpad is open.
			if( numpad != null )
				if( ! numpad.touch( x, y ) )
					numpad.close();
				else  {}
			else 
				if( scene != null )
					scene.touch( finger_id, x, y );
    	}

    }

    public CanvasUtil canvas_util;
    
    /**
     * Each call ends with postInvalidate, which schedules the next frame and keeps step running as
     * a continuous loop.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	
    	// While an ad is pending or showing, the screen is painted black and the normal scene step
    	// and drawing are skipped.
    	if( ad_machine() != null && ( ad_machine().is_pause_before_ad() || ad_machine().is_in_ad() ) ) {
    		
    		if( current_toast != null )
    			try {
    				current_toast.cancel();
    			} catch( Exception e ) {}
    		if( current_dialog != null )
    			try {
    				current_dialog.cancel();
    			} catch( Exception e ) {}
    		
    		Paint ad_paint = new Paint();
    		ad_paint.setColor( Color.BLACK );
    		canvas.drawPaint( ad_paint );
    		
    		if( ! ad_machine().is_in_ad() ) {
    			// The pause text is placed in grid cells from column 1, row 4 to column col_nb-1,
    			// row 8, and is shown only before the ad starts.
    			Rect f = canvas_util.frame_of_grid( 1, 4, Params.col_nb-1, 8 );
	        	// Example: a canvas 1920 high with lig_nb 12 gives H_text = 1920 / 24 = 80 and a
	        	// text size of 96.
	        	int H_text = canvas.getHeight()/( Params.lig_nb*2 );
	        	canvas_util.draw_text_size( getText(R.string.pause), f, false, (int)(1.2*H_text) );
    		}

    		if( ad_machine() != null )
    			ad_machine().step();
    		
            postInvalidate();
            return;
    	} else {
	    	// Order of work: canvas_util is updated with the canvas before step uses it, then the
	    	// scene is drawn, then the buttons, then the scene's overlay, and the numpad is drawn
	    	// last so it is on top.
	    	canvas_util.update( canvas );
	    	step( canvas );
	    	if( scene != null )
	    		scene.draw( getContext(), canvas);
	    	
	    	Button.globalOnDraw( canvas );
	    	EditableButton.globalOnDraw( canvas );
	    	
	    	if( scene != null )
	    		scene.draw_after_buttons( getContext(), canvas );
			// A numpad that closed during this frame is dropped here, and after that touches go
			// back to the scene.
			if( numpad != null ) {
				if( numpad.closed() ) {
					numpad = null;
				}
				else  {
					numpad.draw( canvas );
					if( ad_machine() != null )
						ad_machine().interacting();
				}
			}
			Speaker.draw( canvas );
	        postInvalidate();
    	}
    }
    
    /**
     * Returns the host activity's ad machine, which may be null; every caller checks for that.
     */
    AdMachine ad_machine() {
    	return ((GenericOperation)this.getContext()).ad_machine;
    }
    
    /**
     * Runs once per frame from onDraw.
     */
    void step( Canvas canvas ) {
    	
    	// Retries every frame until both the version and the ad level have been sent.
    	if( ! version_sent_to_server )
    		send_version_to_server();

    	if( ad_machine() != null )
    		ad_machine().step();
    	
    	// Parameters are requested every 5 units until a valid set_params reply arrives, and every
    	// 30 units after that.
    	if( ! server_dyn_params_ready ) {
    		if( Chrono.get("server_get_params").elapsed() > 5 ) {
    			send_to_server("get_params");
    			Chrono.get("server_get_params").reset();
    		}
    	} else {
    		if( Chrono.get("server_get_params").elapsed() > 30 ) {
    			send_to_server("get_params");
    			Chrono.get("server_get_params").reset();
    		}
    	}
    	
		
    	((GenericOperation)this.getContext()).main_step();
    	
    	((GenericOperation)this.getContext()).send_position_to_server(0);
    	
    	// After 4 finished operations without a comment, a premium comment is requested.
    	if( Params.finished_operation >= 4 && ! Params.comment_left )
    		Params.request_comment_for_premium = true;

    	if( ! Params.comment_left && Params.request_comment_for_premium  )
        	ask_for_comment_premium();
    	
    	// While a numpad is open, the buttons are re-frozen for 0.3 on every frame, so they stay
    	// inactive for a short time after it closes.
    	if( numpad == null && ! freezed() ) {
    		Button.global_step( canvas );
    		EditableButton.global_step( canvas );
    	}
    	
    	if( numpad != null ) {
    		Button.global_freeze( 0.3 );
    		EditableButton.global_freeze( 0.3 );
    	}
    	
    	if( scene != null )
    		scene.step( canvas );
    	
    	Speaker.step();
		
		
		// Sends a "living" heartbeat with the current credit every 5 units.
		if( Chrono.get("message test").elapsed() > 5 ) {
			Chrono.get("message test").reset();
			send_to_server(String.format("living %d", credit_operation));
		}
		
		if( ! color_defined )
			define_colors();

		// lorsque ask_for_comment_premium n'est plus a faire, ask_for_comment peut etre fait
		if( ! Params.request_comment_for_premium && ! Params.comment_left )
			ask_for_comment();
		
		// The token is sent once, then reset to the string "null" so it is not sent again.
		if( ! Params.firebaseToken.equals("null") ) {
			send_to_server( "firebase token : [" + Params.firebaseToken + "]" );
			Params.firebaseToken = "null";
		}
	}
    
    /**
     * Writes six lines in the order read_from_file expects: credit, comment_done, operation_done,
     * premium, tmp_premium_start and mark. In game mode one serialized GameScore line follows for
     * each score.
     */
    public boolean save_in_file() {
    	
    	String eol = System.getProperty("line.separator");

        BufferedWriter writer = null;
        try{
			
            writer = new BufferedWriter( new OutputStreamWriter(getContext().openFileOutput( Params.op_filename, Context.MODE_PRIVATE)));
	        writer.write( Integer.toString(credit_operation) + eol);
            writer.write( Integer.toString(comment_done) + eol);
            writer.write( Integer.toString(operation_done) + eol);
            writer.write( Boolean.toString(Params.premium) + eol);

            writer.write( Integer.toString(((GenericOperation)getContext()).tmp_premium_start) + eol);
            
            // The mark line gets its line separator only in game mode, where score lines follow
            // it.
            writer.write( Integer.toString(Params.mark));
            
            if( Params.game_version ) {
            	writer.write( eol);
            	for( GameScore gs : scene_game.scores ) {
            		String gs_code = gs.serialize();
            		writer.write( gs_code + eol );
            	}
            }

            writer.flush();

            return true;

        } catch (Exception e) {
            return false;

        } finally {
            // A failure while closing returns false, because a return in finally replaces the
            // earlier result.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                return false;
            }
        }    
    }

    /**
     * Logs and sends heap figures in kilobytes. Example: total 65536 and free 16384 give used
     * 49152.
     */
    void check_memory() {
    	try {
    		Runtime info = Runtime.getRuntime();
    		long freeSize = info.freeMemory() / 1024L;
    		long totalSize = info.totalMemory() / 1024L;
    		long usedSize = totalSize - freeSize;
    		String mem_report = String.format( "total: %d ko, free: %d ko, used: %d ko", totalSize, freeSize, usedSize );
    		Log.i( "Memory", mem_report );
    		send_to_server( mem_report );
    	} catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Returns true whenever the file opened, even if parsing stopped early, and false when it
	 * could not be opened.
	 */
	public boolean read_from_file() {
		
		BufferedReader input = null;
		StringBuffer contents = new StringBuffer();
		boolean ok = true;
		try {
			input = new BufferedReader( new InputStreamReader( getContext().openFileInput( Params.op_filename ) ) );
			// The credit line must parse, or the rest of the file is skipped.
			credit_operation = Integer.parseInt( input.readLine() );
			try {
				comment_done = Integer.parseInt( input.readLine() );
				operation_done = Integer.parseInt( input.readLine() );
				Params.premium = Boolean.parseBoolean( input.readLine() );
				((GenericOperation)getContext()).tmp_premium_start = Integer.parseInt( input.readLine() );
				Params.mark = Integer.parseInt( input.readLine() );
			} catch( Exception e ) {
				// If any of the later fields is missing or unreadable, both counters fall back to
				// 0. The fields read before the failure keep their new values.
				comment_done = 0;
				operation_done = 0;
			}
			
			// scene_game must already exist, which is why finish_initialisation reads the file
			// again in game mode.
			if( Params.game_version ) {
				boolean has_score = true;
				if( scene_game.scores == null )
					scene_game.scores = new ArrayList<GameScore>();
				scene_game.scores.clear();
				// on lit les scores jusqu'a la premiere ligne illisible
				while( has_score ) {
					try {
						GameScore gs = new GameScore();
						String encoded = input.readLine();
						gs.deserialize( encoded );
						scene_game.scores.add( gs );
					} catch( Exception e ) {
						has_score = false;
					}
				}
			}
			
		} catch (Exception e) {
			
		} finally {
			try {
				if (input != null) {
					input.close();
					return ok;
				}
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}
		
	

	void ask_for_comment_premium() {
		// Never shown while the operation scene is active. After the first prompt, at least 60
		// units must pass since the last prompt or refusal.
		if( Params.push_comment && Params.ask_for_premium_comment_in_dialog && scene != scene_operation )
			if( afcp_first || ! (Chrono.get("comment_for_premium").elapsed() < 60.0) )
			{
				afcp_first = false;
				Chrono.get("comment_for_premium").reset();
				AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
				builder.setMessage(getText(R.string.premium_comment))
				.setTitle("");
				// Accepting records the comment, clears the request, saves the file and opens the
				// review page.
				builder.setPositiveButton( getText(R.string.Oui), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						send_to_server( "comment for premium pushed");
						comment_done = 1;
						Params.request_comment_for_premium = false;
						save_in_file();
						Params.in_comment_for_premium = true;
						
						Chrono.get("in_premium_comment").reset();
						
						redirect_to_review( specific_resource.op_name() );
					}
				});
				// Refusing restarts the 60-unit wait.
				builder.setNegativeButton( getText(R.string.Non), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Chrono.get("comment_for_premium").reset();
						send_to_server( "popup comment for premium avoided");
					}
				});
				AlertDialog dialog = builder.create(); 
				dialog.show();
				if( scene != null )
					scene.reset_bulle_timing();
			}
	}
	
	
	void ask_for_comment() {
		// Every condition must hold: regular asking is enabled, at least one operation is done, no
		// comment is recorded, the user is not premium, credit is not -10 and the operation scene
		// is not showing. At least 4 × 60 = 240 units must also have passed on the "comment"
		// chrono.
		if( Params.regular_ask_for_comment )
			if( operation_done != 0 )
				if( comment_done != 1 )
					if( ! Params.premium )
						if( credit_operation != -10 )
							if( scene != scene_operation )
								if( ! (Chrono.get("comment").elapsed() < 4 * 60.0) )
								{
									Chrono.get("comment").reset();
									AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
									builder.setMessage(getText(R.string.Voulez_vous_laisser_un_commentaire_sur_l_application_))
									.setTitle("");
									// Accepting sets comment_done to 1 and saves it, which stops
									// this prompt for good.
									builder.setPositiveButton( getText(R.string.Oui), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											send_to_server( "popup commentaire pushed");
											comment_done = 1;
											save_in_file();
											redirect_to_review( specific_resource.op_name() );
										}
									});
									builder.setNegativeButton( getText(R.string.Non), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Chrono.get("comment").reset();
										}
									});
									AlertDialog dialog = builder.create(); 
									dialog.show();
									if( scene != null )
										scene.reset_bulle_timing();
								}
	}
	

	/**
	 * Only one dialog at a time: a message that arrives while a dialog is still showing is
	 * dropped.
	 */
	void show_dialog( String title, String msg ) {
		if( current_dialog == null || ! current_dialog.isShowing() ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
			builder.setMessage(msg).setTitle(title);
			builder.setPositiveButton( getText(R.string.Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
			current_dialog = builder.create(); 
			current_dialog.show();
			if( scene != null )
				scene.reset_bulle_timing();
		}
	}

    public void center_toast( String msg, int duration ) {
		LayoutInflater inflater = ((GenericOperation)getContext()).getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
		                               (ViewGroup) findViewById(R.id.toast_layout_root));
		
		TextView text = (TextView) layout.findViewById(R.id.toastText);
		text.setText(msg);
		
		current_toast = new Toast(getContext().getApplicationContext());
		// A duration of 0 gives a short toast, and any other value gives a long one.
		current_toast.setDuration(duration==0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG );
		current_toast.setView(layout);
		current_toast.show();
    	
    }
    
    /**
     * Returns the screen diagonal in inches from the pixel size and densityDpi, or 0 on failure.
     * Example: 1080×1920 at 480 dpi gives √(2.25² + 4²) ≈ 4.59.
     */
    public double screen_size_inch() {
    	double d = 0;
    	try {
    		DisplayMetrics dm = new DisplayMetrics();
    		((GenericOperation)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
    		int width = dm.widthPixels;
    		int height = dm.heightPixels;
    		int dens = dm.densityDpi;
    		double wi = (double) width / (double) dens;
    		double hi = (double) height / (double) dens;
    		double x = Math.pow(wi, 2);
    		double y = Math.pow(hi, 2);
    		d = Math.sqrt(x + y);
    	}
    	catch( Exception e) { d = 0; }
    	return d;
    }
    
    /**
     * Uses the physical xdpi against the 160 dpi baseline. Example: xdpi 320 turns 10 dp into 20
     * px.
     */
    public int convertDpToPix_x( int dp ) {
	    Resources r = getResources(); 
	    return Math.round( dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));	
    }
    
    public int convertDpToPix_y( int dp ) {
	    Resources r = getResources(); 
	    return Math.round( dp * (r.getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT));	
    }
    
    /**
     * The inverse, rounded to the nearest whole dp. Example: xdpi 320 turns 20 px back into 10 dp.
     */
    public int convertPix_xToDp( int px ) {
	    Resources r = getResources(); 
	    return Math.round( px / (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));	
    }

    public int convertPix_yToDp( int py ) {
 	    Resources r = getResources(); 
 	    return Math.round( py / (r.getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT));	
     }
    
    /**
     * Converts 1000 px on each axis to dp and divides the two results. Example: xdpi 400 and ydpi
     * 420 give 381 / 400 ≈ 0.95.
     */
    public float y_over_x_pix_real_ratio() {
    	float r = (float) convertPix_yToDp( 1000 ) / (float) convertPix_xToDp( 1000 );
    	// A ratio that comes out as 0 falls back to 1.
    	if( r == 0 )
    		r = 1;
    	return r;
    }


}
