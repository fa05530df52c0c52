/*
 * Inflates a promo overlay with a dimming layer, a close button, a title and a WebView, and scales
 * their margins, sizes or view scale by Settings.scaleRatio. ProductPromoHelper attaches
 * getBaseView to a host layout, fills it through setTitle and loadDataFromSource, and calls show.
 * close blanks and hides the overlay; the close button also sets closedByUser, so a later resume
 * does not redisplay it.
 */
package com.cyvetro.productpromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.Settings;

public class ProductPromoWebView {
    private WebView vWeb;
    private View vBase;
    private TextView tvTitle;
    private boolean closedByUser = false;

    @SuppressLint("ClickableViewAccessibility")
    ProductPromoWebView(Context context){
        LayoutInflater li = LayoutInflater.from(context);
        vBase = li.inflate(R.layout.menu_web, null);
        vBase.setVisibility(View.VISIBLE);

        RelativeLayout rlBlackLayer = (RelativeLayout) vBase.findViewById(R.id.viewBlackLayer);
        // Consumes every touch on the background layer, so touches do not reach the views behind
        // the overlay; performClick on release keeps click handling for accessibility.
        rlBlackLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
                return true;
            }
        });

        // web
        vWeb = (WebView) vBase.findViewById(R.id.viewWeb);

        WebSettings webSettings = vWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);

        vWeb.setWebChromeClient(new WebChromeClient());

        // Returning false lets the WebView load followed links itself instead of passing them to
        // another app.
        vWeb.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                return false;
            }
        });

        {
            // The top margin gets an extra height/2 × (scale − 1) because setScale grows the view
            // around its centre. With height 400, scale 1.5 and top margin 20, the new margin is
            // 30 + 100 = 130; the view then extends 100 above that, so its visible top lands at
            // 30.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vWeb.getLayoutParams();
            params.setMargins(
                    (int) (params.leftMargin * Settings.scaleRatio),
                    (int) (params.topMargin * Settings.scaleRatio + params.height/2 * (Settings.scaleRatio - 1)),
                    (int) (params.rightMargin * Settings.scaleRatio),
                    (int) (params.bottomMargin * Settings.scaleRatio));

            vWeb.setScaleX(Settings.scaleRatio);
            vWeb.setScaleY(Settings.scaleRatio);
        }


        // close button
        Button btnClose = (Button) vBase.findViewById(R.id.buttonClose);
        // Any touch, not only a release, marks the overlay as closed by the user and hides it.
        btnClose.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
                closedByUser = true;
                close();
                return true;
            }
        });
        RelativeLayout.LayoutParams paramsBtn = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
        paramsBtn.setMargins(
                (int)(paramsBtn.leftMargin*Settings.scaleRatio),
                (int)(paramsBtn.topMargin*Settings.scaleRatio),
                (int)(paramsBtn.rightMargin*Settings.scaleRatio),
                (int)(paramsBtn.bottomMargin*Settings.scaleRatio));
        // The button's size is scaled directly, unlike the WebView and the title, which are scaled
        // through setScaleX and setScaleY.
        paramsBtn.width = (int)(paramsBtn.width * Settings.scaleRatio);
        paramsBtn.height = (int)(paramsBtn.height * Settings.scaleRatio);

        // title
        tvTitle = (TextView) vBase.findViewById(R.id.viewTitle);

        RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        paramsTitle.setMargins(
                (int)(paramsTitle.leftMargin*Settings.scaleRatio),
                (int)(paramsTitle.topMargin*Settings.scaleRatio),
                (int)(paramsTitle.rightMargin*Settings.scaleRatio),
                (int)(paramsTitle.bottomMargin*Settings.scaleRatio));

        // The title is scaled around its centre, while only its margins are scaled in the layout
        // parameters.
        tvTitle.setScaleX(Settings.scaleRatio);
        tvTitle.setScaleY(Settings.scaleRatio);
    }

    public void loadDataFromSource(String strData){
        if(vWeb != null){
            vWeb.loadData(strData, "text/html", "UTF-8");
        }
    }

    public void setTitle(String strTitle){
        if(tvTitle != null){
            tvTitle.setText(strTitle);
        }
    }

    public boolean isShown(){
        if (vBase.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    public boolean isClosedByUser() {
        return closedByUser;
    }

    public View getBaseView() {
        return vBase;
    }

    /**
     * Uses GONE so the overlay takes no space in its parent; it stays attached until
     * ProductPromoHelper.pause removes it.
     */
    public void close() {
        vWeb.loadUrl("");
        if (vBase != null)
            vBase.setVisibility(View.GONE);
    }

    public void show() {
        vBase.setVisibility(View.VISIBLE);
    }
}
