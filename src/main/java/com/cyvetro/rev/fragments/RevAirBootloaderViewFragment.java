/*
 * Runs a firmware update of the robot's Nuvoton chip from a button on an overlay view. A click
 * disables both buttons and starts a background thread. If the chip is in app mode, the thread
 * switches it to bootloader mode and polls once a second until it leaves app mode. It then reads
 * the bundled raw firmware image and hands the bytes to the robot's cache. The robot reports
 * packet, chip-write, data and completion status through callbacks, and each is posted to the UI
 * thread. On success the chip is restarted to app mode, the overlay is removed and the static
 * listener is told once.
 */
package com.cyvetro.rev.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;
import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;

import java.io.IOException;
import java.io.InputStream;

public class RevAirBootloaderViewFragment extends RevRobotBaseFragment
{

    /**
     * Taken from REVPlayer in onStart. The completion callback uses it to restart the chip and to
     * pass to the listener, and revDeviceDisconnected compares senders against it.
     */
    public RevAirRobot revairRobot;

    /**
     * Dotted numeric string in the form that versionCompare splits and compares.
     */
    public static final String AIR_STM_FIRMWARE_VERSION = "1.9";

    /**
     * Raw resource that the update thread reads whole and sends to the robot's cache.
     */
    public static final int AIR_FIRMWARE_RESOURCE = R.raw.revairstm32v1_9;

    public static final String AIR_BLE_FIRMWARE_VERSION = "0.11";

    private ProgressBar progressBar;

    private TextView tvFirmwareTitle;

    /**
     * Static, so every instance shares the TextView found by the most recently created view. All
     * status and progress callbacks write to it.
     */
    private static TextView updateStatus;

    /**
     * Static like updateStatus. Disabled on an update click and enabled again only by the
     * completion callback.
     */
    static Button closeButton;

    public static boolean isPressedBootloader = false;

    /**
     * Byte count of the firmware image, set by the update thread after the cache send. Both
     * progress callbacks divide by it to get a percentage.
     */
    int firmwarefilesize;

    private boolean isUpdateBLE = false;

    private float stmVersion, bleVersion;

    boolean isRestarted; // set when the chip is not in app mode, so no restart is awaited

    private Handler handler;

    /**
     * Static flag shared by all instances: true from onStart, false after onPause or onStop. Read
     * only through isActivityVisible.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible(){
        return activityVisible;
    }
    public static void activityResumed() {
        activityVisible = true;
    }
    public static void activityPaused() {
        activityVisible = false;
    }

    public static String LUMI_FIRMWARE_VERSION = "d260615";
    public static String LUMI_FIRMWARE_DATE_STRING =  "20150626";

    public RevAirBootloaderViewFragment()
    {
        super(R.layout.revair_bootloader_view);
    }


    private final Runnable rUpdated = new Runnable()
    {
        @Override
        public void run()
        {
        }
    };
    /**
     * Static, so it outlives any one fragment. It is called at most once per assignment, because a
     * successful update clears it right after the call.
     */
    static RevAirBootloaderViewFragmentListener revAirBootloaderViewFragmentListener;

    @Override
    public void onStart()
    {
        super.onStart();
        revairRobot = REVPlayer.getInstance().getPlayerAir();
        // Registers this fragment as the receiver, so the firmware and device callbacks below
        // arrive here.
        REVPlayer.getInstance().getPlayerAir().setCallbackInterface(this);
        // Marked visible in onStart rather than onResume, so a fragment that is started but paused
        // reads as visible until onPause runs.
        RevAirBootloaderViewFragment.activityResumed();
    }

    @Override
    public void onPause()
    {
        RevAirBootloaderViewFragment.activityPaused();
        super.onPause();
    }

