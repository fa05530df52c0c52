/*
 * Adds up and down buttons to the right-hand joystick. After the parent's UpdateRightView it looks
 * these views up and aligns the down button with the bottom of its highlight image. Each highlight
 * image is shown only while its button is held.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvetro.rev.R;

public class REVAirJoystick extends Joystick2View {

	private DimmableButton btnUp, btnDown;
	private ImageView imgUp, imgDown;
	
	public REVAirJoystick(Context context) {
		super(context);
		init(context);
	}
	
	public REVAirJoystick(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public REVAirJoystick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The buttons and images must already exist in the layout, and the down views must carry
	 * FrameLayout params.
	 */
	public void UpdateRightView(){
		super.UpdateRightView();
		btnUp = (DimmableButton) findViewById(R.id.joystickUp);
		btnDown = (DimmableButton) findViewById(R.id.joystickDown);
		
		imgUp = (ImageView) findViewById(R.id.joystick2BaseRUp);
		imgDown = (ImageView) findViewById(R.id.joystick2BaseRDown);
		
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgDown.getLayoutParams();
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) btnDown.getLayoutParams();
		
		// Lines up the button's bottom edge with the image's bottom edge: a 120px image and a 40px
		// button give a top margin of 80.
		p.topMargin = (params.height - p.height);
		btnDown.setLayoutParams(p);
		
		btnUp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
				    	imgUp.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
				    	imgUp.setVisibility(View.INVISIBLE);
						break;
				}
				// Returning false passes the event on to the button's own onTouchEvent.
				return false;
			}
		});
		
		btnDown.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
				    	imgDown.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
				    	imgDown.setVisibility(View.INVISIBLE);
						break;
				}
				return false;
			}
		});
	}
	
}
