/*
 * Runs an arithmetic puzzle in which the player drags number and operator tiles into a row of
 * answer slots so that the expression equals a target value. restart builds the hidden solution
 * tokens in brics and the target tgt. The first step while state is "init" lays out a grid sized
 * to that solution and creates shuffled tiles plus one decoy operator. draw refills empty slots
 * with "." placeholders every frame. submit_sprite records the slot a tile was dropped on, rereads
 * the answer row and, on a match with tgt, scores and switches to the result scene.
 */
package com.ixsavio.operationlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixsavio.mathlib.OrthoGrid;
import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.utils.Chrono;
import com.ixsavio.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The static the_scene is set to the instance each time init runs.
 */
public class SceneGame extends Scene implements UsingSpriteScene {
	public static SceneGame the_scene = null;

	public ArrayList<Sprite> get_new_sprites() { return new_sprites ; }

	public GenericOperationView get_view() {
	return view;
	}

	public Operation get_operation() {
		return null;
	}

	public OrthoGrid get_current_grid() {
		return the_grid;
	}

	public String name() {
		return "game";
	}

	public OrthoGrid	the_grid = null;
	/**
	 * col_nb is brics.size() + 2, set when the layout is built, so every answer slot fits on one
	 * row of cells.
	 */
	int					lig_nb, col_nb, width, height;
	public ArrayList<Sprite>	sprites = null;
	ArrayList<Sprite>	new_sprites = null;
	/**
	 * Holds "init" until step builds the tiles, then "running".
	 */
	public String				state = null;
	ArrayList<SpriteMotion>	motions = null;	// motions at frame level

	int				current_level;	// levels start at 0
	/**
	 * Solution tokens in answer order; brics_pos maps each tile to the slot index it occupies, or
	 * -1 when it is outside the answer row. Placeholder tiles are never put in the map, so
	 * brics_pos.get returns null for them.
	 */
	ArrayList<String>	brics = null;
	Map<Sprite, Integer>	brics_pos = null;
	/**
	 * Slot n lies in cell (X_tgt + 1 + n, Y_tgt), so X_tgt is the column just left of slot 0.
	 */
	int					X_tgt, Y_tgt, tgt;

	public double chrono;

	ArrayList<GameScore>	scores;

	Button					but_retour,
	                        but_sound,
		                    but_help;

	/**
	 * Removes near-duplicates: two non-pad tiles closer than a tenth of a grid cell's height with
	 * equal label and movable flag. The lower-index tile is dropped and i is decremented because
	 * si shifts down one place.
	 */
	public void delete_doubles() {
		for (int i=sprites.size()-1; i>=0; i--) {
			Sprite si = sprites.get(i);
			for (int j=i-1; j>=0; j--) {
				Sprite sj = sprites.get(j);
				if (si.center().dist(sj.center()) < the_grid.height / 10.0 && si.label.equals(sj.label) && si.movable==sj.movable && !sj.pad && !si.pad) {
					sprites.remove(sj);
					i--;
				}
			}
		}
	}
	
	public void delete_sprite_of_label(String label) {
		for (int i=sprites.size()-1; i>=0; i--) {
			Sprite si = sprites.get(i);
			if (si.label.equals(label)) {
				sprites.remove(si);
			}
		}
	}
	
	public void init(GenericOperationView _view) {
		super.init(_view);
		the_scene = this;
		motions = new ArrayList<SpriteMotion>();
		but_retour = new Button(this,0,0,1,1,R.drawable.retour);
		if (Params.speaker) {
			but_sound = new Button(this,0,0,1,1,R.drawable.sound);
		} else {
			but_sound = new Button(this,0,0,1,1,R.drawable.no_sound);
		}
		but_sound.set_active(false);
		but_help = new Button(this,0,0,1,1,R.drawable.aide);
	}

	/**
	 * The target is computed by interpreting the generated solution itself, so at least one
	 * arrangement of the dealt tiles reaches it; an unparsable formula gives tgt 0.
	 */
	public void generate_question(int level) {
		brics.clear();
		brics_pos.clear();
		ArrayList<String> f = GameExpr.generate_formula(level);
		for (String s : f) {
			brics.add(s);
			Log.d("soluce:", s);
		}
		String res_str = GameExpr.interpret(brics);
		if (res_str != null) {
			tgt = Integer.parseInt(res_str);
		} else {
			tgt = 0;
		}
		// The "challenge" chrono times this question and feeds push_score and the on-screen timer.
		Chrono.get("challenge").reset();
	}

