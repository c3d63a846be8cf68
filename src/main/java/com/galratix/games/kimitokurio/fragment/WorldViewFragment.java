package com.galratix.games.kimitokurio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.VersionInfoEntity;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.task.ReqGetResourceTask;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.view.MyWebViewClient;
import com.metaps.analytics.Analytics;

import java.io.File;

/**
 * Needs a "version" VersionInfoEntity in its arguments; both requestGetResource and the success
 * path read it from there.
 */
public class WorldViewFragment extends BaseFragment implements View.OnClickListener {

	//////////////////////////////////
	// フィールド
	//////////////////////////////////

	// ログ用タグ
	private static final String TAG = WorldViewFragment.class.getSimpleName();

	// 遅らせたい時間(ミリ秒)
	private static final long DELAY_MS = 500;

	// プロトコル
	private static final String NAME_SCHEME = "kimitokurio";
	/**
	 * Together with NAME_SCHEME this forms the URL the page navigates to when it ends; both parts
	 * must match exactly.
	 */
	private static final String NAME_HOST = "tutorial_finish";

	/** リソース更新リクエスト */
	private ReqGetResourceTask mReqGetResourceTask;

	/** ビュー */
	private View mView;

	/** WEBビュー */
	private WebView mWebView;

	/** 説明ビューが完了しているか */
	private Boolean isCompletedWorldView;

	/** プログレスバー */
	private ProgressBar mProgressBar;

	//////////////////////////////////
	// メソッドのオーバーライド
	//////////////////////////////////

	/**
	 * ライフサイクルイベント：生成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setup runs after the inflate because it looks up every child view through mView.
		MyLog.i(TAG, "onCreateView <<<<");

		// ビューをセット
		mView = inflater.inflate(R.layout.fragment_worldview, container, false);

		// セットアップ
		this.setup();

		// BGMの再生
		((MainActivity) getActivity()).playBGM();

		// Analyticsの送信
		Analytics.trackEvent("Transition", "WorldTutorial");

		MyLog.i(TAG, "onCreateView >>>>");
		return mView;
	}

    /**
     * アニメーションイベント：開始
     */
    @Override
    public void onAnimationStart(Animation animation) {
    	MyLog.i(TAG, "onAnimationStart <<<<");
    	super.onAnimationStart(animation);
        MyLog.i(TAG, "onAnimationStart >>>>");
    }

    /**
     * アニメーションイベント：終了
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    	MyLog.i(TAG, "onAnimationEnd <<<<");

        // プリペアを非表示
        mView.postDelayed(new Runnable() {
            // Hides the overlay DELAY_MS (500 ms) after whichever animation ended.
            @Override
            public void run() {
                showPrepare(View.INVISIBLE);
            }
        }, DELAY_MS);

        // MEMO:リソース取得
        if (animation.equals(mRightSlideInAnimation)) {
        	// Only the slide-in starts a download, so any other animation ending here starts no
        	// task; each call replaces mReqGetResourceTask.
        	this.requestGetResource();
		}

        MyLog.i(TAG, "onAnimationEnd >>>>");
    }

    /**
     * アニメーションイベント：繰り返し
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    	MyLog.i(TAG, "onAnimationRepeat <<<<");
    	super.onAnimationRepeat(animation);
        MyLog.i(TAG, "onAnimationRepeat >>>>");
    }

    /**
     * プリペアの表示・非表示
     * @param visible
     */
    private void showPrepare(int visible) {
        RelativeLayout prepare = (RelativeLayout) mView.findViewById(R.id.prepare);
        prepare.setVisibility(visible);
    }

	//////////////////////////////////
	// メソッド
	//////////////////////////////////

