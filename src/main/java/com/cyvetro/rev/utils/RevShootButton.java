/*
 * A shoot button view that turns presses into weapon fire on a connected robot and animates the
 * result. A press or release reaches setButtonState, which moves a small state machine
 * (setShootButtonState); that calls fire or releaseFire, then processFireAction and fireWithSound,
 * which send IR commands and notify the delegates. Single-shot weapons pass through
 * ActiveCountdown and/or SingleShotReload back to Idle. Multiple-shot weapons fire from a Timer
 * and fill overheatMeter until Overheat, then a handler runnable cools it. Charged weapons fill a
 * reload bar and fire on release only if held long enough. Call setWeapon and loadButton before
 * any firing, and initItems before animations can run; Timer threads and the UI thread share the
 * meter and state fields.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobotConstant;
import com.cyvetro.rev.R;
import com.cyvetro.rev.weapon.Weapon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends RevButton, whose buttonState (Normal or Highlighted) reflects touch; this class adds
 * shootButtonState on top of it.
 */
public class RevShootButton extends RevButton {
	
	/**
	 * Arrow images pushed and pulled by fireRunnable and releaseFireRunnable.
	 */
	private ImageView imgLeftArrow;
	private ImageView imgRightArrow;
	private ImageView imgTopArrow;
	private ImageView imgBottomArrow;
	
	/**
	 * Held so the runnables can change margins in place and reapply the same params object on
	 * every tick.
	 */
	private FrameLayout.LayoutParams imgLeftArrowLayoutParams;
	private FrameLayout.LayoutParams imgRightArrowLayoutParams;
	private FrameLayout.LayoutParams imgTopArrowLayoutParams;
	private FrameLayout.LayoutParams imgBottomArrowLayoutParams;
	
	/**
	 * Cools the overheat meter one tick per shot interval while it holds a handler; releaseFire
	 * attaches the handler and clearing it stops re-posting.
	 */
	protected OverheatRunnable overheatcoolerRunnable;
	protected MultiShotRunnable multiShotRunnable;

	protected RevFakeShootDelegate fakeShootDelegate;
	/**
	 * Each of these runnables sets its handler field on every run and nulls it when the animation
	 * ends, which stops the self re-posting.
	 */
	protected Runnable fireRunnable;
	protected Runnable releaseFireRunnable;
	protected Handler fireHandler;
	protected Handler releasefireHandler;
	
	protected CircularProgressView overheatBar;
	protected OverheatProgressRunnable overheatProgressRunnable;

	protected ImgReloadBarRunnable imgReloadBarRunnable;
	protected FrameLayout layoutRevShootButton;
	protected FrameLayout.LayoutParams layoutParamsRevShootButton;

	/**
	 * Seconds between overheat bar animation ticks; loadWeapon sets 0.02, which gives 20 ms.
	 */
	protected double overheatProgressStep;
	/**
	 * Amount the displayed bar moves per animation tick so it catches up with overheatMeter in
	 * about one shot interval.
	 */
	protected double overheatProgressStepValueChange;
	/**
	 * Value shown on overheatBar, which chases overheatMeter step by step.
	 */
	protected double animatingOverheatMeter;
	
	/**
	 * Timers run on their own background threads, so UI work from them goes through runOnUiThread.
	 */
	protected Timer multiShotTimer;
	protected Timer imgReloadBarTimer;
	protected Timer overheatProgressTimer;

	protected ImageView imgReload;
	protected CircularProgressView imgReloadBar;

	protected Weapon weapon;
	protected REVRobot rev;
	protected RevShootButtonDelegate shootDelegate;
	protected Handler handler;
	
	protected AlphaFadingRunnable alphaFadingRunnable;
	protected VibrationRunnable vibrationRunnable;
	
	protected RevShootButtonState shootButtonState;
	
	/**
	 * Set by initItems; animations are skipped until then because the views they touch are looked
	 * up there.
	 */
	protected boolean itemInitialised = false;
	
	/**
	 * Heat level in the range 0 to 1; reaching 1 triggers Overheat and cooling back to 0 returns
	 * to Idle.
	 */
	protected double overheatMeter;
	protected double overheatIncrement;
	protected double overheatDecrement;
	/**
	 * Press time in milliseconds from System.currentTimeMillis, used to test how long a charged
	 * weapon was held.
	 */
	protected double fireTimestamp;
	/**
	 * Seconds between multiple-shot firings, equal to 1 over the weapon's shot frequency.
	 */
	protected double shotTimerInterval;
	
	//Represents a single shot reload
    protected Handler singleShotHandler;
    
	public RevShootButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RevShootButton(Context context) {
		super(context);
		init();
	}

