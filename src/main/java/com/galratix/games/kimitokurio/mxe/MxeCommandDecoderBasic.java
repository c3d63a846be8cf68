/*
 * Routes the basic engine commands to handlers that read arguments from the command's parameter
 * queue by fixed slot and push answers onto its result queue in a fixed order, which the caller
 * must read back in that same order. The handlers supply a launch string, file paths, a server
 * time record and the elapsed run time, and they drive BGM playback. Web view launches become
 * messages for the interface's handler. A loading overlay is shown and hidden by posting work to
 * the main looper. The BGM manager and the context used by the overlay are static, so every
 * instance shares them.
 */
package com.galratix.games.kimitokurio.mxe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.app.MyApplication;
import com.galratix.games.kimitokurio.manager.MasterDataManager;
import com.galratix.games.kimitokurio.mxe.container.MxeCommandIO;
import com.galratix.games.kimitokurio.util.BGMPlayManager;
import com.galratix.games.kimitokurio.util.MyLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 標準系IFコマンドデコーダ
 */
public class MxeCommandDecoderBasic extends MxeCommandDecoder {
    /**
     * The same tag string as the common decoder, so both decoders log under one tag.
     */
    private static final String TAG = "MxeInterface" ;

    /** BGM再生マネージャー */
    private static BGMPlayManager mBGMPlayManager ;
    /**
     * The loading-view commands set this just before posting. The posted runnable reads this
     * static field when it runs on the main thread, not the value it held at post time, and casts
     * it to MainActivity.
     */
    private static Context mContext ;

    /** メインスレッドハンドラ */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    /**
     * Fills the static manager only on the first construction. Every later instance, whatever
     * interface it gets, shares the manager built from that first context.
     */
    public MxeCommandDecoderBasic(MxeInterface mxeInterface) {
        if( mBGMPlayManager == null ) {
            mBGMPlayManager = BGMPlayManager.getInstance(mxeInterface.getContext());
        }
    }

    @Override
    public void executeCommand(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // コマンド実行
        switch (command) {
            // Each case forwards its arguments to the handler with the matching name. A command
            // not listed reaches the default branch, which only logs and leaves the result queue
            // untouched, so the caller receives no results.
            case GetAssetsFilePath:              IF_GetAssetsFilePath(mxeInterface, command, mxeCommandIO);              break;
            case GetLaunchInformation:           IF_GetLaunchInformation(mxeInterface, command, mxeCommandIO);           break;
            case NotifyLaunchWebView:            IF_NotifyLaunchWebView(mxeInterface, command, mxeCommandIO);            break;
            case GetSeverTime:                  IF_GetSeverTime(mxeInterface, command, mxeCommandIO);                   break;
            case GetResourcesDirectoryPath:      IF_GetResourcesDirectoryPath(mxeInterface, command, mxeCommandIO);      break;
            case GetApplicationElapsedSec:       IF_GetApplicationElapsedSec(mxeInterface, command, mxeCommandIO);       break;
            case LaunchMainContents:             IF_LaunchMainContents(mxeInterface, command, mxeCommandIO);             break;
            case LaunchMapContents:              IF_LaunchMapContents(mxeInterface, command, mxeCommandIO);              break;
            case PlayBGM:                        IF_PlayBGM(mxeInterface, command, mxeCommandIO);                        break;
            case StopBGM:                        IF_StopBGM(mxeInterface, command, mxeCommandIO);                        break;
            case PauseBGM:                       IF_PauseBGM(mxeInterface, command, mxeCommandIO);                       break;
            case ShowLoadingView:                IF_ShowLoadingView(mxeInterface, command, mxeCommandIO);                break;
            case DismissLoadingView:             IF_DismissLoadingView(mxeInterface, command, mxeCommandIO);             break;
            // unknown
            default:                             MyLog.d(TAG, "unknown command=" + command);                              break;
        }
    }

