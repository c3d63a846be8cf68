/*
 * Collects a nickname on the entry screen, checks that it is non-empty and made only of hiragana,
 * then registers it with the server through ReqNewEntryTask on the thread pool. onCreateView runs
 * setup, which wires both buttons to onClick, and then starts the layer, blue and balloon
 * animations. A valid OK tap disables cancel, shows the indicator and calls requestNewEntry. The
 * result listener re-enables cancel. It then either shows a non-cancelable dialog, whose button
 * retries with the same name or finishes the activity, or stores the returned user ID and moves to
 * the prepare screen.
 */
package com.galratix.games.kimitokurio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.galratix.games.kimitokurio.task.ReqNewEntryTask;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.util.StringUtil;
import com.metaps.analytics.Analytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewEntryFragment extends BaseNewEntryTransferFragment implements View.OnClickListener {

	/** ログ出力用TAG */
	private static final String TAG = NewEntryFragment.class.getSimpleName();

	/** ひらがな検索正規表現 */
	public static final String MATCH_HIRAGANA = "^[\\u3040-\\u309F]+$";

	/** キャンセルボタン */
	private ImageView mBtnCancel;

	/**
	 * Set while the server-error dialog is built and read when its button is pressed. It is true
	 * only for E0002/E0003, which finish the activity instead of retrying. It is reset to false on
	 * every server error, so a later error cannot inherit an earlier finish.
	 */
	private boolean mIsFinish = false;

	/**
	 * setup runs before the animations so the button listeners and the cancel reference exist as
	 * soon as the view is shown. The analytics event marks the nickname screen being opened.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreateView <<<<");

		// 画面セットアップ
		final View v = inflater.inflate(R.layout.fragment_entry, container, false);

		// セットアップ
		setup(v);

		// 文字出現アニメーション
		startAnimation(v);

		Analytics.trackEvent("Transition", "Nickname");

		MyLog.i(TAG, "onCreateView >>>>");

		return v;
	}

	/**
	 * The base setup runs first. The rounded font is loaded from the app assets for both the label
	 * and the input. mBtnCancel is kept so that onClick and the response listener can switch its
	 * clickability.
	 */
	@Override
	protected void setup(View view) {
		MyLog.i(TAG, "setup <<<<");
		super.setup(view);

		// フォント指定
		final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "resource/font/KodomoRounded.otf");
		TextView lableName = (TextView) view.findViewById(R.id.lable_name);
		lableName.setTypeface(typeface);
		EditText inputName = (EditText) view.findViewById(R.id.text_name);
		inputName.setTypeface(typeface);

		// ボタン押下時イベント
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		// キャンセルボタンの連打チェックに使う
		mBtnCancel = (ImageView) view.findViewById(R.id.cancel);

		MyLog.i(TAG, "setup >>>>");
	}

	/**
	 * Uses the three animations inherited from the base class, one for each of the layer, blue and
	 * balloon views.
	 */
	protected void startAnimation(View view) {
		// レイヤー表示
		(view.findViewById(R.id.entry_layer)).startAnimation(mFadeInAnimation);

		// ブルー表示
		(view.findViewById(R.id.kurio_blue)).startAnimation(mBlueAnimationSet);

		// 吹き出し表示
		(view.findViewById(R.id.balloon)).startAnimation(mBalloonAnimationSet);
	}

	/**
	 * Sends the name and the device UUID as UserName and DeviceID. The listener is attached before
	 * execution so that onPostExecute receives the Response. Every retry path calls this method
	 * again with the same name, and each call builds a fresh task.
	 */
	protected void requestNewEntry(final String name) {
		MyLog.i(TAG, "requestNewEntry <<<<");

		final ReqNewEntryTask task = new ReqNewEntryTask(getActivity());
		task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
			@Override
			public void onPreExecute(BaseAsyncTask task) {
			}

			@Override
			public void onPostExecute(BaseAsyncTask task, Object object) {
				// A null object means there was no response at all. It is treated the same as a
				// non-200 status.
				final Response response = (Response) object;

				// キャンセルボタンの連打チェック用
				mBtnCancel.setClickable(true);

				// 失敗時のエラーダイアログ
				if (response == null || response.getStatusCode() != 200) {
					// 再実行
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.alert_title_connect))
							.setMessage(getString(R.string.alert_message_first_regist))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.alert_action_title_retry), new DialogInterface.OnClickListener() {
								// The indicator is dismissed before the retry, and requestNewEntry
								// does not show it again, so the retried request runs without it.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((MainActivity) getActivity()).dismissIndicatorDialog();
									requestNewEntry(name);
								}
							})
							.show();
					return;
				}

				// サーバエラーハンドリング
				if (response.isServerError()) {
					String action = null;
					String title = null;
					String message = null;
					mIsFinish = false;

					// E0001, M0001 and any other code also re-send the same name; an unknown code
					// shows the server's message.
					switch (response.getReturnCode()) {
						case "E0001":
							title = getString(R.string.alert_title_input_error);
							message = response.getMessage();
							action = getString(R.string.alert_action_title_ok);
							break;
						case "E0002":
						case "E0003":
							title = getString(R.string.alert_title_auth_user);
							message = response.getMessage();
							action = getString(R.string.alert_action_title_reboot);
							mIsFinish = true;
							break;
						case "M0001":
							title = response.getMaintenanceTitle();
							message = response.getMaintenanceMsg();
							action = getString(R.string.alert_action_title_retry);
							break;
						default:
							title = getString(R.string.alert_title_connect);
							message = response.getMessage();
							action = getString(R.string.alert_action_title_retry);
							break;
					}

					// The dialog cannot be cancelled, so its button is the only way out: finish
					// for the auth errors, otherwise a new request with the same name.
					new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(action, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((MainActivity) getActivity()).dismissIndicatorDialog();
									if (mIsFinish) {
										getActivity().finish();
									} else {
										requestNewEntry(name);
									}
								}
							})
							.show();
					return;
				}

				// 登録データ取得
				final RegisterEntity register = RegisterEntity.parseJSONObject(response.getStringData());

				// A 200 response with no server error, but whose data does not parse into a
				// RegisterEntity, gets the same retry dialog as a failed connection.
				if (register == null) {
					// レスポンスの構造がおかしい場合
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.alert_title_connect))
							.setMessage(getString(R.string.alert_message_first_regist))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.alert_action_title_retry), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((MainActivity) getActivity()).dismissIndicatorDialog();
									requestNewEntry(name);
								}
							})
							.show();
				} else {
					((MainActivity) getActivity()).dismissIndicatorDialog();

					// ユーザIDを保存
					Server.setUserId(getActivity(), register.userID);
					((MainActivity) getActivity()).goToPrepareScreen(getArguments());

					// Reached only after the user ID has been saved and the prepare screen has
					// been requested with this fragment's own arguments, so it marks a completed
					// registration.
					Analytics.trackEvent("Transition", "Nickname_100");
				}
			}

			@Override
			public void onProgressUpdate(BaseAsyncTask task, long progress, long total) {
			}

			@Override
			public void onCancelled(BaseAsyncTask task) {
			}
		});

		// These two keys are the only request parameters. The device ID comes from Server rather
		// than from user input.
		Bundle params = new Bundle();
		params.putString("UserName", name);
		params.putString("DeviceID", Server.getUUID(getActivity()));

		// スレッドプールで実行
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

		MyLog.i(TAG, "requestNewEntry >>>>");
	}

	/**
	 * The tap sound plays for every click, including IDs that match neither case.
	 */
	@Override
	public void onClick(View v) {
		MyLog.i(TAG, "onClick <<<<");

		// タップSE
		((MainActivity) getActivity()).playSE();

		// 名前決定
		String message;
		boolean isInvalid;
		Pattern p;
		Matcher m;

		switch (v.getId()) {
			case R.id.ok:
				final EditText edit = (EditText) getView().findViewById(R.id.text_name);
				final String name = edit.getText().toString();

				// 入力チェック
				message = getString(R.string.alert_message_username_zero);
				// message starts as the empty-name text. It is replaced only when a non-empty name
				// fails the hiragana pattern.
				isInvalid = false;

				if (StringUtil.isEmpty(name)) {
					isInvalid = true;
				} else {
					// The pattern is anchored and needs one or more characters from U+3040 to
					// U+309F. For example, 'くりお' passes, while 'クリオ', 'くり お' or 'kurio' are
					// rejected.
					p = Pattern.compile(MATCH_HIRAGANA);
					m = p.matcher(name);
					if (m.matches() == false) {
						message = getString(R.string.alert_message_username_reg);
						isInvalid = true;
					}
				}

				if (isInvalid) {
					// 入力エラーのときは、エラーダイアログを出して終了
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.alert_title_input_error))
							.setMessage(message)
							.setPositiveButton(getString(R.string.alert_action_title_ok), null)
							.show();
					return;
				}

				// Cancel stays blocked until onPostExecute re-enables it, so the screen cannot be
				// left while the request is pending. An input error returns before this line,
				// which leaves cancel usable.
				mBtnCancel.setClickable(false);

				((MainActivity) getActivity()).showIndicatorDialog();
				requestNewEntry(name);
				break;
			// Cancel returns to the previous screen without sending any request.
			case R.id.cancel:
				((MainActivity) getActivity()).goToBackScreen();
				break;
		}

		MyLog.i(TAG, "onClick >>>>");
	}

}
