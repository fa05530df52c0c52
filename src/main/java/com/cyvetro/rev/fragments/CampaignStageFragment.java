/*
 * Shows the campaign as pages, one per CampaignData, each laying out its drivers as icons in rows
 * of three. On view creation it builds an AIPlayer for every driver of every page into one flat
 * list, in page-then-driver order. It also finds the current campaign driver to pick the starting
 * page and highlighted icon. updateAIList rebuilds the icon table for currentPage, finding each
 * icon's AIPlayer by its position in that flat list. The next and previous buttons change the page
 * and dim at either end, and tapping an unlocked icon moves the highlight and redraws.
 */
package com.cyvetro.rev.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.campaign.CampaignAIIconFrameLayout;
import com.cyvetro.rev.campaign.CampaignData;
import com.cyvetro.rev.campaign.CampaignManager;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class CampaignStageFragment extends RevRobotBaseFragment {

    private View view;
    /**
     * Pages of the campaign, taken from CampaignManager when the view is created.
     */
    List<CampaignData> campaignDataList;
    /**
     * Page now on screen, from 0 to campaignDataList.size() - 1.
     */
    private int currentPage;
    /**
     * Page holding the highlighted icon; the highlight is drawn only while currentPage equals
     * this.
     */
    private int selectedPage;
    /**
     * Index of the highlighted icon within selectedPage's driver list.
     */
    private int selectedIndex;
    private int NUM_OF_AI_PER_ROW = 3;
    /**
     * Flat list in page-then-driver order; updateAIList relies on this order to compute each
     * icon's index.
     */
    private List<AIPlayer> aiPlayerList;
    private REVRobot	connectedAIRobot;

    public CampaignStageFragment() {
        super(R.layout.fragment_campaign_stage);
    }

    /**
     * Keeps the given robot in connectedAIRobot.
     */
    public CampaignStageFragment(REVRobot connectedAIRobot) {
        super(R.layout.fragment_campaign_stage);
        this.connectedAIRobot = connectedAIRobot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // Recreated on each view creation, so AIPlayers do not pile up when the view is rebuilt.
        aiPlayerList = new ArrayList<AIPlayer>();
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Consumes every touch on the root so that it does not reach views behind this fragment; a
        // finger lift is turned into a click.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        campaignDataList = CampaignManager.getInstance().getCampaignDataList();

        final DimmableButton nextBtn = view.findViewById(R.id.campaign_stage_next_btn);
        final DimmableButton prevBtn = view.findViewById(R.id.campaign_stage_prev_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward only when not on the last page. It dims the next button to 0.3 on
                // reaching the last page and restores the previous button, since a page now lies
                // behind.
                if (currentPage < campaignDataList.size() - 1) {

                    SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                    currentPage ++;
                    updateAIList(false);
                    if (currentPage == campaignDataList.size() - 1) {
                        nextBtn.setAlpha(0.3f);
                    } else {
                        nextBtn.setAlpha(1.0f);
                    }
                    prevBtn.setAlpha(1.0f);
                }
            }
        });
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the next button: it moves back only above page 0, dims at page 0, and
                // restores next.
                if (currentPage > 0) {
                    SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                    currentPage --;
                    updateAIList(false);
                    if (currentPage == 0) {
                        prevBtn.setAlpha(0.3f);
                    } else {
                        prevBtn.setAlpha(1.0f);
                    }
                    nextBtn.setAlpha(1.0f);
                }
            }
        });

        DimmableButton setting = view.findViewById(R.id.btn_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                MenuViewFragment menuViewFragment =((MenuViewFragment)BaseViewFragment.getFragmentActivity()
                        .getSupportFragmentManager().findFragmentById(R.id.view_id_overlay));
                if (menuViewFragment != null) {

                    FragmentHelper.hideAndShowFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new Fragment[]{CampaignStageFragment.this}, new Fragment[]{menuViewFragment});
                }
            }
        });

        DimmableButton selectBtn = view.findViewById(R.id.campaign_stage_select_btn);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (campaignDataList != null) {
            // The first driver whose id equals the current campaign driver id sets the starting
            // page and selection; with no match all three stay 0.
            Boolean foundTarget = false;
            for (int i = 0; i < campaignDataList.size(); i++) {
                CampaignData cd = campaignDataList.get(i);
                List<CampaignData.DriverData> dataList = cd.getDriverDataList();
                for (int j = 0; j < dataList.size(); j++) {
                    CampaignData.DriverData dd = dataList.get(j);
                    // Each driver's AIPlayer is loaded from its AI file name plus ".json", whether
                    // or not it matches the current driver.
                    AIPlayer aiPlayer = new AIPlayer(dd.getAiFileName()+".json", getFragmentActivity());
                    aiPlayerList.add(aiPlayer);
                    if (!foundTarget) {
                        if (dd.getCampaignDriverId().equals(CampaignManager.getInstance().getCurrentCampaignDriverID())) {
                            currentPage = i;
                            selectedPage = i;
                            selectedIndex = j;
                            foundTarget = true;
                        }
                    }
                }
            }
        }

        // Sets the starting dim state the same way the buttons do after a page change.
        if (currentPage == campaignDataList.size() - 1) {
            nextBtn.setAlpha(0.3f);
        } else {
            nextBtn.setAlpha(1.0f);
        }
        if (currentPage == 0) {
            prevBtn.setAlpha(0.3f);
        } else {
            prevBtn.setAlpha(1.0f);
        }
        // true registers the new icon views with the auto-resize machinery on this first build.
        updateAIList(true);
        return view;
    }

    /**
     * Clears the table and rebuilds one row per three drivers of currentPage. With autoResize
     * true, each icon's parts are registered for auto-resizing; with false, they are resized at
     * once. Every icon gets its badge, name, highlight and lock or completed state.
     */
    public void updateAIList(boolean autoResize) {
        TextView teamTitle = view.findViewById(R.id.campaign_stage_team_name);
        LinearLayout aiTable = view.findViewById(R.id.campaign_stage_ai_table);
        // Drops the previous page's rows so a redraw does not stack icons.
        aiTable.removeAllViews();

        // Icon side length: 70 dp scaled by Settings.scaleRatio, converted to pixels.
        int singleSideLength = (int)REVConfig.getInstance().pxFromDp(getFragmentActivity(),70* Settings.scaleRatio);
        if (campaignDataList != null && campaignDataList.size() > currentPage) {
            CampaignData cd = campaignDataList.get(currentPage);

            teamTitle.setText(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), cd.getName(),"string"));
            List<CampaignData.DriverData> dataList = cd.getDriverDataList();
            // Ceiling division: 7 drivers gives 7 / 3 = 2 plus 1 for the remainder, so 3 rows; 6
            // drivers gives exactly 2.
            int numOfRow = (dataList.size() % NUM_OF_AI_PER_ROW) == 0 ? dataList.size() / NUM_OF_AI_PER_ROW : dataList.size() / NUM_OF_AI_PER_ROW + 1;
            for (int i = 0; i < numOfRow; i++) {
                LinearLayout row = new LinearLayout(getFragmentActivity());
                // Row width is the side length times the page's whole driver count, not just that
                // row's count.
                row.setLayoutParams(new LinearLayout.LayoutParams(singleSideLength*dataList.size(), singleSideLength));
                row.setGravity(Gravity.CENTER);

                // Row i covers drivers from i*3 up to but not including min(i*3+3, size); with 7
                // drivers, row 2 holds only index 6.
                int endIndex = i * NUM_OF_AI_PER_ROW + NUM_OF_AI_PER_ROW;
                if (endIndex > dataList.size()) {
                    endIndex = dataList.size();
                }
                int finalEndIndex = endIndex;
                for (int j = i * NUM_OF_AI_PER_ROW ; j < finalEndIndex; j++) {
                    CampaignData.DriverData dd = dataList.get(j);

                    // Flat index is the sum of driver counts on earlier pages plus j. For example,
                    // with pages of 4 and 5 drivers, page 2 index 1 maps to 4 + 5 + 1 = 10.
                    int aiIndex = 0;
                    for (int k = 0; k < currentPage; k++) {
                        aiIndex += campaignDataList.get(k).getDriverDataList().size();
                    }
                    aiIndex += j;
                    AIPlayer aiPlayer = null;
                    if (aiPlayerList.size() > aiIndex) {
                        aiPlayer = aiPlayerList.get(aiIndex);
                    }

                    CampaignAIIconFrameLayout flayout = new CampaignAIIconFrameLayout(getFragmentActivity());

                    // On the first build register the views for auto-resizing, afterwards resize them right away.
                    if(autoResize) {
                        addViewToAutoResizeMachine(flayout.getIconImg());
                        addViewToAutoResizeMachine(flayout.getLockIconImg());
                        addViewToAutoResizeMachine(flayout.getSelectedIconBgImg());
                        addViewToAutoResizeMachine(flayout.getCompletedIconImg());
                        addViewToAutoResizeMachine(flayout.getAiNameTextView());
                        addViewToAutoResizeMachine(flayout.getIconLayout());
                        addViewToAutoResizeMachine(flayout.getFrameLayout());
                    } else {
                        autoResizeViewAfterFragmentCreate(flayout);
                    }

                    flayout.setLayoutParams(new RelativeLayout.LayoutParams(singleSideLength,singleSideLength));
                    // Set the badge image of this icon.
                    flayout.getIconImg().setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), aiPlayer.getImageBadge(), "drawable"));

                    flayout.getAiNameTextView().setText(aiPlayer.getNameResId(getFragmentActivity()));
                    // Copy of j that the click listener can capture.
                    final int index = j;
                    // Selecting this icon marks it and redraws the page.
                    flayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedIndex = index;
                            selectedPage = currentPage;
                            updateAIList(false);
                        }
                    });

                    // Highlight only the selected icon, and only on the page it was selected on.
                    if (currentPage == selectedPage && selectedIndex == j) {
                        flayout.getSelectedIconBgImg().setVisibility(View.VISIBLE);
                    } else {
                        flayout.getSelectedIconBgImg().setVisibility(View.INVISIBLE);
                    }
                    // A driver is locked when it is neither the current driver nor saved as
                    // played. setClickable(false) must come after setOnClickListener, because
                    // setting a listener makes the view clickable again. Saved drivers also get
                    // the completed mark; the current unsaved driver keeps the layout's default
                    // for it.
                    if (!(CampaignManager.getInstance().getCurrentCampaignDriverID().equals(dd.getCampaignDriverId())) &&
                    !CampaignManager.getInstance().getCampaignSave().containsKey(dd.getCampaignDriverId())) {
                        flayout.setClickable(false);
                        flayout.getLockIconImg().setVisibility((View.VISIBLE));
                        flayout.getCompletedIconImg().setVisibility(View.INVISIBLE);
                    } else {
                        flayout.setClickable(true);
                        flayout.getLockIconImg().setVisibility((View.INVISIBLE));

                        if (CampaignManager.getInstance().getCampaignSave().containsKey(dd.getCampaignDriverId())) {
                            flayout.getCompletedIconImg().setVisibility(View.VISIBLE);
                        }
                    }
                    row.removeView(flayout);
                    row.addView(flayout);
                }
                aiTable.removeView(row);
                aiTable.addView(row);
            }
        }
    }
}
