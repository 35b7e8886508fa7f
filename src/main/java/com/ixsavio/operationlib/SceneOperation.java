/*
 * Runs the screen where an arithmetic operation is worked out as digit sprites placed on OrthoGrid
 * boards. The Operation object writes, reads and highlights digits through write_on_board,
 * read_on_board and the extract methods, which map a grid cell to the sprite whose centre lies
 * near it. reset must run after set_division, because it reads the operation's mode and its first
 * two operands. reset creates fresh sprite lists and sets state to "init". The next step then
 * builds the grids and, in interactive mode, the digit keypad, and advances the operation on each
 * frame until its context state is "finished". draw renders everything and merges new_sprites into
 * sprites.
 */
package com.ixsavio.operationlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.mathlib.OrthoGrid;
import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.operationlib.operation.SquareType;
import com.ixsavio.operationlib.sequence.Highlight;
import com.ixsavio.operationlib.sequence.Sequence;
import com.ixsavio.utils.Chrono;
import com.ixsavio.utils.MyUtil;
import com.ixsavio.utils.Pair;

import java.util.ArrayList;

public class SceneOperation extends Scene implements UsingSpriteScene {

	public ArrayList<Sprite> get_new_sprites(){ return new_sprites; }
	public GenericOperationView get_view() { return view; }
	public Operation get_operation() { return operation; }
	public OrthoGrid get_current_grid() { return current_grid; }
	public String name(){ return "operation"; }	
	

	Operation operation;
	OrthoGrid touch_grid;
	public OrthoGrid the_grid;
	public OrthoGrid rep_mul_grid;
	public OrthoGrid the_grid_big;
	public OrthoGrid rep_mul_grid_big;
	public OrthoGrid the_grid_small;
	public OrthoGrid rep_mul_grid_small;	
	public OrthoGrid current_grid;
	
	public ArrayList<Sprite> sprites;
	ArrayList<Sprite> new_sprites;
	public String state;
	boolean touched;	
	public static SceneOperation the_scene;	
	Button but_retour;
	Button but_sound;
	Button but_rep_mul;
	int width;
	int height;
	public double chrono;
	
	public void touch_and_quit() { touched = false; }
	public void submit_sprite(Sprite sprite,int x,int y) { }
	
	/**
	 * Writes the digits of brut_value with the last digit at column i, then puts a comma at i -
	 * dec_position + 0.5. For example, brut_value 1234 with dec_position 2 at i=10 puts digits
	 * 1,2,3,4 in columns 7 to 10 and the comma at 8.5, which reads as 12,34. The Pair holds the
	 * digit list and the comma, or null when there are no decimals. Without really_write the
	 * sprites are built but never added to the board.
	 */
	public Pair write_on_board(OrthoGrid grid, float i, float j, DecNumber dn, boolean really_write){
		ArrayList<Sprite> nb = write_on_board(grid,i,j,dn.brut_value,really_write);
		Sprite coma = null;
		if(dn.dec_position > 0){
			coma = new Sprite(this,",",i-dn.dec_position+0.5f,j,grid);
			if(really_write) sprites.add(coma);
		}
		return new Pair(nb,coma);
	}
	
	/**
	 * Peels off digits from the right, one column further left each time. For example, 305 at i=6
	 * gives 5 at column 6, 0 at 5 and 3 at 4. The loop body runs at least once, so 0 still writes
	 * a single "0" sprite.
	 */
	public ArrayList<Sprite> write_on_board(OrthoGrid grid, float i, float j, int x, boolean really_write){
		ArrayList<Sprite> numbers = new ArrayList<Sprite>();		
		int p = 0;
		boolean done = false;
		while(!done){
			int d = x%10;
			Sprite new_sprite = new Sprite(this,Integer.toString(d),i-p,j,grid);			
			numbers.add(new_sprite);
			
			if(really_write){
				// An existing sprite in the target cell is replaced, but a comma is kept so that
				// decimal marks survive rewriting; the float column is truncated by the int cast.
				Sprite old = extract_sprite_on_board(grid,(int)(i-p),(int)j,SquareType.Normal);
				if(old != null && !old.label.equals(",")){					
					sprites.remove(old);
				}
				sprites.add(new_sprite);				
			}
			if(x < 10) done = true;
			x = x/10;
			p++;
		}
		return numbers;
	}
	