	public RevShootButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}
	
	/**
	 * Creates helper runnables only when missing, so a repeated call keeps existing instances;
	 * resetShootButton repeats the same checks.
	 */
	protected void init() {
		if(alphaFadingRunnable == null) {
			alphaFadingRunnable = new AlphaFadingRunnable(this, 0.7f, 1.0f, 0.03f, true, handler, 0.05f);		
		}
		
		if(overheatcoolerRunnable == null) {
			overheatcoolerRunnable = new OverheatRunnable();
		}
		
		if(multiShotRunnable == null){
			multiShotRunnable = new MultiShotRunnable();
		}
		
		if(overheatProgressRunnable == null) {
			overheatProgressRunnable = new OverheatProgressRunnable();
		}

		if(imgReloadBarRunnable == null) {
			imgReloadBarRunnable = new ImgReloadBarRunnable();
		}		
		
		// A Handler built with no Looper argument binds to the thread running this code, so every
		// post through handler runs on that thread.
		handler = new Handler();	
	}
	
	/**
	 * Needs the inflated view holding the arrow, reload and overheat ids; it also fetches the
	 * player's robot and builds the animation runnables once.
	 */
	public void initItems(View rev_shootbuttons) {
		itemInitialised = true;

		((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(new Point());

		overheatBar = (CircularProgressView) rev_shootbuttons.findViewById(R.id.circularview);
		// Both circular bars get the same 123 dp size, 5 dp stroke and 10 dp boundary, so they lie
		// on top of each other.
		overheatBar.setWidth((int) REVConfig.getInstance().pxFromDp(this.getContext(), 123));
		overheatBar.setHeight((int) REVConfig.getInstance().pxFromDp(this.getContext(), 123));
		overheatBar.setStrokeWidth((int) REVConfig.getInstance().pxFromDp(this.getContext(), 5));
		overheatBar.setBoundary((int) REVConfig.getInstance().pxFromDp(this.getContext(), 10));
		overheatBar.setProgressTintColor(0xE1, 0xFA, 0xDE, 0x5D);
		overheatBar.setProgress(0, false);

		imgLeftArrow = (ImageView)rev_shootbuttons.findViewById(R.id.imageViewleft);
		imgRightArrow = (ImageView)rev_shootbuttons.findViewById(R.id.imageViewright);
		imgTopArrow = (ImageView)rev_shootbuttons.findViewById(R.id.imageViewtop);
		imgBottomArrow = (ImageView)rev_shootbuttons.findViewById(R.id.imageViewbottom);

		imgLeftArrowLayoutParams = (FrameLayout.LayoutParams) imgLeftArrow.getLayoutParams();
		imgRightArrowLayoutParams = (FrameLayout.LayoutParams) imgRightArrow.getLayoutParams();
		imgTopArrowLayoutParams = (FrameLayout.LayoutParams) imgTopArrow.getLayoutParams();
		imgBottomArrowLayoutParams = (FrameLayout.LayoutParams) imgBottomArrow.getLayoutParams();
		
		layoutRevShootButton = (FrameLayout) rev_shootbuttons.findViewById(R.id.layoutrevshootbutton);
		layoutParamsRevShootButton = (FrameLayout.LayoutParams) layoutRevShootButton.getLayoutParams();
		
		imgReload = (ImageView) rev_shootbuttons.findViewById(R.id.imageViewshootcharge);
		imgReloadBar = (CircularProgressView) rev_shootbuttons.findViewById(R.id.circularviewReloadBar);		
		imgReloadBar.setWidth((int) REVConfig.getInstance().pxFromDp(this.getContext(), 123));
		imgReloadBar.setHeight((int) REVConfig.getInstance().pxFromDp(this.getContext(), 123));
		imgReloadBar.setStrokeWidth((int) REVConfig.getInstance().pxFromDp(this.getContext(), 5));
		imgReloadBar.setBoundary((int) REVConfig.getInstance().pxFromDp(this.getContext(), 10));
		imgReloadBar.setProgressTintColor(0xFF, 0x73, 0xFA, 0xFF);
		imgReloadBar.setProgress(0, false);		
		
		// The robot comes from the player singleton; setRev can replace it later.
		rev= REVPlayer.getInstance().getPlayerRev();
		if(fireRunnable == null) {
			// Every 10 ms each arrow margin grows by 1; from 0 it takes 15 ticks, about 150 ms, to
			// reach the cap of 15.
			fireRunnable = new Runnable() {
				public void run() {
					fireHandler = handler;
					imgLeftArrowLayoutParams.leftMargin += 1;
					imgTopArrowLayoutParams.topMargin += 1;
					imgRightArrowLayoutParams.rightMargin += 1;
					imgBottomArrowLayoutParams.bottomMargin += 1;
					
					// The clamps nest left, top, right, bottom, so re-posting stops only when all
					// four margins are at 15.
					if(imgLeftArrowLayoutParams.leftMargin >= 15) {
						imgLeftArrowLayoutParams.leftMargin = 15;
						if(imgTopArrowLayoutParams.topMargin >= 15) {
							imgTopArrowLayoutParams.topMargin = 15;
							if(imgRightArrowLayoutParams.rightMargin >= 15) {
								imgRightArrowLayoutParams.rightMargin = 15;
								if(imgBottomArrowLayoutParams.bottomMargin >= 15) {
									imgBottomArrowLayoutParams.bottomMargin = 15;
									fireHandler = null;
								}
							}
						}
					}
					
					imgLeftArrow.setLayoutParams(imgLeftArrowLayoutParams);
					imgTopArrow.setLayoutParams(imgTopArrowLayoutParams);
					imgRightArrow.setLayoutParams(imgRightArrowLayoutParams);
					imgBottomArrow.setLayoutParams(imgBottomArrowLayoutParams);
					
					if(fireHandler != null)
						fireHandler.postDelayed(this, 10);				
				}
			};
		}	

		if(releaseFireRunnable == null) {
			// Mirror of fireRunnable: margins shrink by 1 every 10 ms until all four are back at
			// 0.
			releaseFireRunnable = new Runnable() {
				public void run() {
					releasefireHandler = handler;
					imgLeftArrowLayoutParams.leftMargin += -1;
					imgTopArrowLayoutParams.topMargin += -1;
					imgRightArrowLayoutParams.rightMargin += -1;
					imgBottomArrowLayoutParams.bottomMargin += -1;

					if(imgLeftArrowLayoutParams.leftMargin <= 0) {
						imgLeftArrowLayoutParams.leftMargin = 0;
						if(imgTopArrowLayoutParams.topMargin <= 0) {
							imgTopArrowLayoutParams.topMargin = 0;
							if(imgRightArrowLayoutParams.rightMargin <= 0) {
								imgRightArrowLayoutParams.rightMargin = 0;
								if(imgBottomArrowLayoutParams.bottomMargin <= 0) {
									imgBottomArrowLayoutParams.bottomMargin = 0;
									releasefireHandler = null;
								}
							}
						}
					}
					
					imgLeftArrow.setLayoutParams(imgLeftArrowLayoutParams);
					imgTopArrow.setLayoutParams(imgTopArrowLayoutParams);
					imgRightArrow.setLayoutParams(imgRightArrowLayoutParams);
					imgBottomArrow.setLayoutParams(imgBottomArrowLayoutParams);
					
					if(releasefireHandler != null)
						releasefireHandler.postDelayed(this, 10);				
				}
			};
			
		}
		
		if(vibrationRunnable == null) {
			// Shakes the whole button layout; it is built here because it needs the layout params
			// found above.
			vibrationRunnable = new VibrationRunnable(layoutRevShootButton, layoutParamsRevShootButton, -2, 2, -2, 2, 2, true, handler, 0.01f);		
		}
	}

	public void SetShootButtonDelegate(RevShootButtonDelegate delegate)
	{
		shootDelegate = delegate;
	}
	public void SetRevFakeShootDelegate(RevFakeShootDelegate delegate)
	{
		fakeShootDelegate = delegate;
	}
	/**
	 * loadWeapon reads weapon, so setWeapon must come first; ending in Idle also resets the arrows
	 * and the reload bar.
	 */
	public void loadButton() {
		super.loadButton();
		
		loadWeapon();
		
		setShootButtonState(RevShootButtonState.Idle);
	}
	
	public void setWeapon(Weapon aWeapon) {
		weapon = aWeapon;
	}
	
	public Weapon getWeapon() {
		return weapon;
	}
	
	/**
	 * Worked example: frequency 10 shots per second gives shotTimerInterval 0.1 s.
	 */
	public void loadWeapon() {
		if(weapon != null) {
			shotTimerInterval = 1f / (float) weapon.getFiringMultipleShotFrequency();
		}
			
			
		overheatProgressStep = 0.02f;
		
		if(weapon != null) {
			// The icon file name minus its .png is looked up as a drawable; getIdentifier returns
			// 0 when no drawable matches.
			int on_img_res_id = getResources().getIdentifier(weapon.getIconOnImg().replaceFirst(".png", ""), "drawable", getContext().getPackageName());
			int off_img_res_id = getResources().getIdentifier(weapon.getIconOnImg().replaceFirst(".png", ""), "drawable", getContext().getPackageName());
			setButtonImage(on_img_res_id, RevButtonState.Normal);
			setButtonImage(off_img_res_id, RevButtonState.Highlighted);
			this.setImageResource(on_img_res_id);		
		}
		
		// Example: frequency 10 and overheat time 3 s give 1/30 per shot, so 30 shots reach 1.0;
		// cooldown time 2 s gives 1/20 per cooling tick. The int cast truncates the product, and a
		// product below 1 becomes 0, making the float division give Infinity so the first shot
		// overheats.
		if(weapon != null && weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.MultipleShot) {
			overheatMeter = 0.0f;
			overheatIncrement = (1.0f / (int)(weapon.getFiringMultipleShotFrequency() * weapon.getOverHeatTime()));
			overheatDecrement = (1.0f / (int)(weapon.getFiringMultipleShotFrequency() * weapon.getOverHeatCooldownTime()));
		}
	}
	
	/**
	 * Returns to Idle without going through setButtonState, so no release side effects run; a
	 * running multiShotTimer then sees Idle on its next tick and calls releaseFire.
	 */
	public void resetShootButton() {
		
		setShootButtonState(RevShootButtonState.Idle);
		buttonState = RevButtonState.Normal;
		
		if(overheatProgressTimer != null)
			overheatProgressTimer.cancel();
		overheatProgressTimer = null;
		
		overheatMeter = 0.0f;

		if(alphaFadingRunnable == null) {
			alphaFadingRunnable = new AlphaFadingRunnable(this, 0.7f, 1.0f, 0.03f, true, handler, 0.05f);			
		}
		
		if(overheatcoolerRunnable == null) {
			overheatcoolerRunnable = new OverheatRunnable();
		}
		
		if(multiShotRunnable == null){
			multiShotRunnable = new MultiShotRunnable();
		}
		
		if(overheatProgressRunnable == null) {
			overheatProgressRunnable = new OverheatProgressRunnable();
		}

		if(imgReloadBarRunnable == null) {
			imgReloadBarRunnable = new ImgReloadBarRunnable();
		}
		
		// singleShotHandler is the shared handler, so removing all its callbacks also drops every
		// other pending post on it, such as arrow, fading and vibration ticks.
		if(singleShotHandler != null)
			singleShotHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void setButtonState(RevButtonState state) {
		// Computed before super changes buttonState, so the actions below run only on a real
		// transition, not on repeated touches.
		boolean changed = (buttonState != state);
		
		super.setButtonState(state);
		
		if(changed) {
			// Perform actions if necessary
			if(buttonState == RevButtonState.Highlighted) {
				// A press starts firing only from Idle; in SingleShotReload or ActiveCountdown it
				// does nothing, and in Overheat it only plays the overheat-fire sounds.
				if(shootButtonState == RevShootButtonState.Idle) {
					setShootButtonState(RevShootButtonState.Firing);
				}
				else if(shootButtonState == RevShootButtonState.Overheat) {
					if(weapon.getOverHeatFireAppSfx() != null && !weapon.getOverHeatFireAppSfx().equals("")){
						int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getOverHeatFireAppSfx(), "raw");
		                if(sound > 0) {
		                    SimpleAudioPlayer.getInstance().playAudio(sound);
		                }
					}
					if(weapon.getOverHeatFireRevSfx() > 0) {
						if(rev != null)
							rev.revPlaySound((byte)weapon.getOverHeatFireRevSfx());
					}					
				}
			}
			else if(buttonState == RevButtonState.Normal){
				// Single-shot weapons ignore release and finish their own reload cycle; other
				// modes go to Idle first, then a charged weapon decides in releaseFire whether to
				// fire.
				if(shootButtonState == RevShootButtonState.Firing || shootButtonState == RevShootButtonState.Charging) {
					if(weapon.getTypeFiringMode() != Weapon.WeaponFiringMode.SingleShot) {
						setShootButtonState(RevShootButtonState.Idle);
						if(weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.Charged) {
							this.releaseFire();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The only place shootButtonState is assigned; the entry actions below run on every call, even
	 * when the state is unchanged.
	 */
	public void setShootButtonState(RevShootButtonState state) {
		shootButtonState = state;
		
		if(shootButtonState == RevShootButtonState.Firing) {
			// Perform the firing action
			animateFire();	
			fire();
		}
		else if(shootButtonState == RevShootButtonState.Idle) {
			// Stop  potential firing action
			animateReleaseFire();
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(imgReload != null) 
						imgReload.setVisibility(View.INVISIBLE);					
					if(imgReloadBar != null)
						imgReloadBar.setProgress(0, false);					
				}				
			});
		}
		else if(shootButtonState == RevShootButtonState.Overheat) {
			// Set the overheat animation
			animateOverheat();
			// For multiple-shot weapons this cancels the shot timer and starts the cooling
			// runnable that later brings the state back to Idle.
			releaseFire();
			
			if(weapon.getOverHeatAppSfx() != null && !weapon.getOverHeatAppSfx().equals("")){
				int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getOverHeatAppSfx(), "raw");
                if(sound > 0) {
                    SimpleAudioPlayer.getInstance().playAudio(sound);
                }
			}
			if(weapon.getOverHeatRevSfx() > 0) {
				if(rev != null)
					rev.revPlaySound((byte)weapon.getOverHeatRevSfx());
			}
			
			if(shootDelegate != null)
				shootDelegate.revShootButtonOverheat(this);
		}
		else if(shootButtonState == RevShootButtonState.SingleShotReload) {
			animateSingleShotReload();
			
			// The shared handler is stored as singleShotHandler so resetShootButton can drop the
			// pending reload; example: reload time 1.5 s gives a 1500 ms delay before
			// singleShotCooldownCallback returns to Idle.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(singleShotHandler != null)
						singleShotHandler = null;

                    singleShotHandler = handler;
					singleShotHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							singleShotCooldownCallback();
						}
					}, (long)(weapon.getSingleShotReloadTime()*1000));
				}
			});
			
			if(weapon.getSingleShotReloadAppSfx() != null && !weapon.getSingleShotReloadAppSfx().equals("")){
				int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getSingleShotReloadAppSfx(), "raw");
                if(sound > 0) {
                    SimpleAudioPlayer.getInstance().playAudio(sound);
                }
			}
			if(weapon.getSingleShotReloadRevSfx() > 0) {
				if(rev != null)
					rev.revPlaySound((byte)weapon.getSingleShotReloadRevSfx());
			}
		}
		else if(shootButtonState == RevShootButtonState.ActiveCountdown) {
			animateActiveCountdown();
			
			// After the weapon's duration, for example 3 s giving 3000 ms, the countdown chains
			// into SingleShotReload.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activeCountdownFinishCallback();					
				}
			}, (long)(weapon.getDuration()*1000));
		}
	}
	
	//Mark: Action
	
	public void fire() {

		// weapon must be non-null here; every branch reads it.
		Log.d("AI", "REVShootButton fire");
		if(weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.SingleShot)
		{
			// Pre-fire sounds play at once and the shot follows after the delay, for example 0.5 s
			// giving 500 ms.
			if(weapon.getPreFireDelay() > 0)
			{
				if(weapon.getPreFireAppSfx() != null && weapon.getPreFireAppSfx().length() > 0)
				{
					int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getPreFireAppSfx(), "raw");
	                if(sound > 0) {
	                    SimpleAudioPlayer.getInstance().playAudio(sound);
	                }
				}
				if(weapon.getPreFireRevSfx() > 0 && rev != null)
				{
					rev.revPlaySound((byte)weapon.getPreFireRevSfx());
				}
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						processFireAction();						
					}
				}, (long)(weapon.getPreFireDelay()*1000));
			}
			else
				processFireAction();
			
			// The next state is chosen right away, not after the pre-fire delay; a fire sfx
			// duration postpones the reload, and delaySetShootButtonState moves the change onto
			// the UI thread.
			if(weapon.getDuration() > 0)
				setShootButtonState(RevShootButtonState.ActiveCountdown);
			else if (weapon.getFireSfxDuration() > 0)
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						delaySetShootButtonState(RevShootButtonState.SingleShotReload);						
					}
				}, (long)(weapon.getFireSfxDuration()*1000));
			else
				setShootButtonState(RevShootButtonState.SingleShotReload);
		}
		else if(weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.MultipleShot) {
			// A running timer means a volley is already going, so repeated calls do not stack
			// timers.
			if(multiShotTimer == null) {
				// Clearing the cooling runnable's handler stops its re-posting; a tick that is
				// already queued still runs once.
				if(overheatcoolerRunnable != null && overheatcoolerRunnable.getHandler() != null)
					overheatcoolerRunnable.setHandler(null);

				multiShotTimer = new Timer();				
				// A zero initial delay makes the first shot immediate; interval 0.1 s repeats
				// every 100 ms on the Timer thread.
				multiShotTimer.scheduleAtFixedRate(new TimerTask(){
					@Override
					public void run() {
						multiShotTimerAction();					
					}				
				}, 0, (long)(shotTimerInterval*1000));

				startOverheatProgressTimer();
			}
		}
		else if(weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.Charged) {
			// Recorded so releaseFire and startChargeFullSfx can measure how long the button has
			// been held.
			fireTimestamp = System.currentTimeMillis();			
			
			if(weapon.getChargingAppSfx() != null && !weapon.getChargingAppSfx().equals("")){
				int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getChargingAppSfx(), "raw");
                if(sound > 0) {
                    SimpleAudioPlayer.getInstance().playAudio(sound);
                }
			}
			if(weapon.getChargingRevSfx() > 0) {
				if(rev != null)
					rev.revPlaySound((byte)weapon.getChargingRevSfx());
			}
			
			// Start the charging process
			imgReloadBar.setVisibility(View.VISIBLE);			
			
			if(imgReloadBarTimer == null) {
				imgReloadBarTimer = new Timer();
				// Every 50 ms reloadBarCharging, run on the UI thread, adds one step so the bar
				// fills in the weapon's charging time.
				imgReloadBarTimer.scheduleAtFixedRate(new TimerTask(){
					@Override
					public void run() {
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								reloadBarCharging();		
							}});							
						}				
				}, 0, 50);
			}

			// This callback is not cancelled on release; startChargeFullSfx checks press state and
			// elapsed time itself.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startChargeFullSfx();				
				}				
			}, (long)(weapon.getChargingTime()*1000));
		}
	}
	
	public void releaseFire() {
		if(weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.MultipleShot) {
			
			if(multiShotTimer != null)
				multiShotTimer.cancel();
			multiShotTimer = null;
			
			// Cooling starts only if it is not already running, and it ticks at the same interval
			// shots were fired.
			if(overheatcoolerRunnable != null && overheatcoolerRunnable.getHandler() == null) {
				overheatcoolerRunnable.setHandler(handler);
				overheatcoolerRunnable.setTimeStep((long)(shotTimerInterval*1000));
				handler.postDelayed(overheatcoolerRunnable, (long)(shotTimerInterval*1000));
			}
		}
		else if(weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.Charged) {
			// Stop the charging process
			if(imgReload != null)
				imgReload.setVisibility(View.INVISIBLE);
			
			if(imgReloadBarTimer != null)
				imgReloadBarTimer.cancel();
			imgReloadBarTimer = null;
			
			// Stops any charging audio, then fires only if the hold lasted the charging time;
			// example: charging 2 s, held 2.3 s fires, held 1.5 s does not.
			imgReloadBar.setProgress(0, false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					SimpleAudioPlayer.getInstance().stopAll();					
				}				
			});
			
			double current_time = System.currentTimeMillis();
			if(current_time - fireTimestamp >= weapon.getChargingTime()*1000) {
				processFireAction();
			}
			else {
				// stop charging
				if(weapon.getChargingAppSfx() != null && !weapon.getChargingAppSfx().equals("")){
					int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getChargingAppSfx(), "raw");
	                SimpleAudioPlayer.getInstance().stopAudio(sound);
				}
				if(weapon.getChargingRevSfx() > 0) {
					if(rev != null)
						rev.revPlaySound((byte)2);
				}
			}
		}
	}
	
	/**
	 * Called for every shot action in every mode; the delegate is told at the end even when the IR
	 * command is still waiting on a delay.
	 */
	public void processFireAction() {
		// play the app sfx
		if(weapon.getFireAppSfx() != null && !weapon.getFireAppSfx().equals("")){
			Log.i("Name", "Name = " + weapon.getFireAppSfx());
			int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getFireAppSfx(), "raw");
            if(sound > 0) {
                SimpleAudioPlayer.getInstance().playAudio(sound);
            }
		}
		
		// With one shot per action and an IR delay, the robot sound plays now and the IR shot is
		// sent after the delay.
		if(weapon.getFiringShotsPerAction() == 1) {
			// single shot
			if(weapon.getPreFireIRDelay() > 0) {
				if(weapon.getFireRevSfx() != 0) {
					if(rev != null)
						rev.revPlaySound((byte)weapon.getFireRevSfx());
				}
				
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fireWithSound(true);
					}					
				}, (long)(weapon.getPreFireIRDelay()*1000));
			}
			else
			{
				fireWithSound(true);
			}
		}
		else if(weapon.getFiringShotsPerAction() > 0) {
			// multiple shots
			List<Boolean> soundSequence = new ArrayList<Boolean>();
			
			// Only the first shot always has sound; example: 3 shots without per-shot sfx give
			// true, false, false.
			for(int i=0; i<weapon.getFiringShotsPerAction(); i++) {
				Boolean playSound = weapon.shouldPlayFiringSfxForEveryShotInAction();
				if(i == 0)
					playSound = true;
				
				soundSequence.add(playSound);
			}
			processMultipleShotFire(soundSequence);
		}
		else {
			if(weapon.getFireRevSfx() != 0) {
				if(rev != null)
					rev.revPlaySound((byte)weapon.getFireRevSfx());
			}
		}
		
		if(shootDelegate != null)
			shootDelegate.revShootButtonFired(this);
	}
	
	/**
	 * Runs on a new thread so sleeping between shots does not block the UI; each shot is posted
	 * back to the UI thread, for example 0.2 s apart at 0, 200 and 400 ms.
	 */
	public void processMultipleShotFire(final List<Boolean> firingSequence) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(Boolean isWithSound : firingSequence) {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fireWithSound(isWithSound);					
						}						
					});
					
					try {
						Thread.sleep((long)(weapon.getFiringShotsPerActionInterval()*1000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			}
		}).start();
	}
	
	/**
	 * The fake-shoot delegate maps direction by exact match on "front", while the robot branches
	 * below match "all" ignoring case.
	 */
	public void fireWithSound(boolean isWithSound) {
		if (fakeShootDelegate != null){
			Weapon.WeaponFiringDirection direction = Weapon.WeaponFiringDirection.None;
			direction = weapon.getFiringDirection().equals("front") ? Weapon.WeaponFiringDirection.Front : Weapon.WeaponFiringDirection.All;	
			fakeShootDelegate.revDidFakeShoot(this, weapon.getGunShotData(), direction);	
		}
		
		// The cast is covered by the REVAIR type check; this branch always uses the weapon's own
		// IR data, so isWithSound has no effect here.
		if(rev != null && rev.getRevType() == REVRobot.REVType.REVAIR) {			
			RevAirRobotConstant.revairTXDirection direction = RevAirRobotConstant.revairTXDirection.REVAIRTXFRONT;		
			if(weapon.getFiringDirection().equalsIgnoreCase("all"))
				direction = RevAirRobotConstant.revairTXDirection.REVAIRTXAll;
			
			if(shootDelegate != null)
				shootDelegate.revShootButtonPrepareFire(this);

			// send IR trigger command with details
			((RevAirRobot)rev).revairSendIRCommand((byte)weapon.getGunShotID(), direction.getValue());
		}
		else {		
			REVRobotConstant.revTXDirection direction = REVRobotConstant.revTXDirection.REVTXFront;		
			if(weapon.getFiringDirection().equalsIgnoreCase("all"))
				direction = REVRobotConstant.revTXDirection.REVTXAll;
			
			// On other robots the fire sound id rides along with the IR command, and 0 is sent for
			// a silent shot.
			if(isWithSound) {
				if(rev != null)
					rev.revSendIRCommand((byte)weapon.getGunShotID(), (byte)weapon.getFireRevSfx(), direction);
			}
			else {
				if(rev != null)
					rev.revSendIRCommand((byte)weapon.getGunShotID(), (byte)0, direction);
			}
		}
	}
	
	/**
	 * Ends a single-shot reload by returning to Idle and plays the weapon's overheat-cooldown
	 * sounds as the ready signal.
	 */
	public void singleShotCooldownCallback() {
		setShootButtonState(RevShootButtonState.Idle);
		animateSingleShotReloadFinished();
		
		if(weapon.getOverHeatCooldownAppSfx() != null && !weapon.getOverHeatCooldownAppSfx().equals("")) {
			int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getOverHeatCooldownAppSfx(), "raw");
            if(sound > 0) {
                SimpleAudioPlayer.getInstance().playAudio(sound);
            }
		}
		if(weapon.getOverHeatCooldownRevSfx() > 0) {
			if(rev != null)
				rev.revPlaySound((byte)weapon.getOverHeatCooldownRevSfx());
		}
	}
	
	/**
	 * Chains the finished active countdown into the normal single-shot reload.
	 */
	public void activeCountdownFinishCallback() {
		animateActiveCountdownFinished();
		
		setShootButtonState(RevShootButtonState.SingleShotReload);
	}
	
	//Mark: OverHeat Related
	
	public void delaySetShootButtonState(final RevShootButtonState aState) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setShootButtonState(aState);		
			}			
		});
	}
	
	/**
	 * Only one progress timer exists at a time; the displayed value starts from the current meter
	 * so the bar does not jump.
	 */
	public void startOverheatProgressTimer() {
		if(overheatProgressTimer == null) {
			animatingOverheatMeter = overheatMeter;
			
			overheatProgressTimer = new Timer();
			overheatProgressTimer.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {
					updateOverheatMeter();
				}				
			}, 0, (long)(overheatProgressStep*1000));
		}
	}
	
	/**
	 * The bar is zeroed on the UI thread because callers may be on Timer threads.
	 */
	public void stopOverheatProgressTimer() {
		if(overheatProgressTimer != null)
			overheatProgressTimer.cancel();
		overheatProgressTimer = null;
		
		if(overheatBar != null) {
			((Activity) getContext()).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					overheatBar.setProgress(0, false);					
				}			
			});
		}
	}
	
	/**
	 * Plays only if the button is still held and the current press began at least the charging
	 * time ago, so a stale callback from an earlier press stays silent.
	 */
	public void startChargeFullSfx() {
		if(this.buttonState == RevButtonState.Highlighted) {
			// play the charge full sfx
			double current_time = System.currentTimeMillis();
			if(current_time - fireTimestamp >= weapon.getChargingTime()*1000) {
				int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getOverHeatFireAppSfx(), "raw");
                if(sound > 0) {
                    SimpleAudioPlayer.getInstance().playAudio(sound);
                }
			}
		}
	}

	/**
	 * Runs on the multiShotTimer thread; an Idle state here means the button was released or
	 * reset, so the timer is stopped.
	 */
	public void multiShotTimerAction() {
		if (shootButtonState == RevShootButtonState.Idle) {
			releaseFire();
		} else {
			processFireAction();

			// timer to increase overheat bar
			overheatProgressStepValueChange = overheatIncrement / (shotTimerInterval / overheatProgressStep);
			overheatMeter += overheatIncrement;

			if (overheatMeter >= 1.0f) {
				overheatMeter = 1.0f;
				setShootButtonState(RevShootButtonState.Overheat);
			}
		}
	}
	
	/**
	 * Runs on the handler thread once per shot interval, after releaseFire or Overheat, and lowers
	 * the meter even when no overheat happened.
	 */
	public void overheatCooldownTimerAction() {
		overheatProgressStepValueChange = overheatDecrement / (shotTimerInterval / overheatProgressStep);
		overheatMeter -= overheatDecrement;
		
		// At zero the cooling stops; sounds and the recovery callback fire only when coming out of
		// Overheat, but Idle, icon restore and bar reset happen in both cases.
		if(overheatMeter <= 0.0f) {
			overheatMeter = 0;
			
			if(overheatcoolerRunnable != null && overheatcoolerRunnable.getHandler() != null)
				overheatcoolerRunnable.setHandler(null);
			
			if(shootButtonState == RevShootButtonState.Overheat) {
				if(weapon.getOverHeatCooldownAppSfx() != null && !weapon.getOverHeatCooldownAppSfx().equals("")) {
					int sound = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getOverHeatCooldownAppSfx(), "raw");
                    if(sound > 0) {
                        SimpleAudioPlayer.getInstance().playAudio(sound);
                    }
				}
				if(weapon.getOverHeatCooldownRevSfx() > 0) {
					if(rev != null)
						rev.revPlaySound((byte)weapon.getOverHeatCooldownRevSfx());
				}
				
				if(shootDelegate != null)
					shootDelegate.revShootButtonRecoveFromOverheat(this);
			}
			
			setShootButtonState(RevShootButtonState.Idle);
			alphaFadingRunnable.Stop();
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setAlpha(1.0f);
					stopVibration();
				}
			});
			int on_img_res_id = getResources().getIdentifier(weapon.getIconOnImg().replaceAll(".png", ""), "drawable", getContext().getPackageName());
			int off_img_res_id = getResources().getIdentifier(weapon.getIconOnImg().replaceAll(".png", ""), "drawable", getContext().getPackageName());
			setButtonImage(on_img_res_id, RevButtonState.Normal);
			setButtonImage(off_img_res_id, RevButtonState.Highlighted);
			
			stopOverheatProgressTimer();
		}
	}
	
	/**
	 * Moves the displayed value toward overheatMeter by one step per tick and clamps at the target
	 * so it never overshoots.
	 */
	void updateOverheatMeter() {
		if(animatingOverheatMeter > overheatMeter) {
			animatingOverheatMeter -= overheatProgressStepValueChange;
			if(animatingOverheatMeter < overheatMeter)
				animatingOverheatMeter = overheatMeter;
		}
		else if(animatingOverheatMeter < overheatMeter) {
			animatingOverheatMeter += overheatProgressStepValueChange;
			if(animatingOverheatMeter > overheatMeter)
				animatingOverheatMeter = overheatMeter;
		}		
		
		if(overheatBar != null) {
			// The tint is switched above 0.75 as a warning color.
			if(animatingOverheatMeter > 0.75f)
				overheatBar.setProgressTintColor(0xFF, 0xFF, 0x0, 0x0);
			else
				overheatBar.setProgressTintColor(0xFF, 0xFA, 0xDE, 0x5D);
			
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					// Skips the draw if the timer was stopped meanwhile, so a late post does not
					// repaint over the zeroed bar.
					if(overheatProgressTimer != null)
						overheatBar.setProgress((float)animatingOverheatMeter, false);
				}
			});
		}
	}
	
	//Mark: animations
	
	void animateFire() {
		if(itemInitialised) {
			// Arrows animate through the shared handler while vibration starts the layout shake.
			handler.postDelayed(fireRunnable, 10);
			vibration();
		}
	}
	
	void animateReleaseFire() {
		if(itemInitialised) {
			// The post goes through the UI thread because Idle can be entered from Timer threads.
			stopVibration();
			(((Activity) getContext())).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handler.postDelayed(releaseFireRunnable, 10);					
				}});
		}
	}
	
	/**
	 * Both button states show the overheat image until cooling restores the weapon icon.
	 */
	void animateOverheat() {
		if(itemInitialised) {
			String overheat_norm = "btn_shoot_overheat_on.png";
			
			int on_img_res_id = getResources().getIdentifier(overheat_norm.replaceFirst(".png", ""), "drawable", getContext().getPackageName());
			int off_img_res_id = getResources().getIdentifier(overheat_norm.replaceFirst(".png", ""), "drawable", getContext().getPackageName());
			setButtonImage(on_img_res_id, RevButtonState.Normal);
			setButtonImage(off_img_res_id, RevButtonState.Highlighted);
		
			((Activity)getContext()).runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					setAlpha(0.7f);
					
					vibration();
				}
			});
			
			// Fading starts only when it has no handler, which keeps a second overheat from
			// starting a second fading loop.
			if(alphaFadingRunnable != null && alphaFadingRunnable.getHandler() == null) {
				alphaFadingRunnable.setHandler(handler);
				handler.postDelayed(alphaFadingRunnable, 50);		
			}
		}
	}
	
	/**
	 * Example: reload 2 s gives 40 ticks of 50 ms and a step of 0.025.
	 */
	void animateSingleShotReload() {
		if(itemInitialised) {
			animateReleaseFire();
			imgReloadBar.setVisibility(View.VISIBLE);
			
			final float step = (float) (1.0/(weapon.getSingleShotReloadTime()/0.05f));
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The bar is primed with one step because reloadBar stops as soon as progress
					// is 0, so starting at 0 would end at once.
					imgReloadBar.setProgress(step, false);
				}		
			});
			
			// If a timer already exists, such as a charging timer, no new one is made and that
			// timer keeps its own task.
			if(imgReloadBarTimer == null) {
				imgReloadBarTimer = new Timer();			
				imgReloadBarTimer.scheduleAtFixedRate(new TimerTask(){
					@Override
					public void run() {
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								reloadBar();
							}});							
						}				
				}, 0, 50);
			}
		}
	}
	
	void animateActiveCountdown() {
		// To be overridden
	}
	
	void animateSingleShotReloadFinished(){
		// To be overridden
	}
	
	void animateActiveCountdownFinished() {
		// To be overridden
	}
	
	/**
	 * Runs on the UI thread from the reload timer; it advances only while progress is strictly
	 * between 0 and 1, then resets to 0 and cancels the timer.
	 */
	void reloadBar() {
		final float step = (float) (1.0/(weapon.getSingleShotReloadTime()/0.05f));
		
		float currentPercent = imgReloadBar.getProgress();
		if(imgReloadBarTimer != null) {
			if(!(currentPercent >= 1.0f) && !(currentPercent <= 0.0f)) {
				imgReloadBar.setProgress(currentPercent + step, false);						
			}
			else {
				imgReloadBar.setProgress(0, false);

				if(imgReloadBarTimer != null)
					imgReloadBarTimer.cancel();
				imgReloadBarTimer = null;
			}
		}
	}
	
	/**
	 * Unlike reloadBar it starts from 0 and leaves a full bar in place when done; only a negative
	 * value is reset to 0.
	 */
	void reloadBarCharging() {
		float step = (float) (1.0/(weapon.getChargingTime()/0.05f));
		
		float currentPercent = imgReloadBar.getProgress();
		if(imgReloadBarTimer != null) {
			if(!(currentPercent >= 1.0f) && !(currentPercent < 0.0f)) {
				imgReloadBar.setProgress(currentPercent + step, false);						
			}
			else {
				if(currentPercent < 0.0f)
					imgReloadBar.setProgress(0, false);

				if(imgReloadBarTimer != null)
					imgReloadBarTimer.cancel();
				imgReloadBarTimer = null;
			}
		}
	}
	
	/**
	 * Runs only on high-end devices; the handler check is repeated on the UI thread so two quick
	 * calls start a single shake loop.
	 */
	void vibration() {
		 if (Settings.IS_HIGH_END_DEVICE) {
	         if(layoutParamsRevShootButton == null)
	         	return;
		  
	         if(vibrationRunnable != null && vibrationRunnable.getHandler() == null) {
	        	 ((Activity) this.getContext()).runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	 if(vibrationRunnable.getHandler() == null) {
			            		 vibrationRunnable.setHandler(handler);
			            		 handler.postDelayed(vibrationRunnable, 10);            		 
			            	 }	            	 
			             }
			     });	 
	        }		
		 }
	 }
	
	/**
	 * Zeroes the shake offsets on the layout params and applies them on the UI thread so the
	 * button settles back in place.
	 */
	void stopVibration(){
		if (Settings.IS_HIGH_END_DEVICE) {
			if(vibrationRunnable != null)
				vibrationRunnable.Stop();
	
			if(layoutRevShootButton == null || layoutParamsRevShootButton == null)
	         	return;
	         
	         layoutParamsRevShootButton.leftMargin = 0;
	         layoutParamsRevShootButton.rightMargin = 0;
	         layoutParamsRevShootButton.topMargin = 0;
	         layoutParamsRevShootButton.bottomMargin = 0;
	              
	         ((Activity) (this.getContext())).runOnUiThread(
	                 new Runnable() {
	                     @Override
	                     public void run() {
	                    	 layoutRevShootButton.setLayoutParams(layoutParamsRevShootButton);                   	 
	                    }
	                });  
		}
	 }

	//Mark: Accessors
	public void setRev(REVRobot rev) {
		this.rev = rev;
	}
	
	public REVRobot getRev() {
		return rev;
	}
	
	public RevShootButtonState getShootButtonState() {
		return this.shootButtonState;
	}
	
	/**
	 * Charging is compared in setButtonState along with Firing.
	 */
	public enum RevShootButtonState {
		Idle, Firing, Overheat, Charging, SingleShotReload, ActiveCountdown
	}
	
	/**
	 * Like the other inner runnables, it runs once and re-posts itself every m_stepTime while
	 * m_handler is set; m_stepTime stays 0 until setTimeStep is called.
	 */
	protected class ImgReloadBarRunnable implements Runnable {
    	Handler m_handler;
    	long m_stepTime;
    	
		@Override
		public void run() {
			reloadBar();
			if(m_handler != null)
				m_handler.postDelayed(this, m_stepTime);	
		}

		public void setHandler(Handler handler) {
			m_handler = handler;			
		}
		
		public Handler getHandler() {
			return m_handler;
		}
		
		public void setTimeStep(long step) {
			m_stepTime = step;
		}

    }
	
	/**
	 * When its handler is cleared, the final run also zeroes the displayed meter and the bar.
	 */
	protected class OverheatProgressRunnable implements Runnable {
    	Handler m_handler;
    	long m_stepTime;
    	
		@Override
		public void run() {
			updateOverheatMeter();
			if(m_handler != null)
				m_handler.postDelayed(this, m_stepTime);	
			else {
				if(overheatBar != null) {
					animatingOverheatMeter = 0;
					overheatBar.setProgress(0, false);
				}
			}
		}

		public void setHandler(Handler handler) {
			m_handler = handler;			
		}
		
		public Handler getHandler() {
			return m_handler;
		}
		
		public void setTimeStep(long step) {
			m_stepTime = step;
		}

    }
	
	/**
	 * Handler-driven form of the multiple-shot tick, built on multiShotTimerAction.
	 */
	protected class MultiShotRunnable implements Runnable {
    	Handler m_handler;
    	long m_stepTime;
    	
		@Override
		public void run() {
			multiShotTimerAction();
			if(m_handler != null)
				m_handler.postDelayed(this, m_stepTime);	
		}

		public void setHandler(Handler handler) {
			m_handler = handler;			
		}
		
		public Handler getHandler() {
			return m_handler;
		}
		
		public void setTimeStep(long step) {
			m_stepTime = step;
		}
		
    }

	/**
	 * Ticks overheatCooldownTimerAction, which clears this runnable's handler itself once the
	 * meter reaches 0.
	 */
	protected class OverheatRunnable implements Runnable {
    	Handler m_handler;
    	long m_stepTime;
    	
		@Override
		public void run() {
			overheatCooldownTimerAction();
			if(m_handler != null)
				m_handler.postDelayed(this, m_stepTime);	
		}

		public void setHandler(Handler handler) {
			m_handler = handler;			
		}
		
		public Handler getHandler() {
			return m_handler;
		}
		
		public void setTimeStep(long step) {
			m_stepTime = step;
		}
		
    }
	
	
	/**
	 * Fired runs per shot action, Overheat on entering Overheat, RecoveFromOverheat when cooling
	 * ends from Overheat, and PrepareFire before each REVAIR IR command.
	 */
	public interface RevShootButtonDelegate {
		public void revShootButtonFired(RevShootButton aShootButton);
		public void revShootButtonOverheat(RevShootButton aShootButton);
		public void revShootButtonRecoveFromOverheat(RevShootButton aShootButton);
		public void revShootButtonPrepareFire(RevShootButton aShootButton);
	}

	/**
	 * Called at the start of every fireWithSound, before any robot command is sent.
	 */
	public interface RevFakeShootDelegate {
		public void revDidFakeShoot(RevShootButton button, GunShotData data, Weapon.WeaponFiringDirection direction);
	}
}
