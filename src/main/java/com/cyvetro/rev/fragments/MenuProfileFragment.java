/*
 * Builds the profile menu screen: it shows and edits the robot's Bluetooth name, shows the
 * equipped primary and three special weapon icons, and opens two animated side panels, one for
 * picking an avatar and one for browsing weapons. onCreateView wires every view, fills the avatar
 * panel from the clan data, and attaches a WeaponListAdapter to the weapon grid. Clicks go through
 * onClick, which uses the isShowingAvatar and isShowingWeapon flags to decide whether a tap opens
 * a panel, switches the weapon slot, or closes the screen. setWeaponTab holds the selected slot
 * and the current weapon type and pushes both to the adapter. Avatar picks return through
 * selectedAvatar, which saves the choice, tells the first connected robot, and refreshes the
 * avatar button.
 */
package com.cyvetro.rev.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.campaign.ClanData;
import com.cyvetro.rev.campaign.ClanManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.utils.AvatarSelectionLayout;
import com.cyvetro.rev.utils.CustomImageView;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;
import com.cyvetro.rev.utils.WeaponListAdapter;
import com.cyvetro.rev.weapon.Weapon;
import com.cyvetro.rev.weapon.WeaponManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as click listener for its own buttons and as the listener that each AvatarSelectionLayout
 * row reports avatar picks to.
 */
public class MenuProfileFragment extends BaseViewFragment implements View.OnClickListener, AvatarSelectionLayout.AvatarSelectionLayoutListener {
    /**
     * Number of clan rows built in initAvatarLayout; campaignDataList must hold at least this many
     * entries, since each index up to it is read with get.
     */
    private static final int AVATAR_CLAN_SIZE = 2;
    private static final int AVATAR_PLAYER_SIZE = 8;
    /**
     * Base time in milliseconds for the panel reveal steps and the stat bar fill; the panels use
     * fractions of it, so 500 / 5 = 100 ms and 500 * 3 / 5 = 300 ms.
     */
    private static final int ANIM_DURATION = 500;
    private View view;
    private Handler handler;
    private DimmableButton confirmBtn;
    private DimmableButton avatarBtn;

    private FrameLayout weaponBtnFrameLayout;
    private FrameLayout specialBtn1FrameLayout;
    private FrameLayout specialBtn2FrameLayout;
    private FrameLayout specialBtn3FrameLayout;

    private ImageView imgProfileBg;
    private ImageView imgProfileLeftBg;
    private ImageView imgProfileRightBg;
    private ImageView imageWeaponBg;
    private ImageView imageWeaponTopBg;
    private ImageView imageWeaponBottomBg;
    private ImageView imageAvatarBg;
    private ImageView imageAvatarTopBg;
    private ImageView imageAvatarBottomBg;

    private View animLayoutAvatar;
    private View animLayoutWeapon;
    private View realLayoutProfileLeft;
    private View realLayoutProfileRight;

    private ImageView imgWeapon;
    private ImageView imgSpecialWeapon1;
    private ImageView imgSpecialWeapon2;
    private ImageView imgSpecialWeapon3;
    private ImageView tabWeapon;
    private ImageView tabSpecialweapon1;
    private ImageView tabSpecialweapon2;

    private EditText tvPayerName;

    private TextView tvAvatarTitle;
    private ScrollView scrollAvatarLayout;
    private LinearLayout selectAvatarLayout;
    /**
     * Holds one AIPlayer per avatar-available driver, appended clan by clan in initAvatarLayout;
     * selectedAvatar reads from it by a computed index.
     */
    private List<AIPlayer> aiPlayerList;
    private List<ClanData> campaignDataList;
    /**
     * True from showAvatar until dismissAvatar; while set, the confirm button closes the avatar
     * panel instead of leaving the screen, and the avatar button does nothing.
     */
    private boolean isShowingAvatar = false;

    // weapon inventory
    private boolean isShowingWeapon = false;
    private GridView weaponGridView;
    private WeaponListAdapter listAdapter;
    private View weaponDetailLayout;
    /**
     * The four equip slots on the profile: one primary slot and three special slots, each tied to
     * one of the four shoot button frames.
     */
    public enum PlayerWeaponType {
        WEAPON_STANDARD,
        WEAPON_SPECIAL_1,
        WEAPON_SPECIAL_2,
        WEAPON_SPECIAL_3,
    }
    /**
     * Slot currently shown in the weapon panel; setWeaponTab sets it and passes it to the adapter,
     * and the two tab handlers in onClick read it to refuse tab changes while the primary slot is
     * selected.
     */
    private PlayerWeaponType selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_STANDARD;
    /**
     * Which list the grid shows (primary, special or booster); changed by setWeaponTab,
     * clickEmptyWeapon and the tab clicks, and always passed along with the list to the adapter.
     */
    public REVPlayer.WeaponType currentWeaponType = REVPlayer.WeaponType.PRIMARY_WEAPON;


