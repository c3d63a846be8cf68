package com.galratix.games.kimitokurio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * レイアウト(fragment_webview)から生成するアプリ内WebView
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
