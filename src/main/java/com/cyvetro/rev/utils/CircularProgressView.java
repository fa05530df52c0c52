/*
 * Draws a circular progress ring into a fresh bitmap and sets it as the view's image, with
 * optional centered text. Every setProgress overload funnels into the four-argument one. It either
 * draws at once or starts a worker thread that posts small steps to the UI thread until the target
 * is reached. The field threadAnimating is the shared state: only the thread stored there may
 * draw, so a newer call stops an older animation. The context must be an Activity because
 * animation frames are posted through runOnUiThread.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularProgressView extends ImageView {

    /**
     * Bitmap size in pixels. The 246 default is replaced in init by 123 dp converted through
     * REVConfig, and every draw allocates a bitmap of this size.
     */
    protected int width = 123 * 2;

    protected int height = 123 * 2;

    protected float thicknessRatio;

    protected int trackTintColor;

    protected int progressTintColor;

    protected int indeterminate;

    protected float indeterminateDuration;

    protected int roundedCorners;

    /**
     * Arc stroke width and the inset of the arc's bounding box from the bitmap edges. init sets
     * them to 5 dp and 10 dp.
     */
    protected int strokeWidth = 10;

    protected int boundary = 20;

    /**
     * Last drawn fraction. Only drawCircularImageBar writes it, so it matches what is on screen
     * and is the base that each animation step adds to.
     */
    protected float progress;

    protected int clockwiseProgress;

    protected float scaleX;

    protected float scaleY;

    protected int textSize = 60;

    /**
     * The one animation thread allowed to draw. It is volatile so a running worker sees when a
     * newer setProgress call replaces or clears it, and then stops posting frames.
     */
    protected volatile Thread threadAnimating;

    protected boolean isReverse;

    public CircularProgressView(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this before anything is drawn. The ring starts at zero with the
     * default colours.
     */
    public void init(Context context){
        progress = 0.f;
        trackTintColor = Color.parseColor("#c4c4c4");
        progressTintColor = Color.parseColor("#FFDB4C");
        width =(int)(REVConfig.getInstance().pxFromDp(getContext(), 123));
        height = (int)(REVConfig.getInstance().pxFromDp(getContext(), 123));
        strokeWidth = (int)(REVConfig.getInstance().pxFromDp(getContext(), 5));
        boundary = (int)(REVConfig.getInstance().pxFromDp(getContext(), 10));
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setProgress(float progress){
        setProgress(progress, false);
    }

    public void setProgress(float progress, boolean animate) {
        setProgress(progress, animate, 0);
    }

    public void setProgress(float progress, boolean animate, final float beginTime) {
        setProgress(progress, animate, beginTime, null);
    }

    /**
     * Cancels any running animation, clamps the target into 0..1, then draws directly or animates
     * from the current progress.
     */
    public void setProgress(float progress, boolean animate, final  float beginTime, final String text) {
        // Interrupting wakes a worker from its sleep. Clearing the field makes the worker's
        // identity checks fail, so it posts no more frames.
        if (threadAnimating != null) {
            threadAnimating.interrupt();
            threadAnimating = null;
        }

        // Example: 1.4 becomes 1 and -0.2 becomes 0.
        final float toValue = Math.min(Math.max(progress, 0), 1);

        if (animate) {
            // Duration is in seconds of simulated time, at least 0.15. Example: going from 0.2 to
            // 0.7 gives 0.5.
            final float duration = Math.max(Math.abs(this.progress - toValue), 0.15f);
            final float offsetTime = 0.005f;
            // Per-step increment for 5 ms steps. For 0.2 to 0.7: 0.5 / 0.5 * 0.005 = 0.005, so
            // about 100 steps over roughly half a second.
            final float offsetValue = (toValue - this.progress) / duration * offsetTime;
            threadAnimating = new Thread(new Runnable() {
                @Override
                public void run() {
                    // beginTime is a delay in seconds. An interrupt during this sleep is only
                    // printed, and the identity checks below then end the worker.
                    if (beginTime > 0) {
                        try {
                            Thread.sleep((long) (1000 * beginTime));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    float elapsedTime = 0;
                    do {
                        // Skipped once a newer call has replaced this thread. The cast requires
                        // the view's context to be an Activity.
                        if (threadAnimating == Thread.currentThread()) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // this.progress is read when the runnable runs on the UI
                                    // thread, so each step builds on the frame actually drawn
                                    // last.
                                    drawCircularImageBar(CircularProgressView.this.progress + offsetValue, text);
                                }
                            });
                        }

                        // Simulated time advances only while this thread is still current. The
                        // loop ends once elapsedTime passes duration or the thread is replaced.
                        if (threadAnimating == Thread.currentThread()) {
                            elapsedTime += offsetTime;
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (elapsedTime <= duration && threadAnimating == Thread.currentThread());

                    // The last frame snaps exactly to toValue, which cancels any rounding drift
                    // from the steps. This frame is drawn without text.
                    if (threadAnimating == Thread.currentThread()) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                drawCircularImageBar(toValue);
                            }
                        });
                    }
                }
            });
            threadAnimating.start();
        } else {
            // Without animation the draw runs synchronously on the calling thread.
            drawCircularImageBar(toValue, text);
        }
    }

    private void drawCircularImageBar(float progress) {
        drawCircularImageBar(progress, null);
    }

    protected void drawCircularImageBar(float progress, String text) {
        // Only negative values are raised to zero here. Upper clamping happens in setProgress, but
        // animation steps can still pass the target slightly.
        if(progress < 0) progress = 0;

        Bitmap progressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        //set the canvas to the progress bitmap which is empty for now
        Canvas progressCanvas = new Canvas(progressBitmap);

        //paint for drawing on the canvas
        Paint circleProgressPaint = new Paint();
        circleProgressPaint.setAntiAlias(true);
        // set the color
        circleProgressPaint.setColor(progressTintColor);
        // set the stroke width
        circleProgressPaint.setStrokeWidth(strokeWidth);
        // set to fill
        circleProgressPaint.setStyle(Paint.Style.FILL);

        // make RectF and paint progress circle (use boundary to offset the progress circle away from the image)
        RectF rec = new RectF();
        // STROKE replaces the FILL set above, so only the arc outline is drawn.
        circleProgressPaint.setStyle(Paint.Style.STROKE);
        rec.set(boundary, boundary, width - boundary, height - boundary);

        // The arc starts at 270 degrees (12 o'clock). Example: progress 0.25 sweeps 90 degrees,
        // clockwise to 3 o'clock, or counter-clockwise to 9 o'clock when reversed.
        if (isReverse) {
            progressCanvas.drawArc(rec, 270, -360*progress, false, circleProgressPaint);
        } else {
            progressCanvas.drawArc(rec, 270, 360*progress, false, circleProgressPaint);
        }

        if (text != null) {
            circleProgressPaint.setStrokeWidth(0);
            // set text properties
            circleProgressPaint.setTextAlign(Paint.Align.CENTER);
            circleProgressPaint.setColor(trackTintColor);
            circleProgressPaint.setTextSize(textSize);
            circleProgressPaint.setStyle(Paint.Style.FILL);
            // Text is centered horizontally. Its baseline sits a third of the text size below the
            // middle, so the glyphs look vertically centered.
            progressCanvas.drawText(text, width / 2, (height / 2) + (circleProgressPaint.getTextSize() / 3), circleProgressPaint);
        }


        // The previous frame's bitmap is recycled before the new one replaces it, so each draw
        // holds only one bitmap.
        ImageUtils.unloadImageView(this);
        setImageBitmap(progressBitmap);
        this.progress =  progress;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Size, stroke, boundary, colours, direction and text size are read only while drawing, so
     * they take effect on the next draw.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setBoundary(int boundary) {
        this.boundary = boundary;
    }

    public void setProgressTintColor(int a, int r, int g, int b) {
        this.progressTintColor = Color.argb(a, r, g, b);
    }

    public void setTrackTintColor(int a, int r, int g, int b) {
        this.trackTintColor = Color.argb(a, r, g, b);
    }

    public void setReverse(boolean isReverse) {
        this.isReverse = isReverse;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
