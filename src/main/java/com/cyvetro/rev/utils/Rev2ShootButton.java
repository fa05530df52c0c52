/*
 * Shoot-button variant that binds its own layout. initItems wires two circular progress rings, one
 * for overheat and one for reload, plus the frame that carries the shake effect, and it sizes both
 * rings in dp through REVConfig. animateOverheat depends on that setup and acts only once
 * itemInitialised is set. It then dims and shakes the button on the UI thread and starts the
 * alpha-fading runnable on the shared handler.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvetro.rev.R;

public class Rev2ShootButton extends RevShootButton {

	public Rev2ShootButton(Context context) {
        super(context);
        init();
    }
	
	public Rev2ShootButton(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Rev2ShootButton(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	public void initItems(View view){
		itemInitialised = true;
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		overheatBar = (CircularFillProgressView) view
				.findViewById(R.id.circular2view);

		overheatBar.setWidth(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 123));
		overheatBar.setHeight(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 123));
		overheatBar.setStrokeWidth(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 5));
		overheatBar.setBoundary(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 10));
		overheatBar.setProgressTintColor(225,250,222,93);
		overheatBar.setProgress(0, false);

		layoutRevShootButton = (FrameLayout) view
				.findViewById(R.id.layoutrev2shootbutton);
		layoutParamsRevShootButton = (FrameLayout.LayoutParams)layoutRevShootButton.getLayoutParams();
		// This variant has no reload image. The reload state is drawn by the second ring instead,
		// which starts hidden and at progress 0.
		imgReload = null;
		imgReloadBar = (CircularFillProgressView) view.findViewById(R.id.circular2viewReloadBar);
		imgReloadBar.setVisibility(View.INVISIBLE);
		imgReloadBar.setWidth(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 123));
		imgReloadBar.setHeight(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 123));
		imgReloadBar.setStrokeWidth(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 5));
		imgReloadBar.setBoundary(
				(int) REVConfig.getInstance().pxFromDp(getContext(), 10));
		imgReloadBar.setProgressTintColor(255,250, 222,93);
		imgReloadBar.setProgress(0, false);
		
		rev = REVPlayer.getInstance().getPlayerRev();
		
		// Created only once and reused across repeated initItems calls. It shakes the frame
		// through its layout params, using the shared handler.
		if(vibrationRunnable ==null){
			vibrationRunnable = new VibrationRunnable(layoutRevShootButton,layoutParamsRevShootButton, -2,2,-2,2,2,true,handler,0.01f);
		}
	}
	
	@Override
	void animateOverheat() {
		if(itemInitialised)
		{
			((Activity)getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Rev2ShootButton.this.setAlpha(0.7f);
					vibration();
				}
			});
			// A runnable with no handler is treated as idle. The handler is assigned before
			// posting, so a second overheat call while the runnable is running does not post it
			// again.
			if(alphaFadingRunnable != null && alphaFadingRunnable.getHandler()== null){
				alphaFadingRunnable.setHandler(handler);
				handler.postDelayed(alphaFadingRunnable,50);
			}
		}
	}
}
