package com.ixsavio.mathlib;

import android.graphics.Rect;

import java.util.ArrayList;

public class MathLib 
{
	public static int length(int k)
	{
		// return the length of a number
		if ( k == 0 )
		{
			return 1 ;
		}
		else 
		{
			// Truncating log10 gives the digit count, e.g. 999 gives 2.99 and so 3.
			return (int) Math.log10(k)+1 ;
		}
		
		 
	}
	public static int closest_int(double x)
	{
		// return the closest integer function of double x
		if ( x < 0 )
		{
			return -closest_int(-x) ;
		}
		int m = (int) x ;
		// Exact halves stay at the truncated value, so 2.5 gives 2 and -2.5 gives -2.
		if (  m < x &&  x - m>0.5  )
		{
			m++  ;
		}
		if ( m > x && m - x > 0.5 )
		{
			m-- ;
		}
		return m ;
	}
	public static Rect rescale(float factor , Rect f )
	{
		// rescale and center rectangle by a float factor 
		// input  : scale_factor , Rect f 
		// ouput : scaled_rect
		
		Rect res = new Rect() ;
		float width = f.width() ;
		float height = f.height() ;
		// The sum is halved in int arithmetic, so odd sums lose half a pixel.
		float x = (f.left+f.right)/2 ;
		float y = (f.top+f.bottom)/2 ;
		// Example: factor 2 on (0,0,10,20) gives (-5,-10,15,30) around centre (5,10).
		res.set( (int) ( x - factor*width/2  )  , (int) ( y - factor*height/2  )
				, (int) ( x + factor*width/2 )  , (int) ( y + factor*height/2 ) ) ;
		return res ; 
	}
	public static int pow10(int n)
	{
		// return 10^n 
		int p ;
		if ( n <= 0  )
		{
			p= 1 ; 
		}
		else 
		{
			p = 1 ; 
			// Overflows int beyond n = 9.
			for ( int i = 0 ; i < n  ; i++ )
			{
				p*= 10 ; 
			}
		}
		return p ;
	}
	public static ArrayList<Integer> numbers(int N )
	{
		// extract the digit for an arbitrary number 
		ArrayList<Integer> res = new ArrayList<Integer>() ;
		if ( N == 0 ) 
		{
			res.add(0) ;
		}
		else 
		{
			// Digits come least significant first, e.g. 305 gives [5, 0, 3].
			while ( N > 0 )
			{
				res.add(N % 10 ) ;
				N/= 10 ;
			}
		}
		return res ;
	}
}
