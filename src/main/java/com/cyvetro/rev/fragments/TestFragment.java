/*
 * A test screen for the first connected REV robot. It shows the robot's name and lets the user
 * rename it, ask for its volume, and set a traction value and read it back. Replies come through
 * the REVRobot.REVRobotInterface callbacks, which this fragment registers for in onResume; only
 * the traction, tracking-mode and volume callbacks act, writing into the same result label. A 50
 * ms Timer, started in onCreateView and stopped and restarted across onPause/onResume, sends the
 * movement vector to the robot while driving is enabled.
 */
package com.cyvetro.rev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVTrackingStatus;
import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.FragmentHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestFragment extends BaseViewFragment implements REVRobot.REVRobotInterface{

    /**
     * Root view from onCreateView, kept so that click handlers and robot callbacks can look up
     * child views after creation.
     */
    private View view;

    /**
     * Two-element vector handed as-is to revDrive on each timer tick; a tick sends nothing while
     * both entries are zero.
     */
    protected float[] movementVector = new float[]{0f,0f};

    /**
     * Gate checked by every timer tick; while false, no drive command is sent whatever
     * movementVector holds.
     */
    protected boolean moveMip;
    protected Timer joystickTimer;

    /**
     * Tracks whether joystickTimer is live, so onResume right after onCreateView doesn't schedule
     * a second timer.
     */
    protected boolean isJoystickTimerRunning = false;

    public TestFragment() {
        super(R.layout.fragment_test);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view or timer is created and the flag stays false, so onResume
        // still starts the timer.
        if (container == null) {
            return null;
        }

        view = super.onCreateView(inflater, container, savedInstanceState);

        final TextView textView = (TextView) view.findViewById(R.id.conncted_rev_name);
        textView.setText(REVRobotFinder.getInstance().firstConnectedREV().getName());

        joystickTimer = new Timer();
        // The first tick comes after 50 ms, then one every 50 ms, on the Timer's own background
        // thread.
        joystickTimer.schedule(new JoystickTimerCallback(), 50, 50);
        isJoystickTimerRunning = true;


        Button buttonVolume = (Button) view.findViewById(R.id.btn_dfu);
        buttonVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is posted to the UI thread; the answer arrives later through
                // revDidReceiveVolumeLevel.
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        REVRobotFinder.getInstance().firstConnectedREV().revGetVolume();
                    }
                });
            }
        });

        Button btnDrive = (Button) view.findViewById(R.id.btn_drive);
        btnDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Replaces this screen with DriveViewFragment in the main content container; the
            	// false argument is passed through to FragmentHelper as given.
            	getFragmentActivity().runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
            							new DriveViewFragment(), R.id.view_id_content, false);
            		}
            	});
            }
        });



        //all test view
        testSetCurrentTraction();

        final EditText editName = (EditText) view.findViewById(R.id.edit_device_name);
        editName.setText(textView.getText());

        Button btnEdit = (Button) view.findViewById(R.id.btn_edit_name);
        btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Hiding then showing the soft keyboard after requesting focus opens it on the
				 // name field even if it was already up.
				 InputMethodManager imm = (InputMethodManager) getFragmentActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	             imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
	             editName.requestFocus();
	             imm.showSoftInput(editName, 0);
			}
		});
        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action renames; an empty name is swapped for "CYVETRO-REV" first,
                // so a blank name is never sent.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editName.getText().toString().length() == 0) {
                        editName.setText("CYVETRO-REV");
                    }
                    setRevName(editName.getText().toString());
                }
                // Returning false leaves the Done action unconsumed, so the editor's default
                // handling of it still runs.
                return false;
            }
        });

        return view;
    }

    public void setRevName(String name){
        rev.setBluetoothDeviceName(name);
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel stops future ticks and purge drops cancelled tasks; a cancelled Timer can't be
        // reused, so it is nulled and onResume builds a new one.
        joystickTimer.cancel();
        joystickTimer.purge();
        joystickTimer = null;
        isJoystickTimerRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!isJoystickTimerRunning) {
            joystickTimer = new Timer();
            joystickTimer.schedule(new JoystickTimerCallback(), 50, 50);
            isJoystickTimerRunning = true;
        }

        // Registers this fragment for robot events each time it resumes, so the callbacks below
        // receive that robot's replies.
        REVRobotFinder.getInstance().firstConnectedREV().setCallbackInterface(this);
    }
    
	public boolean onTouch(View v, MotionEvent event) {
		event.getActionMasked();
        return true;
	}
    
    
    public void revDrive(float[] movementVector) {
    	REVRobotFinder.getInstance().firstConnectedREV().revDrive(movementVector);
    }
    
    class JoystickTimerCallback extends TimerTask {

        @Override
        public void run() {
            // Runs off the UI thread every 50 ms; it only sends when driving is enabled and the
            // vector is not (0, 0).
            if(moveMip) {
                if(movementVector[0] != 0 || movementVector[1] != 0) {
                    revDrive(movementVector);
                }
            }
        }

    }
    
    ////////////////////////
    ///test view
    
    public void testSetCurrentTraction(){
    	
    	Button btnSet = (Button) view.findViewById(R.id.btn_set_traction);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	EditText trac = (EditText) view.findViewById(R.id.edit_set_traction);
            	// The text is read on the click so the Runnable uses the value at that moment.
            	final String result =  trac.getText().toString();
            	
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	
                    	if(result != null){
                    		try {
                    			// Byte.parseByte accepts only -128 to 127; "5" sets traction 5 and
                    			// then asks for it back, while "200" or "abc" throws and nothing
                    			// is sent.
                    			REVRobotFinder.getInstance().firstConnectedREV().revSetCurrentTraction(Byte.parseByte(result));
	                            REVRobotFinder.getInstance().firstConnectedREV().revGetCurrentTraction();
                    		} catch (NumberFormatException e) {
                    			// ignore input that is not a valid byte value
                    		}
                    	}
                    }
                });
            }
        });
    	
    }
    
    ////////////////////////////
    ///////test get call back

	@Override
	public void revDidReceiveBatteryInfo(REVRobot from, int batteryLevel,
			int voltageLevel) {
		
		
	}

	@Override
	public void revDidReceiveHardwareVersion(REVRobot from, int major, int minor) {
		
		
	}

	@Override
	public void revDidReceiveSoftwareVersion(REVRobot from, String boardVersion, String stmFirmwareVersion) {
		
		
	}

	@Override
	public void revDeviceReady(REVRobot from) {
		
		
	}

	@Override
	public void revDidReceiveCurrentLEDColor(REVRobot from, byte colorID) {
		
		
	}

	@Override
	public void revAvatarIconBroadcastDriverIDChanged(REVRobot from) {
		
		
	}

	@Override
	public void revSpecialBroadcastIDChanged(REVRobot from) {
		
		
	}

	@Override
	public void revDidReceiveUserStatus(REVRobot from, byte code, byte user_id) {
		
		
	}

	@Override
	public void revDidReceiveRawData(REVRobot from, ArrayList<Byte> commandData) {
		
		
	}

	/**
	 * The byte is widened to int before printing, so a reply byte of -1 shows as "-1", not as an
	 * unsigned value.
	 */
	@Override
	public void revDidReceiveTrackingMode(REVRobot from, byte mode) {
		
		((TextView)view.findViewById(R.id.result_get_traction)).setText(""+(int)mode);
	}

	@Override
	public void revDidReceiveTrackingDistanceAndSpeed(REVRobot from, byte distance, byte speed) {
		
		
	}

	/**
	 * Returns false for every received command.
	 */
	@Override
	public boolean revBluetoothDidProcessedReceiveRobotCommand(REVRobot from, RobotCommand receivedCommand) {
		
		return false;
	}

	/**
	 * Shares the result label with the tracking-mode and volume replies, so whichever reply
	 * arrives last is shown.
	 */
	@Override
	public void revDidReceiveCurrentTraction(REVRobot from, byte tractionNumber) {
		
		((TextView)view.findViewById(R.id.result_get_traction)).setText(""+(int)tractionNumber);
	}

	@Override
	public void revDidReceiveToyActivationStatus(REVRobot from,
			boolean isToyActiviated, boolean isPendingTotyActivationStatus) {
		
		
	}

	@Override
	public void revDeviceReconnecting(REVRobot from) {
		
		
	}

	@Override
	public void revDeviceDisconnected(REVRobot from) {
		
		
	}

	@Override
	public void revDidReceiveIRCommand(REVRobot from, byte byte0, byte byte1) {
		
		
	}

	@Override
	public void revRobotDidJumpedOverRamp(REVRobot from) {
		
		
	}

	@Override
	public void revDidReceiveBumpNotify(REVRobot from) {
		
		
	}

	@Override
	public void revDidReceiveTrackingUpdateStatus(REVRobot from, byte status) {
		
		
	}

	@Override
	public void revDidReceiveTrackingStatus(REVTrackingStatus trackingStatus) {
		
		
	}

	@Override
	public void revDidReceiveVolumeLevel(REVRobot from,final int volumeLevel) {
		
		// Posts the label update to the UI thread; volumeLevel is final so the Runnable can
		// capture it.
		getFragmentActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			
    			((TextView)view.findViewById(R.id.result_get_traction)).setText("Volume "+volumeLevel);
    		}
    	});
		
	}

}
