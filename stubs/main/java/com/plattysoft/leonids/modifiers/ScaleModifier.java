/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids.modifiers): scales a particle
 * from initialValue to finalValue between startMilis and endMilis of its life.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {

	private final float initialValue;
	private final float finalValue;
	private final long startTime;
	private final long endTime;

	public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
		this.initialValue = initialValue;
		this.finalValue = finalValue;
		this.startTime = startMilis;
		this.endTime = endMilis;
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		if (miliseconds < startTime) {
			particle.scale = initialValue;
		} else if (miliseconds > endTime) {
			particle.scale = finalValue;
		} else {
			float fraction = (miliseconds - startTime) / (float) (endTime - startTime);
			particle.scale = initialValue + (finalValue - initialValue) * fraction;
		}
	}
}
