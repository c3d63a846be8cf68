/*
 * Replaces WebView load failures with a local error page: onReceivedError turns the numeric error
 * code into its WebViewClient constant name, logs it, then loads an asset page whose path is built
 * from two string resources. HTTP auth requests are swallowed without reaching the default
 * handling.
 */
package com.galratix.games.kimitokurio.view;

import android.content.Context;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.util.MyLog;

/**
 * WebViewのエラーが発生したときに
 * 独自のエラー画面を表示するためのクラス
 * */
public class MyWebViewClient extends WebViewClient {

    private static final String TAG = MyWebViewClient.class.getSimpleName();

    /**
     * Held only to resolve the error page's string resources when an error arrives, so it must
     * stay usable for as long as the WebView uses this client.
     */
    private Context mContext;

    public MyWebViewClient(Context context) {
        mContext = context;
    }

    /**
     * The body is empty and super is not called, so the handler gets neither proceed nor cancel
     * from this class.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {

        // NOP
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Stays empty for any code not listed below, so such errors are logged as an empty
        // message; for example ERROR_TIMEOUT logs "ERROR_TIMEOUT".
        String error = "";
        switch(errorCode){
            case WebViewClient.ERROR_AUTHENTICATION:
                error = "ERROR_AUTHENTICATION";
                break;
            case WebViewClient.ERROR_BAD_URL:
                error = "ERROR_BAD_URL";
                break;
            case WebViewClient.ERROR_CONNECT:
                error = "ERROR_CONNECT";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                error = "ERROR_FAILED_SSL_HANDSHAKE";
                break;
            case WebViewClient.ERROR_FILE:
                error = "ERROR_FILE";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                error = "ERROR_FILE_NOT_FOUND";
                break;
            case WebViewClient.ERROR_IO:
                error = "ERROR_IO";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                error = "ERROR_PROXY_AUTHENTICATION";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                error = "ERROR_REDIRECT_LOOP";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                error = "ERROR_TIMEOUT";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                error = "ERROR_TOO_MANY_REQUESTS";
                break;
            case WebViewClient.ERROR_UNKNOWN:
                error = "ERROR_UNKNOWN";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                error = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                error = "ERROR_UNSUPPORTED_SCHEME";
                break;
        }

        // Logged under TAG before navigating away; the replacement page is loaded into the same
        // WebView that reported the failure.
        MyLog.e(TAG, error);

        // ローカルのエラーページを表示する
        view.loadUrl(mContext.getString(R.string.path_assets) + mContext.getString(R.string.sub_path_local_web_error_page));

    }
}