    public MenuProfileFragment() {
        super(R.layout.menu_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated and null is returned, so no field below is
        // set up in that case.
        if (container == null) {
            return null;
        }
        // The base class inflates the layout given to its constructor; every findViewById below
        // searches this view.
        view = super.onCreateView(inflater, container, savedInstanceState);
        // A Handler created here is bound to the looper of the thread running onCreateView, so the
        // delayed visibility changes in the panel methods run on that thread.
        handler  = new Handler();
        // Starts empty on each view creation so initAvatarLayout rebuilds the list from scratch
        // and the indexes used by selectedAvatar begin at zero.
        aiPlayerList = new ArrayList<>();
        campaignDataList = ClanManager.getInstance().getCampaignDataList();

        weaponBtnFrameLayout = (FrameLayout) view.findViewById(R.id.layoutrevshootbutton);
        specialBtn1FrameLayout = (FrameLayout) view.findViewById(R.id.layoutrevshootbuttons1);
        specialBtn2FrameLayout = (FrameLayout) view.findViewById(R.id.layoutrevshootbuttons2);
        specialBtn3FrameLayout = (FrameLayout) view.findViewById(R.id.layoutrevshootbuttons3);

        imgProfileBg = (ImageView) view.findViewById(R.id.imageProfileBg);
        imgProfileLeftBg = (ImageView) view.findViewById(R.id.imageProfileLeftBg);
        imgProfileRightBg = (ImageView) view.findViewById(R.id.imageProfileRightBg);
        imageWeaponBg = (ImageView) view.findViewById(R.id.imageWeaponBg);
        imageWeaponTopBg = (ImageView) view.findViewById(R.id.imageWeaponTopBg);
        imageWeaponBottomBg = (ImageView) view.findViewById(R.id.imageWeaponBottomBg);
        imageAvatarBg = (ImageView) view.findViewById(R.id.imageAvatarBg);
        imageAvatarTopBg = (ImageView) view.findViewById(R.id.imageAvatarTopBg);
        imageAvatarBottomBg = (ImageView) view.findViewById(R.id.imageAvatarBottomBg);
        animLayoutAvatar = view.findViewById(R.id.animLayoutAvatar);
        animLayoutWeapon = view.findViewById(R.id.animLayoutWeapon);
        realLayoutProfileLeft = view.findViewById(R.id.realLayoutProfileLeft);
        realLayoutProfileRight = view.findViewById(R.id.realLayoutProfileRight);

        weaponGridView = (GridView) view.findViewById(R.id.weaponGridView);
        weaponDetailLayout = view.findViewById(R.id.weapon_detail_layout);
        tvAvatarTitle = (TextView) view.findViewById(R.id.selectAvatarTitle);
        selectAvatarLayout = (LinearLayout) view.findViewById(R.id.selectAvatarLayout);
        scrollAvatarLayout = (ScrollView) view.findViewById(R.id.scrollAvatarLayout);

        tvPayerName = (EditText) view.findViewById(R.id.textview_player_name);
        // With no REV robot but an Air player connected, the name field is emptied and disabled;
        // the REV branch further down fills it in only when a REV robot exists.
        if(REVPlayer.getInstance().getPlayerRev() == null && REVPlayer.getInstance().getPlayerAir() != null){
            tvPayerName.setText("");
            tvPayerName.setEnabled(false);
        }
        tvPayerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the search or done keyboard actions, or a hardware Enter key press,
                // but only on the key-down event, so one Enter press does not rename twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String bluetoothName = v.getText().toString();
                    // A name longer than 15 characters is ignored: nothing is renamed and the
                    // keyboard stays open, yet true is still returned so the key is consumed.
                    if(bluetoothName.length() <= 15){
                        // The REV robot takes priority; the Air player is renamed only when no REV
                        // robot is present.
                        if(REVPlayer.getInstance().getPlayerRev() != null){
                            REVPlayer.getInstance().getPlayerRev().setBluetoothDeviceName(bluetoothName);
                        }else if(REVPlayer.getInstance().getPlayerAir() != null){
                            REVPlayer.getInstance().getPlayerAir().setBluetoothDeviceName(bluetoothName);
                        }
                        // Hides the soft keyboard using the window of whichever view holds focus,
                        // then drops focus from the name field so the edit looks finished.
                        InputMethodManager in = (InputMethodManager) BaseViewFragment.getFragmentActivity().getSystemService(BaseViewFragment.getFragmentActivity().INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(BaseViewFragment.getFragmentActivity()
                                .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        tvPayerName.clearFocus();
                    }
                    return true;
                }

                // Returning false for any other action lets the system handle it as usual.
                return false;
            }
        });

