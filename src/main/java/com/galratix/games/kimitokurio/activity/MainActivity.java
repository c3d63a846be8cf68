/*
 * Hosts the game's screens as fragments swapped into one container, plays a looping background
 * track and a button sound, and turns messages from the engine interface into web-page launches or
 * server syncs. Other code posts messages to the handler from getHandler, and MyHandler either
 * starts WebActivity with a URL chosen from Server or runs a sync chain. requestSyncGameData
 * uploads game data and, when asked, goes on to requestSyncEnePoint, which stores the returned
 * point entity. Each sync outcome is reported back by pushing information to the MxeInterface. The
 * loading indicator is kept on the application object with a counter that moves only between 0 and
 * 1.
 */
package com.galratix.games.kimitokurio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.app.MyApplication;
import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.dialog.IndicatorDialog;
import com.galratix.games.kimitokurio.fragment.EntranceFragment;
import com.galratix.games.kimitokurio.fragment.MatrixEngineFragment;
import com.galratix.games.kimitokurio.fragment.NewEntryFragment;
import com.galratix.games.kimitokurio.fragment.PrepareFragment;
import com.galratix.games.kimitokurio.fragment.SplashFragment;
import com.galratix.games.kimitokurio.fragment.TransferFragment;
import com.galratix.games.kimitokurio.fragment.WorldViewFragment;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.mxe.MxeConst;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.mxe.container.MxePushInformation;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.EnePointEntity;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseHelper;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.task.ReqSetGameDataTask;
import com.galratix.games.kimitokurio.task.ReqSyncEnePointTask;
import com.galratix.games.kimitokurio.util.BGMPlayManager;
import com.galratix.games.kimitokurio.util.MyLog;
import com.metaps.analytics.Analytics;
import com.metaps.common.Metaps;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MainActivity extends FragmentActivity {

	private final static String TAG = MainActivity.class.getSimpleName();
	/**
	 * Self reference set in onCreate; the anonymous listeners use it to build dialogs and finish,
	 * and it is handed to WebActivity as its main activity.
	 */
	private MainActivity mActivity;

	private MyApplication mApplicationClass;
	private FragmentManager mFragmentManager;

	/**
	 * stopBGM releases this player and sets it to null, so later play and pause calls do nothing
	 * for the rest of this activity's life; the sound-effect player is released only in onDestroy.
	 */
	private MediaPlayer mBGMMediaPlayer;
	private MediaPlayer mSEMediaPlayer;

	/**
	 * Created at field initialisation, before onCreate, holding the activity only weakly.
	 */
	private MyHandler mHandler = new MyHandler(this);

	protected void onCreate(Bundle savedInstanceState) {
		MyLog.i(TAG, "onCreate <<<<");
		mActivity = this;
		super.onCreate(savedInstanceState);

		Metaps.initializeSettings(this);

		setContentView(R.layout.activity_main);
		// On a fresh instance both fields are null, so these checks always assign during onCreate.
		if (mApplicationClass == null) {
			mApplicationClass = (MyApplication) getApplicationContext();
		}
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		// The track is set to loop but not started here; onResume starts it through playBGM.
		mBGMMediaPlayer = MediaPlayer.create(this, R.raw.cocolony_world);
		mBGMMediaPlayer.setLooping(true);
		mSEMediaPlayer = MediaPlayer.create(this, R.raw.se_button);

		// Splash is the first screen, placed without back stack entry or transition.
		goToSplashScreen(null);

		MyLog.i(TAG, "onCreate >>>>");
	}

	@Override
	protected void onStart() {
		MyLog.i(TAG, "onStart <<<<");
		super.onStart();
		Analytics.start(this);
		MyLog.i(TAG, "onStart >>>>");
	}

	@Override
	protected void onPause() {
		MyLog.i(TAG, "onPause <<<<");
		MyPreferences prefs = MyPreferences.getInstance();
		// The preference flag picks the music system: once it is true the engine music in
		// BGMPlayManager is paused, otherwise this activity's own player; onResume mirrors the
		// same choice.
		if(prefs.getBoolean(this, "ResourceDeploymentSuccess", false)){
			BGMPlayManager manager = BGMPlayManager.getInstance(this);
			manager.pauseMxeBGM();
		}else {
			pauseBGM();
		}
		super.onPause();
		MyLog.i(TAG, "onPause >>>>");
	}

	@Override
	protected void onResume() {
		MyLog.i(TAG, "onResume <<<<");
		MyPreferences prefs = MyPreferences.getInstance();
		if(prefs.getBoolean(this, "ResourceDeploymentSuccess", false)){
			BGMPlayManager manager = BGMPlayManager.getInstance(this);
			manager.replayMxeBGM();
		}else {
			playBGM();
		}
		super.onResume();
		MyLog.i(TAG, "onResume >>>>");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase helper sees every result first, and the base class handling runs only when
		// handleActivityResult returns true.
		if (PurchaseHelper.getInstance.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
    }

	@Override
	protected void onDestroy() {
		MyLog.i(TAG, "onDestroy <<<<");
		// The indicator is dismissed and both players released before super.onDestroy; the
		// purchase helper is disposed after it.
		dismissIndicatorDialog();
		stopBGM();
		if (mSEMediaPlayer != null) {
			mSEMediaPlayer.release();
		}
		super.onDestroy();
		PurchaseHelper.getInstance.dispose();
		MyLog.i(TAG, "onDestroy >>>>");
	}

	@Override
	protected void onStop() {
		MyLog.i(TAG, "onStop <<<<");
		super.onStop();
		Analytics.stop(this);
		MyLog.i(TAG, "onStop >>>>");
	}

	@Override
	public void onEnterAnimationComplete() {
		super.onEnterAnimationComplete();
	}

	/**
	 * Messages posted here run handleMessage on the looper of the thread that built the activity,
	 * the thread that runs onCreate.
	 */
	public Handler getHandler () {
		return mHandler;
	}

	/**
	 * The two flags passed to goToScreenByReplace are back stack and transition; splash uses
	 * neither.
	 */
	public void goToSplashScreen(Bundle argbundle) {
		MyLog.i(TAG, "goToSplashScreen <<<<");
		SplashFragment splashFragment = new SplashFragment();
		splashFragment.setArguments(argbundle);
		goToScreenByReplace(splashFragment, SplashFragment.class.getSimpleName(), false, false);
		MyLog.i(TAG, "goToSplashScreen >>>>");
	}
	
	public void goToWorldViewScreen(Bundle bundle) {
		MyLog.i(TAG, "goToWorldViewScreen <<<<");
		WorldViewFragment worldViewFragment = new WorldViewFragment();
		worldViewFragment.setArguments(bundle);
		goToScreenByReplace(worldViewFragment, WorldViewFragment.class.getSimpleName(), false, true);
		MyLog.i(TAG, "goToWorldViewScreen >>>>");
	}
	
	public void goToEntranceScreen(Bundle argbundle) {
		MyLog.i(TAG, "goToEntranceScreen <<<<");
		// The background player is released here, so the world track cannot be resumed by playBGM
		// after this screen is shown.
		stopBGM();
		EntranceFragment entranceFragment = new EntranceFragment();
		entranceFragment.setArguments(argbundle);
		goToScreenByReplace(entranceFragment, EntranceFragment.class.getSimpleName(), false, true);
		MyLog.i(TAG, "goToEntranceScreen >>>>");
	}
	
	public void goToNewEntryFragment(Bundle argBundle) {
		MyLog.i(TAG, "goToNewEntryFragment <<<<");
		NewEntryFragment newEntryFragment = new NewEntryFragment();
		newEntryFragment.setArguments(argBundle);
		// Only this screen and the transfer screen go on the back stack, so goToBackScreen can
		// return from them to the screen they replaced.
		goToScreenByReplace(newEntryFragment, NewEntryFragment.class.getSimpleName(), true, false);
		MyLog.i(TAG, "goToNewEntryFragment >>>>");
	}
	
	public void goToTransferFragment(Bundle argBundle) {
		MyLog.i(TAG, "goToTransferFragment <<<<");
		TransferFragment transferFragment = new TransferFragment();
		transferFragment.setArguments(argBundle);
		goToScreenByReplace(transferFragment, TransferFragment.class.getSimpleName(), true, false);
		MyLog.i(TAG, "goToTransferFragment >>>>");
	}
	
	public void goToPrepareScreen(Bundle argbundle) {
		MyLog.i(TAG, "goToPrepareScreen <<<<");
		PrepareFragment prepareFragment = new PrepareFragment();
		prepareFragment.setArguments(argbundle);
		goToScreenByReplace(prepareFragment, PrepareFragment.class.getSimpleName(), false, true);
		MyLog.i(TAG, "goToPrepareScreen >>>>");
	}
	
	public void goToMatrixEngineFragment(Bundle argbundle) {
		MyLog.i(TAG, "goToMatrixEngineFragment <<<<");
		// Releases this activity's track before the engine screen takes over; onPause and onResume
		// then touch only the engine music once the deployment flag is set.
		stopBGM();
		MatrixEngineFragment matrixEngineFragment = new MatrixEngineFragment();
		matrixEngineFragment.setArguments(argbundle);
		goToScreenByReplace(matrixEngineFragment, MatrixEngineFragment.class.getSimpleName(), false, false);
		MyLog.i(TAG, "goToMatrixEngineFragment >>>>");
	}

	public void goToBackScreen() {
		MyLog.i(TAG, "goToBackScreen <<<<");
		// popBackStack is asynchronous, and with an empty back stack it changes nothing.
		this.getSupportFragmentManager().popBackStack();
		MyLog.i(TAG, "goToBackScreen >>>>");
	}

	/**
	 * The "type" value is the handler's message code; each known code maps to its Server path, and
	 * the error code 12 or any unknown code falls to the error path.
	 */
	public void goToWebScreen(MxeInterface mxe, Bundle argbundle){
		MyLog.i(TAG, "goToWebScreen <<<<");
		Intent intent = new Intent(this, WebActivity.class);
		switch (argbundle.getInt("type")){
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_GALLERY:
				intent.putExtra("url", Server.getGalleryPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_HELP:
				intent.putExtra("url", Server.getHelpPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANING:
				intent.putExtra("url", Server.getTrainingPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANINGTALK:
				// Only the training-talk page uses the "path" string, which MyHandler copies from
				// the message map.
				intent.putExtra("url", Server.getTrainingTalkPath(this, argbundle.getString("path")));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_LINEUP:
				intent.putExtra("url", Server.getLineupPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_INFORMATION:
				intent.putExtra("url", Server.getInformationPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_ACHIEVE:
				intent.putExtra("url", Server.getAchievePath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_INQUIEY:
				intent.putExtra("url", Server.getInquieyPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_OTHER:
				intent.putExtra("url", Server.getOtherPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_COLLECTION:
				intent.putExtra("url", Server.getCollectionPath(this));
				break;
			case MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_MENTAL_TRAINING_TALK:
				intent.putExtra("url", Server.getTutorialMentalTrainingTalkPath(this));
				break;
			default:
				intent.putExtra("url", Server.getErrorPath(this));
				break;
		}
		// The engine interface and this activity are passed through static setters rather than the
		// intent, so they must be set before startActivity.
		WebActivity.setMMxe(mxe);
		WebActivity.setMainActivity(mActivity);
		intent.putExtra("userID", Server.getUserId(this));
		intent.putExtra("token", Server.getToken(this));
		startActivity(intent);
		MyLog.i(TAG, "goToWebScreen >>>>");
	}
	
	/**
	 * Flow: save game data, send it; a null or non-200 reply shows a connection dialog; a server
	 * error code shows a coded dialog that pushes DataSyncFail; success either chains to the point
	 * sync (autoNextRun) or pushes DataSyncSuccess and dismisses the indicator.
	 */
	private void requestSyncGameData(final MxeInterface mxe, final boolean autoNextRun, final boolean ignoreError,
									 final MxeConst.MxeSyncPhaseContents type) {
		MyLog.i(TAG, "requestSyncGameData <<<<");

		// The data is saved first, then loadGameData runs at 367 before UserManager.gameData is
		// parcelled into the request.
		UserManager.getsInstance().saveGameData(this);

		ReqSetGameDataTask task = new ReqSetGameDataTask(this);
		task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {

			@Override
			public void onPreExecute(BaseAsyncTask task) {
			}

			@Override
			public void onProgressUpdate(BaseAsyncTask task, long progress, long size) {
			}

			@Override
			public void onPostExecute(BaseAsyncTask task, Object body) {
				Response result = (Response) body;
				// A null body and any status other than 200 are both treated as a connection
				// failure.
				if (result == null || result.getStatusCode() != 200) {
					// In the BeforeLot phase the button gives up and pushes DataSyncFail; in other
					// phases it reruns this whole method, save step included.
					final boolean isBeforeLot = (type == MxeConst.MxeSyncPhaseContents.BeforeLot);
					String btn = isBeforeLot ? getString(R.string.alert_action_title_ok) : getString(R.string.alert_action_title_retry);
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.alert_title_connect)
							.setMessage(R.string.alert_message_sync_game)
							.setCancelable(false)
							.setPositiveButton(btn, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(isBeforeLot) {
										mxe.addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.DataSyncFail));
										dismissIndicatorDialog();
									}else {
										requestSyncGameData(mxe, autoNextRun, ignoreError, type);
									}
								}
							}).show();
				} else {
					if (result.isServerError()) {
						String title = null;
						String message = null;
						String btn = null;

						// A field rather than a local, because the click listener reads it after
						// this method returns; the point sync shares the same field.
						mIsFinish = false;
						// E0002/E0003 (auth) and M0001 (maintenance) have their own texts. Any
						// other server error code shows the server's message.
						switch (result.getReturnCode()) {
							case "E0002":
							case "E0003":
								title = getString(R.string.alert_title_auth_user);
								message = result.getMessage();
								btn = getString(R.string.alert_action_title_reboot);
								mIsFinish = true;
								break;
							case "M0001":
								title = result.getMaintenanceTitle();
								message = result.getMaintenanceMsg();
								btn = getString(R.string.alert_action_title_reboot);
								break;
							default:
								title = getString(R.string.alert_title_connect);
								message = result.getMessage();
								btn = getString(R.string.alert_action_title_ok);
								break;
						}

						new AlertDialog.Builder(mActivity)
								.setTitle(title)
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(btn, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mxe.addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.DataSyncFail));
										dismissIndicatorDialog();
										// Only the auth codes finish the activity; maintenance
										// shows the reboot label but leaves the activity running.
										if (mIsFinish) {
											MainActivity.this.finish();
										}
									}
								}).show();
					} else {
						// autoNextRun is true only for MESSAGE_WHAT_SYNC_DATA; the indicator then
						// stays up and the point sync reports the final result.
						if (autoNextRun) {
							type.getValue();
							requestSyncEnePoint(mxe, ignoreError, type);
						}else {
							//request処理終了
							mxe.addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.DataSyncSuccess));
							dismissIndicatorDialog();
						}
					}
				}
			}
			@Override
			public void onCancelled(BaseAsyncTask task) {
			}
		});
		Bundle param = new Bundle();
		UserManager.getsInstance().loadGameData(this);
		param.putParcelable("GameData", UserManager.getsInstance().gameData);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
		MyLog.i(TAG, "requestSyncGameData >>>>");
	}
	
	/**
	 * Differs from the game-data sync: on a server error, codes other than the auth ones dismiss
	 * the indicator and retry this request, and a successful reply is parsed into a point entity
	 * before success is pushed.
	 */
	private void requestSyncEnePoint(final MxeInterface mxe, final boolean ignoreError, final MxeConst.MxeSyncPhaseContents type) {
		MyLog.i(TAG, "requestSyncEnePoint <<<<");

		UserManager.getsInstance().savePointData(this);

		ReqSyncEnePointTask task = new ReqSyncEnePointTask(this);
		task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {

			@Override
			public void onPreExecute(BaseAsyncTask task) {
			}

			@Override
			public void onProgressUpdate(BaseAsyncTask task, long progress, long size) {
			}

			@Override
			public void onPostExecute(BaseAsyncTask task, Object body) {
				Response result = (Response) body;
				// Same connection-failure rule as the game-data sync, with the point-sync message
				// text.
				if (result == null || result.getStatusCode() != 200) {
					final boolean isBeforeLot = (type == MxeConst.MxeSyncPhaseContents.BeforeLot);
					String btn = isBeforeLot ? getString(R.string.alert_action_title_ok) : getString(R.string.alert_action_title_retry);
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.alert_title_connect)
							.setMessage(R.string.alert_message_sync_enepo)
							.setCancelable(false)
							.setPositiveButton(btn, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(isBeforeLot) {
										mxe.addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.DataSyncFail));
										dismissIndicatorDialog();
									}else {
										requestSyncEnePoint(mxe, ignoreError, type);
									}
								}
							}).show();
				} else {
					if (result.isServerError()) {
						String title = null;
						String message = null;
						String btn = null;

						mIsFinish = false;
						switch (result.getReturnCode()) {
							case "E0002":
							case "E0003":
								title = getString(R.string.alert_title_auth_user);
								message = result.getMessage();
								btn = getString(R.string.alert_action_title_reboot);
								mIsFinish = true;
								break;
							case "M0001":
								title = result.getMaintenanceTitle();
								message = result.getMaintenanceMsg();
								btn = getString(R.string.alert_action_title_reboot);
								break;
							default:
								title = getString(R.string.alert_title_connect);
								message = result.getMessage();
								btn = getString(R.string.alert_action_title_retry);
								break;
						}

						new AlertDialog.Builder(mActivity)
								.setTitle(title)
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(btn, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The indicator is dismissed before any retry, so a
										// retried request runs with the counter at 0.
										dismissIndicatorDialog();
										// Auth codes push DataSyncFail and finish; maintenance and
										// all other codes leave mIsFinish false and rerun the
										// request.
										if (mIsFinish) {
											mxe.addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.DataSyncFail));
											MainActivity.this.finish();
										} else {
											requestSyncEnePoint(mxe,ignoreError,type);
										}
									}
								}).show();
					} else {
						// A body that fails to parse is handled like a connection failure, with
						// the same give-up or retry choice by phase.
						EnePointEntity entity = EnePointEntity.parseJSONObject(result.getStringData());
						if(entity == null) {
							final boolean isBeforeLot = (type == MxeConst.MxeSyncPhaseContents.BeforeLot);
							String btn = isBeforeLot ? getString(R.string.alert_action_title_ok) : getString(R.string.alert_action_title_retry);
							new AlertDialog.Builder(mActivity)
									.setTitle(R.string.alert_title_connect)
									.setMessage(R.string.alert_message_sync_enepo)
									.setCancelable(false)
									.setPositiveButton(btn, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isBeforeLot) {
												mxe.addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.DataSyncFail));
												dismissIndicatorDialog();
											} else {
												requestSyncEnePoint(mxe, ignoreError, type);
											}
										}
									}).show();
						}else {
							//request処理終了
							if(type == MxeConst.MxeSyncPhaseContents.AfterOrder) {
								dismissIndicatorDialog();
							}
							// The server's entity replaces the local point data and is saved
							// before success is reported, so a listener reacting to the push sees
							// the new values.
							UserManager.getsInstance().pointData = entity;
							UserManager.getsInstance().savePointData(MainActivity.this);
							mxe.addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.DataSyncSuccess));
						}
					}
				}
			}

			@Override
			public void onCancelled(BaseAsyncTask task) {
			}
		});
		Bundle param = new Bundle();
		// Sends the point data as it stands after the local save at 376.
		param.putParcelable("EnePoint", UserManager.getsInstance().pointData);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
		MyLog.i(TAG, "requestSyncEnePoint >>>>");
	}
	

	/**
	 * start resumes a paused player from where it stopped; after stopBGM the field is null and
	 * nothing plays. Player state exceptions are logged and swallowed.
	 */
	public void playBGM() {
		MyLog.i(TAG, "playBGM <<<<");
		try{
			if (mBGMMediaPlayer != null) {
				mBGMMediaPlayer.start();
			}
		}catch(Exception e) {
			MyLog.e(TAG, "playBGM Error", e);
		}
		MyLog.i(TAG, "playBGM >>>>");
	}

	/**
	 * Stops and releases the BGM player, then logs and swallows any exception. It is called when
	 * entering the entrance and matrix engine screens, and at destroy; the player is gone after it.
	 */
	public void stopBGM() {
		MyLog.i(TAG, "stopBGM <<<<");
		try{
			if (mBGMMediaPlayer == null) return;		
			mBGMMediaPlayer.stop();
			mBGMMediaPlayer.release();
			mBGMMediaPlayer = null;
		}catch(Exception e) {
			MyLog.e(TAG, "stopBGM Error", e);
		}
		MyLog.i(TAG, "stopBGM >>>>");
	}

	/**
	 * Does nothing once stopBGM has released the player.
	 */
	public void pauseBGM() {
		MyLog.i(TAG, "pauseBGM <<<<");
		try{
			if (mBGMMediaPlayer == null) return;
			mBGMMediaPlayer.pause();
		}catch(Exception e) {
			MyLog.e(TAG, "pauseBGM Error", e);
		}
		MyLog.i(TAG, "pauseBGM >>>>");
	}
	
	/**
	 * Synchronized so concurrent callers start the shared player one at a time; a player that has
	 * finished plays again from the start.
	 */
	public synchronized void playSE() {
		MyLog.i(TAG, "playSE <<<<");
		try{
			if (mSEMediaPlayer != null) {
				mSEMediaPlayer.start();
			}
		}catch(Exception e) {
			MyLog.e(TAG, "playSE Error", e);
		}
		MyLog.i(TAG, "playSE >>>>");
	}

	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	public static class MyHandler extends Handler {

		/**
		 * Codes 1 to 12 also serve as the "type" value read by goToWebScreen; codes 13 to 15 start
		 * syncs.
		 */
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_GALLERY = 1;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_HELP = 2;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANING = 3;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANINGTALK = 4;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_LINEUP = 5;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_INFORMATION = 6;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_ACHIEVE = 7;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_INQUIEY = 8;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_OTHER = 9;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_COLLECTION = 10;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_MENTAL_TRAINING_TALK = 11;
		public final static int MESSAGE_WHAT_LAUNCH_WEBVIEW_ERROR = 12;
		public final static int MESSAGE_WHAT_SYNC_DATA = 13;
		public final static int MESSAGE_WHAT_SYNC_GAME_DATA = 14;
		public final static int MESSAGE_WHAT_SYNC_ENEPOINT_DATA = 15;

		private WeakReference<MainActivity> mMyHandlerActivity;
		
		MyHandler(MainActivity activity) {
			mMyHandlerActivity = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = mMyHandlerActivity.get();

			if (activity != null) {
				switch(msg.what) {
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_GALLERY:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_HELP:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANING:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANINGTALK:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_LINEUP:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_INFORMATION:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_ACHIEVE:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_INQUIEY:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_COLLECTION:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_OTHER:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_MENTAL_TRAINING_TALK:
					case MESSAGE_WHAT_LAUNCH_WEBVIEW_ERROR:
						// Web messages expect msg.obj to be a HashMap holding "mxe" and, for the
						// training talk, "path"; an absent "path" is stored as null.
						Bundle list = new Bundle();
						list.putInt("type", msg.what);
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						list.putString("path", (String)map.get("path"));
						activity.goToWebScreen((MxeInterface) map.get("mxe"), list);
						break;
					
					// arg1 equal to 1 sets ignoreError and arg2 is mapped to the phase enum;
					// SYNC_DATA runs both syncs in turn, the other two run one each.
					case MESSAGE_WHAT_SYNC_DATA:
						MxeInterface mxe = (MxeInterface) msg.obj;
						activity.requestSyncGameData(mxe, true, msg.arg1 == 1, MxeConst.self.MxeSyncPhaseContentsIntToEnum.get(msg.arg2));
						break;
					case MESSAGE_WHAT_SYNC_GAME_DATA:
						mxe = (MxeInterface) msg.obj;
						activity.requestSyncGameData(mxe, false, msg.arg1 == 1, MxeConst.self.MxeSyncPhaseContentsIntToEnum.get(msg.arg2));
						break;
					case MESSAGE_WHAT_SYNC_ENEPOINT_DATA:
						mxe = (MxeInterface) msg.obj;
						activity.requestSyncEnePoint(mxe, msg.arg1 == 1, MxeConst.self.MxeSyncPhaseContentsIntToEnum.get(msg.arg2));
						break;
				}
			}
		}
	} 

	/**
	 * Back always asks before finishing and never pops the fragment back stack; Cancel just closes
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {
		MyLog.i(TAG, " >>> Pressed back key");
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.alert_title_finish))
		.setMessage(getString(R.string.alert_message_app_finish))
		.setPositiveButton(getString(R.string.alert_action_title_ok), new DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int whichButton) {
				mActivity.finish();
			}
		})
		.setNegativeButton(getString(R.string.alert_action_title_cancel),null)
		.show() ;
	}

	/**
	 * Set before each coded server-error dialog and read by its click listener to decide whether
	 * to finish.
	 */
	private boolean mIsFinish = false;
	
	/**
	 * replace removes whatever fragment is in the container. commitAllowingStateLoss lets the
	 * switch run even after state is saved, at the cost of losing it if the activity is restored.
	 */
	private void goToScreenByReplace(Fragment fragmentClass, String tag, boolean isAddToBackStack, boolean isPlayAnim) {

		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction();
		FragmentTransaction ft = fm.beginTransaction();

		ft.replace(R.id.container, fragmentClass, tag);
		if (isAddToBackStack) {
			ft.addToBackStack(tag);
		}
		if (isPlayAnim) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Shows a new dialog only when the counter is 0, dismissing any dialog left on the application
	 * first, then sets the counter to 1; calls while it is 1 do nothing, so nested requests share
	 * one dialog.
	 */
	public void showIndicatorDialog(){
		MyLog.i(TAG, "showIndicatorDialog >>>> mCntIndicator:" + mApplicationClass.mCntIndicator);
		if (mApplicationClass.mCntIndicator == 0) {
			if (mApplicationClass.mIndicatorDialog != null) {
				mApplicationClass.mIndicatorDialog.dismiss();
			}
			mApplicationClass.mIndicatorDialog = new IndicatorDialog();
			mApplicationClass.mIndicatorDialog.show(mFragmentManager, IndicatorDialog.class.getSimpleName());
			mApplicationClass.mCntIndicator++;
		}  
	}

	/**
	 * Acts only when the counter is 1; the sync paths may call it several times, and extra calls
	 * with the counter at 0 change nothing.
	 */
	public void dismissIndicatorDialog(){
		MyLog.i(TAG, "dismissIndicatorDialog >>>> mCntIndicator:" + mApplicationClass.mCntIndicator);
		if (mApplicationClass.mCntIndicator == 1) {
			if (mApplicationClass.mIndicatorDialog != null) {
				mApplicationClass.mIndicatorDialog.dismiss();
				mApplicationClass.mIndicatorDialog = null;
			}
			mApplicationClass.mCntIndicator--;
		}  
	}
}
