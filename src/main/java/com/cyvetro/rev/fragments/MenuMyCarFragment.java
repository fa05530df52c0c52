package com.cyvetro.rev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;

public class MenuMyCarFragment extends RevRobotBaseFragment implements MenuWeaponFragment.MenuWeaponFragmentListener{
    protected final int[] BATTERY_IMAGE_LIST = new int[]{R.drawable.batterylevel_0,R.drawable.batterylevel_1,
            R.drawable.batterylevel_2,R.drawable.batterylevel_3,R.drawable.batterylevel_4,R.drawable.batterylevel_5,
            R.drawable.batterylevel_6,R.drawable.batterylevel_7,R.drawable.batterylevel_8,R.drawable.batterylevel_9,
            R.drawable.batterylevel_10};

    public final int MAX_NAME_LENGTH = 15;
    public final String EMPTY_NAME = "CyveTro-REV";
    private View view;
    private MenuMyCarFragmentListener menuMyCarFragmentListener;

    public MenuMyCarFragment() {
        super(R.layout.menu_mycar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container == null) {
            return null;
        }
        view = super.onCreateView(inflater, container, savedInstanceState);
        setBatteryLevel(((REVRobot)REVPlayer.getInstance().getPlayerRev()).batteryLevel/10);
        setEditName();
        setWeapon();
        int revVersion = REVPlayer.getInstance().getPlayerRev().getVoiceChipVersion();
        int emitterVersion = REVPlayer.getInstance().getPlayerRev().getIrChipVersion();
        String softwareVersion = REVPlayer.getInstance().getPlayerRev().getSoftwareVersion();
        String hardwareVersion = getFragmentActivity().getResources().getString(R.string.menu_hardware_ver)+ softwareVersion+"."+ (revVersion > 9?"":"0")+revVersion+"."+(emitterVersion>9?"":"0")+emitterVersion;
        hardwareVersion = hardwareVersion.replace("%@", REVPlayer.getInstance().getPlayerRev().getRevType()== REVRobot.REVType.REV?getFragmentActivity().getResources().getString(R.string.rev):getFragmentActivity().getResources().getString(R.string.ramp));
        ((TextView)view.findViewById(R.id.menu_hardware_version)).setText(hardwareVersion);

        TextView rampHardwareVer =  (TextView) view.findViewById(R.id.menu_ramp_hardware_version);
        if(REVPlayer.getInstance().getPlayerRamp() != null){
            int rampEmitterVersion = REVPlayer.getInstance().getPlayerRamp().getIrChipVersion();
            String rampSoftwareVersion = REVPlayer.getInstance().getPlayerRamp().getSoftwareVersion();
            String rampHardwareVersion = getFragmentActivity().getResources().getString(R.string.menu_hardware_ver)+rampSoftwareVersion+"."+(rampEmitterVersion > 9?"":"0")+ rampEmitterVersion;
            rampHardwareVersion = rampHardwareVersion.replace("%@", REVPlayer.getInstance().getPlayerRamp().getRevType()== REVRobot.REVType.REV?getFragmentActivity().getResources().getString(R.string.rev):getFragmentActivity().getResources().getString(R.string.ramp));
            rampHardwareVer.setText(rampHardwareVersion);
            rampHardwareVer.setVisibility(View.VISIBLE);
        }
        else{
            rampHardwareVer.setVisibility(View.INVISIBLE);
        }
        return view;
    }