    @Override
    public void onStop()
    {
        RevAirBootloaderViewFragment.activityPaused();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
        Log.d("RevAirBootlViewFrag", "Bootloader onDestroyView " + this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RevAirBootlViewFrag", "Bootloader onDestroy " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("RevAirBootlViewFrag", "Bootloader onCreateView" + this);
        // With no container, no view is made, and the handler and button listeners are never set
        // up.
        if(container == null)
        {
            return null;
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        handler = new Handler();

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        updateStatus = (TextView) view.findViewById(R.id.text_id_firmware_update_status);

        tvFirmwareTitle = (TextView)view.findViewById(R.id.text_id_firmware_title);
        closeButton = (Button)view.findViewById(R.id.btn_id_setting_close);

        if(closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closing removes the fragment held in the overlay container that hosts this
                    // view.
                    FragmentHelper.removeFragment(getActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                }
            });
        }

        final Button updateFirmwareButton = (Button)view.findViewById(R.id.btn_id_firmware_update);

        if(updateFirmwareButton != null)
        {
            updateFirmwareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // Skips the click when the button is already disabled. Both buttons are
                    // disabled here, and only the BadFirmwareData, UpdateFailure, Success and
                    // default completion statuses enable the close button again.
                    if(updateFirmwareButton.isEnabled()) {

                    updateFirmwareButton.setEnabled(false);
                    closeButton.setEnabled(false);

                    // Logs the battery level scaled to 0..10. For example, a level of 124 gives
                    // (124-77)/47*10 = 10, and a level of 77 gives 0.
                    Log.d("RevAirBootlViewFrag","updateFirmwareButton click rev.batteryLevel" + (int)(((double)rev.batteryLevel-77.0) / 47.0 * 10.0));

                    if (revairRobot != null) {
                        // Points the shared rev field at the Air robot, so the update thread and
                        // revDeviceReady both work on it.
                        rev = revairRobot;

                        new Thread(new Runnable() {
                        @Override
                        public void run() {
                        // Reset on every run, so a flag left set by an earlier update cannot skip
                        // the wait.
                        isRestarted = false;

                        // Only a chip in app mode needs switching. In any other mode it is marked
                        // as already restarted, so the polling loop below is skipped.
                        if (rev.readNuvotonChipStatus_im() == BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode)
                        {
                            rev.restartNuvotonChipToMode(BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonBootloaderMode);
                        }
                        else {
                            isRestarted = true;
                        }

                        //wait for restarting. read rev.readNuvotonChipStatus_im()
                        while ( !isRestarted && rev.readNuvotonChipStatus_im() == BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode)
                        {
                            // Polls once a second until the chip reports a mode other than app
                            // mode.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.d("RevAirBootlViewFrag","rev.readNuvotonChipStatus_im() " + rev.readNuvotonChipStatus_im());
                        }

                        // Waits one more second after the chip leaves app mode before sending data
                        // to it.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        InputStream raw = null;
                        try {
                            raw = getResources().openRawResource(AIR_FIRMWARE_RESOURCE);
                            // The array is sized by available() and filled by a single read call.
                            // Its length then becomes firmwarefilesize for the progress math.
                            byte[] filebytearr = new byte[raw.available()];
                            raw.read(filebytearr);
                            // From here the transfer runs through the robot. Progress and results
                            // come back through the revairRobotFirmware callbacks below.
                            rev.sendFirmwareDataToCache_im(filebytearr);
                            firmwarefilesize = filebytearr.length;
                            Log.d("RevAirBootlViewFrag","filebytearr.length " + filebytearr.length);

                        }
                        catch (IOException e) {
                            // An IOException is only logged. No status text is set and the buttons
                            // are not re-enabled here.
                            Log.e("RevAirBootlViewFrag", e.getMessage());
                        }
                        finally
                        {
                            // Closes the stream whether or not the read succeeded, and logs any
                            // error from closing.
                            if (raw != null) {
                                try {
                                    raw.close();
                                }
                                catch (IOException e) {
                                    Log.e("RevAirBootlViewFrag", e.getMessage());
                                }
                            }
                        }
                        }}).start();
                    }
                }
            }
            });
        }
        return view;
    }


    @Override
    public void revairRobotFirmwareSent(int sent) {

        Log.d("RevAirBootlViewFrag","revairRobotFirmwareSent(int sent) " + sent);

        // Callbacks can arrive off the main thread, so view updates are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is counted from the static packetIndex at 20 bytes per packet, not from
                // sent. For example, packetIndex 50 with a 5000-byte file shows 1000 / 5000.
                updateStatus.setText("Sending firmware... (" + BRNuvotonBootloaderService.packetIndex * 20 + " / " + firmwarefilesize + ")");
                // Multiplies before dividing so integer math does not truncate the percentage to
                // zero. With 1000 of 5000 bytes this gives 1000*100/5000 = 20.
                progressBar.setProgress(BRNuvotonBootloaderService.packetIndex * 20 * 100 / firmwarefilesize);

            }
        });
    }


    @Override
    public void revairRobotFirmwareToChip(final int sent) {

        Log.d("RevAirBootlViewFrag","revairRobotFirmwareToChip(int sent) " + sent);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStatus.setText("Writing firmware to IC... (" + sent + " / " + firmwarefilesize + ")");
                // Here sent is a byte count. For example, 2500 of 5000 bytes gives 2500*100/5000 =
                // 50 percent.
                progressBar.setProgress(sent * 100 / firmwarefilesize);
            }
        });
    }

    @Override
    public void revairRobotNuvotonChipstatus(final BluetoothRobotConstants.nuvotonBootloaderMode nuvotonChipStatus) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


   @Override
   public void revairRobotFirmwareCompleteStatus(final BluetoothRobotConstants.nuvotonFirmwareCompleteStatus NuvotonFirmwareCompleteStatus) {

       getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {

               // Every status other than Success shows an error. Every status, Success included,
               // enables the close button again, though the update button stays disabled.
               switch (NuvotonFirmwareCompleteStatus)
               {
                   case kNuvotonFirmwareCompleteStatus_BadFirmwareData:
                   {
                       updateStatus.setText("ERROR: Bad firmware data");
                       closeButton.setEnabled(true);
                       break;
                   }
                   case kNuvotonFirmwareCompleteStatus_UpdateFailure:
                   {
                       updateStatus.setText("ERROR: Update failed");
                       closeButton.setEnabled(true);
                       break;
                   }
                   case kNuvotonFirmwareCompleteStatus_Success:
                   {
                       updateStatus.setText("Update success!");


                       // Switches the chip back to app mode before the overlay is removed.
                       revairRobot.restartNuvotonChipToMode(BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode);

                       FragmentHelper.removeFragment(getActivity().getSupportFragmentManager(), R.id.view_id_overlay);

                       // The listener gets the Air robot and is then cleared, so a later success
                       // on another instance does not notify it again.
                       if(revAirBootloaderViewFragmentListener != null) {
                           revAirBootloaderViewFragmentListener.exitRevAirBootloaderViewFragmentListenerView(revairRobot);
                           revAirBootloaderViewFragmentListener = null;
                       }
                       closeButton.setEnabled(true);
                       break;
                   }
                   default:
                   {
                       updateStatus.setText("ERROR: Update failed");
                       closeButton.setEnabled(true);
                       break;
                   }
               }
           }
       });
   }

    @Override
    public void revairRobotFirmwareDataStatus(final BluetoothRobotConstants.nuvotonFirmwareStatus nuvotonFirmwareStatus) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps each data status to a line of text. Any status outside the three listed
                // shows "Firmware file broke". Buttons are not re-enabled here.
                switch (nuvotonFirmwareStatus) {

                    case kNuvotonFirmwareStatus_HeaderOK: {
                        updateStatus.setText("Header ok");
                        break;
                    }
                    case kNuvotonFirmwareStatus_DataOK: {
                        updateStatus.setText("Send to cache success");
                        break;
                    }
                    case kNuvotonFirmwareStatus_NextPacket: {
                        updateStatus.setText("NextPacket");
                        break;
                    }

                    default: {
                        updateStatus.setText("Firmware file broke");
                        break;
                    }

                }
            }

        });
    }

    @Override
    public void revDeviceReady(REVRobot sender)
    {
        Log.d("RevAirBootlViewFrag","revairDeviceReady(REVRobot sender)");

        Settings.isDebug();

        // A nonzero packetIndex means a transfer is in progress, so a device that reports ready
        // again goes on writing the remaining packets. At zero nothing is written.
        if(BRNuvotonBootloaderService.packetIndex != 0)
        {
            rev.writeNextPackets_im();
        }
    }

    @Override
    public void revDeviceDisconnected(REVRobot sender)
    {

        Log.i("revairDisconnected", "Lumi disconnect: " + rev.getName());
        // Only a disconnect of this fragment's Air robot goes back to the scan screen. Other
        // senders are only logged.
        if(sender == revairRobot) {
            backToScanFragment();
        }
    }

    public void setParameter(boolean isUpdateBLE, float stmVersion, float bleVersion)
    {
        this.isUpdateBLE = isUpdateBLE;
        this.stmVersion = stmVersion;
        this.bleVersion  =bleVersion;
    }

    public interface RevAirBootloaderViewFragmentListener {
        void exitRevAirBootloaderViewFragmentListenerView(RevAirRobot revairRobot);
    }

    /**
     * Compares dotted numeric versions and returns -1, 0 or 1. For "1.9" against "1.10", the first
     * parts match, then 9 is compared with 10, so the result is -1. For "1.9" against "1.9.0", all
     * shared parts match, so the longer string ranks higher and the result is -1.
     */
    public  static int versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;


        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        // A differing part is parsed with Integer.valueOf, which throws NumberFormatException if
        // it is not an integer. Parts with leading zeros, such as "01" and "1", compare equal
        // here, and the method returns 0 without checking later parts.
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        }
        else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }


}
