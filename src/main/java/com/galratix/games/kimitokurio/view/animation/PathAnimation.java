/*
 * Moves a view along a Path measured once, without forcing closure, translating each frame to the
 * point at the interpolated fraction of its length.
 */
package com.galratix.games.kimitokurio.view.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * ViewAnimationに適用するPathAnimationクラス
 * */
public class PathAnimation extends Animation {

    private static final String TAG = PathAnimation.class.getSimpleName();

    private PathMeasure mMeasure;
    private float[] mPositions = new float[2];

    public PathAnimation(Path path) {
        mMeasure = new PathMeasure(path, false);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For a path of length 200 at time 0.25 the point 50 units along is used; the tangent is
        // skipped by passing null.
        mMeasure.getPosTan(mMeasure.getLength() * interpolatedTime, mPositions, null);
        t.getMatrix().setTranslate(mPositions[0], mPositions[1]);
    }
}
