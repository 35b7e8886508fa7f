package com.ixsavio.mathlib;

// fixed point decimal Representation , naive implementation ///

public class DecNumber 
{
	// Attributes
	public int brut_value ;
	public int dec_position ;
	
	// Constructors
	public DecNumber(int _brut_value , int _dec_position )
	{
		this.brut_value = _brut_value ;
		this.dec_position = _dec_position ;
	}
	public DecNumber(int n )
	{
		this.brut_value = n ;
		this.dec_position = 0 ;
	}
	
	
	// Set & Get 
	public DecNumber copy()
	{
		return new DecNumber(brut_value , dec_position) ;
	}
	
	// Logical 
	public boolean equal(DecNumber x)
	{
		// Compares raw fields, so (10, 1) and (1, 0) differ unless both were simplified first.
		return ( brut_value == x.brut_value && dec_position == x.dec_position );
	}
	public boolean is_null()
	{
		return ( brut_value == 0 ) ;
	}
	public float float_value()
	{
		return ( (float)brut_value / MathLib.pow10(dec_position) );
	}
	public void simpl()
	{
		// remove all the zeros after the dec point 
		while ( brut_value % 10 == 0 && dec_position > 0  )
		{
			dec_position-- ;
			brut_value/=10  ;
		}
	}
	public void dot_zero(int n)
	{
		// set a certain number of zeros after the dec point 
		simpl() ;
		// Only pads; digits beyond n left after simpl are kept.
		while ( dec_position < n )
		{
			
			dec_position++ ;
			brut_value*=10 ;
		}
	}
	public boolean integer()
	{
		// return true if the number has an integer value 
		simpl() ;
		// Calls simpl, so this rewrites the stored representation.
		return ( dec_position == 0 ) ;
	}
}
