/*
 * Final page of the welcome pager, a static view from its layout; WelcomeActivity places it after
 * the three explainer pages.
 */
package com.evtaria.tribes.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtaria.tribes.R;

public class VideoGoFragment extends Fragment {

	public VideoGoFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_go, container, false);
	}
}
