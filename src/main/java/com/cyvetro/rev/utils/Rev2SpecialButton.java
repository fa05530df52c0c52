/*
 * Special-weapon button with a base image, a disabled overlay and a countdown label, all chosen by
 * slot index. loadWeapon styles the base image and the reload ring according to weapon type. The
 * single-shot reload hooks show the overlay and label and dim the button, and reloadTimerAction
 * writes the remaining whole seconds into the label. animateActiveCountdown drives
 * activeTimerAction every 50 ms from a Timer and hops to the UI thread for each tick.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.rev.R;
import com.cyvetro.rev.weapon.Weapon;

import java.util.Timer;
import java.util.TimerTask;

public class Rev2SpecialButton extends RevSpecialButton {

	ImageView baseImg;
	ImageView disableImg;
	MagicTextView txtView;
	public Rev2SpecialButton(Context context)
	{
		super(context);
	}

	public Rev2SpecialButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rev2SpecialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initItems(View view, int index)
	{
		super.initItems(view, index);
		// index must be 1, 2 or 3. The three views chosen here are dereferenced right after this
		// chain, and any other index leaves them unset.
		if(index == 1){
			baseImg = (ImageView) view.findViewById(R.id.imageViewBaseRevSpecialButtons1);
			disableImg = (ImageView) view.findViewById(R.id.imageViewDisableRevSpecialButtons1);
			txtView = (MagicTextView) view.findViewById(R.id.imageViewRevSpecialTxt1);
		}
		else if(index ==2){
			baseImg = (ImageView) view.findViewById(R.id.imageViewBaseRevSpecialButtons2);
			disableImg = (ImageView) view.findViewById(R.id.imageViewDisableRevSpecialButtons2);
			txtView = (MagicTextView) view.findViewById(R.id.imageViewRevSpecialTxt2);
		}
		else if(index ==3){
			baseImg = (ImageView) view.findViewById(R.id.imageViewBaseRevSpecialButtons3);
			disableImg = (ImageView) view.findViewById(R.id.imageViewDisableRevSpecialButtons3);
			txtView = (MagicTextView) view.findViewById(R.id.imageViewRevSpecialTxt3);
		}	
		disableImg.setVisibility(View.INVISIBLE);
		// The label size is 14 multiplied by the shared scale ratio.
		txtView.setTextSize(Settings.scaleRatio * 14);
		txtView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void loadWeapon()
	{
		if(weapon != null){
			// Consumable weapons get the lit base image, and every other type gets the plain one.
			if(weapon.getTypeWeapon() == Weapon.Type.Consumable){
				baseImg.setBackgroundResource(R.drawable.btn_booster_base_on);
			}else{
				baseImg.setBackgroundResource(R.drawable.btn_booster_base);
			}
			int normalDrawableId = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getIconOffImg(), "drawable");
			int highlightedDrawableId = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getIconOffImg(), "drawable");
			setButtonImage(normalDrawableId, RevButtonState.Normal);
			setButtonImage(highlightedDrawableId, RevButtonState.Highlighted);
			setImageResource(normalDrawableId);
		}
		if(reloadBar != null){
			if(weapon != null && weapon.getTypeWeapon() == Weapon.Type.Consumable){
				//back-yellow
				reloadBar.setProgressTintColor(255,250,222,93);
			}else if(weapon != null){
				reloadBar.setProgressTintColor(255,99, 248,255);
			}
			// The ring's progress is reset to 1 here, including when no weapon is loaded.
			reloadBar.setProgress(1, false, 0, "");
		}
		if(weapon != null && weapon.getFireAppSfx() != null && weapon.getFireAppSfx().equals("")){
			if(weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.MultipleShot){
					
			}else{
				
			}
		}
	}
	
	@Override
	public void animateReleaseFire(){
		super.animateReleaseFire();
		if(txtView != null){
			txtView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void animateSingleShotReload() {
		super.animateSingleShotReload();
		if(txtView != null){
			txtView.setVisibility(View.VISIBLE);
		}
		// The overlay and 0.1 alpha mark the button as unusable until
		// animateSingleShotReloadFinished hides the overlay and restores full alpha.
		disableImg.setVisibility(View.VISIBLE);
		setAlpha(0.1f);
	}
	
	@Override
	public void animateActiveCountdown() {
		reloadTimestamp = System.currentTimeMillis();
		// A Timer is set up only when none exists, so repeated calls just refresh reloadTimestamp.
		// Any earlier task is cancelled on the UI thread and flagged through isCancelTimerTask, so
		// that a tick already queued there skips activeTimerAction.
		if (reloadTimer == null) {
			reloadTimer = new Timer();
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (reloadTimerTask != null) {
						isCancelTimerTask = true;
						reloadTimerTask.cancel();
						reloadTimerTask = null;
					}
				}
			});

			reloadTimerTask = new TimerTask() {

				@Override
				public void run() {
					isCancelTimerTask = false;
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (!isCancelTimerTask) {
								activeTimerAction();
							}
						}
					});
				}
			};

			// Fires immediately and then every 50 ms. Each tick clears the cancel flag and posts
			// activeTimerAction to the UI thread.
			reloadTimer.scheduleAtFixedRate(reloadTimerTask, 0, 50);
		}
	}
	
	@Override
	public void animateSingleShotReloadFinished(){
		super.animateSingleShotReloadFinished();
		disableImg.setVisibility(View.INVISIBLE);
		setAlpha(1.0f);
	}
	
	@Override
	public void reloadTimerAction() {
		
		super.reloadTimerAction();
		
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - reloadTimestamp;
		
		double reloadDuration = weapon.getSingleShotReloadTime();
		
		// timeDiff/1000 is long division, so only whole seconds count. With a 5 s reload and 2500
		// ms elapsed, 5 − 2 = 3 is shown.
		reloadDuration -= (double) (timeDiff/1000);
		int seconds = (int) reloadDuration;
		txtView.setText("" + seconds);
	}
	
	@Override
	public void animateActiveCountdownFinished(){
		super.animateActiveCountdownFinished();
	}
}
