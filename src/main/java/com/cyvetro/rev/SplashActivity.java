/*
 * Runs the launch screen. A normal start measures the display into a global scale ratio, loads the
 * locale, shows the splash image with a looping pulse on the touch prompt, seeds first-run
 * preferences, shows a product promo for store builds and requests permissions. The first touch
 * posts this activity as a Runnable, and run() opens MainMenuActivity while the splash stays
 * beneath it. An intent carrying finishapp closes the activity instead; MainMenuActivity sends
 * that on back. onStop and onRestart release and reload the splash bitmap.
 */
package com.cyvetro.rev;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.productpromo.ProductPromoHelper;
import com.cyvetro.rev.utils.FitWidthImageView;
import com.cyvetro.rev.utils.ImageUtils;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

public class SplashActivity extends FragmentActivity implements Runnable{

    /**
     * The first touch sets this and no code in this class clears it, so one instance posts the
     * menu launch only once, however many touch events arrive.
     */
    private boolean startedHandler = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Calling finish() inside onCreate sends the activity straight to onDestroy, so onResume
        // and onStop do not run; both look up splash views that are never inflated on this path.
        if(getIntent().getBooleanExtra("finishapp", false)){
            finish();
        }
        else{
            // Copies the debug flag into the statistics library before MainMenuActivity logs
            // anything.
            REVGameStatistics.isDebug = Settings.isDebug();

            Settings.loadLocale(this);
            LocaleLoader.getInstance().setup(this.getResources(), this);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            int densityDpi = metrics.densityDpi;
            int ajustedMetric = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels: metrics.heightPixels;
            float scaleRatio = ajustedMetric * 0.26755852f / densityDpi;
            Settings.scaleRatio = scaleRatio;
            Settings.density = density;
            // Ratios within 0.1 of 1 snap to exactly 1. For example, a longer side of 2000 px at
            // 480 dpi gives 2000 * 0.26755852 / 480 ≈ 1.115, which is kept.
            if(Math.abs(Settings.scaleRatio - 1.0f) < 0.1f){
                Settings.scaleRatio = 1.0f;
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_splash);

            SimpleAudioPlayer.getInstance().setActivityContext(this);

            final SplashActivity splashActivity = this;
            FitWidthImageView splash = (FitWidthImageView) findViewById(R.id.id_img_splashmenu);
            splash.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                    {
                        view.performClick();
                    }
                    if(!startedHandler){
                        startedHandler = true;
                        // A Handler created on the main thread posts to that thread's looper, so
                        // run() executes there after this touch callback returns.
                        Handler handler = new Handler();
                        handler.post(splashActivity);
                    }
                    return true;
                }
            });

            final MagicTextView tv = (MagicTextView) findViewById(R.id.id_tv_touch_to_start);
            pulsatein = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.pulsatein);
            // Each listener starts the other animation when its own ends, so the prompt pulses out
            // and in endlessly from the first pulsateout below until run() clears it.
            pulsatein.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv.startAnimation(pulsateout);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Divides the current size by density and multiplies it by the scale ratio; e.g. 48 at
            // density 3 and ratio 1.115 gives 48 * 1.115 / 3 ≈ 17.8.
            tv.setTextSize(tv.getTextSize() * Settings.scaleRatio / Settings.density);
            pulsateout = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.pulsateout);
            pulsateout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv.startAnimation(pulsatein);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tv.startAnimation(pulsateout);

            String avatarName = Settings.getString(this, "currentAvatar");
            // Only a run with no stored or an empty avatar gets here; it stores the default avatar
            // and picks a graphics default.
            if(avatarName == null || avatarName.equals("")){
                Settings.setString(this, "currentAvatar", "ai_01_apex01");

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int density2 = displayMetrics.densityDpi;
                // The low, medium, high and xhigh density buckets default GRAPHICSLEVEL to false;
                // any other densityDpi, such as xxhigh or a non-bucket value, defaults it to true.
                // Each branch writes only when the key is absent, so a saved choice survives.
                switch (density2) {
                    case DisplayMetrics.DENSITY_HIGH:
                    case DisplayMetrics.DENSITY_LOW:
                    case DisplayMetrics.DENSITY_MEDIUM:
                    case DisplayMetrics.DENSITY_XHIGH:
                    {
                        if(!Settings.isContain(this, "GRAPHICSLEVEL")){
                            Settings.setBoolean(this, "GRAPHICSLEVEL", false);
                        }
                        Settings.IS_HIGH_END_DEVICE = Settings.getBoolean(this, "GRAPHICSLEVEL", true);
                        break;
                    }
                    default: {
                        if(!Settings.isContain(this, "GRAPHICSLEVEL")){
                            Settings.setBoolean(this, "GRAPHICSLEVEL", true);
                        }
                        Settings.IS_HIGH_END_DEVICE = Settings.getBoolean(this, "GRAPHICSLEVEL", true);
                    }

                }

            }

            FitWidthImageView mainSplash = (FitWidthImageView) findViewById(R.id.id_img_splashmenu);
            if(mainSplash != null)
            {
                mainSplash.setImageBitmap(ImageUtils.createBitmapWithoutCache(this, R.drawable.splashmenu));
            }

            // Both store builds attach the promo from kLink to view_base and pause it at once;
            // AMAZON has no break and falls into OTHERS, which does nothing.
            switch(Settings.appStoreType){
                case GOOGLE_PLAY:
                {
                    ProductPromoHelper.shareInstance().setURL(kLink);
                    ProductPromoHelper.shareInstance().show(findViewById(R.id.view_base), this);
                    ProductPromoHelper.shareInstance().pause();
                    break;
                }
                case AMAZON:
                {
                    ProductPromoHelper.shareInstance().setURL(kLink);
                    ProductPromoHelper.shareInstance().show(findViewById(R.id.view_base), this);
                    ProductPromoHelper.shareInstance().pause();


                }
                case OTHERS:
                {
                    break;
                }

            }

            // Read on every normal launch, defaulting to true when the key was never written, so
            // MainMenuActivity's hardware-acceleration check sees the stored value.
            Settings.IS_HIGH_END_DEVICE = Settings.getBoolean(this, "GRAPHICSLEVEL", true);

            // Runs when either permission is missing. The request is asynchronous and the rest of
            // the launch does not wait for it. Fine location goes with coarse: from Android 12 on,
            // a request for fine location alone is ignored.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10000);
            }
        }
    }

    @Override
    public void onStop(){

        // Unloads the splash bitmap while the activity is hidden; onRestart builds it again before
        // the activity is shown.
        com.cyvetro.rev.utils.FitWidthImageView img = (FitWidthImageView) findViewById(R.id.id_img_splashmenu);
        ImageUtils.unloadImageView(img);

        super.onStop();
    }

    @Override
    public void onRestart(){
        super.onRestart();

        FitWidthImageView img = (FitWidthImageView)findViewById(R.id.id_img_splashmenu);
        if(img != null)
        {
            img.setImageBitmap(ImageUtils.createBitmapWithoutCache(this, R.drawable.splashmenu));
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try{
            // Blocks the main thread for half a second before asking the splash image to redraw;
            // an interruption is only printed.
            Thread.sleep(500);
        }catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        FitWidthImageView img = (FitWidthImageView) findViewById(R.id.id_img_splashmenu);
        img.invalidate();

    }

    /**
     * Promo configuration address given to ProductPromoHelper in Google Play and Amazon builds.
     */
    final String kLink = "https://assets.example/product_promo.json";
    AnimationSet pulsateout;
    AnimationSet pulsatein;

    @Override
    public void run() {
        MagicTextView tv = (MagicTextView) findViewById(R.id.id_tv_touch_to_start);
        tv.clearAnimation();
        // The splash is not finished here, so it stays below the menu in the task;
        // MainMenuActivity's back handling relies on finding it there.
        Intent i = new Intent(this, com.cyvetro.rev.MainMenuActivity.class);
        startActivity(i);
    }
}
