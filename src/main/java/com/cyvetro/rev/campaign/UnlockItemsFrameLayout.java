/*
 * A LinearLayout row that inflates the unlock_item layout into itself and keeps its icon image and
 * name text views, so callers can fill them in. All three constructors call the same init.
 */
package com.cyvetro.rev.campaign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.rev.R;

public class UnlockItemsFrameLayout extends LinearLayout{

	private View view;

	private ImageView iconImg;
	private TextView nameTextView;
	
	public UnlockItemsFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context);
	}

	public UnlockItemsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public UnlockItemsFrameLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this view as root attaches the layout's views as children, so the lookups
		// below search those children.
		view = inflater.inflate(R.layout.unlock_item, this);
		iconImg = (ImageView) view.findViewById(R.id.unlock_img);
		this.nameTextView = (TextView) view.findViewById(R.id.unlock_name);
	}

	public ImageView getIconImg() {
		return iconImg;
	}


	/**
	 * Replaces only the stored reference; the inflated view stays in the layout.
	 */
	public void setIconImg(ImageView iconImg) {
		this.iconImg  = iconImg;
	}


	public TextView getNameTextView() {
		return nameTextView;
	}


	public void setNameTextView(TextView nameTextView) {
		this.nameTextView = nameTextView;
	}


	/**
	 * Only defers to LinearLayout, as onMeasure below also does.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

}
