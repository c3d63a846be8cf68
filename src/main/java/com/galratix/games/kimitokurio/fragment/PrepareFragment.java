/*
 * Runs the loading screen. When the slide-in animation ends, it authenticates and then chains
 * server requests for game data, point sync, user info and master data. After those come store
 * setup, a price-tier lookup and a purchase restore, and the last step opens the MatrixEngine
 * fragment. Each step starts the next one from its success callback. Most failures show a dialog
 * that cannot be cancelled, whose one button reruns that step, restarts an earlier step or
 * finishes the activity. Results live in the UserManager and MasterDataManager singletons, and
 * later steps read what earlier ones stored, such as the EnepoShopData rows that the tier and
 * receipt steps rewrite and read.
 */
package com.galratix.games.kimitokurio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.manager.MasterDataManager;
import com.galratix.games.kimitokurio.manager.ResourceManager;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.AuthEntity;
import com.galratix.games.kimitokurio.net.entity.EnePointEntity;
import com.galratix.games.kimitokurio.net.entity.GameDataEntity;
import com.galratix.games.kimitokurio.net.entity.MasterDataEntity;
import com.galratix.games.kimitokurio.net.entity.UnreadInfoEntity;
import com.galratix.games.kimitokurio.net.entity.UserDataEntity;
import com.galratix.games.kimitokurio.purchase.custom.IPurchaseBaseTask;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseEntity;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseHelper;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseReceiptTask;
import com.galratix.games.kimitokurio.purchase.custom.RestoreConsumeTask;
import com.galratix.games.kimitokurio.purchase.custom.RestoreReceiptTask;
import com.galratix.games.kimitokurio.purchase.custom.RestoreStartTask;
import com.galratix.games.kimitokurio.purchase.custom.TierComponent;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.task.ReqAuthTask;
import com.galratix.games.kimitokurio.task.ReqGetGameDataTask;
import com.galratix.games.kimitokurio.task.ReqGetMasterDataTask;
import com.galratix.games.kimitokurio.task.ReqGetUnreadInfoTask;
import com.galratix.games.kimitokurio.task.ReqGetUserInfoTask;
import com.galratix.games.kimitokurio.task.ReqSyncEnePointTask;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.util.StringUtil;
import com.metaps.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the state that the chained callbacks share: mIsFinish for whichever server-error dialog is
 * showing, the three restore-task fields, and the purchase retry counter. It overrides the
 * animation callbacks declared by its parent so that the network chain starts only once the entry
 * animation has finished.
 */
public class PrepareFragment extends BaseFragment {

    /**
     * ログ用タグ
     */
    @SuppressWarnings("unused")
    private static final String TAG= PrepareFragment.class.getSimpleName();

