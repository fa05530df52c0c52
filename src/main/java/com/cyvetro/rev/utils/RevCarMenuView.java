/*
 * Badge for one robot, showing its avatar, a health bar and a text label used for a start
 * countdown. init inflates the layout and needs fragment to be set already, which each constructor
 * does before calling it. setRev then binds the robot, pulls its health and chooses the avatar
 * from its AI player or driver id. beginCountdown runs a handler-driven 3-second count in the
 * label with the badge dimmed, and stopCountDown restores full opacity.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.fragments.BaseViewFragment;
import com.cyvetro.rev.fragments.DriveViewFragment;

public class RevCarMenuView extends LinearLayout {
	private REVRobot rev = null;
	
	protected RevHealthBar healthBar;
	protected DimmableButton btnBadge;
	protected MagicTextView tv;
	
	private long currentCountDownTime;
	private Handler countdownHandler;
	private Runnable countdownRunnable;
	private final int COUNTDOWN_TIME = 3;
	private BaseViewFragment fragment;
	
	private int countDownCounter;
	
    public RevCarMenuView(Context context, BaseViewFragment fragment) {
        super(context);
        this.fragment = fragment;
        init(context);
    }

    public RevCarMenuView(Context context, AttributeSet attrs, BaseViewFragment fragment) {
        super(context, attrs);
        this.fragment = fragment;
        init(context);
    }

    public RevCarMenuView(Context context, AttributeSet attrs, int defStyle, BaseViewFragment fragment) {
        super(context, attrs, defStyle);
        this.fragment =fragment;
        init(context);
    }
    
    private void init(Context _context) {
    	LayoutInflater mInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with this view as its root, so the badge layout becomes the
		// content of this LinearLayout.
		View myView = mInflater.inflate(R.layout.view_ai_badge, this);
		tv = (MagicTextView) myView.findViewById(R.id.btn_ai_text);
		tv.setText("");
		healthBar = (RevHealthBar) myView.findViewById(R.id.ai_badge_health);
		healthBar.setOffset(11);
		healthBar.setHealth(100);
		healthBar.setAI(true);
		btnBadge = (DimmableButton) myView.findViewById(R.id.btn_ai_badge);
		btnBadge.setBackgroundResource(R.drawable.avatar_campaign_driver_4_apex04);
		fragment.autoResizeViewAfterFragmentCreate((ViewGroup) myView);
		changeAI();
	}
    
    @Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
	}
    
    public void setRev(REVRobot rev) {
    	this.rev = rev;
    	refreshHealth();
    	refreshBadgeIcon();
    }
    
    public REVRobot getRev() {
    	return rev;
    }
    
    public void refreshHealth(){
    	if (rev != null) {
			healthBar.setHealth(rev.health);
		}
	}
    
    public void changeAI(){
		// Outside campaign mode the badge becomes clickable and opens the AI page for rev, but
		// only when rev has an AIPlayer. The click handler casts fragment to DriveViewFragment.
		if(REVConfig.getInstance().getCurrentDriveMode() != REVConfig.DriveModeView.DriveModeCampaign){
			btnBadge.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//view the AI page
					if (AIPlayerManager.getInstance().getAIPlayer(rev) != null) {
						((DriveViewFragment) fragment)
								.selectAiPage(rev);
					}
				}
			});
		}
    }
    public void beginCountdown(){    	
    	currentCountDownTime = System.currentTimeMillis();
    	countDownCounter = COUNTDOWN_TIME;
    	tv.setText("" + COUNTDOWN_TIME);
    	healthBar.setHealth(100.0f);
    	btnBadge.setAlpha(0.4f);
		// The handler and runnable are created once and reused. Removing pending callbacks before
		// posting means a restart replaces the running count instead of adding a second one.
		if (countdownHandler == null) {
			countdownHandler = new Handler();

		}
		if (countdownRunnable == null) {
			countdownRunnable = new Runnable() {
				@Override
				public void run() {
					if (countdownHandler != null) {
						// This value holds the time elapsed since beginCountdown. With runs about
						// 1 s apart, the label goes 3, 2, 1. Once 3000 ms have passed, the label
						// is cleared, the badge alpha is restored and no further run is posted.
						long timeRemaining = System.currentTimeMillis() - currentCountDownTime;
						if(timeRemaining < (COUNTDOWN_TIME * 1000)){
							// If countDownCounter reaches 0 while under 3000 ms have elapsed,
							// nothing is reposted, so the count stops without clearing the label
							// or restoring alpha.
							if(countDownCounter > 0){	
								countDownCounter--;
								tv.setText(""+countDownCounter);
								healthBar.setHealth(100.0f);
								countdownHandler.postDelayed(countdownRunnable,1000);
							}
							
						}else{
							tv.setText("");
							healthBar.setHealth(100.0f);;
							stopCountDown();
							countdownHandler.removeCallbacks(countdownRunnable);
							
						}
					}
				}
			};
		}
		if (countdownHandler != null) {
			countdownHandler.removeCallbacks(countdownRunnable);
			countdownHandler.postDelayed(countdownRunnable, 1000);
		}
     }
  

	public void stopCountDown(){
		btnBadge.setAlpha(1.0f);
	}
	
	public void refreshBadgeIcon() {
		AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
		// rev is dereferenced in both branches, so it must be set before this runs, as setRev
		// ensures.
		if (aiPlayer != null) {
			// For a drone with an AI player, the drone icon is set first and then replaced by the
			// player's health image.
			if(rev.getRevType() == REVRobot.REVType.REVAIR){
				btnBadge.setBackgroundResource(R.drawable.healthbar_icon_drone);
				int resId =REVConfig.getInstance().getResourceIdFromName(getContext(), aiPlayer.getImageHealthPlayer(), "drawable");
				btnBadge.setBackgroundResource(resId);
			}else{
				int resId =REVConfig.getInstance().getResourceIdFromName(getContext(), aiPlayer.getImageHealth(), "drawable");
				btnBadge.setBackgroundResource(resId);
			}
		} else {
			if(rev.getRevType() != REVRobot.REVType.REVAIR){
				// Without an AI player, a ground robot's broadcast driver id is matched against
				// the AI player list, and the first match supplies the image. If nothing matches,
				// the badge keeps its current background.
				int driverID =rev.getAvatarIconBroadcastDriverID();
				for(int i =0; i < AIPlayerManager.getInstance().getAIPlayerList().size();i++){
					AIPlayer ai = (AIPlayer) AIPlayerManager.getInstance().getAIPlayerList().get(i);
					if(driverID == ai.getDriverID()){
						int resId =REVConfig.getInstance().getResourceIdFromName(getContext(), ai.getImageHealthPlayer(), "drawable");
						btnBadge.setBackgroundResource(resId);
						break;
					}
				}
			}else{
				btnBadge.setBackgroundResource(R.drawable.healthbar_icon_drone);
			}
		}
	}  
}
