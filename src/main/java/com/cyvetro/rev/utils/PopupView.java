/*
 * Shows a message panel with a title, text, an image area, and either one OK button or a yes/no
 * pair, chosen by popupType. init inflates the layout and routes each button's click to the
 * PopupViewListener, if one is set. show plays the opening animations on the three background
 * images and reveals the text and the matching button row 200 ms later. dismiss cancels that
 * pending reveal, plays the closing animations and hides the content at once. Callers add the view
 * to a parent themselves and remove it after dismiss.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.rev.R;
import com.cyvetro.rev.fragments.BaseViewFragment;

public class PopupView extends RelativeLayout {
	public enum PopupType {
		ONE_BTN_TYPE, TWO_BTN_TYPE;
	}
	public PopupType popupType;
	/**
	 * Milliseconds between starting the opening animations and making the content visible.
	 */
	private final int DELAY_SHOW_CONTENT = 200;
	private DimmableButton noBtn,yesBtn,okBtn;
	private TextView title,content;
	private View view;
	private LinearLayout oneBtnLayout,twoBtnLayout;
	private ImageView imagePopupBg,imagePopupTopBg,imagePopupBottomBg;
	/**
	 * Holds only the delayed reveal posted by show, so dismiss can clear everything queued on it.
	 */
	private Handler handler;
	/**
	 * Only stored here; neither show nor dismiss updates it.
	 */
	private boolean showUp;
	/**
	 * Set only by the three-argument constructor; show and dismiss read its activity to load
	 * animations.
	 */
	private BaseViewFragment fragment;
	private LinearLayout imgContentLayout;
	private RelativeLayout popupBgView;
	private PopupViewListener popupViewListener;
	
	public interface PopupViewListener{
		public void noBtnAction();
		public void yesBtnAction();
		public void okBtnAction();
	}
	
	/**
	 * Constructors taking attributes leave fragment null, so init skips the auto-resize.
	 */
	public PopupView(Context context, AttributeSet attrs, PopupType popupType) {
	    super(context, attrs);
	    this.popupType = popupType;
		init(context);
	}
	
	public PopupView(Context context, AttributeSet attrs, int defStyle, PopupType popupType) {
	    super(context, attrs, defStyle);
	    this.popupType = popupType;
		init(context);
	}
	
	/**
	 * fragment must be assigned before init so the inflated layout gets resized.
	 */
	public PopupView(Context context, PopupType popupType, BaseViewFragment fragment) {
		super(context);
		this.popupType = popupType;
		this.fragment = fragment;
		init(context);
	}
	
	public void init(Context context){
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this attaches the layout's children to the popup itself.
        view = li.inflate(R.layout.view_popup, this);
        
        handler = new Handler();
        if (fragment != null) {
        	fragment.autoResizeViewAfterFragmentCreate((ViewGroup)view);
		}
        
        oneBtnLayout = (LinearLayout) view.findViewById(R.id.popup_one_btn_layout);
        twoBtnLayout = (LinearLayout) view.findViewById(R.id.popup_two_btn_layout);
        
        noBtn = (DimmableButton) view.findViewById(R.id.popup_no);
        // Each button forwards to the listener read at click time; with no listener a click does
        // nothing.
        noBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupViewListener != null) popupViewListener.noBtnAction();
			}
		});
        
        yesBtn = (DimmableButton) view.findViewById(R.id.popup_yes);
        yesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupViewListener != null) popupViewListener.yesBtnAction();
			}
		});
        
        okBtn = (DimmableButton) view.findViewById(R.id.popup_ok);
        okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupViewListener != null) popupViewListener.okBtnAction();
			}
		});
        
        title = (TextView) view.findViewById(R.id.popup_title);
        content = (TextView) view.findViewById(R.id.popup_content);
        imgContentLayout = (LinearLayout) view.findViewById(R.id.popup_img_content_layout);
        
        popupBgView = (RelativeLayout) view.findViewById(R.id.popup_bg);
        
        imagePopupBg = (ImageView) view.findViewById(R.id.imagePopupBg);
        imagePopupTopBg = (ImageView) view.findViewById(R.id.imagePopupTopBg);
        imagePopupBottomBg = (ImageView) view.findViewById(R.id.imagePopupBottomBg);
        
	}
	
	public void setNoBtnText(String string){
		noBtn.setText(string);
	}
	
	public void setYesBtnText(String string){
		yesBtn.setText(string);
	}
	
	public void setOkBtnText(String string){
		okBtn.setText(string);
	}
	
	public void setPopupTitle(String string){
		title.setText(string);
	}
	
	public void setPopupContent(String string){
		content.setText(string);
	}

	public boolean isShowUp() {
		return showUp;
	}

	public void setShowUp(boolean showUp) {
		this.showUp = showUp;
	}

	public LinearLayout getImgContentLayout() {
		return imgContentLayout;
	}
	/**
	 * Only replaces the reference that show and dismiss toggle; the view hierarchy is unchanged.
	 */
	public void setImgContentLayout(LinearLayout imgContentLayout) {
		this.imgContentLayout = imgContentLayout;
	}

	public RelativeLayout getPopupBgView() {
		return popupBgView;
	}

	/**
	 * Only replaces the stored reference; the layout keeps its original view.
	 */
	public void setPopupBgView(RelativeLayout popupBgView) {
		this.popupBgView = popupBgView;
	}
	
	public void show(){
		// Does nothing when the fragment is no longer attached to an activity, so the content
		// stays as it is.
		if(fragment.getActivity() != null){
			Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.translate_topbar_from_middle);
	        imagePopupTopBg.startAnimation(animation);
	        
	        Animation animation1 = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.translate_bottombar_from_middle);
	        imagePopupBottomBg.startAnimation(animation1);
	        
	        Animation animation2 = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scale_up_from_middle);
	        imagePopupBg.startAnimation(animation2);
	        
	        // Reveal the content once the background animation has started
	        handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					title.setVisibility(View.VISIBLE);
			        content.setVisibility(View.VISIBLE);
			        imgContentLayout.setVisibility(View.VISIBLE);
			        // Both rows are set each time, so only the one matching popupType is visible.
			        if (popupType == PopupType.ONE_BTN_TYPE) {
			        	oneBtnLayout.setVisibility(View.VISIBLE);
			        	twoBtnLayout.setVisibility(View.INVISIBLE);
					}else {
						oneBtnLayout.setVisibility(View.INVISIBLE);
			        	twoBtnLayout.setVisibility(View.VISIBLE);
					}
				}
			}, DELAY_SHOW_CONTENT);
		}
		
	}

	public void dismiss(){
		// Cancels a reveal still pending from show; without this, dismissing within 200 ms would
		// let the runnable make the content visible again after it was hidden.
		handler.removeCallbacksAndMessages(null);
		if(fragment.getActivity() != null){
			Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.translate_topbar_from_top);
	        imagePopupTopBg.startAnimation(animation);
	        
	        Animation animation1 = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.translate_bottombar_from_bottom);
	        imagePopupBottomBg.startAnimation(animation1);
	        
	        Animation animation2 = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scale_down_from_top);
	        imagePopupBg.startAnimation(animation2);
		        
	        // Content is hidden at once while the background images animate closed.
	        title.setVisibility(View.INVISIBLE);
			content.setVisibility(View.INVISIBLE);
			oneBtnLayout.setVisibility(View.INVISIBLE);
			twoBtnLayout.setVisibility(View.INVISIBLE);
			imgContentLayout.setVisibility(View.INVISIBLE);
		}
		
	}

	public PopupViewListener getPopupViewListener() {
		return popupViewListener;
	}

	/**
	 * May be set after show; clicks read the field when they happen.
	 */
	public void setPopupViewListener(PopupViewListener popupViewListener) {
		this.popupViewListener = popupViewListener;
	}
	
}
