/*
 * Base fragment that inflates a layout by resource id and rescales its views by
 * Settings.scaleRatio. onCreateView inflates the layout, walks the view tree through
 * autoResizeToChildView to queue views in pendingResizeViewList, then posts resizeAction so it
 * runs after layout and can read measured sizes. resizeAction turns each queued view's measured
 * size, margins, padding and text size into scaled values and then empties the queue.
 * autoResizeViewAfterFragmentCreate does the same synchronously for a layout added later,
 * measuring it first. Static fields share the last activity, a Handler and a game-mode flag across
 * all subclasses.
 */
package com.cyvetro.rev.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.Settings;

import java.util.ArrayList;

public abstract class BaseViewFragment extends Fragment
{
	/**
	 * Holds the last non-null activity seen in any onCreateView; it is shared by every subclass
	 * and stays null until the first view is created.
	 */
	public static FragmentActivity activity;
	
	protected Rect viewRect;
	/**
	 * Created once in the first onCreateView, so it is bound to the looper of the thread that
	 * created the first view.
	 */
	public static Handler s_handler;
	
	/**
	 * Process-wide flag read and written only through the static accessors below.
	 */
	public static boolean isGameModeEnable;
	/**
	 * Assigned only in the constructor, so it does not change when robots connect or disconnect
	 * afterwards.
	 */
	public REVRobot rev;

	/**
	 * A value of -1 means no layout resource was given, and onCreateView falls back to Fragment's
	 * default view.
	 */
	private int layoutId = -1;
	
	public BaseViewFragment(int id) {
		super();
		this.layoutId = id;
		Log.i(BaseViewFragment.class.getName() + ":" + id, "constructor");
		rev = REVRobotFinder.getInstance().firstConnectedREV();
	}


	public static FragmentActivity getFragmentActivity(){
		return activity;
	}
	
	public static void setIsGameModeEnable(boolean enable)
	{
		isGameModeEnable = enable;
	}
	
	public static boolean isGameModeEnable()
	{
		return isGameModeEnable;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container there is nothing to attach to, so no view is created and none
		// of the scaling runs.
		if(container == null)
		{
			return null;
		}
		
		if(s_handler == null)
			s_handler = new Handler();
		
		
		// Receives the default display's size in pixels and is refreshed on every onCreateView.
		viewRect = new Rect();
		// If the fragment is not attached, the activity stored by an earlier fragment is used for
		// the display size.
		if(getActivity() != null)
		{
			activity = getActivity();
		}
		activity.getWindowManager().getDefaultDisplay().getRectSize(viewRect);
		
		View ret = null;

		//if no layout setup, try default fragment's one
		if(this.layoutId == -1)
		{
			// super() was called without a layout id, so androidx Fragment's default returns null
			// here, and the null check below ends the method.
			ret = super.onCreateView(inflater, container, savedInstanceState);
		}
		else
		{
			// attachToRoot is false because the container only supplies layout params; the
			// fragment manager adds the view itself.
			ret = inflater.inflate(this.layoutId, container, false);
		}
		
		if(ret == null)
			return ret;
		
		
		// The root of the inflated layout must be a ViewGroup so that its children can be walked.
		ViewGroup viewGroup = (ViewGroup)ret;
		
		//resize action
		ret.post(new Runnable() {
			@Override
			public void run() {
				resizeAction();
				
			}
			
		});
		
		autoResizeToChildView(viewGroup);
		
		return ret;
	}

