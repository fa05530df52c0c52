/*
 * Adds REV-AIR drone behaviour to AIPlayer. It maps a signal strength and direction pair to an
 * attack area, reads two extra tuning ratios from the same JSON asset the base class is configured
 * from, and decides whether to press a special-weapon button using per-area probabilities. After
 * loadWeapon registers this object as the fake-shoot delegate of the weapon buttons, a button's
 * shot arrives at revDidFakeShoot, which tags it and passes it to the AIREVAirDelegate.
 */
package com.cyvetro.rev.ai;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.rev.utils.RevButton;
import com.cyvetro.rev.utils.RevShootButton;
import com.cyvetro.rev.utils.RevSpecialButton;
import com.cyvetro.rev.weapon.Weapon;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for REV-AIR robot AI
 */
public class AIREVAir extends AIPlayer implements RevShootButton.RevFakeShootDelegate {
	
	/**
	 * The aggregate Far and Close values are never returned by getCurrentAttackArea; they let a
	 * probability key in compareArea match any of the four far or close areas.
	 */
	public static enum REVAirAttackArea {
		REVAirAttackAreaNone,
		
		REVAirAttackAreaFar,
		REVAirAttackAreaClose,
		
		REVAirAttackAreaFarFront,
		REVAirAttackAreaFarBack,
		REVAirAttackAreaFarLeft,
		REVAirAttackAreaFarRight,

		REVAirAttackAreaCloseFront,
		REVAirAttackAreaCloseBack,
		REVAirAttackAreaCloseLeft,
		REVAirAttackAreaCloseRight
	};
	
	/**
	 * Checks run in order and the first match wins: a far area needs one value within ±20 and the
	 * other at least 60 in size, and the close areas take what is left. E.g. (5, 70) is FarFront,
	 * (5, 30) is CloseFront, (5, 5) falls past front and back to CloseRight, (-5, 0) reaches
	 * CloseLeft, and (30, 30) stays None.
	 */
	public static REVAirAttackArea getCurrentAttackArea(int signalStrength,int signalDirection) {
		REVAirAttackArea attackArea = REVAirAttackArea.REVAirAttackAreaNone;
		
		if ((signalStrength>=(-20)&&signalStrength<=20)&&signalDirection>=60) {
			attackArea = REVAirAttackArea.REVAirAttackAreaFarFront;
		} else if ((signalStrength>=(-20)&&signalStrength<=20)&&signalDirection<=(-60)) {
			attackArea = REVAirAttackArea.REVAirAttackAreaFarBack;
		} else if ((signalDirection>=(-20)&&signalDirection<=20)&&signalStrength>=60) {
			attackArea = REVAirAttackArea.REVAirAttackAreaFarRight;
		} else if ((signalDirection>=(-20)&&signalDirection<=20)&&signalStrength<=(-60)) {
			attackArea = REVAirAttackArea.REVAirAttackAreaFarLeft;
		}
		//Close
		else if ((signalStrength>=(-20)&&signalStrength<=20)&&signalDirection>=10) {
			attackArea = REVAirAttackArea.REVAirAttackAreaCloseFront;
		} else if ((signalStrength>=(-20)&&signalStrength<=20)&&signalDirection<0) {
			attackArea = REVAirAttackArea.REVAirAttackAreaCloseBack;
		} else if ((signalDirection>=(-20)&&signalDirection<=20)&&signalStrength>=0) {
			attackArea = REVAirAttackArea.REVAirAttackAreaCloseRight;
		} else if ((signalDirection>=(-20)&&signalDirection<=20)&&signalStrength<0) {
			attackArea = REVAirAttackArea.REVAirAttackAreaCloseLeft;
		}
		
		
		return attackArea;
	}
	
