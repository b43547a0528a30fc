/*
 * Maps animation progress through a damped cosine, 1 - e^(-t/amplitude)·cos(frequency·t): at t=0
 * it returns 0, then swings above and below 1 with shrinking swings as time grows.
 */
package com.lanvatro.qleversnapGSM;

import android.view.animation.Interpolator;

class BounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 6;

    BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (- 1 * Math.pow(Math.E, - time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
