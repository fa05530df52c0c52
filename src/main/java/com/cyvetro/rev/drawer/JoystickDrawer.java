package com.cyvetro.rev.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.cyvetro.rev.data.JoystickData;

/**
 * Draws a joystick on a canvas: the outer ring around the touch start and the knob at the touch,
 * both shrunk by the draw ratio. The knob stays inside the ring.
 */
public class JoystickDrawer {

    private Bitmap outerRingBitmap;
    private Bitmap joystickBitmap;
    private float drawRatio = 1;
    private RectF rect = new RectF();

    public JoystickDrawer(Bitmap outerRingBitmap, Bitmap joystickBitmap) {
        this.outerRingBitmap = outerRingBitmap;
        this.joystickBitmap = joystickBitmap;
    }

    public void setDrawRatio(float drawRatio) {
        this.drawRatio = drawRatio;
    }

    public void setJoystickBitmap(Bitmap joystickBitmap) {
        this.joystickBitmap = joystickBitmap;
    }

    /**
     * Knob travel in px at the draw ratio: ring radius minus knob radius. A 400 px ring and a
     * 200 px knob at ratio 2 give 50.
     */
    public float getMaxJoystickValue() {
        if (outerRingBitmap == null || joystickBitmap == null) {
            return 0;
        }
        return (outerRingBitmap.getWidth() / 2f - joystickBitmap.getWidth() / 2f) / drawRatio;
    }

    public void drawJoystick(Canvas canvas, JoystickData data) {
        if (data == null || data.getCenter() == null || data.getPosition() == null
                || outerRingBitmap == null || joystickBitmap == null) {
            return;
        }
        PointF center = data.getCenter();
        drawBitmap(canvas, outerRingBitmap, center.x, center.y);

        // keep the knob inside the ring, in the range the data was given
        float dx = data.getPosition().x - center.x;
        float dy = data.getPosition().y - center.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float max = data.getMaxJoystickValue();
        if (length > max && length > 0) {
            dx = dx * max / length;
            dy = dy * max / length;
        }
        drawBitmap(canvas, joystickBitmap, center.x + dx, center.y + dy);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        float halfWidth = bitmap.getWidth() / 2f / drawRatio;
        float halfHeight = bitmap.getHeight() / 2f / drawRatio;
        rect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        canvas.drawBitmap(bitmap, null, rect, null);
    }

    /**
     * Drops the bitmaps; the owner recycles them.
     */
    public void destroy() {
        outerRingBitmap = null;
        joystickBitmap = null;
    }
}