	/**
	 * brics and brics_pos are recreated here, and the init branch of step reads them, so restart
	 * must run before that step.
	 */
	public void restart(GenericOperationView _view) {
		super.restart(_view);
		brics = new ArrayList<String>();
		brics_pos = new HashMap<Sprite, Integer>();
		generate_question(current_level);
		Chrono.get("division").reset();
		if (Params.speaker) {
			but_sound.reset_img(R.drawable.sound);
		} else {
			but_sound.reset_img(R.drawable.no_sound);
		}
		chrono = -1;
		bulles.clear();
		add_bulle(view.getText(R.string.deplace_les_nombres_avec_le_doigt), 13.0f, 10);
		set_loop_bulle(false);
		Chrono.get("sc_help").reset();
	}

	public void reset(GenericOperationView _view) {
		super.reset(_view);
		sprites = new ArrayList<Sprite>();
		new_sprites = new ArrayList<Sprite>();
		state = "init";
		String msg = "game";
		view.send_to_server(msg);
		msg = "prices [" + Params.price_10_op_str + "][" + Params.price_ill_op_str + "][" + Params.price_premium_str +"]";
		view.send_to_server(msg);
	}

	/**
	 * Only the first tile that accepts the touch takes it, and that tile is marked as outside the
	 * answer row until it is dropped again.
	 */
	public void touch(int finger_id, float x, float y) {
		boolean found = false;
		for (Sprite s : sprites) {
			if (! found) {
				boolean b = s.touch(finger_id, x, y);
				if (b) {
					try {
					brics_pos.put(s, -1);
					} catch (Exception e) {
					}
				}
				found |= b;
			}
		}
	}

	public void pause() {
		Params.time_spent_in_operation += Chrono.get("division").elapsed();
		Log.i("TIME", String.format("time spent in operation: %f sec",Params.time_spent_in_operation));
	}

