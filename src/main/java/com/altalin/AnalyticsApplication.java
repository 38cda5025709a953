package com.altalin;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics Tracker that the screens share.
 */
public class AnalyticsApplication extends Application
{
	private Tracker mTracker;

	/**
	 * Made on the first call and kept for the life of the process.
	 */
	synchronized public Tracker getDefaultTracker()
	{
		if(mTracker==null)
		{
			mTracker=GoogleAnalytics.getInstance(this).newTracker(getString(R.string.app_name));
		}
		return mTracker;
	}
}
