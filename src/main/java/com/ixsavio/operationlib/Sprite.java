/*
 * Sprite is a draggable on-screen symbol for an arithmetic board, usually a digit. Its position
 * and size are kept relative to a reference grid, or in absolute pixels when there is no grid (an
 * "i-sprite"). A touch either grabs the sprite or, for a pad, spawns a copy that follows the
 * finger through step(). On release, step() snaps the sprite to the nearest square of its magnetic
 * grid and reports the drop to the scene and the current operation. draw() recomputes its size
 * from that grid each frame, then renders the label, a highlight pulse and, for carry types, a
 * circle.
 */
package com.ixsavio.operationlib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixsavio.mathlib.MathLib;
import com.ixsavio.mathlib.OrthoGrid;
import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.operationlib.operation.Answer;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.operationlib.operation.SquareType;
import com.ixsavio.utils.Chrono;
import com.ixsavio.utils.Pair;

public class Sprite {										
				
	public String label;
	public OrthoGrid ref_grid; // reference grid, null for i-sprites
	public OrthoGrid magnetic_grid; // grid where sprite will figure
	/**
	 * Its x carries a +1 offset: the absolute x is O.x+(disc_pos.x-1)*width, while y has no
	 * offset.
	 */
	private Vector2D disc_pos; // relative coordinates with respect to ref_grid;
	private Vector2D pos; // used for i-sprites only 
	/**
	 * Given in grid squares when ref_grid is set, otherwise in pixels.
	 */
	private Vector2D size; // size of the sprite
	public SquareType stype;
	UsingSpriteScene scene;
	public boolean pad; // does touching this sprite spawn a movable copy?
	int finger_id; // id of the finger that controls this sprite
	Vector2D finger_delta; // position of sprite relative to finger when it is clicked (to avoid jumps)
	public boolean movable; // does it move (is it active at a given moment?)
	public boolean highlight;
	public double t_init; // init time for highlight to vanish
	public Vector2D delta_finger; // for smooth movement
	
	
	public void set_abs_size(float dx, float dy) {
		
		if(size==null) size = new Vector2D();
		
		// With a grid, pixels become square units, so a 40x60 size on a 40x60 grid is stored as
		// (1,1).
		if(ref_grid!=null) { size.x = dx/ref_grid.width; size.y = dy/ref_grid.height; }
		else { size.x = dx; size.y = dy; }
	}

	public Vector2D get_abs_size() {
		
		Vector2D _size;
		
		// if size is relative to a grid, take it as width and height of reference grid square
		if(ref_grid!=null) {
			_size = new Vector2D(); 
			_size.x = size.x*ref_grid.width;
			_size.y = size.y*ref_grid.height;
		}
		else _size = size; // i-sprite: real coordinates 
		
		return _size;
	}

	
	public Vector2D get_abs_pos() {
		
		if(ref_grid==null) return pos;
		else return Vector2D.sum(ref_grid.O,new Vector2D((disc_pos.x-1)*ref_grid.width,disc_pos.y*ref_grid.height));
	}
	
	public Vector2D grid_size() {
		if(ref_grid==null) return  new Vector2D(1,1);
		else return new Vector2D(ref_grid.width,ref_grid.height);
	}
	
	public void set_abs_pos(Vector2D _pos) {
		
		// i-sprite?
		if(ref_grid==null) {
			if(pos==null) pos = new Vector2D();
			pos.x=_pos.x;
			pos.y=_pos.y;
		}
		else {
			if(disc_pos==null) disc_pos = new Vector2D();
			// Inverse of get_abs_pos: with O=(100,50), width 40 and height 60, pixel (180,110)
			// gives disc_pos (3,1).
			Vector2D rel_pos = Vector2D.minus(_pos,ref_grid.O);
			disc_pos.x = rel_pos.x/ref_grid.width+1;
			disc_pos.y = rel_pos.y/ref_grid.height;
		}
	}

	public void set_rel_pos(Vector2D _pos) {
		
		// i-sprite?
		if(ref_grid!=null) {
			if(disc_pos==null) disc_pos = new Vector2D();
			// Adds the same +1 x offset that get_abs_pos removes; does nothing for i-sprites.
			disc_pos.x = _pos.x+1;
			disc_pos.y = _pos.y;
		}
	}

	public void set_rel_size(float w, float h) {
		
		if(ref_grid!=null) size= new Vector2D(w,h);
	}
	
	public Pair discrete_pos() {
		
		Vector2D rel_pos = Vector2D.minus(get_abs_pos(),magnetic_grid.O);
		
		// Rounds to the nearest square, so a sprite dropped part way over a square snaps to
		// whichever is closer. With O=(100,50), width 40 and height 60, position (175,115) gives
		// rel (75,65) and then (3,1).
		int x = MathLib.closest_int(rel_pos.x/magnetic_grid.width)+1; // start by one to the right
		int y = MathLib.closest_int(rel_pos.y/magnetic_grid.height);
		
		return new Pair(x,y);
	}
	
	
	public void set_rel_magnetic_pos(Vector2D _pos) {
		
		// Falls back to the scene's current grid the first time it is needed.
		if(magnetic_grid==null) magnetic_grid = scene.get_current_grid();
		
		set_abs_pos(Vector2D.sum(magnetic_grid.O,new Vector2D((_pos.x-1)*(magnetic_grid.width),_pos.y*(magnetic_grid.height))));
		
		
		
	}

