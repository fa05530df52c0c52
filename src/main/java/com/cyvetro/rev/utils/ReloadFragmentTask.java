package com.cyvetro.rev.utils;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyvetro.rev.fragments.DriveViewFragment;

import java.util.List;

public class ReloadFragmentTask extends AsyncTask<Void, Void, Void> {
	
	FragmentManager fragmentManager;
 
	/**
	 * Keeps the manager passed in; doInBackground reads its fragment list and reloads through it.
	 */
	public ReloadFragmentTask(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
 
	@Override
	protected Void doInBackground(Void... params) {
		List<Fragment> fragments = fragmentManager.getFragments();
		// Every attached fragment except DriveViewFragment is reloaded through FragmentHelper.
		for (Fragment fragment : fragments) {
			if (!(fragment instanceof DriveViewFragment))
			FragmentHelper.reloadFragment(fragmentManager, fragment);
		}
		return null;
	}
 
}
