/*
 * Runs a firmware or bootloader update of a robot over Bluetooth DFU, as a full-screen fragment
 * with a progress bar, a percentage and a status line. setBootloaderState is a small state
 * machine. It asks the robot to reboot into DFU mode, rescans when the robot drops its connection,
 * takes the DFU-mode device the scan finds, then copies a bundled hex resource to internal storage
 * and hands its path to DfuHelper. Progress and error broadcasts from the DFU service reach
 * updateProgressBar through a local receiver, and a second receiver supplies scan results. Two
 * handlers time out the reboot wait and the scan, and each end of the flow shows the back button.
 */
package com.cyvetro.rev.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.dfu.DfuHelper;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The mode and robot come from the constructor; rev is later replaced by the DFU-mode device the
 * scan finds, or by the robot passed to revDeviceReady.
 */
public class BootloaderViewFragment  extends RevRobotBaseFragment {
    /**
     * The REV and REV2 values are used only as the "Latest firmware version" analytics parameter,
     * chosen by the player robot's type.
     */
    public static final String LATEST_REV_FIRMWARE_VERSION = "15060629";
    public static final String LATEST_RAMP_FIRMWARE_VERSION = "15060910";
    public static final String LATEST_REV2_FIRMWARE_VERSION = "16080536";
    /**
     * File names under which the matching raw resources below are copied into the app's files/REV
     * directory.
     */
    public static final String BOOTLOADER_RAMP_BOOTLOADER_FILE = "bootloader_for_ramp_v02_fixed.hex";
    public static final String BOOTLOADER_RAMP_FIRMWAE_FILE = "ramp_m2_2015060910.hex";
    public static final String BOOTLOADER_BOOTLOADER_FILE = "bootloader_for_rev_v04_fixed.hex";
    public static final String BOOTLOADER_FIRMWARE_FILE = "rev_m2_2015060629_v59.hex";

    private ProgressBar mProgressBar;
    private TextView mTextPercentage;
    private TextView mTextUploading;

    /**
     * bootloaderState is also read by the reboot timeout and the finder receiver, so events that
     * arrive after the flow has moved on are ignored.
     */
    private enum BootloaderState {
        BootloaderPrepareDFU,
        BootloaderScanning,
        BootloaderConnect,
        BootloaderUpdate,
        BootloaderUpdateFinished
    }

    /**
     * Application uploads the firmware image and Bootloader uploads the bootloader image; the
     * choice is fixed in the constructor.
     */
    public enum BootloaderMode {
        BootloaderModeApplication,
        BootloaderModeBootloader,
    }

    private BootloaderMode bootloaderMode = BootloaderMode.BootloaderModeApplication;

    private REVRobot rev;
    private boolean isRamp;
    /**
     * Counts ticks of the scan timer; it is reset to 0 each time scanning starts and ends the scan
     * at 2.
     */
    private int retryTimes;
    private int progress;
    /**
     * connectHandler times out the reboot into DFU mode after 15 s; dfuTimerHandler drives the 8 s
     * scan retry loop.
     */
    private Handler connectHandler;
    private Runnable connectRunnable;
    private Handler dfuTimerHandler;
    private Runnable dfuTimerRunnable;
    private BootloaderState bootloaderState;
    private DimmableButton backBtn;

    public BootloaderViewFragment(BootloaderMode mode, REVRobot revRobot) {
        super(R.layout.fragment_bootloader);
        bootloaderMode = mode;
        rev = revRobot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // With no container there is no view, so no listeners are set and no update starts.
        if (viewGroup == null) {
            return null;
        }
        View rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);

        // Consumes every touch, so taps do not reach views behind this full-screen fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.bootloader_progress_bar);
        mTextPercentage = (TextView) rootView.findViewById(R.id.bootloader_status_percent);
        mTextUploading = (TextView) rootView.findViewById(R.id.bootloader_status_text);

        // This must exist before performDFU, because the PrepareDFU step posts its timeout to it.
        connectHandler = new Handler();

        // If rev is already in DFU mode, this runs straight through Connect to Update and starts
        // the upload before the callback below is set.
        performDFU();
        // Registers for revDeviceReady and revDeviceDisconnected; the disconnect after the reboot
        // command is what moves the flow on to scanning.
        rev.setCallbackInterface(this);

