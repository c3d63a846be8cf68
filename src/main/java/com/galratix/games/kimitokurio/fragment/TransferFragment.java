/*
 * Collects a transfer code and password, sends them with the device ID to the server on a
 * background task, and then either stores the returned user ID and opens the prepare screen or
 * shows an error dialog. A tap on OK disables the cancel button, shows the activity's indicator
 * dialog and calls requestTransferData. Its onPostExecute re-enables cancel, and each outcome
 * dismisses the indicator: at once on success, or when the dialog's button is pressed. The
 * mIsFinish field carries the choice made while reading the error code into that button's handler.
 * The hosting activity must be a MainActivity, since it is cast to one throughout.
 */
package com.galratix.games.kimitokurio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.RegisterEntity;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.task.ReqTransferDataTask;
import com.galratix.games.kimitokurio.util.MyInputFilters;
import com.galratix.games.kimitokurio.util.MyLog;
import com.metaps.analytics.Analytics;

/**
 * データ引き継ぎフラグメント
 */
public class TransferFragment extends BaseNewEntryTransferFragment implements View.OnClickListener {
    /**
     * TAG
     */
    private static final String TAG = TransferFragment.class.getSimpleName();
    /**
     * キャンセルボタン
     */
    private ImageView mBtnCancel;
    /**
     * ダイアログを閉じた後にアクティビティを終了するかどうか
     */
    private boolean mIsFinish = false;

