/*
 * Supplies app-specific assets and puzzle data to the shared operation view: bitmaps decoded
 * through get_view(), the operator label and name, a localized keyword, and random operand pairs
 * that depend on the difficulty level and can be turned into decimals.
 */
package com.ixsavio.numberpuzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.AppSpecificResource;

import java.util.ArrayList;
import java.util.Random;

public class NumberPuzzleSpecificResource extends AppSpecificResource 
{
	Bitmap intro_img = null ;

	@Override
	public Bitmap get_intro_img()
	{
		// The intro image is cached after a successful decode; a failed decode leaves it null, so
		// the next call tries again.
		if ( intro_img != null )
		{
			return intro_img ;
		}
		
		try {
		if (  get_view().screen_size_inch() > 6.5 )
		{
			  Log.i("DEBUG" , "DECODING INTRO IMG : BIG") ;
			  intro_img = BitmapFactory.decodeResource(get_view().getResources() , R.drawable.home_big ) ;
		}
		else
		{
			Log.i("DEBUG" , "DECODING INTRO IMG : SMALL") ;
			intro_img = BitmapFactory.decodeResource(get_view().getResources() , R.drawable.home ) ;
			Log.i("DEBUG" , "IMG DECODED") ;
		}
		
		}
		catch(OutOfMemoryError e)
		{
			// Running out of memory yields null instead of crashing, so callers must cope with a
			// null bitmap.
			intro_img = null ;
		}
		return intro_img ;
	
	}
	
	@Override
	public Bitmap get_operation_exemple_big()
	{
		 // Unlike the intro image, these examples are decoded anew on every call.
		 return BitmapFactory.decodeResource(get_view().getResources() , R.drawable.operation_exemple_big ) ;
	}
	@Override
	public Bitmap get_operation_exemple()
	{
		return BitmapFactory.decodeResource(get_view().getResources() , R.drawable.operation_exemple ) ;
	}
	@Override
	public String get_operator_as_string()
	{
		return "x" ;
	}
	@Override
	public String op_name()
	{
		return "numberpuzzle" ;
	}
	
	
	@Override
	public ArrayList<DecNumber> generate_operands(int level , boolean decimal)
	{
		// return a couple in function of the curretn level 
		ArrayList<DecNumber> result = new ArrayList<DecNumber>() ;
		Random rand = new Random() ;
		if ( level == 0 )
		{
			// Level 0 gives a from 2 to 9 and a two-digit b from 10 to 99.
			int a = rand.nextInt(8)+2 ;
			int b = rand.nextInt(10)+10*(rand.nextInt(9)+1) ;
			result.add(new DecNumber(a)) ;
			result.add(new DecNumber(b)) ;
		}
		else if ( level == 1 )
		{
			int a = rand.nextInt(90)+10 ;
			if ( rand.nextBoolean() )
			{
				a= a*10+rand.nextInt(10) ;
			}
			// Bumping a trailing zero keeps a % 10 at least 1, since nextInt(0) would throw below.
			if ( a % 10 == 0  )
			{
				a++ ;
			}
			// With u as a's units digit, b's units digit runs from 10-u to 9, so the two units
			// digits add to at least 10; e.g. a=47 gives b from 13 to 99.
			int b = ( 10 - a % 10 ) + rand.nextInt(a % 10) + 10*(rand.nextInt(9)+1) ;
			result.add(new DecNumber(a)) ;
			result.add(new DecNumber(b)) ;			
		}
		else
		{
			int a = rand.nextInt(90)+10 ;
			if ( rand.nextBoolean() )
			{
				a= a*10+rand.nextInt(10) ;
			}
			if ( a % 10 == 0  )
			{
				a++ ;
			}
			// b has nonzero units and tens digits (11 to 99), and half the time a hundreds digit
			// too (111 to 999).
			int b = rand.nextInt(9)+1+10*(rand.nextInt(9)+1) ;
			if ( rand.nextBoolean() )
			{
				b+= 100*(rand.nextInt(9)+1) ;
			}
			result.add(new DecNumber(a)) ;
			result.add(new DecNumber(b)) ;			
		}
		
		if ( decimal )
		{
			int d_order = 1 ;
			if ( level != 0 )
			{
				d_order = 2 ;
			}
			
			for ( DecNumber n : result )
			{
				// Each operand gets 1 extra digit at level 0, or 1 to 2 otherwise; digits are 1 to
				// 9, so simpl never strips them. E.g. 47 with digits 3 and 5 becomes brut 4735,
				// position 2, i.e. 47.35.
				int K = rand.nextInt(d_order)+1 ;
				for ( int k = 0 ; k < K ; k++  )
				{
					n.dec_position++ ;
					n.brut_value = 10*n.brut_value+(rand.nextInt(9)+1) ;					
				}
			}
		}
		
		return result ;
	}
	
	@Override
	public String comment_key_word()
	{
		return get_view().getResources().getText(R.string.comment_key_word).toString()  ;
	}
}