	public Rect frame() {
		
		Rect f = new Rect();
		Vector2D curr_pos = get_abs_pos();
		// Coordinates are truncated to int, so subpixel positions are floored toward zero.
		f.set((int)curr_pos.x,(int)curr_pos.y,(int)(curr_pos.x+get_abs_size().x),(int)(curr_pos.y+get_abs_size().y));
		return f;
		
	}
	
	public Sprite(UsingSpriteScene _scene,String _label,Rect frame,OrthoGrid _ref_grid) {
		
		label = _label;
		scene = _scene;
		stype = SquareType.Normal;
		pad = false;
		finger_id = -1;
		movable = false;
		highlight = false;
		t_init = -1;
		delta_finger = new Vector2D(0,0);
		
		// ref_grid must be set before the two setters below, because both branch on it to choose
		// relative or absolute storage.
		ref_grid=_ref_grid;// sprite is regulated by a grid
		set_abs_pos(new Vector2D(frame.left,frame.top));
		set_abs_size(frame.width(),frame.height());
		
		if(label=="?") {
			t_init = Chrono.current_time();
		}
	}
	
	
	public Sprite(UsingSpriteScene _scene,String _label,float x,float y, OrthoGrid _ref_grid) {
		// constructor 2
		label = _label;
		scene = _scene;
		// x and y are stored directly as disc_pos, so the caller must already include the +1 x
		// offset.
		disc_pos = new Vector2D(x,y); // relative coordinates
		pos = null; // this is NOT an i-sprite

		stype = SquareType.Normal;
		pad = false;
		finger_id = -1;
		movable = false;
		highlight = false;
		t_init = -1;
		delta_finger = new Vector2D(0,0);
		
		ref_grid=_ref_grid;// sprite is regulated by a grid
		// Passing the grid's own square size makes the stored relative size exactly (1,1).
		set_abs_size((float)_ref_grid.width,(float)_ref_grid.height);
		
		
		if(label=="?") {
			t_init = Chrono.current_time();
		}
		
	}

	public Sprite(UsingSpriteScene _scene,String _label,float x,float y, OrthoGrid _ref_grid, boolean _pad) {
		// constructor 3 
		label = _label;
		scene = _scene;
		disc_pos = new Vector2D(x,y); // relative coordinates
		pos = null; // this is NOT an i-sprite

		stype = SquareType.Normal;
		pad = _pad;
		finger_id = -1;
		movable = false;
		highlight = false;
		t_init = -1;
		delta_finger = new Vector2D(0,0);
		
		ref_grid=_ref_grid;// sprite is regulated by a grid
		set_abs_size((float)_ref_grid.width,(float)_ref_grid.height);
		
		if(label=="?") {
			t_init = Chrono.current_time();
		}
		
	}
	
	
	
	public void highlight() { highlight = true; t_init=Chrono.current_time();}
	public void clear_highlight() { highlight = false; }
	
	public Vector2D center() {
		
		Rect f = frame();
		return new Vector2D((f.left+f.right)/2,(f.top+f.bottom)/2);
	}
	
	public void set_stype(SquareType typ) { stype = typ; };

	
	public boolean touch(int _id,float x,float y) {
		
		// Only pads and sprites already marked movable respond; others return false and are left
		// unchanged.
		boolean touched=(pad||movable)&&frame().contains((int)x,(int)y);
		
		if (touched) {
			
			Sprite moving_sprite=this;
			
			if(pad) {
				// create new sprite at pad position
				moving_sprite = new Sprite(scene,label,frame(),scene.get_current_grid());
				scene.get_new_sprites().add(moving_sprite);
			}
			
			moving_sprite.movable = true;
			moving_sprite.magnetic_grid = scene.get_current_grid(); // take back to current grid
			moving_sprite.finger_id = _id;
			Vector2D curr_pos = get_abs_pos();
			// Offset from the finger to the sprite corner, so the sprite does not jump under the
			// finger when grabbed.
			moving_sprite.finger_delta = new Vector2D(curr_pos.x-x,curr_pos.y-y); 
			delta_finger= new Vector2D(0,0);
			
			if(AdMachine.the_machine!=null) AdMachine.the_machine.interacting();

		}
	
		return touched;
	}