	/** セットアップ */
	private void setup() {
		MyLog.i(TAG, "setup <<<<");

		// The overlay stays visible until onAnimationEnd hides it.
		this.showPrepare(View.VISIBLE);

		mWebView = (WebView) mView.findViewById(R.id.webview);

		// The page is fetched fresh on each visit, not from the WebView cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Intercepts navigation so the page's end URL is handled here instead of being loaded.
		mWebView.setWebViewClient(new MyWebViewClient(getActivity()) {

			/**
			 * 指定されたURLを表示させないapp内WebViewの制御
			 */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	MyLog.i(TAG, "shouldOverrideUrlLoading <<<<");

            	MyLog.i(TAG, "url:" + url);

				// MEMO:ロードを許す場合はfalse
		    	boolean isIgnore = true;

            	Uri uri = Uri.parse(url);

            	// MEMO:遷移先のURIスキームをチェックする
            	if (uri.getScheme().equals(NAME_SCHEME) && uri.getHost().equals(NAME_HOST)) {

            		// Close is shown only if the download task has finished and onPostExecute
            		// recorded success; otherwise the progress layer stays, and onPostExecute
            		// reveals the button later.
            		if (mReqGetResourceTask.getStatus() == AsyncTask.Status.FINISHED
									&& MyPreferences.getInstance()
											.getBoolean(getActivity(), "ResourceDeploymentSuccess", false)) {

                        getView().findViewById(R.id.progress_layer).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.close).setVisibility(View.VISIBLE);
                    } else {

                        getView().findViewById(R.id.progress_layer).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.close).setVisibility(View.INVISIBLE);
					}

					// onPostExecute reads this to decide whether to show close, and onDetach reads
					// it to stop cancelling the download.
					isCompletedWorldView = true;
					MyLog.i(TAG, "shouldOverrideUrlLoading >>>>");

					// Returning true swallows the custom URL; any other URL returns false and
					// loads normally.
					isIgnore = true;

				} else {
		        	MyLog.i(TAG, "shouldOverrideUrlLoading >>>>");

					isIgnore = false;
				}

				return isIgnore;
            }
        });

        // 完成しているか
		isCompletedWorldView = false;

		// URL指定
        mWebView.loadUrl(getString(R.string.path_assets)
        		+ getString(R.string.sub_path_local_world_index_page));

        // ステータス
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress);

	    // ボタン類のイベント登録
		mView.findViewById(R.id.close).setOnClickListener(this);

		MyLog.i(TAG, "setup >>>>");
	}

	/**
	 *  リソース取得リクエストの実行 
	 */
	private void requestGetResource() {
		MyLog.i(TAG, "requestGetResource <<<<");

        // 更新リクエスト
        mReqGetResourceTask = new ReqGetResourceTask(getActivity());
		mReqGetResourceTask.setOnAsyncTaskListener(new BaseAsyncTask.OnAsyncTaskListener() {

			@Override
			public void onPreExecute(BaseAsyncTask task) {}

			@Override
			public void onPostExecute(BaseAsyncTask task, Object result) {

				// The download goes on when the screen is left after the page ended; its result
				// then has no screen to go to.
				if (!isAdded()) {
					// A result that arrives after the fragment is no longer added is dropped,
					// since getView and getActivity have no screen to work on.
					return;
				}

				// レスポンスを取得
				Response res = (Response) result;

				// Only a non-null response with HTTP 200 counts as success; anything else goes to
				// the retry dialog.
				if (res != null && (res.getStatusCode() == 200)) {

                    // If the page has not ended yet, the button stays hidden until
                    // shouldOverrideUrlLoading shows it.
                    if (isCompletedWorldView) {

                        getView().findViewById(R.id.progress_layer).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.close).setVisibility(View.VISIBLE);
                    }

					VersionInfoEntity version = (VersionInfoEntity) getArguments().get(
							"version");

					// The version is stored as a float under "ResourceVersion".
					MyPreferences.getInstance().putFloat(getActivity(),
							"ResourceVersion", (float) version.resVersion);
					// shouldOverrideUrlLoading reads this flag; a failed run never writes it.
					MyPreferences.getInstance().putBoolean(getActivity(),
							"ResourceDeploymentSuccess", true);
				} else {


					// The dialog cannot be dismissed, and its only button starts a new download,
					// so the user stays here until a download succeeds.
					new AlertDialog.Builder(getActivity())
						.setTitle(R.string.alert_action_title_retry)
						.setMessage(R.string.alert_message_resource_connect)
						.setCancelable(false)
						.setPositiveButton(R.string.alert_action_title_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										requestGetResource();
									}
								}).show();
				}
			}

			@Override
			public void onProgressUpdate(BaseAsyncTask task, long progressBytes,
					long totalBytes) {

				// Bar is indeterminate only when progress is negative and total is not positive;
				// otherwise it is sized in bytes, e.g. 1024 of 4096 fills a quarter.
				if (progressBytes < 0
						&& totalBytes <= 0) {
					mProgressBar.setIndeterminate(true);
				} else {
					mProgressBar.setIndeterminate(false);
					mProgressBar.setMax((int) totalBytes);
					mProgressBar.setProgress((int) progressBytes);
				}
			}

			@Override
			public void onCancelled(BaseAsyncTask task) {}
		});

		// ダウンロード先のパス生成
		File cacheDir = getActivity().getCacheDir();
		// Every attempt, retries included, writes to the same resource.zip in the app cache
		// directory.
		File file = new File(cacheDir.getAbsolutePath(), "resource.zip");

		// MEMO:バージョン情報
		VersionInfoEntity version = (VersionInfoEntity) getArguments().get(
				"version");

		// The task reads the download URL under "location" and the target file under "path".
		Bundle pathParams = new Bundle();
		pathParams.putString("location", version.resUrl);
		pathParams.putString("path", file.getAbsolutePath());

		// The thread-pool executor runs this task alongside other AsyncTasks, not queued behind
		// them on the default serial executor.
		mReqGetResourceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pathParams);

		MyLog.i(TAG, "requestGetResource >>>>");
	}

	//////////////////////////////////
	// インターフェースのオーバーライド
	//////////////////////////////////

	/** クリックイベント登録 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			{
				// 効果音を鳴らす
				((MainActivity) getActivity()).playSE();

				// ユーザIDを取得
				String userid = Server.getUserId(getActivity());

				// 引数の取得
				Bundle params = getArguments();

				// Without a stored user id the user goes to the entrance screen; otherwise to the
				// prepare screen, with the same arguments.
				if (userid == null) {

					// エントランス画面へ遷移
					((MainActivity) getActivity()).goToEntranceScreen(params);

				} else {

					// 準備画面へ遷移
					((MainActivity) getActivity()).goToPrepareScreen(params);
				}
				break;
			}
		}
	}

	/** デタッチ */
	@Override
	public void onDetach() {
		MyLog.i(TAG, "onDetach <<<<");

		// The task is still null if the slide-in animation never ended.
		if (mReqGetResourceTask != null) {

			// ステータスの取得
			AsyncTask.Status status = mReqGetResourceTask.getStatus();
			MyLog.i(TAG, "status :" + status.ordinal());

			// キャンセル
			if (!this.isCompletedWorldView
					&& (status == AsyncTask.Status.PENDING
							|| status == AsyncTask.Status.RUNNING)
			) {
				// The download is cancelled only while the page is unfinished; once it has ended,
				// a pending or running download continues after detach.
				mReqGetResourceTask.cancel(true);
			}
		}

		super.onDetach();
		MyLog.i(TAG, "onDetach >>>>");
	}
}
