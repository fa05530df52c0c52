/*
 * Drives a weapon loadout screen: three tab buttons choose which WeaponManager list (weapons,
 * special weapons or consumables) is shown as icons in two rows, and four slot buttons choose
 * which player slot (standard or special 1 to 3) receives a clicked icon. The field
 * currentWeaponType tracks the tab and selectedPlayerWeaponIndex tracks the slot.
 * weaponTypeOnClickAction rebuilds the rows for the tab through updateWeaponIcon, and
 * setSelectedWeaponIconRing then rings the icon of the weapon already in the slot. Clicking an
 * unlocked icon either unloads it, when the selected special slot already holds it, or equips it
 * through equipPlayerWeapon, which writes the choice to the REVPlayer singleton and saves it with
 * Settings. updateWeaponDesc fills the name, the description and three animated stat bars, while
 * onPause unloads the icon images and onResume rebuilds the rows.
 */
package com.cyvetro.rev.fragments;

import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.rev.R;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.utils.ChangeWeaponAction;
import com.cyvetro.rev.utils.CustomImageView;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.ImageUtils;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;
import com.cyvetro.rev.utils.WeaponIconFrameLayout;
import com.cyvetro.rev.weapon.Weapon;
import com.cyvetro.rev.weapon.WeaponManager;

import java.util.List;

/**
 * Shown in the R.id.view_id_sub_overlay3 container: both close paths tell the listener and then
 * remove the fragment from that container.
 */
public class MenuWeaponFragment extends BaseViewFragment {

    /**
     * Tabs of the screen, each tied to one WeaponManager list: PRIMARY_WEAPON to getWeaponList,
     * SPECIAL_WEAPON to getSpecialWeaponList and BOOSTER to getConsumableList.
     */
    private enum WeaponType{
        PRIMARY_WEAPON,
        SPECIAL_WEAPON,
        BOOSTER
    }
    /**
     * Tab being shown. weaponTypeOnClickAction, equipPlayerWeapon and setSelectedWeaponIconRing
     * all branch on this field, so callers set it before calling them.
     */
    private WeaponType currentWeaponType = WeaponType.PRIMARY_WEAPON;
    /**
     * Player loadout slots. An icon click equips into whichever slot is selected, and special
     * weapons and consumables share the three special slots.
     */
    private enum PlayerWeaponType{
        WEAPON_STANDARD,
        WEAPON_SPECIAL_1,
        WEAPON_SPECIAL_2,
        WEAPON_SPECIAL_3
    }
    /**
     * Slot that receives the next equip. Opening the primary tab forces it to WEAPON_STANDARD.
     * Opening the special or booster tab moves it from WEAPON_STANDARD to WEAPON_SPECIAL_1 and
     * keeps any special slot that was already chosen.
     */
    private PlayerWeaponType selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_STANDARD;
    /**
     * Tab buttons; setWeaponTypeBtnDisplay gives the shown tab the on background and the other two
     * the off background.
     */
    private DimmableButton primaryWeapon;
    private DimmableButton specialWeapon;
    private DimmableButton boosterWeapon;
    /**
     * Icons per upper row. Icon i goes to the upper row when i < 4 and to the lower row otherwise,
     * and the lower row has no cap: 10 icons give indexes 0-3 above and 4-9 (six icons) below.
     * Lower-row child j is therefore list index j + 4.
     */
    final int MAX_ROW_ICON_NUM = 4;

    LinearLayout weaponIconUpperLayout;
    LinearLayout weaponIconLowerLayout;
    /**
     * Position, in the current tab's list, of the icon clicked last. It is reset to 0 whenever a
     * tab is opened. equipPlayerWeapon reads it to pick the weapon, and setSettingsValue reads it
     * to build the saved value.
     */
    private int selectWeaponIconIndex;

    /**
     * Slot buttons. Their backgrounds show the equipped weapon's icon, and their alpha (1.0 when
     * selected, 0.3 otherwise) marks the selected slot.
     */
    private DimmableButton specialBtn1;
    private DimmableButton specialBtn2;
    private DimmableButton specialBtn3;
    private DimmableButton standardBtn;

    /**
     * Root view obtained from the base class in onCreateView; every findViewById lookup in this
     * class goes through it.
     */
    View view;
    /**
     * Length in milliseconds of each stat bar fill animation.
     */
    private static final int ANIM_DURATION = 500;

    /**
     * Notified when the screen closes. It may stay null, so both close paths check it first.
     */
    private MenuWeaponFragmentListener menuWeaponFragmentListener;

    public interface MenuWeaponFragmentListener {
        void exitMenuWeaponFragment();
    }

