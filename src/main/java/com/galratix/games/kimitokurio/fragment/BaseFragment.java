/*
 * Supplies fragment transition animations. When a transaction uses TRANSIT_FRAGMENT_OPEN, an
 * entering fragment slides in from the right and a leaving one slides out to the left, both over
 * 300 ms. Any other transit value goes to the default Fragment behaviour. The animation listener
 * callbacks only log, and subclasses may override them.
 */
package com.galratix.games.kimitokurio.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.galratix.games.kimitokurio.util.MyLog;

/**
 * Class: BaseFragment
 * Feature: 全てのFragmentの基底クラス
 */
public class BaseFragment extends Fragment implements Animation.AnimationListener {
    private static final String TAG = BaseFragment.class.getSimpleName();

    public static final String KEY_ARGUMENTS_VERSION = "version";
    
    
	protected TranslateAnimation mRightSlideInAnimation;
	protected TranslateAnimation mLeftSlideOutAnimation;
	

	/*
	 * メソッド / Method
	 */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        MyLog.i(TAG, "onCreateAnimation <<<<");
        MyLog.i(TAG, "#### transit:" + transit);
        MyLog.i(TAG, "#### enter:" + enter);
        MyLog.i(TAG, "#### nextAnim:" + nextAnim);
    	if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
    		if (enter) {
    		// X moves from 1.0 to 0.0 of the view's own width, so a 400 px view starts 400 px to
    		// the right and ends in place; Y stays fixed.
    		mRightSlideInAnimation = new TranslateAnimation(
    		        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
    		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    		mRightSlideInAnimation.setDuration(300);
    		mRightSlideInAnimation.setAnimationListener(this);
    		MyLog.i(TAG, "onCreateAnimation >>>>");
    		return mRightSlideInAnimation;
    		} else {
    		// X goes from 0.0 to -1.0 of its width, carrying the outgoing view one full width to
    		// the left.
    		mLeftSlideOutAnimation = new TranslateAnimation(
    		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
    		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    		mLeftSlideOutAnimation.setDuration(300);
    		mLeftSlideOutAnimation.setAnimationListener(this);
    		MyLog.i(TAG, "onCreateAnimation >>>>");
    		return mLeftSlideOutAnimation;
    		}
    	}
    	MyLog.i(TAG, "onCreateAnimation >>>>");
    	// Transactions without TRANSIT_FRAGMENT_OPEN, such as those WebActivity commits with
    	// isAnim false, fall through here.
    	return super.onCreateAnimation(transit, enter, nextAnim);
    }

	@Override
	public void onAnimationStart(Animation animation) {
		MyLog.i(TAG, "onAnimationStart <<<<");
		MyLog.i(TAG, "onAnimationStart >>>>");
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		MyLog.i(TAG, "onAnimationEnd <<<<");

		MyLog.i(TAG, "onAnimationEnd >>>>");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		MyLog.i(TAG, "onAnimationRepeat <<<<");

		MyLog.i(TAG, "onAnimationRepeat >>>>");
	}
	
	
	
}