        backBtn = (DimmableButton) rootView.findViewById(R.id.bootloader_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The return to the scan fragment is delayed by one second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backToScanFragment();
                    }
                }, 1000);

            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stops any running scan so that only the scan started in the Scanning step runs; both
        // receivers registered here are unregistered in onPause.
        REVRobotFinder.getInstance().stopScanForREV();
        REVRobotFinder.getInstance().stopScanForREVContinuous();
        // The DFU receiver is registered with LocalBroadcastManager and the finder receiver on the
        // activity itself, and each must be unregistered the same way.
        LocalBroadcastManager.getInstance(getFragmentActivity()).registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
        getFragmentActivity().registerReceiver(mRevFinderBroadcastReceiver, REVRobotFinder.getRevRobotFinderIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getFragmentActivity()).unregisterReceiver(mDfuUpdateReceiver);
        REVRobotFinder.getInstance().stopScanForREV();
        REVRobotFinder.getInstance().stopScanForREVContinuous();
        // Leaving the screen disconnects every connected robot and clears the found list, even in
        // the middle of an update.
        for (REVRobot rev : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
            rev.disconnect();
        }
        REVRobotFinder.getInstance().clearFoundREVList();
        getFragmentActivity().unregisterReceiver(mRevFinderBroadcastReceiver);
    }

    private void performDFU() {
        setBootloaderState(BootloaderState.BootloaderPrepareDFU);
    }


    /**
     * Recursive: PrepareDFU jumps to Connect when the robot is already in DFU mode, and Connect
     * always continues to Update. Typical trace: reboot command, robot disconnects,
     * revDeviceDisconnected enters Scanning, the finder reports a DFU-mode device, then Connect,
     * then Update.
     */
    private void setBootloaderState(BootloaderState state) {
        bootloaderState = state;
        switch (bootloaderState) {
            case BootloaderPrepareDFU: {
                // A robot already in DFU mode needs no reboot.
                if (rev.isDFUMode) {
                    setBootloaderState(BootloaderState.BootloaderConnect);
                } else {
                    setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_preapre));
                    // The robot is expected to disconnect after this command, and
                    // revDeviceDisconnected reacts to that.
                    rev.nordicRebootToMode(BluetoothRobotConstants.kDFURebootMode.kDeviceDFUMode.getValue());

                    // Created once and reused, so removeCallbacks in Connect and onStop can cancel
                    // the same instance.
                    if (connectRunnable == null) {
                        connectRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Fires 15 s after the reboot command and acts only if the state
                                // is still PrepareDFU, meaning the robot never disconnected into
                                // the scan.
                                if (bootloaderState == BootloaderState.BootloaderPrepareDFU) {
                                    HashMap<String, String> params = new HashMap<String, String>();

                                    // The type comes from REVPlayer's player robot, not from rev;
                                    // for any other type the "Latest firmware version" key is left
                                    // out.
                                    if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.REV){
                                        params.put("Latest firmware version", LATEST_REV_FIRMWARE_VERSION);
                                    }else if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.REV2) {
                                        params.put("Latest firmware version", LATEST_REV2_FIRMWARE_VERSION);
                                    }

                                    if(rev.getSoftwareVersion() != null){
                                        params.put("Current firmware version", rev.getSoftwareVersion());
                                    }
                                    params.put("No DFU", "No DFU");

                                    // Analytics are skipped while Settings.isDebug() returns true.
                                    if (!Settings.isDebug())
                                        REVGameStatistics.getInstance(getFragmentActivity()).logFirmwareUpdateFailedNoDFUWithParam(params);
                                    // isRamp is only set by a RAMP scan result, so this normally
                                    // shows the REV text.
                                    setUpdateState(getFragmentActivity().getResources().getString(isRamp ? R.string.dfu_update_no_dfu_ramp : R.string.dfu_update_no_dfu_rev_content));

                                    backBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                    }
                    connectHandler.postDelayed(connectRunnable, 15000);
                }
                break;
            }
            case BootloaderScanning:
                setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_scanning));

                // Each entry into scanning gets a fresh two-tick budget.
                retryTimes = 0;

                if (dfuTimerHandler == null) {
                    dfuTimerHandler = new Handler();
                }
                if (dfuTimerRunnable == null) {
                    dfuTimerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Schedule the next attempt first so the retry action can cancel it
                            dfuTimerHandler.postDelayed(dfuTimerRunnable, 8000);
                            dfuRetryTimerAction();
                        }
                    };
                }
                // The first tick runs on the next loop pass, restarting the scan and counting 1.
                // The tick 8 s later counts 2 and ends in failure, so the scan lasts about 8 s.
                dfuTimerHandler.post(dfuTimerRunnable);

                // Clearing the found list drops entries seen before the reboot, when the robot was
                // not yet in DFU mode.
                REVRobotFinder.getInstance().stopScanForREV();
                REVRobotFinder.getInstance().stopScanForREVContinuous();

                REVRobotFinder.getInstance().clearFoundREVList();

                REVRobotFinder.getInstance().scanForREV();
                break;
            case BootloaderConnect:
                // Both timers are cancelled so that neither can report a failure after a DFU
                // device has been found.
                if(dfuTimerHandler != null && dfuTimerRunnable != null) {
                    dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
                }

                if(connectRunnable != null && connectHandler != null) {
                    connectHandler.removeCallbacks(connectRunnable);
                }

                setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_connect));
                REVRobotFinder.getInstance().stopScanForREV();
                REVRobotFinder.getInstance().stopScanForREVContinuous();

                // This step makes no connection itself; DfuHelper connects to the device as part
                // of the upload.
                setBootloaderState(BootloaderState.BootloaderUpdate);
                break;
            case BootloaderUpdate:
                setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_update));
                // The mode picks firmware or bootloader, and isRamp picks the RAMP or REV pair of
                // file name and raw resource.
                if (bootloaderMode == BootloaderMode.BootloaderModeApplication) {
                    File firmwareFile = loadFirmware(isRamp ? BOOTLOADER_RAMP_FIRMWAE_FILE : BOOTLOADER_FIRMWARE_FILE , isRamp ? BOOTLOADER_RAMP_FIRMWAE_RAW_FILE : BOOTLOADER_FIRMWARE_RAW_FILE);
                    // loadFirmware returns the File even when the copy failed, so exists() is the
                    // success check; break leaves the switch without uploading.
                    if (!firmwareFile.exists()) {
                        onUploadCanceled();
                        break;
                    }

                    // Passes the device and the absolute path of the freshly copied file; progress
                    // then comes back as broadcasts to mDfuUpdateReceiver.
                    DfuHelper.getInstance().startUpload(getFragmentActivity(),
                            rev.getBluetoothDevice(),
                            4,
                            firmwareFile.getAbsolutePath(), null, "", null);
                } else {
                    File bootloaderFile = loadFirmware(isRamp ? BOOTLOADER_RAMP_BOOTLOADER_FILE : BOOTLOADER_BOOTLOADER_FILE, isRamp ? BOOTLOADER_RAMP_BOOTLOADER_RAW_FILE : BOOTLOADER_BOOTLOADER_RAW_FILE);
                    if (!bootloaderFile.exists()) {
                        onUploadCanceled();
                        break;
                    }

                    DfuHelper.getInstance().startUpload(getFragmentActivity(),
                            rev.getBluetoothDevice(),
                            4,
                            bootloaderFile.getAbsolutePath(), null, "", null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Progress extras default to 0 percent and part 1 of 1. An error code is passed as the
     * progress value with error set to true.
     */
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);

                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                updateProgressBar(error, 0, 0, true);

                // Clears notification 283 after 200 ms, the same id cleared on completion and
                // abort in updateProgressBar.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(283);
                    }
                }, 200L);
            }
        }
    };

    /**
     * Reacts only while scanning, taking the first DFU-mode device from the REV or RAMP found
     * list; the state change runs through runOnUiThread because it updates views.
     */
    private final BroadcastReceiver mRevFinderBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_REVFound".equals(action)) {
                if (bootloaderState == BootloaderState.BootloaderScanning) {
                    // break stops at the first DFU-mode match, so each broadcast queues at most
                    // one Connect.
                    for (REVRobot revRobot : REVRobotFinder.getInstance().getRevFoundList()) {
                        if (revRobot.isDFUMode) {
                            rev = revRobot;
                            getFragmentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBootloaderState(BootloaderState.BootloaderConnect);
                                }
                            });
                            break;
                        }
                    }
                }
            } else if ("com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_RAMFound".equals(action)) {
                if (bootloaderState == BootloaderState.BootloaderScanning) {
                    for (REVRobot revRobot : REVRobotFinder.getInstance().getmRampFound()) {
                        if (revRobot.isDFUMode) {
                            // isRamp is set only here and is never cleared, so the image choice
                            // and the messages use the RAMP variants from now on.
                            isRamp = true;
                            rev = revRobot;
                            getFragmentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setBootloaderState(BootloaderState.BootloaderConnect);
                                }
                            });
                            break;
                        }
                    }
                }
            } else if ("com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_REVAIRFound".equals(action)) {
            }
        }
    };

    /**
     * Any existing copy is deleted first, so each call writes a fresh copy from the raw resource
     * into files/REV. The caller must check exists() on the result.
     */
    private File loadFirmware(String fileName, int fileId) {
        File dir = new File(getFragmentActivity().getFilesDir(), "REV");
        if(!dir.exists()) {
            dir.mkdir();
        }
        File bootloaderFile = new File(dir, fileName);
        if (bootloaderFile.exists()) {
            bootloaderFile.delete();
        }
        if (!bootloaderFile.exists()) {
            int id = fileId;
            copyRawResource(id, bootloaderFile);
        }

        return bootloaderFile;
    }

    /**
     * Streams the raw resource into the file chunk by chunk until read returns 0 or -1.
     */
    private void copyRawResource(int resource, File file) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = getFragmentActivity().getResources().openRawResource(resource);
            try {
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                int count;
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed in finally. An IOException is printed and the file is
                // deleted, so loadFirmware returns a File that does not exist.
                try {
                    inputStream.close();
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }


    /**
     * Raw resource ids paired with the file names declared at the top. As instance initializers
     * they are set at construction, before any method uses them.
     */
    private final int BOOTLOADER_RAMP_BOOTLOADER_RAW_FILE = R.raw.bootloader_for_ramp_v02_fixed;
    private final int BOOTLOADER_RAMP_FIRMWAE_RAW_FILE = R.raw.ramp_m2_2015060910;
    private final int BOOTLOADER_BOOTLOADER_RAW_FILE = R.raw.bootloader_for_rev_v04_fixed;
    private final int BOOTLOADER_FIRMWARE_RAW_FILE = R.raw.rev_m2_2015060629_v59;


    /**
     * Called on each 8 s tick. Tick 1 restarts the scan; tick 2 cancels the tick already queued by
     * the runnable and shows the failure text.
     */
    private void dfuRetryTimerAction() {
        retryTimes++;

        if (retryTimes >= 2) {
            dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
            setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_update_fail_content));

            backBtn.setVisibility(View.VISIBLE);
        } else {
            // Only the one-shot scan is restarted here; the continuous scan stays stopped from the
            // Scanning step.
            REVRobotFinder.getInstance().stopScanForREV();

            REVRobotFinder.getInstance().clearFoundREVList();

            REVRobotFinder.getInstance().scanForREV();
        }
    }

    /**
     * Needs mTextUploading, so it only works after onCreateView has run.
     */
    private void setUpdateState(String state) {
        mTextUploading.setText(state);
    }

    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return intentFilter;
    }

    /**
     * A negative value selects a fixed status: the bar turns indeterminate and a stage string is
     * shown, except -6 and -7, which end the flow. Other values are percentages or error codes.
     * Example: progress 42 with part 1 of 2 sets the bar to 42, shows "42 %" and formats
     * dfu_uploading with 1 and 2.
     */
    private void updateProgressBar(final int progress, final int currentPart, final int totalParts, final boolean error) {
        switch (progress) {
            case -2:
                mProgressBar.setIndeterminate(true);
                mTextUploading.setText(R.string.dfu_connect);
                break;
            case -3:
                mProgressBar.setIndeterminate(true);
                mTextUploading.setText(R.string.dfu_preapre);
                break;
            case -4:
                mProgressBar.setIndeterminate(true);
                mTextUploading.setText(R.string.dfu_update);
                break;
            case -5:
                mProgressBar.setIndeterminate(true);
                mTextUploading.setText(R.string.dfu_complete);
                break;
            case -1:
                mProgressBar.setIndeterminate(true);
                mTextUploading.setText(R.string.dfu_scanning);
                break;
            case -6:
                mTextUploading.setText(R.string.dfu_complete);
                mProgressBar.setProgress(100);
                mTextPercentage.setText("100 %");
                mProgressBar.setIndeterminate(false);
                // The 3 s delay keeps "100 %" on screen before the success text replaces the
                // status.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTransferCompleted();

                        NotificationManager notificationManager = (NotificationManager) getFragmentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(283);
                    }
                }, 3000L);
                break;
            case -7:
                mTextUploading.setText(R.string.dfu_update_no_dfu_rev_title);
                // The abort text stays for 200 ms before the failure text and back button replace
                // it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadCanceled();

                        NotificationManager notificationManager = (NotificationManager) getFragmentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(283);
                    }
                }, 200L);
                break;
            default:
                mProgressBar.setIndeterminate(false);
                // Error codes from the error broadcast land here unless they equal one of the
                // cases above.
                if (error) {
                    showErrorMessage(progress);
                } else {
                    mProgressBar.setProgress(progress);
                    mTextPercentage.setText(progress + " %");
                    if (totalParts > 1) {
                        mTextUploading.setText(getString(R.string.dfu_uploading, currentPart, totalParts));
                    } else {
                        mTextUploading.setText(R.string.dfu_uploading);
                    }
                }
        }
    }


    /**
     * Logs success analytics unless Settings.isDebug() is true, then shows the success text and
     * the back button.
     */
    private void onTransferCompleted() {
        HashMap<String, String> params = new HashMap<String, String>();

        if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.REV){
            params.put("Latest firmware version", LATEST_REV_FIRMWARE_VERSION);
        }else if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.REV2){
            params.put("Latest firmware version", LATEST_REV2_FIRMWARE_VERSION);
        }

        if (!Settings.isDebug())
            REVGameStatistics.getInstance(getFragmentActivity()).logFirmwareUpdateWithParam(params);

        setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_update_success_rev_content));
        backBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shared failure ending: used when the firmware copy is missing and after the DFU abort code.
     */
    public void onUploadCanceled() {
        setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_update_fail_content));
        backBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The code goes into the analytics params and in front of the message. For example, code 4
     * shows "(4) " followed by the REV or RAMP no-DFU text.
     */
    private void showErrorMessage(final int code) {
        HashMap<String, String> params = new HashMap<String, String>();

        if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.REV){
            params.put("Latest firmware version", LATEST_REV_FIRMWARE_VERSION);
        }else if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.REV2){
            params.put("Latest firmware version", LATEST_REV2_FIRMWARE_VERSION);
        }
        params.put("Error msg code", code + "");

        if(rev.getSoftwareVersion() != null) {
            params.put("Current firmware version", rev.getSoftwareVersion());
        }

        if (!Settings.isDebug())
            REVGameStatistics.getInstance(getFragmentActivity()).logFirmwareUpdateFailedWithParam(params);

        setUpdateState("(" + code + ") " + getFragmentActivity().getResources().getString(isRamp ? R.string.dfu_update_no_dfu_ramp : R.string.dfu_update_no_dfu_rev_content));
        backBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels both timers so that neither posts a change to this stopped fragment.
     */
    @Override
    public void onStop() {
        if(dfuTimerHandler != null && dfuTimerRunnable != null) {
            dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
        }

        if(connectRunnable != null && connectHandler != null) {
            connectHandler.removeCallbacks(connectRunnable);
        }

        // A hidden back button means the flow never reached an end, so it is marked as failed and
        // the exit is offered.
        if (backBtn.getVisibility() != View.VISIBLE) {
            setUpdateState(getFragmentActivity().getResources().getString(R.string.dfu_update_fail_content));
            backBtn.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    /**
     * Keeps the robot reported by the callback as the update target.
     */
    @Override
    public void revDeviceReady(REVRobot rev) {
        this.rev = rev;
    }

    /**
     * A non-DFU robot disconnecting is taken as the reboot into DFU mode and starts the scan; a
     * disconnect of a DFU-mode device changes nothing.
     */
    @Override
    public void revDeviceDisconnected(REVRobot rev) {
        if (!rev.isDFUMode) {
            getFragmentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBootloaderState(BootloaderState.BootloaderScanning);
                }
            });
        }
    }
}
