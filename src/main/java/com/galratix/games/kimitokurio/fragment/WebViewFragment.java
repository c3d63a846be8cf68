/*
 * Shows a WebView screen inside WebActivity that loads the URL passed in the fragment arguments
 * and copies the stored login cookies into the WebView before each page starts. Links with the
 * kimitokurio scheme are read as commands, chosen by their q parameter: show the loading
 * indicator, play or stop BGM, open an external app, go back, log an analytics event, or show the
 * local error page. Any other link is loaded again in the same view. The back command either
 * closes the screen at once (error or tutorial page) or fetches unread info and syncs the point
 * data; a successful sync saves the points, pushes RefreshPoint and WebViewClose to the shared
 * MxeInterface and finishes the activity. JavaScript alerts become native dialogs, and
 * session-error alerts close both this activity and MainActivity.
 */
package com.galratix.games.kimitokurio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.activity.WebActivity;
import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.mxe.container.MxePushInformation;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.EnePointEntity;
import com.galratix.games.kimitokurio.net.entity.UnreadInfoEntity;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.task.ReqGetUnreadInfoTask;
import com.galratix.games.kimitokurio.task.ReqSyncEnePointTask;
import com.galratix.games.kimitokurio.util.BGMPlayManager;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.util.StringUtil;
import com.galratix.games.kimitokurio.view.MyWebView;
import com.galratix.games.kimitokurio.view.MyWebViewClient;
import com.metaps.analytics.Analytics;

import java.util.Arrays;

/**
 * Casts getActivity() to WebActivity throughout, so it must only be hosted by WebActivity.
 */