	public void step() {
		
		if(finger_id>=0) {
			if(Finger.fingers[finger_id].active) {
				// move
				set_abs_pos(new Vector2D(finger_delta.x+Finger.fingers[finger_id].x+delta_finger.x,finger_delta.y+Finger.fingers[finger_id].y+delta_finger.y));
				delta_finger.x = 0;
				// Each frame, y moves toward -canvasHeight/15 (the fixed point of y=0.9y-h/150):
				// with a 1500 px canvas it goes 0, -10, -19, and so on toward -100, lifting the
				// dragged sprite above the finger.
				delta_finger.y = 0.9*delta_finger.y-0.1*scene.get_view().canvas_util.canvas.getHeight()/15;
			}
			else {

				// Finger released: the sprite drops control before it snaps and submits.
				finger_id = -1;
				
				// reset position of sprite
				if(magnetic_grid != null) {
					Pair d_pos = discrete_pos();
					set_abs_pos(Vector2D.sum(magnetic_grid.O,new Vector2D(((Integer)d_pos.first-1)*(magnetic_grid.width),(Integer)d_pos.second*(magnetic_grid.height))));
					
					try {
						
						// The sprite is submitted before its label is parsed, so the scene is
						// notified even when the label is not a number.
						scene.submit_sprite(this,(Integer)d_pos.first,(Integer)d_pos.second);
						Log.d("answer", String.format("%s : (%d,%d)",label,(Integer)d_pos.first,(Integer)d_pos.second));
						
						Operation op = scene.get_operation();
						// parseInt throws for non-numeric labels, and the catch below then skips
						// the answer.
						if(op!=null) op.push_answer(new Answer(Integer.parseInt(label),(Integer)d_pos.first,(Integer)d_pos.second,this));
					}
					catch(Exception e) {
						
					};

				}
			}
	
		}

	}
	
	public void draw(Canvas canvas) {
		
		if(magnetic_grid!=null) {
			// reset size on the fly
			set_abs_size(magnetic_grid.square(0,0).width(),magnetic_grid.square(0,0).height());
			
		}

		Paint tpaint = new Paint();

		if (highlight || label=="?") tpaint.setColor(Params.highlight);
		else tpaint.setColor(Params.foreground);
		
		double real_size;
		
		if(stype==SquareType.AdditionRemaining || stype==SquareType.SubstractionRemaining || stype==SquareType.MultRemaining) { 
			// Carry-type squares use a third of the height for the text, and all others use 80
			// percent.
			real_size = get_abs_size().y/3;
		}
		else real_size = 0.8*get_abs_size().y;
				
		
		// ask highlight to vanish after highlight time
		if(t_init>0 && !(label=="?")) {
			double dt = Chrono.current_time()-t_init;
			// Grows linearly to highlight_scale at half of highlight_time, then shrinks back: with
			// time 1 and scale 1.5, dt=0.25 gives a factor of 1.25.
			if(dt<Params.highlight_time/2) real_size*=(1+(dt/(Params.highlight_time/2))*(Params.highlight_scale-1));
			else if(dt<Params.highlight_time) real_size*=(1+((Params.highlight_time-dt)/(Params.highlight_time/2))*(Params.highlight_scale-1));
			else {
				t_init = -1;
			}
		}
		
		if(label=="?") {
			double dt = Chrono.current_time()-t_init;
			// The "?" sprite pulses by ±25 percent, completing one sine cycle for each unit of
			// Chrono time.
			real_size*=1+0.25*Math.sin(2*Math.PI*dt);
		}
		
		tpaint.setTextSize((int)(real_size));
		tpaint.setTypeface(GenericOperationView.the_view.main_font);
		
		// find real size
		Rect bound = new Rect();
		String test_text = "0123456789";
		tpaint.getTextBounds(test_text,0,test_text.length(),bound);
		// Height is measured on all ten digits so that every label sits on the same baseline
		// whatever its glyphs.
		int text_height = bound.height();

		tpaint.getTextBounds(label,0,label.length(),bound);
		int text_width = bound.width();
		
		Vector2D curr_pos = get_abs_pos();
		
		// shift vertical position if stype = MultRemaining
		float vshift = (stype==SquareType.MultRemaining)?0.2f*(float)grid_size().x:0;

		String minus_sign = (stype==SquareType.SubstractionRemaining)?"-":"";

		// Subtracting bound.left (from the label's bounds) cancels glyph side bearing so the text
		// is centred horizontally.
		canvas.drawText(minus_sign+label,(float)(curr_pos.x-bound.left+(get_abs_size().x-text_width)/2),(float)(curr_pos.y+get_abs_size().y-(get_abs_size().y-text_height)/2+vshift),tpaint);
		
		
		if(stype==SquareType.AdditionRemaining || stype==SquareType.SubstractionRemaining || stype==SquareType.MultRemaining) { 
			Paint cpaint = new Paint();
			cpaint.setColor(Params.foreground);
			cpaint.setStyle(Paint.Style.STROKE);
			cpaint.setStrokeWidth((int)(get_abs_size().y/30));
			
			float hshift= (stype==SquareType.MultRemaining)?(float)(0.04f*grid_size().x):0;
			float v2shift = (stype==SquareType.MultRemaining)?(float)(-0.04f*grid_size().y):0;
			
			if(stype==SquareType.SubstractionRemaining) hshift+=(float)(0.1*grid_size().x);

			
			// The radius is a third of the smaller side, drawn around the carry digit with the
			// offsets computed above.
			canvas.drawCircle((int)(curr_pos.x+get_abs_size().x/2+hshift),(int)(curr_pos.y+get_abs_size().y/2+vshift+v2shift),(int)(Math.min(get_abs_size().x,get_abs_size().y)/3),cpaint);
		}
		
	}
	
	
}