    /**
     * ダイアログのボタンでActivityを終了する場合はtrue
     */
    private boolean mIsFinish= false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.i(TAG, "onCreateView <<<<");
        // Inflates without attaching to the container, because the framework attaches the returned
        // view itself.
        View v= inflater.inflate(R.layout.fragment_prepare, container, false);
        // The inflated view is passed on but not used, because setup only logs its entry and exit.
        this.setup(v);
        // Sends a different analytics event depending on whether a user id is already stored. An
        // empty stored id gives "Loading_0", and any non-empty id gives "Loading_1".
        if ( StringUtil.isEmpty(Server.getUserId(this.getActivity())) == true) {
            Analytics.trackEvent("Transition", "Loading_0");
        }
        else {
            Analytics.trackEvent("Transition", "Loading_1");
        }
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
		// Only the end of the slide-in animation starts the chain. Any other animation ending here
		// does nothing. Each time that slide-in animation ends, requestAuth runs and builds a new
		// task.
		if ( animation.equals(this.mRightSlideInAnimation) == true ) {
			this.requestAuth();
		}
        MyLog.i(TAG, "onAnimationEnd >>>>");
	}
	
    @Override
    public void onAnimationRepeat(Animation animation) {
        MyLog.i(TAG, "onAnimationRepeat <<<<");
        super.onAnimationRepeat(animation);
        MyLog.i(TAG, "onAnimationRepeat >>>>");
    }
	
	/**
	 * Receives the inflated view from onCreateView but reads nothing from it.
	 */
	private void setup(View view) {
        MyLog.i(TAG, "setup <<<<");
		MyLog.i(TAG, "setup >>>>");
	}
	
    /**
     * 認証.
     */
    private void requestAuth() {
        MyLog.i(TAG, "requestAuth <<<<");
        // A new task is built on every call, including each retry from a dialog, because an
        // AsyncTask instance can be executed only once.
        ReqAuthTask task= new ReqAuthTask(this.getActivity());
        task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
            // The listener leaves the pre-execute, progress and cancel callbacks empty, so only
            // onPostExecute moves the chain forward.
            @Override
            public void onPreExecute(BaseAsyncTask task) {}
            @Override
            public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {}
            @Override
            public void onCancelled(BaseAsyncTask task) {}
            
            @Override
            public void onPostExecute(BaseAsyncTask task, Object result) {
                // The task result is cast to Response. A null result or any status other than 200
                // falls through to the generic retry dialog in the outer else branch.
                Response response= (Response)result;
                if (response != null && response.getStatusCode() == 200) {
                    // A response with HTTP 200 can still carry an application-level error. That
                    // case is told apart by isServerError, and its return code picks the dialog
                    // texts.
                    if (response.isServerError()) {
                        String title= null;
                        String message= null;
                        String positive= null;
                        // Resets the flag before the switch so that a true left behind by an
                        // earlier E0002 or E0003 dialog cannot make a Retry button finish the
                        // activity.
                        mIsFinish= false;
                        // E0002 and E0003 are shown as auth-user errors whose button finishes the
                        // activity, and M0001 uses the server's maintenance texts with Retry. Any
                        // other code shows the server's message, and mIsFinish stays false, so the
                        // button retries.
                        switch (response.getReturnCode()) {
                        case "E0002":
                        case "E0003":
                            title= PrepareFragment.this.getString(R.string.alert_title_auth_user);
                            message= response.getMessage();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_reboot);
                            mIsFinish= true;
                            break;
                        case "M0001":
                            title= response.getMaintenanceTitle();
                            message= response.getMaintenanceMsg();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                            break;
                        default:
                            title= PrepareFragment.this.getString(R.string.alert_title_connect);
                            message= response.getMessage();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                            break;
                        }
                        // setCancelable(false) means the back key cannot dismiss the dialog. The
                        // user must press the single button, which either finishes the activity or
                        // calls requestAuth again.
                        new AlertDialog.Builder(PrepareFragment.this.getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reads the shared field when the button is pressed, not when
                                    // the dialog was built.
                                    if (mIsFinish == true) {
                                        PrepareFragment.this.getActivity().finish();
                                    }
                                    else {
                                        PrepareFragment.this.requestAuth();
                                    }
                                }
                            })
                            .show();
                    }
                    else {
                        // A successful response body is parsed into an AuthEntity. A null result
                        // counts as a parse failure and shows a retry dialog that reruns the whole
                        // auth request.
                        AuthEntity auth= AuthEntity.parse(response.getStringData());
                        if (auth == null) {
                            new AlertDialog.Builder(PrepareFragment.this.getActivity())
                                .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                                .setMessage(PrepareFragment.this.getString(R.string.alert_message_connect))
                                .setCancelable(false)
                                .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrepareFragment.this.requestAuth();
                                    }
                                })
                                .show();
                        }
                        else {
                            // The token is saved before either follow-up request is created, so it
                            // is already stored when those tasks are built.
                            Server.setToken(PrepareFragment.this.getActivity(), auth.token);
                            // The unread-info request runs beside the main chain. Its listener
                            // only stores the result or logs the error, so it never starts or
                            // blocks a later step.
                            PrepareFragment.this.requestGetUnreadInfo();
                            // The game-data step carries the main chain onward. From here each
                            // step is started only from the success path of the one before it.
                            PrepareFragment.this.requestGetGameData();
                        }
                    }
                }
                else {
                    // Shown when the task returned null or a status other than 200. The retry
                    // reruns the full auth request.
                    new AlertDialog.Builder(PrepareFragment.this.getActivity())
                    .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                    .setMessage(PrepareFragment.this.getString(R.string.alert_message_connect))
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrepareFragment.this.requestAuth();
                        }
                    })
                    .show();
                }
            }
        });
        Bundle params= null;
        // Runs on the shared thread pool instead of AsyncTask's default serial executor. That way
        // the unread-info and game-data tasks, started one after the other, can run at the same
        // time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        MyLog.i(TAG, "requestAuth >>>>");
    }

    /**
     * ゲーム初期データ取得.
     */
    private void requestGetGameData() {
        MyLog.i(TAG, "requestGetGameData <<<<");
        // Tries the locally saved game data first. A non-null result skips the network request and
        // goes straight to the point sync. Only when nothing is loaded is a ReqGetGameDataTask
        // sent.
        UserManager.getsInstance().loadGameData(this.getActivity());
        if (UserManager.getsInstance().gameData != null) {
            this.requestSyncEnePoint();
        }
        else {
            ReqGetGameDataTask task= new ReqGetGameDataTask(this.getActivity());
            task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
                @Override
                public void onPreExecute(BaseAsyncTask task) {}
                @Override
                public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {}
                @Override
                public void onCancelled(BaseAsyncTask task) {}
                
                @Override
                public void onPostExecute(BaseAsyncTask task, Object result) {
                    Response response= (Response)result;
                    if (response != null && response.getStatusCode() == 200) {
                        if (response.isServerError()) {
                            String title= null;
                            String message= null;
                            String positive= null;
                            // Same reset as in requestAuth. Only E0002 or E0003 set the flag to
                            // true, so only those make the button finish the activity.
                            mIsFinish= false;
                            switch (response.getReturnCode()) {
                            case "E0002":
                            case "E0003":
                                title= PrepareFragment.this.getString(R.string.alert_title_auth_user);
                                message= response.getMessage();
                                positive= PrepareFragment.this.getString(R.string.alert_action_title_reboot);
                                mIsFinish= true;
                                break;
                            case "M0001":
                                title= response.getMaintenanceTitle();
                                message= response.getMaintenanceMsg();
                                positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                                break;
                            default:
                                title= PrepareFragment.this.getString(R.string.alert_title_connect);
                                message= response.getMessage();
                                positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                                break;
                            }
                            new AlertDialog.Builder(PrepareFragment.this.getActivity())
                                .setTitle(title)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (PrepareFragment.this.mIsFinish == true) {
                                            PrepareFragment.this.getActivity().finish();
                                        }
                                        else {
                                            // When the flag is false, the button reruns
                                            // requestGetGameData. That reloads the local copy
                                            // first, then requests from the server if it is still
                                            // missing.
                                            PrepareFragment.this.requestGetGameData();
                                        }
                                    }
                                })
                                .show();
                        }
                        else {
                            // A null parse result shows a retry dialog instead of moving on, so
                            // the point sync never starts with missing game data.
                            GameDataEntity gameData= GameDataEntity.parseJSONObject(response.getStringData());
                            if (gameData == null) {
                                new AlertDialog.Builder(PrepareFragment.this.getActivity())
                                    .setTitle(PrepareFragment.this.getString(R.string.alert_title_connect))
                                    .setMessage(PrepareFragment.this.getString(R.string.alert_message_init_game))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PrepareFragment.this.requestGetGameData();
                                        }
                                    })
                                    .show();
                            }
                            else {
                                // Stores the parsed data in the singleton and persists it. The
                                // next call to loadGameData, on this run or a later launch, then
                                // finds it and skips the request.
                                UserManager.getsInstance().gameData= gameData;
                                UserManager.getsInstance().saveGameData(PrepareFragment.this.getActivity());
                                // After this line gameData is non-null. requestGetUserInfo depends
                                // on that when it reads totalKurioCount.
                                PrepareFragment.this.requestSyncEnePoint();
                            }
                        }
                    }
                    else {
                        // Covers a null response or a status other than 200. The retry reruns this
                        // step, not the auth step.
                        new AlertDialog.Builder(PrepareFragment.this.getActivity())
                            .setTitle(PrepareFragment.this.getString(R.string.alert_title_connect))
                            .setMessage(PrepareFragment.this.getString(R.string.alert_message_init_game))
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PrepareFragment.this.requestGetGameData();
                                }
                            })
                            .show();
                    }
                }
            });
            Bundle params= null;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        MyLog.i(TAG, "requestGetGameData >>>>");
    }
    
    /**
     * エネポイント同期.
     */
    private void requestSyncEnePoint() {
        MyLog.i(TAG, "requestSyncEnePoint <<<<");
        // Like the game-data step, it loads the saved point data first. If that is non-null it
        // goes straight to user info, and only when nothing is loaded does it sync with the
        // server.
        UserManager.getsInstance().loadPointData(this.getActivity());
        if (UserManager.getsInstance().pointData != null) {
            this.requestGetUserInfo();
        }
        else {
            ReqSyncEnePointTask task= new ReqSyncEnePointTask(this.getActivity());
            task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
                @Override
                public void onPreExecute(BaseAsyncTask task) {}
                @Override
                public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {}
                @Override
                public void onCancelled(BaseAsyncTask task) {}
                
                @Override
                public void onPostExecute(BaseAsyncTask task, Object result) {
                    Response response= (Response)result;
                    if (response != null && response.getStatusCode() == 200) {
                        if (response.isServerError()) {
                            String title= null;
                            String message= null;
                            String positive= null;
                            // Unlike the auth, game-data and master-data steps, this switch only
                            // picks the dialog texts. The button below finishes the activity for
                            // every return code, and the default case uses an OK label.
                            switch (response.getReturnCode()) {
                            case "E0002":
                            case "E0003":
                                title= PrepareFragment.this.getString(R.string.alert_title_auth_user);
                                message= response.getMessage();
                                positive= PrepareFragment.this.getString(R.string.alert_action_title_reboot);
                                break;
                            case "M0001":
                                title= response.getMaintenanceTitle();
                                message= response.getMaintenanceMsg();
                                positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                                break;
                            default:
                                title= PrepareFragment.this.getString(R.string.alert_title_connect);
                                message= response.getMessage();
                                positive= PrepareFragment.this.getString(R.string.alert_action_title_ok);
                                break;
                            }
                            new AlertDialog.Builder(PrepareFragment.this.getActivity())
                                .setTitle(title)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Finishes the host activity whatever return code was
                                        // received.
                                        PrepareFragment.this.getActivity().finish();
                                    }
                                })
                                .show();
                        }
                        else {
                            EnePointEntity enePoint= EnePointEntity.parseJSONObject(response.getStringData());
                            // A null parse result shows a dialog whose button reruns
                            // requestSyncEnePoint. That first reloads local point data, then syncs
                            // again if none is found.
                            if (enePoint == null) {
                                new AlertDialog.Builder(PrepareFragment.this.getActivity())
                                    .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                                    .setMessage(PrepareFragment.this.getString(R.string.alert_message_sync_enepo))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PrepareFragment.this.requestSyncEnePoint();
                                        }
                                    })
                                    .show();
                            }
                            else {
                                // Stores and persists the synced points, so later runs take the
                                // local path at the top of this method.
                                UserManager.getsInstance().pointData= enePoint;
                                UserManager.getsInstance().savePointData(PrepareFragment.this.getActivity());
                                PrepareFragment.this.requestGetUserInfo();
                            }
                        }
                    }
                    else {
                        // For a null response or a status other than 200, the button finishes the
                        // activity instead of calling this method again.
                        new AlertDialog.Builder(PrepareFragment.this.getActivity())
                        .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                        .setMessage(PrepareFragment.this.getString(R.string.alert_message_sync_enepo))
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PrepareFragment.this.getActivity().finish();
                            }
                        })
                        .show();
                    }
                }
            });
            // Unlike the other requests in this class, the sync task is given a Bundle, holding
            // the current pointData under the key "EnePoint".
            Bundle params= new Bundle();
            params.putParcelable("EnePoint", UserManager.getsInstance().pointData);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        MyLog.i(TAG, "requestSyncEnePoint >>>>");
    }
    
    /**
     * ユーザ情報取得.
     */
    private void requestGetUserInfo() {
        MyLog.i(TAG, "requestGetUserInfo <<<<");
        // User info has no local cache path, so it is requested from the server on every run of
        // the chain.
        ReqGetUserInfoTask task= new ReqGetUserInfoTask(this.getActivity());
        task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreExecute(BaseAsyncTask task) {}
            @Override
            public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {}
            @Override
            public void onCancelled(BaseAsyncTask task) {}
            
            @Override
            public void onPostExecute(BaseAsyncTask task, Object result) {
                Response response= (Response)result;
                if (response != null && response.getStatusCode() == 200) {
                    if (response.isServerError()) {
                        String title= null;
                        String message= null;
                        String positive= null;
                        // This switch too only chooses texts. Every server-error dialog from this
                        // step finishes the activity when its button is pressed.
                        switch (response.getReturnCode()) {
                        case "E0002":
                        case "E0003":
                            title= PrepareFragment.this.getString(R.string.alert_title_auth_user);
                            message= response.getMessage();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_reboot);
                            break;
                        case "M0001":
                            title= response.getMaintenanceTitle();
                            message= response.getMaintenanceMsg();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                            break;
                        default:
                            title= PrepareFragment.this.getString(R.string.alert_title_connect);
                            message= response.getMessage();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_ok);
                            break;
                        }
                        new AlertDialog.Builder(PrepareFragment.this.getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PrepareFragment.this.getActivity().finish();
                                }
                            })
                            .show();
                    }
                    else {
                        UserDataEntity user= UserDataEntity.parseJSONObject(response.getStringData());
                        // If the user data cannot be parsed, the button finishes the activity.
                        // There is no retry of this step.
                        if (user == null) {
                            new AlertDialog.Builder(PrepareFragment.this.getActivity())
                                .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                                .setMessage(PrepareFragment.this.getString(R.string.alert_message_sync_user))
                                .setCancelable(false)
                                .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrepareFragment.this.getActivity().finish();
                                    }
                                })
                                .show();
                        }
                        else {
                            // Stores the user data, then pushes analytics profile values. NAME is
                            // read from the data just stored here.
                            UserManager.getsInstance().userData= user;
                            Analytics.setUserProfile("ORIGINAL_ID", Server.getUserId(PrepareFragment.this.getActivity()));
                            Analytics.setUserProfile("NAME", UserManager.getsInstance().userData.name);
                            // gameData is non-null at this point, because this method is only
                            // reached through requestSyncEnePoint. That method is called only
                            // after requestGetGameData has loaded or fetched the game data.
                            Analytics.setUserProfile("LEVEL", String.valueOf(UserManager.getsInstance().gameData.totalKurioCount));
                            PrepareFragment.this.requestGetMasterData();
                        }
                    }
                }
                else {
                    // For a null response or a status other than 200, the activity is finished
                    // instead of retrying the user-info request.
                    new AlertDialog.Builder(PrepareFragment.this.getActivity())
                    .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                    .setMessage(PrepareFragment.this.getString(R.string.alert_message_sync_user))
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrepareFragment.this.getActivity().finish();
                        }
                    })
                    .show();
                }
            }
        });
        Bundle params= null;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        MyLog.i(TAG, "requestGetUserInfo >>>>");
    }
    
    /**
     * マスターデータ取得.
     */
    private void requestGetMasterData() {
        MyLog.i(TAG, "requestGetMasterData <<<<");
        ReqGetMasterDataTask task= new ReqGetMasterDataTask(this.getActivity());
        task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreExecute(BaseAsyncTask task) {}
            @Override
            public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {}
            @Override
            public void onCancelled(BaseAsyncTask task) {}
            
            @Override
            public void onPostExecute(BaseAsyncTask task, Object result) {
                Response response= (Response)result;
                if (response != null && response.getStatusCode() == 200) {
                    if (response.isServerError()) {
                        String title= null;
                        String message= null;
                        String positive= null;
                        // Same reset-then-set pattern as requestAuth. The button finishes the
                        // activity only for E0002 or E0003, and reruns this request for every
                        // other code.
                        mIsFinish= false;
                        switch (response.getReturnCode()) {
                        case "E0002":
                        case "E0003":
                            title= PrepareFragment.this.getString(R.string.alert_title_auth_user);
                            message= response.getMessage();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_reboot);
                            mIsFinish= true;
                            break;
                        case "M0001":
                            title= response.getMaintenanceTitle();
                            message= response.getMaintenanceMsg();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                            break;
                        default:
                            title= PrepareFragment.this.getString(R.string.alert_title_connect);
                            message= response.getMessage();
                            positive= PrepareFragment.this.getString(R.string.alert_action_title_retry);
                            break;
                        }
                        new AlertDialog.Builder(PrepareFragment.this.getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (PrepareFragment.this.mIsFinish == true) {
                                        PrepareFragment.this.getActivity().finish();
                                    }
                                    else {
                                        PrepareFragment.this.requestGetMasterData();
                                    }
                                }
                            })
                            .show();
                    }
                    else {
                        // A null parse result shows a retry dialog that reruns the master-data
                        // request.
                        MasterDataEntity masterData= MasterDataEntity.parseJSONObject(response.getStringData());
                        if (masterData == null) {
                            new AlertDialog.Builder(PrepareFragment.this.getActivity())
                                .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                                .setMessage(PrepareFragment.this.getString(R.string.alert_message_fetch_master))
                                .setCancelable(false)
                                .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrepareFragment.this.requestGetMasterData();
                                    }
                                })
                                .show();
                        }
                        else {
                            // Fills MasterDataManager. The purchase steps after this point read
                            // and rewrite the "EnepoShopData" rows taken from this data.
                            MasterDataManager.getsInstance().setMasterData(masterData.data);
                            // Billing setup starts only after master data is present, because the
                            // product ids come from the EnepoShopData rows.
                            PrepareFragment.this.requestSetupPurchase();
                        }
                    }
                }
                else {
                    new AlertDialog.Builder(PrepareFragment.this.getActivity())
                    .setTitle(PrepareFragment.this.getString(R.string.alert_action_title_retry))
                    .setMessage(PrepareFragment.this.getString(R.string.alert_message_fetch_master))
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrepareFragment.this.requestGetMasterData();
                        }
                    })
                    .show();
                }
            }
        });
        Bundle params= null;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        MyLog.i(TAG, "requestGetMasterData >>>>");
    }

    /**
     * 課金系.
     */
    private RestoreStartTask _staTask;
    /**
     * Holds the current consume task. runTask replaces it and nullTask clears it.
     */
    private RestoreConsumeTask _conTask;
    /**
     * Holds the current receipt task, managed the same way as the start and consume task fields.
     */
    private RestoreReceiptTask _recTask;
    /**
     * 購入リトライ回数.
     */
    private int _retryCountPurchase;
    
    /**
     * Starts the in-app billing helper. On success it moves to the tier lookup. On failure it
     * shows a dialog that cannot be cancelled, whose Retry calls this method again, so the chain
     * cannot go past billing setup until setup succeeds.
     */
    public void requestSetupPurchase() {
        MyLog.d(TAG, "purchase startup");
        PurchaseHelper.getInstance.startSetup(this.getActivity(), new PurchaseHelper.IPostSetup() {
            @Override
                public void postSetupSuccess(IabHelper helper, IabResult result) {
                MyLog.d(TAG, "purchase startup success");
                requestGetTier();
            }
            @Override
                public void postSetupFailure(IabHelper helper, IabResult result) {
                AlertDialog.Builder bui= new AlertDialog.Builder(getActivity());
                bui.setCancelable(false);
                bui.setTitle(R.string.alert_title_purchase);
                bui.setMessage(R.string.alert_message_purchase_setup_error);
                bui.setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        MyLog.d(TAG, "purchase onClick Positive startup failure");
                        requestSetupPurchase();
                    }
                });
                AlertDialog dlg= bui.create();
                dlg.show();
            }
        });
    }

    /**
     * Builds the product id list from the EnepoShopData rows. Each row is split on commas and
     * field 4 is taken, so a row "1,a,b,100,skuA,x" gives "skuA". A row with fewer than five
     * fields makes the split index throw. The list keeps the same order as the rows.
     */
    public ArrayList<String> extractProductIds() {
        List<String> datas= MasterDataManager.getsInstance().getMasterData("EnepoShopData");
        MyLog.d(TAG, "purchase eneposhop "+datas);
        Integer len= datas.size();
        ArrayList<String> tiers= new ArrayList<String>(len.intValue());
        for (int i= 0; i < len; ++i) {
            tiers.add(datas.get(i).split(",")[4]);
        }
        return tiers;
    }

    /**
     * Asks TierComponent for store tiers of the product ids, then rewrites EnepoShopData in one of
     * three ways. On success the tier replaces field 3. On failure or a refused start, field 3
     * becomes 0 and field 4 becomes unknown_N. Only the success path and the refused-start path go
     * on to requestRestorePurchase.
     */
    private void requestGetTier() {
        ArrayList<String> productIds= extractProductIds();
        // TierComponent start.
        StringBuffer buf= new StringBuffer();
        // The brace-wrapped text built here is used only for the debug log line below. It has no
        // effect on the request.
        buf.append("{\n");
        for (String sku: productIds) {
            buf.append("\t"+sku+",\n");
        }
        buf.append("}\n");
        String log= buf.toString();
        MyLog.d(TAG, "purchase tier : "+log);
        // start returns false when the component could not be started. That case is handled in
        // this if block, and the listener callbacks are not used for it.
        if (!TierComponent.getInstance.start(this.getActivity(), productIds, new TierComponent.ITiereResultListener(){
                @Override
                    public void success(Activity activity, Map<String, String> purchases) {
                    MyLog.d(TAG, "purachase tier success : "+purchases);
                    List<String> datas= MasterDataManager.getsInstance().getMasterData("EnepoShopData");
                    Integer len= datas.size();
                    List<String> shops= new ArrayList<String>(len.intValue());
                    for (int i= 0; i < len; ++i) {
                        String[] line= datas.get(i).split(",");
                        // 3:price, 4:productId
                        String tier= purchases.get(line[4]);
                        if (tier == null) {
                            tier= line[3];
                        }
                        // Rebuilds each row from fields 0 to 5 only. A row with fewer than six
                        // fields throws here, and fields after index 5 are dropped.
                        shops.add(line[0]+","+line[1]+","+line[2]+","+tier+","+line[4]+","+line[5]);
                    }
                    // Replaces only the EnepoShopData part of the master data, then continues to
                    // the purchase restore.
                    MasterDataManager.getsInstance().setPartMasterData("EnepoShopData", shops);
                    requestRestorePurchase();
                }

                @Override
                    public void failuer(Activity activity) {
                    List<String> datas= MasterDataManager.getsInstance().getMasterData("EnepoShopData");
                    Integer len= datas.size();
                    List<String> shops= new ArrayList<String>(len.intValue());
                    Integer cnt= 0;
                    for (int i= 0; i < len; ++i) {
                        String[] line= datas.get(i).split(",");
                        // 3:price, 4:productId
                        shops.add(line[0]+","+line[1]+","+line[2]+",0,"+"unknown_"+(cnt++)+","+line[5]);
                    }
                    // EnepoShopDataのprice(3)を0、productId(4)をunknown_連番にする
                    MasterDataManager.getsInstance().setPartMasterData("EnepoShopData", shops);

                    AlertDialog.Builder buileder= new AlertDialog.Builder(getActivity());
                    buileder.setCancelable(false);
                    buileder.setTitle(R.string.alert_title_purchase); /*タイトル*/
                    buileder.setMessage(R.string.alert_message_purchase_tier_error); /*メッセージ*/
                    buileder.setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            MyLog.d(TAG, "purchase onClick Positive tier failure");
                            requestSetupPurchase();
                        }
                    });
                    AlertDialog dlg= buileder.create();
                    dlg.show();
                }
            })) {
            // TierComponentを開始できなかった場合.
            List<String> datas= MasterDataManager.getsInstance().getMasterData("EnepoShopData");
            Integer len= datas.size();
            List<String> shops= new ArrayList<String>(len.intValue());
            Integer cnt= 0;
            for (int i= 0; i < len; ++i) {
                String[] line= datas.get(i).split(",");
                // 3:price, 4:productId
                shops.add(line[0]+","+line[1]+","+line[2]+",0,"+"unknown_"+(cnt++)+","+line[5]);
            }
            // EnepoShopDataのprice(3)を0、productId(4)をunknown_連番にする
            MasterDataManager.getsInstance().setPartMasterData("EnepoShopData", shops);
            
            AlertDialog.Builder buileder= new AlertDialog.Builder(getActivity());
            buileder.setCancelable(false);
            buileder.setTitle(R.string.alert_title_purchase); /*タイトル*/
            buileder.setMessage(R.string.alert_message_purchase_tier_error); /*メッセージ*/
            buileder.setPositiveButton(R.string.alert_action_title_ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    MyLog.d(TAG, "purchase onClick Positive tier nostart");
                    requestRestorePurchase();
                }
            });
            AlertDialog dlg= buileder.create();
            dlg.show();
        }
    }
    
	/**
	 * Callbacks for RestoreStartTask. A success with SUCCESS_HAS_PURCHASE asks the user to
	 * confirm, then consumes that purchase. Any other success state goes straight to the
	 * MatrixEngine fragment. A failure offers a retry that starts a new RestoreStartTask.
	 */
	RestoreStartTask.IRestoreStartRunnable _staRunnable= new RestoreStartTask.IRestoreStartRunnable(){
			@Override
				public void success(RestoreStartTask.IRestoreStartRunnable.State state, FragmentActivity activity, final PurchaseEntity data, final IabResult result, final Purchase purchase) {
				if (state == RestoreStartTask.IRestoreStartRunnable.State.SUCCESS_HAS_PURCHASE) {
					MyLog.d(TAG, "purchase RestoreStartTask success 既購入");
					// 既に購入済み
                    AlertDialog.Builder buileder= new AlertDialog.Builder(activity);
                    buileder.setCancelable(false);
                    buileder.setTitle(R.string.alert_title_retry_purchase); /*タイトル*/
                    buileder.setMessage(R.string.alert_message_purchase_retry); /*メッセージ*/
                    buileder.setPositiveButton(R.string.alert_action_title_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                MyLog.d(TAG, "purchase onClick Positive RestoreStartTask success RestoreConsumeTask");
                                // Runs through runTask so that the consume task gets _conRunnable
                                // attached and is kept in _conTask before it starts.
                                runTask(new RestoreConsumeTask(activity, purchase));
                            }
                        });
                    AlertDialog dialog= buileder.create();
                    dialog.show();
				}
				else {
					// 未購入
					MyLog.d(TAG, "purchase RestoreStartTask success 未購入");
					goToMXE();
				}
			}
			@Override
			public void failure(RestoreStartTask.IRestoreStartRunnable.State state, FragmentActivity activity, final PurchaseEntity data, final IabResult result) {
                AlertDialog.Builder buileder= new AlertDialog.Builder(activity);
                buileder.setCancelable(false);
                buileder.setTitle(R.string.alert_title_purchase); /*タイトル*/
                buileder.setMessage(R.string.alert_message_restore_fail); /*メッセージ*/
                buileder.setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            MyLog.d(TAG, "purchase onClick Positive RestoreStartTask failure");
                            // The retry builds the new task with getActivity(), not with the
                            // activity passed to this callback.
                            runTask(new RestoreStartTask(getActivity()));
                        }
                    });
                AlertDialog dialog= buileder.create();
                dialog.show();
			}
		};
	
	/**
	 * Callbacks for RestoreConsumeTask. Success counts the transaction up and moves on to the
	 * receipt step for the same purchase. Failure offers a retry that consumes the same purchase
	 * again.
	 */
	RestoreConsumeTask.IRestoreConsumeRunnable _conRunnable= new RestoreConsumeTask.IRestoreConsumeRunnable() {
			@Override
				public void success(final FragmentActivity activity, IabResult result, final Purchase purchase) {
				// countUpTransaction is called before the receipt task starts. It is balanced by
				// countDownTransaction on receipt success, or once the E0001 retries run out.
				MyLog.d(TAG, "purchase RestoreConsumeTask success");
				// transactionカウントアップ.
				PurchaseReceiptTask.countUpTransaction(activity, purchase);
				// RestoreReceiptTask
				runTask(new RestoreReceiptTask(activity, purchase));
			}
			@Override
			public void failure(final FragmentActivity activity, IabResult result, final Purchase purchase) {
				MyLog.d(TAG, "purchase RestortConsumetTask failure");
                AlertDialog.Builder buileder= new AlertDialog.Builder(activity);
                buileder.setCancelable(false);
                buileder.setTitle(R.string.alert_title_purchase); /*タイトル*/
                buileder.setMessage(R.string.alert_message_connect_error_restore); /*メッセージ*/
                buileder.setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            MyLog.d(TAG, "purchase onClick Positive RestortConsumetTask failure");
                            runTask(new RestoreConsumeTask(activity, purchase));
                        }
                    });
                AlertDialog dialog= buileder.create();
                dialog.show();
			}
		};

	/**
	 * Callbacks for RestoreReceiptTask. Success reports the purchase price to analytics, counts
	 * the transaction down and shows a completion dialog that leads to the MatrixEngine fragment.
	 * Failure picks its texts and its button action from the return code.
	 */
	RestoreReceiptTask.IRestoreReceiptRunnable _recRunnable=new RestoreReceiptTask.IRestoreReceiptRunnable() {
			@Override
				public void success(final String returnCode,final Response response, final FragmentActivity activity, final PurchaseEntity data) {
                List<String> list= MasterDataManager.getsInstance().getMasterData("EnepoShopData");
                MyLog.d(TAG, "list:"+list);
                Integer len= list.size();
                List<Integer> yens= new ArrayList<Integer>(len);
                // -100 marks "no row found". The loop searches for the row whose field 4 equals
                // the purchased product id and takes field 3 as an int price. So "skuA" with row
                // "...,120,skuA,..." gives 120. Field 3 must hold a plain integer there, or
                // parseInt throws.
                Integer unknown= -100;
                for (int i= 0; i < len; ++i) {
                    String[] info= list.get(i).split(",");
                    MyLog.d(TAG, "purchase 3:"+info[3]+" 4:"+info[4]);
                    if (data.productId.equals(info[4])) {
                        unknown= Integer.parseInt(info[3]);
                        break;
                    }
                }
                // A missing row, or a negative price, is reported as 0. When the tier step wrote
                // unknown_N ids, no row can match a real product id, so the price is 0.
                if (unknown < 0) {
                    unknown= 0;
                    MyLog.d(TAG, "purchase RestoreReceipt success price not found "+unknown);
                }
                else {
                    MyLog.d(TAG, "purchase RestoreReceipt success price = "+unknown);
                }
                // Sends the product id and the price found above to analytics, with JPY as the
                // currency code.
                Analytics.trackPurchase(data.productId, unknown, "JPY");

                // 次回購入のためにcountDown and Save.
                PurchaseReceiptTask.countDownTransaction(activity);

                AlertDialog.Builder buileder= new AlertDialog.Builder(activity);
                buileder.setCancelable(false);
                buileder.setTitle(R.string.alert_title_completed_purchase); /*タイトル*/
                buileder.setMessage(R.string.alert_message_purchase_completed); /*メッセージ*/
                buileder.setPositiveButton(R.string.alert_action_title_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            MyLog.d(TAG, "purchase onClick Positive RestoreReceiptTask success gotoMxe");
                            // The MatrixEngine fragment is opened only after the user presses OK
                            // on the completion dialog.
                            goToMXE();
                        }
                    });
                AlertDialog dialog= buileder.create();
                dialog.show();
            }
			@Override
				public void failure(final String returnCode, final Response response, final FragmentActivity activity, final PurchaseEntity data) {
                MyLog.d(TAG, "purchase RestoreReceipt fail returnCode : "+returnCode);
                // return code. ダイアログを出力し、表記を変更して次のアクションを実行する.
                String title, msg, btn;
                Resources r= activity.getResources();
                switch (returnCode) {
                case "E0001":
                    title= r.getString(R.string.alert_title_purchase);
                    // The counter is pre-incremented, so the first three E0001 failures (counter
                    // 1, 2, 3) show the server message with Retry. The fourth (counter 4) shows
                    // the countup message with OK and counts the transaction down.
                    if (++_retryCountPurchase <= 3) {
                        msg= response.getMessage();
                        btn= r.getString(R.string.alert_action_title_retry);
                    }
                    else {
                        msg= r.getString(R.string.alert_message_purchase_server_countup);
                        btn= r.getString(R.string.alert_action_title_ok);
                        // 次回購入のためにcountDown and Save.
                        PurchaseReceiptTask.countDownTransaction(activity);
                    }
                    break;
                // E0002, E0003 and M0001 all get a reboot label, and their button finishes the
                // activity.
                case "E0002":
                    title= r.getString(R.string.alert_title_auth_user);
                    msg= r.getString(R.string.alert_message_session_timeout);
                    btn= r.getString(R.string.alert_action_title_reboot);
                    break;
                case "E0003":
                    title= r.getString(R.string.alert_title_auth_user);
                    msg= r.getString(R.string.alert_message_auth);
                    btn= r.getString(R.string.alert_action_title_reboot);
                    break;
                case "M0001":
                    title= response.getMaintenanceTitle();
                    msg= response.getMaintenanceMsg();
                    btn= r.getString(R.string.alert_action_title_reboot);
                    break;
                // S0001, the consume connect-error code and any other code share the generic
                // connect message. Their button reruns the receipt task with the same purchase
                // data.
                case "S0001": case "PurchaseConsumeRunnable_CONNECT_ERROR":
                default:
                    title= r.getString(R.string.alert_title_purchase);
                    msg= r.getString(R.string.alert_message_connect);
                    btn= r.getString(R.string.alert_action_title_retry);
                    break;
                }

                AlertDialog.Builder buileder= new AlertDialog.Builder(activity);
                buileder.setCancelable(false);
                buileder.setTitle(title); /*タイトル*/
                buileder.setMessage(msg); /*メッセージ*/
                buileder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            MyLog.d(TAG, "purchase RestoreReceipt failure onClick Positive");
                            // The button action is chosen again from the returnCode captured by
                            // this callback, so it matches the texts picked above.
                            switch (returnCode) {
                            case "E0002": case "E0003": case "M0001":
                                activity.finish();
                                break;
                            case "E0001":
                                // Reads the counter as left by the increment above. At 1 to 3 it
                                // retries the receipt. At 4 or more it gives up and continues to
                                // the MatrixEngine fragment.
                                if (_retryCountPurchase <= 3) {
                                    runTask(new RestoreReceiptTask(activity, data));
                                }
                                else {
                                    // 次回購入のためにcountDown and Save.
                                    PurchaseReceiptTask.countDownTransaction(activity);
                                    goToMXE();
                                }
                                break;
                            case "S0001": case "PurchaseConsumeRunnable_CONNECT_ERROR":
                            default:
                                runTask(new RestoreReceiptTask(activity, data));
                                break;
                            }
                        }
                    });
                AlertDialog dialog= buileder.create();
                dialog.show();
            }
		};
        
    /**
     * Clears the field whose declared type exactly matches the task's runtime class. A null task,
     * a subclass instance or any other task type clears nothing.
     */
    public void nullTask(IPurchaseBaseTask task) {
        if (task != null) {
            if (task.getClass() == RestoreStartTask.class) {
                _staTask= null;
            }
            else if (task.getClass() == RestoreConsumeTask.class) {
                _conTask= null;
            }
            else if (task.getClass() == RestoreReceiptTask.class) {
                _recTask= null;
            }
        }
    }

    /**
     * Sends each of the three restore task types to its own field and attaches the matching
     * runnable before starting it. Classes are compared exactly, so any other class, including a
     * subclass, returns without starting. A null task throws at getClass.
     */
    public void runTask(IPurchaseBaseTask task) {
        if (task.getClass() == RestoreStartTask.class) {
            _staTask= null;
            _staTask= (RestoreStartTask)task;
            _staTask.setRunnable(_staRunnable);
        }
        else if (task.getClass() == RestoreConsumeTask.class) {
            _conTask= null;
            _conTask= (RestoreConsumeTask)task;
            _conTask.setRunnable(_conRunnable);
        }
        else if (task.getClass() == RestoreReceiptTask.class) {
            _recTask= null;
            _recTask= (RestoreReceiptTask)task;
            _recTask.setRunnable(_recRunnable);
        }
        else {
            return;
        }
        // Starts the task only after its runnable is attached, so its results reach the callbacks
        // above.
        task.start();
    }
        
    /**
     * The final step of the loading chain. It passes the main contents path under the key
     * "contents" and asks the host activity to switch fragments. The cast means the fragment must
     * be hosted by MainActivity.
     */
    public void goToMXE() {
        // MatrixEngineFragmentへ遷移
        Bundle params= new Bundle();
        params.putString("contents", ResourceManager.getsInstance().getMainContentsPath(this.getActivity()));
        ((MainActivity)getActivity()).goToMatrixEngineFragment(params);
    }

    /**
     * リストア時に新規購入済みを調べる仕組み（ヘルパー）.
     */
    private void requestRestorePurchase() {
        MyLog.i(TAG, "requestRestorePurchase <<<<");
        // When isTransactionCount is false, it checks the store inventory through
        // RestoreStartTask. When it is true, it asks the user to confirm and then resends the
        // receipt for the entity that findPurchaseEntity returns, skipping the inventory and
        // consume steps.
        if (!PurchaseReceiptTask.isTransactionCount(this.getActivity())) {
            // インベントリチェック.
            MyLog.d(TAG, "purchase requestRestorePurchase inventory");
            runTask(new RestoreStartTask(this.getActivity()));
        }
        else {
            AlertDialog.Builder buileder= new AlertDialog.Builder(this.getActivity());
            buileder.setCancelable(false);
            buileder.setTitle(R.string.alert_title_retry_purchase); /*タイトル*/
            buileder.setMessage(R.string.alert_message_purchase_retry); /*メッセージ*/
            buileder.setPositiveButton(R.string.alert_action_title_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    MyLog.d(TAG, "purchase onClick Positive requestRestorePurchase receipt");
                    // runTask attaches _recRunnable, so this receipt follows the same success and
                    // failure handling as one started after a consume.
                    runTask(new RestoreReceiptTask(getActivity(), PurchaseReceiptTask.findPurchaseEntity(getActivity())));
                }
            });
            AlertDialog dialog= buileder.create();
            dialog.show();
            
        }
        MyLog.i(TAG, "requestRestorePurchase >>>>");
    }

    /**
     * 未読確認.
     */
    private void requestGetUnreadInfo() {
        // Fetches unread info beside the game-data step. It has no retry dialog and does not call
        // any later step.
        MyLog.i(TAG, "requestGetUnreadInfo <<<<");
        ReqGetUnreadInfoTask task= new ReqGetUnreadInfoTask(this.getActivity());
        task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreExecute(BaseAsyncTask task) {}
            @Override
            public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {}
            @Override
            public void onCancelled(BaseAsyncTask task) {}
            
            @Override
            public void onPostExecute(BaseAsyncTask task, Object result) {
                Response response= (Response)result;
                if (response != null && response.getStatusCode() == 200) {
                    // The parsed value is stored without a null check, so a body that cannot be
                    // parsed leaves whatever parseJSONObject returned, possibly null, in
                    // unreadInfo.
                    UnreadInfoEntity unreadInfo= UnreadInfoEntity.parseJSONObject(response.getStringData());
                    UserManager.getsInstance().unreadInfo= unreadInfo;
                }
                else {
                    // A failed request is only logged. unreadInfo keeps its earlier value and the
                    // loading chain goes on unaffected.
                    MyLog.e(TAG, "error in requestGetUnreadInfo");
                }
            }
        });
        Bundle params= null;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        MyLog.i(TAG, "requestGetUnreadInfo >>>>");
    }
}
