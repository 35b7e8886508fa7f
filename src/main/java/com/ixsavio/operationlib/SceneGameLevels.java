/*
 * Shows a grid of level buttons, four per row, each drawn with its number, its score when
 * positive, and zero to three stars derived from the stored score. Pushing a level reports the
 * choice to the server, sets the game scene's current level and switches to that scene. init
 * creates one button per entry of GameExpr.levels and computes the layout in grid units. step
 * re-places every button through frame_of_level_button before checking presses, and
 * draw_after_buttons draws text and stars over those same frames. restart resets the "sgl_start"
 * chrono that step compares with timeout.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixsavio.mathlib.MathLib;
import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.utils.Chrono;

import java.util.ArrayList;

class SceneGameLevels extends Scene {
	
	ArrayList<Button> but_levels;
	int level_col_nb,level_nb;
	float side_margin;
	float square_width,square_height;
	float interline,square_margin;
	float xy_ratio;
	float up_margin;
	Bitmap star_img=null,no_star_img=null;
	/**
	 * Seconds before step returns to the game menu; any negative value disables this and makes
	 * draw_after_buttons show the "choose level" prompt instead.
	 */
	float timeout=-1f;
	
	@Override
	public String name(){
		return "game_levels";
	}
	
	@Override
	public void init(GenericOperationView _view){
		super.init(_view);
		level_nb=GameExpr.levels.length;
		level_col_nb=4;
		but_levels=new ArrayList<Button>();
		// The frame given here is overwritten on every step by frame_of_level_button.
		for(int l = 0; l< level_nb;l++) but_levels.add(new Button(this,0.f,0.f,1f,1f,R.drawable.void_square));
		try {
			// A decoding failure is swallowed; draw_after_buttons then skips the stars because it
			// checks both bitmaps for null.
			if(star_img==null) star_img = BitmapFactory.decodeResource(view.getResources(),R.drawable.star);
			if(no_star_img==null) no_star_img = BitmapFactory.decodeResource(view.getResources(),R.drawable.no_star);
		} catch(Exception ex) {/* à vous de gérer l'erreur si le Bitmap n'a pas pu être initialisé */}		
		side_margin = 0.5f;
		// Four squares share the width left after a half-column margin on each side; if col_nb
		// were 10, each square would be (10 - 1) / 4 = 2.25 columns wide.
		square_width=(Params.col_nb - 2*side_margin)/level_col_nb;
		interline=0.75f;
		square_margin=0.15f;
		// Converts a length in column units into row units using the view's pixel ratio and the
		// grid proportions, so the height matches the width on screen.
		xy_ratio = 1.0f/view.y_over_x_pix_real_ratio() * Params.col_nb/Params.lig_nb;
		square_height=square_width*xy_ratio;
		// Integer division drops a partial last row; with 10 levels lnb is 2, so the block is
		// centred as if it had two rows.
		int lnb = level_nb/level_col_nb;
		up_margin = (Params.lig_nb - lnb * (square_height+square_margin+ interline)) / 2.0f;
	}
	
	@Override
	public void restart(GenericOperationView _view){
		super.restart(_view);
		view.canvas_util.set_grid(Params.lig_nb,Params.col_nb);
		view.read_from_file();
		Chrono.get("sgl_start").reset();
	}
	@Override
	public void pause(){
	}
	/**
	 * Level i goes to row i / level_col_nb and column i % level_col_nb, so i = 5 lands on row 1,
	 * column 1. Each edge is inset by square_margin of a square. Each row below the first is
	 * pushed down by an extra interline. square_width * xy_ratio is the same value as
	 * square_height.
	 */
	Rect frame_of_level_button(int i){
		int l, c;
		l = i / level_col_nb;
		c = i % level_col_nb;
		return view.canvas_util.frame_of_grid(side_margin + (c+square_margin)*square_width, up_margin + (l+square_margin) * square_width * xy_ratio + l * interline, side_margin+(c+1-square_margin)*square_width, up_margin + (l+1-square_margin) * square_width *xy_ratio + l * interline);
	}
	@Override
	public void step(Canvas canvas){
		super.step(canvas);
		// timeout is put back to -1 after firing, so the switch to the menu happens once.
		if (timeout > 0 && Chrono.get("sgl_start").elapsed() > timeout) {
			view.change_scene(view.scene_game_menu);
			timeout = -1f;
		}
		// Frames are recomputed on every step instead of once in init.
		for(int i = 0; i < level_nb; i++){
			Rect frame = frame_of_level_button(i);
			but_levels.get(i).set_frame(frame);
		}
		for(int i = 0; i < level_nb; i++){
			if(but_levels.get(i).pushed){
				view.send_to_server("choose level "+Integer.toString(i));
				Log.d("choose level",Integer.toString(i));
				view.scene_game.current_level=i;
				view.change_scene(view.scene_game);
				but_levels.get(i).freeze(0.3);
			}
		}
	}
	
	@Override
	public void draw(Context context, Canvas canvas){
		Paint paint =new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);
	}
	
	@Override
	public void draw_after_buttons(Context context, Canvas canvas){
		// Ends as one past the last level that has three stars, which is the level whose stars
		// wiggle; with levels 0 and 1 at three stars it is 2, and with none it stays 0.
		int emphasized_level=0;
		for(int i = 0; i < level_nb; i++){
			Rect frame = frame_of_level_button(i);
			int score_i = view.scene_game.get_score_value(i);
			// Up to 150 gives no star, 151 to 500 one, 501 to 1000 two, and above 1000 three; a
			// score of 600 gives two.
			int nb_star =
					150 < score_i && score_i <= 500 ? 1
							: 500 < score_i && score_i <= 1000 ? 2
							: 1000 < score_i ? 3
							: 0;
			if(nb_star>=3) emphasized_level=i+1;
			String N_str = String.format("%d",i+1);
			Rect frame_text = new Rect(frame);
			float H = frame.height();
			// Moving both top and bottom by a tenth of the height shifts the number down without
			// resizing its box.
			frame_text.bottom += H/10;
			frame_text.top += H/10;
			view.canvas_util.draw_text(N_str, N_str.length(), frame_text, true, (int)(0.6*frame.height()));
			int score = view.scene_game.get_score_value(i);
			if(score > 0){
				Rect frame_score = new Rect(frame);
				frame_score.bottom += H/2.f+2*H/5;
				frame_score.top   += H/2.f+3*H/5;
				String score_str = String.format("%d",score_i);
				view.canvas_util.draw_text(score_str, score_str.length(), frame_score, true, (int)(0.2*frame.height()));
			}
			// Three star slots sit at horizontal offsets of minus a quarter, zero and plus a
			// quarter of a square width, shifted down by half a square height. Slots below nb_star
			// get the filled star and the rest get the empty one.
			for(int k = 0; k<3; k++){
				Rect frame_cpy = MathLib.rescale(0.3f,frame);
				float x = (k-1) * square_width / 4.0f;
				float y = (square_height)/2.0f;
				// A sine of amplitude 0.05 grid units, fast enough to read as a shake.
				float dx = (float)(0.05f * Math.sin(50 * Chrono.get("scene").elapsed()));
				float dy = 0;
				// the emphasized level's stars wiggle during one second out of four
				boolean animate = ((int)Chrono.get("scene").elapsed()) % 4 == 0;
				if (animate && i == emphasized_level) {x += dx; y += dy;}
				frame_cpy = view.canvas_util.get_ortho_grid().move_rect(new Vector2D(x,y),frame_cpy);
				Paint paint =new Paint();
				paint.setAlpha(255);
				if(star_img != null && no_star_img != null) {
					if (k >= nb_star) canvas.drawBitmap(no_star_img, null, frame_cpy, paint);
					else {
						canvas.drawBitmap(star_img, null, frame_cpy, paint);
					}
				}
			}
		}
		// The prompt is drawn in a band of roughly the lower 80 to 90 percent of the grid rows.
		if(timeout<0) {
			String text = view.getText(R.string.choose_level);
			Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1, Params.lig_nb - Params.lig_nb * 2 / 10, Params.col_nb - 1, Params.lig_nb - Params.lig_nb / 10);
			GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
		}
	}
	
}
