/*
 * Reveals the view's background image as a growing pie wedge instead of a stroked ring. init takes
 * the background bitmap and clears the background. onSizeChanged builds a shader and the oval that
 * fits the bitmap. onDraw draws the wedge using the inherited progress field, which the overridden
 * drawCircularImageBar sets together with an empty image that triggers a redraw.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class ImageCircularProgressView extends CircularProgressView {

    private Bitmap mBitmap;
    private Paint mPaint;
    private RectF mOval;
    private Paint mTextPaint;

    public ImageCircularProgressView(Context context) {
        super(context);
        init();
    }

    public ImageCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        // The cast requires the background to be a BitmapDrawable. Without a background, the
        // paints stay null and onDraw draws nothing.
        BitmapDrawable drawable = (BitmapDrawable) getBackground();
        if(drawable != null){
            mBitmap = drawable.getBitmap();
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mOval = new RectF();
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setTextSize(48);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(0xffffaa00);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            setBackgroundResource(0);
        }
        // Starts full. This goes through the overridden drawCircularImageBar, so no ring is drawn.
        setProgress(1.f);
        scaleX = 1;
        scaleY = 1;
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
        // Each call multiplies the current size again. Two calls with 2 make it four times the
        // original.
        params.width *= this.scaleX;
        params.height *= this.scaleY;
        this.setLayoutParams(params);
    }

    public void setProgress(float progress){
        setProgress(progress, false);
    }

    public void setProgress(float progress, boolean animate){
        setProgress(progress, animate, 0);
    }

    public void setProgress(float progress, boolean animate, final float beginTime){
        setProgress(progress, animate, beginTime, null);
    }

    /**
     * All overloads end here. Animate, beginTime and text are ignored, and progress is not
     * clamped.
     */
    public void setProgress(float progress, boolean animate, final  float beginTime, final String text){
        drawCircularImageBar(progress, text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mBitmap != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final Matrix matrix = new Matrix();
            // Reference size the bitmap is measured against. Example: with scaledDensity 2 it is
            // 420.
            float initSize = 420 * dm.scaledDensity / 2;
            int wBitmap = mBitmap.getWidth();
            int hBitmap = mBitmap.getHeight();
            int wPb = w;
            int hPb = h;
            // The bitmap is scaled by its size relative to initSize and centered. Example: a 210
            // px bitmap in a 300 px view with initSize 420 maps to 75..225.
            float left = (initSize - (float)wBitmap) / initSize / 2 * wPb;
            float top = (initSize - (float)hBitmap) / initSize / 2 * hPb;
            float right = (int)((float)wBitmap / initSize * (float)wPb) + left;
            float bottom = (int)((float)hBitmap / initSize * (float)hPb) + top;

            //begin transform R2R
            matrix.setRectToRect(new RectF(0, 0, wBitmap, hBitmap), new RectF(left, top, right, bottom), Matrix.ScaleToFit.CENTER);
            //end
            final BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            mPaint.setShader(shader);
            // mOval becomes the mapped bitmap bounds, so the wedge covers exactly the drawn image.
            matrix.mapRect(mOval, new RectF(0, 0, wBitmap, hBitmap));
        }
    }

    @Override
    protected void drawCircularImageBar(float progress, String text) {
       // the arc itself is drawn in onDraw; only an empty bitmap of the view size is set here
       ImageUtils.unloadImageView(this);
       // The empty bitmap of the view size keeps an image set. setImageBitmap also causes onDraw
       // to run with the new progress.
       Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
       setImageBitmap(temp);
       this.progress = progress;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOval == null || mPaint == null) {
            return;
        }
        // Starts at 12 o'clock and sweeps clockwise. useCenter true fills a pie slice. Example:
        // 0.5 shows the right half of the image.
        canvas.drawArc(mOval, -90, progress * 360, true, mPaint);
    }
}
