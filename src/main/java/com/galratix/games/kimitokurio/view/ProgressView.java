/*
 * A RelativeLayout that inflates a progress layout and at once starts a bar frame animation plus a
 * character that slides back and forth. The slide uses two one-shot TranslateAnimations whose end
 * listeners start each other, swapping the image to a matching frame animation each time, so the
 * back-and-forth continues without a repeat count. All setup runs in the constructor, so animation
 * begins as soon as the view is created.
 */
package com.galratix.games.kimitokurio.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galratix.games.kimitokurio.R;

/**
 * Progressを表示するためのカスタムビュー
 * */
public class ProgressView extends RelativeLayout {

    /**
     * Frame animation of the current forward image; reassigned after each swap because
     * setImageResource installs a new drawable.
     */
    private AnimationDrawable mCharacterAnimationDrawable;
    /**
     * Null until the first forward slide ends, which is when the reverse image is first set.
     */
    private AnimationDrawable mCharacterAnimationDrawableReverse;
    private AnimationDrawable mBarAnimationDrawable;
    private TranslateAnimation mTranslateAnimation;
    private TranslateAnimation mTranslateAnimationReverse;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so code and XML inflation set up the view the same
     * way.
     */
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupView(inflate(getContext(), R.layout.view_progress, this));
    }

    private void setupView(View view){
        final ImageView character = (ImageView) view.findViewById(R.id.character);
        character.setImageResource(R.drawable.anim_progress_character);
        mCharacterAnimationDrawable = (AnimationDrawable)character.getDrawable();
        // RELATIVE_TO_PARENT fractions: with a 1000px-wide parent the character starts 900px right
        // and reaches 0 after 3000ms, moving linearly, so at 1500ms it is 450px along.
        mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,0.9f,Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f
        );
        mTranslateAnimation.setDuration(3000);
        mTranslateAnimation.setRepeatCount(0);
        mTranslateAnimation.setInterpolator(new LinearInterpolator());
        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Stops the forward frames, swaps in the reverse image and starts the mirrored slide;
            // the drawable must be re-read after setImageResource, and the cast assumes that
            // resource is an AnimationDrawable.
            @Override
            public void onAnimationEnd(Animation animation) {
                mCharacterAnimationDrawable.stop();
                character.setImageResource(R.drawable.anim_progress_character_reverse);
                mCharacterAnimationDrawableReverse = (AnimationDrawable)character.getDrawable();
                character.startAnimation(mTranslateAnimationReverse);
                mCharacterAnimationDrawableReverse.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Created after the forward listener is attached, which works because that listener reads
        // this field only when it fires.
        mTranslateAnimationReverse = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.9f,
                Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f
        );
        mTranslateAnimationReverse.setDuration(3000);
        mTranslateAnimationReverse.setRepeatCount(0);
        mTranslateAnimationReverse.setInterpolator(new LinearInterpolator());
        mTranslateAnimationReverse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCharacterAnimationDrawableReverse.stop();
                character.setImageResource(R.drawable.anim_progress_character);
                mCharacterAnimationDrawable = (AnimationDrawable)character.getDrawable();
                character.startAnimation(mTranslateAnimation);
                mCharacterAnimationDrawable.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        final ImageView bar = (ImageView) view.findViewById(R.id.bar);
        bar.setImageResource(R.drawable.anim_progress_bar);
        mBarAnimationDrawable = (AnimationDrawable) bar.getDrawable();
        // Starts the first forward slide together with its frames; the bar's frames run
        // independently of the character loop.
        character.startAnimation(mTranslateAnimation);
        mCharacterAnimationDrawable.start();
        mBarAnimationDrawable.start();
    }
}
