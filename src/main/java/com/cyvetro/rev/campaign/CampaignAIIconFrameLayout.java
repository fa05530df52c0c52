/*
 * Compound view for one campaign AI icon. Every constructor inflates the
 * campaign_ai_icon_framelayout layout into this FrameLayout and caches its image, text and nested
 * layout children, which callers then reach through the getters. The setters only replace a cached
 * reference; they add and remove no views, so the inflated hierarchy stays as it was. onLayout and
 * onMeasure only delegate to FrameLayout.
 */
package com.cyvetro.rev.campaign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.rev.R;

public class CampaignAIIconFrameLayout extends FrameLayout 
{
	private View view;
	private ImageView iconImg;
	private ImageView lockIconImg;
	private ImageView selectedIconBgImg;
	private ImageView completedIconImg;
	private TextView aiNameTextView;
	private FrameLayout iconLayout;
	private FrameLayout frameLayout;
	
	public CampaignAIIconFrameLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// All three constructors end here, so views built from XML or from code get the same
		// children.
		init(context);
	}

	public CampaignAIIconFrameLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	public CampaignAIIconFrameLayout(Context context) 
	{
		super(context);
		init(context);
	}	
	
	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this layout. inflate then
		// returns the root, so view is this layout itself, and the lookups below search its new
		// children.
		view = inflater.inflate(R.layout.campaign_ai_icon_framelayout, this);
		
		// findViewById returns null when the layout lacks an ID, and the matching getter then
		// hands back null.
		iconImg = (ImageView)view.findViewById(R.id.campaign_ai_img);
		lockIconImg = (ImageView)view.findViewById(R.id.campaign_ai_lock_img);
		selectedIconBgImg = (ImageView)view.findViewById(R.id.campaign_ai_select_img);
		completedIconImg = (ImageView)view.findViewById(R.id.campaign_ai_complete_img);
		aiNameTextView = (TextView)view.findViewById(R.id.campaign_ai_icon_name);
		iconLayout = (FrameLayout) view.findViewById(R.id.campaign_icon_layout);
		frameLayout = (FrameLayout) view.findViewById(R.id.campaign_frame_layout);
	}

	public ImageView getIconImg() {
		return iconImg;
	}

	/**
	 * Only the field changes. The passed view is not added to this layout, and the inflated one
	 * stays in place.
	 */
	public void setIconImg(ImageView iconImg) {
		this.iconImg = iconImg;
	}

	public ImageView getLockIconImg() {
		return lockIconImg;
	}

	public void setLockIconImg(ImageView lockIconImg) {
		this.lockIconImg = lockIconImg;
	}

	public ImageView getSelectedIconBgImg() {
		return selectedIconBgImg;
	}

	public void setSelectedIconBgImg(ImageView selectedIconBgImg) {
		this.selectedIconBgImg = selectedIconBgImg;
	}

	public ImageView getCompletedIconImg() {
		return completedIconImg;
	}

	public void setCompletedIconImg(ImageView completedIconImg) {
		this.completedIconImg = completedIconImg;
	}

	public TextView getAiNameTextView() {
		return aiNameTextView;
	}

	public void setAiNameTextView(TextView aiNameTextView) {
		this.aiNameTextView = aiNameTextView;
	}
	
	public FrameLayout getIconLayout() {
		return iconLayout;
	}

	public void setIconLayout(FrameLayout iconLayout) {
		this.iconLayout = iconLayout;
	}

	public FrameLayout getFrameLayout() {
		return frameLayout;
	}

	public void setFrameLayout(FrameLayout frameLayout) {
		this.frameLayout = frameLayout;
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
