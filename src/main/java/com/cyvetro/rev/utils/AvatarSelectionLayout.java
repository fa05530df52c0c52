/*
 * Builds one clan's avatar picker: six clickable hex slots and a clan image inflated from XML into
 * this RelativeLayout. When Settings.scaleRatio exceeds 1, the container and everything inside it
 * are enlarged once at construction. A tap on a slot reports the layout's clan index and the
 * slot's 0-based index to the listener. The owner then updates the picture with initAvatarImage,
 * initClanImage, resetBackgroundImage and highlightAvatar.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvetro.rev.R;

public class AvatarSelectionLayout extends RelativeLayout implements View.OnClickListener{

	private View view;
	/**
	 * Fixed at construction; sent with every selection and used by initAvatarImage to ignore
	 * updates meant for other clans.
	 */
	private int clanPosition = 0;
	private RelativeLayout rlAvatarLayout, rlAvatar1, rlAvatar2, rlAvatar3, rlAvatar4, rlAvatar5, rlAvatar6;
	private ImageView imgAvatar1, imgAvatar2, imgAvatar3, imgAvatar4, imgAvatar5, imgAvatar6, imgClan;
	private AvatarSelectionLayoutListener avatarSelectionLayoutListener;
	
	public AvatarSelectionLayout(Context context, int clanPosition) {
		super(context);
		this.clanPosition = clanPosition;
		// Views are looked up here, so every other method can use them as soon as the constructor
		// returns.
		init(context);
	}
	
	public void init(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the XML content directly to the layout.
		view = inflater.inflate(R.layout.menu_avatar_selection_layout, this);
		imgClan = (ImageView)view.findViewById(R.id.imgClan);
		imgAvatar1 = (ImageView)view.findViewById(R.id.imgAvatar1);
		imgAvatar2 = (ImageView)view.findViewById(R.id.imgAvatar2);
		imgAvatar3 = (ImageView)view.findViewById(R.id.imgAvatar3);
		imgAvatar4 = (ImageView)view.findViewById(R.id.imgAvatar4);
		imgAvatar5 = (ImageView)view.findViewById(R.id.imgAvatar5);
		imgAvatar6 = (ImageView)view.findViewById(R.id.imgAvatar6);
		rlAvatarLayout = (RelativeLayout)view.findViewById(R.id.menu_avatar_layout);
		rlAvatar1 = (RelativeLayout)view.findViewById(R.id.rlAvatar1);
		rlAvatar2 = (RelativeLayout)view.findViewById(R.id.rlAvatar2);
		rlAvatar3 = (RelativeLayout)view.findViewById(R.id.rlAvatar3);
		rlAvatar4 = (RelativeLayout)view.findViewById(R.id.rlAvatar4);
		rlAvatar5 = (RelativeLayout)view.findViewById(R.id.rlAvatar5);
		rlAvatar6 = (RelativeLayout)view.findViewById(R.id.rlAvatar6);
		
		rlAvatar1.setOnClickListener(this);
		rlAvatar2.setOnClickListener(this);
		rlAvatar3.setOnClickListener(this);
		rlAvatar4.setOnClickListener(this);
		rlAvatar5.setOnClickListener(this);
		rlAvatar6.setOnClickListener(this);
		
		if (Settings.scaleRatio > 1.0f) {

			// LayoutParams resolves to RelativeLayout.LayoutParams, inherited from the superclass,
			// so the container must sit in a RelativeLayout for this cast.
			LayoutParams params = (LayoutParams)rlAvatarLayout.getLayoutParams();
			
			// Example: width 200 at scaleRatio 1.5 becomes 300; the cast to int truncates, so 201
			// gives 301.
			params.width = (int) (params.width * Settings.scaleRatio);
			params.height = (int) (params.height * Settings.scaleRatio);
			
			
			params.leftMargin = (int) (params.leftMargin * Settings.scaleRatio);
			params.rightMargin = (int) (params.rightMargin * Settings.scaleRatio);
			params.topMargin = (int) (params.topMargin * Settings.scaleRatio);
			params.bottomMargin = (int) (params.bottomMargin * Settings.scaleRatio);
			
			rlAvatarLayout.setLayoutParams(params);
			
			rescaleLayout(rlAvatarLayout);	
		}
		

	}
	
	/**
	 * Walks the tree depth-first. Image views get their width and height scaled. Every other child
	 * gets its size scaled, its padding scaled unless it has LinearLayout params, and then its own
	 * children walked. Margins below the container are left unchanged.
	 */
	private void rescaleLayout(ViewGroup parent) {
		
		for (int i = 0; i < parent.getChildCount(); i++) {
			boolean isViewGroup = false;
			View childView = parent.getChildAt(i);
			
			if (childView instanceof ImageView) {
				// Image views are assumed to sit in RelativeLayout parents.
				LayoutParams params = (LayoutParams)childView.getLayoutParams();
				
				params.width = (int) (params.width * Settings.scaleRatio);
				params.height = (int) (params.height * Settings.scaleRatio);
				
				childView.setLayoutParams(params);
			}
			else {				
				// The exact-class test means a subclass of LinearLayout.LayoutParams takes the
				// RelativeLayout branch instead.
				if (childView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class)) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)childView.getLayoutParams();
					
					params.width = (int) (params.width * Settings.scaleRatio);
					params.height = (int) (params.height * Settings.scaleRatio);
										
					childView.setLayoutParams(params);
				}
				else {
					LayoutParams params = (LayoutParams)childView.getLayoutParams();
					
					params.width = (int) (params.width * Settings.scaleRatio);
					params.height = (int) (params.height * Settings.scaleRatio);
					
					childView.setPadding((int)(childView.getPaddingLeft() * Settings.scaleRatio), (int)(childView.getPaddingTop() * Settings.scaleRatio), 
							(int)(childView.getPaddingRight() * Settings.scaleRatio), (int)(childView.getPaddingBottom() * Settings.scaleRatio));
					
					childView.setLayoutParams(params);
				}
				
				// Any child that is not an ImageView is cast to ViewGroup below, so the XML may
				// hold only image views and view groups.
				isViewGroup = true;
			}	
			
			if (isViewGroup) {
				ViewGroup subParent = (ViewGroup) childView;
				if (subParent.getChildCount() > 0) {
					rescaleLayout(subParent);			
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps do nothing.
		if(avatarSelectionLayoutListener != null){
			switch (v.getId()) {
			// rlAvatar1 to rlAvatar6 map to indices 0 to 5.
			case R.id.rlAvatar1:
				avatarSelectionLayoutListener.selectedAvatar(clanPosition, 0);
				break;
			case R.id.rlAvatar2:
				avatarSelectionLayoutListener.selectedAvatar(clanPosition, 1);
				break;
			case R.id.rlAvatar3:
				avatarSelectionLayoutListener.selectedAvatar(clanPosition, 2);
				break;
			case R.id.rlAvatar4:
				avatarSelectionLayoutListener.selectedAvatar(clanPosition, 3);
				break;
			case R.id.rlAvatar5:
				avatarSelectionLayoutListener.selectedAvatar(clanPosition, 4);
				break;
			case R.id.rlAvatar6:
				avatarSelectionLayoutListener.selectedAvatar(clanPosition, 5);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * inx is a drawable resource id. A call for another clan is ignored, so the owner can send the
	 * same update to every clan's layout, and an index outside 0 to 5 is ignored as well.
	 */
	public void initAvatarImage(int clanPosition, int avatarPosition, int inx){
		if (this.clanPosition == clanPosition) {
			switch (avatarPosition) {
			case 0:
				imgAvatar1.setImageResource(inx);
				break;
			case 1:
				imgAvatar2.setImageResource(inx);
				break;
			case 2:
				imgAvatar3.setImageResource(inx);
				break;
			case 3:
				imgAvatar4.setImageResource(inx);
				break;
			case 4:
				imgAvatar5.setImageResource(inx);
				break;
			case 5:
				imgAvatar6.setImageResource(inx);
				break;
			default:
				break;
			}
		}
	}
	
	public void initClanImage(int resID){
		// The value picks between two fixed drawables rather than being used as a resource id: 0
		// gives the first, any other number the second.
		if (resID == 0) {
			imgClan.setImageResource(R.drawable.clan_hex_legendary_1);
		}
		else{
			imgClan.setImageResource(R.drawable.clan_hex_legendary_2);
		}
	}

	/**
	 * Puts all six frames in the off state; highlightAvatar changes only one slot and never clears
	 * the others, so calling this first leaves a single slot highlighted.
	 */
	public void resetBackgroundImage(){
		rlAvatar1.setBackgroundResource(R.drawable.btn_avatar_hex_frame);
		rlAvatar2.setBackgroundResource(R.drawable.btn_avatar_hex_frame);
		rlAvatar3.setBackgroundResource(R.drawable.btn_avatar_hex_frame);
		rlAvatar4.setBackgroundResource(R.drawable.btn_avatar_hex_frame);
		rlAvatar5.setBackgroundResource(R.drawable.btn_avatar_hex_frame);
		rlAvatar6.setBackgroundResource(R.drawable.btn_avatar_hex_frame);
	}
	
	public void highlightAvatar(int avatarPosition){
		switch (avatarPosition) {
		case 0:
			rlAvatar1.setBackgroundResource(R.drawable.btn_avatar_hex_frame_on);
			break;
		case 1:
			rlAvatar2.setBackgroundResource(R.drawable.btn_avatar_hex_frame_on);
			break;
		case 2:
			rlAvatar3.setBackgroundResource(R.drawable.btn_avatar_hex_frame_on);
			break;
		case 3:
			rlAvatar4.setBackgroundResource(R.drawable.btn_avatar_hex_frame_on);
			break;
		case 4:
			rlAvatar5.setBackgroundResource(R.drawable.btn_avatar_hex_frame_on);
			break;
		case 5:
			rlAvatar6.setBackgroundResource(R.drawable.btn_avatar_hex_frame_on);
			break;
		default:
			break;
		}
		
	}

	// ============================ Modifier Method ===============================
	
	public void setAvatarSelectionLayoutListener(AvatarSelectionLayoutListener avatarSelectionLayoutListener) {
		this.avatarSelectionLayoutListener = avatarSelectionLayoutListener;
	}
	
	// ========================== Public Reference Interface ====================================
	
	public interface AvatarSelectionLayoutListener{
		/**
		 * Called on a tap with this layout's clan index and the slot index 0 to 5.
		 */
		public void selectedAvatar(int clanPosition, int avatarPosition);
	}
}