	/**
	 * Only a sprite whose label is a number can be highlighted here; empty cells and commas are
	 * ignored.
	 */
	public void highlight(OrthoGrid grid, int i, int j){
		Sprite s = extract_number_on_board(grid,i,j,null);
		if(s!=null) s.highlight();
	}
	
	/**
	 * Defers the highlight by queuing it in the sequence instead of applying it now.
	 */
	public void highlight_in_seq(OrthoGrid grid, Sequence seq, int i, int j){
		seq.add(new Highlight(grid,i,j));		
	}	
		
	/**
	 * Returns null both for an empty cell and for a sprite whose label does not parse as an int,
	 * such as ",".
	 */
	public Integer read_on_board(OrthoGrid grid, int i, int j, SquareType hint){
		Sprite s = extract_sprite_on_board(grid,i,j,hint);
		if(s!=null){			
			try {
				int x = Integer.parseInt(s.label);
				return new Integer(x);
			} catch(Exception e){}
		}
		return null;
	}

	/**
	 * square takes the column first and the negated row. The first sprite in list order whose
	 * centre lies within half a grid height of the cell centre and whose label is numeric wins;
	 * hint is not used.
	 */
	public Sprite extract_number_on_board(OrthoGrid grid,int i,int j, SquareType hint){
		Rect f = grid.square(j,-i);
		Vector2D C = new Vector2D((f.left+f.right)/2,(f.top+f.bottom)/2);
		for(Sprite s:sprites){			
			Rect fs = s.frame();
			Vector2D Cs = new Vector2D((fs.left+fs.right)/2,(fs.top+fs.bottom)/2);
			if(C.dist(Cs) < grid.height/2.0 && MyUtil.is_number(s.label)) {				
				return s;
			}
		}
		return null;		
	}	
	
	/**
	 * Same cell lookup as extract_number_on_board, but any label matches.
	 */
	public Sprite extract_sprite_on_board(OrthoGrid grid,int i,int j, SquareType hint){
		Rect f = grid.square(j,-i);
		Vector2D C = new Vector2D((f.left+f.right)/2,(f.top+f.bottom)/2);
		for(Sprite s:sprites){			
			Rect fs = s.frame();
			Vector2D Cs = new Vector2D((fs.left+fs.right)/2,(fs.top+fs.bottom)/2);
			if(C.dist(Cs) < grid.height/2.0) {				
				return s;
			}
		}
		return null;		
	}	

	
	public void clear_highlight(){
		for(Sprite s : sprites){
			s.clear_highlight();			
		}
	}
	
	/**
	 * Removes the earlier of two sprites that share a label and a movable flag, are not keypad
	 * pads, and whose centres are closer than a tenth of the_grid height. Removing index j below i
	 * shifts si down by one, hence i--; lower indices are unaffected, so the inner loop continues
	 * correctly. the_grid must already be set.
	 */
	public void delete_doubles(){
		for(int i = sprites.size()-1; i>=0; i--){
			Sprite si = sprites.get(i);
			for(int j = i-1; j>=0; j--){
				Sprite sj = sprites.get(j);
				if(si.center().dist(sj.center()) < the_grid.height/10.0 && si.label.equals(sj.label) && si.movable == sj.movable && !sj.pad && !si.pad){
					sprites.remove(sj);
					i--;
				}
			}
		}		
	}

