/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids, not served by Maven Central).
 * A small emitter with the calls CampaignIslandFragment makes: particles of one drawable leave the
 * centre of a view with a random speed, rotation and a constant acceleration, are changed by the
 * modifiers over their life, and are drawn on a view laid over the activity's content.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

	private static final long FRAME_MS = 33;

	private final ViewGroup parentView;
	private final Bitmap bitmap;
	private final int maxParticles;
	private final long timeToLive;
	private final float dpToPx;
	private final Random random = new Random();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ParticleModifier> modifiers = new ArrayList<ParticleModifier>();
	private final List<Particle> activeParticles = new ArrayList<Particle>();

	private float speedMinX, speedMaxX, speedMinY, speedMaxY;
	private float accelerationX, accelerationY;
	private int rotationMin, rotationMax;

	private ParticleField field;
	private float emitterX, emitterY;
	private int particlesPerSecond;
	private long emitStart, currentTime;
	private int emitted;
	private boolean running;

	public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
		this.parentView = (ViewGroup) activity.findViewById(android.R.id.content);
		this.bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResId);
		this.maxParticles = maxParticles;
		this.timeToLive = timeToLive;
		this.dpToPx = activity.getResources().getDisplayMetrics().xdpi / 160f;
	}

	/** Speeds in dp per millisecond along x and y. */
	public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
		this.speedMinX = speedMinX * dpToPx;
		this.speedMaxX = speedMaxX * dpToPx;
		this.speedMinY = speedMinY * dpToPx;
		this.speedMaxY = speedMaxY * dpToPx;
		return this;
	}

	/** Acceleration in dp per square millisecond, in the direction of angle degrees (0 = right, 90 = down). */
	public ParticleSystem setAcceleration(float acceleration, int angle) {
		this.accelerationX = (float) (acceleration * dpToPx * Math.cos(Math.toRadians(angle)));
		this.accelerationY = (float) (acceleration * dpToPx * Math.sin(Math.toRadians(angle)));
		return this;
	}

	public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
		this.rotationMin = minAngle;
		this.rotationMax = maxAngle;
		return this;
	}

	public ParticleSystem addModifier(ParticleModifier modifier) {
		modifiers.add(modifier);
		return this;
	}

	/**
	 * Emits particlesPerSecond from the centre of emitter until cancel(), never more than
	 * maxParticles alive at once.
	 */
	public void emit(View emitter, int particlesPerSecond) {
		int[] emitterLocation = new int[2];
		int[] parentLocation = new int[2];
		emitter.getLocationInWindow(emitterLocation);
		parentView.getLocationInWindow(parentLocation);
		emitterX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
		emitterY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
		this.particlesPerSecond = particlesPerSecond;

		if (field == null) {
			field = new ParticleField(parentView.getContext());
			parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		emitStart = currentTime;
		emitted = 0;
		if (!running) {
			running = true;
			handler.postDelayed(frame, FRAME_MS);
		}
	}

	/** Stops emitting and removes every particle. */
	public void cancel() {
		running = false;
		handler.removeCallbacks(frame);
		activeParticles.clear();
		if (field != null) {
			parentView.removeView(field);
			field = null;
		}
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			currentTime += FRAME_MS;
			int due = (int) ((currentTime - emitStart) * particlesPerSecond / 1000);
			while (emitted < due && activeParticles.size() < maxParticles) {
				activeParticles.add(newParticle());
				emitted++;
			}
			emitted = Math.max(emitted, due);

			for (int i = activeParticles.size() - 1; i >= 0; i--) {
				Particle particle = activeParticles.get(i);
				long age = currentTime - particle.startTime;
				if (age > timeToLive) {
					activeParticles.remove(i);
					continue;
				}
				particle.update(age);
				for (ParticleModifier modifier : modifiers) {
					modifier.apply(particle, age);
				}
			}
			if (field != null) {
				field.invalidate();
			}
			handler.postDelayed(this, FRAME_MS);
		}
	};

	private Particle newParticle() {
		Particle particle = new Particle(bitmap);
		particle.startTime = currentTime;
		particle.initialX = emitterX;
		particle.initialY = emitterY;
		particle.speedX = speedMinX + random.nextFloat() * (speedMaxX - speedMinX);
		particle.speedY = speedMinY + random.nextFloat() * (speedMaxY - speedMinY);
		particle.accelerationX = accelerationX;
		particle.accelerationY = accelerationY;
		particle.rotation = rotationMin + random.nextInt(rotationMax - rotationMin + 1);
		return particle;
	}

	private class ParticleField extends View {
		ParticleField(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Particle particle : activeParticles) {
				particle.draw(canvas);
			}
		}
	}
}
