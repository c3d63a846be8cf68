/*
 * Hosts an MxeInterface view for the content named by the "contents" argument. onCreateView stops
 * the BGM, builds a new MxeInterface for the activity, loads the content with createMatrixEngine,
 * and inserts the engine's view under the layout's other children. onPause and onResume forward to
 * that view when it exists. They depend on onCreateView having set mMxeInterface first, which the
 * fragment lifecycle ensures before onResume.
 */
package com.galratix.games.kimitokurio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.util.BGMPlayManager;
import com.galratix.games.kimitokurio.util.MyLog;

/**
 * Class: MatrixEngineFragment
 * Feature: リターン後のmxeUrl用Fragment
 */
public class MatrixEngineFragment extends BaseFragment {
    private static final String TAG = MatrixEngineFragment.class.getSimpleName();

	public static final String KEY_ARGUMENTS_CONTENTS = "contents";

    private BGMPlayManager mBGMPlayManager;

    private MxeInterface mMxeInterface;
	
    /*
	 * メソッド / Method
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreateView <<<<");
		
		// getArguments must be non-null here, so the fragment has to be created with an arguments
		// Bundle.
		String contents = getArguments().getString(KEY_ARGUMENTS_CONTENTS);
		MyLog.i(TAG, "#### Contents:" + contents);
		View v = inflater.inflate(R.layout.fragment_mxe, container, false);

		if (mBGMPlayManager == null) {
		    mBGMPlayManager = BGMPlayManager.getInstance(getActivity().getApplicationContext());
		}
		// BGM is stopped before the engine starts, so the screen plays without the menu track.
		mBGMPlayManager.stopMxeBGM();
        // A fresh interface is made on each view creation. Its view goes in at index 0, which
        // draws it beneath the layout's existing children.
        mMxeInterface = new MxeInterface(getActivity());
        mMxeInterface.createMatrixEngine(contents);
        ((ViewGroup) v).addView(mMxeInterface.getView(), 0);
		
		MyLog.i(TAG, "onCreateView >>>>");
		return v;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		MyLog.i(TAG, "onAnimationStart <<<<");

		super.onAnimationStart(animation);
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
		super.onAnimationRepeat(animation);
		MyLog.i(TAG, "onAnimationRepeat >>>>");
	}
	
    @Override
    public void onPause() {
        MyLog.i(TAG, "onPause <<<<");
        super.onPause();
        // The engine view may be null, so the pause and resume calls are guarded.
        if (mMxeInterface.getView() != null) {
            mMxeInterface.getView().onPause();
        }
        MyLog.i(TAG, "onPause >>>>");
    }
    
    @Override
    public void onResume() {
        MyLog.i(TAG, "onResume <<<<");
        super.onResume();
        if (mMxeInterface.getView() != null) {
            mMxeInterface.getView().onResume();
        }
        MyLog.i(TAG, "onResume >>>>");
    }
}