    protected void setBatteryLevel(int level) {
        final ImageView imageBatteryLevel = (ImageView) view.findViewById(R.id.menu_mycar_battery);
        if (level < 0 || level >= BATTERY_IMAGE_LIST.length) {
            level = 0;
        }
        final int batteryLevel = level;
        getFragmentActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(null != imageBatteryLevel){
                    imageBatteryLevel.setBackgroundResource(BATTERY_IMAGE_LIST[batteryLevel]);
                }
            }
        });
    }

    protected void updateBatteryLevel(){
        setBatteryLevel(((REVRobot)REVPlayer.getInstance().getPlayerRev()).batteryLevel/10);
    }

    public void setEditName(){
        final EditText editName = (EditText) view.findViewById(R.id.menu_mycar_edittext);
        editName.setTypeface(REVConfig.getInstance().getLightTypeface(getFragmentActivity()));
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(MAX_NAME_LENGTH);
        editName.setFilters(filterArray);
        DimmableButton buttonEditName = (DimmableButton) view.findViewById(R.id.menu_mycar_editname_btn);
        buttonEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager)getFragmentActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editName.getWindowToken(),0);
                editName.requestFocus();
                inputMethodManager.showSoftInput(editName, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    int nameLenght = editName.getText().toString().length();
                    setRevName(editName.getText().toString());
                    if(nameLenght == 0){
                        editName.setText(EMPTY_NAME);
                    }
                }
                return false;
            }
        });

        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    int nameLenght = editName.getText().toString().length();
                    setRevName(editName.getText().toString());
                    if(nameLenght == 0){
                        editName.setText(EMPTY_NAME);
                    }
                }
            }
        });

        REVRobot robot = REVPlayer.getInstance().getPlayerRev();
        if(robot != null){
            String revName = robot.getName();
            if(revName != null){
                revName = revName.trim();

                if(revName != null){
                    revName = revName.replace("\0","");
                    byte[] revNameBytes = revName.getBytes();
                    revName = new String(revNameBytes);
                    editName.setText(revName);
                }
                else{
                    editName.setText("");
                }
            }
            else{
                editName.setText(robot.getBluetoothDevice().getName());
            }
        }
        else{
            editName.setText(EMPTY_NAME);
        }
    }


    public void setRevName(String name){
        if(name == null){
            return;
        }
        REVRobot robot = REVPlayer.getInstance().getPlayerRev();
        if(robot == null){
            return;
        }
        if(name.length() == 0){
            name = EMPTY_NAME;
        }
        // Pad the name with null characters up to the maximum length
        int paddingLenth = MAX_NAME_LENGTH - name.length();
        for(int i = 0; i < paddingLenth; i++){
            name = name.concat("\u0000");
        }
        robot.setBluetoothDeviceName(name);
    }

    public void setWeapon(){
        DimmableButton buttonSpecial1 = (DimmableButton) view.findViewById(R.id.menu_mycar_special1_btn);
        DimmableButton buttonSpecial2 = (DimmableButton) view.findViewById(R.id.menu_mycar_special2_btn);
        DimmableButton buttonSpecial3 = (DimmableButton) view.findViewById(R.id.menu_mycar_special3_btn);
        DimmableButton buttonStandard = (DimmableButton) view.findViewById(R.id.menu_mycar_standard_btn);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuWeaponFragment menuWeaponFragment = new MenuWeaponFragment();
                menuWeaponFragment.setMenuWeaponFragmentListener(MenuMyCarFragment.this);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),menuWeaponFragment,R.id.view_id_sub_overlay3,false);
            }
        };
        buttonSpecial1.setOnClickListener(onClickListener);
        buttonSpecial2.setOnClickListener(onClickListener);
        buttonSpecial3.setOnClickListener(onClickListener);
        buttonStandard.setOnClickListener(onClickListener);
        setWeaponIcon();
    }

    private void setWeaponIcon(){
        DimmableButton buttonSpecial1 = (DimmableButton) view.findViewById(R.id.menu_mycar_special1_btn);
        DimmableButton buttonSpecial2 = (DimmableButton) view.findViewById(R.id.menu_mycar_special2_btn);
        DimmableButton buttonSpecial3 = (DimmableButton) view.findViewById(R.id.menu_mycar_special3_btn);
        DimmableButton buttonStandard = (DimmableButton) view.findViewById(R.id.menu_mycar_standard_btn);
        if(REVPlayer.getInstance().getSpecialWeapon1() != null){
            int res = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(),REVPlayer.getInstance().getSpecialWeapon1().getIconOnImg(),"drawable");
            buttonSpecial1.setBackgroundResource(res);
        }else {
            buttonSpecial1.setBackgroundResource(0);
        }
        if(REVPlayer.getInstance().getSpecialWeapon2() != null){
            int res = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(),REVPlayer.getInstance().getSpecialWeapon2().getIconOnImg(),"drawable");
            buttonSpecial2.setBackgroundResource(res);
        }else {
            buttonSpecial2.setBackgroundResource(0);
        }
        if(REVPlayer.getInstance().getSpecialWeapon3() != null){
            int res = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(),REVPlayer.getInstance().getSpecialWeapon3().getIconOnImg(),"drawable");
            buttonSpecial3.setBackgroundResource(res);
        }else {
            buttonSpecial3.setBackgroundResource(0);
        }
        if(REVPlayer.getInstance().getStandardWeapon() != null){
            int res = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(),REVPlayer.getInstance().getStandardWeapon().getIconOnImg(),"drawable");
            buttonStandard.setBackgroundResource(res);
        }
    }

    @Override
    public void revDidReceiveBatteryInfo(REVRobot robot, int level, int CHRGflag){
        updateBatteryLevel();
    }

    @Override
    public void exitMenuWeaponFragment() {
        setWeaponIcon();
    }



    public interface MenuMyCarFragmentListener{
        public void exitMenuMyCarFragment();
    }

    public MenuMyCarFragmentListener getMenuMyCarFragmentListener() {
        return menuMyCarFragmentListener;
    }

    public void setMenuMyCarFragmentListener(MenuMyCarFragmentListener menuMyCarFragmentListener) {
        this.menuMyCarFragmentListener = menuMyCarFragmentListener;
    }
}
