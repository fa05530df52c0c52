/*
 * Keeps one shared catalog of AI players built from asset file names, plus per-robot bindings of a
 * REVRobot to its AIPlayer, FSMManager and AIRamp. The constructor builds one AIPlayer for each
 * entry of AI_CHOICE_LIST and one AIREVAir for each entry of AI_REVAIR_CHOICE_LIST. createInstance
 * keeps the first manager built. Each attach method stores the mapping and also hands the robot to
 * the attached object.
 */
package com.cyvetro.rev.ai;

import android.content.Context;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AIPlayerManager {

	/**
	 * Order matters: getAIFilename(i) reads this array by position, so reordering entries changes
	 * which name an index yields.
	 */
	public static final String[] AI_CHOICE_LIST = new String[] {
		"ai_01_apex01.json",
		"ai_02_apex02.json",
		"ai_03_apex03.json",
		"ai_04_apex04.json",
		"ai_05_apex05.json",
		"ai_06_apex06.json",
		"ai_07_themisto.json",
		"ai_08_overdrive.json",
		"ai_09_breakout.json",
		"ai_10_scattershield.json",
		"ai_11_whiplash.json",
		"ai_12_torque.json",
		"ai_13_nitrus.json",
		"ai_14_octane.json",
		"ai_15_rumble.json",
		"ai_16_titan.json"
	};
	
	public static final String[] AI_REVAIR_CHOICE_LIST = new String[] {
		"ai_air_01_tread01.json",
		"ai_air_02_nitro01.json",
		"ai_air_03_gauge01.json",
		"ai_air_04_airjacks01.json",
		"ai_air_05_downforce01.json",   
		"ai_air_06_piston01.json",
		"ai_air_07_burnout01.json"      
	};
	
	
	private List<AIPlayer> aiPlayerList;
	private List<AIPlayer> aiRevAirPlayerList;
	
	/**
	 * Keyed by robot instance, so each robot holds at most one AI; attaching again replaces the
	 * earlier one.
	 */
	private HashMap<REVRobot,AIPlayer> revAIMapping;
	private HashMap<REVRobot,FSMManager> revFSMMapping;
	private HashMap<REVRobot,AIRamp> revRampMapping;
	
	private static AIPlayerManager instance;
	
	public AIPlayerManager(Context context) {
		aiPlayerList = new ArrayList<AIPlayer>();
		aiRevAirPlayerList = new ArrayList<AIPlayer>();
		
		revAIMapping = new HashMap<REVRobot, AIPlayer>();
		revFSMMapping = new HashMap<>();
		revRampMapping = new HashMap<>();
		
		for (String fileName : AI_CHOICE_LIST) {
			AIPlayer ai = new AIPlayer(fileName,context);
			aiPlayerList.add(ai);
		}
		
		for (String fileName : AI_REVAIR_CHOICE_LIST) {
			AIPlayer ai = new AIREVAir(fileName,context);
			aiRevAirPlayerList.add(ai);
		}
	}
	
	/**
	 * Lazily builds the single shared manager; the context is used only on the first call and
	 * ignored afterwards, and getInstance returns null until this has run.
	 */
	public static AIPlayerManager createInstance(Context context) {
		if (instance == null) {
			instance = new AIPlayerManager(context);
		}
		
		return instance;
	}
	
	public static AIPlayerManager getInstance() {
		return instance;
	}
	
	public List<AIPlayer> getAIPlayerList() {
		return aiPlayerList;
	}
	
	public List<AIPlayer> getAIREVAirPlayerList() {
		return aiRevAirPlayerList;
	}
	
	public void revAttachAI(REVRobot t_rev,AIPlayer ai) {
		revAIMapping.put(t_rev, ai);
		ai.setRev(t_rev);
		
		// Copies the AI's health ratio onto the robot once, at attach time.
		t_rev.healthRatio = ai.getHealthRatio();
	}
	
	public void revDetachAI(REVRobot t_rev) {
		revAIMapping.remove(t_rev);
	}
	
	public void clearAIMapping() {
		revAIMapping.clear();
	}
	
	public AIPlayer getAIPlayer(REVRobot t_rev) {
		return revAIMapping.get(t_rev);
	}
	
	public HashMap<REVRobot, AIPlayer> getRevAIMapping() {
		return revAIMapping;
	}
	
	
	public void revAttachFSMManager(REVRobot t_rev,FSMManager t_fsmManager) {
		revFSMMapping.put(t_rev, t_fsmManager);
		
		t_fsmManager.setRev(t_rev);
	}
	
	public void revDetachFSMManager(REVRobot t_rev) {
		FSMManager tmp = getFSMManager(t_rev);
		if (tmp!=null) {
			// Cancel the step timer and clear the state and robot, so the detached manager no
			// longer steps or refers to this robot.
			tmp.stop();
			tmp.currentState = null;
			tmp.setRev(null);
		}
		revFSMMapping.remove(t_rev);
	}
	
	public void clearFSMManagerMapping() {
		Collection<FSMManager> list = revFSMMapping.values();
		// Each manager's timer is cancelled before the map is cleared; their states and robot
		// links are left as they are.
		for (FSMManager t_fsmManager : list) {
			t_fsmManager.stop();
		}
		revFSMMapping.clear();
	}
	
	public FSMManager getFSMManager(REVRobot t_rev) {
		return revFSMMapping.get(t_rev);
	}
	
	
	
	public void revAttachRamp(REVRobot t_rev,AIRamp t_ramp) {
		revRampMapping.put(t_rev, t_ramp);
		t_ramp.setRev(t_rev);
	}
	
	public void revDetachRamp(REVRobot t_rev) {
		// Detaching a ramp also cancels the step timer of the FSMManager bound to the same robot,
		// if there is one, but that manager stays in its own map.
		FSMManager t_fsmManager = getFSMManager(t_rev);
		if (t_fsmManager!=null) {
			t_fsmManager.stop();
		}
		revRampMapping.remove(t_rev);
	}
	
	public void clearRampMapping() {
		revRampMapping.clear();
	}
	
	public AIRamp getAIRamp(REVRobot t_rev) {
		return revRampMapping.get(t_rev);
	}
	
	public static String getAIFilename(int i) {
		// Lower-cases with a fixed locale and cuts at the first dot, e.g. index 6 turns
		// "ai_07_themisto.json" into "ai_07_themisto"; a name starting with a dot is kept whole,
		// and an index outside the array throws ArrayIndexOutOfBoundsException.
		String filename = AI_CHOICE_LIST[i].toLowerCase(Locale.ENGLISH);
		
		if (filename.indexOf(".")>0) {
			filename = filename.substring(0, filename.indexOf("."));
		}
		
		return filename;
	}
	
	public static String getREVAirAIFilename(int i) {
		String filename = AI_REVAIR_CHOICE_LIST[i].toLowerCase(Locale.ENGLISH);
		
		if (filename.indexOf(".")>0) {
			filename = filename.substring(0, filename.indexOf("."));
		}
		
		return filename;
	}
}
