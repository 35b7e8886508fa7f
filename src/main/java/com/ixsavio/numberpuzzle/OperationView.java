/*
 * Binds the shared operation view to this app by installing NumberPuzzleSpecificResource when the
 * parent requests its specific resource; construction passes straight to the parent.
 */
package com.ixsavio.numberpuzzle;

import android.content.Context;
import android.util.AttributeSet;

import com.ixsavio.operationlib.GenericOperationView;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.operation.Operation;

public class OperationView extends GenericOperationView
{


	public OperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	@Override
	public void init_specific_resource()
	{
		specific_resource = new NumberPuzzleSpecificResource() ;
	}

	@Override
	public Operation mk_operation( SceneOperation so ) {
		return null;
	}
}
