/*
 * Loads the button images off the UI thread with an AsyncTask, and the static field allows one
 * task at a time. start does nothing while a task is pending, and ready becomes true once
 * onPostExecute clears the field. If the view still lacks its images when the task ends, the
 * failure is sent to the server.
 */
package com.ixsavio.operationlib;

import android.os.AsyncTask;
import android.util.Log;

public class ImageLoader extends AsyncTask<Void,Integer,Void>
{
	/**
	 * Non-null from start until the task reaches onPostExecute.
	 */
	static ImageLoader the_image_loader = null ;

	static void start()
	{
		if(the_image_loader != null)
			return ;
		the_image_loader = new ImageLoader() ;
		the_image_loader.execute() ;
	}
	static boolean ready()
	{
		return the_image_loader == null ;
	}

    @Override
    protected void onPreExecute()
    {
       super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
       super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
    	try
    	{
			System.gc() ;
    		if( GenericOperationView.the_view != null && !GenericOperationView.the_view.img_ready )
    		{
    			Button.allocate_all_img() ;
    			GenericOperationView.the_view.img_ready = true ;
    		}
    	}
    	catch(OutOfMemoryError e)
    	{
            // img_ready stays false after this error, so onPostExecute reports the failure.
            Log.d("ImageLoader", "out of memory error");
    	}

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    	// Clearing the field on the UI thread makes ready true and lets start launch a new task.
    	the_image_loader = null ;
    	if( GenericOperationView.the_view != null && !GenericOperationView.the_view.img_ready)
    		GenericOperationView.the_view.send_to_server("error while loading graphics") ;
    }
}
