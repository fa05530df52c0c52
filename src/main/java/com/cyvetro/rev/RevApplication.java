/*
 * Runs before any activity and sets global flags: the debug flag from R.bool.is_debug, and from
 * R.string.appstoretype the store type and the find-more address used elsewhere.
 */
package com.cyvetro.rev;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.Settings;

public class RevApplication extends MultiDexApplication {

	public static RevApplication getApplicationClass(Activity activity)
	{
		return (RevApplication) activity.getApplication();
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		Settings.IS_DEBUG = getResources().getBoolean(R.bool.is_debug);		

		String test = getResources().getString(R.string.appstoretype);
		// The comparison is exact and case-sensitive; any other value, including a misspelled one,
		// falls to OTHERS.
		if(test.equals("GooglePlay")){
			Settings.appStoreType = Settings.APP_STORE.GOOGLE_PLAY;
			REVConfig.FIND_MORE_URL = "http://promo.example/find-more";
		}
		else if(test.equals("Amazon")){
			Settings.appStoreType = Settings.APP_STORE.AMAZON;
			REVConfig.FIND_MORE_URL = "http://promo.example/find-more";
		}
		else{
			Settings.appStoreType = Settings.APP_STORE.OTHERS;
			REVConfig.FIND_MORE_URL = "http://video.example/find-more.html";
		}

	}
}
