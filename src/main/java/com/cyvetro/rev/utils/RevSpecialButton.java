/*
 * A shoot button that shows a circular progress ring for reload and active-duration countdowns and
 * fades its own alpha or a charging image. initItems binds the ring by weapon slot and resets
 * every timer and the alpha, and loadWeapon sets icons and ring tint. animateSingleShotReload and
 * animateActiveCountdown then start a 50 ms fixed-rate timer that advances the ring. Their
 * *Finished methods, and resetShootButton, stop it and refill the ring. reloadTimer,
 * reloadTimerTask and isCancelTimerTask are shared between timer threads and the UI thread. View
 * changes are posted with runOnUiThread, so getContext() must be an Activity.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.cyvetro.rev.R;
import com.cyvetro.rev.weapon.Weapon;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RevSpecialButton extends RevShootButton {

    /**
     * Chosen by initReloadBar from the layout passed to initItems. It stays null, and ring updates
     * are skipped, when no matching view exists.
     */
    protected CircularProgressView reloadBar;

    protected ImageView chargingImage;

    /**
     * The current periodic task that advances the ring; it is replaced on each reload or countdown
     * start.
     */
    protected TimerTask reloadTimerTask;
    protected Timer reloadTimer;
    /**
     * Drives the alpha pulse during an active countdown, and is non-null only while that pulse
     * runs.
     */
    protected Timer m_timerAlpha;
    protected AlphaFadingRunnable alphaFadingRunnable;
    /**
     * Start time in milliseconds of the current reload or active countdown.
     */
    protected long reloadTimestamp;

    /**
     * Set true on the UI thread when a task is cancelled and false at the start of each timer
     * tick. Ticks check it on the UI thread before they move the ring.
     */
    boolean isCancelTimerTask;

    public RevSpecialButton(Context context) {
        super(context);
    }

    public RevSpecialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevSpecialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {

    }

    /**
     * Returns the button to a ready state for the weapon in weaponSlot. A weapon must already be
     * set whenever a ring is found, because its type picks the tint.
     */
    public void initItems(View v, int weaponSlot) {
        super.initItems(v);
        // Stopped before the ring is rebound, so an older reload timer cannot advance the new
        // ring.
        if(reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task is cancelled on the UI thread, where the tick callbacks check
                // isCancelTimerTask.
                if (reloadTimerTask != null) {
                    reloadTimerTask.cancel();
                    isCancelTimerTask = true;
                    reloadTimerTask = null;
                }
            }
        });
        if (m_timerAlpha != null) {
            m_timerAlpha.cancel();
            m_timerAlpha = null;
            if (alphaFadingRunnable != null) {
                alphaFadingRunnable.setM_timerAlpha(null);
            }
            setAlpha(1.0f);
        }
        setAlpha(1.0f);

        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        initReloadBar(v, weaponSlot);
        if (reloadBar != null) {
            if (weapon.getTypeWeapon() == Weapon.Type.Consumable) {
                reloadBar.setProgressTintColor(255, 250, 222, 93);
                reloadBar.setTrackTintColor(255, 255, 255, 255);
            }
            else {
                reloadBar.setProgressTintColor(255, 99, 248, 255);
                reloadBar.setTrackTintColor(255, 255, 255, 255);
            }
            reloadBar.setProgress(1.0f, false, 0.0f, "");
        }
        // Set after the ring is filled, so the button starts Idle with a full ring.
        shootButtonState = RevShootButtonState.Idle;

    }

    /**
     * Slots 1 to 3 map to the three ring views. Any other slot leaves reloadBar as it was, and the
     * ring is then resized to 80 dp square and filled.
     */
    public void initReloadBar(View v, int weaponSlot) {
        if (weaponSlot == 1) {
            reloadBar = (CircularProgressView) v.findViewById(R.id.circularviewReloadBars1);
        }
        else if (weaponSlot == 2) {
            reloadBar = (CircularProgressView) v.findViewById(R.id.circularviewReloadBars2);
        }
        else if (weaponSlot == 3) {
            reloadBar = (CircularProgressView) v.findViewById(R.id.circularviewReloadBars3);
        }
        if (reloadBar != null) {
            reloadBar.setVisibility(VISIBLE);
            reloadBar.setWidth((int) REVConfig.getInstance().pxFromDp(getContext(), 80.0f));
            reloadBar.setHeight((int) REVConfig.getInstance().pxFromDp(getContext(), 80.0f));
            reloadBar.setProgress(1.0f, false, 0.0f, "");

        }
    }

    public CircularProgressView getReloadBar() {
        return reloadBar;
    }

    @Override
    public void loadButton() {
        loadWeapon();
        setShootButtonState(RevShootButtonState.Idle);
    }
    @Override
    public void loadWeapon() {

        // Icon names from the weapon are resolved to drawable resource ids. A missing weapon
        // leaves the images as they are.
        if (weapon != null) {
            final int idImg = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getIconOffImg(), "drawable");
            final int idImghl = REVConfig.getInstance().getResourceIdFromName(getContext(), weapon.getIconOffImg(), "drawable");
            this.setButtonImage(idImg, RevButtonState.Normal);
            this.setButtonImage(idImghl, RevButtonState.Highlighted);
            this.setImageResource(idImg);
        }

        if (reloadBar != null) {

            // The tint follows the weapon type only when a weapon is present, but the ring is
            // filled either way.
            if ((weapon != null) && (weapon.getTypeWeapon() == Weapon.Type.Consumable)) {
                reloadBar.setProgressTintColor(255, 250, 222, 93);
            }else if (weapon != null){
                reloadBar.setProgressTintColor(255, 99, 248, 255);
            }
            reloadBar.setProgress(1.0f, false, 0.0f, "");
        }

        if ((weapon != null) && (weapon.getFireAppSfx() != null) && (weapon.getFireAppSfx().equals(""))) {
            if (weapon.getTypeFiringMode() == Weapon.WeaponFiringMode.MultipleShot) {

            }
        }
    }
    @Override
    public void setButtonImage(int imgId, RevButtonState state) {

        // The map is created on first use and keyed by the state's ordinal, so a later call for
        // the same state replaces its image.
        if (buttonImages == null) {
            buttonImages = new HashMap<>();
        }
        buttonImages.put(state.ordinal(), imgId);
        final int idImg = imgId;
        // Only the Normal image changes what is shown. The change is posted to the UI thread, so
        // callers may run on any thread.
        if (state == RevButtonState.Normal) {

                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RevSpecialButton.this.setImageResource(idImg);
                    }
                });

        }
    }
    public void removeButtonImage() {
        // Resource 0 clears the shown image. Both stored entries are then dropped so later state
        // changes find no image.
        this.setImageResource(0);

        if(buttonImages != null) {
            buttonImages.remove(RevButtonState.Normal.ordinal());
            buttonImages.remove(RevButtonState.Highlighted.ordinal());
        }
    }

    @Override
    public void setShootButtonState(RevShootButtonState _button_state) {
        super.setShootButtonState(_button_state);
    }

    @Override
    public void animateFire() {

    }
    @Override
    public void animateReleaseFire() {

        if (chargingImage != null) {
            alphaFadingRunnable = new AlphaFadingRunnable(chargingImage,0.6f, 1.0, 0.06666666269302368, false);
            alphaFadingRunnable.setM_timerAlpha(m_timerAlpha);

            // A separate timer for each call posts the fade every 50 ms and cancels itself once
            // the runnable reports that it is finished.
            final Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(alphaFadingRunnable);
                    if (alphaFadingRunnable.IsFinished()) {
                        timer.cancel();
                    }
                }
            }, 0, 50);
        }

    }

    @Override
    public void animateSingleShotReload() {
        if (chargingImage != null) {
            alphaFadingRunnable = new AlphaFadingRunnable(chargingImage,1.0, 0.6f, 0.13333332538604736, false);
            alphaFadingRunnable.setM_timerAlpha(m_timerAlpha);

            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(alphaFadingRunnable);
                    if (alphaFadingRunnable.IsFinished()) {
                        timer.cancel();
                    }
                }
            }, 0, 50);
        }

        // The ring empties and the button dims to 0.3 alpha, showing that the weapon is reloading.
        if (reloadBar != null) {

            if (weapon.getTypeWeapon() == Weapon.Type.Consumable) {
                reloadBar.setProgressTintColor(255, 250, 222, 93);
            } else {
                reloadBar.setProgressTintColor(255, 99, 248, 255);
            }

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RevSpecialButton.this.setAlpha(0.3f);
                }
            });

            reloadBar.setProgress(0.0f,false);
        }

        reloadTimestamp = System.currentTimeMillis();

        // Any running timer is cancelled first, so two timers never advance the same ring at once.
        if (reloadTimer != null) {
            reloadTimer.cancel();
        }
        reloadTimer = new Timer();

        // The old task is captured before the field is reassigned. The posted cancel then clears
        // the field only if it still holds that old task, which keeps the new task that is
        // assigned below.
        final TimerTask previousTask = reloadTimerTask;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (previousTask != null) {
                    previousTask.cancel();
                    isCancelTimerTask = true;
                    if (reloadTimerTask == previousTask) {
                        reloadTimerTask = null;
                    }
                }
            }
        });

        reloadTimerTask = new TimerTask() {

            @Override
            public void run() {
                isCancelTimerTask = false;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelTimerTask) {
                            reloadTimerAction();
                        }
                    }
                });
            }
        };


        // First tick at once, then one every 50 ms. reloadTimerAction's per-tick step assumes this
        // period.
        reloadTimer.scheduleAtFixedRate(reloadTimerTask, 0, 50);
    }

    /**
     * Adds one 50 ms share of the reload time to the ring on each tick and labels it with the
     * remaining whole seconds. For a 2 s reload, delta is 1/(2/0.05) = 0.025, so 40 ticks fill the
     * ring. Elapsed time is divided as whole seconds: after 1500 ms, 1500/1000 = 1, so a 3 s
     * reload shows "2".
     */
    public void reloadTimerAction() {
        long current_timestamp = System.currentTimeMillis();
        long drawTimestamp = current_timestamp - reloadTimestamp;
        double delta_update = 1.0/(weapon.getSingleShotReloadTime()/0.05f);
        double value = weapon.getSingleShotReloadTime() - drawTimestamp/1000;

        int time_remaining = (int)value;
        // Once the remaining seconds reach 0 the ring stops moving, and the Finished method then
        // refills it.
        if ((time_remaining != 0) && (time_remaining > 0)) {
            if (!isCancelTimerTask){
            if (reloadBar != null) {
                    reloadBar.setProgress((float) delta_update + reloadBar.getProgress(), false,0.0f,""+time_remaining);
                }
            }
        }


    }

    /**
     * Like reloadTimerAction but paced by the weapon's duration and drawn with no label. A 5 s
     * duration gives 1/(5/0.05) = 0.01 per tick, so it fills in 100 ticks.
     */
    public void activeTimerAction() {
        long current_timestamp = System.currentTimeMillis();

        double delta_update = 1.0/(weapon.getDuration()/0.05f);

        if (!isCancelTimerTask){
            if (reloadBar != null) {
                reloadBar.setProgress((float) delta_update + reloadBar.getProgress(), false,0.0f,null);
            }
        }

    }
    @Override
    public void animateSingleShotReloadFinished() {

        // Stopping the timer first keeps a later tick from moving the ring after it is set full.
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }

        if (reloadBar != null) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadBar.setProgress(1.0f,false,0.0f,"");
                    RevSpecialButton.this.setAlpha(1.0f);
                }
            });
        }
    }

    @Override
    public void animateActiveCountdown() {

            // The timestamp is reset on every call, but the ring and pulse start only when no
            // reload timer is running. A call during a countdown therefore does not restart it.
            reloadTimestamp = System.currentTimeMillis();
            if (reloadBar != null) {

                // A green tint separates the active countdown from the reload colors.
                reloadBar.setProgressTintColor(255, 0, 255, 0);

                if (reloadTimer == null) {

                    reloadTimer = new Timer();
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadBar.setProgress(0.0f,false);
                        }
                    });
                    final TimerTask previousTask = reloadTimerTask;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (previousTask != null) {
                                isCancelTimerTask = true;
                                previousTask.cancel();
                                if (reloadTimerTask == previousTask) {
                                    reloadTimerTask = null;
                                }
                            }

                        }
                    });

                    reloadTimerTask = new TimerTask() {

                        @Override
                        public void run() {
                            isCancelTimerTask = false;
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelTimerTask) {
                                        activeTimerAction();
                                    }
                                }
                            });
                        }
                    };


                    reloadTimer.scheduleAtFixedRate(reloadTimerTask, 0, 50);

                    // The pulse starts only once, alternating between 0.6 and 1.0 alpha in steps
                    // of 0.4/16 = 0.025. While isCancelTimerTask is set, each tick posts a reset
                    // to full alpha in its place.
                    if (m_timerAlpha == null) {

                        alphaFadingRunnable = new AlphaFadingRunnable(this, 0.6f, 1.0, 0.4f/16, true);

                        m_timerAlpha = new Timer();

                        alphaFadingRunnable.setM_timerAlpha(m_timerAlpha);

                        m_timerAlpha.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (!isCancelTimerTask) {
                                    ((Activity) getContext()).runOnUiThread(alphaFadingRunnable);
                                } else  {
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RevSpecialButton.this.setAlpha(1.0f);
                                        }
                                    });
                                }
                            }
                        }, 0, 50);
                    }
                }
            }

    }

    @Override
    public void animateActiveCountdownFinished() {
        // The reload timer is stopped and the ring refilled. Then, if a pulse is running, its
        // timer is stopped and detached from the runnable, and alpha returns to 1.0.
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }

        if (reloadBar != null) {

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadBar.setProgress(1.0f,false);
                }
            });
        }

        if (m_timerAlpha != null) {
            m_timerAlpha.cancel();
            m_timerAlpha = null;
            if (alphaFadingRunnable != null) {
                alphaFadingRunnable.setM_timerAlpha(null);
            }
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RevSpecialButton.this.setAlpha(1.0f);
                }
            });
        }
    }

    @Override
    public void animateOverheat() {

    }

    /**
     * The reload timer is cleared before animateActiveCountdownFinished runs, so that call only
     * refills the ring and stops any pulse. The task cancel and the alpha reset are posted to the
     * UI thread.
     */
    @Override
    public void resetShootButton() {
        super.resetShootButton();
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
        animateActiveCountdownFinished();

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reloadTimerTask != null) {
                    reloadTimerTask.cancel();
                    isCancelTimerTask = true;
                    reloadTimerTask = null;
                }
                RevSpecialButton.this.setAlpha(1.0f);

            }
        });
    }

}