        confirmBtn = (DimmableButton) view.findViewById(R.id.btn_confirm);
        avatarBtn = (DimmableButton) view.findViewById(R.id.menu_avatar_btn);
        confirmBtn = (DimmableButton) view.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);
        avatarBtn = (DimmableButton)
                view.findViewById(R.id.menu_avatar_btn);
        avatarBtn.setOnClickListener(this);
        // Needs avatarBtn to be assigned first, since it sets that button's background from the
        // saved avatar.
        updateAvatarImage();

        // Shows the REV robot's current name in the field; when no REV robot exists the text stays
        // as set above.
        REVRobot conn = REVPlayer.getInstance().getPlayerRev();
        if (conn != null) {
            tvPayerName.setText(conn.getName());

        }

        imgWeapon = (ImageView) view.findViewById(R.id.imageViewWeapon);
        imgSpecialWeapon1 = (ImageView) view.findViewById(R.id.imageViewSpecialWeapon1);
        imgSpecialWeapon2 = (ImageView) view.findViewById(R.id.imageViewSpecialWeapon2);
        imgSpecialWeapon3 = (ImageView) view.findViewById(R.id.imageViewSpecialWeapon3);
        tabWeapon = (ImageView) view.findViewById(R.id.tab_weapon);
        tabSpecialweapon1 = (ImageView) view.findViewById(R.id.tab_special_weapon1);
        tabSpecialweapon2 = (ImageView) view.findViewById(R.id.tab_special_weapon2);

        // Only the primary slot listens on its image, while the three special slots listen on
        // their frames; all of them go to onClick.
        imgWeapon.setOnClickListener(this);
        specialBtn1FrameLayout.setOnClickListener(this);
        specialBtn2FrameLayout.setOnClickListener(this);
        specialBtn3FrameLayout.setOnClickListener(this);
        tabSpecialweapon1.setOnClickListener(this);
        tabSpecialweapon2.setOnClickListener(this);

        // Runs after the weapon image views are assigned, since it sets their icons from the
        // equipped weapons.
        initWeaponImage();
        // Must run after aiPlayerList and campaignDataList are set, since it reads the clans and
        // fills the list.
        initAvatarLayout();

        // The adapter is given this fragment and also handles grid item taps; its items are only
        // supplied later by setWeaponTab, clickEmptyWeapon or the tab clicks.
        listAdapter = new WeaponListAdapter(this, view.getContext());
        weaponGridView.setAdapter(listAdapter);
        weaponGridView.setOnItemClickListener(listAdapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Confirm works as a back step: an open avatar panel closes first, then an open
                // weapon panel, and only when both are closed does the screen itself go away.
                if (isShowingAvatar) {
                    dismissAvatar();
                }
                else if (isShowingWeapon){
                    dismissWeapon();
                }
                else {
                    // The my-car panel opened with this screen closes with it.
                    FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.menu_content_layout);
                    getFragmentActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.menu_avatar_btn:
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                // A second tap while the panel is open is ignored, which avoids replaying the open
                // animation.
                if (!isShowingAvatar) {
                    showAvatar();
                }
                break;

            // weapon inventory
            case R.id.imageViewWeapon:
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);

                // The first tap on a slot opens the panel on that slot; later taps on another slot
                // only switch slots, and a tap on the slot already selected does nothing beyond
                // the sound.
                if (!isShowingWeapon) {
                    showWeapon(PlayerWeaponType.WEAPON_STANDARD);
                } else {
                    if (selectedPlayerWeaponIndex != PlayerWeaponType.WEAPON_STANDARD) {
                        setWeaponTab(PlayerWeaponType.WEAPON_STANDARD);
                    }
                }
                break;
            case R.id.layoutrevshootbuttons1:
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                if (!isShowingWeapon) {
                    showWeapon(PlayerWeaponType.WEAPON_SPECIAL_1);
                } else {
                    if (selectedPlayerWeaponIndex != PlayerWeaponType.WEAPON_SPECIAL_1) {
                        setWeaponTab(PlayerWeaponType.WEAPON_SPECIAL_1);
                    }
                }
                break;
            case R.id.layoutrevshootbuttons2:
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                if (!isShowingWeapon) {
                    showWeapon(PlayerWeaponType.WEAPON_SPECIAL_2);
                } else {
                    if (selectedPlayerWeaponIndex != PlayerWeaponType.WEAPON_SPECIAL_2) {
                        setWeaponTab(PlayerWeaponType.WEAPON_SPECIAL_2);
                    }
                }
                break;
            case R.id.layoutrevshootbuttons3:
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                if (!isShowingWeapon) {
                    showWeapon(PlayerWeaponType.WEAPON_SPECIAL_3);
                } else {
                    if (selectedPlayerWeaponIndex != PlayerWeaponType.WEAPON_SPECIAL_3) {
                        setWeaponTab(PlayerWeaponType.WEAPON_SPECIAL_3);
                    }
                }
                break;
            case R.id.tab_special_weapon1:
                // The special and booster tabs only work while a special slot is selected; with
                // the primary slot selected the tap is ignored.
                if (selectedPlayerWeaponIndex != PlayerWeaponType.WEAPON_STANDARD) {
                    tabWeapon.setBackgroundResource(R.drawable.btn_tab_equipment_primary);
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster);

                    currentWeaponType = REVPlayer.WeaponType.SPECIAL_WEAPON;
                    List<Weapon> weaponList = WeaponManager.getInstance().getSpecialWeaponList();
                    // The list is shown with no item selected (-1), even when the slot already
                    // holds a weapon from this list.
                    listAdapter.setItemList(weaponList, selectedPlayerWeaponIndex, currentWeaponType, -1);
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tab_special_weapon2:
                if (selectedPlayerWeaponIndex != PlayerWeaponType.WEAPON_STANDARD) {
                    tabWeapon.setBackgroundResource(R.drawable.btn_tab_equipment_primary);
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);

                    currentWeaponType = REVPlayer.WeaponType.BOOSTER;
                    // The booster tab lists consumables rather than special weapons.
                    List<Weapon> weaponList = WeaponManager.getInstance().getConsumableList();
                    listAdapter.setItemList(weaponList, selectedPlayerWeaponIndex, currentWeaponType, -1);
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Sets each slot image from the equipped weapon, looked up in WeaponManager by UUID so the
     * icon comes from the manager's copy. An empty special slot has its image cleared; for the
     * primary slot, an empty slot or a failed lookup leaves the current image.
     */
    public void initWeaponImage() {
        if (REVPlayer.getInstance().getStandardWeapon() != null) {
            Weapon w = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getStandardWeapon().getUuid());
            if (w != null) {
                // The icon file name minus its first ".png" becomes a drawable name, for example
                // "laser.png" gives "laser"; replaceFirst reads ".png" as a regex, so the dot
                // matches any character. getIdentifier returns 0 when no drawable has that name.
                int resId = getResources().getIdentifier(w.getIconOnImg().replaceFirst(".png",""), "drawable", getActivity().getPackageName());
                imgWeapon.setImageResource(resId);
            }
        }

        if (REVPlayer.getInstance().getSpecialWeapon1() != null) {
            Weapon w = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon1().getUuid());
            if (w != null) {
                int resId = getResources().getIdentifier(w.getIconOnImg().replaceFirst(".png",""), "drawable", getActivity().getPackageName());
                imgSpecialWeapon1.setImageResource(resId);
            }
        } else {
            imgSpecialWeapon1.setImageDrawable(null);
        }

        if (REVPlayer.getInstance().getSpecialWeapon2() != null) {
            Weapon w = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon2().getUuid());
            if (w != null) {
                int resId = getResources().getIdentifier(w.getIconOnImg().replaceFirst(".png",""), "drawable", getActivity().getPackageName());
                imgSpecialWeapon2.setImageResource(resId);
            }
        } else {
            imgSpecialWeapon2.setImageDrawable(null);
        }

        if (REVPlayer.getInstance().getSpecialWeapon3() != null) {
            Weapon w = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon3().getUuid());
            if (w != null) {
                int resId = getResources().getIdentifier(w.getIconOnImg().replaceFirst(".png",""), "drawable", getActivity().getPackageName());
                imgSpecialWeapon3.setImageResource(resId);
            }
        } else {
            imgSpecialWeapon3.setImageDrawable(null);
        }
    }

    /**
     * Builds one AvatarSelectionLayout row per clan and puts an avatar image in it for each
     * unlocked driver. Slots are numbered per clan over avatar-available drivers only, so locked
     * drivers keep a slot that has no image.
     */
    private void initAvatarLayout() {

        // Clears any rows already present so a rebuild does not duplicate them.
        selectAvatarLayout.removeAllViews();
        for (int i = 0; i < AVATAR_CLAN_SIZE; i++) {
            AvatarSelectionLayout clanLayout = new AvatarSelectionLayout(getFragmentActivity(), i);
            clanLayout.setAvatarSelectionLayoutListener(this);
            clanLayout.initClanImage(i);
            selectAvatarLayout.addView(clanLayout);
            // With no campaign data each row keeps only its clan image and aiPlayerList stays
            // empty, so selectedAvatar finds nothing to select.
            if (campaignDataList != null) {
                List<ClanData.DriverData> listDriverData = campaignDataList.get(i).getDriverDataList();
                int eachClanIndex = 0;
                for (int j = 0; j < listDriverData.size(); j++) {
                    ClanData.DriverData clanData = listDriverData.get(j);
                    // Drivers without an available avatar neither get a slot nor enter
                    // aiPlayerList.
                    if (clanData.getAvatarAvailable()) {
                        AIPlayer aiPlayer = new AIPlayer(clanData.getAiFileName() + ".json", getFragmentActivity());
                        aiPlayerList.add(aiPlayer);

                        // Turns the JSON file name into an unlock key: lowercased, then cut at the
                        // first dot when the dot is not the first character, so "Driver.json"
                        // gives "driver".
                        String aijsonFilePrefix = aiPlayer.getJsonFile().toLowerCase(Locale.ENGLISH);
                        if (aijsonFilePrefix.indexOf(".") > 0) {
                            aijsonFilePrefix = aijsonFilePrefix.substring(0, aijsonFilePrefix.indexOf("."));
                        }
                        // Locked drivers still get a list entry and a slot number but no image.
                        boolean isUnlock = ItemsManager.getInstance().isAIUnlocked(aijsonFilePrefix);
                        if(isUnlock){
                            String imageCampaign = aiPlayer.getImageCampaign();
                            int resId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), imageCampaign, "drawable");
                            clanLayout.initAvatarImage(i, eachClanIndex, resId);
                        }
                        // Counts every available driver, locked or not, so with drivers
                        // [available, not available, available, available] the slots are 0, none,
                        // 1 and 2.
                        eachClanIndex++;
                    }
                }
            }
        }
    }

    /**
     * Opens the avatar panel over the right side: it starts the bar and background animations,
     * hides the right profile content at once, shows the panel container after 100 ms and its
     * title and rows after 300 ms.
     */
    private void showAvatar() {
        // Set before the animations start, so a repeated avatar button tap during the reveal is
        // ignored.
        isShowingAvatar = true;
        Animation rightBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_rightbar_from_right);
        imgProfileRightBg.startAnimation(rightBarAnim);
        final Animation profileBgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down_from_right);
        imgProfileBg.startAnimation(profileBgAnim);

        final Animation topBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_topbar_from_middle);
        imageAvatarTopBg.startAnimation(topBarAnim);
        final Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottombar_from_middle);
        imageAvatarBottomBg.startAnimation(bottomBarAnim);

        Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up_from_middle);
        imageAvatarBg.startAnimation(bgAnim);

        realLayoutProfileRight.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayoutAvatar.setVisibility(View.VISIBLE);
            }
        }, ANIM_DURATION / 5);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvAvatarTitle.setVisibility(View.VISIBLE);
                selectAvatarLayout.setVisibility(View.VISIBLE);
            }
        }, ANIM_DURATION * 3 / 5);
    }

    /**
     * Reverses showAvatar: the title and rows hide at once, the panel container after 100 ms, and
     * the right profile content returns after 200 ms.
     */
    private void dismissAvatar() {
        isShowingAvatar = false;
        Animation rightBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_rightbar_from_left);
        imgProfileRightBg.startAnimation(rightBarAnim);
        Animation profileBgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up_from_left);
        imgProfileBg.startAnimation(profileBgAnim);

        Animation topBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_topbar_from_top);
        imageAvatarTopBg.startAnimation(topBarAnim);
        Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottombar_from_bottom);
        imageAvatarBottomBg.startAnimation(bottomBarAnim);

        Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down_from_top);
        imageAvatarBg.startAnimation(bgAnim);

        tvAvatarTitle.setVisibility(View.INVISIBLE);
        selectAvatarLayout.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayoutAvatar.setVisibility(View.INVISIBLE);
            }
        }, ANIM_DURATION / 5);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                realLayoutProfileRight.setVisibility(View.VISIBLE);
            }
        }, ANIM_DURATION * 2 / 5);

        // Scroll position and highlights are reset so the panel opens clean the next time.
        scrollAvatarLayout.scrollTo(0, 0);
        // Passing -1 for both indexes removes every highlight, because no row index equals -1.
        updateAvatarLayout(-1, -1);

    }


    // weapon inventory
    private void showWeapon(PlayerWeaponType selectedIndex) {
        // Set first so later slot taps switch slots instead of opening the panel again.
        isShowingWeapon = true;
        Animation leftBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_leftbar_from_left);
        imgProfileLeftBg.startAnimation(leftBarAnim);
        final Animation profileBgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down_from_left);
        imgProfileBg.startAnimation(profileBgAnim);

        final Animation topBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_topbar_from_middle);
        imageWeaponTopBg.startAnimation(topBarAnim);
        final Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottombar_from_middle);
        imageWeaponBottomBg.startAnimation(bottomBarAnim);

        Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up_from_middle);
        imageWeaponBg.startAnimation(bgAnim);

        realLayoutProfileLeft.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayoutWeapon.setVisibility(View.VISIBLE);
            }
        }, ANIM_DURATION / 5);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabWeapon.setVisibility(View.VISIBLE);
                tabSpecialweapon1.setVisibility(View.VISIBLE);
                tabSpecialweapon2.setVisibility(View.VISIBLE);
                weaponGridView.setVisibility(View.VISIBLE);
                weaponDetailLayout.setVisibility(View.VISIBLE);

            }
        }, ANIM_DURATION * 3 / 5);

        // Runs right away, not after the delays, so the grid already holds its items when it
        // becomes visible.
        setWeaponTab(selectedIndex);
    }

    /**
     * Closes the weapon panel like dismissAvatar closes its own, then puts all four slot frames
     * back to their unselected backgrounds; selectedPlayerWeaponIndex keeps its last value.
     */
    private void dismissWeapon() {
        isShowingWeapon = false;
        Animation leftBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_leftbar_from_right);
        imgProfileLeftBg.startAnimation(leftBarAnim);
        Animation profileBgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up_from_right);
        imgProfileBg.startAnimation(profileBgAnim);

        Animation topBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_topbar_from_top);
        imageWeaponTopBg.startAnimation(topBarAnim);
        Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottombar_from_bottom);
        imageWeaponBottomBg.startAnimation(bottomBarAnim);

        Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_down_from_top);
        imageWeaponBg.startAnimation(bgAnim);

        tabWeapon.setVisibility(View.INVISIBLE);
        tabSpecialweapon1.setVisibility(View.INVISIBLE);
        tabSpecialweapon2.setVisibility(View.INVISIBLE);
        weaponGridView.setVisibility(View.INVISIBLE);
        weaponDetailLayout.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayoutWeapon.setVisibility(View.INVISIBLE);
            }
        }, ANIM_DURATION / 5);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                realLayoutProfileLeft.setVisibility(View.VISIBLE);
            }
        }, ANIM_DURATION * 2 / 5);

        weaponBtnFrameLayout.setBackgroundResource(R.drawable.btn_weapon_base);
        specialBtn1FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
        specialBtn2FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
        specialBtn3FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
    }

    /**
     * Marks the chosen slot frame and tab as selected and loads the matching list with the
     * equipped weapon preselected. Special slots look for the equipped item first in the special
     * weapon list and then in the consumable list, choosing the tab to match.
     */
    private void setWeaponTab(PlayerWeaponType selectedIndex) {
        selectedPlayerWeaponIndex = selectedIndex;

        if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_STANDARD) {

            weaponBtnFrameLayout.setBackgroundResource(R.drawable.btn_weapon_base_on);
            specialBtn1FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
            specialBtn2FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
            specialBtn3FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);

            tabWeapon.setBackgroundResource(R.drawable.btn_tab_equipment_primary_on);
            tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
            tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster);

            // Primary slot: lists all weapons and preselects the equipped one, or -1 when the slot
            // is empty.
            currentWeaponType = REVPlayer.WeaponType.PRIMARY_WEAPON;
            List<Weapon> weaponList = WeaponManager.getInstance().getWeaponList();
            int selectedWeaponIndex = REVPlayer.getInstance().getStandardWeapon() == null ? -1 : checkWeaponIndex(weaponList, REVPlayer.getInstance().getStandardWeapon());
            listAdapter.setItemList(weaponList, selectedPlayerWeaponIndex, currentWeaponType, selectedWeaponIndex);
            listAdapter.notifyDataSetChanged();
            // With no primary weapon equipped, updateWeaponDesc does nothing, so the detail area
            // keeps what it showed before.
            updateWeaponDesc(REVPlayer.getInstance().getStandardWeapon());
        }
        else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_1) {
            weaponBtnFrameLayout.setBackgroundResource(R.drawable.btn_weapon_base);
            specialBtn1FrameLayout.setBackgroundResource(R.drawable.btn_booster_base_on);
            specialBtn2FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
            specialBtn3FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);

            tabWeapon.setBackgroundResource(R.drawable.btn_tab_equipment_primary);
            // An equipped item found in the special weapon list selects the special tab; otherwise
            // the consumable list is searched and the booster tab selected, and if it is missing
            // there too the index is -1.
            if (REVPlayer.getInstance().getSpecialWeapon1() != null) {
                List<Weapon> weaponList = WeaponManager.getInstance().getSpecialWeaponList();
                int selectedWeaponIndex = checkWeaponIndex(weaponList, REVPlayer.getInstance().getSpecialWeapon1());
                if(selectedWeaponIndex >= 0){
                    currentWeaponType = REVPlayer.WeaponType.SPECIAL_WEAPON;
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
                }else{
                    weaponList = WeaponManager.getInstance().getConsumableList();
                    selectedWeaponIndex = checkWeaponIndex(weaponList, REVPlayer.getInstance().getSpecialWeapon1());
                    currentWeaponType = REVPlayer.WeaponType.BOOSTER;
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
                }
                listAdapter.setItemList(weaponList, selectedPlayerWeaponIndex, currentWeaponType, selectedWeaponIndex);
                listAdapter.notifyDataSetChanged();
                updateWeaponDesc(REVPlayer.getInstance().getSpecialWeapon1());
            } else {
                // An empty slot shows the special weapon list with nothing selected.
                clickEmptyWeapon();
            }
        }
        else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_2) {
            weaponBtnFrameLayout.setBackgroundResource(R.drawable.btn_weapon_base);
            specialBtn1FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
            specialBtn2FrameLayout.setBackgroundResource(R.drawable.btn_booster_base_on);
            specialBtn3FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);

            // These tab backgrounds are replaced just below when the slot holds an item, and again
            // in clickEmptyWeapon when it is empty.
            tabWeapon.setBackgroundResource(R.drawable.btn_tab_equipment_primary);
            tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
            tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);

            if (REVPlayer.getInstance().getSpecialWeapon2() != null) {
                List<Weapon> weaponList = WeaponManager.getInstance().getSpecialWeaponList();
                int selectedWeaponIndex = checkWeaponIndex(weaponList, REVPlayer.getInstance().getSpecialWeapon2());
                if(selectedWeaponIndex >= 0){
                    currentWeaponType = REVPlayer.WeaponType.SPECIAL_WEAPON;
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
                }else{
                    weaponList = WeaponManager.getInstance().getConsumableList();
                    selectedWeaponIndex = checkWeaponIndex(weaponList, REVPlayer.getInstance().getSpecialWeapon2());
                    currentWeaponType = REVPlayer.WeaponType.BOOSTER;
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
                }
                listAdapter.setItemList(weaponList, selectedPlayerWeaponIndex, currentWeaponType, selectedWeaponIndex);
                listAdapter.notifyDataSetChanged();
                updateWeaponDesc(REVPlayer.getInstance().getSpecialWeapon2());
            } else {
                clickEmptyWeapon();
            }
        }
        else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_3) {
            weaponBtnFrameLayout.setBackgroundResource(R.drawable.btn_weapon_base);
            specialBtn1FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
            specialBtn2FrameLayout.setBackgroundResource(R.drawable.btn_booster_base);
            specialBtn3FrameLayout.setBackgroundResource(R.drawable.btn_booster_base_on);

            tabWeapon.setBackgroundResource(R.drawable.btn_tab_equipment_primary);
            tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
            tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster);

            if (REVPlayer.getInstance().getSpecialWeapon3() != null) {
                List<Weapon> weaponList = WeaponManager.getInstance().getSpecialWeaponList();
                int selectedWeaponIndex = checkWeaponIndex(weaponList, REVPlayer.getInstance().getSpecialWeapon3());
                if(selectedWeaponIndex >= 0){
                    currentWeaponType = REVPlayer.WeaponType.SPECIAL_WEAPON;
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
                }else{
                    weaponList = WeaponManager.getInstance().getConsumableList();
                    selectedWeaponIndex = checkWeaponIndex(weaponList, REVPlayer.getInstance().getSpecialWeapon3());
                    currentWeaponType = REVPlayer.WeaponType.BOOSTER;
                    tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
                    tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
                }
                listAdapter.setItemList(weaponList, selectedPlayerWeaponIndex, currentWeaponType, selectedWeaponIndex);
                listAdapter.notifyDataSetChanged();
                updateWeaponDesc(REVPlayer.getInstance().getSpecialWeapon3());
            } else {
                clickEmptyWeapon();
            }
        }
    }

    /**
     * Shows the special weapon list on the special tab with no item selected; the slot frames and
     * the weapon details stay as they were.
     */
    private void clickEmptyWeapon () {
        currentWeaponType = REVPlayer.WeaponType.SPECIAL_WEAPON;
        tabSpecialweapon1.setBackgroundResource(R.drawable.btn_tab_equipment_booster_on);
        tabSpecialweapon2.setBackgroundResource(R.drawable.btn_tab_equipment_booster);
        List<Weapon> weaponList = WeaponManager.getInstance().getSpecialWeaponList();
        listAdapter.setItemList(weaponList, selectedPlayerWeaponIndex, currentWeaponType, -1);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the position of the first list entry whose UUID equals the given weapon's, or -1
     * when the list is null, empty or has no match. The weapon must not be null, since its UUID is
     * read on each pass; every caller checks for null first.
     */
    private int checkWeaponIndex (List<Weapon> weaponList, Weapon runningWeapon) {
        int index = -1;
        if (weaponList != null && weaponList.size() > 0) {
            for (int i = 0; i < weaponList.size(); i++) {
                Weapon checkWeapon = weaponList.get(i);
                if (runningWeapon.getUuid().equals(checkWeapon.getUuid())) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Fills the detail area with the weapon's localized name and description and animates the
     * three stat bars; a null weapon leaves everything unchanged.
     */
    public void updateWeaponDesc(Weapon weapon) {
        if (weapon != null) {
            TextView txtWeaponName = (TextView) view.findViewById(R.id.menu_weapon_name);
            txtWeaponName.setText(LocaleLoader.getInstance().getWeaponAILanguage(weapon.getName()));

            TextView txtWeaponDesc = (TextView) view.findViewById(R.id.menu_weapon_desc);
            // Makes the description scroll inside its TextView; the scrollTo right after the new
            // text starts each weapon's description at the top.
            txtWeaponDesc.setMovementMethod(new ScrollingMovementMethod());

            txtWeaponDesc.setText(LocaleLoader.getInstance().getWeaponAILanguage(weapon.getDescriptions()));
            txtWeaponDesc.scrollTo(0, 0);

            CustomImageView weaponDamgeBar = (CustomImageView) view.findViewById(R.id.menu_weapon_damage_bar_fill);
            CustomImageView weaponFireBar = (CustomImageView) view.findViewById(R.id.menu_weapon_fire_bar_fill);
            CustomImageView weaponClipBar = (CustomImageView) view.findViewById(R.id.menu_weapon_clip_bar_fill);

            fillBarAnimation(weaponDamgeBar, weapon.getAttackAttribute());
            fillBarAnimation(weaponFireBar, weapon.getFireRateAttribute());
            fillBarAnimation(weaponClipBar, weapon.getClipSizeAttribute());
        }
    }

    /**
     * Animates a stat bar's contentWidth from its current value to power times the width of the
     * clip bar background, over 500 ms. For example a 300 px background and power 0.6 give 180 px.
     * All three bars measure against that one background.
     */
    private void fillBarAnimation(CustomImageView imageView, double power) {
        ImageView weaponClipBg = (ImageView) view.findViewById(R.id.menu_weapon_clip_bar);

        // getWidth gives 0 until the background has been laid out, and then every bar fills to 0.
        int width = weaponClipBg.getWidth();
        // The cast cuts off the fraction, so 300 * 0.55 = 165.0 gives 165 and 301 * 0.5 = 150.5
        // gives 150.
        int targetContentWidth = (int) (width * power);

        // Given only an end value, ObjectAnimator reads the start value through the property's
        // getter, so CustomImageView needs both a getter and a setter for contentWidth.
        ObjectAnimator animation = ObjectAnimator.ofInt(imageView, "contentWidth", targetContentWidth);
        animation.setDuration(ANIM_DURATION);
        animation.start();
    }

    //---------------------------------------------------------------------------------------------------------------
    // AVATAR STUFF
    private void updateAvatarImage() {
        String aijsonFile = Settings.getString(getFragmentActivity(), "currentAvatar") + ".json";
        for (int i = 0; i < AIPlayerManager.getInstance().getAIPlayerList().size(); i++) {
            AIPlayer aiPlayer = (AIPlayer) AIPlayerManager.getInstance().getAIPlayerList().get(i);
            if (aiPlayer.getJsonFile() != null) {
                if (aiPlayer.getJsonFile().equals(aijsonFile)) {
                    String imageCampaign = aiPlayer.getImagePlayerBadge();
                    int resId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), imageCampaign, "drawable");
                    // A resource id of -1 from REVConfig leaves the button's background as it was.
                    if (resId != -1) {
                        avatarBtn.setBackgroundResource(resId);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes the highlight from every clan row and then highlights playerIndex in the row at
     * clanIndex; a clanIndex matching no row only removes highlights.
     */
    private void updateAvatarLayout(int clanIndex, int playerIndex) {
        if (selectAvatarLayout != null && selectAvatarLayout.getChildCount() > 0) {
            for (int idx = 0; idx < selectAvatarLayout.getChildCount(); idx++) {
                View v = selectAvatarLayout.getChildAt(idx);
                if (v instanceof AvatarSelectionLayout) {
                    AvatarSelectionLayout clanLayout = (AvatarSelectionLayout)v;
                    clanLayout.resetBackgroundImage();
                    // Rows are matched by their child position, which equals the clan index
                    // because initAvatarLayout adds them in clan order.
                    if (idx == clanIndex) {
                        clanLayout.highlightAvatar(playerIndex);
                    }
                }
            }
        }
    }

    /**
     * Saves the chosen avatar under "currentAvatar", sends its driver ID to the first connected
     * REV robot if one exists, then refreshes the avatar button from the saved setting.
     */
    private void setRevAvatar(AIPlayer aiPlayer) {
        Settings.setString(getFragmentActivity(), "currentAvatar", aiPlayer.getJsonFilename());
        if (REVRobotFinder.getInstance().firstConnectedREV() != null) {
            REVRobotFinder.getInstance().firstConnectedREV().setAvatarIconBroadcastDriverID(aiPlayer.getDriverID());
        }

        updateAvatarImage();
    }

    @Override
    public void selectedAvatar(int clanIndex, int playerIndex) {
        // Treats each clan as holding six entries of aiPlayerList, so clan 1, player 2 gives index
        // 1 * 6 + 2 = 8. The result matches the list only when every earlier clan added exactly
        // six available drivers.
        int index = clanIndex * 6 + playerIndex;
        // An index beyond the list, including any pick while the list is empty, is ignored.
        if (aiPlayerList != null && aiPlayerList.size() > index) {
            AIPlayer aiPlayer = aiPlayerList.get(index);
            // Builds the unlock key the same way initAvatarLayout does, so both checks agree on
            // which avatars are unlocked.
            String aijsonFilePrefix = aiPlayer.getJsonFile().toLowerCase(Locale.ENGLISH);
            if (aijsonFilePrefix.indexOf(".") > 0) {
                aijsonFilePrefix = aijsonFilePrefix.substring(0, aijsonFilePrefix.indexOf("."));
            }
            boolean isUnlock = ItemsManager.getInstance().isAIUnlocked(aijsonFilePrefix);
            // A locked avatar changes neither the highlight nor the saved avatar.
            if (isUnlock) {
                updateAvatarLayout(clanIndex, playerIndex);
                setRevAvatar(aiPlayer);
            }
        }
    }
}
