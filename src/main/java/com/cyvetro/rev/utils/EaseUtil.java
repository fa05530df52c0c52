/*
 * Static curves that map a 0..1 fraction onto a value between min and max for animations.
 */
package com.cyvetro.rev.utils;

public class EaseUtil {

    public static float sin(float fraction, float min, float max) {
        return min + (max - min) * (float)Math.sin(2.f * fraction * Math.PI);
    }

    public static float easeOutBack(float fraction, float min, float max) {
        // 4f³ - 9f² + 6f gives 1 at f = 1 but 1.25 at f = 0.5, so it overshoots max midway.
        return min + (max - min) * (4.f * fraction * fraction * fraction + -9.f * fraction * fraction + fraction * 6.f);
    }


    public static float linear(float fraction, float min, float max) {
        return min + (max - min) * fraction;
    }

}
