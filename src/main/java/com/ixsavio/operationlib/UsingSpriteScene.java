package com.ixsavio.operationlib;

import com.ixsavio.mathlib.OrthoGrid;
import com.ixsavio.operationlib.operation.Operation;

import java.util.ArrayList;

/**
 * A scene whose sprites are picked up and dropped by the fingers.
 */
public interface UsingSpriteScene
{
	ArrayList<Sprite> get_new_sprites() ;
	GenericOperationView get_view() ;
	Operation get_operation() ;
	OrthoGrid get_current_grid() ;
	void submit_sprite(Sprite s , int x , int y) ;
}
