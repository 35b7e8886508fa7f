package com.ixsavio.operationlib;

import android.graphics.Bitmap;

import com.ixsavio.mathlib.DecNumber;

import java.util.ArrayList;

/**
 * What an application gives the library: its images, its operator and its operands. It is built
 * by the view's init_specific_resource, so the view that made it is GenericOperationView.the_view.
 */
public abstract class AppSpecificResource
{
	GenericOperationView view = GenericOperationView.the_view ;

	public GenericOperationView get_view()
	{
		return view ;
	}

	public abstract Bitmap get_intro_img() ;
	public abstract Bitmap get_operation_exemple() ;
	public abstract Bitmap get_operation_exemple_big() ;
	public abstract String get_operator_as_string() ;
	public abstract String op_name() ;
	public abstract ArrayList<DecNumber> generate_operands(int level , boolean decimal) ;
	public abstract String comment_key_word() ;
}
