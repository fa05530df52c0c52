/*
 * Scans for REV robots over Bluetooth LE, lists them, and connects to the one the user taps. The
 * screen moves to TestFragment once the robot reports ready. onResume registers a receiver for
 * finder broadcasts, asks for Bluetooth to be turned on if it is off, clears the found list, stops
 * any scan, binds the list and starts a fresh scan, pausing 500 ms between steps; onPause stops
 * scanning and unregisters. Each found-robot broadcast rebinds the list, and a tap stops the scan,
 * makes this fragment the robot's callback, and connects. Of the robot callbacks, only
 * revDeviceReady acts; the command callback returns false and the rest are empty.
 */
package com.cyvetro.rev.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVTrackingStatus;
import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectRevFragment extends BaseViewFragment implements REVRobot.REVRobotInterface
{
    /**
     * Request code checked in onActivityResult to recognise the answer to the enable-Bluetooth
     * prompt.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * mScanning, isWaitingAutoconnect and latestScanTime are written only in scanLeDevice and read
     * through the public getters.
     */
    private boolean mScanning;

    private ListView revListView;

    private boolean isWaitingAutoconnect;
    /**
     * Holds System.currentTimeMillis from the most recent scan start, stored as a double.
     */
    private double latestScanTime;

    public boolean isScannign() {
        return mScanning;
    }

    public boolean isWaitingAutoconnect() {
        return isWaitingAutoconnect;
    }

    public double getLatestScanTime() {
        return latestScanTime;
    }

    private void initBluetooth() {
        // Hands the adapter and activity context to the shared REVRobotFinder; this runs in
        // onCreateView, which comes before onResume starts any scan.
        BluetoothManager mBluetoothManager = (BluetoothManager) this.getFragmentActivity().getSystemService(getFragmentActivity().BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        REVRobotFinder.getInstance().setBluetoothAdapter(mBluetoothAdapter);
        REVRobotFinder.getInstance().setApplicationContext(this.getFragmentActivity());
    }

    public SelectRevFragment() {
        super(R.layout.fragment_select_rev);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        if (container == null) {
            return null;
        }

        View view =  super.onCreateView(inflater, container, savedInstanceState);

        initBluetooth();

        revListView = (ListView) view.findViewById(R.id.list_id_select_rev);
        revListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Button connectBtn = (Button) view.findViewById(R.id.btn_connect);
        connectBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // register for notification from REVRobotFinder
        getFragmentActivity().registerReceiver(mRevFinderBroadcastReceiver, REVRobotFinder.getRevRobotFinderIntentFilter());

        // Uses the default adapter through a local variable. With no Bluetooth hardware the
        // adapter is null and no prompt is shown. If Bluetooth is off, the system prompt's answer
        // arrives in onActivityResult.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        try {
            // Each of the three 500 ms sleeps blocks the calling thread, so onResume takes at
            // least 1.5 s to return.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Emptying the finder's list and stopping any scan first means the rebuilt list and the
        // new scan both start from nothing.
        REVRobotFinder.getInstance().clearFoundREVList();
        scanLeDevice(false);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Binds the finder's list to the ListView before scanning begins, so the receiver's later
        // updates have an adapter to refresh.
        updateREVList();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        scanLeDevice(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        scanLeDevice(false);
        getFragmentActivity().unregisterReceiver(mRevFinderBroadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Cancelling the enable prompt finishes the whole activity; every other result goes to the
        // superclass.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            getFragmentActivity().finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void scanLeDevice(final boolean enable) {
        Log.d("Scan", "scanLeDevice " + enable);
        // Starting resets isWaitingAutoconnect, stamps latestScanTime and starts the finder scan;
        // stopping only clears mScanning and stops the finder.
        if (enable) {

            isWaitingAutoconnect = false;
            latestScanTime = System.currentTimeMillis();
            mScanning = true;
            REVRobotFinder.getInstance().scanForREV();
        } else {
            mScanning = false;
            REVRobotFinder.getInstance().stopScanForREV();
        }
    }

    /**
     * Created once on the first updateREVList call and kept for the fragment's lifetime.
     */
    SelectRevListAdapter adapter;


    public void updateREVList() {
        //get revFoundList from REVRobotFinder
        List<REVRobot> revFoundList = REVRobotFinder.getInstance().getRevFoundList();

        //if adapter is not exists ,create it
        if(adapter == null)
        {
            // The adapter keeps the list object returned on the first call; later calls only
            // rebind, so new robots appear only if the finder adds them to that same list object.
            adapter = new SelectRevListAdapter(this.getFragmentActivity(), revFoundList);
        }

        revListView.setAdapter(adapter);
        // The adapter doubles as the item click listener, so a tap reaches
        // SelectRevListAdapter.onItemClick.
        revListView.setOnItemClickListener(adapter);
    }


    @Override
    public void revDeviceReady(REVRobot revRobot)
    {
        // The switch to TestFragment is posted to the UI thread, whatever thread the robot reports
        // on, and replaces the content in view_id_content.
        getFragmentActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                TestFragment testFragment = new TestFragment();
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), testFragment, R.id.view_id_content, false);
            }
        });
    }

    @Override
    public void revAvatarIconBroadcastDriverIDChanged(REVRobot revRobot)
    {

    }

    @Override
    public boolean revBluetoothDidProcessedReceiveRobotCommand(REVRobot revRobot, RobotCommand robotCommand)
    {
        return false;
    }

    @Override
    public void revDeviceDisconnected(REVRobot revRobot)
    {

    }

    @Override
    public void revDeviceReconnecting(REVRobot revRobot)
    {

    }

    @Override
    public void revDidReceiveBatteryInfo(REVRobot revRobot, int powerlevel, int chargestate)
    {

    }

    @Override
    public void revDidReceiveBumpNotify(REVRobot revRobot)
    {

    }

    @Override
    public void revDidReceiveCurrentLEDColor(REVRobot revRobot, byte color_id)
    {

    }

    @Override
    public void revDidReceiveCurrentTraction(REVRobot revRobot, byte traction_level)
    {

    }

    @Override
    public void revDidReceiveHardwareVersion(REVRobot revRobot, int version1, int version2)
    {

    }

    @Override
    public void revDidReceiveIRCommand(REVRobot revRobot, byte ircode, byte signal_strength)
    {

    }

    @Override
    public void revDidReceiveRawData(REVRobot revRobot, ArrayList<Byte> command)
    {

    }

    @Override
    public void revDidReceiveSoftwareVersion(REVRobot revRobot, String bootloaderVerison, String revVerison)
    {

    }

    @Override
    public void revDidReceiveToyActivationStatus(REVRobot revRobot, boolean isToyActivated, boolean activateionStatusChanged)
    {

    }

    @Override
    public void revDidReceiveTrackingDistanceAndSpeed(REVRobot revRobot, byte dist, byte speed)
    {

    }

    @Override
    public void revDidReceiveTrackingMode(REVRobot revRobot, byte mode)
    {

    }

    @Override
    public void revDidReceiveTrackingStatus(REVTrackingStatus trackingStatus)
    {

    }

    @Override
    public void revDidReceiveTrackingUpdateStatus(REVRobot revRobot, byte data)
    {

    }

    @Override
    public void revDidReceiveUserStatus(REVRobot revRobot, byte status, byte value)
    {

    }

    @Override
    public void revDidReceiveVolumeLevel(REVRobot revRobot, int volumeLevel)
    {

    }

    @Override
    public void revRobotDidJumpedOverRamp(REVRobot revRobot)
    {

    }

    @Override
    public void revSpecialBroadcastIDChanged(REVRobot revRobot)
    {

    }



    /**
     * Registered in onResume and unregistered in onPause, so the list refreshes only while this
     * fragment is resumed; only the REVFound action is handled.
     */
    private final BroadcastReceiver mRevFinderBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_REVFound".equals(action))
            {
                // The device extra is used only for the log line; the rows themselves come from
                // the finder's list.
                BluetoothDevice mDevice = (BluetoothDevice) intent.getExtras().get("BluetoothDevice");
                //refresh REV list
                Log.d("BLE", "SelectMipViewFragment broadcast receiver found MiP: " + mDevice.getName());
                updateREVList();
            }
        }
    };

    private class SelectRevListAdapter extends ArrayAdapter<REVRobot> implements AdapterView.OnItemClickListener {
        /**
         * Set only by the first constructor, to the same list given to the ArrayAdapter, so a
         * click position indexes the robot shown in that row.
         */
        private List<REVRobot> robotList;

        private Context context;// 上下文


        public SelectRevListAdapter(Context context, List<REVRobot> robots) {
            super(context, R.layout.rev_list_item, robots);
            this.context = context;// 上下文

            robotList=robots;// 列表数据
        }

        public SelectRevListAdapter(Context context, int resource) {
            super(context, resource);
        }

        public SelectRevListAdapter(Context context, int resource, List<REVRobot> revs) {
            super(context, resource, revs);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stops scanning before connecting. The selected robot's callbacks then come to this
            // fragment, and revDeviceReady moves on from here.
            scanLeDevice(false);
            REVRobot selectedRev = robotList.get(position);
            selectedRev.setCallbackInterface((SelectRevFragment)SelectRevFragment.this);
            selectedRev.connect(getFragmentActivity());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 把布局实例化成view
            View view = LayoutInflater.from(context).inflate(R.layout.rev_list_item, parent, false);

            // Each call inflates a fresh row without reusing convertView, and the row shows only
            // the robot's name.
            TextView txtName = (TextView)view.findViewById(R.id.rev_name);
            txtName.setText(robotList.get(position).getName());

            return view;
        }
    }
}
