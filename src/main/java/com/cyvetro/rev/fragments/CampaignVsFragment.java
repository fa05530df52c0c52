/*
 * Builds the pre-battle versus screen for one campaign stage. The player's side shows the current
 * avatar, the REV's name and the equipped weapons; the opponent's side shows the AI's image, name,
 * specials, standard weapon and star count. The battle button stores the driver and stage in
 * ClanManager, removes every overlay from sub overlay 3 down to the menu overlay, and calls the
 * menu listener's startCampaign() just before the menu overlay goes. The close button and the back
 * key remove only sub overlay 3. The settings button hides this screen and the campaign overlays
 * and shows the menu fragment.
 */
package com.cyvetro.rev.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.campaign.ClanData;
import com.cyvetro.rev.campaign.ClanManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.Locale;

public class CampaignVsFragment extends RevRobotBaseFragment {
	/**
	 * Opponent whose name, campaign image, special weapons, standard weapon and star count fill
	 * the right-hand side.
	 */
	private AIPlayer ai;
	/**
	 * Driver whose clan driver id is written to ClanManager when the battle button is pressed.
	 */
	private ClanData.DriverData driver;
	/**
	 * Flat campaign stage index, handed to ClanManager together with the driver id.
	 */
	private int campaignIndex;
	/**
	 * Root view from onCreateView, kept so avatarAnimation() can find the two ring images.
	 */
	private View view;
    /**
     * The arguments are held in plain fields; the layout id goes to RevRobotBaseFragment, whose
     * onCreateView supplies the root view used below.
     */
    public CampaignVsFragment(AIPlayer ai,ClanData.DriverData driver,int index) {
    	super(R.layout.fragment_campaign_vs);
		this.ai = ai;
		this.driver = driver;
		this.campaignIndex =index;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is built: no listeners, no images, no animation.
        if(container == null) {
            return null;
        }
        view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Returning true for every event makes the root consume all touches, so taps on empty
        // space don't fall through to the overlays beneath; performClick runs only on ACTION_UP.
        view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
			    		v.performClick();
			    	}
				return true;
			}
		});

        DimmableButton btnQuickstart = (DimmableButton)view.findViewById(R.id.campaign_vs_battle_btn);
        btnQuickstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
            	// The driver and campaign index are stored before the overlays are torn down, so
            	// startCampaign() can read them. Flat indexes from 16 (clan 2 on) are the REV Air
            	// track, as in CampaignIslandFragment.
            	if (campaignIndex < 16) {
            		ClanManager.getInstance().setCurrentCampaignDriverID(driver.getClanDriverId());
            		ClanManager.getInstance().setCurrentCampaignIndex(campaignIndex);
            	} else {
            		ClanManager.getInstance().setREVAirCurrentCampaignDriverID(driver.getClanDriverId());
            		ClanManager.getInstance().setCurrentREVAirCampaignIndex(campaignIndex);
            	}
				// Overlays come off top-down: sub overlay 3 (this screen), then sub overlay 2,
				// then sub overlay, then the menu overlay last.
				FragmentHelper.removeFragment(
						BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                        R.id.view_id_sub_overlay3);
				FragmentHelper.removeFragment(
						BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
						R.id.view_id_sub_overlay2);
				FragmentHelper.removeFragment(
						BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
						R.id.view_id_sub_overlay);
				
				// The menu fragment is looked up and told to start the campaign before its own
				// overlay is removed. If it or its listener is missing, the overlays are still
				// removed but no campaign starts.
				MenuViewFragment menuViewFragment = (MenuViewFragment)BaseViewFragment.getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
				
				if (menuViewFragment != null && menuViewFragment.getMenuViewFragmentListener() != null) {
					menuViewFragment.getMenuViewFragmentListener().startCampaign();
				}

				FragmentHelper.removeFragment(
						BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
						R.id.view_id_overlay);


            }
        });

        TextView campaign_vs_player_name = (TextView)view.findViewById(R.id.campaign_vs_player_name);
        TextView campaign_vs_ai_name = (TextView)view.findViewById(R.id.campaign_vs_ai_name);

        //header
        //find the current player avatar
        ImageView campaign_vs_player = (ImageView)view.findViewById(R.id.campaign_vs_player);
        // Each AI choice name is lowercased and cut at its first dot, so "Abc.Def" becomes "abc";
        // a dot at position 0 leaves the name whole. Only unlocked names can match the stored
        // avatar, and with no match the layout's default background stays.
        String currentAvatar = Settings.getString(getFragmentActivity(), "currentAvatar");
        for(int i = 0; i < AIPlayerManager.AI_CHOICE_LIST.length; i++){
        	String ai = AIPlayerManager.AI_CHOICE_LIST[i];
        	ai = ai.toLowerCase(Locale.ENGLISH);
        	int index = ai.indexOf(".");
        	if(index > 0){
        		ai = ai.substring(0, ai.indexOf("."));
        	}

        	if(ItemsManager.getInstance().getUnlockedAI().containsKey(ai)){
        		if(currentAvatar.equals(ai)){
					// The same index i is used in getAIPlayerList(), so that list must be in the
					// same order as AI_CHOICE_LIST.
					AIPlayer p = (AIPlayer) AIPlayerManager.getInstance().getAIPlayerList().get(i);
                    int resourceId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(),
                            p.getImageCampaign(),
                            "drawable");
				    campaign_vs_player.setBackgroundResource(resourceId);
        		}
        		
        	}
        }


        //ai
        ImageView campaign_vs_ai = (ImageView)view.findViewById(R.id.campaign_vs_ai);
        
        // The name is set only while a REV is connected. A null name falls back to the Bluetooth
        // device name; otherwise NUL characters are stripped, so "REV\0\0" shows as "REV".
        if(REVPlayer.getInstance().getPlayerRev() != null){
            String playerName = REVPlayer.getInstance().getPlayerRev().getName();
            if(playerName==null){
                playerName = REVPlayer.getInstance().getPlayerRev().getBluetoothDevice().getName();
            }else{
                playerName = playerName.replace("\0","");
            }
            campaign_vs_player_name.setText(playerName);
		}
        
        if(ai != null){
        	campaign_vs_ai_name.setText(ai.getNameResId(getFragmentActivity()));
            int resourceId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), ai.getImageCampaign(), "drawable");
        	campaign_vs_ai.setBackgroundResource(resourceId);
        }
        
        // Runs after view is assigned, because avatarAnimation() looks up the rings through that
        // field.
        avatarAnimation();
        //weapon list
        LinearLayout campaign_vs_ai_weapon = (LinearLayout) view.findViewById(R.id.campaign_vs_ai_weapon);
        
		// The opponent's icons go in as special 3, 2, 1 and then the standard weapon, so the
		// standard weapon ends the row. Each icon uses its thumbnail name when present, otherwise
		// its on-image name.
		if(ai.getSpecial3() != null){
        	
        	if(ai.getSpecial3().getIconThumbnail() != null){
        		ImageView imageView = addWeaponIcon(ai.getSpecial3().getIconThumbnail());
        		campaign_vs_ai_weapon.addView(imageView);
        	}else{
        		ImageView imageView = addWeaponIcon(ai.getSpecial3().getIconOnImg());
        		campaign_vs_ai_weapon.addView(imageView);
        	}    
        }
        
        if(ai.getSpecial2() != null){
        	if(ai.getSpecial2().getIconThumbnail() != null){
        		ImageView imageView = addWeaponIcon(ai.getSpecial2().getIconThumbnail());
        		campaign_vs_ai_weapon.addView(imageView);
        	}else{
        		ImageView imageView = addWeaponIcon(ai.getSpecial2().getIconOnImg());
        		campaign_vs_ai_weapon.addView(imageView);
        	}
        }
        
        if(ai.getSpecial1() != null){
        	if(ai.getSpecial1().getIconThumbnail() != null){
        		ImageView imageView = addWeaponIcon(ai.getSpecial1().getIconThumbnail());
        		campaign_vs_ai_weapon.addView(imageView);
        	}else{
        		ImageView imageView = addWeaponIcon(ai.getSpecial1().getIconOnImg());
        		campaign_vs_ai_weapon.addView(imageView);
        	}
        }
        
        ImageView imageView = addWeaponIcon(ai.getWeapon().getIconThumbnail() != null ? ai.getWeapon().getIconThumbnail() : ai.getWeapon().getIconOnImg());
    	// addWeaponIcon() always sets LinearLayout.LayoutParams, so this cast holds. The 7 dp
    	// times scaleRatio left margin spaces the standard weapon from the specials.
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
    	layoutParams.leftMargin = (int) REVConfig.getInstance().pxFromDp(getFragmentActivity(), (7 * Settings.scaleRatio));
    	imageView.setLayoutParams(layoutParams);
        campaign_vs_ai_weapon.addView(imageView);
        
        // The player's row is mirrored: the standard weapon comes first with a right margin, then
        // specials 1, 2 and 3. Any slot that is null is skipped.
        LinearLayout campaign_vs_player_weapon = (LinearLayout) view.findViewById(R.id.campaign_vs_player_weapon);
        
        if(REVPlayer.getInstance().getStandardWeapon() != null){
        	if(REVPlayer.getInstance().getStandardWeapon().getIconThumbnail() != null){
        		imageView = addWeaponIcon(REVPlayer.getInstance().getStandardWeapon().getIconThumbnail());
        	}else{
        		imageView = addWeaponIcon(REVPlayer.getInstance().getStandardWeapon().getIconOnImg());
        	}
        	
            layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        	layoutParams.rightMargin = (int) REVConfig.getInstance().pxFromDp(getFragmentActivity(), (7 * Settings.scaleRatio));
    		imageView.setLayoutParams(layoutParams);
        	
    		campaign_vs_player_weapon.addView(imageView);
        }

        if(REVPlayer.getInstance().getSpecialWeapon1() != null){
        	if(REVPlayer.getInstance().getSpecialWeapon1().getIconThumbnail() != null){
        		imageView = addWeaponIcon(REVPlayer.getInstance().getSpecialWeapon1().getIconThumbnail());
        		campaign_vs_player_weapon.addView(imageView);
        	}else{
        		imageView = addWeaponIcon(REVPlayer.getInstance().getSpecialWeapon1().getIconOnImg());
        		campaign_vs_player_weapon.addView(imageView);
        	}
		}
        
        if(REVPlayer.getInstance().getSpecialWeapon2() != null){
        	if(REVPlayer.getInstance().getSpecialWeapon2().getIconThumbnail() != null){
        		imageView = addWeaponIcon(REVPlayer.getInstance().getSpecialWeapon2().getIconThumbnail());
        		campaign_vs_player_weapon.addView(imageView);
        	}else{
        		imageView = addWeaponIcon(REVPlayer.getInstance().getSpecialWeapon2().getIconOnImg());
        		campaign_vs_player_weapon.addView(imageView);
        	}
		}
        
        if(REVPlayer.getInstance().getSpecialWeapon3() != null){
        	if(REVPlayer.getInstance().getSpecialWeapon3().getIconThumbnail() != null){
        		imageView = addWeaponIcon(REVPlayer.getInstance().getSpecialWeapon3().getIconThumbnail());
        		campaign_vs_player_weapon.addView(imageView);
        	}else{
        		imageView = addWeaponIcon(REVPlayer.getInstance().getSpecialWeapon3().getIconOnImg());
        		campaign_vs_player_weapon.addView(imageView);
        	}
		}

        // Each star is a square of 10 dp times scaleRatio; at a scaleRatio of 2 that is 20 dp,
        // converted to pixels.
        int starSize = (int) REVConfig.getInstance().pxFromDp(getFragmentActivity(), (10 * Settings.scaleRatio));
        
        LinearLayout campaign_vs_ai_star = (LinearLayout) view.findViewById(R.id.campaign_vs_ai_star);
        // Clears whatever the layout holds before adding one star per getDisplayStar(). For
        // example, 3 gives three stars, and 0 or less gives none.
        campaign_vs_ai_star.removeAllViews();
        for(int i = 0; i < ai.getDisplayStar(); i++){
        	imageView = new ImageView(getFragmentActivity());
        	imageView.setBackgroundResource(R.drawable.star);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starSize, starSize);
        	imageView.setLayoutParams(params);
        	
        	campaign_vs_ai_star.addView(imageView);
        }

        // Close removes only this screen. It then asks the CampaignIslandFragment in sub overlay
        // 2, if present, to emit its particles.
        DimmableButton btn_close_campaignvs = (DimmableButton)view.findViewById(R.id.btn_close_campaignvs);
        btn_close_campaignvs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
            	FragmentHelper.removeFragment(
						BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
                        R.id.view_id_sub_overlay3);


				CampaignIslandFragment fragment =(CampaignIslandFragment) BaseViewFragment.getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay2);
				if(fragment != null){
					fragment.emitParticleAnyway();
				}

            }
        });
        
        // Settings does nothing without a menu fragment. Otherwise the four branches hide this
        // screen plus whichever of the sub overlay 2 and sub overlay fragments exist, covering all
        // four presence combinations, and show the menu fragment.
        DimmableButton btnSettings = (DimmableButton)view.findViewById(R.id.btn_setting);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
            	
				MenuViewFragment menuViewFragment = (MenuViewFragment)BaseViewFragment.getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
				if (menuViewFragment != null) {
					
					Fragment campaignFragment = BaseViewFragment.getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay2);
					Fragment subOverlayFragment = BaseViewFragment.getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay);


                    if (campaignFragment != null && subOverlayFragment != null) {
						FragmentHelper.hideAndShowFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new Fragment[]{CampaignVsFragment.this, subOverlayFragment, campaignFragment}, new Fragment[]{menuViewFragment});
					}
                    else if(campaignFragment != null){
                        FragmentHelper.hideAndShowFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new Fragment[]{CampaignVsFragment.this, campaignFragment}, new Fragment[]{menuViewFragment});
                    }
                    else if (subOverlayFragment != null) {
                        FragmentHelper.hideAndShowFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new Fragment[]{CampaignVsFragment.this, subOverlayFragment}, new Fragment[]{menuViewFragment});
                    }
                    else{
						FragmentHelper.hideAndShowFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new Fragment[]{CampaignVsFragment.this}, new Fragment[]{menuViewFragment});
					}
				}
            }
        });
        return view;
    }
    
    /**
     * Returns a new, unattached square ImageView of 50 dp times scaleRatio with the named drawable
     * as its background; the caller adds it to a row. The variable named starSize here holds the
     * icon size.
     */
    private ImageView addWeaponIcon(String iconName){
    	ImageView imageView = null;
        int starSize = (int) REVConfig.getInstance().pxFromDp(getFragmentActivity(), (50 * Settings.scaleRatio));
    	
    	imageView = new ImageView(getFragmentActivity());
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starSize, starSize);
    	imageView.setLayoutParams(params);
        int resourceId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), iconName, "drawable");
    	imageView.setBackgroundResource(resourceId);
    	return imageView;

    }
    /**
     * Both rings turn one full circle every 5000 ms at constant speed (linear interpolator) and
     * repeat without end. The pivot is 0.5 times scaleRatio of the ring's own size, so at a ratio
     * of 1 it is the centre and at 1.2 it is 60% across.
     */
    private void avatarAnimation(){
    	ImageView avatar_ring_1= (ImageView)view.findViewById(R.id.campaign_ring_1);
    	ImageView avatar_ring_2= (ImageView)view.findViewById(R.id.campaign_ring_2);
    	
    	RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f * Settings.scaleRatio, Animation.RELATIVE_TO_SELF, 0.5f * Settings.scaleRatio);
    	rotate.setRepeatMode(RotateAnimation.INFINITE);
    	rotate.setRepeatCount(RotateAnimation.INFINITE);
    	rotate.setDuration(5000);
    	rotate.setInterpolator(new LinearInterpolator());
    	
    	avatar_ring_1.startAnimation(rotate);
    	// A second instance is built because the inner ring turns the other way, from 0 to -360
    	// degrees.
    	rotate = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f* Settings.scaleRatio, Animation.RELATIVE_TO_SELF, 0.5f* Settings.scaleRatio);
    	rotate.setRepeatCount(RotateAnimation.INFINITE);
    	rotate.setRepeatMode(RotateAnimation.INFINITE);
    	rotate.setDuration(5000);
    	rotate.setInterpolator(new LinearInterpolator());
    	avatar_ring_2.startAnimation(rotate);
    }
    @Override
    public void onResume() {
    	super.onResume();
		// Focus in touch mode is needed for the root view to receive key events; it is requested
		// on every resume before the listener is set.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey( View v, int keyCode, KeyEvent event ) {
		        // Acting only on ACTION_UP handles one press once; the key is consumed after
		        // removing sub overlay 3. Any other key returns false so normal handling
		        // continues.
		        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					FragmentHelper.removeFragment(
							BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
							R.id.view_id_sub_overlay3);
                    return true;
				}
                return false;
		    }
		} );
    }
}
