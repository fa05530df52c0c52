package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose background darkens while it is pressed, so buttons with an image and no
 * pressed state of their own still answer a touch.
 */
public class DimmableButton extends Button {

	// The colour filter that the app had set before a press; the release puts it back.
	private ColorFilter filterBeforePress;
	private boolean dimmed;

	public DimmableButton(Context context) {
		super(context);
	}

	public DimmableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DimmableButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable background = getBackground();
		if (background != null) {
			if (isPressed() && !dimmed) {
				background.mutate();
				filterBeforePress = background.getColorFilter();
				background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				dimmed = true;
			} else if (!isPressed() && dimmed) {
				background.setColorFilter(filterBeforePress);
				dimmed = false;
			}
			invalidate();
		}
	}
}
