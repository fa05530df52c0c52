/*
 * Full-screen tutorial overlay that pages through the pictures and captions for one of three
 * modes, chosen in the constructor. The mode selects the title, the first caption, which view
 * flipper is used, and, through its value, the row read from the image and caption tables. A
 * horizontal swipe on the flipper moves one page back or forward, and the caption is updated from
 * the same row. The close button and the Back key both tell the optional listener and then remove
 * the fragment from its overlay container.
 */
package com.cyvetro.rev.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.CustomViewFlipper;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

public class TutorialFragment extends BaseViewFragment {
	
	private View view;
	/**
	 * X position of the last ACTION_DOWN, compared at ACTION_UP to tell the swipe direction.
	 */
	private float lastX;
	private CustomViewFlipper viewFlipper;
	private TextView descTextView;
	/**
	 * Index of the page shown, starting at 0 and kept within the current mode's row of
	 * TUTORIAL_IMG.
	 */
	private int currentPage;
	
	/**
	 * Each value is the row index into TUTORIAL_IMG and TUTORIAL_STRING_RES, so the enum's order
	 * must match the row order of both tables.
	 */
	public enum TUTORIAL_MODE {
		AI(0),
		RAMP(1),
		REVAIR(2);
	
		int value;
		
		TUTORIAL_MODE(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public TUTORIAL_MODE tutorialMode = TUTORIAL_MODE.AI;
	
	/**
	 * Only the row lengths are read here; they set the last page for each mode: 3 for AI, 4 for
	 * RAMP, 5 for REVAIR.
	 */
	private final int[][] TUTORIAL_IMG = new int[][]
			{
		{ R.drawable.tutorial_connectai_1a,
		  R.drawable.tutorial_connectai_2,
		  R.drawable.tutorial_connectai_3a },
		{ R.drawable.tutorial_ramp_1,
		  R.drawable.tutorial_ramp_2a,
		  R.drawable.tutorial_ramp_3,
		  R.drawable.tutorial_ramp_4a },
		{ R.drawable.tutorial_cardrone_1,
		  R.drawable.tutorial_cardrone_2,
		  R.drawable.tutorial_cardrone_3,
		  R.drawable.tutorial_cardrone_4,
		  R.drawable.tutorial_cardrone_5 },
			};
	
	/**
	 * Caption per page, row-aligned with TUTORIAL_IMG, so each row must be at least as long as the
	 * matching image row.
	 */
	private final int[][] TUTORIAL_STRING_RES = new int[][]
			{
		{ R.string.tutorial_ai_01_desc,
		  R.string.tutorial_ai_02_desc,
		  R.string.tutorial_ai_03_desc },
		{ R.string.tutorial_ramp_01_desc,
		  R.string.tutorial_ramp_02_desc,
		  R.string.tutorial_ramp_03_desc,
		  R.string.tutorial_ramp_04_desc },
		{ R.string.tutorial_air_01,
		  R.string.tutorial_air_02,
		  R.string.tutorial_air_03,
		  R.string.tutorial_air_04,
		  R.string.tutorial_air_05 },
			};
	
	public TutorialFragmentListener tutorialFragmentListener;

	public TutorialFragment(TUTORIAL_MODE tutorialMode) {
		super(R.layout.fragment_tutorial);
		this.tutorialMode = tutorialMode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Returning true consumes every touch on the root, so touches on the overlay don't fall
		// through to views beneath it.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		DimmableButton btnClose = (DimmableButton) view.findViewById(R.id.btn_close_tutorial);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing by button plays a sound; closing by Back key in onResume does the same
				// exit without it.
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
				
				if (tutorialFragmentListener != null) {
					tutorialFragmentListener.exitTutorialFramgent();
				}
				
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay4);
			}
		});
		
		descTextView = (TextView) view.findViewById(R.id.tutorial_desc);
	
		// Bottom margin of scaleRatio × 5 dp converted to pixels; with scaleRatio 2 that is 10 dp.
		int padding = (int)(REVConfig.getInstance().pxFromDp(getFragmentActivity(), (Settings.scaleRatio*5)));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)descTextView.getLayoutParams();
		params.bottomMargin = padding;
		
		TextView titleTextView = (TextView) view.findViewById(R.id.tutorial_title);
		if (tutorialMode == TUTORIAL_MODE.AI) {
			titleTextView.setText(R.string.tutorial_ai_title);
			descTextView.setText(TUTORIAL_STRING_RES[0][0]);
			viewFlipper = (CustomViewFlipper) view.findViewById(R.id.tutorial_flipper);
		} else if (tutorialMode == TUTORIAL_MODE.RAMP) {
			titleTextView.setText(R.string.tutorial_ramp_title);
			descTextView.setText(TUTORIAL_STRING_RES[1][0]);
			viewFlipper = (CustomViewFlipper) view.findViewById(R.id.tutorial_ramp_flipper);
		} else {
			titleTextView.setText(R.string.tutorial_rev_air);
			descTextView.setText(TUTORIAL_STRING_RES[2][0]);
			viewFlipper = (CustomViewFlipper) view.findViewById(R.id.tutorial_revair_flipper);
		}
		
		// Scales only an ImageView that is the first child of a LinearLayout page; other children
		// are left unscaled.
		for(int i=0; i<viewFlipper.getChildCount(); i++) {
			if(viewFlipper.getChildAt(i) instanceof LinearLayout) {
				LinearLayout childView = (LinearLayout)viewFlipper.getChildAt(i);
				if(childView != null) {
					if(childView.getChildCount()>0 && childView.getChildAt(0) instanceof ImageView) {
						ImageView imgView = (ImageView)childView.getChildAt(0);
						if(imgView != null) {
							imgView.setScaleX(Settings.scaleRatio);
							imgView.setScaleY(Settings.scaleRatio);
						}
					}
				}
			}
		}

		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.performClick();
		
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent touchevent) {
				switch (touchevent.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					lastX = touchevent.getX();
					break;
				}
				case MotionEvent.ACTION_UP: {
					float currentX = touchevent.getX();
					// Finger moved right: step back one page; on the first page the event is
					// consumed with no animation change.
					if (lastX < currentX) {
						if (viewFlipper.getDisplayedChild() == 0)
							return true;
						
						// Next screen comes in from left.
						viewFlipper.setInAnimation(getFragmentActivity(), R.anim.in_from_left);
						// Current screen goes out from right.
						viewFlipper.setOutAnimation(getFragmentActivity(), R.anim.out_to_right);
						
						if (currentPage > 0) {
							currentPage --;
							viewFlipper.setDisplayedChild(currentPage);
							
							if (tutorialMode == TUTORIAL_MODE.AI) {
								descTextView.setText(TUTORIAL_STRING_RES[0][currentPage]);
							} else if (tutorialMode == TUTORIAL_MODE.RAMP) {
								descTextView.setText(TUTORIAL_STRING_RES[1][currentPage]);
							} else {
								descTextView.setText(TUTORIAL_STRING_RES[2][currentPage]);
							}
						}
					}
					// Finger moved left: step forward unless on the last page; for RAMP (row
					// length 4) currentPage stops at 3. Equal X values change nothing.
					if (lastX > currentX) {
						// Next screen comes in from right.
						viewFlipper.setInAnimation(getFragmentActivity(), R.anim.in_from_right);
						// Current screen goes out from left.
						viewFlipper.setOutAnimation(getFragmentActivity(), R.anim.out_to_left);
						
						if (currentPage < TUTORIAL_IMG[tutorialMode.getValue()].length -1) {
							currentPage ++;
							viewFlipper.setDisplayedChild(currentPage);
							
							if (tutorialMode == TUTORIAL_MODE.AI) {
								descTextView.setText(TUTORIAL_STRING_RES[0][currentPage]);
							} else if (tutorialMode == TUTORIAL_MODE.RAMP) {
								descTextView.setText(TUTORIAL_STRING_RES[1][currentPage]);
							} else {
								descTextView.setText(TUTORIAL_STRING_RES[2][currentPage]);
							}
						}
					}
					break;
				}
				}
				return true;
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The root must be focusable in touch mode and hold focus, or the key listener below would
		// not get the Back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Acting only on ACTION_UP and returning true consumes the Back key, so the
				// activity does not also handle it.
				if( (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK ) )
				{
					if (tutorialFragmentListener != null) {
						tutorialFragmentListener.exitTutorialFramgent();
					}
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay4);
					return true;
				}
				return false;
			}
		} );
	}
	

	public TutorialFragmentListener getTutorialFragmentListener() {
		return tutorialFragmentListener;
	}

	public void setTutorialFragmentListener(TutorialFragmentListener tutorialFragmentListener) {
		this.tutorialFragmentListener = tutorialFragmentListener;
	}

	/**
	 * Called just before the fragment removes itself, by both the close button and the Back key.
	 */
	public interface TutorialFragmentListener {
		public void exitTutorialFramgent();
	}
}
