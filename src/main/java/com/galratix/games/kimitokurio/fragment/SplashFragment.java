/*
 * Shows the startup screen, records the launch time and, after a 500 ms delay, asks the server for
 * version information on the thread pool. The response handler retries on a failed connection or
 * unparsable data, finishes the activity on E0002/E0003, and shows the server or maintenance
 * message for other codes. With valid data it sends the user to the store when isOldAppVersion
 * reports a newer published version. Otherwise it passes the VersionInfoEntity on to the
 * world-view screen when the stored resource version is older. If not, it goes to the entrance
 * screen when no user ID is stored, or to the prepare screen.
 */
package com.galratix.games.kimitokurio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.app.MyApplication;
import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.VersionInfoEntity;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.task.ReqGetVersionTask;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.util.StringUtil;
import com.metaps.analytics.Analytics;

/**
 * 起動用画面
 *
 */
public class SplashFragment extends BaseFragment {
	private static final String TAG = SplashFragment.class.getSimpleName();

	/** リクエストまでのディレイ時間 */
	private static final long DELAY_MS = 500L;

	/**
	 * Written while the server-error dialog is built and read by its button. True only for
	 * E0002/E0003, and reset to false on each server error.
	 */
	private boolean mIsFinish = false;

	/**
	 * MyApplication.mStartTime is set before inflation, so the measured startup time begins when
	 * this screen is created. The analytics label separates launches without a stored user ID
	 * (Splash_0) from launches with one (Splash_1).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreateView <<<<");

		// アプリ起動時間計測
		MyApplication.mStartTime = System.currentTimeMillis();

		// 画面セットアップ
		final View v = inflater.inflate(R.layout.fragment_splash, container, false);

		// セットアップ
		setup(v);

		if (StringUtil.isEmpty(Server.getUserId(getActivity()))) {
			Analytics.trackEvent("Transition", "Splash_0");
		} else {
			Analytics.trackEvent("Transition", "Splash_1");
		}

		MyLog.i(TAG, "onCreateView >>>>");
		return v;
	}

	/**
	 * The request is posted to the view's queue with DELAY_MS, so it runs on the UI thread about
	 * 500 ms after setup rather than during view creation.
	 */
	private void setup(View view) {
		MyLog.i(TAG, "setup <<<<");

		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestGetVersion();
			}
		}, DELAY_MS);

		MyLog.i(TAG, "setup >>>>");
	}

	/**
	 * Each call builds a new task, and every retry button calls this method again. No indicator
	 * dialog is shown or dismissed here.
	 */
	private void requestGetVersion() {
		MyLog.i(TAG, "requestGetVersion <<<<");

		ReqGetVersionTask task = new ReqGetVersionTask(getActivity());
		task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
			@Override
			public void onPreExecute(BaseAsyncTask task) {
			}

			@Override
			public void onPostExecute(BaseAsyncTask task, Object object) {
				// A null response is handled the same as a non-200 status: a non-cancelable dialog
				// whose only button retries.
				final Response response = (Response) object;

				// 失敗時のエラーダイアログ
				if (response == null || response.getStatusCode() != 200) {
					// 再実行
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.alert_action_title_retry))
							.setMessage(getString(R.string.alert_message_fetch_version))
							.setCancelable(false)
							.setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestGetVersion();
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

					// M0001 and any other code but E0002/E0003 retry; an unknown code shows the
					// server's message.
					switch (response.getReturnCode()) {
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

					// The dialog cannot be cancelled. Its button either finishes the activity or
					// asks for the version again.
					new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(action, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (mIsFinish) {
										getActivity().finish();
									} else {
										requestGetVersion();
									}
								}
							})
							.show();
					return;
				}

				final VersionInfoEntity version = VersionInfoEntity.parseJSONObject(response.getStringData());

				// Unparsable version data gets the same retry dialog as a failed connection.
				if (version == null) {
					// レスポンスの構造がおかしい場合
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.alert_action_title_retry))
							.setMessage(getString(R.string.alert_message_fetch_version))
							.setCancelable(false)
							.setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestGetVersion();
								}
							})
							.show();
				} else {
					// The dialog's only button opens this app's store page and finishes the
					// activity, so an outdated install goes no further in this flow.
					if (isOldAppVersion(version.appVersion)) {
						// 最新のアプリバージョン以外の利用者にアラートを表示する
						new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.alert_title_version))
								.setMessage(getString(R.string.alert_message_old_version))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.alert_action_title_google_play), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galratix.games.kimitokurio"));
										getActivity().startActivity(intent);
										getActivity().finish();
									}
								})
								.show();
					} else {
						// ResourceVersion defaults to 0 when nothing is stored, so a first launch
						// goes to the world-view screen whenever resVersion is above 0. For
						// example, stored 3.0 with resVersion 4 goes there, while stored 4.0 with
						// resVersion 4 does not.
						final float holdVersion = MyPreferences.getInstance().getFloat(getActivity(), "ResourceVersion", 0);
						final Bundle args = new Bundle();
						// The parsed version travels as a Parcelable to whichever screen comes
						// next.
						args.putParcelable("version", version);

						if (holdVersion < (float) version.resVersion) {
							((MainActivity) getActivity()).goToWorldViewScreen(args);
						} else {
							final String userid = Server.getUserId(getActivity());
							// Only a null user ID counts as unregistered here.
							if (userid == null) {
								// ユーザID登録
								((MainActivity) getActivity()).goToEntranceScreen(args);
							} else {
								((MainActivity) getActivity()).goToPrepareScreen(args);
							}
						}
					}
				}
			}

			@Override
			public void onProgressUpdate(BaseAsyncTask task, long progress, long total) {
			}

			@Override
			public void onCancelled(BaseAsyncTask task) {
			}
		});

		// The version request carries no parameters, so a null Bundle is passed.
		Bundle params = null;

		// スレッドプールで実行
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

		MyLog.i(TAG, "requestGetVersion >>>>");
	}

	/**
	 * Compares the server's latest version with the value written in strCurrentVersion. It returns
	 * true only when the server's version is greater; equal or lower versions, such as "1.0.2" or
	 * "1.0.1", give false and let startup continue.
	 */
	private boolean isOldAppVersion(String strLatestVersion) {
		boolean isOldVersion = false;
		String strCurrentVersion = "1.0.2";

		try {
			// The dot-separated parts are compared as integers from the left, a missing part
			// counting as 0. For example "1.1" > "1.0.2" and "2.0" > "1.0.2" give true, as does
			// "1.0.10". A null or non-numeric value throws, is logged, and leaves false.
			String[] latestParts = strLatestVersion.split("\\.");
			String[] currentParts = strCurrentVersion.split("\\.");

			for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
				int latestVersion = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
				int currentVersion = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;

				if (latestVersion != currentVersion) {
					isOldVersion = latestVersion > currentVersion;
					break;
				}
			}
		} catch (Exception ex) {
			MyLog.e(TAG, "App Version Check Error", ex);
		}

		return isOldVersion;
	}

}
