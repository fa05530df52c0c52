/*
 * Singleton that shows a downloaded promo page inside a host layout and keeps it across pause and
 * resume. show records the parent, creates the web view, registers a ProductPromoManager callback
 * and asks the manager to check the remote configuration. When the callback delivers a title and
 * HTML, _show attaches the view unless the helper is paused or has no parent. pause removes the
 * view and forgets the parent, and resume re-attaches to a new parent and redisplays the cached
 * HTML unless the user closed it. Every branch on the parent checks RelativeLayout, then
 * FrameLayout, then LinearLayout, and acts on the first non-null one.
 */
package com.cyvetro.productpromo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ProductPromoHelper {
    /**
     * Set by pause and cleared by resume; while true, _show does nothing, so a promo that arrives
     * while paused is only cached in strTitle and strHTMLData and shown later by resume.
     */
    protected boolean isPaused = false;

    private String strURL;
    private String strTitle;
    /**
     * HTML from the last manager callback, kept so resume can redisplay the promo without
     * downloading again.
     */
    private String strHTMLData;

    private ProductPromoWebView webview;
    private RelativeLayout viewParentRelativeLayout;
    private FrameLayout viewParentFrameLayout;
    private LinearLayout viewParentLinearLayout;

    /**
     * Created lazily on the first shareInstance call and kept for the life of the process.
     */
    private static ProductPromoHelper _instance = null;

    public static ProductPromoHelper shareInstance() {
        if (_instance == null) {
            _instance = new ProductPromoHelper();
        }
        return _instance;
    }

    /**
     * Must be called before show, because show skips the download when the URL is null or empty.
     */
    public void setURL(String strURL) {
        this.strURL = strURL;
    }

    /**
     * A parent that is none of the three layout types is not recorded, so _show returns early and
     * nothing appears. Each call builds a new web view and replaces the manager's callback.
     */
    public void show(View viewParent, Context context) {
        if (viewParent instanceof RelativeLayout)
            viewParentRelativeLayout = (RelativeLayout) viewParent;
        else if (viewParent instanceof FrameLayout)
            viewParentFrameLayout = (FrameLayout) viewParent;
        else if (viewParent instanceof LinearLayout)
            viewParentLinearLayout = (LinearLayout) viewParent;

        webview = new ProductPromoWebView(context);

        ProductPromoManager.sharedInstance(context).setCallback(new ProductPromoManager.AsyncCallback() {
            @Override
            public void processFinish(String title, String htmlData) {
                strTitle = title;
                strHTMLData = htmlData;

                _show();
            }
        });

        if (!TextUtils.isEmpty(strURL)) {
            ProductPromoManager.sharedInstance(context).showProductPromo(strURL);
        }
    }

    public void pause() {
        isPaused = true;

        if(viewParentRelativeLayout != null){
            if(webview != null){
                viewParentRelativeLayout.removeView(webview.getBaseView());
            }
        }else if(viewParentFrameLayout != null){
            if(webview != null){
                viewParentFrameLayout.removeView(webview.getBaseView());
            }
        }else if(viewParentLinearLayout != null){
            if(webview != null){
                viewParentLinearLayout.removeView(webview.getBaseView());
            }
        }

        viewParentRelativeLayout = null;
        viewParentFrameLayout = null;
        viewParentLinearLayout = null;
    }

    /**
     * A previously recorded parent is first cleared and the view removed from it, so the view is
     * only ever added to the new parent.
     */
    public void resume(View viewParent) {
        if(viewParent == null){
            return;
        }

        boolean viewRemoved = false;

        if(viewParentRelativeLayout != null){
            if(webview != null){
                viewParentRelativeLayout.removeView(webview.getBaseView());
            }
            viewRemoved = true;
        }else if(viewParentFrameLayout != null){
            if(webview != null){
                viewParentFrameLayout.removeView(webview.getBaseView());
            }
            viewRemoved = true;
        }else if(viewParentLinearLayout != null){
            if(webview != null){
                viewParentLinearLayout.removeView(webview.getBaseView());
            }
            viewRemoved = true;
        }

        if(viewRemoved){
            viewParentRelativeLayout = null;
            viewParentFrameLayout = null;
            viewParentLinearLayout = null;
        }

        if (viewParent instanceof RelativeLayout)
            viewParentRelativeLayout = (RelativeLayout) viewParent;
        else if (viewParent instanceof FrameLayout)
            viewParentFrameLayout = (FrameLayout) viewParent;
        else if (viewParent instanceof LinearLayout)
            viewParentLinearLayout = (LinearLayout) viewParent;

        isPaused = false;

        // Only redisplays when HTML has already arrived, and a promo the user dismissed with the
        // close button stays dismissed across resumes.
        if (!TextUtils.isEmpty(strHTMLData) && !webview.isClosedByUser()){
            viewParent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            _show();
        }
    }

    private void _show() {
        // Returns when no parent is recorded, as after pause or when show received an unsupported
        // view type.
        if(viewParentRelativeLayout == null && viewParentFrameLayout == null && viewParentLinearLayout == null){
            return;
        }

        if(isPaused){
            return;
        }

        if (!TextUtils.isEmpty(strTitle)) {
            webview.setTitle(strTitle);
        }

        if (!TextUtils.isEmpty(strHTMLData)) {
            webview.loadDataFromSource(strHTMLData);
        }

        // Adding a view that already has a parent throws IllegalStateException, which is why pause
        // and resume remove the view from the old parent before this runs again.
        if(viewParentRelativeLayout != null){
            viewParentRelativeLayout.addView(webview.getBaseView());
        }else if(viewParentFrameLayout != null){
            viewParentFrameLayout.addView(webview.getBaseView());
        }else if(viewParentLinearLayout != null){
            viewParentLinearLayout.addView(webview.getBaseView());
        }

        webview.show();
    }

    /**
     * Hides the view without detaching it; closedByUser stays unchanged here, since only the close
     * button sets it.
     */
    public void close() {
        if(webview != null){
            webview.close();
        }
    }
}