	/**
	 * Walks backwards so that removals do not skip the element that slides into the freed index.
	 */
	public void delete_sprite_of_label(String label){
		for(int i = sprites.size()-1; i>=0; i--){
			Sprite si = sprites.get(i);
			if(si.label.equals(label)){
				sprites.remove(si);
			}
		}		
	}
	
	/**
	 * Publishes this instance through the static the_scene; the multiplication-table button is
	 * deactivated unless Params.division_specific is set.
	 */
	public void init(GenericOperationView _view){
		super.init(_view);
		the_scene = this;		
		
		but_rep_mul = new Button(this,0,0,1,1, R.drawable.rep_mul);
		but_rep_mul.set_selected_img(R.drawable.ret_op);
		but_rep_mul.set_selection(false);
		if(!Params.division_specific) view.scene_operation.but_rep_mul.set_active(false);

		
		but_retour = new Button(this,0,0,1,1, R.drawable.retour);
		
		if(Params.speaker) but_sound = new Button(this,0,0,1,1, R.drawable.sound);
		else but_sound = new Button(this,0,0,1,1, R.drawable.no_sound);
	}
	
	public void restart(GenericOperationView _view){
		super.restart(_view);

		Chrono.get("division").reset();
		
		if(Params.speaker) but_sound.reset_img(R.drawable.sound);
		else  but_sound.reset_img(R.drawable.no_sound);
		
		// A negative chrono means no final time has been stored, so draw shows the live elapsed
		// time instead.
		chrono = -1.0;
		bulles.clear();
		if(operation.mode == Operation.Mode.Automatic) {
			add_bulle(view.getText(R.string.active_le_son_si_tu_veux_que_je_parle), 15.0f,10);
			set_loop_bulle(false);			
		} else{
			add_bulle(view.getText(R.string.deplace_les_nombres_avec_le_doigt), 13.0f,10);
			set_loop_bulle(false);		
		}		
	}
	
	@Override
	public void reset(GenericOperationView _view){
		super.reset(_view);
	
		sprites = new ArrayList<Sprite>();		
		new_sprites = new ArrayList<Sprite>();
		// "init" makes the next step rebuild the grid layout and re-add the keypad to the new,
		// empty sprite list.
		state = "init";
			
		String msg = "operation:";
		if(operation.mode == Operation.Mode.Interactive) msg += "interactive";
		else msg += "demo";
		// Needs at least two operands, so set_division must have supplied them.
		msg += String.format(":op1=%d:op2=%d:decimal=%b:soustraction=%b:credit=%d", operation.operands.get(0).brut_value, operation.operands.get(1).brut_value, Params.decimal, Params.soustraction,view.credit_operation);
		view.send_to_server(msg);
		view.operation_done = 1;
		view.save_in_file();
		msg = "prices ["+ Params.price_10_op_str  + "][" + Params.price_ill_op_str + "][" + Params.price_premium_str + "]";
		view.send_to_server(msg);
	}

	/**
	 * Only the first sprite in list order that accepts the touch receives it; after that, touch is
	 * no longer called on the remaining sprites.
	 */
	public void touch(int finger_id, float x, float y){
		touched = true;
		boolean found = false;
		for(Sprite s : sprites){
			if(!found) found |= s.touch(finger_id,x,y);
		}		
	}
		
	/**
	 * Builds the operation through the view's factory and adds the operands in argument order.
	 */
	void set_division(ArrayList<DecNumber> args,Operation.Mode mode){
		operation = GenericOperationView.the_view.mk_operation(this);
		operation.mode = mode;
		for(DecNumber a :args) operation.add_operand(a);
	}
	
	public void pause(){	
		// Adds this session's elapsed time to the running total and counts the operation as
		// finished if its context reached "finished".
		Params.time_spent_in_operation += Chrono.get("division").elapsed();		
		Log.i("TIME", String.format("time spent in operation: %f sec",Params.time_spent_in_operation));
		if(operation.ctxt.state.equals("finished")) Params.finished_operation++;    	
    }	
	
