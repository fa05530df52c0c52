/*
 * Shows three campaign clan pages in a swipeable pager and keeps a title label matched to the
 * selected page. A tap on a page opens that clan's island view, or a lock popup if the clan is
 * locked. onCreateView wires the views and a settings button that hands over to the overlay menu,
 * then initViewPager builds the pages through getFragments and gives each page this fragment as
 * its listener. selectedClan turns paging off while an island view is open. The island view gets
 * this fragment as its listener, so exitCampaignIslandView can turn paging back on. The pager's
 * paging flag therefore also records whether an island view is showing.
 */
package com.cyvetro.rev.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.campaign.ClanManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.utils.ClanPagerAdapter;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.MultiViewPager;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.SimpleAudioPlayer;
import com.cyvetro.rev.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class SelectClanFragment extends BaseViewFragment implements ClanPageFragment.ClanPageFragmentListener, CampaignIslandFragment.CampaignIslandFragmentListener
{
    private ClanPagerAdapter adapter;
    /**
     * Robot supplied at construction; its REV type decides which clan pages are playable, and it
     * is passed on to every CampaignIslandFragment.
     */
    private REVRobot connectedAIRobot;
    /**
     * Besides swiping, its paging-enabled flag is the guard that stops selectedClan from opening a
     * second island view.
     */
    private MultiViewPager vpClan;
    private TextView         txtClan;
    private View             view;

    public SelectClanFragment(REVRobot connectedAIRobot)
    {
        super(R.layout.fragment_select_clan);
        this.connectedAIRobot = connectedAIRobot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container nothing is inflated, so view, vpClan and txtClan stay null;
        // selectedClan and exitCampaignIslandView then do nothing because they check vpClan for
        // null.
        if (container == null) {
            return null;
        }

        view = super.onCreateView(inflater, container, savedInstanceState);
        vpClan = (MultiViewPager)view.findViewById(R.id.vpClan);
        txtClan = (TextView)view.findViewById(R.id.textIsland);
        // A ViewPager starts on page 0, so clan 0's name is set here before any page-change event
        // fires.
        txtClan.setText(ClanManager.getInstance().getCampaignClanName(0));

        DimmableButton btnSetting = (DimmableButton)view.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);

                // Sets the game-mode flag before switching to the menu; onResume clears it again
                // each time this fragment resumes.
                BaseViewFragment.setIsGameModeEnable(true);
                try
                {
                    // The overlay container is looked up by id and cast to MenuViewFragment; any
                    // exception from the lookup, cast or swap is swallowed, so the click then only
                    // plays the sound.
                    MenuViewFragment menuFragment = (MenuViewFragment) getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
                    if (menuFragment != null)
                    {
                        // Hides this fragment and shows the menu fragment that already exists in
                        // the overlay, rather than creating a new one.
                        FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{SelectClanFragment.this}, new Fragment[]{menuFragment});
                    }
                }catch (Exception ex){}
            }
        });

        initViewPager();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Undoes the game-mode flag set by the settings button once this fragment is back in
        // front.
        BaseViewFragment.setIsGameModeEnable(false);
    }

    private void initViewPager() {
        List<Fragment> fragments = getFragments();
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new ClanPagerAdapter(getChildFragmentManager(), fragments);
        vpClan.setAdapter(adapter);
        vpClan.setShowingClan(true);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pageIndex)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Pager position equals clan index because getFragments adds pages in order 0, 1,
                // 2; for example, swiping to position 1 shows clan 1's name.
                String clanName = ClanManager.getInstance().getCampaignClanName(position);
                txtClan.setText(clanName);
            }
        };
        vpClan.addOnPageChangeListener(onPageChangeListener);

        vpClan.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    private List<Fragment> getFragments(){
        // The full display width and height in pixels are handed to every page.
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        List<Fragment> fList = new ArrayList<Fragment>();

        ClanPageFragment f1,f2,f3;
        // The last argument is true when the page is playable. With a REVAIR robot only the third
        // clan is playable. Otherwise the first two follow ItemsManager's unlock state for ids "0"
        // and "1", and the third is never playable.
        if (connectedAIRobot.getRevType() == REVRobot.REVType.REVAIR)
        {
            f1 = ClanPageFragment.newInstance(0, size.x, size.y, R.drawable.btn_campaign_island_legendary_1, false);
            f2 = ClanPageFragment.newInstance(1, size.x, size.y, R.drawable.btn_campaign_island_legendary_2, false);
            f3 = ClanPageFragment.newInstance(2, size.x, size.y, R.drawable.btn_campaign_island_6, true);
        }
        else
        {
            // For example, if clan "0" is unlocked, locked becomes false and f1 receives true.
            boolean locked = !ItemsManager.getInstance().isClanIDUnlocked("0");
            f1 = ClanPageFragment.newInstance(0, size.x, size.y, R.drawable.btn_campaign_island_legendary_1, !locked);

            locked = !ItemsManager.getInstance().isClanIDUnlocked("1");
            f2 = ClanPageFragment.newInstance(1, size.x, size.y, R.drawable.btn_campaign_island_legendary_2, !locked);

            f3 = ClanPageFragment.newInstance(2, size.x, size.y, R.drawable.btn_campaign_island_6, false);
        }

        // All three pages report taps back to this fragment.
        f1.setClanPageFragmentListener(this);
        f2.setClanPageFragmentListener(this);
        f3.setClanPageFragmentListener(this);

        fList.add(f1);
        fList.add(f2);
        fList.add(f3);
        return fList;
    }

    @Override
    public void selectedClan(int clanIndex)
    {
        // Paging is off only after selectedClan has already opened an island view, so repeated
        // taps are ignored until exitCampaignIslandView turns paging back on.
        if ( vpClan == null || (!vpClan.isPagingEnabled()) )
        {
            return;
        }

        // Index 0 maps to island1 and 1 maps to island2; every other value, negatives included,
        // maps to island3. For example, clanIndex 2 gives fragment_campaign_island3.
        int layoutResID = R.layout.fragment_campaign_island1;
        if (clanIndex == 0)
        {
            layoutResID = R.layout.fragment_campaign_island1;
        }
        else if (clanIndex == 1)
        {
            layoutResID = R.layout.fragment_campaign_island2;
        }
        else
        {
            layoutResID = R.layout.fragment_campaign_island3;
        }
        CampaignIslandFragment campaignIslandFragment = new CampaignIslandFragment(connectedAIRobot, layoutResID, clanIndex);
        campaignIslandFragment.setCampaignIslandFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), campaignIslandFragment, R.id.view_id_sub_overlay2, false);
        // Paging is turned off after the switch; this both freezes swiping and blocks further
        // selectedClan calls.
        vpClan.setPagingEnabled(false);
    }

    @Override
    public void selectLockedClan(int clanIndex)
    {
        // Indices 0 and 1 share one popup whose text depends on the player; index 2 uses the air
        // lock text; any other index shows nothing.
        if (clanIndex == 0 || clanIndex == 1)
        {
            PopupView popupView = new PopupView(getFragmentActivity(),PopupView.PopupType.ONE_BTN_TYPE,SelectClanFragment.this);
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.select_clan_main_layout);
            String lockedStr = "";

            // With no air player profile the generic clan lock text is used; otherwise the car
            // lock text is used.
            if (REVPlayer.getInstance().getPlayerAir() == null)
            {
                lockedStr = getFragmentActivity().getResources().getString(R.string.campaign_clan_lock_content);
            }
            else
            {
                lockedStr = getFragmentActivity().getResources().getString(R.string.campaign_rev_car_lock_content);
            }

            popupView.setPopupTitle(getFragmentActivity().getResources().getString(R.string.campaign_stage_lock_title));
            popupView.setPopupContent(lockedStr);
            popupView.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_dfu_ok_btn));

            final PopupView popup = popupView;
            // The popup is laid over the main layout, and the layout's clickable flag stays off
            // until the OK handler removes the popup and restores it.
            mainLayout.addView(popupView);
            mainLayout.setClickable(false);
            popupView.setClickable(true);
            // With ONE_BTN_TYPE, only okBtnAction carries any behaviour; the yes and no handlers
            // are empty.
            popupView.setPopupViewListener(new PopupView.PopupViewListener() {
                @Override
                public void okBtnAction()
                {
                    mainLayout.removeView(popup);
                    mainLayout.setClickable(true);
                }

                @Override
                public void noBtnAction()
                {

                }

                @Override
                public void yesBtnAction()
                {

                }
            });

            popupView.show();
        }
        else if (clanIndex == 2)
        {
            PopupView popupView = new PopupView(getFragmentActivity(),PopupView.PopupType.ONE_BTN_TYPE,SelectClanFragment.this);
            // Same popup flow as above, but with the air lock message as its content.
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.select_clan_main_layout);

            String lockedStr = getFragmentActivity().getResources().getString(R.string.campaign_rev_air_lock_content);

            popupView.setPopupTitle(getFragmentActivity().getResources().getString(R.string.campaign_stage_lock_title));
            popupView.setPopupContent(lockedStr);
            popupView.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_dfu_ok_btn));

            final PopupView popup = popupView;
            mainLayout.addView(popupView);
            mainLayout.setClickable(false);
            popupView.setClickable(true);
            popupView.setPopupViewListener(new PopupView.PopupViewListener() {
                @Override
                public void okBtnAction()
                {
                    mainLayout.removeView(popup);
                    mainLayout.setClickable(true);
                }

                @Override
                public void noBtnAction()
                {

                }

                @Override
                public void yesBtnAction()
                {

                }
            });

            popupView.show();
        }
    }

    @Override
    public void exitCampaignIslandView()
    {
        // Turning paging back on lets the user swipe again and lets selectedClan open another
        // island view.
        if (vpClan != null)
        {
            vpClan.setPagingEnabled(true);
        }
    }
}
