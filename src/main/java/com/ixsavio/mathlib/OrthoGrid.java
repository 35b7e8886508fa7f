package com.ixsavio.mathlib;

import android.graphics.Rect;

public class OrthoGrid 
{
	// Attributes
	public Vector2D O ;
	public double width , height ; // size of a square

	
	// Constructors
	public OrthoGrid(Vector2D _O, double _width, double _height)
	{
		this.O = _O.get_copy();
		this.width = _width ;
		this.height = _height ;
	}
	public OrthoGrid()
	{
		this.O = new Vector2D() ;
		this.width = 0; 
		this.height = 0 ;
	}
	// return the j th colonne and i th row square
	public Rect square(float i , float j)
	{	
		Rect s = new Rect() ;
		// Column j counts leftward from O.x and row i counts downward from O.y, e.g. (0,0) spans
		// (O.x-width, O.y) to (O.x, O.y+height).
		s.set( (int) ( O.x - (j+1)*width ) , (int) ( O.y + i*height ) , (int) (O.x - j*width) ,  (int) (O.y + (i+1)*height) ) ;
		return s ;
	}
    // the absolute frame is transformed to a 1000*1000 frame relative to the grid  
	public Rect get_relative_frame_x1000(Rect abs_f)
	{
		Rect f = new Rect() ; 
		// One square maps to 1000 units, e.g. width 50 and left = O.x+25 gives 500.
		f.set( (int)((abs_f.left-O.x)*1000/width) , (int) ( (abs_f.top-O.y)*1000/height ) , 
				(int) ( (abs_f.right-O.x)*1000/width ) , (int)( (abs_f.bottom-O.y)*1000/height ) ) ;
		return f ;
	}
	public void copy(OrthoGrid other)
	{
		// Coordinates are copied into this grid's own O, not shared with other.O.
		if ( O == null )
		{
			O = new Vector2D() ;
		}
		O.x = other.O.x ;
		O.y = other.O.y ;
		this.width = other.width  ;
		this.height = other.height ;
	}
	public Rect move_rect( Vector2D t , Rect f )
	{
		// translate a rectangle f by vector (t.x*width , t.y*height )
		// input : t , f 
		// output translated_rect 
		Rect res = new Rect() ;
		// The offset is truncated once and added to both edges, so size is kept.
		res.left = f.left+(int)(t.x*width)  ; 
		res.top = f.top+(int)(t.y*height)  ; 
		res.right = f.right+(int)(t.x*width) ; 
		res.bottom = f.bottom+(int)(t.y*height) ; 
		return res ;
	}
	
}
