/*
 * A mutable 2D vector with public x and y. The static sum, minus and scale return new vectors and
 * leave their arguments unchanged, and get_copy gives a separate copy.
 */
package com.ixsavio.mathlib;

public class Vector2D 
{
	// Attributes
	public double x , y ;
	
	// Constructors
	public Vector2D()
	{
		this.x = 0 ;
		this.y = 0 ;
	}
	public Vector2D(double _x , double _y)
	{
		this.x = _x ;
		this.y = _y ;
	}
	
	public Vector2D get_copy()
	{
		return new Vector2D(x , y) ;
	}
	// euclidean distance
	public double dist(Vector2D v)
	{
		// For (0,0) and (3,4) this gives sqrt(9 + 16) = 5.
		return Math.sqrt( (x-v.x)*(x-v.x) + (y-v.y)*(y-v.y) ) ;
	}
	
	public static Vector2D sum(Vector2D a , Vector2D b)
	{
		return new Vector2D(a.x+b.x , a.y+b.y) ;
	}
	// a - b
	public static Vector2D minus(Vector2D a , Vector2D b)
	{
		return new Vector2D(a.x-b.x , a.y-b.y) ;
	}
	public static Vector2D scale(double k , Vector2D v)
	{
		return new Vector2D(k*v.x , k*v.y) ;
	}
}
