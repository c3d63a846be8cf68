package com.galratix.games.kimitokurio.app;

import android.app.Application;

import com.galratix.games.kimitokurio.dialog.IndicatorDialog;

/**
 * Class: MyApplication
 * Feature: アプリ全体で共有する状態(起動時刻、ローディングダイアログ)を保持する
 */
public class MyApplication extends Application {

    /** アプリ起動時刻(ミリ秒) */
    public static long mStartTime;

    /** MainActivity / WebActivity のローディングダイアログ表示数 */
    public int mCntIndicator = 0;
    public int mWebCntIndicator = 0;

    public IndicatorDialog mIndicatorDialog;
    public IndicatorDialog mWebIndicatorDialog;
}
