/*
 * Base dialog that builds a plain Dialog from optional arguments, using the theme when
 * ARGUMENTS_KEY_THEME is set and setting window gravity when ARGUMENTS_KEY_GRAVITY is set. Every
 * dialog is then given no title, fullscreen window flags and a transparent background. show and
 * dismiss are done through fragment transactions committed with state loss allowed, so they still
 * run after the host's state has been saved.
 */
package com.galratix.games.kimitokurio.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

/**
 * Class: MyDialogFragment
 * Feature: アプリ内で使用するDialogの基底クラス
 * ローディングダイアログなどのデータ表示用以外のAlert表示には必ずこのクラスを継承させること。
 */
public abstract class MyDialogFragment extends DialogFragment {

	protected static final String ARGUMENTS_KEY_THEME = "Theme";
	protected static final String ARGUMENTS_KEY_GRAVITY = "Gravity";

	/**
	 * インターフェースの定義(フラグメント用)
	 */
	public interface OnCancelListener {
		public void onCancel(DialogFragment dialog);
	}
	public interface OnClickListener {
		public void onClick(DialogFragment dialog, int which);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// Without arguments, or without the theme key, the default dialog theme is used. The
    	// no-title request must come before any content is set on the window.
    	Dialog dialog;
		// 引数が指定されている場合
		if (getArguments() != null) {
			if (getArguments().containsKey(ARGUMENTS_KEY_THEME)) {
				int theme = getArguments().getInt(ARGUMENTS_KEY_THEME);
				dialog = new Dialog(getActivity(), theme);
			} else {
				dialog = new Dialog(getActivity());
			}
			// Gravityが指定されている場合
			if (getArguments().containsKey(ARGUMENTS_KEY_GRAVITY)) {
		        int gravity = getArguments().getInt(ARGUMENTS_KEY_GRAVITY);
		        dialog.getWindow().setGravity(gravity);
			}
		} else {
			dialog = new Dialog(getActivity());
		}

		// タイトルを表示しない。
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// FLAG_FULLSCREEN を設定する。
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Dialogの背景色を透明にする
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    			
        return dialog;
    }
	
    @Override
    public void show(FragmentManager manager, String tag) {
    	
        // Adds the fragment by a transaction rather than through the superclass, committing even
        // if the host has already saved its state.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
    
    @Override
    public void dismiss() {
    	
        FragmentManager manager = getFragmentManager();
        // A detached fragment has no manager, and the dismiss is then a no-op.
        if (manager == null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }
}
