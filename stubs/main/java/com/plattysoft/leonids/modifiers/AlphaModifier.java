/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids.modifiers): fades a particle's
 * alpha (0-255) from initialValue to finalValue between startMilis and endMilis of its life.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class AlphaModifier implements ParticleModifier {

	private final int initialValue;
	private final int finalValue;
	private final long startTime;
	private final long endTime;

	public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
		this.initialValue = initialValue;
		this.finalValue = finalValue;
		this.startTime = startMilis;
		this.endTime = endMilis;
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		if (miliseconds < startTime) {
			particle.alpha = initialValue;
		} else if (miliseconds > endTime) {
			particle.alpha = finalValue;
		} else {
			float fraction = (miliseconds - startTime) / (float) (endTime - startTime);
			particle.alpha = (int) (initialValue + (finalValue - initialValue) * fraction);
		}
	}
}
