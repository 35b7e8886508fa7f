/*
 * Tracks up to ten touch pointers in a static array indexed by pointer id, so setup must run
 * before onTouchEvent because fingers starts as null. A down event marks its finger active, stores
 * its position and passes it to view.touch. A move only updates positions, an up clears one finger
 * and a cancel clears them all.
 */
package com.ixsavio.operationlib;

import android.view.MotionEvent;

/**
 * The fingers on the screen, indexed by the pointer id of the MotionEvent that moves them.
 */
public class Finger
{
	static final int finger_nb = 10 ;
	public static Finger[] fingers = null ;

	public boolean active = false ;
	public float x , y ;

	static void setup()
	{
		fingers = new Finger[finger_nb] ;
		for ( int i = 0 ; i < finger_nb ; i++ )
			fingers[i] = new Finger() ;
	}

	static void onTouchEvent(GenericOperationView view , MotionEvent event)
	{
		int idx = event.getActionIndex() ;
		int id = event.getPointerId(idx) ;
		switch ( event.getActionMasked() )
		{
		case MotionEvent.ACTION_DOWN :
		case MotionEvent.ACTION_POINTER_DOWN :
			// Ids of 10 or more are skipped rather than indexing past the array.
			if ( id < finger_nb )
			{
				fingers[id].active = true ;
				fingers[id].x = event.getX(idx) ;
				fingers[id].y = event.getY(idx) ;
				view.touch(id , fingers[id].x , fingers[id].y) ;
			}
			break ;
		case MotionEvent.ACTION_MOVE :
			// a move event carries every pointer still on the screen
			for ( int i = 0 ; i < event.getPointerCount() ; i++ )
			{
				// getX and getY take the pointer index i, so the id is looked up first to choose
				// the slot.
				int pid = event.getPointerId(i) ;
				if ( pid < finger_nb )
				{
					fingers[pid].x = event.getX(i) ;
					fingers[pid].y = event.getY(i) ;
				}
			}
			break ;
		case MotionEvent.ACTION_UP :
		case MotionEvent.ACTION_POINTER_UP :
			if ( id < finger_nb )
				fingers[id].active = false ;
			break ;
		case MotionEvent.ACTION_CANCEL :
			for ( Finger f : fingers )
				f.active = false ;
			break ;
		}
	}
}
