/*
 * Plays a robot's hit and death effects: sounds in the app and on the robot, LED flashes and
 * freezing. One shared instance posts delayed robot commands through a single Handler. That
 * Handler is bound to the thread that first calls getInstance, and effects run 0.5 to 5 seconds
 * after the call. setContext must be called before revGotHit so that sound names can be turned
 * into resource ids.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.FSMManager;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.Random;

public class REVAnimator{
	
	private Context context = null;
	
	
	private static REVAnimator instance;
	
	private Handler handler = new Handler();
	
	private Random rand = new Random();
	
	public static REVAnimator getInstance(){
		if(instance == null)
			instance = new REVAnimator();
		
		return instance;
	}
	
	public void setContext(Context c){
		context = c;
	}
	
	/**
	 * Takes one of three paths. An invincible robot only gets the metal damage sound. A snowflake
	 * shot plays a random sound and freezes the robot for five seconds. Any other hit flashes red,
	 * then plays the metal sound under shield or absorber, or otherwise a random shot sound.
	 */
	public void revGotHit(final REVRobot rev, REVRobotConstant.revRobotRXSensor nSensor, final GunShotData gunshot){
		if(rev.isInvincibleActivated==true) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rev.revPlaySound(REVCommandValues.kRevSoundFile_REV_DAMAGE_METAL_1_A34);
				}
			}, 500);

			SimpleAudioPlayer.getInstance().playAudio(R.raw.rev_damage_metal_1);
			return;
		}
		
		if(gunshot.getgunShotID() == REVRobotConstant.revRampShootID.REVRampShoot_SnowFlake.getValue())
		{
			if(gunshot.getShotSfxPool().size()>0) {

				Random r = new Random();
				r.setSeed(System.currentTimeMillis());

				final int i = r.nextInt(gunshot.getShotSfxPool().size());
				final GunShotData.GunShotSound sfx = (GunShotData.GunShotSound) gunshot.getShotSfxPool().get(i);
				// In this path a robot sound of -1 means none. The app sound is looked up by name
				// and played only if an id above 0 is found.
				if(sfx != null && sfx.getRev() != -1){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							rev.revPlaySound((byte) sfx.getRev());
						}
					}, 500);
				}
				if(sfx != null && sfx.getApp() != null) {
					int id = REVConfig.getInstance().getResourceIdFromName(context, sfx.getApp(), REVConfig.RESOURCE_RAW);
					if(id > 0) {
						SimpleAudioPlayer.getInstance().playAudio(id);
					}
				}
			}

			rev.setFreezed(true);

			// The player's robot turns and then flashes cyan, with each step 500 ms apart. Any
			// other robot has its AI state machine switched to freeze.
			if(rev.equals(REVPlayer.getInstance().getPlayerRev())) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rev.revTurnLeftByTime(1, 1.0f);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								rev.revFlashRGBLed(REVRobotConstant.revRobotColor.REVRobotColorCyan, 200, 200, 20);
							}
						}, 500);
					}
				}, 500);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(rev!=null) {
							FSMManager manager = AIPlayerManager.getInstance().getFSMManager(rev);
							if(manager!=null) {
								manager.changeState(FSMState.FSM_STATE_FREEZE, null);
							}
						}
					}
				}, 500);
			}
			
			// The release is posted for every snowflake hit, so hits at 0 s and 3 s end the freeze
			// at 5 s; the second release at 8 s finds it already off.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rev.setFreezed(false);
				}
			}, 5000);
			
			return;
		}
		
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Lower health gives more flashes: 0.9 gives 1 flash, 0.5 gives 3 and 0.1
					// gives 5.
					if(rev.health >= .8f)
						rev.revFlashRGBLed(REVRobotConstant.revRobotColor.REVRobotColorRed, 100, 100, 1);
					else if(rev.health >= .2f)
						rev.revFlashRGBLed(REVRobotConstant.revRobotColor.REVRobotColorRed, 100, 100, 3);
					else
						rev.revFlashRGBLed(REVRobotConstant.revRobotColor.REVRobotColorRed, 100, 100, 5);
				}
			}, 500);
			
			if(rev.isShieldActivated==true || rev.isAbsorberActivated() == true) {
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rev.revPlaySound(REVCommandValues.kRevSoundFile_REV_DAMAGE_METAL_1_A34);
					}
				}, 500);

				SimpleAudioPlayer.getInstance().playAudio(R.raw.rev_damage_metal_1);
			}
			else{
				if(gunshot.getShotSfxPool().size()>0) {
					// Java's % can be negative, so abs keeps the index in range; nextInt -7 with 3
					// sounds gives -1 and then index 1.
					final int i = Math.abs(rand.nextInt()%gunshot.getShotSfxPool().size());
					final GunShotData.GunShotSound sfx = (GunShotData.GunShotSound) gunshot.getShotSfxPool().get(i);
					
					// Here a robot sound of 0 means none, and the app sound name must be longer
					// than one character.
					if(sfx.getRev() != 0){
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								rev.revPlaySound((byte) sfx.getRev());
							}
						}, 500);
					}
					
					if(sfx.getApp() != null && sfx.getApp().length() > 1){
						int id = REVConfig.getInstance().getResourceIdFromName(context, sfx.getApp(), REVConfig.RESOURCE_RAW);
						if(id > 0) {
							SimpleAudioPlayer.getInstance().playAudio(id);
						}
					}
				}
			}
			
			// A frozen player robot gets its cyan flash again after an ordinary hit.
			if(rev == REVPlayer.getInstance().getPlayerRev() && rev.isFreezed()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rev.revFlashRGBLed(REVRobotConstant.revRobotColor.REVRobotColorCyan, 200, 200, 20);
					}
				}, 500);
			}
	}
	
	public void revGetShotStunt(final REVRobot rev){
		
	}
	
	
	/**
	 * Starts the app death sound, red pulsing and the robot's explosion sound together, then plays
	 * the robot's death sound one second later.
	 */
	public void revDie(final REVRobot rev){
		SimpleAudioPlayer.getInstance().playAudio(R.raw.rev_car_die_full);
		rev.revPulsateRGBLed(REVRobotConstant.revRobotColor.REVRobotColorRed, (byte)0x01, (byte)0x01);
		
		rev.revPlaySound(REVCommandValues.kRevSoundFile_REV_DAMAGE_EXPLOSION_3_A34);
		
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rev.revPlaySound(REVCommandValues.kRevSoundFile_REV_DAMAGE_DEATH_1_A34);
			}
		}, 1000);
		
		
		
	}
}
