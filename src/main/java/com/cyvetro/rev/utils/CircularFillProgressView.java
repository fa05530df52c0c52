/*
 * Renders progress as a filled wedge into a new bitmap sized to the view and inset by the
 * inherited boundary. It optionally writes centred text in the track colour over the wedge, then
 * swaps the bitmap in as the view's image and stores the clamped progress.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Same as CircularProgressView, but the progress is a filled pie slice instead of a stroked arc.
 */
public class CircularFillProgressView extends CircularProgressView {

    public CircularFillProgressView(Context context) {
        super(context);
    }

    public CircularFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularFillProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawCircularImageBar(float progress, String text) {
        // Only negatives are clamped; 0.25 sweeps 90 degrees, from twelve to three o'clock.
        if(progress < 0) progress = 0;

        Bitmap progressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas progressCanvas = new Canvas(progressBitmap);

        Paint circleProgressPaint = new Paint();
        circleProgressPaint.setAntiAlias(true);
        circleProgressPaint.setColor(progressTintColor);
        circleProgressPaint.setStyle(Paint.Style.FILL);

        // the slice starts at the top (270 degrees) and uses the centre, so it fills
        RectF rec = new RectF();
        rec.set(boundary, boundary, width - boundary, height - boundary);
        if (isReverse) {
            // A negative sweep runs anticlockwise, so 0.25 ends at nine o'clock.
            progressCanvas.drawArc(rec, 270, -360*progress, true, circleProgressPaint);
        } else {
            progressCanvas.drawArc(rec, 270, 360*progress, true, circleProgressPaint);
        }

        if (text != null) {
            circleProgressPaint.setTextAlign(Paint.Align.CENTER);
            circleProgressPaint.setColor(trackTintColor);
            circleProgressPaint.setTextSize(textSize);
            // The baseline sits a third of the text size below the centre so the glyphs look
            // centred: height 120 and size 30 give baseline 70.
            progressCanvas.drawText(text, width / 2, (height / 2) + (circleProgressPaint.getTextSize() / 3), circleProgressPaint);
        }

        ImageUtils.unloadImageView(this);
        setImageBitmap(progressBitmap);
        // Stored after clamping, so an input of -0.5 reads back as 0.
        this.progress = progress;
    }
}
