/*
 * Hosts one WebViewFragment. onCreate copies the URL extra into a Bundle, adding the user ID and
 * token only when both extras are present, and goToWebScreen swaps in a new fragment built from
 * that Bundle. The MainActivity and MxeInterface are held in static fields that callers fill
 * through the static setters; the stored MxeInterface is handed to WebViewFragment on every screen
 * change. The loading indicator and its counter live on the MyApplication object, so show and
 * dismiss act on shared state that outlives this activity.
 */
package com.galratix.games.kimitokurio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.app.MyApplication;
import com.galratix.games.kimitokurio.dialog.IndicatorDialog;
import com.galratix.games.kimitokurio.fragment.WebViewFragment;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.util.MyLog;

/**
 * Class: WebActivity
 * Feature: WebView画面Activity
 */
public class WebActivity extends FragmentActivity {
    private static final String TAG = WebActivity.class.getSimpleName();
	
	public static final String KEY_ARGUMENTS_URL = "url";
	public static final String KEY_ARGUMENTS_USER_ID = "userID";
	public static final String KEY_ARGUMENTS_TOKEN = "token";
	
	/**
	 * Static, so one value is shared by every WebActivity instance and stays null until
	 * setMainActivity is called.
	 */
	private static MainActivity mMainActivity = null;
    private static MxeInterface mMxe = null;
	
	private FragmentManager mFragmentManager = null;
	
	private MyApplication mApplicationClass = null;
	
	
	/**
	 * MxeInterfaceのセット
	 * @param mMxe
	 */
    public static void setMMxe(MxeInterface mMxe) {
        WebActivity.mMxe = mMxe;
    }
    
	/**
	 * メインActivityのセット
	 * @param activity
	 */
	public static void setMainActivity(MainActivity activity) {
	    mMainActivity = activity;
	}
	
	/**
	 * public MainActivityゲッター
	 * @return MainActivity
	 */
	public MainActivity getMainActivity() {
	    return mMainActivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreate <<<<");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
        // The cast needs the application class to be MyApplication; both indicator methods read
        // its fields through this reference.
        if (mApplicationClass == null) {
            mApplicationClass = (MyApplication)getApplicationContext();
        }
		
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
	
		Bundle params = new Bundle();
		
		Intent intent = getIntent();
        if (intent != null) {
        	// A missing extra gives null here, and the null is still stored under the same key.
        	String url = intent.getStringExtra(KEY_ARGUMENTS_URL);
        	params.putString(KEY_ARGUMENTS_URL, url);
        	MyLog.i(TAG, "Web URL:" + url);
        	
			// Both extras are forwarded together or not at all; if only one is present, neither is
			// passed on.
			if (intent.hasExtra(KEY_ARGUMENTS_USER_ID) && intent.hasExtra(KEY_ARGUMENTS_TOKEN)) {
				String userid = intent.getStringExtra(KEY_ARGUMENTS_USER_ID);
				String token = intent.getStringExtra(KEY_ARGUMENTS_TOKEN);
				params.putString(KEY_ARGUMENTS_USER_ID, userid);
				params.putString(KEY_ARGUMENTS_TOKEN, token);
			}
        }

		goToWebScreen(params);
		
		MyLog.i(TAG, "onCreate >>>>");
	}

	/**
	 * The indicator is dismissed before super.onDestroy so a dialog shown from this activity does
	 * not outlive it.
	 */
	@Override
	protected void onDestroy() {
		//ローディング中ダイアログが表示されていた場合は、閉じる。
		dismissIndicatorDialog();

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	
	/*
	 * メソッド / Method
	 */
	/**
	 * WebViewFragmentを表示します。
	 */
    public void goToWebScreen(Bundle params) {
        MyLog.i(TAG, "goToWebScreen <<<<");
        WebViewFragment fragment = new WebViewFragment();
        WebViewFragment.setMMxe(mMxe);
        fragment.setArguments(params);
        // Not added to the back stack and shown without a transition, so the fragment simply takes
        // the place of whatever was in the container.
        goToScreenByReplace(fragment, WebViewFragment.class.getSimpleName(), false, false);
        MyLog.i(TAG, "goToWebScreen >>>>");
    } 
    
    /**
     * フラグメントを置き換えて表示します。
     * @param fragment
     * @param tag
     * @param isBackStack
     * @param isAnim
     */
    private void goToScreenByReplace(Fragment fragment, String tag,
            boolean isBackStack, boolean isAnim) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (isBackStack) {
            transaction.addToBackStack(tag);
        }
        if (isAnim) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // Allowing state loss lets the replace go through even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }
	
	/**
	 * IndicatorDialogを表示します。
	 */
	public void showIndicatorDialog() {
		MyLog.i(TAG, "showIndicatorDialog >>>> mWebCntIndicator:" + mApplicationClass.mWebCntIndicator);
	    if (mApplicationClass.mWebCntIndicator == 0) {
	        if (mApplicationClass.mWebIndicatorDialog != null) {
	        	mApplicationClass.mWebIndicatorDialog.dismiss();
	        }

	        mApplicationClass.mWebIndicatorDialog = new IndicatorDialog();
			mApplicationClass.mWebIndicatorDialog.show(mFragmentManager, IndicatorDialog.class.getSimpleName());
			
			mApplicationClass.mWebCntIndicator++;
	    }
	}

	/**
	 * IndicatorDialogを破棄します。
	 */
	public void dismissIndicatorDialog() {
		MyLog.i(TAG, "dismissIndicatorDialog >>>> mWebCntIndicator:" + mApplicationClass.mWebCntIndicator);
	    if (mApplicationClass.mWebCntIndicator == 1) {
	        if (mApplicationClass.mWebIndicatorDialog != null) {
	        	mApplicationClass.mWebIndicatorDialog.dismiss();
	        	mApplicationClass.mWebIndicatorDialog = null;
	        }
	        
	        mApplicationClass.mWebCntIndicator--;
	    }
	}

}