	void quit_confirmation(){
	    String title = view.getText(R.string.confirmation_title);
		String msg = view.getText(R.string.confirmation_body);	      
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());	        	        
		builder.setMessage(msg)
	           .setTitle(title);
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

	void android_back_button_pushed(){
		// Asks for confirmation only while the operation is unfinished; a finished one leaves
		// directly.
		if(!operation.ctxt.state.equals("finished")){
			quit_confirmation();
		}
		else{
			go_to_next_scene();
		}
	}
	
	public void step(Canvas canvas){
		super.step(canvas);		
		// A credit of -1 sends the user to the no-credit scene before any button or operation is
		// processed.
		if(view.credit_operation == -1){
			view.change_scene(view.scene_no_credit);			
			return;
		}

		// Button frames are recomputed on every frame in canvas grid units, so they follow size
		// changes.
		but_rep_mul.set_frame(view.canvas_util.frame_of_grid(1,Params.lig_nb-1,4.5f,Params.lig_nb-0.2f));
		but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-2,Params.lig_nb-1,Params.col_nb-0.5f,Params.lig_nb-0.2f));
		but_sound.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-4,Params.lig_nb-1,Params.col_nb-2.5f,Params.lig_nb-0.2f));

		if(but_sound.pushed){
			if(Params.speaker) {
				but_sound.reset_img(R.drawable.no_sound);
				Params.speaker = false;
			}
			else{
				but_sound.reset_img(R.drawable.sound);
				Params.speaker = true;
			}
			but_sound.freeze(0.3);			
		}
		
		// Once the operation is finished, this button does nothing; leaving then happens through a
		// touch in the finished branch below.
		if(but_retour.pushed){
			if(!operation.ctxt.state.equals("finished")){
				quit_confirmation();
			}
			but_retour.freeze(0.3);
		}
		
		if(but_rep_mul.pushed){
			operation.switch_op_rep_mul();
			but_rep_mul.freeze(0.3);
		}
		
		if(state.equals("init")){
			// One cell of the operation grid is the canvas split into op_grid_col_nb columns and
			// op_grid_lig_nb rows.
			width = canvas.getWidth() / Params.op_grid_col_nb;
			height = canvas.getHeight() / Params.op_grid_lig_nb;
			int touch_width;
			int touch_height;

			// The grids are created only once and kept across resets. The small board starts ten
			// big rows down, and the small multiplication grid is placed on the right, or on the
			// left when english_style is set.
			if(the_grid == null){
				the_grid = new OrthoGrid();
				rep_mul_grid = new OrthoGrid();
				the_grid_big =	new OrthoGrid(new Vector2D(0,0),width,height);
				rep_mul_grid_big =	new OrthoGrid(new Vector2D(canvas.getWidth()/2,canvas.getHeight()/20),width,height);
				if(!Params.english_style) rep_mul_grid_small = new OrthoGrid(new Vector2D(canvas.getWidth()*3/4,canvas.getHeight()*4/10),width*0.4,height*0.4);
				else rep_mul_grid_small = new OrthoGrid(new Vector2D((int)(canvas.getWidth()/8.0),canvas.getHeight()*4/10),width*0.4,height*0.4);
				float y_small = (float) (rep_mul_grid_big.height*10.0);
				the_grid_small = new OrthoGrid(new Vector2D(0,y_small),width*0.4,height*0.4);
			}
			// Each reset copies the big layouts back, so current_grid starts on the full-size
			// board.
			the_grid.copy(the_grid_big);
			rep_mul_grid.copy(rep_mul_grid_big);
			current_grid = the_grid;
							
			if(operation.mode == Operation.Mode.Interactive){
			 	touch_width = canvas.getWidth()/7;
			 	touch_height = canvas.getHeight()/15;

			 	if(touch_grid == null){
			 		touch_grid = new OrthoGrid(new Vector2D(canvas.getWidth()-touch_width,canvas.getHeight()/2-0.5f*touch_height),touch_width,touch_height);
			 	}
			 	
			 	// Lays digits 0 to 9 out in two rows of five. For example, 7 goes to column 7%5-4
			 	// = -2 and row 7/5+4 = 5 of touch_grid. The pad flag keeps these sprites out of
			 	// delete_doubles.
			 	for(int i=0;i<=9;i++){
			 		Sprite touche = new Sprite(this,Integer.toString(i),i%5-4,i/5+4,touch_grid);			 		
			 		touche.pad = true;			 		
					sprites.add(touche);
			 	}
			}				
			state = "running";
		}

		// After finishing, neither the operation nor the sprites are stepped any more, and any
		// touch moves on to the next scene.
		if(operation.ctxt.state.equals("finished")){
			if(touched) go_to_next_scene();	
		} else {
			operation.step();
			delete_doubles();	
			for(Sprite s : sprites){
				s.step();
			}
		}
	}
	
	
	void go_to_next_scene(){
		// The evaluation page is shown only if every test passes. The page must be enabled and the
		// total time must exceed eval_page_delay. The evaluation scene must exist and have been
		// visited fewer than two times, unless mark is 5. No comment may have been made yet, the
		// current session must be over 15 seconds, and the user must not be premium.
		boolean request_eval = true;
		
		if(!Params.enable_eval_page) request_eval = false;
		if(!(Params.time_spent_in_operation + Chrono.get("division").elapsed() > Params.eval_page_delay)) request_eval = false;
		if((view.scene_evaluation == null || view.scene_evaluation.visit_nb >= 2) && Params.mark != 5) request_eval = false;
		if(view.comment_done == 1) request_eval = false;
		if(!(Chrono.get("division").elapsed() > 15)) request_eval = false;
				

		if(Params.premium) request_eval = false;
		
		if(request_eval) view.change_scene(view.scene_evaluation);
		else view.change_scene(view.scene_menu);
	}
	
	public void draw(Context context, Canvas canvas){
		// Nothing is drawn until the first step has built the grids.
		if(the_grid == null) return;
		
		Paint paint = new Paint();
		paint.setColor(Params.background);
		canvas.drawPaint(paint);	    
		
		if(operation != null)
		operation.draw(canvas);
		for(Sprite s : sprites){		
			s.draw(canvas);
		}
		
		// Sprites submitted during the frame join the main list only after it has been drawn, so
		// they first appear on the next frame.
		for(Sprite s : new_sprites){
			sprites.add(s);
		}
		new_sprites.clear();
		
		// A sprite not held by a finger whose frame crosses a canvas edge has its reference grid's
		// origin moved inward. The move is 2 px per frame at the left and top and 4 px at the
		// right and bottom.
		for(Sprite s : sprites){
			if(s.finger_id < 0){
				if(s.frame().left < 0) s.ref_grid.O.x += 2;
				if(s.frame().top < 0) s.ref_grid.O.y += 2;
				if(s.frame().right > canvas.getWidth()) s.ref_grid.O.x -= 4;
				if(s.frame().bottom > canvas.getHeight()) s.ref_grid.O.y -= 4;
			}
		}
		
		// The timer text shows live elapsed time until chrono holds a stored value; the score line
		// appears only once chrono is positive.
		if(Params.score && operation.mode != Operation.Mode.Automatic){
			if(Params.chrono){
				Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1, Params.lig_nb-4, 5, Params.lig_nb-4+0.8f);			
				double ell = (chrono < 0) ? Chrono.get("division").elapsed() : chrono;			
				GenericOperationView.the_view.canvas_util.draw_text(String.format(view.getText(R.string._1f_sec),ell),f,false);
			}			
			if(chrono > 0){
				Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1, Params.lig_nb-5, 5, Params.lig_nb-5+0.8f);			
				GenericOperationView.the_view.canvas_util.draw_text(String.format(view.getText(R.string.Score__d_),operation.last_score),f,false);
			}
		}		
	}
}