	/**
	 * Dispatches on the exact class (getClass().equals), so a TextView subclass other than
	 * MagicTextView skips the text branch and falls to the generic layout-params branches. Sizes
	 * are truncated by the int cast: with scaleRatio 1.5, a measured width of 200 becomes 300 and
	 * a margin of 7 becomes 10. Each queued view is handled once and then the queue is cleared.
	 */
	public void resizeAction()
	{

		for(View resizeView : this.pendingResizeViewList)
		{
			// Text views get size, margins and padding scaled here; their text size is scaled in
			// the second pass at the end of the loop.
			if(resizeView.getClass().equals(TextView.class) || resizeView.getClass().equals(MagicTextView.class))
			{
				TextView targetView = (TextView)resizeView;

				LayoutParams targetLayout = targetView.getLayoutParams();
				
				// Only these three exact LayoutParams classes are scaled; with any other params
				// type the size is left alone, but padding is still scaled and the params are
				// reapplied unchanged.
				if(targetView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class))
				{
					//resize by transforming to relative layout
					targetLayout = (RelativeLayout.LayoutParams)targetView.getLayoutParams();
					
					
					// The measured size replaces the declared one, so wrap_content or match_parent
					// becomes a fixed pixel size.
					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
					targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);
					
					
					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}
				else if (targetView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class))
				{
					//resize by transforming to linear layout
					targetLayout = (LinearLayout.LayoutParams)targetView.getLayoutParams();
					
					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
					targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);


					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}
				else if (targetView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class))
				{
					//resize by transforming to frame layout
					targetLayout = (FrameLayout.LayoutParams)targetView.getLayoutParams();
					
					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
					targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);


					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}


				targetView.setPadding((int)(targetView.getPaddingLeft()*Settings.scaleRatio),
									(int)(targetView.getPaddingTop()*Settings.scaleRatio),
									(int)(targetView.getPaddingRight()*Settings.scaleRatio),
									(int)(targetView.getPaddingBottom()*Settings.scaleRatio));
								
				targetView.setLayoutParams(targetLayout);

			}
			else if(resizeView.getClass().equals(EditText.class))
			{
				EditText targetView = (EditText)resizeView;


				// getTextSize returns pixels while setTextSize(float) takes sp, so the product is
				// divided by Settings.density; with 32px, scaleRatio 1.5 and density 2 the result
				// is 24. Edit texts get no padding scaling.
				targetView.setTextSize(targetView.getTextSize() * Settings.scaleRatio / Settings.density);

				LayoutParams targetLayout = targetView.getLayoutParams();

				if(targetView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class))
				{
					//resize by transforming to relative layout
					targetLayout = (RelativeLayout.LayoutParams)targetView.getLayoutParams();


					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
					targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);


					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}
				else if (targetView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class))
				{
					//resize by transforming to linear layout
					targetLayout = (LinearLayout.LayoutParams)targetView.getLayoutParams();

					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
					targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);


					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}
				else if (targetView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class))
				{
					//resize by transforming to frame layout
					targetLayout = (FrameLayout.LayoutParams)targetView.getLayoutParams();

					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
					targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);


					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}

				targetView.setLayoutParams(targetLayout);

			}
			else if(resizeView.getClass().equals(SeekBar.class))
			{
				// Seek bars get their width and margins scaled but keep their height; the thumb is
				// rebuilt to match the scaled height instead.
				SeekBar targetView = (SeekBar)resizeView;

				LayoutParams targetLayout = targetView.getLayoutParams();

				if(targetView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class))
				{
					//resize by transforming to relative layout
					targetLayout = (RelativeLayout.LayoutParams)targetView.getLayoutParams();

					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);

					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}
				else if (targetView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class))
				{
					//resize by transforming to linear layout
					targetLayout = (LinearLayout.LayoutParams)targetView.getLayoutParams();

					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);


					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}
				else if (targetView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class))
				{
					//resize by transforming to frame layout
					targetLayout = (FrameLayout.LayoutParams)targetView.getLayoutParams();

					targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);


					((MarginLayoutParams)targetLayout).leftMargin = (int)(((MarginLayoutParams)targetLayout).leftMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).rightMargin = (int)(((MarginLayoutParams)targetLayout).rightMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).topMargin = (int)(((MarginLayoutParams)targetLayout).topMargin*Settings.scaleRatio);
					((MarginLayoutParams)targetLayout).bottomMargin = (int)(((MarginLayoutParams)targetLayout).bottomMargin*Settings.scaleRatio);
				}



				targetView.setPadding((int)(targetView.getPaddingLeft()*Settings.scaleRatio),
                        (int)(targetView.getPaddingTop()*Settings.scaleRatio),
                        (int)(targetView.getPaddingRight()*Settings.scaleRatio),
                        (int)(targetView.getPaddingBottom()*Settings.scaleRatio));

                // The thumb is only rebuilt for a measured height, because createScaledBitmap
                // rejects a zero size; a height of 100 with scaleRatio 1.5 gives a thumb 150 high
                // and 137 wide.
                if(resizeView.getMeasuredHeight() > 0) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.setting_bar_controller),(int) (resizeView.getMeasuredHeight() * Settings.scaleRatio / 1.09f), (int) (resizeView.getMeasuredHeight() * Settings.scaleRatio), true);
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);

                    targetView.setThumb(drawable);
                }



				targetView.setLayoutParams(targetLayout);

			}
			else if(resizeView.getLayoutParams().getClass().equals(RelativeLayout.LayoutParams.class))
			{
				RelativeLayout.LayoutParams targetLayout = (RelativeLayout.LayoutParams)resizeView.getLayoutParams();
				targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
				targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);
				
				
				targetLayout.leftMargin = (int)(targetLayout.leftMargin*Settings.scaleRatio);
				targetLayout.rightMargin = (int)(targetLayout.rightMargin*Settings.scaleRatio);
				targetLayout.topMargin = (int)(targetLayout.topMargin*Settings.scaleRatio);
				targetLayout.bottomMargin = (int)(targetLayout.bottomMargin*Settings.scaleRatio);
				
				
				resizeView.setLayoutParams(targetLayout);
			}
			else if (resizeView.getLayoutParams().getClass().equals(LinearLayout.LayoutParams.class))
			{
				//resize by transforming to linear layout
				LinearLayout.LayoutParams targetLayout = (LinearLayout.LayoutParams)resizeView.getLayoutParams();
				targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
				targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);
				
				
				targetLayout.leftMargin = (int)(targetLayout.leftMargin*Settings.scaleRatio);
				targetLayout.rightMargin = (int)(targetLayout.rightMargin*Settings.scaleRatio);
				targetLayout.topMargin = (int)(targetLayout.topMargin*Settings.scaleRatio);
				targetLayout.bottomMargin = (int)(targetLayout.bottomMargin*Settings.scaleRatio);
				
				resizeView.setLayoutParams(targetLayout);
			}
			else if (resizeView.getLayoutParams().getClass().equals(FrameLayout.LayoutParams.class))
			{
				//resize by transforming to frame layout
				FrameLayout.LayoutParams targetLayout = (FrameLayout.LayoutParams)resizeView.getLayoutParams();
				targetLayout.width = (int)(resizeView.getMeasuredWidth()*Settings.scaleRatio);
				targetLayout.height = (int)(resizeView.getMeasuredHeight()*Settings.scaleRatio);
				
				
				targetLayout.leftMargin = (int)(targetLayout.leftMargin*Settings.scaleRatio);
				targetLayout.rightMargin = (int)(targetLayout.rightMargin*Settings.scaleRatio);
				targetLayout.topMargin = (int)(targetLayout.topMargin*Settings.scaleRatio);
				targetLayout.bottomMargin = (int)(targetLayout.bottomMargin*Settings.scaleRatio);
				
				resizeView.setLayoutParams(targetLayout);
			}


			// Second pass over the same view: buttons get padding and text size, and text views
			// get the text size deferred from the first branch.
			if(resizeView.getClass().equals(DimmableButton.class))
			{
				DimmableButton button = (DimmableButton)resizeView;


				button.setPadding((int)(button.getPaddingLeft()*Settings.scaleRatio),
								(int)(button.getPaddingTop()*Settings.scaleRatio),
								(int)(button.getPaddingRight()*Settings.scaleRatio),
								(int)(button.getPaddingBottom()*Settings.scaleRatio));
				
				button.setTextSize(button.getTextSize() * Settings.scaleRatio / Settings.density);
			}
			else if(resizeView.getClass().equals(TextView.class) || resizeView.getClass().equals(MagicTextView.class))
			{
				TextView targetView = (TextView)resizeView;
				targetView.setTextSize(targetView.getTextSize() * Settings.scaleRatio / Settings.density);
			}
		}
		
		// Clearing prevents a later call, such as from autoResizeViewAfterFragmentCreate, from
		// scaling the same views a second time.
		this.pendingResizeViewList.clear();
	}
	
	/**
	 * Recursively queues every descendant of viewGroup, but not viewGroup itself. A child tagged
	 * "ignore_scaling" is skipped together with its whole subtree. The walk descends only into the
	 * exact container classes listed; any other ViewGroup is queued, but its children are not.
	 */
	public void autoResizeToChildView(ViewGroup viewGroup)
	{
		for(int i = 0; i < viewGroup.getChildCount(); i++)
		{
			//scale child view
			View child = viewGroup.getChildAt(i);
			
			if(child.getTag() == null || (!child.getTag().equals("ignore_scaling")))
			{
				addViewToAutoResizeMachine(child);
				
				if(		child.getClass().equals(LinearLayout.class) || 
						child.getClass().equals(RelativeLayout.class) || 
						child.getClass().equals(FrameLayout.class) ||
						child.getClass().equals(ListView.class) ||
						child.getClass().equals(com.devsmart.android.ui.HorizontalListView.class))
				{
					
					
					autoResizeToChildView((ViewGroup) child);
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved state is not forwarded, so Fragment's own restore always starts from nothing.
		super.onCreate(null);
	}
	
	/**
	 * Filled by addViewToAutoResizeMachine and drained by resizeAction; a view queued twice before
	 * draining is scaled twice.
	 */
	private ArrayList<View> pendingResizeViewList = new ArrayList<View>();
	
	public void addViewToAutoResizeMachine(View view)
	{
		if(view != null)
		{
			// A ratio of exactly 1 queues nothing, so resizeAction then has no work to do.
			if(Settings.scaleRatio != 1)
			{
				this.pendingResizeViewList.add(view);
			}
		}
	}

	
	/**
	 * For layouts added after the fragment's view exists: the layout is measured synchronously
	 * instead of posting, then its children are queued and scaled at once.
	 */
	public void autoResizeViewAfterFragmentCreate(ViewGroup layout)
	{
		
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);


		
		// A layout that has already been laid out is measured exactly at its current size;
		// otherwise MATCH_PARENT is passed as an AT_MOST size.
		if (layout.getWidth() > 0) {
			w = View.MeasureSpec.makeMeasureSpec(layout.getWidth(), View.MeasureSpec.EXACTLY);
		} else {
			w = View.MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, View.MeasureSpec.AT_MOST);
		}
		if (layout.getHeight() > 0) {
			h = View.MeasureSpec.makeMeasureSpec(layout.getHeight(), View.MeasureSpec.EXACTLY);
		} else {
			h = View.MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, View.MeasureSpec.AT_MOST);
		}

		// If measuring throws NullPointerException, the layout is given wrap_content params and
		// measured once more; an exception on the retry propagates to the caller.
		try {
			layout.measure(w, h);
		} catch (NullPointerException e) {
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(p);
			layout.measure(w, h);
		}
		
		autoResizeToChildView(layout);
		
		// Runs after measurement, so the measured sizes read by resizeAction are already set.
		resizeAction();
	}
}
