/*
 * Start screen. onCreateView inflates the layout, calls setup to build three animation sets and
 * wire the start and transfer buttons, then calls startAnimation to run each set on its image.
 * setup must come first, since the sets are null until created. Each view creation records an
 * Analytics transition event. onResume starts BGM track 0002. Button taps play a sound effect
 * through MainActivity and move to the new-entry or transfer screen.
 */
package com.galratix.games.kimitokurio.fragment;

import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.util.BGMPlayManager;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.view.animation.PathAnimation;
import com.metaps.analytics.Analytics;

/**
 * Class: EntranceFragment
 * Feature: 起動画面Fragment
 */
public class EntranceFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = EntranceFragment.class.getSimpleName();

    private BGMPlayManager mBGMPlayManager;

	private AnimationSet mGreenAnimationSet;
	private AnimationSet mOrangeAnimationSet;
	private AnimationSet mBlueAnimationSet;
	
	/*
	 * メソッド / Method
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreateView <<<<");

		View v = inflater.inflate(R.layout.fragment_entrance, container, false);
		
		setup(v);
		startAnimation(v);
		
		// Sent on every view creation, so returning to this screen records the event again.
		Analytics.trackEvent("Transition", "Entrance");

		MyLog.i(TAG, "onCreateView >>>>");
		return v;
	}

	@Override
	public void onResume() {
		MyLog.i(TAG, "onResume <<<<");		
		super.onResume();
		if (mBGMPlayManager == null) {
			// The player is fetched lazily after super.onResume and kept for later resumes.
			mBGMPlayManager = BGMPlayManager.getInstance(getActivity().getApplicationContext());
		}	
		mBGMPlayManager.playMxeBGM(BGMPlayManager.BGM_0002_IDX, true);
		MyLog.i(TAG, "onResume >>>>");		
	}
	
	private void setup(View view) {
		MyLog.i(TAG, "setup <<<<");
		
        	createGreenAnimation();
        	createOrangeAnimation();
        	createBlueAnimation();
        	view.findViewById(R.id.start).setOnClickListener(this);
        	view.findViewById(R.id.transfer).setOnClickListener(this);
        	
        MyLog.i(TAG, "setup >>>>");
	}

        /**
         * アニメーションを開始する
         */
    private void startAnimation(View view) {
        // All three start together. Blue runs 0–2000 ms, orange 0–1500 ms and green 200–2200 ms
        // because of its 200 ms start offset, so orange settles first and green last.
        view.findViewById(R.id.kurio_green).startAnimation(mGreenAnimationSet);
        view.findViewById(R.id.kurio_orange).startAnimation(mOrangeAnimationSet);
        view.findViewById(R.id.kurio_blue).startAnimation(mBlueAnimationSet);
    }
    
    /**
     * グリーンアニメーションを作成します。
     */
    private void createGreenAnimation() {
        MyLog.i(TAG, "createGreenAnimation <<<<");
        mGreenAnimationSet = new AnimationSet(true);

        // アニメーションtraceを使用する
        Path path = new Path();
        path.moveTo(-200, 100);
        // Curve from (-200,100), with its first control point on the start and the second at
        // (20,80), ending at (0,0).
        path.cubicTo(-200, 100, 20, 80, 0, 0);
        PathAnimation pathAnimation = new PathAnimation(path);

        // フェードインアニメーションを使用する
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

        // アニメーションセットを構築する
        mGreenAnimationSet.addAnimation(pathAnimation);
        mGreenAnimationSet.addAnimation(alphaAnimation);
        // Delays the whole set, path and fade alike, by 200 ms after startAnimation.
        mGreenAnimationSet.setStartOffset(200);
        mGreenAnimationSet.setDuration(2000);
        mGreenAnimationSet.setInterpolator(new LinearInterpolator());
        MyLog.i(TAG, "createGreenAnimation >>>>");
    }

            /**
     * オレンジアニメーションを作成します。
     */
    private void createOrangeAnimation() {
        MyLog.i(TAG, "createOrangeAnimation <<<<");
        mOrangeAnimationSet = new AnimationSet(true);

        // フェードインアニメーションを使用する
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

        // 回転アニメーションを使用する
        RotateAnimation rotateAnimation = new RotateAnimation(100, 0,
        		RotateAnimation.RELATIVE_TO_SELF, 1.0f,
        		RotateAnimation.RELATIVE_TO_SELF, 1.0f);

        // アニメーションセットを構築する
        mOrangeAnimationSet.addAnimation(alphaAnimation);
        // Fade plus a rotation from 100 degrees to 0. The pivot is (1.0, 1.0) relative to the
        // view, its bottom-right corner, so the image swings into place around that corner over
        // 1500 ms.
        mOrangeAnimationSet.addAnimation(rotateAnimation);
        mOrangeAnimationSet.setDuration(1500);
        mOrangeAnimationSet.setInterpolator(new LinearInterpolator());
        MyLog.i(TAG, "createOrangeAnimation >>>>");
    }

        /**
     * ブルーアニメーションを作成します。
     */
    private void createBlueAnimation() {
        MyLog.i(TAG, "createBlueAnimation <<<<");
        mBlueAnimationSet = new AnimationSet(true);

        // アニメーションtraceを使用する
        Path path = new Path();
        path.moveTo(200, 200);
        // Curve from (200,200) with control points (200,200) and (-50,150), ending at (0,0).
        path.cubicTo(200, 200, -50, 150, 0, 0);
        PathAnimation pathAnimation = new PathAnimation(path);

        // フェードインアニメーションを使用する
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

        // アニメーションセットを構築する
        mBlueAnimationSet.addAnimation(pathAnimation);
        mBlueAnimationSet.addAnimation(alphaAnimation);
        mBlueAnimationSet.setDuration(2000);
        mBlueAnimationSet.setInterpolator(new LinearInterpolator());
        MyLog.i(TAG, "createBlueAnimation >>>>");
    }
    
	@Override
	public void onClick(View v) {
		MyLog.i(TAG, "onClick <<<<");
		// Both branches cast the host to MainActivity, so this fragment only works inside that
		// activity, and pass null as the argument to the navigation call.
		switch (v.getId()) {
		case R.id.start:
			((MainActivity)getActivity()).playSE();
			((MainActivity)getActivity()).goToNewEntryFragment(null);
			break;
		case R.id.transfer:
			((MainActivity)getActivity()).playSE();
			((MainActivity)getActivity()).goToTransferFragment(null);
			break;
		default:
			break;
		}
		MyLog.i(TAG, "onClick >>>>");
	}

}