public class WebViewFragment extends BaseFragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();

    // [ArgumentsKey]
    public static final String KEY_ARGUMENTS_USER_ID = "userID";
    public static final String KEY_ARGUMENTS_TOKEN = "token";
    /**
     * setup reads the first page to load from this argument.
     */
    public static final String KEY_ARGUMENTS_URL = "url";

    /**
     * Query parameter that holds the address the external command opens.
     */
    private static final String VALUE_URL = "url";

    // [Query]
    private static final String KEY_QUERY = "q";
    /**
     * Values of the q parameter on kimitokurio links; each one picks a branch in
     * shouldOverrideUrlLoading.
     */
    private static final String VALUE_EXTERNAL = "external";
    private static final String VALUE_BACK = "back";
    private static final String VALUE_ERROR = "error";
    private static final String VALUE_SPLASH = "splash";
    private static final String VALUE_SOUND = "sound";
    private static final String VALUE_ANALYTICS = "analytics";

    // [Sound]
    private static final String KEY_BGM_STATE = "state";
    private static final String KEY_BGM_NAME = "name";
    private static final String KEY_BGM_AUTOMODE = "automode";
    private static final String VALUE_BGM_STATE_PLAY = "play";
    private static final String VALUE_BGM_STATE_STOP = "stop";
    private static final String VALUE_BGM_AUTOMODE_ON = "on";
    private static final String VALUE_BGM_AUTOMODE_OFF = "off";
    /**
     * A link whose scheme equals this is run as an app command; a link with any other scheme is
     * loaded as a page.
     */
    private static final String NAME_SCHEME = "kimitokurio";
    /**
     * BGM names from R.array.bgm, loaded once and shared by all instances; the position of a name
     * found by Arrays.binarySearch is passed to playMxeBGM, so the resource must list the names in
     * sorted order for lookups to match.
     */
    private static String[] mArrBGMName;

    // [Analytics]
    private static final String KEY_ANALYTICS_CATEGORY = "category";
    /**
     * Both analytics values are passed to Analytics.trackEvent as they are, so they are null when
     * the link leaves them out.
     */
    private static final String KEY_ANALYTICS_NAME = "name";

    /**
     * Static and fetched lazily in setup; onPause and onResume use it, which relies on
     * onCreateView having run first.
     */
    private static BGMPlayManager mBGMPlayManager;
    /**
     * Every close, session-error and sync-success path pushes to this, so setMMxe must be called
     * before the page can reach any of them.
     */
    private static MxeInterface mMxe = null;

    /**
     * Captured in setup; used for the back-key dialog, for the preferences and for the cookie
     * host.
     */
    private Activity mActivity;
    /**
     * Shared by the JS alert dialog and the sync error dialog: when true, their button finishes
     * this activity and MainActivity instead of only confirming or retrying. onJsAlert resets it
     * to false each time; the sync path only ever sets it to true.
     */
    private boolean mIsFinish  = false;
    /**
     * Set in onPageStarted when a local error or tutorial page starts loading; the next back
     * command then closes the screen directly instead of syncing, and clears it.
     */
    private boolean mIsErrorPage = false;

    /**
     * Static, so the value set here is used by every instance of the fragment.
     */
    public static void setMMxe(MxeInterface inMxe){
        mMxe = inMxe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The indicator is shown before the view is inflated; onPageFinished of the first load
        // dismisses it.
        MyLog.i(TAG, "onCreateView <<<<");
        ((WebActivity) getActivity()).showIndicatorDialog();
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        setup(v);
        MyLog.i(TAG, "onCreateView >>>>");
        return v;
    }

    @Override
    public void onPause() {
        // In web automode, pausing the screen leaves BGM alone; otherwise it is paused here and
        // replayed in onResume. The sound command sets the mode.
        if (!mBGMPlayManager.isWebAutomode()){
            mBGMPlayManager.pauseMxeBGM();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (!mBGMPlayManager.isWebAutomode()){
            mBGMPlayManager.replayMxeBGM();
        }
        super.onResume();
    }

    private void setup(View view) {
        MyLog.i(TAG, "setup <<<<");

        mActivity = getActivity();
        // Both shared objects are created once and reused by later instances.
        if (mArrBGMName == null) {
            mArrBGMName = getActivity().getResources().getStringArray(R.array.bgm);
        }
        if (mBGMPlayManager == null) {
            mBGMPlayManager = BGMPlayManager.getInstance(getActivity().getApplicationContext());
        }

        // The cast requires fragment_webview to declare this view as MyWebView.
        final MyWebView v = (MyWebView) view.findViewById(R.id.webview);

        // set Focus
        v.setFocusableInTouchMode(true);
        // Focus lets the key listener below receive the back key.
        v.requestFocus();

        // Only ACTION_DOWN of KEYCODE_BACK is consumed; instead of going back in WebView history
        // it asks for confirmation. OK finishes the activity and pushes WebViewClose, and Cancel
        // just closes the dialog. Other keys return false and reach the WebView.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBack = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            MyLog.i(TAG, " >>> Pressed back key");
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(getString(R.string.alert_title_web_finish))
                                    .setMessage(getString(R.string.alert_message_web_finish))
                                    .setPositiveButton(getString(R.string.alert_action_title_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            getActivity().finish();
                                            mMxe.addPushInformation(new MxePushInformation(MxePushInformationType.WebViewClose));
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.alert_action_title_cancel), null)
                                    .show();
                            // Returning true keeps the activity's own back handling from also
                            // running.
                            isBack = true;
                            break;
                        default:
                            break;
                    }
                }
                return isBack;
            }
        });

        String url = getArguments().getString(KEY_ARGUMENTS_URL);
        // With caching off, every page is fetched from the network; with JavaScript on, page
        // scripts and their alert() calls, which reach onJsAlert, can run.
        v.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        v.getSettings().setJavaScriptEnabled(true);
        v.setWebViewClient(new MyWebViewClient(mActivity) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                MyLog.i(TAG, "onPageStarted <<<<");
                ((WebActivity) getActivity()).showIndicatorDialog();
                // A URL containing either local path marks the screen for a direct close on back;
                // loading a normal page later does not clear the mark.
                if (url != null && (url.contains(getString(R.string.sub_path_local_web_error_page)) || url.contains(getString(R.string.sub_path_local_tutorial_index_page)))) {
                    mIsErrorPage = true;
                }

                // reciprocity User Authentication to WebView
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                // Runs at every page start so the server sees the session from the native login;
                // each stored preference value is set as a whole cookie string on the server host,
                // and an absent value gives an empty string.
                MyPreferences myRef = MyPreferences.getInstance();
                String cookieUserID = myRef.getString(mActivity, "CookieValueUserID", "");
                String cookieToken = myRef.getString(mActivity, "CookieValueToken", "");

                MyLog.i(TAG, "Sync WebView UserID:" + cookieUserID);
                cookieManager.setCookie(Server.getHost(mActivity), cookieUserID);
                MyLog.i(TAG, "Sync WebView Token");
                cookieManager.setCookie(Server.getHost(mActivity), cookieToken);


                // Writes the cookies out before the page request goes on: above API level 21
                // through flush, otherwise through CookieSyncManager.
                if (android.os.Build.VERSION.SDK_INT > 21) {
                    cookieManager.flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MyLog.i(TAG, "onPageFinished >>>>");
                // getActivity() can be null if the fragment was detached before the page finished,
                // hence the check.
                WebActivity wa = (WebActivity) getActivity();
                if (wa != null) {
                    wa.dismissIndicatorDialog();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.i(TAG, "shouldOverrideUrlLoading <<<<");
                MyLog.i(TAG, "url:" + url);
                // Always returns true, so the WebView never navigates by itself; a non-command URL
                // is loaded again with loadUrl, which passes through onPageStarted and its cookie
                // sync.
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals(NAME_SCHEME)) {
                    String action = uri.getQueryParameter(KEY_QUERY);
                    switch (action) {
                        // The indicator stays up until the next onPageFinished dismisses it.
                        case VALUE_SPLASH:
                            ((WebActivity) getActivity()).showIndicatorDialog();
                            break;
                        case VALUE_SOUND:
                            // For example, q=sound&state=play&name=N&automode=on plays the index
                            // of N (passing true) and turns web automode on; an automode that is
                            // missing or has any other value turns it off. state=stop stops the
                            // BGM, and any other state is ignored.
                            String state = uri.getQueryParameter(KEY_BGM_STATE);
                            if (state.equals(VALUE_BGM_STATE_PLAY)) {
                                String name = uri.getQueryParameter(KEY_BGM_NAME);
                                int idxBGM = Arrays.binarySearch(mArrBGMName, name);
                                mBGMPlayManager.playMxeBGM(idxBGM, true);
                                String automode = uri.getQueryParameter(KEY_BGM_AUTOMODE);
                                if (!StringUtil.isEmpty(automode) && automode.equals(VALUE_BGM_AUTOMODE_ON)) {
                                    BGMPlayManager.setWebAutomode(true);
                                } else {
                                    BGMPlayManager.setWebAutomode(false);
                                }
                            } else if (state.equals(VALUE_BGM_STATE_STOP)) {
                                mBGMPlayManager.stopMxeBGM();
                            }
                            break;
                        case VALUE_EXTERNAL:
                            // Hands the url parameter to whatever app handles ACTION_VIEW, outside
                            // the WebView.
                            String externalUrl = uri.getQueryParameter(VALUE_URL);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                            startActivity(i);
                            break;
                        case VALUE_BACK:
                            // On an error or tutorial page, back closes the screen and pushes
                            // WebViewClose at once; otherwise it starts the unread-info fetch and
                            // the point sync, and the sync's success finishes the activity later.
                            // MainActivity's indicator is dismissed in both cases.
                            if (mIsErrorPage) {
                                getActivity().finish();
                                mMxe.addPushInformation(new MxePushInformation(MxePushInformationType.WebViewClose));
                                mIsErrorPage = false;
                            } else {
                                requestGetUnreadInfo();
                                requestSyncEnePoint();
                            }
                            MainActivity ma = ((WebActivity) getActivity()).getMainActivity();
                            if (ma != null) {
                                ma.dismissIndicatorDialog();
                            }

                            break;
                        case VALUE_ANALYTICS:
                            // Category and name come straight from the link's query parameters.
                            String category = uri.getQueryParameter(KEY_ANALYTICS_CATEGORY);
                            String name = uri.getQueryParameter(KEY_ANALYTICS_NAME);
                            MyLog.d(TAG, "category=" + category + ", name=" + name);
                            Analytics.trackEvent(category, name);
                            break;
                        case VALUE_ERROR:
                            // Builds the local asset URL from two string resources; when it loads,
                            // onPageStarted sees the error path and sets mIsErrorPage, so the next
                            // back command closes directly.
                            String errUrl = getString(R.string.path_assets) + getString(R.string.sub_path_local_web_error_page);
                            view.loadUrl(errUrl);
                            break;
                        default:
                            break;
                    }
                } else {
                    view.loadUrl(url);
                }
                MyLog.i(TAG, "shouldOverrideUrlLoading >>>>");
                return true;
            }
        });

        v.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Cleared first so that an earlier session error does not make an ordinary alert
                // close the app.
                mIsFinish = false;
                String title;
                String positive;
                // A session error is recognized when the message contains either resource string;
                // the dialog then offers reboot, and WebViewClose is pushed right away, before the
                // user presses the button.
                if (message != null && (message.contains(getString(R.string.webview_judge_session_error_1)) || message.contains(getString(R.string.webview_judge_session_error_2)))) {
                    title = getString(R.string.alert_action_title_reboot);
                    positive = getString(R.string.alert_action_title_reboot);
                    mIsFinish = true;
                    mMxe.addPushInformation(new MxePushInformation(MxePushInformationType.WebViewClose));
                } else {
                    title = getString(R.string.alert_title_confirm);
                    positive = getString(R.string.alert_action_title_ok);
                }
                // Not cancelable, so the button is the only way out and result.confirm() always
                // runs; returning true tells the WebView the alert was handled here.
                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mIsFinish) {
                                    // Closes both this activity and MainActivity when the alert
                                    // was a session error.
                                    getActivity().finish();
                                    MainActivity ma = ((WebActivity) getActivity()).getMainActivity();
                                    if (ma != null) {
                                        ma.finish();
                                    }
                                }
                                result.confirm();
                            }
                        })
                        .show();
                return true;
            }
        });

        // The first load starts only after both clients are attached, so its onPageStarted also
        // applies the cookies.
        v.loadUrl(url);
        MyLog.i(TAG, "setup >>>>");
    }

    /**
     * Fetches unread info alongside the point sync; a 200 response is parsed and stored on
     * UserManager, and any other result is only logged, with no dialog and no retry.
     */
    private void requestGetUnreadInfo() {
        MyLog.i(TAG, "requestGetUnreadInfo <<<<");
        ReqGetUnreadInfoTask task = new ReqGetUnreadInfoTask(getActivity());
        task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreExecute(BaseAsyncTask task) {

            }

            @Override
            public void onPostExecute(BaseAsyncTask task, Object result) {
                Response response = (Response) result;

                if (response != null && response.getStatusCode() == 200) {
                    UnreadInfoEntity unreadInfo = UnreadInfoEntity.parseJSONObject(response.getStringData());
                    UserManager.getsInstance().unreadInfo = unreadInfo;
                } else {
                    MyLog.e(TAG, "error in requestGetUnreadInfo");
                }

            }

            @Override
            public void onProgressUpdate(BaseAsyncTask task, long progress, long total) {
            }

            @Override
            public void onCancelled(BaseAsyncTask task) {
            }
        });

        Bundle params = null;
        // The thread pool executor lets this task and the sync task run at the same time instead
        // of one after the other.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        MyLog.i(TAG, "requestGetUnreadInfo >>>>");
    }

    /**
     * Loads the saved point data, sends it to the server and handles the result; every retry
     * button calls this method again, which starts a new task and reloads the points.
     */
    private void requestSyncEnePoint() {
        MyLog.i(TAG, "requestSyncEnePoint <<<<");

        UserManager.getsInstance().loadPointData(getActivity());
        ReqSyncEnePointTask task = new ReqSyncEnePointTask(getActivity());
        task.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {
            @Override
            public void onPreExecute(BaseAsyncTask task) {

            }

            @Override
            public void onPostExecute(BaseAsyncTask task, Object result) {
                ((WebActivity) getActivity()).dismissIndicatorDialog();
                Response response = (Response) result;
                String title = null;
                String message = null;
                String positive = null;

                // A 200 response can still carry a server error, which is checked before the body
                // is parsed.
                if (response != null && response.getStatusCode() == 200) {
                    if (response.isServerError()) {
                        switch (response.getReturnCode()) {
                            // M0001 shows the server's maintenance title and message with Retry;
                            // E0002 and E0003 set mIsFinish so the button closes both activities;
                            // any other code shows a connection error with Retry.
                            case "M0001":
                                title = response.getMaintenanceTitle();
                                message = response.getMaintenanceMsg();
                                positive = getString(R.string.alert_action_title_retry);
                                break;
                            case "E0002":
                            case "E0003":
                                title = getString(R.string.alert_title_auth_user);
                                message = response.getMessage();
                                positive = getString(R.string.alert_action_title_reboot);
                                mIsFinish = true;
                                break;
                            default:
                                title = getString(R.string.alert_title_connect);
                                message = response.getMessage();
                                positive = getString(R.string.alert_action_title_retry);
                                break;
                        }
                        new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mIsFinish) {
                                            getActivity().finish();
                                            MainActivity ma = ((WebActivity) getActivity()).getMainActivity();
                                            if (ma != null) {
                                                ma.finish();
                                            }
                                        } else {
                                            requestSyncEnePoint();
                                        }
                                    }
                                })
                                .show();
                        // Returning keeps the screen open while the dialog waits for the user.
                        return;
                    }

                    EnePointEntity enePoint = EnePointEntity.parseJSONObject(response.getStringData());
                    // A body that does not parse as point data gives the same retry dialog as a
                    // failed request.
                    if (enePoint == null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.alert_action_title_retry))
                                .setMessage(getString(R.string.alert_message_sync_enepo))
                                .setCancelable(false)
                                .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestSyncEnePoint();
                                    }
                                })
                                .show();
                        return;
                    } else {
                        // Saves the returned points, then pushes RefreshPoint before WebViewClose,
                        // and goes on to finish the activity below.
                        UserManager.getsInstance().pointData = enePoint;
                        UserManager.getsInstance().savePointData(getActivity());
                        mMxe.addPushInformation(new MxePushInformation(MxePushInformationType.RefreshPoint));
                        mMxe.addPushInformation(new MxePushInformation(MxePushInformationType.WebViewClose));
                    }
                } else {
                    // A null response or a status other than 200 offers only Retry.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.alert_action_title_retry))
                            .setMessage(getString(R.string.alert_message_sync_enepo))
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_action_title_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestSyncEnePoint();
                                }
                            })
                            .show();
                    return;
                }
                // Reached only after a successful save; every failure path above returns.
                getActivity().finish();
                MainActivity ma = ((WebActivity) getActivity()).getMainActivity();
                if (ma != null) {
                    ma.dismissIndicatorDialog();
                }
            }

            @Override
            public void onProgressUpdate(BaseAsyncTask task, long progress, long total) {
            }

            @Override
            public void onCancelled(BaseAsyncTask task) {
            }
        });

        // Sends the point data loaded at the top of this method under the key EnePoint.
        Bundle params = new Bundle();
        params.putParcelable("EnePoint", UserManager.getsInstance().pointData);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        MyLog.i(TAG, "requestSyncEnePoint >>>>");
    }
}
