package com.galratix.games.kimitokurio.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.galratix.games.kimitokurio.view.ProgressView;

/**
 * Class: IndicatorDialog
 * Feature: 通信中などに表示するローディングダイアログ
 */
public class IndicatorDialog extends MyDialogFragment {

	public IndicatorDialog() {
		// 表示数は MyApplication で管理するため、ユーザー操作では閉じさせない
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(new ProgressView(getActivity()));
		return dialog;
	}
}
