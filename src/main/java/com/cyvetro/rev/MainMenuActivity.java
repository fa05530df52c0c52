/*
 * Hosts the robot screens after the splash. onCreate shows the scan or robot-list fragment,
 * applies the stored locale and graphics setting, and starts a play timer. Stopping or destroying
 * the activity disconnects each robot in REVRobotFinder's connected list and ends the process with
 * System.exit(0), so no connection or static setting outlives it. Back clears the fragment back
 * stack and sends SplashActivity a finishapp intent, which closes the task.
 */
package com.cyvetro.rev;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.rev.fragments.SelectRevFragment;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.List;

public class MainMenuActivity extends FragmentActivity{
    /**
     * Wall-clock time in ms taken in onCreate; onStop subtracts it, e.g. created at 1,000,000 and
     * stopped at 1,090,000 logs 90,000.
     */
    private long playTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens are not restored from a saved state: they hold robots whose connections ended
        // with the process (see onStop), so the app starts again at the scan screen below.
        super.onCreate(null);

        // SplashActivity fills IS_HIGH_END_DEVICE from the stored GRAPHICSLEVEL preference before
        // it launches this screen.
        if(Settings.IS_HIGH_END_DEVICE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setContentView(R.layout.activity_main_menu);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if(!Settings.isDebug())
            REVGameStatistics.getInstance(this).logAppOpen();

        // A debug build (R.bool.is_debug) opens the robot list instead of the scan screen.
        FragmentHelper.switchFragment(getSupportFragmentManager(), Settings.isDebug() ? new SelectRevFragment() : new RevScanFragment(), R.id.view_id_content, false);


        BluetoothAdapter.getDefaultAdapter();


        playTime = System.currentTimeMillis();

        Settings.loadLocale(this);
        LocaleLoader.getInstance().setup(this.getResources(), this);

        SimpleAudioPlayer.getInstance().setActivityContext(this);
    }

    @Override
    public void onStop(){
        super.onStop();

        // Every robot still in the finder's connected list is disconnected before the process ends
        // below.
        List<REVRobot> list = REVRobotFinder.getInstance().getmRevRobotConnectedList();
        for(REVRobot robot: list){
            robot.disconnect();
        }


        long timeWhenStopped = System.currentTimeMillis() - playTime;

        if(!Settings.isDebug())
            REVGameStatistics.getInstance(this).logPlayTime(timeWhenStopped);

        // The process ends whenever this screen stops, so any later return starts a new process;
        // onCreate depends on this when it ignores saved state.
        System.exit(0);
    }

    @Override
    protected void onResume(){
        super.onResume();

        //this is for preventing the screen from going to sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy(){
        List<REVRobot> list = REVRobotFinder.getInstance().getmRevRobotConnectedList();
        for(REVRobot robot: list){
            robot.disconnect();
        }

        // Unlike onStop, this path also unbinds the Bluetooth LE service before exiting.
        BluetoothRobot.unbindBluetoothLeService(this);

        System.exit(0);
    }

    @Override
    public void onBackPressed(){
        if(getSupportFragmentManager() != null){
            FragmentHelper.clearAllBackStackFragments(getSupportFragmentManager());
        }
        // CLEAR_TOP clears the SplashActivity instance left beneath this one, together with
        // everything above it, and recreates it; its onCreate sees finishapp and finishes at once,
        // closing the task.
        if(!isFinishing()){
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("finishapp", true);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
