package com.ixsavio.operationlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavio.numberpuzzle.NumberPuzzle;
import com.ixsavio.numberpuzzle.R;
import com.ixsavio.server.StandInServer;
import com.ixsavio.utils.Chrono;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The device's part, shared by Play and the tests: builds NumberPuzzle in Robolectric, plays the
 * speech engine, runs frames in real time, touches, keys and the activity's lifecycle, and tells
 * what a player would see beside the screen.
 */
public class Device
{
	static final long frame_ms = 33;
	static HashMap<Field, Object> params_defaults = null;
	/** The server stand-in that answers the tests' apps, one for all of them */
	public static StandInServer server = null;

	public ActivityController<NumberPuzzle> controller;
	public NumberPuzzle activity;
	public Bitmap frame;
	public List<String> seen = new ArrayList<String>();
	public boolean print = false;
	/** While the player is away the app's window is not drawn */
	boolean away = false;
	int toasts_seen = 0;
	AlertDialog dialog_seen = null;
	long down_time;

	/** Static state of the game goes back to what a fresh process has */
	static void reset_statics() throws Exception
	{
		if (params_defaults == null) {
			params_defaults = new HashMap<Field, Object>();
			for (Field f : Params.class.getFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
					params_defaults.put(f, f.get(null));
		}
		for (Field f : params_defaults.keySet())
			f.set(null, params_defaults.get(f));
		Chrono.store = null;
		Field tts = Speaker.class.getDeclaredField("tts");
		tts.setAccessible(true);
		tts.set(null, null);
		Speaker.ready = false;
		AdMachine.the_machine = null;
		AdColonyProvider.app_init = false;
		Button.buttons.clear();
		GenericOperationView.the_view = null;
	}

	/** A new process: the game's statics are reset and the activity is built and shown */
	public Device start() throws Exception
	{
		if (server == null) {
			server = new StandInServer(null);
			server.start();
		}
		reset_statics();
		return launch();
	}

	/** The activity is built, started, resumed and shown; the speech engine answers */
	Device launch()
	{
		controller = Robolectric.buildActivity(NumberPuzzle.class).setup();
		activity = controller.get();
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		frames(1);
		return this;
	}

	public GenericOperationView view()
	{
		return GenericOperationView.the_view;
	}

	public Scene scene()
	{
		return view().scene;
	}

	/** The intro's waits pass at once and the game menu shows */
	public void to_menu()
	{
		wait_for(10, () -> {
			Chrono.get("start_intro").shift(-3);
			Chrono.get("intro_img_draw").shift(-3);
			return scene() == view().scene_game_menu;
		});
	}

	/** The tiles that spell the answer, slot by slot, and the decoy left over */
	public ArrayList<Sprite> answer_tiles(ArrayList<Sprite> decoy)
	{
		SceneGame g = view().scene_game;
		ArrayList<Sprite> free = new ArrayList<Sprite>();
		for (Sprite s : g.sprites)
			if (s.movable)
				free.add(s);
		ArrayList<Sprite> tiles = new ArrayList<Sprite>();
		for (String b : g.brics)
			for (Sprite s : free)
				if (s.label.equals(b)) {
					tiles.add(s);
					free.remove(s);
					break;
				}
		decoy.addAll(free);
		return tiles;
	}

	/** From the menu, go opens the levels */
	public void open_levels()
	{
		to_menu();
		frames(12);
		tap(view().scene_game_menu.but_go);
		wait_for(3, () -> scene() == view().scene_game_levels);
	}

	public void open_level(int level)
	{
		open_levels();
		frames(12);
		tap(view().scene_game_levels.but_levels.get(level));
		wait_for(3, () -> scene() == view().scene_game && "running".equals(view().scene_game.state));
		frames(12);
	}

	/** A finger taps the middle of the button */
	public void tap(Button b)
	{
		tap((b.x1 + b.x2) / 2, (b.y1 + b.y2) / 2);
	}

	/** Whether a message holding text has reached the server stand-in, waiting at most seconds */
	public boolean heard(double seconds, String text)
	{
		return wait_for(seconds, () -> {
			synchronized (server.received) {
				for (String m : server.received)
					if (m.contains(text))
						return true;
			}
			return false;
		});
	}

	/** One frame: the main looper runs for a frame's time and the window, when shown, is drawn */
	public void frame()
	{
		long t0 = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame_ms));
		// the game may have recreated its activity: the controller holds the live one
		activity = controller.get();
		View root = activity.getWindow().getDecorView();
		if (!away) {
			if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
				frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(frame));
		}
		report();
		long rest = frame_ms - (System.currentTimeMillis() - t0);
		if (rest > 0)
			try { Thread.sleep(rest); } catch (InterruptedException e) {}
	}

	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
			frame();
	}

	public void wait_s(double seconds)
	{
		frames((int) Math.ceil(seconds * 1000 / frame_ms));
	}

	/** Runs frames until the condition holds, for at most seconds; tells whether it held */
	public boolean wait_for(double seconds, java.util.function.BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			frame();
		}
		return true;
	}

	void touch(int action, double x, double y)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			down_time = now;
		MotionEvent e = MotionEvent.obtain(down_time, now, action, (float) x, (float) y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(double x, double y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void drag(double x1, double y1, double x2, double y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(2);
		int steps = 10;
		for (int k = 1; k <= steps; k++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * k / steps, y1 + (y2 - y1) * k / steps);
			frame();
		}
		frames(20);
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(2);
	}

	public void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** The dialog on screen, or null */
	public AlertDialog dialog()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return (d != null && d.isShowing()) ? d : null;
	}

	public void dialog(boolean yes)
	{
		AlertDialog d = dialog();
		if (d != null)
			d.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		frames(2);
	}

	/** The player leaves the app */
	public void pause()
	{
		controller.pause().stop();
		away = true;
		frames(1);
	}

	/** The player comes back */
	public void resume()
	{
		controller.restart().resume();
		away = false;
		frames(1);
	}

	/** The activity is destroyed and a new one started; files and the speech engine stay */
	public void restart()
	{
		controller.pause().stop().destroy();
		away = false;
		launch();
	}

	/** The player grants the location permission and the device knows where it is */
	public void location(double lat, double lon)
	{
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null)
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[] { PackageManager.PERMISSION_GRANTED });
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(100);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		frames(2);
	}

	public void shot(String name) throws Exception
	{
		File dir = new File("target/play");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tell("shot " + name);
	}

	void tell(String line)
	{
		seen.add(line);
		if (print)
			System.out.println(line);
	}

	/** What a player sees beside the screen: started activities, toasts, dialogs */
	void report()
	{
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null)
			tell("activity: " + started.getAction() + " " + started.getDataString());
		List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
		for (; toasts_seen < toasts.size(); toasts_seen++) {
			View v = toasts.get(toasts_seen).getView();
			TextView text = v == null ? null : (TextView) v.findViewById(R.id.toastText);
			tell("toast: " + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()));
		}
		AlertDialog d = dialog();
		if (d != null && d != dialog_seen) {
			dialog_seen = d;
			tell("dialog: " + shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage());
		}
	}
}