    /**
     * Passes the layout id to BaseViewFragment; onCreateView takes its root view from the base
     * class's onCreateView.
     */
    public MenuWeaponFragment(){
        super(R.layout.fragment_menu_weapon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);

        // Returning true consumes every touch on the root, so touches don't pass through to views
        // beneath this overlay. Calling performClick on release keeps click handling in place for
        // a view that has a touch listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
                return true;
            }
        });

        primaryWeapon = (DimmableButton)view.findViewById(R.id.menu_weapon_primary);
        specialWeapon = (DimmableButton)view.findViewById(R.id.menu_weapon_special);
        boosterWeapon = (DimmableButton)view.findViewById(R.id.menu_weapon_booster);

        specialBtn1 = (DimmableButton)view.findViewById(R.id.menu_mycar_special1_btn);
        specialBtn2 = (DimmableButton)view.findViewById(R.id.menu_mycar_special2_btn);
        specialBtn3 = (DimmableButton)view.findViewById(R.id.menu_mycar_special3_btn);
        standardBtn = (DimmableButton)view.findViewById(R.id.menu_mycar_standard_btn);

        // Starts with the standard slot highlighted, to match the initial WEAPON_STANDARD
        // selection.
        specialBtn1.setAlpha(0.3f);
        specialBtn2.setAlpha(0.3f);
        specialBtn3.setAlpha(0.3f);
        standardBtn.setAlpha(1.0f);


        // Upper and lower icon rows, which updateWeaponIcon fills and onPause empties.
        weaponIconUpperLayout = (LinearLayout)view.findViewById(R.id.menu_weapon_icon_layout_1);
        weaponIconLowerLayout = (LinearLayout)view.findViewById(R.id.menu_weapon_icon_layout_2);

        DimmableButton btnClose = (DimmableButton)view.findViewById(R.id.btn_close_weapon);
        // Close button: notifies the listener, plays the sound, then removes this fragment from
        // its overlay container. The back key handler in onResume does the same without the sound.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuWeaponFragmentListener != null)
                    menuWeaponFragmentListener.exitMenuWeaponFragment();
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
                FragmentHelper.removeFragment(getFragmentManager(), R.id.view_id_sub_overlay3);
            }
        });
        // Primary list, the one shown first; the delayed task below reads this same list.
        final List<Weapon> weaponList = WeaponManager.getInstance().getWeaponList();
        // Update the weapon description after a short delay.
        Handler handler = new Handler();
        // Runs 200 ms later on this thread's looper. getWidth() returns 0 until layout, so a bar
        // animation started before layout aims at zero width; this later call lets the bars reach
        // their real length if layout has finished by then. An empty list shows nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(weaponList.size() > 0) {
                    Weapon standardWeapon = REVPlayer.getInstance().getStandardWeapon();
                    // Example: if the standard weapon is at index 5, item 5 is shown. If it is
                    // unset or not found, the index is -1 and the code falls back to
                    // selectWeaponIconIndex, which is 0 on a fresh screen.
                    int standardIdx = standardWeapon != null ? checkWeaponIndex(weaponList, standardWeapon) : -1;
                    updateWeaponDesc(weaponList.get(standardIdx >= 0 ? standardIdx : selectWeaponIconIndex));
                }
            }
        }, 200L);

        // Order matters here: the icons must exist before setSelectedWeaponIconRing looks them up
        // by row position, and the tab and slot listeners are wired before any later click uses
        // them.
        updateWeaponIcon(weaponList);
        setWeaponTypeBtn();
        setPlayerWeapon();
        // Puts each equipped weapon's icon on its slot button.
        initPlayerWeapon();
        setSelectedWeaponIconRing();
        return view;
    }

    @Override
    public void onResume() {
        // The rebuild below goes through weaponTypeOnClickAction. That call resets
        // selectWeaponIconIndex to 0 and, on the primary tab, puts the selection back on the
        // standard slot.
        super.onResume();
        // Rows emptied in onPause are rebuilt for the current tab.
        if(weaponIconUpperLayout.getChildCount() == 0)
            weaponTypeOnClickAction(currentWeaponType);
        // The root must hold focus, in touch mode as well, for the key listener below to receive
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts only on release, so a single back tap closes the screen once. Other keys
                // return false and are passed on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if(menuWeaponFragmentListener != null)
                        menuWeaponFragmentListener.exitMenuWeaponFragment();
                    FragmentHelper.removeFragment(getFragmentManager(), R.id.view_id_sub_overlay3);
                    return true;
                }
                return false;
            }
        } );
    }

    @Override
    public void onPause() {
        // Releases each icon's image before its view is removed. Emptying the upper row is what
        // onResume checks to decide on a rebuild.
        for(int i = 0; i < weaponIconUpperLayout.getChildCount(); i++){
            View childView = weaponIconUpperLayout.getChildAt(i);
            if(childView instanceof WeaponIconFrameLayout){
                ImageUtils.unloadImageView(((WeaponIconFrameLayout)childView).getIconImg());
            }
        }
        for(int i = 0; i < weaponIconLowerLayout.getChildCount(); i++){
            View childView = weaponIconLowerLayout.getChildAt(i);
            if(childView instanceof WeaponIconFrameLayout){
                ImageUtils.unloadImageView(((WeaponIconFrameLayout)childView).getIconImg());
            }
        }
        weaponIconUpperLayout.removeAllViews();
        weaponIconLowerLayout.removeAllViews();
        super.onPause();
    }

    /**
     * Wires the three tab buttons. Each one sets currentWeaponType first, because
     * weaponTypeOnClickAction branches on that field and not on its argument.
     */
    public void setWeaponTypeBtn(){
        primaryWeapon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentWeaponType = WeaponType.PRIMARY_WEAPON;
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                weaponTypeOnClickAction(currentWeaponType);
            }
        });
        specialWeapon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentWeaponType = WeaponType.SPECIAL_WEAPON;
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                weaponTypeOnClickAction(currentWeaponType);
            }
        });
        boosterWeapon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentWeaponType = WeaponType.BOOSTER;
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                weaponTypeOnClickAction(currentWeaponType);
            }
        });
    }

    /**
     * Shows a tab: highlights its button, resets selectWeaponIconIndex to 0, rebuilds the rows
     * from the tab's list, adjusts the selected slot, then rings the slot's current weapon. The
     * primary tab always forces the standard slot. The other two tabs only move a standard
     * selection to special slot 1, so switching between the special and booster tabs keeps the
     * special slot already chosen.
     */
    private void weaponTypeOnClickAction(WeaponType type){
        if(currentWeaponType == WeaponType.PRIMARY_WEAPON){
            setWeaponTypeBtnDisplay();
            selectWeaponIconIndex = 0;

            List<Weapon> weaponList = WeaponManager.getInstance().getWeaponList();
            int plusPosNum = weaponList.size();

            updateWeaponIcon(weaponList);

            selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_STANDARD;
            setPlayerBtnDisplay();
            setSelectedWeaponIconRing();
        }
        else if(currentWeaponType == WeaponType.SPECIAL_WEAPON){
            setWeaponTypeBtnDisplay();
            selectWeaponIconIndex = 0;
            int plusPosNum;
            List<Weapon> weaponList = WeaponManager.getInstance().getSpecialWeaponList();
            plusPosNum = weaponList.size();

            updateWeaponIcon(weaponList);

            // equipPlayerWeapon equips items from this tab only into special slots, so a standard
            // selection moves to special slot 1 and the slot highlights are updated.
            if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_STANDARD) {
                selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_SPECIAL_1;
                setPlayerBtnDisplay();
            }
            setSelectedWeaponIconRing();
        }
        else if(currentWeaponType == WeaponType.BOOSTER) {
            setWeaponTypeBtnDisplay();
            selectWeaponIconIndex = 0;
            List<Weapon> weaponList = WeaponManager.getInstance().getConsumableList();
            int plusPosNum = weaponList.size();

            updateWeaponIcon(weaponList);

            if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_STANDARD) {
                selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_SPECIAL_1;
                setPlayerBtnDisplay();
            }
            setSelectedWeaponIconRing();
        }
    }

    /**
     * Rebuilds both icon rows from weaponList. It unloads and removes the old icons, then adds one
     * WeaponIconFrameLayout per weapon in list order, so each child's position maps back to a list
     * index. An empty list leaves both rows empty. The icon is sized at 70 dp and the lock image
     * at 50 dp, each multiplied by Settings.scaleRatio before conversion to pixels.
     */
    public void updateWeaponIcon(final List<Weapon> weaponList){
        final int weaponBtnW = (int) (REVConfig.getInstance().pxFromDp(getFragmentActivity(), Settings.scaleRatio * 70.0f));
        final int weaponLockImgWH = (int) (REVConfig.getInstance().pxFromDp(getFragmentActivity(), Settings.scaleRatio * 50.0f));

        // Old icons are unloaded here as well as in onPause, because a tab switch rebuilds the
        // rows without a pause.
        for(int i = 0; i < weaponIconUpperLayout.getChildCount(); i++){
            View childView = weaponIconUpperLayout.getChildAt(i);
            if(childView instanceof WeaponIconFrameLayout){
                ImageUtils.unloadImageView(((WeaponIconFrameLayout)childView).getIconImg());
            }
        }
        for(int i = 0; i < weaponIconLowerLayout.getChildCount(); i++){
            View childView = weaponIconLowerLayout.getChildAt(i);
            if(childView instanceof WeaponIconFrameLayout){
                ImageUtils.unloadImageView(((WeaponIconFrameLayout)childView).getIconImg());
            }
        }

        weaponIconUpperLayout.removeAllViews();
        weaponIconLowerLayout.removeAllViews();

        for (int i = 0; i < weaponList.size(); i++) {
            final int index = i;
            final Weapon weapon = weaponList.get(i);
            final WeaponIconFrameLayout iconWeaponBtn = new WeaponIconFrameLayout(getFragmentActivity());
            iconWeaponBtn.setLayoutParams(new RelativeLayout.LayoutParams(weaponBtnW, weaponBtnW));

            // Locked and unlocked icons load the same image. A locked icon is disabled, drawn at
            // half opacity and shows the lock image. A disabled view doesn't turn taps into
            // clicks, so only unlocked icons reach the listener below.
            if(ItemsManager.getInstance().isWeaponUnlocked(weapon.getUuid())){
                int resId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), weapon.getIconOnImg(),"","drawable");
                BitmapDrawable iconBackDrawable = ImageUtils.createBitmapDrawableWithoutCache(getFragmentActivity(), resId);
                iconWeaponBtn.getIconImg().setBackground(iconBackDrawable);

                iconWeaponBtn.setClickable(true);
                iconWeaponBtn.setFocusable(true);
                iconWeaponBtn.setEnabled(true);
                iconWeaponBtn.getIconImg().setAlpha(1.0f);
                iconWeaponBtn.getIconLockedImg().setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)iconWeaponBtn.getIconLockedImg().getLayoutParams();
                param.width = weaponLockImgWH;
                param.height = weaponLockImgWH;
                iconWeaponBtn.getIconLockedImg().setLayoutParams(param);
            }
            else{
                int resId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), weapon.getIconOnImg(),"","drawable");
                BitmapDrawable iconBackDrawable = ImageUtils.createBitmapDrawableWithoutCache(getFragmentActivity(), resId);
                iconWeaponBtn.getIconImg().setBackground(iconBackDrawable);

                iconWeaponBtn.setClickable(false);
                iconWeaponBtn.setFocusable(false);
                iconWeaponBtn.setEnabled(false);
                iconWeaponBtn.getIconImg().setAlpha(0.5f);
                iconWeaponBtn.getIconLockedImg().setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)iconWeaponBtn.getIconLockedImg().getLayoutParams();
                param.width = weaponLockImgWH;
                param.height = weaponLockImgWH;
                iconWeaponBtn.getIconLockedImg().setLayoutParams(param);
            }

            // Each listener captures this icon's index and weapon. A click on the special weapon
            // that already sits in the selected special slot unloads that slot, so the click acts
            // as a toggle. Any other click rings this icon, clears the ring on every other icon,
            // shows the weapon's details and equips it.
            iconWeaponBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean unloadSpectialWeapon = false;
                    // Unload path: records an UNLOAD_WEAPON action, empties the slot, removes the
                    // slot button's background (resource 0) and clears its saved setting. Only the
                    // selected slot is compared, and the standard slot is never unloaded here.
                    if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_1) {
                        if(REVPlayer.getInstance().getSpecialWeapon1() != null && REVPlayer.getInstance().getSpecialWeapon1().getUuid().equals(weapon.getUuid())) {
                            ChangeWeaponAction action = new ChangeWeaponAction();
                            action.setAction(REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON);
                            REVPlayer.getInstance().setSelectedSpecialWeaponIndex1(action);
                            REVPlayer.getInstance().setSpecialWeapon1(null);
                            specialBtn1.setBackgroundResource(0);
                            Settings.setString(BaseViewFragment.getFragmentActivity(), "SPECIALWEAPON1", "");
                            unloadSpectialWeapon = true;
                        }
                    }
                    else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_2) {
                        if(REVPlayer.getInstance().getSpecialWeapon2() != null && REVPlayer.getInstance().getSpecialWeapon2().getUuid().equals(weapon.getUuid())) {
                            ChangeWeaponAction action = new ChangeWeaponAction();
                            action.setAction(REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON);
                            REVPlayer.getInstance().setSelectedSpecialWeaponIndex2(action);
                            REVPlayer.getInstance().setSpecialWeapon2(null);
                            specialBtn2.setBackgroundResource(0);
                            Settings.setString(BaseViewFragment.getFragmentActivity(), "SPECIALWEAPON2", "");
                            unloadSpectialWeapon = true;
                        }
                    }
                    else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_3) {
                        if(REVPlayer.getInstance().getSpecialWeapon3() != null && REVPlayer.getInstance().getSpecialWeapon3().getUuid().equals(weapon.getUuid())) {
                            ChangeWeaponAction action = new ChangeWeaponAction();
                            action.setAction(REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON);
                            REVPlayer.getInstance().setSelectedSpecialWeaponIndex3(action);
                            REVPlayer.getInstance().setSpecialWeapon3(null);
                            specialBtn3.setBackgroundResource(0);
                            Settings.setString(BaseViewFragment.getFragmentActivity(), "SPECIALWEAPON3", "");
                            unloadSpectialWeapon = true;
                        }
                    }


                    // Equip path. The ring style follows the tab: STANDARD on the primary tab and
                    // SPECIAL on the other two.
                    if(!unloadSpectialWeapon) {
                        if (currentWeaponType == WeaponType.PRIMARY_WEAPON) {
                            iconWeaponBtn.selectIcon(WeaponIconFrameLayout.WeaponIconType.STANDARD);
                        }
                        else {
                            iconWeaponBtn.selectIcon(WeaponIconFrameLayout.WeaponIconType.SPECIAL);
                        }

                        // Upper child i is list index i and lower child i is index i + 4, so both
                        // loops compare each child's list index with the clicked one. The casts
                        // hold because updateWeaponIcon adds only WeaponIconFrameLayout children.
                        for (int i = 0; i < weaponIconUpperLayout.getChildCount(); i++) {
                            if (i != index)
                                ((WeaponIconFrameLayout) weaponIconUpperLayout.getChildAt(i)).deselectIcon();
                        }
                        for (int i = 0; i < weaponIconLowerLayout.getChildCount(); i++) {
                            if ((i + MAX_ROW_ICON_NUM) != index)
                                ((WeaponIconFrameLayout) weaponIconLowerLayout.getChildAt(i)).deselectIcon();
                        }
                        updateWeaponDesc(weapon);
                        // Must be set before equipPlayerWeapon, which reads it to pick the weapon
                        // from the tab's list.
                        selectWeaponIconIndex = index;
                        equipPlayerWeapon();
                    }
                    else {
                        // After an unload only this icon loses its ring; the other icons keep
                        // their state.
                        iconWeaponBtn.deselectIcon();
                    }
                }
            });

            // Example: the fifth weapon (index 4) becomes lower-row child 0.
            if (i >= MAX_ROW_ICON_NUM)
                weaponIconLowerLayout.addView(iconWeaponBtn);
            else
                weaponIconUpperLayout.addView(iconWeaponBtn);
        }
}

    /**
     * Weapon in the selected slot: one of the three special slots, or the standard weapon when the
     * standard slot is selected. It is null for an empty slot.
     */
    private Weapon getSpecialWeapon(){
        if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_1)
            return REVPlayer.getInstance().getSpecialWeapon1();
        else if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_2)
            return REVPlayer.getInstance().getSpecialWeapon2();
        else if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_3)
            return REVPlayer.getInstance().getSpecialWeapon3();
        else
            return REVPlayer.getInstance().getStandardWeapon();
    }
    /**
     * Set ring on the icon of the selected weapon
     */
    public void setSelectedWeaponIconRing(){
        // Looks both rows up again from the root view and stores them back into the fields.
        weaponIconUpperLayout = (LinearLayout)view.findViewById(R.id.menu_weapon_icon_layout_1);
        weaponIconLowerLayout = (LinearLayout)view.findViewById(R.id.menu_weapon_icon_layout_2);

        // Special slot: the weapon is searched in the special list first. A special weapon is
        // ringed only when the booster tab is not shown, and a consumable only when the special
        // tab is not shown, because row positions belong to the list on screen. Example: slot 2
        // holds the consumable at index 5 with the booster tab open, so it is found at 5 in the
        // consumable list and lower-row child 1 is ringed.
        if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_1 ||
                selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_2 ||
                selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_3) {
            if(getSpecialWeapon() != null) {
                int selectSpecialWeaponIdx = -1;
                List<Weapon> specialWeaponList = WeaponManager.getInstance().getSpecialWeaponList();
                selectSpecialWeaponIdx = checkWeaponIndex(specialWeaponList, getSpecialWeapon());
                if (selectSpecialWeaponIdx >= 0) {
                    if(currentWeaponType == WeaponType.BOOSTER)
                        selectSpecialWeaponIdx = -1;
                } else {
                    if(currentWeaponType != WeaponType.SPECIAL_WEAPON) {
                        specialWeaponList = WeaponManager.getInstance().getConsumableList();
                        selectSpecialWeaponIdx = checkWeaponIndex(specialWeaponList, getSpecialWeapon());
                        if(selectSpecialWeaponIdx < 0)
                            selectSpecialWeaponIdx = -1;
                    }
                    else
                        selectSpecialWeaponIdx = -1;
                }
                if (selectSpecialWeaponIdx >= 0) {
                    if(selectSpecialWeaponIdx >= MAX_ROW_ICON_NUM) {
                        WeaponIconFrameLayout selectedIconLayout = (WeaponIconFrameLayout) weaponIconLowerLayout.getChildAt(selectSpecialWeaponIdx - MAX_ROW_ICON_NUM);
                        // getChildAt returns null for a position past the end of the row, and in
                        // that case no icon is ringed.
                        if (selectedIconLayout != null) {
                            selectedIconLayout.selectIcon(WeaponIconFrameLayout.WeaponIconType.SPECIAL);
                        }
                    }
                    else{
                        WeaponIconFrameLayout selectedIconLayout = (WeaponIconFrameLayout) weaponIconUpperLayout.getChildAt(selectSpecialWeaponIdx);
                        if (selectedIconLayout != null) {
                            selectedIconLayout.selectIcon(WeaponIconFrameLayout.WeaponIconType.SPECIAL);
                        }
                    }
                    // specialWeaponList now refers to whichever list produced the index, so the
                    // description matches the ringed icon.
                    updateWeaponDesc(specialWeaponList.get(selectSpecialWeaponIdx));
                }
            }
        }
        // Standard slot: rings the equipped standard weapon in the primary list and shows its
        // details. Nothing happens if no standard weapon is set or it is not in the list. The
        // getChildAt results are used directly, so this branch relies on the rows holding the
        // primary list's icons.
        if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_STANDARD) {
            if(REVPlayer.getInstance().getStandardWeapon() != null) {
                int selectStandardWeaponIdx = -1;
                List<Weapon> weaponList = WeaponManager.getInstance().getWeaponList();
                selectStandardWeaponIdx = checkWeaponIndex(weaponList, REVPlayer.getInstance().getStandardWeapon());
                if (selectStandardWeaponIdx >= 0) {
                    if(selectStandardWeaponIdx >= MAX_ROW_ICON_NUM) {
                        WeaponIconFrameLayout selectLayout = (WeaponIconFrameLayout) (weaponIconLowerLayout.getChildAt(selectStandardWeaponIdx - MAX_ROW_ICON_NUM));
                        selectLayout.selectIcon(WeaponIconFrameLayout.WeaponIconType.STANDARD);
                    }
                    else{
                        WeaponIconFrameLayout selectLayout = (WeaponIconFrameLayout) (weaponIconUpperLayout.getChildAt(selectStandardWeaponIdx));
                        selectLayout.selectIcon(WeaponIconFrameLayout.WeaponIconType.STANDARD);
                    }
                    updateWeaponDesc(REVPlayer.getInstance().getStandardWeapon());
                }
            }
        }
    }

    /**
     * Linear search by UUID. It returns the first index whose weapon has the same UUID as
     * checkWeapon, or -1 if none matches, which is always the case for an empty list. checkWeapon
     * must not be null, because its getUuid() is called.
     */
    private int checkWeaponIndex(List<Weapon> weaponList, Weapon checkWeapon){
        for(int i = 0; i < weaponList.size(); i++){
            Weapon weapon = weaponList.get(i);
            if(checkWeapon.getUuid().equals(weapon.getUuid())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows a weapon's localized name and description and animates the damage, fire rate and clip
     * size bars to its attributes. A null weapon leaves the panel unchanged. The
     * ScrollingMovementMethod lets a long description scroll inside its TextView.
     */
    public void updateWeaponDesc(Weapon weapon){
        if (weapon != null) {
            TextView weaponName = (TextView) view.findViewById(R.id.menu_weapon_name);
            weaponName.setText(LocaleLoader.getInstance().getWeaponAILanguage(weapon.getName()));

            TextView weaponDesc = (TextView) view.findViewById(R.id.menu_weapon_desc);
            weaponDesc.setMovementMethod(new ScrollingMovementMethod());
            weaponDesc.setText(LocaleLoader.getInstance().getWeaponAILanguage(weapon.getDescriptions()));

            // Set bar content respectively according to weapon's attributes.
            CustomImageView damageBarView = (CustomImageView) view.findViewById(R.id.menu_weapon_damage_bar_fill);
            CustomImageView fireBarView = (CustomImageView) view.findViewById(R.id.menu_weapon_fire_bar_fill);
            CustomImageView clipSizeBarView = (CustomImageView) view.findViewById(R.id.menu_weapon_clip_bar_fill);

            fillBarAnimation(damageBarView, weapon.getAttackAttribute());
            fillBarAnimation(fireBarView, weapon.getFireRateAttribute());
            fillBarAnimation(clipSizeBarView, weapon.getClipSizeAttribute());
        }
    }

    /**
     * Animates the bar's contentWidth property from its current value to a fraction of the clip
     * bar background's width. ObjectAnimator reaches that property through a setContentWidth
     * setter on CustomImageView. All three bars use the clip bar's width as their full length: a
     * 200 px background with attribute 0.75 gives a 150 px target over 500 ms, and an attribute of
     * 1 fills the whole width. The parameter hides the field, so this.view refers to the root.
     */
    private void fillBarAnimation(CustomImageView view, double weaponAttribute){
        ImageView clipBarImgView = (ImageView)this.view.findViewById(R.id.menu_weapon_clip_bar);
        int clipBarImgW = clipBarImgView.getWidth();
        ObjectAnimator.ofInt(view, "contentWidth", (int)(clipBarImgW * weaponAttribute)).setDuration(ANIM_DURATION).start();
    }

    /**
     * Wires the four slot buttons. A special slot button selects its slot, then opens the special
     * tab if the slot's weapon is in the special list and the booster tab otherwise; an empty slot
     * opens the special tab. The slot is set first and is not standard, so weaponTypeOnClickAction
     * keeps it and rings the slot's weapon in the rebuilt rows.
     */
    public void setPlayerWeapon(){
        specialBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_SPECIAL_1;
                if(REVPlayer.getInstance().getSpecialWeapon1() != null) {
                    List<Weapon> specialWeaponList = WeaponManager.getInstance().getSpecialWeaponList();
                    int selectSpecialWeaponIdx = checkWeaponIndex(specialWeaponList, REVPlayer.getInstance().getSpecialWeapon1());
                    if (selectSpecialWeaponIdx >= 0) {
                        currentWeaponType = WeaponType.SPECIAL_WEAPON;
                        weaponTypeOnClickAction(currentWeaponType);
                    } else {
                        currentWeaponType = WeaponType.BOOSTER;
                        weaponTypeOnClickAction(currentWeaponType);
                    }
                    setWeaponTypeBtnDisplay();
                    updateWeaponDesc(REVPlayer.getInstance().getSpecialWeapon1());
                }
                else{
                    currentWeaponType = WeaponType.SPECIAL_WEAPON;
                    weaponTypeOnClickAction(currentWeaponType);
                }
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                setPlayerBtnDisplay();
            }
        });
        specialBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_SPECIAL_2;
                if(REVPlayer.getInstance().getSpecialWeapon2() != null) {
                    List<Weapon> specialWeaponList = WeaponManager.getInstance().getSpecialWeaponList();
                    int selectSpecialWeaponIdx = checkWeaponIndex(specialWeaponList, REVPlayer.getInstance().getSpecialWeapon2());
                    if (selectSpecialWeaponIdx >= 0) {
                        currentWeaponType = WeaponType.SPECIAL_WEAPON;
                        weaponTypeOnClickAction(currentWeaponType);
                    } else {
                        currentWeaponType = WeaponType.BOOSTER;
                        weaponTypeOnClickAction(currentWeaponType);
                    }
                    setWeaponTypeBtnDisplay();
                    updateWeaponDesc(REVPlayer.getInstance().getSpecialWeapon2());
                }
                else{
                    currentWeaponType = WeaponType.SPECIAL_WEAPON;
                    weaponTypeOnClickAction(currentWeaponType);
                }
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                setPlayerBtnDisplay();
            }
        });
        specialBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_SPECIAL_3;
                if(REVPlayer.getInstance().getSpecialWeapon3() != null) {
                    List<Weapon> specialWeaponList = WeaponManager.getInstance().getSpecialWeaponList();
                    int selectSpecialWeaponIdx = checkWeaponIndex(specialWeaponList, REVPlayer.getInstance().getSpecialWeapon3());
                    if (selectSpecialWeaponIdx >= 0) {
                        currentWeaponType = WeaponType.SPECIAL_WEAPON;
                        weaponTypeOnClickAction(currentWeaponType);
                    } else {
                        currentWeaponType = WeaponType.BOOSTER;
                        weaponTypeOnClickAction(currentWeaponType);
                    }
                    setWeaponTypeBtnDisplay();
                    updateWeaponDesc(REVPlayer.getInstance().getSpecialWeapon3());
                }
                else{
                    currentWeaponType = WeaponType.SPECIAL_WEAPON;
                    weaponTypeOnClickAction(currentWeaponType);
                }
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                setPlayerBtnDisplay();
            }
        });
        // Opening the primary tab also forces the standard slot. If no standard weapon is set,
        // updateWeaponDesc leaves the panel as it was.
        standardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlayerWeaponIndex = PlayerWeaponType.WEAPON_STANDARD;
                currentWeaponType = WeaponType.PRIMARY_WEAPON;
                weaponTypeOnClickAction(currentWeaponType);
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                setPlayerBtnDisplay();
                updateWeaponDesc(REVPlayer.getInstance().getStandardWeapon());
            }
        });
    }


    private void setWeaponTypeBtnDisplay(){
        if (currentWeaponType == WeaponType.BOOSTER) {
            primaryWeapon.setBackgroundResource(R.drawable.btn_menu_generic_off);
            specialWeapon.setBackgroundResource(R.drawable.btn_menu_generic_off);
            boosterWeapon.setBackgroundResource(R.drawable.btn_menu_generic_on);
        }
        else if (currentWeaponType == WeaponType.SPECIAL_WEAPON) {
            primaryWeapon.setBackgroundResource(R.drawable.btn_menu_generic_off);
            specialWeapon.setBackgroundResource(R.drawable.btn_menu_generic_on);
            boosterWeapon.setBackgroundResource(R.drawable.btn_menu_generic_off);
        }
        else if (currentWeaponType == WeaponType.PRIMARY_WEAPON) {
            primaryWeapon.setBackgroundResource(R.drawable.btn_menu_generic_on);
            specialWeapon.setBackgroundResource(R.drawable.btn_menu_generic_off);
            boosterWeapon.setBackgroundResource(R.drawable.btn_menu_generic_off);
        }
    }

    /**
     * Gives the selected slot's button full opacity and the other three 0.3.
     */
    private void setPlayerBtnDisplay(){
        if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_STANDARD) {
            specialBtn1.setAlpha(0.3f);
            specialBtn2.setAlpha(0.3f);
            specialBtn3.setAlpha(0.3f);
            standardBtn.setAlpha(1.0f);
        }
        else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_3) {
            specialBtn1.setAlpha(0.3f);
            specialBtn2.setAlpha(0.3f);
            specialBtn3.setAlpha(1.0f);
            standardBtn.setAlpha(0.3f);
        }
        else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_2) {
            specialBtn1.setAlpha(0.3f);
            specialBtn2.setAlpha(1.0f);
            specialBtn3.setAlpha(0.3f);
            standardBtn.setAlpha(0.3f);
        }
        else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_1) {
            specialBtn1.setAlpha(1.0f);
            specialBtn2.setAlpha(0.3f);
            specialBtn3.setAlpha(0.3f);
            standardBtn.setAlpha(0.3f);
        }
    }


    /**
     * Equips the weapon at selectWeaponIconIndex in the current tab's list into the selected slot;
     * an index past the end of the list does nothing. Special and booster items first go through
     * checkExistingEquipedSpecialWeapon, so moving a weapon between slots doesn't leave it in
     * both. Example: with slot 2 selected, clicking the weapon held by slot 1 clears slot 1 and
     * then fills slot 2.
     */
    public void equipPlayerWeapon() {
        List<Weapon> weaponList;
        if(currentWeaponType == WeaponType.SPECIAL_WEAPON || currentWeaponType == WeaponType.BOOSTER) {
            if (currentWeaponType == WeaponType.SPECIAL_WEAPON) {
                weaponList = WeaponManager.getInstance().getSpecialWeaponList();
            } else if (currentWeaponType == WeaponType.BOOSTER) {
                weaponList = WeaponManager.getInstance().getConsumableList();
            } else {
                weaponList = null; // This statement should never happen
            }
            if (selectWeaponIconIndex < weaponList.size()) {
                Weapon selectedWeapon = weaponList.get(selectWeaponIconIndex);

                // Runs before the new assignment. Run afterwards, it could find the weapon in the
                // slot just filled and clear it again. Its boolean result is not used here.
                checkExistingEquipedSpecialWeapon(selectedWeapon);
                if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_1) {
                    specialBtn1.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), selectedWeapon.getIconOnImg(), "drawable"));
                    // The ChangeWeaponAction records a CHANGE_WEAPON with the weapon for
                    // REVPlayer, alongside the direct slot assignment below.
                    ChangeWeaponAction action = new ChangeWeaponAction();
                    action.setAction(REVPlayer.ChangeWeaponActionType.CHANGE_WEAPON);
                    action.setWeapon(selectedWeapon);
                    REVPlayer.getInstance().setSelectedSpecialWeaponIndex1(action);
                    REVPlayer.getInstance().setSpecialWeapon1(selectedWeapon);
                    SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                    // Saves the tab and the icon position; for example, icon 2 on the booster tab
                    // is saved as "1_2".
                    Settings.setString(getFragmentActivity(), "SPECIALWEAPON1",setSettingsValue(currentWeaponType));
                } else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_2) {
                    specialBtn2.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), selectedWeapon.getIconOnImg(), "drawable"));
                    ChangeWeaponAction action = new ChangeWeaponAction();
                    action.setAction(REVPlayer.ChangeWeaponActionType.CHANGE_WEAPON);
                    action.setWeapon(selectedWeapon);
                    REVPlayer.getInstance().setSelectedSpecialWeaponIndex2(action);
                    REVPlayer.getInstance().setSpecialWeapon2(selectedWeapon);
                    SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                    Settings.setString(getFragmentActivity(), "SPECIALWEAPON2",setSettingsValue(currentWeaponType));
                } else if (selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_3) {
                    specialBtn3.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), selectedWeapon.getIconOnImg(), "drawable"));
                    ChangeWeaponAction action = new ChangeWeaponAction();
                    action.setAction(REVPlayer.ChangeWeaponActionType.CHANGE_WEAPON);
                    action.setWeapon(selectedWeapon);
                    REVPlayer.getInstance().setSelectedSpecialWeaponIndex3(action);
                    REVPlayer.getInstance().setSpecialWeapon3(selectedWeapon);
                    SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                    Settings.setString(getFragmentActivity(), "SPECIALWEAPON3",setSettingsValue(currentWeaponType));
                }
            }
        }
        else{
            // Primary tab: only the standard slot changes, and its setting stores the bare icon
            // index as an integer.
            weaponList = WeaponManager.getInstance().getWeaponList();
            if(selectWeaponIconIndex < weaponList.size()) {
                Weapon selectedWeapon = weaponList.get(selectWeaponIconIndex);
                standardBtn.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), selectedWeapon.getIconOnImg(), "drawable"));
                REVPlayer.getInstance().setStandardWeapon(selectedWeapon);
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
                Settings.setInteger(getFragmentActivity(), "STANDARDWEAPON",selectWeaponIconIndex);
            }
        }
    }

    /**
     * If the selected special weapon is already equipped on a slot,
     * unload it from that slot.
     */
    private boolean checkExistingEquipedSpecialWeapon(Weapon selectedWeapon){
        // Checks slots 1, 2 and 3 in that order and clears only the first one holding a weapon
        // with the same UUID, then returns true. It returns false when no slot matches or
        // selectedWeapon is null. Clearing records an UNLOAD_WEAPON action, empties the slot,
        // removes its button background and blanks its saved setting.
        if(selectedWeapon != null) {
            if(REVPlayer.getInstance().getSpecialWeapon1() != null && REVPlayer.getInstance().getSpecialWeapon1().getUuid().equals(selectedWeapon.getUuid())){
                ChangeWeaponAction action = new ChangeWeaponAction();
                action.setAction(REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON);
                REVPlayer.getInstance().setSelectedSpecialWeaponIndex1(action);
                REVPlayer.getInstance().setSpecialWeapon1(null);
                specialBtn1.setBackgroundResource(0);
                Settings.setString(getFragmentActivity(), "SPECIALWEAPON1", "");
                return true;
            }
            else if(REVPlayer.getInstance().getSpecialWeapon2() != null && REVPlayer.getInstance().getSpecialWeapon2().getUuid().equals(selectedWeapon.getUuid())){
                ChangeWeaponAction action = new ChangeWeaponAction();
                action.setAction(REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON);
                REVPlayer.getInstance().setSelectedSpecialWeaponIndex2(action);
                REVPlayer.getInstance().setSpecialWeapon2(null);
                specialBtn2.setBackgroundResource(0);
                Settings.setString(getFragmentActivity(), "SPECIALWEAPON2", "");
                return true;
            }
            else if(REVPlayer.getInstance().getSpecialWeapon3() != null && REVPlayer.getInstance().getSpecialWeapon3().getUuid().equals(selectedWeapon.getUuid())){
                ChangeWeaponAction action = new ChangeWeaponAction();
                action.setAction(REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON);
                REVPlayer.getInstance().setSelectedSpecialWeaponIndex3(action);
                REVPlayer.getInstance().setSpecialWeapon3(null);
                specialBtn3.setBackgroundResource(0);
                Settings.setString(getFragmentActivity(), "SPECIALWEAPON3", "");
                return true;
            }
        }
        return false;
    }


    /**
     * Builds the saved slot value: "0_" plus selectWeaponIconIndex for the special tab and "1_"
     * plus it for the booster tab, so icon 3 on the special tab gives "0_3". Any other type
     * returns an empty string. The index is read from the field, so it must already point at the
     * icon being equipped.
     */
    public String setSettingsValue(WeaponType type) {
        if(type == WeaponType.SPECIAL_WEAPON)
            return "0_" + selectWeaponIconIndex;
        else if(type == WeaponType.BOOSTER)
            return "1_" + selectWeaponIconIndex;
        return "";
    }

    /**
     * Set the background images of player weapon buttons.
     */
    public void initPlayerWeapon(){
        // A slot button keeps its layout background unless a weapon is equipped in that slot.
        if(REVPlayer.getInstance().getSpecialWeapon1() != null)
            specialBtn1.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), REVPlayer.getInstance().getSpecialWeapon1().getIconOnImg(), "drawable"));
        if(REVPlayer.getInstance().getSpecialWeapon2() != null)
            specialBtn2.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), REVPlayer.getInstance().getSpecialWeapon2().getIconOnImg(), "drawable"));
        if(REVPlayer.getInstance().getSpecialWeapon3() != null)
            specialBtn3.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), REVPlayer.getInstance().getSpecialWeapon3().getIconOnImg(), "drawable"));
        if(REVPlayer.getInstance().getStandardWeapon() != null)
            standardBtn.setBackgroundResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), REVPlayer.getInstance().getStandardWeapon().getIconOnImg(), "drawable"));
    }

    public MenuWeaponFragmentListener getMenuWeaponFragmentListener() {
        return menuWeaponFragmentListener;
    }

    /**
     * The listener is read only when the screen closes, so it can be set any time before that.
     */
    public void setMenuWeaponFragmentListener(MenuWeaponFragmentListener menuWeaponFragmentListener) {
        this.menuWeaponFragmentListener = menuWeaponFragmentListener;
    }
}
