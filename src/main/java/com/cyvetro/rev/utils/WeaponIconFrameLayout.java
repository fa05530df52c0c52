/*
 * Builds a weapon icon by inflating its own child layout, scaling it by Settings.scaleRatio and
 * keeping the icon, selection-overlay and lock images. All three constructors call init, so the
 * same inflation happens whether the view is made in code or from XML. selectIcon and deselectIcon
 * show and hide the selection overlay.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvetro.rev.R;

public class WeaponIconFrameLayout extends FrameLayout {
	
	public enum WeaponIconType {
		STANDARD,
		SPECIAL
	};
	
	private View view;
	private ImageView iconImg;
	private ImageView selectedIconImg;
	private ImageView iconLockedImg;

	public WeaponIconFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	public WeaponIconFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	
	public WeaponIconFrameLayout(Context context) {
		super(context);

		init(context);
	}
	
	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this frame as root, inflate attaches the layout's children to it and returns the
		// frame itself, so view is this same frame.
		view = inflater.inflate(R.layout.weapon_icon_framelayout, this);
		
		// The scale is read only once, when the view is built; later changes to
		// Settings.scaleRatio do not rescale icons that already exist.
		view.setScaleX(Settings.scaleRatio);
		view.setScaleY(Settings.scaleRatio);
		
		iconImg = (ImageView)view.findViewById(R.id.weapon_icon_img);
		selectedIconImg = (ImageView)view.findViewById(R.id.weapon_icon_selected_img);
		iconLockedImg = (ImageView)view.findViewById(R.id.weapon_icon_locked_img);
		
	}
	
	public void selectIcon(WeaponIconType type) {
		
		// Only non-SPECIAL types set the btn_gai background; SPECIAL keeps whatever background the
		// overlay already has.
		if (type != WeaponIconType.SPECIAL) {
			selectedIconImg.setBackgroundResource(R.drawable.btn_gai);
		}
		
		selectedIconImg.setVisibility(View.VISIBLE);
	}
	
	public void deselectIcon() {
		selectedIconImg.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only replaces the stored reference; the new ImageView is not added to this layout.
	 */
	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	
	public ImageView getIconLockedImg() {
		return iconLockedImg;
	}

	
	public void setIconLockedImg(ImageView iconLockedImg) {
		this.iconLockedImg = iconLockedImg;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

}
