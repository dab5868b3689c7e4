/*
 * Walks the user through three explainer pages and a last page in a swipeable pager with a dot
 * indicator, then starts video capture and relays its result to its own caller. onGo launches
 * capture with a 30-second limit; whatever comes back, cancellation included, is passed on
 * unchanged and this screen finishes. The up button instead ends with a cancelled result.
 */
package com.evtaria.tribes.video;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.evtaria.tribes.CustomPageTransformer;
import com.evtaria.tribes.R;
import com.evtaria.tribes.account.WelcomeFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity extends FragmentActivity {

	private ViewPager m_ViewPager;
	private CirclePageIndicator m_Indicator;

	private class WelcomePagerAdapter extends FragmentStatePagerAdapter
	{
		public WelcomePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			
			if (position == 3) {
				fragment = new VideoGoFragment();
			} else {
				fragment = new WelcomeFragment();
				Bundle args = new Bundle();
				switch(position) {
				case 0:
					args.putString("text", getString(R.string.explainer1));
					args.putInt("image", R.drawable.explainer1);
					break;
				case 1:
					args.putString("text", getString(R.string.explainer2));
					args.putInt("image", R.drawable.explainer2);
					break;
				case 2:
					args.putString("text", getString(R.string.explainer3));
					args.putInt("image", R.drawable.explainer3);
					break;
				}
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match getItem: a position beyond 3 would get a WelcomeFragment with empty
			// arguments.
			return 4;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_welcome);
		m_ViewPager = (ViewPager) findViewById(R.id.com_evtaria_pager);
		m_ViewPager.setPageTransformer(false, new CustomPageTransformer());
		m_ViewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
		m_Indicator = (CirclePageIndicator) findViewById(R.id.com_evtaria_indicator);
		m_Indicator.setViewPager(m_ViewPager);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void onGo(View v) {
		Intent takeVideoIntent = new Intent("com.evtaria.tribes.action.VIDEO_CAPTURE");
		// CameraActivity reads this limit in seconds as mMaxDuration; 30 stops recording at 30000
		// ms.
		takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	    // With no activity for the action the tap does nothing.
	    if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
	        startActivityForResult(takeVideoIntent, 0);
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards any result, whatever its request code, and closes this screen.
		setResult(resultCode, data);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
	    	setResult(RESULT_CANCELED);
	    	finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

}