	public static boolean isDroneInAttackArea(int signalStrength,int signalDirection) {
		REVAirAttackArea attackArea = getCurrentAttackArea(signalStrength, signalDirection);
		// Only FarBack and CloseFront count as in range; every other area, None included, gives
		// false.
		if (attackArea==REVAirAttackArea.REVAirAttackAreaFarBack||attackArea==REVAirAttackArea.REVAirAttackAreaCloseFront) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public interface AIREVAirDelegate {
		public abstract void aiDrone(AIREVAir ai,GunShotData sd);
	}
	
	protected AIREVAirDelegate delegate;
	
	/**
	 * Both ratios stay 0 when the JSON asset lacks the matching key.
	 */
	float patrolHeightRatio;
	float prepareAttackDurationRatio;
	
	public float getPatrolHeightRatio() {
		return patrolHeightRatio;
	}
	
	public float getPrepareAttackDurationRatio() {
		return prepareAttackDurationRatio;
	}

	public AIREVAir(String charFileName,Context context) {
		super();
		configAIPlayer(charFileName,context);
	}
	
	public AIREVAir() {
		super();
	}
	
	public void setAIREVAirDelegate(AIREVAirDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void configAIPlayer(String charFileName, Context context) {
		super.configAIPlayer(charFileName, context);
		String json = null;
	    try {
	        InputStream is = context.getAssets().open(charFileName);
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        json = new String(buffer, "UTF-8");
	    } catch (IOException ex) {
	        ex.printStackTrace();
	    }
	    
	    
	    JSONObject obj = null;
	    try {
	    	Log.d("AI","json = "+json);
	    	
			obj = new JSONObject(json);
			if (!obj.isNull("patrolHeightRatio")) {
				patrolHeightRatio = Float.valueOf(obj.getString("patrolHeightRatio")); 
			}
			
			if (!obj.isNull("prepareAttackDurationRatio")) {
				prepareAttackDurationRatio = Float.valueOf(obj.getString("prepareAttackDurationRatio"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadWeapon(Context context, Handler controlHandler) {
		super.loadWeapon(context, controlHandler);
		
		
		// Registering this object routes each button's fake shot to revDidFakeShoot; the special
		// buttons also get the control handler, the main shoot button does not.
		if (shootInterface != null) {
			shootInterface.SetRevFakeShootDelegate(this);
		}
		
		if (special1Interface!=null) {
			this.special1Interface.SetRevFakeShootDelegate(this);
			this.special1Interface.setHandler(controlHandler);
		}
		
		if (special2Interface!=null) {
			special2Interface.SetRevFakeShootDelegate(this);
			special2Interface.setHandler(controlHandler);
		}
		
		if (special3Interface!=null) {
			special3Interface.SetRevFakeShootDelegate(this);
			special3Interface.setHandler(controlHandler);
		}
	}
	
	
	
	/**
	 * Buttons are tried in the order 1, 2, 3, and the first one pressed ends the call, so at most
	 * one special fires per call; false means none was pressed.
	 */
	public boolean fireSpecial(REVAirAttackArea attackArea) {
		if (special1Interface != null) {
			boolean special1Result = fireSpecialWithInterface(special1Interface, special1Probability,attackArea);
			if (special1Result) {
				return true;
			}
		}
		
		if (special2Interface != null) {
			boolean special2Result = fireSpecialWithInterface(special2Interface, special2Probability,attackArea);
			if (special2Result) {
				return true;
			}
		}
		
		boolean special3Result;
		if (special3Interface != null)
			special3Result = fireSpecialWithInterface(special3Interface, special3Probability,attackArea);
		else
			special3Result = false;
		
		return special3Result;
	}
	
	
	private boolean fireSpecialWithInterface(RevSpecialButton rs,HashMap<String, String>  probability,REVAirAttackArea attackArea ) {
		RevShootButton.RevShootButtonState currentState = rs.getShootButtonState();
		
		// Only an idle button with a probability table can be pressed; a busy button or a missing
		// table gives false.
		if (currentState == RevShootButton.RevShootButtonState.Idle && probability != null) {
			Random t_rand = new Random();
			// Each key naming an area that includes attackArea gets its own roll, so several
			// matching keys raise the overall chance; HashMap key order decides which matching key
			// rolls first.
			for (String i : probability.keySet()) {
				boolean compareResult = compareArea(attackArea, i);
				if (compareResult == true) {
					int weight = Integer.parseInt(probability.get(i));
					//Press!
					if (Math.abs(t_rand.nextInt(100)) < weight) {
						rs.setButtonState(RevButton.RevButtonState.Highlighted);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean compareArea(REVAirAttackArea attackArea,String desc) {
		REVAirAttackArea descAttackArea = REVAirAttackArea.REVAirAttackAreaNone;

		// Keys match case-insensitively; text not listed below leaves the area as None, which
		// matches every attack area.
		desc = desc.toLowerCase();
		if (desc.equals("none")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaNone;
		} else if (desc.equals("close")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaClose;
		} else if (desc.equals("far")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaFar;
		} else if (desc.equals("farfront")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaFarFront;
		} else if (desc.equals("farback")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaFarBack;
		} else if (desc.equals("farleft")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaFarLeft;
		} else if (desc.equals("farright")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaFarRight;
		} else if (desc.equals("closefront")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaCloseFront;
		} else if (desc.equals("closeback")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaCloseBack;
		} else if (desc.equals("closeleft")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaCloseLeft;
		} else if (desc.equals("closeright")) {
			descAttackArea = REVAirAttackArea.REVAirAttackAreaCloseRight;
		}
		
		//This means the Special Area is included in attackArea (Current Attack Area)
		if (descAttackArea == REVAirAttackArea.REVAirAttackAreaNone) {
			return true;
		} else if (descAttackArea == REVAirAttackArea.REVAirAttackAreaClose) {
			if (attackArea == REVAirAttackArea.REVAirAttackAreaCloseFront||
					attackArea == REVAirAttackArea.REVAirAttackAreaCloseBack ||
					attackArea == REVAirAttackArea.REVAirAttackAreaCloseLeft ||
					attackArea == REVAirAttackArea.REVAirAttackAreaCloseRight) {
				return true;
			} else {
				return false;
			}
		} else if (descAttackArea == REVAirAttackArea.REVAirAttackAreaFar) {
			if (attackArea == REVAirAttackArea.REVAirAttackAreaFarFront||
					attackArea == REVAirAttackArea.REVAirAttackAreaFarBack ||
					attackArea == REVAirAttackArea.REVAirAttackAreaFarLeft ||
					attackArea == REVAirAttackArea.REVAirAttackAreaFarRight) {
				return true;
			} else {
				return false;
			}
		} else {
			// A specific key matches only the identical area, e.g. "CloseLeft" matches CloseLeft
			// but not CloseFront.
			if (attackArea == descAttackArea) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	@Override
	public void revDidFakeShoot(RevShootButton s, GunShotData sd, Weapon.WeaponFiringDirection dir) {
		// Every shot from this AI is tagged as hitting the rear sensor; without a delegate the
		// shot goes nowhere.
		sd.setSensor(REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
		
		if (delegate!=null) {
			delegate.aiDrone(this, sd);
		}
	}
	
	
}
