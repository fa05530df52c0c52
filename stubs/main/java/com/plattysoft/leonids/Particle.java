/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids): one particle of the
 * ParticleSystem stand-in, moved by its speed and acceleration and changed by the modifiers.
 */
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Particle {

	public float scale = 1f;
	public int alpha = 255;

	float initialX, initialY;
	float speedX, speedY;
	float accelerationX, accelerationY;
	float rotation;
	long startTime;

	private float x, y;
	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint();

	Particle(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	void update(long age) {
		x = initialX + speedX * age + accelerationX * age * age / 2;
		y = initialY + speedY * age + accelerationY * age * age / 2;
	}

	void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		float halfWidth = bitmap.getWidth() / 2f;
		float halfHeight = bitmap.getHeight() / 2f;
		matrix.reset();
		matrix.postRotate(rotation, halfWidth, halfHeight);
		matrix.postScale(scale, scale, halfWidth, halfHeight);
		matrix.postTranslate(x - halfWidth, y - halfHeight);
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
