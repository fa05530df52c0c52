/*
 * Builds one row of the settings menu: a titled volume slider for a single robot, with an optional
 * divider line. The constructor stores the robot, index and line flag before init inflates the
 * layout, numbers the title, rescales the views when Settings.scaleRatio is above 1 and wires the
 * slider. Volume changes reach the outside only through MenuSettingSoundViewListener, once per
 * drag when the finger is lifted.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.fragments.BaseViewFragment;

public class MenuSettingSoundView extends RelativeLayout {
	private SeekBar seekBar;
	private BaseViewFragment fragment;
	/**
	 * May be null; then the slider keeps its layout default and reports nothing.
	 */
	private REVRobot revRobot; 
	private MenuSettingSoundViewListener menuSettingSoundViewListener;
	private View view;
	private ImageView seekBarLine;
	private boolean showLine;
	private RelativeLayout seekBarItem, seekBarRootItem;
	private TextView seekBarTitle;
	/**
	 * Position of the robot in the list, used to number the title.
	 */
	private int index;
	public interface MenuSettingSoundViewListener{
		public void seekBarChanged(REVRobot revRobot,int progress);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	/**
	 * Fields are assigned before init, since init reads fragment, index, showLine and revRobot.
	 */
	public MenuSettingSoundView(Context context, BaseViewFragment fragment,REVRobot revRobot,int index,boolean showLine) {
		super(context);
		this.fragment = fragment;
		this.revRobot = revRobot;
		this.index = index;
		this.showLine = showLine;
		init(context);
	}

	public void init(final Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view and returns
		// this view itself.
		view = inflater.inflate(R.layout.menu_settings_sound_item_layout, this);
		seekBarRootItem = (RelativeLayout)view.findViewById(R.id.sound_rootItem);
		seekBarItem = (RelativeLayout)view.findViewById(R.id.sound_item);
		seekBarTitle = (TextView) view.findViewById(R.id.sound_bar_title);
		String volumeStr = fragment.getResources().getString(R.string.menu_settings_volume); 
		// Number the title for every robot after the first
		if (index > 1 && volumeStr.contains("REV")) {
			// String.replace changes every occurrence: with index 3, each REV in the title becomes
			// REV3; an index of 0 or 1, or a title without REV, is left as is.
			seekBarTitle.setText(volumeStr.replace("REV","REV"+String.valueOf(index)));
		}else {
			seekBarTitle.setText(volumeStr);	
		}
		seekBarLine = (ImageView) view.findViewById(R.id.menu_settings_partition_sound);
		if (showLine) {
			seekBarLine.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the line's space, so rows line up whether or not
			// they show it.
			seekBarLine.setVisibility(View.INVISIBLE);
		}
		seekBar = (SeekBar) view.findViewById(R.id.sound_bar_volume);
		// Layouts are only scaled up; a ratio of 1 or less keeps the XML sizes.
		if(Settings.scaleRatio > 1){
			rescaleLayout();
		}
		volumeSetting();
		
	}
	
	/**
	 * Multiplies sizes by Settings.scaleRatio and truncates to int. The root row scales only its
	 * width and height. The item and the slider also scale their margins, and the slider its
	 * padding.
	 */
	private void rescaleLayout() {
		RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) seekBarRootItem.getLayoutParams();
		rLayoutParams.width = (int) (rLayoutParams.width * Settings.scaleRatio);
		rLayoutParams.height = (int) (rLayoutParams.height * Settings.scaleRatio);
		seekBarRootItem.setLayoutParams(rLayoutParams);
		
		rLayoutParams = (RelativeLayout.LayoutParams) seekBarItem.getLayoutParams();
		rLayoutParams.width = (int) (rLayoutParams.width * Settings.scaleRatio);
		rLayoutParams.height = (int) (rLayoutParams.height * Settings.scaleRatio);
        rLayoutParams.leftMargin = (int) (rLayoutParams.leftMargin * Settings.scaleRatio);
        rLayoutParams.rightMargin = (int) (rLayoutParams.rightMargin * Settings.scaleRatio);
		rLayoutParams.topMargin = (int) (rLayoutParams.topMargin * Settings.scaleRatio);
		rLayoutParams.bottomMargin = (int) (rLayoutParams.bottomMargin * Settings.scaleRatio);
		
		seekBarItem.setLayoutParams(rLayoutParams);
		
	 
		rLayoutParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
		rLayoutParams.width = (int) (rLayoutParams.width * Settings.scaleRatio);
		rLayoutParams.height = (int) (rLayoutParams.height * Settings.scaleRatio);
        rLayoutParams.leftMargin = (int) (rLayoutParams.leftMargin * Settings.scaleRatio);
        rLayoutParams.rightMargin = (int) (rLayoutParams.rightMargin * Settings.scaleRatio);
		rLayoutParams.topMargin = (int) (rLayoutParams.topMargin * Settings.scaleRatio);
		rLayoutParams.bottomMargin = (int) (rLayoutParams.bottomMargin * Settings.scaleRatio);
		
		seekBar.setPadding((int)(seekBar.getPaddingLeft()*Settings.scaleRatio), (int)(seekBar.getPaddingTop()*Settings.scaleRatio),
				(int)(seekBar.getPaddingRight()*Settings.scaleRatio), (int)(seekBar.getPaddingBottom()*Settings.scaleRatio));
		
		// The thumb is rebuilt from the bitmap at a base of 20 scaled by the ratio, slightly
		// narrower than tall: at ratio 1.5 it is (int)(30/1.09) = 27 wide and 30 high.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.setting_bar_controller);
		Bitmap thumbCreated = Bitmap.createScaledBitmap(thumb, (int)(20*Settings.scaleRatio/1.09f), (int)(20*Settings.scaleRatio),true);
		BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), thumbCreated);
		seekBar.setThumb(thumbDrawable);
		
		// The slider params edited above take effect only here.
		seekBar.setLayoutParams(rLayoutParams);
		
	}

	public void volumeSetting(){
		if (revRobot != null) {
			// Starts at the robot's stored volume.
			seekBar.setProgress(revRobot.volume);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    	
			    }
			    // Reports only when the drag ends, so one drag sends one value instead of one per
			    // step; the listener is read at that moment, so it may be set after construction.
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    	int percent = MenuSettingSoundView.this.seekBar.getProgress();
			    	if(menuSettingSoundViewListener != null) menuSettingSoundViewListener.seekBarChanged(revRobot,percent);
			    	
			    }
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    }
			});
		}
		
	}
	
	
	public void setMenuSettingSoundViewListener(
			MenuSettingSoundViewListener menuSettingSoundViewListener) {
		this.menuSettingSoundViewListener = menuSettingSoundViewListener;
	}
	 
}
