/*
 * Fragment whose whole view comes from the video_fragment layout; it adds no behaviour once the
 * view exists.
 */
package com.ixsavio.operationlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VideoFragment extends Fragment {
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Defines the xml file for the fragment
	        return inflater.inflate(R.layout.video_fragment, container, false);
	    }

	 @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	    }
}