    /**
     * ウェブビュー表示開始通知
     */
    private void IF_NotifyLaunchWebView(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // Slot 0 is an int that is mapped through MxeWebViewTypeIntToEnum, and slot 1 is a URL
        // string. An int that is not in the map yields null, and the switch on a null enum throws
        // NullPointerException before any message is sent.
        MyLog.d(TAG, "> IF_NotifyLaunchWebView");

        // インターフェース引数の取り出し
        MxeConst.MxeWebViewType webViewType = MxeConst.self.MxeWebViewTypeIntToEnum.get(mxeCommandIO.getParamQueue().getIntValue(0));
        String kurioUrl = mxeCommandIO.getParamQueue().getStringValue(1);
        MyLog.d(TAG, "IF_GetLaunchInformation param: webViewType=" + webViewType + ", kurioUrl=" + kurioUrl);

        // The msg.what codes are the contract with the handler from getHandler(), which switches
        // on the same MainActivity.MyHandler names.
        Message msg = new Message();
        // Every type carries the calling interface under "mxe". Only MentalTrainingTalk also adds
        // the slot 1 URL under "path", so the other types ignore slot 1.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mxe", mxeInterface);
        msg.obj = params;
        // check status
        switch(webViewType) {
            case Gallery:               msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_GALLERY; break;
            case Help:                  msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_HELP; break;
            case MentalTraining:        msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANING; break;
            case MentalTrainingTalk:    msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_TRANINGTALK;
                                        params.put("path", kurioUrl); break;
            case Lineup:                msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_LINEUP; break;
            case Information:           msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_INFORMATION; break;
            case Achieve:               msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_ACHIEVE; break;
            case Inquiey:               msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_INQUIEY; break;
            case Other:                 msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_OTHER; break;
            case Collection:            msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_COLLECTION; break;
            case TutorialMentalTraningTalk:    msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_MENTAL_TRAINING_TALK; break;
            // Any other mapped type is sent as MESSAGE_WHAT_LAUNCH_WEBVIEW_ERROR.
            default:
                                        msg.what = MainActivity.MyHandler.MESSAGE_WHAT_LAUNCH_WEBVIEW_ERROR;
                                        break;
        }
        // 他画面表示
        mxeInterface.getHandler().sendMessage(msg);

        // Nothing is written to the result queue; the only outcome is the handler message.
        MyLog.d(TAG, "< IF_NotifyLaunchWebView");
    }

    /**
     * 起動情報取得
     */
    private void IF_GetLaunchInformation(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // Reads no parameters and pushes exactly one string, a fixed literal.
        MyLog.d(TAG, "> IF_GetLaunchInformation");

        // アプリケーションバージョン
        String version = "1.0.2";

        // 結果をセット
        mxeCommandIO.getResultQueue().setStringValue(version);

        MyLog.d(TAG, "IF_GetLaunchInformation result: version=" + version);
        MyLog.d(TAG, "< IF_GetLaunchInformation");
    }

    /**
     * assets内ファイルパス取得
     */
    private void IF_GetAssetsFilePath(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_GetAssetsFilePath");

        // インターフェース引数の取り出し
        String fileName = mxeCommandIO.getParamQueue().getStringValue(0);

        // Prefixes slot 0 without any check, so "bg.png" becomes "./bg.png". A null name becomes
        // "./null" through string concatenation.
        mxeCommandIO.getResultQueue().setStringValue("./" + fileName);

        MyLog.d(TAG, "< IF_GetAssetsFilePath");
    }

    /**
     * サーバー時刻取得
     */
    private void IF_GetSeverTime(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_GetSeverTime");

        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        MxeConst.MxeResult result = MxeConst.MxeResult.Error;
        // Only the first row of the DateTimeRecord master data is used. When the list is empty,
        // all six fields stay 0 and the status stays Error.
        List<String> date = MasterDataManager.getsInstance().getMasterData("DateTimeRecord") ;
        if( date.size() > 0 ) {
            // The row must hold at least six comma-separated integers in year, month, day, hour,
            // minute, second order. Fewer fields throw ArrayIndexOutOfBoundsException and a
            // non-numeric field throws NumberFormatException, both before anything is pushed.
            String[] str = date.get(0).split(",") ;
            year  = Integer.parseInt(str[0]) ;
            month = Integer.parseInt(str[1]) ;
            day   = Integer.parseInt(str[2]) ;
            hour  = Integer.parseInt(str[3]) ;
            min   = Integer.parseInt(str[4]) ;
            sec   = Integer.parseInt(str[5]) ;
            result = MxeConst.MxeResult.Ok;
        }

        // 結果をセット
        mxeCommandIO.getResultQueue().setIntValue(year);
        mxeCommandIO.getResultQueue().setIntValue(month);
        mxeCommandIO.getResultQueue().setIntValue(day);
        mxeCommandIO.getResultQueue().setIntValue(hour);
        mxeCommandIO.getResultQueue().setIntValue(min);
        mxeCommandIO.getResultQueue().setIntValue(sec);
        // The status goes last, after the six time fields, so the caller reads seven ints and must
        // check the seventh to tell real values from the zeros pushed on Error.
        mxeCommandIO.getResultQueue().setIntValue(result.getValue());

        MyLog.d(TAG, "< IF_GetSeverTime");
    }
    /**
     * ローカルリソースファイルパス取得
     */
    private void IF_GetResourcesDirectoryPath(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_GetResourcesDirectoryPath");

        // getDir creates the app-private "res" directory if it is absent and returns it. The cast
        // requires the interface's context to be a MainActivity.
        File resource = ((MainActivity)mxeInterface.getContext()).getDir("res", Context.MODE_PRIVATE);
        mxeCommandIO.getResultQueue().setStringValue(resource.getAbsolutePath());

        // ローカルリソースファイルパス
        String resourcePath = resource.getAbsolutePath();
        // 結果をセット
        mxeCommandIO.getResultQueue().setStringValue(resourcePath);

        MyLog.d(TAG, "IF_GetResourcesDirectoryPath result: resourcePath=" + resourcePath);
        MyLog.d(TAG, "< IF_GetResourcesDirectoryPath");
    }