    /**
     * ビュー生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MyLog.i(TAG,"onCreateView <<<<");
        View v = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Fonts, filters and listeners are set up before the animations start on the same inflated
        // layout.
        setup(v);
        startAnimation(v);
        // Logged every time the view is created, so returning to this screen counts again.
        Analytics.trackEvent("Transition", "DataMigration");
        MyLog.i(TAG,"onCreateView >>>>");
        return v;
    }

    /**
     * 初期設定
     *
     * @param view 親ビュー
     */
	@Override
    protected void setup(View view) {
        MyLog.i(TAG,"setup <<<<");
        super.setup(view);

        // フォント設定
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "resource/font/KodomoRounded.otf");
        TextView textview = (TextView)view.findViewById(R.id.lable_inheritance_code);
        textview.setTypeface(typeface);
        textview = (TextView)view.findViewById(R.id.label_pass);
        textview.setTypeface(typeface);
        EditText edittext = (EditText) view.findViewById(R.id.inheritance_code);
        EditText edittext2 = (EditText) view.findViewById(R.id.text_pass);
        edittext.setTypeface(typeface);
        edittext2.setTypeface(typeface);
        // 英数字のみ
        InputFilter[] filters = { MyInputFilters.getFilterAlphaNum() };
        edittext.setFilters(filters);
        edittext2.setFilters(filters);

        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // Kept so the request path can block and restore leaving the screen while a request is in
        // flight.
        mBtnCancel = (ImageView)view.findViewById(R.id.cancel);
        MyLog.i(TAG,"setup >>>>");
	}

	/**
	 * Starts three animations held by the base class on three child views of this layout.
	 */
	protected void startAnimation(View view) {
        view.findViewById(R.id.transfer_layer).startAnimation(mFadeInAnimation);
        view.findViewById(R.id.kurio_blue).startAnimation(mBlueAnimationSet);
        view.findViewById(R.id.balloon).startAnimation(mBalloonAnimationSet);
	}

	/*
	 * 引継ぎ確認
	 */
	protected void requestTransferData(String inheritanceCd, String passwd) {
        MyLog.i(TAG,"requestTransferData <<<<");
		// A new task is built for each request, and of its callbacks only onPostExecute does any
		// work.
		ReqTransferDataTask reqTransferDataTask = new ReqTransferDataTask(getActivity());
		reqTransferDataTask.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {

			@Override
			public void onPreExecute(BaseAsyncTask task) {
			}

			@Override
			public void onProgressUpdate(BaseAsyncTask task, long progress, long max) {
			}

			@Override
			public void onPostExecute(BaseAsyncTask task, Object data) {
				final Response response = (Response)data;
				// Re-enabled before any branching, so the user can leave again whatever the
				// response was.
				mBtnCancel.setClickable(true);
				// A status of 200 is not success on its own: the server-error flag is checked
				// next. A null response or any other status falls through to the connection dialog
				// at the end.
				if (response != null && response.getStatusCode() == 200) {
					if (response.isServerError()) {
						String title = null;
						String message = null;
		                String positiveText = null;
		                // Reset first, so that an earlier E0002 or E0003 result does not finish
		                // the activity on a later, different error.
		                mIsFinish = false;
						switch (response.getReturnCode()) {
						case "E0001":	// 入力エラー
							title = getString(R.string.alert_title_input_error);
			                message = response.getMessage();
			                positiveText = getString(R.string.alert_action_title_ok);
							break;
						// Both codes share the authentication dialog, whose reboot button finishes
						// the activity through mIsFinish.
						case "E0002":
						case "E0003":
							title = getString(R.string.alert_title_auth_user);
			                message = response.getMessage();
			                positiveText = getString(R.string.alert_action_title_reboot);
			                mIsFinish = true;
			                break;
						// Title and message come from the response's maintenance fields instead of
						// string resources, and the retry button only closes the dialog.
						case "M0001":	// メンテナンスエラー
							title = response.getMaintenanceTitle();
			                message = response.getMaintenanceMsg();
			                positiveText = getString(R.string.alert_action_title_retry);
			                break;
						// Any other return code shows the connection title with the server's
						// message.
						default:
							title = getString(R.string.alert_title_connect);
			                message = response.getMessage();
			                positiveText = getString(R.string.alert_action_title_ok);
			                break;
						}

			            // The dialog cannot be cancelled, so the indicator is closed only through
			            // the button.
			            new AlertDialog.Builder(getActivity())
			                .setTitle(title)
			                .setMessage(message)
			                .setCancelable(false)
			                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
					                ((MainActivity)getActivity()).dismissIndicatorDialog();
	                                // The field is read at click time, not when the dialog is
	                                // built.
	                                if (mIsFinish) {
		                                getActivity().finish();
	                                }
			                    }
			                }).show();
					} else {
						// A parse result of null shows a retry dialog, and the typed values stay
						// in the fields.
						RegisterEntity registerEntity = RegisterEntity.parseJSONObject(response.getStringData());
						if (registerEntity == null) {
				            new AlertDialog.Builder(getActivity())
				                .setTitle(getString(R.string.alert_action_title_retry))
				                .setMessage(getString(R.string.alert_message_transfer_auth))
				                .setCancelable(false)
				                .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
						                ((MainActivity)getActivity()).dismissIndicatorDialog();
				                    }
				                }).show();
						} else {
                            ((MainActivity)getActivity()).dismissIndicatorDialog();
                            // The user ID is saved before navigating, and this fragment's
                            // arguments are passed on to the prepare screen.
                            Server.setUserId(getActivity(), registerEntity.userID);
                            ((MainActivity)getActivity()).goToPrepareScreen(getArguments());
						}
					}
				} else {
		            new AlertDialog.Builder(getActivity())
		                .setTitle(getString(R.string.alert_title_connect))
		                .setMessage(getString(R.string.alert_message_transfer_auth))
		                .setCancelable(false)
		                .setPositiveButton(getString(R.string.alert_action_title_ok), new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
				                ((MainActivity)getActivity()).dismissIndicatorDialog();
		                    }
		                }).show();
				}
			}

			@Override
			public void onCancelled(BaseAsyncTask task) {
			}

		});
		// The code goes under "ChangeCode" and the password under "Password", and the device ID
		// comes from Server.getUUID.
		Bundle params = new Bundle();
		params.putString("Password", passwd);
		params.putString("ChangeCode", inheritanceCd);
		params.putString("DeviceID", Server.getUUID(getActivity()));
		// Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
		// default serial executor.
		reqTransferDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        MyLog.i(TAG,"requestTransferData >>>>");
	}

	// OnClickListener callback
	@Override
	public void onClick(View v) {
        MyLog.i(TAG,"onClick <<<<");
		((MainActivity)getActivity()).playSE();
		switch (v.getId()) {
		case R.id.ok:		// 引継ぎ確認
			EditText text = (EditText)getView().findViewById(R.id.inheritance_code);
			String inheritanceCd = text.getText().toString();
			text = (EditText)getView().findViewById(R.id.text_pass);
			String pw = text.getText().toString();
			// Stays disabled until onPostExecute runs.
			mBtnCancel.setClickable(false);
			((MainActivity)getActivity()).showIndicatorDialog();
			// Empty strings are sent as they are, and input errors are reported through the E0001
			// reply.
			requestTransferData(inheritanceCd, pw);
			break;
		case R.id.cancel:	// キャンセル
			((MainActivity)getActivity()).goToBackScreen();
			break;
		}
        MyLog.i(TAG,"onClick >>>>");
	}

}