	void quit_confirmation() {
		String title = view.getText(R.string.confirmation_title);
		String msg = view.getText(R.string.confirmation_body);
		AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext());
		builder.setMessage(msg).setTitle(title);
		builder.setPositiveButton(view.getText(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				go_to_next_scene();
			}
		});
		builder.setNegativeButton(view.getText(R.string.Non), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Scans every slot for one whose cell equals (x, y); a drop anywhere else gives the tile index
	 * -1.
	 */
	public void submit_sprite(Sprite s, int x, int y) {
		boolean found = false;
		for (int i=0; i<brics.size(); i++) {
			Vector2D pos = nth_pos_in_answer(i);
			if ((int)pos.x == x && (int)pos.y == y) {
				brics_pos.put(s, i);
				Log.d("answer position :", s.label + " -> " + Integer.toString(i));
				found = true;
			}
		}
		if (! found) {
			brics_pos.put(s, -1);
		}
		// interpretation
		Log.d("INTERP:", "START");
		// Reads the answer left to right: each pass takes the tile with the smallest slot index
		// above the previous one. If a differently labelled tile shares the previous tile's slot,
		// the reading stops as a conflict. Tiles missing from brics_pos throw on unboxing and are
		// skipped by the catch. Example: "3" in slot 0, "+" in slot 1 and "4" in slot 2 give ["3",
		// "+", "4"], while gaps between filled slots are ignored.
		boolean no_double = true;
		ArrayList<String> symbols = new ArrayList<String>();
		found = true;
		int min_idx = -1;
		while (found && no_double) {
			found = false;
			Sprite candidate = null;
			for (Sprite b : sprites) {
				try {
					if (symbols.size()>0 && b.label.equals(symbols.get(symbols.size()-1)) == false && brics_pos.get(b) == min_idx) {
						no_double = false;
					}
					if (no_double && brics_pos.get(b) > min_idx) {
						if (candidate == null || brics_pos.get(b) < brics_pos.get(candidate)) {
							candidate = b;
						}
					}
				} catch (Exception e) {
				}
			}
			if (candidate != null) {
				min_idx = brics_pos.get(candidate);
				symbols.add(candidate.label);
				found = true;
			}
		}
		if (! no_double) {
			Log.d("INTERP:", "ERROR (double found)");
		} else {
			String result = GameExpr.interpret(symbols);
			if (result != null) {
				Log.d("INTERP:", result);
				try {
					int r = Integer.parseInt(result);
					if (r == tgt) {
						// The score shown on the result screen is the rise in the level's total
						// score caused by this solve.
						int old_score = get_score_value(current_level);
						push_score();
						view.scene_game_result.score = get_score_value(current_level) - old_score;
						// The evaluation page is shown only when it is enabled, the evaluation
						// scene has fewer than two visits or the mark is 5, no comment is
						// recorded, and more than 60 seconds have passed since the last request;
						// premium users always go to the levels scene instead.
						boolean request_eval = Params.enable_eval_page && (view.scene_evaluation != null && view.scene_evaluation.visit_nb<2 || Params.mark==5) && view.comment_done!=1 && Chrono.get("game_eval").elapsed()>60;
						if (request_eval && ! Params.premium) {
							Chrono.get("game_eval").reset();
							view.scene_game_result.next_scene = view.scene_evaluation;
							view.change_scene(view.scene_game_result);
						} else {
							view.scene_game_levels.timeout = 3;
							view.scene_game_result.next_scene = view.scene_game_levels;
							view.change_scene(view.scene_game_result);
						}
					}
				} catch (Exception e) {
				}
			} else {
				Log.d("INTERP:", "ERROR");
			}
		}
	}
	
	void push_score() {
		if (scores == null) {
			scores = new ArrayList<GameScore>();
		}
		view.read_from_file();
		// Each solve appends one entry timed by the challenge chrono, between the view's file read
		// and its save.
		scores.add(new GameScore(current_level, (float)Chrono.get("challenge").elapsed()));
		view.save_in_file();
	}
	
	int get_score_number(int level) {
		if (scores == null) {
			scores = new ArrayList<GameScore>();
		}
		int n = 0;
		for (GameScore gs : scores) {
			if (gs.level == level) {
				n++;
			}
		}
		return n;
	}
	
	/**
	 * Sums score_from_time over every entry of that level and truncates the total to an int.
	 */
	int get_score_value(int level) {
		if (scores == null) {
			scores = new ArrayList<GameScore>();
		}
		float val = 0;
		for (GameScore gs : scores) {
			if (gs.level == level) {
				val += gs.score_from_time();
			}
		}
		return (int)val;
	}
	
	/**
	 * The column wraps every col_nb slots, but since n stays below brics.size() the answer
	 * occupies a single row. Example: five tokens give col_nb 7, X_tgt 1 and slots in columns 2 to
	 * 6.
	 */
	Vector2D nth_pos_in_answer(int n) {
		return new Vector2D(X_tgt + 1 + n % col_nb, Y_tgt + n / col_nb);
	}
	
	/**
	 * A tile without a magnetic grid gets the current grid before its discrete cell is read; the
	 * first tile found in the cell is returned, placeholders included.
	 */
	Sprite extract_sprite_at_nth_pos(int n) {
		Vector2D pos = nth_pos_in_answer(n);
		for (Sprite s : sprites) {
			if (s.magnetic_grid == null) {
				s.magnetic_grid = get_current_grid();
			}
			Pair<Integer, Integer> d_pos = s.discrete_pos();
			if (d_pos.first == (int) pos.x && d_pos.second == (int) pos.y) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Draws random cells below the answer row until one holds no tile: columns 2 to col_nb - 3 and
	 * rows Y_tgt + 2 to lig_nb - 3. nextInt needs positive bounds, so col_nb must exceed 4 and
	 * lig_nb - Y_tgt must exceed 4.
	 */
	Vector2D get_free_pos() {
		Random rand = new Random();
		boolean ok = false;
		Vector2D F = null;
		while (! ok) {
			F = new Vector2D(rand.nextInt(col_nb-4)+2, Y_tgt + 2 + rand.nextInt(lig_nb-Y_tgt-4));
			ok = true;
			for (Sprite s: sprites) {
				if (s.magnetic_grid == null) {
					s.magnetic_grid = get_current_grid();
				}
				Pair<Integer, Integer> p = s.discrete_pos();
				if (p.first==(int)F.x && p.second==(int)F.y) {
					ok = false;
				}
			}
		}
		return F;
	}
	
	/**
	 * Takes the first unplaced sprite that the answer uses and moves it to the first slot
	 * expecting its label. Any sprite with a different real label in that slot is sent to a free
	 * cell first. If nothing gets placed, it moves the first sprite sitting in a wrong slot out of
	 * the answer.
	 */
	void solve_one_brics() {
		Sprite candidate = null;
		for (Sprite s : sprites) {
			// Placeholder labels are not expected in brics, so brics_pos.get is only reached for
			// real tiles, which all have an entry.
			if (brics.contains(s.label) && brics_pos.get(s) == -1) {
				candidate = s;
				break;
			}
		}
		if (candidate != null) {
			for (int i=0; i<brics.size(); i++) {
				if (brics.get(i).equals(candidate.label)) {
					Sprite other = extract_sprite_at_nth_pos(i);
					if (other != null && ! other.label.equals(".")) {
						if (other.label.equals(candidate.label)) {
							// That slot already holds the right symbol, so a later slot with the
							// same label is tried; if all are filled, the method falls through to
							// the eviction loop.
							continue;
						}
						Vector2D free_pos = get_free_pos();
						motions.add(new SpriteMotion(this, other, free_pos, 0.5));
					}
					Log.d("help", String.format("placing %s",brics.get(i)));
					Vector2D tgt_pos = nth_pos_in_answer(i);
					motions.add(new SpriteMotion(this, candidate, tgt_pos, 0.5));
					return;
				}
			}
		}
		// Fallback: takes the first real tile whose slot expects another label and sends it to a
		// free cell.
		for (Sprite s : sprites) {
			if (! s.label.equals(".") && brics_pos.get(s) != -1 && ! s.label.equals(brics.get(brics_pos.get(s)))) {
				Vector2D free_pos = get_free_pos();
				motions.add(new SpriteMotion(this, s, free_pos, 0.5));
				break;
			}
		}
	}

	public void step(Canvas canvas) {
		super.step(canvas);
		if (Chrono.get("sc_help").elapsed() > Params.sg_help_delay) {
			but_help.set_active(true);
		} else {
			but_help.set_active(false);
		}
		// Only the head of the queue advances each frame, so an eviction queued by help finishes
		// before the placing move starts.
		if (motions.size()>0) {
			motions.get(0).step();
			if (motions.get(0).finished()) {
				motions.remove(0);
			}
		}
		but_sound.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-4.0f, Params.lig_nb-1.0f, Params.col_nb-2.5f, Params.lig_nb-0.2f));
		but_help.set_frame(view.canvas_util.frame_of_grid(0.2f, 0.5f, 2.2f, 1.5f));
		but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-1.4f, 0.5f, Params.col_nb-0.2f, 1.45f));
		if (but_sound.pushed) {
			if (Params.speaker) {
				but_sound.reset_img(R.drawable.no_sound);
				Params.speaker = false;
			} else {
				but_sound.reset_img(R.drawable.sound);
				Params.speaker = true;
			}
			but_sound.freeze(0.3);
		}

		if (but_retour.pushed) {
			quit_confirmation();
			but_retour.freeze(0.3);
		}

		if (but_help.pushed) {
			solve_one_brics();
			Log.i("button", "HELP");
			but_help.freeze(0.3);
			Chrono.get("sc_help").reset();
		}

		if (state.equals("init")) {
			// Example: five tokens with a 12 by 18 row-to-column ratio give col_nb 7, lig_nb 4,
			// X_tgt 1 and Y_tgt 2; the origin offset is 0 because col_nb - brics.size() is always
			// 2.
			col_nb = brics.size() + 2;
			lig_nb = (int) (((float) col_nb) * Params.game_grid_lig_nb / Params.game_grid_col_nb);
			width = canvas.getWidth() / col_nb;
			height = canvas.getHeight() / lig_nb;
			X_tgt = Math.max(0, col_nb-brics.size()) / 2;
			Y_tgt = lig_nb/2;
			the_grid = new OrthoGrid(new Vector2D(width*((col_nb-brics.size())%2)/2, 0), width, height);
			sprites.clear();
			ArrayList<String> numbers = new ArrayList<String>();
			ArrayList<String> operators = new ArrayList<String>();
			Random rand = new Random();
			// Inserting each token at a random index from 0 to the list size shuffles numbers and
			// operators separately.
			for (String s : brics) {
				if ('0'<=s.charAt(0) && s.charAt(0)<='9') {
					int rnk;
					if (numbers.size()>0) {
						rnk = rand.nextInt(numbers.size() + 1);
					} else {
						rnk = 0;
					}
					numbers.add(rnk, s);
				} else {
					int rnk;
					if (operators.size()>0) {
						 rnk = rand.nextInt(operators.size() + 1);
					} else {
						rnk = 0;
					}
					operators.add(rnk, s);
				}
			}
			// The decoy operator is the first of "+", "-", "x" unused by the solution, or "+" when
			// all three appear.
			String all_ops[] = {"+", "-", "x"};
			for (String op : operators) {
				for (int k=0; k<all_ops.length; k++) {
					if (all_ops[k].equals(op)) {
						all_ops[k] = "";
					}
				}
			}
			String fake_op = "";
			for (int k=0;k<all_ops.length; k++) {
				if (all_ops[k].equals("") == false) {
					fake_op = all_ops[k];
					break;
				}
			}
			if (fake_op.equals("")) {
				fake_op = "+";
			}
			int rnk;
			if (operators.size()>0) {
				rnk = rand.nextInt(operators.size() + 1);
			} else {
				rnk = 0;
			}
			operators.add(rnk, fake_op);
			int add_nb = 1;
			ArrayList<String> mix = new ArrayList<String>();
			for (String s : numbers) {
				mix.add(s);
			}
			for (String s : operators) {
				mix.add(s);
			}
			for (int i=0; i<mix.size(); i++) {
				// Tiles start around three quarters down the grid, shifted half a cell left by
				// add_nb.
				Sprite symbol = new Sprite(this, mix.get(i), (X_tgt+1 + (i%col_nb)) - ((float) add_nb/2), lig_nb*3/4 + (i/col_nb), the_grid);
				symbol.pad = false;
				symbol.movable = true;
				sprites.add(symbol);
				brics_pos.put(symbol, -1);
			}
			state = "running";
		}
		delete_doubles();
		for (Sprite s : sprites) {
			s.step();
		}
	}

	void go_to_next_scene() {
		Log.d("next scene", "menu");
		view.change_scene(view.scene_game_menu);
	}

	/**
	 * Nothing is drawn until the layout step has created the grid.
	 */
	public void draw(Context context, Canvas canvas) {
		if (the_grid == null) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);
		for (Sprite s : sprites) {
			s.draw(canvas);
		}
		// Tiles queued in new_sprites join the list after drawing, so they first appear on the
		// next frame.
		for (Sprite s : new_sprites) {
			sprites.add(s);
		}
		new_sprites.clear();
		String void_char = ".";
		// Placeholders are rebuilt each frame for slots with no tile. Tiles at -1 or missing from
		// brics_pos make the array access throw, and the catch skips them.
		delete_sprite_of_label(void_char);
		boolean occupied[] = new boolean[brics.size()];
		for (int i=0; i<brics.size(); i++) {
			occupied[i] = false;
		}
		for (Sprite s : sprites) {
			try {
				occupied[brics_pos.get(s)] = true;
			} catch (Exception e) {
			}
		}
		for (int i=0; i<brics.size(); i++) {
			if (occupied[i] == false) {
				Vector2D pos = nth_pos_in_answer(i);
				Sprite sp = new Sprite(this, void_char, (int)pos.x, (int)pos.y, the_grid, true);
				sp.pad = false;
				sp.movable = false;
				sprites.add(sp);
			}
		}
		String text = Integer.toString(tgt) + " = ?";
		Rect f1 = GenericOperationView.the_view.canvas_util.frame_of_grid(1, Params.lig_nb/5, Params.col_nb-1, Params.lig_nb/5+3);
		GenericOperationView.the_view.canvas_util.draw_text(text, f1, true);
		text = String.format("%.1f s", Chrono.get("challenge").elapsed());
		f1 = GenericOperationView.the_view.canvas_util.frame_of_grid(Params.col_nb-4, 0.5f, Params.col_nb-1, 1.5f);
		GenericOperationView.the_view.canvas_util.draw_text(text, f1, false);
		// Each tile not held by a finger has its reference grid origin shifted 2 pixels back
		// inward past the top or left edge, or 4 pixels past the right or bottom edge, on every
		// frame until it is back on screen.
		for (Sprite s : sprites) {
			if (s.finger_id < 0) {
				if (s.frame().left < 0) s.ref_grid.O.x += 2;
				if (s.frame().top < 0) s.ref_grid.O.y += 2;
				if (s.frame().right > canvas.getWidth()) s.ref_grid.O.x -= 4;
				if (s.frame().bottom > canvas.getHeight()) s.ref_grid.O.y -= 4; 
			}
		}
	}
}
