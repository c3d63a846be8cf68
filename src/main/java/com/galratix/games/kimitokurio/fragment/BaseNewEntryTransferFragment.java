/*
 * Shared base for the new-entry and transfer screens. onResume starts BGM track 0002, and
 * setup(view) is meant to be called by subclasses on their root view. setup installs a touch
 * listener that hides the soft keyboard when a finger lifts, then builds the fade-in, blue and
 * balloon animations into protected fields. Subclasses start these after setup, and the fields
 * stay null until it runs.
 */
package com.galratix.games.kimitokurio.fragment;

import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.galratix.games.kimitokurio.util.BGMPlayManager;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.view.animation.PathAnimation;

/**
 * Class: BaseNewEntryTransferFragment
 * Feature: 新規登録・引き継ぎ画面共有Fragment
 */
public class BaseNewEntryTransferFragment extends BaseFragment {
    private static final String TAG = BaseNewEntryTransferFragment.class.getSimpleName();
    private BGMPlayManager mBGMPlayManager;

    protected static final String FONT_PATH = "resource/font/KodomoRounded.otf";
    
    protected AnimationSet mBlueAnimationSet = null;
    protected AnimationSet mBalloonAnimationSet = null;
    protected AlphaAnimation mFadeInAnimation = null;
    
    
	@Override
	public void onResume() {
		MyLog.i(TAG, "onResume <<<<");
		// The BGMPlayManager instance is fetched once from the application context and reused on
		// later resumes.
		if (mBGMPlayManager == null) {
			mBGMPlayManager = BGMPlayManager.getInstance(getActivity().getApplicationContext());
		}
		// BGM is started before super.onResume on every resume, including a return from the
		// background.
		mBGMPlayManager.playMxeBGM(BGMPlayManager.BGM_0002_IDX, true);
		super.onResume();
		MyLog.i(TAG, "onResume >>>>");		
	}
    
    protected void setup(View view) {
    	
    	// タッチ終了時にソフトキーボードを閉じる
    	view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					InputMethodManager imm = (InputMethodManager)
					getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
					// Hides the keyboard only while an input method is accepting text, using the
					// touched view's window token.
					if (imm.isAcceptingText()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			        }
					break;

				default:
					break;
				}
				// Returns true for every action, so the root view consumes all touches it
				// receives.
				return true;
			}
		});
    	
    	
    	buildFadeInAnimation();
    	buildBlueAnimation();
    	buildBalloonAnimation();
    }
        
    /**
     * フェードインアニメーションを作成します。
     */
    protected void buildFadeInAnimation() {
        MyLog.i(TAG, "buildFadeInAnimation <<<<");
        // Opacity runs from 0 to 1 over 1500 ms; the accelerate interpolator makes it start slow
        // and finish quickly.
        mFadeInAnimation = new AlphaAnimation(0f, 1f);
        mFadeInAnimation.setDuration(1500);
        mFadeInAnimation.setInterpolator(new AccelerateInterpolator());
        MyLog.i(TAG, "buildFadeInAnimation >>>>");
    }
    
    /**
     * ブルーアニメーションを作成します。
     */
    protected void buildBlueAnimation() {
        MyLog.i(TAG, "buildBlueAnimation <<<<");
        mBlueAnimationSet = new AnimationSet(true);

        // アニメーションtraceを使用する
        Path path = new Path();
        path.moveTo(0, 0);
        // Cubic curve from (0,0) whose first control point equals the start, through the control
        // point (-50,100), ending at (-200,30).
        path.cubicTo(0, 0, -50, 100, -200, 30);
        PathAnimation pathAnimation = new PathAnimation(path);

        // フェードインアニメーションを使用する
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

        // アニメーションセットを構築する
        mBlueAnimationSet.addAnimation(pathAnimation);
        mBlueAnimationSet.addAnimation(alphaAnimation);
        // The duration set on the AnimationSet applies to both children, so the path and the fade
        // each last 1500 ms.
        mBlueAnimationSet.setDuration(1500);
        mBlueAnimationSet.setInterpolator(new LinearInterpolator());
        // Keeps the final transformation after the animation ends instead of snapping back.
        mBlueAnimationSet.setFillAfter(true);
        MyLog.i(TAG, "buildBlueAnimation >>>>");
    }
    
    /**
     * バルーンアニメーションを作成します。
     */
    protected void buildBalloonAnimation() {
        MyLog.i(TAG, "buildBalloonAnimation <<<<");
        mBalloonAnimationSet = new AnimationSet(true);

        // アニメーションtraceを使用する
        Path path = new Path();
        path.moveTo(0, 0);
        // Same curve, duration and settings as the blue set; the two sets are built as separate
        // objects.
        path.cubicTo(0, 0, -50, 100, -200, 30);
        PathAnimation pathAnimation = new PathAnimation(path);

        // フェードインアニメーションを使用する
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

        // アニメーションセットを構築する
        mBalloonAnimationSet.addAnimation(pathAnimation);
        mBalloonAnimationSet.addAnimation(alphaAnimation);
        mBalloonAnimationSet.setDuration(1500);
        mBalloonAnimationSet.setInterpolator(new LinearInterpolator());
        mBalloonAnimationSet.setFillAfter(true);
        MyLog.i(TAG, "buildBalloonAnimation >>>>");
    }
}
