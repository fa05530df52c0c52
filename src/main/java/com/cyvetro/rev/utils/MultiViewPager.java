package com.cyvetro.rev.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the clan carousel. Paging can be switched off (while an island is open), and in
 * clan mode the neighbouring pages show beside the current one.
 */
public class MultiViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public MultiViewPager(Context context) {
		super(context);
	}

	public MultiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * In clan mode all pages stay built and a quarter of the width on each side shows the
	 * neighbouring islands.
	 */
	public void setShowingClan(boolean showingClan) {
		int sidePadding = showingClan ? getResources().getDisplayMetrics().widthPixels / 4 : 0;
		setOffscreenPageLimit(showingClan ? 2 : 1);
		setClipToPadding(!showingClan);
		setPadding(sidePadding, 0, sidePadding, 0);
	}

	public boolean isPagingEnabled() {
		return pagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
