/*
 * Keeps the player's scores newest first, saves them to a private app file as one integer per
 * line, and shows the best score, the mean score and up to four latest scores. The score list is
 * loaded from the file in init and written back on every push and on reset, so the file follows
 * each change. A separate in-memory history of operations, cleared on each init, lets callers
 * check whether a dividend and divisor pair was already used. init has to run before step or draw,
 * since the buttons are created there.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.operation.Operation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SceneRecord extends Scene {

	@Override
	public String name() {
        return "record";
    }
	
	Button but_retour, but_reset;
	/**
	 * Newest score sits at index 0 because push_score inserts at the front; draw depends on this
	 * order to list the latest scores first.
	 */
	ArrayList<Integer> scores;
	ArrayList<OpData> operation_history;
	
	/**
	 * Creates the list on first use, so a push before init still works.
	 */
	public void push_op_in_history(DecNumber dividend, DecNumber divisor, Operation.Mode mode) {
		if (operation_history == null)
			operation_history = new ArrayList<OpData>();
		operation_history.add(new OpData(dividend, divisor, mode));
	}
	
	/**
	 * Only the two operands are compared, through DecNumber.equal; the stored mode is ignored. The
	 * history list must exist, through init or an earlier push.
	 */
	public boolean is_op_in_history(DecNumber dividend, DecNumber divisor) {
		for (OpData od : operation_history) {
			if (od.dividend.equal(dividend) && od.divisor.equal(divisor))
				return true;
		}
		return false;
	}
	
	/**
	 * Each push rewrites the whole file with the current list.
	 */
	public void push_score(int score) {
		if (scores == null) scores = new ArrayList<Integer>();
		scores.add(0, Integer.valueOf(score));
		save_in_file();
	}
	
	/**
	 * Sums in float and truncates on return: scores 70, 85 and 90 give 245 / 3 = 81.67, returned
	 * as 81. An empty list gives 0.
	 */
	public int mean_score() {
		if (scores.size() == 0)
			return 0;
		else {
			float m = 0;
			for (int s : scores)
				m += s;
			return (int)(m / scores.size());
		}
	}
	
	/**
	 * Running maximum that starts from 0: scores 40, 95 and 60 give 95. An empty list gives 0.
	 */
	public int max_score() {
		if (scores.size() == 0)
			return 0;
		else {
			int m = 0;
			for (int s : scores)
				if(m < s) m = s;
			return m;
		}
	}
	
	@Override
	public void init(GenericOperationView _view) {
		super.init(_view);
		
		but_retour = new Button(this, 0, 0, 1, 1, R.drawable.retour);
		but_reset = new Button(this, 0, 0, 1, 1, R.drawable.reset_score);
		
		// read_from_file replaces scores only once the file opens; when it cannot be opened,
		// scores may still be null, which the next line covers.
		read_from_file();
		if (scores == null) scores = new ArrayList<Integer>();
		
		// The operation history is not persisted and starts empty on every init.
		operation_history = new ArrayList<OpData>();
	}

    @Override
    public void restart(GenericOperationView _view) {
    	super.restart(_view);
	}
    
    @Override
    public void pause() {
    	
    }
    
    /**
     * Frames are recomputed from the grid on each step: back in the bottom-right corner, reset on
     * the left half of the row above.
     */
    public void set_button_positions(Canvas canvas) {
    	but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb - 2, Params.lig_nb - 1, 
									    	Params.col_nb - 0.5f, Params.lig_nb - 0.2f));
    	
    	but_reset.set_frame(view.canvas_util.frame_of_grid(1, Params.lig_nb - 2, 
								    	Params.col_nb / 2 - 0.5f, Params.lig_nb - 1));
    }
    
    @Override
    public void step(Canvas canvas) {
    	super.step(canvas);
    	set_button_positions(canvas);
    	
		if (but_retour.pushed) {
    		view.change_scene(view.scene_menu);
    		but_retour.freeze(0.3);
    	}
		
		// Clearing and then saving also empties the stored file, so the reset lasts across
		// restarts.
		if (but_reset.pushed) {	
    		if (scores == null) scores = new ArrayList<Integer>();
    		scores.clear();
			save_in_file();
    		but_reset.freeze(0.3);
    	}
    }
    
	@Override
	public void draw(Context context, Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Params.background);
        canvas.drawPaint(paint);
        
        String text;
        Rect f;
        // With no scores, a single centered message replaces all the statistics.
        if (scores == null || scores.size() == 0) {
    		text = view.getText(R.string.Pas_encore_de_score);
        	f = GenericOperationView.the_view.canvas_util.frame_of_grid(1.0f, Params.lig_nb / 2, 
	        		Params.col_nb - 1, Params.lig_nb / 2 + 1);
        	GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
        }
        
        else {        
        
	        text = view.getText(R.string.Meilleur_score_d_);
	        text = String.format(text, max_score());
	        f = GenericOperationView.the_view.canvas_util.frame_of_grid(1.0f, 1, 
									    		Params.col_nb - 1, 2);
	        GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
	        
	        
	        text = view.getText(R.string.Score_moyen_d_);
	        text = String.format(text, mean_score());
	        f = GenericOperationView.the_view.canvas_util.frame_of_grid(1.0f, 3, 
		    		Params.col_nb - 1, 4);
	        GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
	        
	        text = view.getText(R.string.Derniers_Scores);
	        f = GenericOperationView.the_view.canvas_util.frame_of_grid(1.0f, 5, 
			    		Params.col_nb - 1, 6);
	        GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
	        
	        // Shows at most four scores, on grid rows 6 to 9. With seven scores, rows 6 to 9 hold
	        // the four newest and "..." goes on row 10.
	        int N = Math.min(4, scores.size());
	        for (int i = 0; i < N; i++) {
	        	// "%%" produces a literal percent sign, so 85 is drawn as "85 %".
	        	text = String.format("%d %%", scores.get(i));	        	
	        	f = GenericOperationView.the_view.canvas_util.frame_of_grid(1.0f, 6 + i, 
							    		Params.col_nb - 1, 7 + i);
	        	GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
	        }
	        
	        if (scores.size() > N) {
	        	text = "...";
	        	f = GenericOperationView.the_view.canvas_util.frame_of_grid(1.0f, 6 + N, 
			    		Params.col_nb - 1, 7 + N);
	        	GenericOperationView.the_view.canvas_util.draw_text(text, f, true);
	        }	        
        }
        
    }
		
	/**
	 * Opening without append mode overwrites the file each time. Returns false when the file
	 * cannot be opened or written, or closing throws.
	 */
	public boolean save_in_file() {
    	String eol = System.getProperty("line.separator");
    	BufferedWriter writer = null;
    	try {
    	  writer = new BufferedWriter(new OutputStreamWriter(
    			  view.getContext().openFileOutput(Params.filename, Context.MODE_PRIVATE)));
    	  for (int s : scores)
    		  writer.write(Integer.toString(s) + eol);
    	  writer.flush();
    	} catch (Throwable e) {
    	  // A null writer means the file never opened, so there is nothing to close.
    	  if (writer == null) return false;
    	  try { writer.close(); } catch (IOException ex) { return false;}
    	  return false;
		}
    	try { writer.close(); } catch (IOException ex) { return false;}
    	return true;
	}
	
	/**
	 * Returns false only when the file cannot be opened; once it opens, the method returns true
	 * with whatever values were parsed.
	 */
	public boolean read_from_file() {
    	BufferedReader input = null;
    	try {
    		input = new BufferedReader(new InputStreamReader(view.getContext().openFileInput(Params.filename)));
    		scores = new ArrayList<Integer>();
    		// reading stops when parsing fails at the end of the file
    		while (true) {
    			// readLine gives null at the end of the file, and parseInt then throws, which ends
    			// the loop. A malformed line also stops reading, and the scores already read are
    			// kept.
    			int v = Integer.parseInt(input.readLine());
    			scores.add(Integer.valueOf(v));
    		}
    	}
    	catch (Throwable e) {
    		if (input == null)
    			return false;
    		try { input.close(); } catch (IOException ex) { return false;}
    		return true;
    	}
	}
}
