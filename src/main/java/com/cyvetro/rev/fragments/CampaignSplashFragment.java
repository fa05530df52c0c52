/*
 * Sets up the campaign splash screen each time its view is created. It first drops every connected
 * robot except the player's own and detaches AI and FSM handling from them. It then starts two
 * counter-rotating ring animations and shows the badge of the AI player whose JSON file matches
 * the saved avatar, mirrored left to right. Tapping the AI frame opens the scan screen in generic
 * AI connection mode for the player's robot. The settings button hides this fragment and shows the
 * menu fragment in the overlay container.
 */
package com.cyvetro.rev.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

public class CampaignSplashFragment extends  RevRobotBaseFragment{
    /**
     * Root view from the base class; avatarAnimation reads it, so it must be assigned before that
     * call.
     */
    private  View view;




    public CampaignSplashFragment() {
        super(R.layout.fragment_campaign_splash);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container, no view is built and none of the setup below runs.
        if (container == null) {
            return null;
        }

        view =super.onCreateView(inflater, container, savedInstanceState);

        // Compared by identity: every connected robot that is not the player's robot object is
        // disconnected and has its AI and FSM manager detached.
        for (REVRobot robot : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
            if(robot != REVPlayer.getInstance().getPlayerRev()) {
                robot.disconnect();
                AIPlayerManager.getInstance().revDetachAI(robot);
                AIPlayerManager.getInstance().revDetachFSMManager(robot);
            }
        }


        avatarAnimation();
        ImageView playerImage = view.findViewById(R.id.img_player);
        // The saved avatar name plus ".json" (for example "a1" gives "a1.json") is matched against
        // each AI player's JSON file name. The first match ends the search, even if its badge
        // drawable is not found.
        String playerJsonFile = Settings.getString(getFragmentActivity(),"currentAvatar")+ ".json";
        if(AIPlayerManager.getInstance()!=null){
            for(int i=0;i<AIPlayerManager.getInstance().getAIPlayerList().size();i++){
                if(AIPlayerManager.getInstance().getAIPlayerList().get(i).getJsonFile()!=null &&
                        AIPlayerManager.getInstance().getAIPlayerList().get(i).getJsonFile().equals(playerJsonFile)){


                    String imagePlayerBadgeName = AIPlayerManager.getInstance().getAIPlayerList().get(i).getImagePlayerBadge();
                    int imagePlayerBadgeResId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(),
                            imagePlayerBadgeName, "drawable");

                    // -1 means the badge name did not resolve to a drawable, so the image keeps
                    // whatever the layout gives it.
                    if(imagePlayerBadgeResId!=-1){
                        Bitmap inputBitmap = BitmapFactory.decodeResource(getResources(), imagePlayerBadgeResId);
                        Matrix sideInversion = new Matrix();
                        // A scale of -1 on x mirrors the bitmap horizontally; createBitmap applies
                        // the matrix to a full-size filtered copy.
                        sideInversion.preScale(-1.0f, 1.0f);
                        Bitmap revisedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), sideInversion, true);
                        playerImage.setImageBitmap(revisedBitmap);
                    }
                    break;
                }
            }
        }

        FrameLayout aiLayout = view.findViewById(R.id.campaign_splash_ai);
        aiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                RevScanFragment scanFragment = new RevScanFragment();
                // Binds the scan screen's AI connection to the player's robot.
                scanFragment.enableGenericAIConnectionMode(true, REVPlayer.getInstance().getPlayerRev());

                FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                        scanFragment, R.id.view_id_sub_overlay2, false);
            }
        });

        DimmableButton setting = view.findViewById(R.id.btn_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);


                // Any exception here, such as the overlay holding a fragment that is not a
                // MenuViewFragment, is swallowed, so the tap then only plays the sound.
                try {
                    MenuViewFragment menuViewFragment =((MenuViewFragment)BaseViewFragment.getFragmentActivity()
                            .getSupportFragmentManager().findFragmentById(R.id.view_id_overlay));
                    if (menuViewFragment != null) {

                        FragmentHelper.hideAndShowFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new Fragment[]{CampaignSplashFragment.this}, new Fragment[]{menuViewFragment});
                    }
                }
                catch (Exception e)
                {

                }
            }
        });

        return view;
    }

    /**
     * Spins the two rings in opposite directions, one full turn per 5000 ms at constant speed,
     * repeating without end. The pivot is 0.5 times Settings.scaleRatio of each view's own size,
     * so it sits at the centre only when the ratio is 1; with 1.2 it sits at 60% of width and
     * height.
     */
    private void avatarAnimation()
    {

        ImageView imageRingLeft1 = (ImageView) view.findViewById(R.id.campaign_ring_1);
        ImageView imageRingRight1 = (ImageView) view.findViewById(R.id.campaign_ring_2);


        RotateAnimation anim = new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f * Settings.scaleRatio, Animation.RELATIVE_TO_SELF, 0.5f*Settings.scaleRatio);
        anim.setRepeatMode(Animation.INFINITE);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(5*1000);
        anim.setInterpolator(new LinearInterpolator());


        imageRingLeft1.startAnimation(anim);


        // Negative end angle turns this ring the other way.
        RotateAnimation anim1 = new RotateAnimation(0f,-360f,Animation.RELATIVE_TO_SELF,0.5f * Settings.scaleRatio, Animation.RELATIVE_TO_SELF, 0.5f*Settings.scaleRatio);
        anim1.setRepeatCount(Animation.INFINITE);
        anim1.setRepeatMode(Animation.INFINITE);
        anim1.setDuration(5*1000);
        anim1.setInterpolator(new LinearInterpolator());
        imageRingRight1.startAnimation(anim1);

    }


}
