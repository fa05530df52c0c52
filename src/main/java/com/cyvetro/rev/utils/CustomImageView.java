/*
 * Reads and writes the view's layout params as content size and position. X and Y are the left and
 * top margins, so those four methods need MarginLayoutParams from the parent. Every setter
 * reapplies the params so the change is laid out.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentHeight(int height) {
        // Needs layout params to exist, meaning the view is attached or has had params set.
        // Otherwise params is null.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height;
        this.setLayoutParams(params);
    }

    public void setContentWidth(int width) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = width;
        this.setLayoutParams(params);
    }

    public int getContentHeight() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // The value may be MATCH_PARENT or WRAP_CONTENT rather than a pixel size.
        return params.height;
    }

    public int getContentWidth() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        return params.width;
    }

    public int getContentX() {
        // Throws ClassCastException if the parent's params do not support margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
        return params.leftMargin;
    }

    public void setContentX(int x) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
        params.leftMargin = x;
        this.setLayoutParams(params);
    }

    public int getContentY() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
        return params.topMargin;
    }

    public void setContentY(int y) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
        params.topMargin = y;
        this.setLayoutParams(params);
    }
}
