/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids.modifiers): a change applied
 * to a particle at each frame, given its age in milliseconds.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {
	void apply(Particle particle, long miliseconds);
}
