/*
 * Offers the app's other operations as a list: a name on the left and an icon button on the right
 * for each entry of all_operations except the app's own op_name. step places the buttons on each
 * frame and handles pushes. A push reports the visit to the server and calls redirect_to_review
 * with that operation's name. The back button returns to previous_scene, or to the menu when none
 * is set. draw paints the heading, the names and a white rectangle at the same grid rows as the
 * buttons.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class ScenePub extends Scene{
	Scene previous_scene;	
	Button but_retour;

	ArrayList<String> operations;
	ArrayList<Button> but_other;
	int other_nb;
	
	public String name(){ return "pub"; }
	
	/**
	 * Any name that is not matched falls back to the multiplication icon.
	 */
	int icon_r_code_from_op(String op){		
	    return (op.equals("addition"))          ? R.drawable.icone_addition:
	           (op.equals("division"))          ? R.drawable.icone_division:
	           (op.equals("soustraction"))      ? R.drawable.icone_soustraction:
	           (op.equals("numberpuzzle"))      ? R.drawable.icone_numberpuzzle: R.drawable.icone_multiplication;		
	}
	
	/**
	 * Any name that is not matched falls back to the division text; numberpuzzle uses a fixed
	 * English string.
	 */
	String name_of_op(String op){
	    return (op.equals("addition"))          ? view.getText(R.string.addition):
	           (op.equals("soustraction"))      ? view.getText(R.string.soustraction):
	           (op.equals("multiplication"))    ? view.getText(R.string.multiplication):
	           (op.equals("numberpuzzle"))      ? "number Puzzle (train your brain !)":view.getText(R.string.division);
	}

	public void init(GenericOperationView _view){
		super.init(_view);
		
		
		// Counts every entry but one, on the basis that the app's own operation appears once;
		// buttons are built only for the first other_nb filtered names.
		other_nb = GenericOperationView.the_view.all_operations.size()-1;
		
		operations = new ArrayList<String>();
		for(String op : GenericOperationView.the_view.all_operations) if(!op.equals(GenericOperationView.the_view.specific_resource.op_name())) operations.add(op);
		
		but_other = new ArrayList<Button>();
		for(int i=0; i<other_nb; i++){			
			but_other.add(new Button(this,0,0,1,1, icon_r_code_from_op(operations.get(i)) ));			
		}
					
		but_retour = new Button(this,0,0,1,1, R.drawable.retour);
	}
	
	public void restart(GenericOperationView _view){
		super.restart(_view);
		view.canvas_util.set_grid(Params.lig_nb,Params.col_nb);
	}
	
	public void pause(){ }
	
	
	public void step(Canvas canvas){
		super.step(canvas);
		
		for(int i=0; i<other_nb; i++){	
			// Button i spans grid rows 4+2i to 5+2i, so for example the second button uses rows 6
			// to 7, leaving an empty row between buttons.
			but_other.get(i).set_frame(view.canvas_util.frame_of_grid(Params.col_nb-2.5f, 4.0f+2*i, Params.col_nb-1, 5.0f+2*i));
		}		
		
		
		for(int i=0; i<other_nb; i++){
			if(but_other.get(i).pushed){
				view.send_to_server("visit operation "+operations.get(i));
				Log.d("Pub","jump to "+operations.get(i));
				GenericOperationView.the_view.redirect_to_review(operations.get(i));
			    but_other.get(i).freeze(0.3);
			}	
		}
			
    	but_retour.set_frame(view.canvas_util.frame_of_grid(Params.col_nb-2,Params.lig_nb-1,Params.col_nb-0.5f,Params.lig_nb-0.2f));
		if(but_retour.pushed){
			if(previous_scene != null) view.change_scene(previous_scene);
			else view.change_scene(view.scene_menu);
			but_retour.freeze(0.3);			
		}		
	}
	
	public void draw(Context context, Canvas canvas){
		Paint paint;
		/* Background */
		paint = new Paint();				             		
   	 	paint.setColor(Params.background);
   	 	canvas.drawPaint(paint);
	
   	 	int H_text = canvas.getHeight()/(3*Params.lig_nb);
   	 	
	   	Rect f = GenericOperationView.the_view.canvas_util.frame_of_grid(1,0.8f,Params.col_nb-1, 1.8f);	
	   	GenericOperationView.the_view.canvas_util.draw_text_size(view.getText(R.string.would_you_like_to_try_some_other_operation),f,false,(int)(1.2 * H_text) );
   	 	
	   	for(int i=0; i<other_nb; i++){
	   		f = GenericOperationView.the_view.canvas_util.frame_of_grid(2,2.0f*i+4.0f,Params.col_nb-3, 2.0f*i+5.0f);
	   		String op_name = name_of_op(operations.get(i));
	   		// Capitalises only the first letter and lowercases the rest, so the puzzle label
	   		// becomes "Number puzzle (train your brain !)".
	   		op_name = op_name.substring(0,1).toUpperCase() + op_name.substring(1).toLowerCase();
	   		GenericOperationView.the_view.canvas_util.draw_text_size(op_name,f,false,(int)(1.2 * H_text));	   			   		
	   	}
		
	    paint = new Paint();
	    paint.setStrokeWidth(5);
	    paint.setColor(Color.WHITE);
	    // R1 is the first button's frame. Each following rectangle is shifted down by 2*i*H pixels
	    // to match the two-row spacing, and it extends 5 px on every side. Rounded corners need
	    // API 21, so older devices get a plain rectangle.
	    Rect R1 = view.canvas_util.frame_of_grid(Params.col_nb-2.5f, 4, Params.col_nb-1, 5);
	    int H = R1.height();

		for(int i=0; i<other_nb; i++){		
		    if (Build.VERSION.SDK_INT >= 21) canvas.drawRoundRect(R1.left-5,2*i*H+R1.top-5,R1.right+5,2*i*H+R1.bottom+5,20,20,paint);
		    else canvas.drawRect(R1.left-5,2*i*H+R1.top-5,R1.right+5,2*i*H+R1.bottom+5,paint);    					
		}					
	}
}
