package com.cyvetro.rev.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions on the activity's containers. Callers include robot callbacks, timers and
 * background tasks, so each transaction runs on the main thread (posted when called from another
 * thread) and is committed allowing state loss.
 */
public class FragmentHelper {

	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Replaces whatever is in containerId by fragment; addToBackStack lets popBackStack bring the
	 * previous one back.
	 */
	public static void switchFragment(final FragmentManager fragmentManager, final Fragment fragment, final int containerId, final boolean addToBackStack) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(containerId, fragment);
				if (addToBackStack) {
					transaction.addToBackStack(null);
				}
				transaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Removes the fragment shown in containerId; nothing happens when the container is empty.
	 */
	public static void removeFragment(final FragmentManager fragmentManager, final int containerId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Fragment fragment = fragmentManager.findFragmentById(containerId);
				if (fragment != null) {
					fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			}
		});
	}

	public static void clearAllBackStackFragments(final FragmentManager fragmentManager) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
	}

	public static void popBackStack(final FragmentManager fragmentManager) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				fragmentManager.popBackStack();
			}
		});
	}

	/**
	 * Hides the first fragments and shows the second ones in one transaction.
	 */
	public static void hideAndShowFragment(final FragmentManager fragmentManager, final Fragment[] fragmentsToHide, final Fragment[] fragmentsToShow) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				for (Fragment fragment : fragmentsToHide) {
					transaction.hide(fragment);
				}
				for (Fragment fragment : fragmentsToShow) {
					transaction.show(fragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Rebuilds the fragment's view: detached, then attached again in a second transaction.
	 */
	public static void reloadFragment(final FragmentManager fragmentManager, final Fragment fragment) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				fragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss();
				fragmentManager.beginTransaction().attach(fragment).commitAllowingStateLoss();
			}
		});
	}
}