    /**
     * アプリケーション起動経過時間取得
     */
    private void IF_GetApplicationElapsedSec(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // Milliseconds since MyApplication.mStartTime, truncated by integer division, so 2500 ms
        // gives 2. The value is then narrowed to int for the result slot.
        long sec = (System.currentTimeMillis() - MyApplication.mStartTime) / 1000;
        mxeCommandIO.getResultQueue().setIntValue((int)sec);
    }

    /**
     * メインコンテンツ開始
     */
    private void IF_LaunchMainContents(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // Accepts the command but only logs; no result is pushed.
        MyLog.d(TAG, "> IF_LaunchMainContents");

        MyLog.d(TAG, "< IF_LaunchMainContents");
    }

    /**
     * マップ開始
     */
    private void IF_LaunchMapContents(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // Like main contents, it only logs and pushes no result.
        MyLog.d(TAG, "> IF_LaunchMapContents");

        MyLog.d(TAG, "< IF_LaunchMapContents");
    }

    /**
     * BGM再生開始
     */
    private void IF_PlayBGM(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_PlayBGM");

        // インターフェース引数の取り出し
        int bgmNo = mxeCommandIO.getParamQueue().getIntValue(0);
        // Slot 0 is the BGM number and slot 1 is the loop type int, mapped to an enum.
        MxeConst.MxeBGMLoopType loopType = MxeConst.self.MxeBGMLoopTypeIntToEnum.get(mxeCommandIO.getParamQueue().getIntValue(1));
        MyLog.d(TAG, "IF_PlayBGM param: bgmNo=" + bgmNo + ", loopType=" + loopType);

        // Looping is on only for TypeLoop; any other type, or a null from an int missing from the
        // map, passes false. The number is passed minus one, so script number 1 reaches the
        // manager as 0.
        boolean loopFlg = false;
        if(loopType == MxeConst.MxeBGMLoopType.TypeLoop) {
            loopFlg = true;
        }

        // BGM再生
        mBGMPlayManager.playMxeBGM(bgmNo - 1, loopFlg);

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(MxeConst.MxeResult.Ok.getValue());

        MyLog.d(TAG, "< IF_PlayBGM");
    }

    /**
     * BGM再生停止
     */
    private void IF_StopBGM(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_StopBGM");

        // Ok is pushed after the stop call, whatever the manager's state was.
        mBGMPlayManager.stopMxeBGM();

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(MxeConst.MxeResult.Ok.getValue());

        MyLog.d(TAG, "< IF_StopBGM");
    }

    /**
     * BGM再生一時停止
     */
    private void IF_PauseBGM(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_PauseBGM");

        mBGMPlayManager.stopMxeBGM();

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(MxeConst.MxeResult.Ok.getValue());

        MyLog.d(TAG, "< IF_PauseBGM");
    }

    /**
     * アプリロード開始
     */
    private void IF_ShowLoadingView(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_ShowLoadingView");

        // Kept in the static field so the anonymous runnable can reach the activity when it runs.
        mContext = mxeInterface.getContext() ;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // R.id.prepare must exist in the activity's current layout as a RelativeLayout.
                // Otherwise findViewById returns null and setVisibility throws on the main thread.
                RelativeLayout prepare = (RelativeLayout) ((MainActivity)mContext).findViewById(R.id.prepare);
                prepare.setVisibility(View.VISIBLE);
            }
        };
        // post returns at once, so the command finishes, with no result pushed, before the overlay
        // actually appears.
        MAIN_THREAD.post(runnable);

        MyLog.d(TAG, "< IF_ShowLoadingView");
    }

    /**
     * アプリロード終了
     */
    private void IF_DismissLoadingView(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_DismissLoadingView");

        mContext = mxeInterface.getContext() ;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // INVISIBLE hides the overlay but keeps its space in the layout, unlike GONE.
                RelativeLayout prepare = (RelativeLayout) ((MainActivity)mContext).findViewById(R.id.prepare);
                prepare.setVisibility(View.INVISIBLE);
            }
        };
        // As with showing, the command returns before the overlay is hidden.
        MAIN_THREAD.post(runnable);

        MyLog.d(TAG, "< IF_DismissLoadingView");
    }
}
