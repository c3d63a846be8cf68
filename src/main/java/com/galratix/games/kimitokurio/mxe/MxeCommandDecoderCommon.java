/*
 * Routes the rendering commands of the engine interface: text rendering, texture clearing, texture
 * binding in sync and async form, polling of async bind status, and screen metrics. Each handler
 * reads arguments from the parameter queue by fixed slot and pushes its answers to the result
 * queue in a fixed order. Fonts are loaded once, in the constructor, into a name-keyed map that
 * text rendering picks from on every call. All texture work goes through a single MxeTexture owned
 * by this instance, so async binds and their status queries must go through the same decoder.
 */
package com.galratix.games.kimitokurio.mxe;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galratix.games.kimitokurio.mxe.container.MxeCommandIO;
import com.galratix.games.kimitokurio.mxe.container.MxeCommandIOQueue;
import com.galratix.games.kimitokurio.util.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 共通系IFコマンドデコーダ
 */
public class MxeCommandDecoderCommon extends MxeCommandDecoder {
    private static final String TAG = "MxeInterface" ;

    /** フォント */
    private Typeface mTypeface = null;
    /**
     * One texture manager per decoder. Async bind requests and the later status queries reach this
     * same instance.
     */
    private MxeTexture mMxeTexture = null;
    // フォントMap
    private Map<String, Typeface> mFontMap = new HashMap<String, Typeface>();

    public MxeCommandDecoderCommon(MxeInterface mxeInterface) {
        mMxeTexture = new MxeTexture();

        // "Default" is put in before any asset load, so it is present even when loading fails. A
        // single try covers both files, so if the first load throws, the second is never attempted
        // and both names stay absent from the map.
        try {
            AssetManager am = ((Activity) mxeInterface.getContext()).getAssets();
            mFontMap.put("Default", Typeface.DEFAULT);
            mFontMap.put("KodomoRounded", Typeface.createFromAsset(am, "resource/font/KodomoRounded.otf"));
            mFontMap.put("07TetsubinGothic", Typeface.createFromAsset(am, "resource/font/07TetsubinGothic.otf"));
        } catch (Exception e) {
            // The failure is only logged; the decoder is still built, with whatever fonts made it
            // into the map.
            MyLog.e(TAG, "font loading failed.", e);
        }
    }

    @Override
    public void executeCommand(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // コマンド実行
        switch (command) {
            // Commands not listed fall to default, which logs and pushes no result.
            case RenderText:                     IF_RenderText(mxeInterface, command, mxeCommandIO);                     break;
            case ClearTexture:                   IF_ClearTexture(mxeInterface, command, mxeCommandIO);                   break;
            case BindTexture:                    IF_BindTexture(mxeInterface, command, mxeCommandIO);                    break;
            case BindTextureAsync:               IF_BindTextureAsync(mxeInterface, command, mxeCommandIO);               break;
            case GetBindTextureAsyncStatus:      IF_GetBindTextureAsyncStatus(mxeInterface, command, mxeCommandIO);      break;
            case GetBindTextureAsyncAllCompleted:IF_GetBindTextureAsyncAllCompleted(mxeInterface, command, mxeCommandIO);break;
            case GetScreenInformation:           IF_GetScreenInformation(mxeInterface, command, mxeCommandIO);           break;
            // unknown
            default:                             MyLog.d(TAG, "unknown command=" + command);                              break;
        }
    }

    /**
     * テキスト描画
     */
    private void IF_RenderText(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // インターフェース引数の取り出し
        String	text              	 = mxeCommandIO.getParamQueue().getStringValue(0);		// text
        // Slot indexes are fixed, so the caller's push order must match this list, text at 0
        // through line spacing at 17.
        String	fontName      = mxeCommandIO.getParamQueue().getStringValue(1);		// fontname
        int     fontSize             = mxeCommandIO.getParamQueue().getIntValue(2);			// size
        int	    align	             = mxeCommandIO.getParamQueue().getIntValue(3);    		// align
        int     castId          	 = mxeCommandIO.getParamQueue().getIntValue(4);    		// cast_id
        int     antialias            = mxeCommandIO.getParamQueue().getIntValue(5);    		// antialias
        int 	fontColor  	 		 = mxeCommandIO.getParamQueue().getIntValue(6);    		// color
        int     rowWidthLimit        = mxeCommandIO.getParamQueue().getIntValue(7);    		// 最大文字数
        int     hemmingSize          = mxeCommandIO.getParamQueue().getIntValue(8);    		// 縁取りサイズ
        int     hemmingColor         = mxeCommandIO.getParamQueue().getIntValue(9);    		// 縁取り
        int     shadowRadius         = mxeCommandIO.getParamQueue().getIntValue(10);   		// 影サイズ
        int     shadowOffsetX        = mxeCommandIO.getParamQueue().getIntValue(11);
        int     shadowOffsetY        = mxeCommandIO.getParamQueue().getIntValue(12);
        int     shadowColor          = mxeCommandIO.getParamQueue().getIntValue(13);    		// shadow_color
        int     drawWidth            = mxeCommandIO.getParamQueue().getIntValue(14);   		// 描画幅
        int     br		             = mxeCommandIO.getParamQueue().getIntValue(15);   		// 改行?
        int     drawLine             = mxeCommandIO.getParamQueue().getIntValue(16);   		// 行数
        int 	linespacing          = mxeCommandIO.getParamQueue().getIntValue(17);   		// 行間

        // フォント指定
        mTypeface = mFontMap.get("Default");
        // Matching is exact and case-sensitive; any other name keeps Default, and a null fontName
        // throws NullPointerException here. If a named font failed to load, its lookup returns
        // null and render receives null.
        if( fontName.equals("KodomoRounded") ) {
            mTypeface = mFontMap.get("KodomoRounded");
        }
        else if( fontName.equals("07TetsubinGothic") ) {
            mTypeface = mFontMap.get("07TetsubinGothic");
        }

        // 描画
        int[] bitmapWidthHeight = MxeRenderText.render(mxeInterface.getView(),
                                                       text, mTypeface, fontSize, castId, antialias,
                                                       fontColor, drawWidth, drawLine, hemmingSize,
                                                       hemmingColor, shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor );
        // 戻り値の取り出し
        int castWidth  = bitmapWidthHeight[0] ;
        // render returns the cast width and height at indexes 0 and 1 and the text width and
        // height at 2 and 3. These four are pushed in that order.
        int castHeight = bitmapWidthHeight[1] ;
        int textWidth  = bitmapWidthHeight[2] ;
        int textHeight = bitmapWidthHeight[3] ;

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(castWidth);
        mxeCommandIO.getResultQueue().setIntValue(castHeight);
        mxeCommandIO.getResultQueue().setIntValue(textWidth);
        mxeCommandIO.getResultQueue().setIntValue(textHeight);
    }


    /**
     * テクスチャのクリア
     */
    private void IF_ClearTexture(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // インターフェース引数の取り出し
        MxeConst.MxeCastType	castType = MxeConst.self.MxeCastTypeIntToEnum.get( mxeCommandIO.getParamQueue().getIntValue(0) );
        // An unmapped slot 0 int gives a null castType, and castType.getValue() below then throws
        // NullPointerException. Slot 1 is the index and slot 2 is the fill color.
        int index	  = mxeCommandIO.getParamQueue().getIntValue(1);
        int color	  = mxeCommandIO.getParamQueue().getIntValue(2);

        // テクスチャクリア
        MxeConst.MxeResult result = mMxeTexture.clearTexture(mxeInterface, castType.getValue(), index, color);

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(result.getValue());
    }

    /**
     * テクスチャのバインド
     */
    private void IF_BindTexture(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // インターフェース引数の取り出し
        MxeCommandIOQueue paramQueue = mxeCommandIO.getParamQueue();
        // Slot layout: 0 to 2 hold the file name, default image and error image; 3 the path type;
        // 4 the cast type; 5 the index; 8 the caching flag.
        MxeConst.MxeImagePathType pathType = MxeConst.self.MxeImagePathTypeIntToEnum.get( paramQueue.getIntValue(3) );
        MxeConst.MxeCastType	  castType = MxeConst.self.MxeCastTypeIntToEnum.get( paramQueue.getIntValue(4) );
        // Caching is on only when slot 8 maps to True. False, or an unmapped int giving null, both
        // mean false.
        MxeConst.MxeBoolean		  isCaching = MxeConst.self.MxeBooleanIntToEnum.get( paramQueue.getIntValue(8) );
        String    fileName	  = paramQueue.getStringValue(0);
        String    defaultImage= paramQueue.getStringValue(1);
        String    errorImage  = paramQueue.getStringValue(2);
        int		  index		  = paramQueue.getIntValue(5);
        // Slot 6 is read as width and slot 7 as height, as the async bind reads them.
        int		  width		  = paramQueue.getIntValue(6);
        int		  height	  = paramQueue.getIntValue(7);

        // The pushed result is the fixed Success value, set after bindTexture returns; nothing
        // from the call itself is read.
        mMxeTexture.bindTexture(mxeInterface, fileName, pathType, castType.getValue(), index, height, width,
                                isCaching==MxeConst.MxeBoolean.True, defaultImage, errorImage);

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(MxeConst.MxeBindTextureAsyncResult.Success.getValue());
    }

    /**
     * 非同期テクスチャバインド
     */
    private void IF_BindTextureAsync(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        // インターフェース引数の取り出し
        MxeCommandIOQueue paramQueue = mxeCommandIO.getParamQueue();
        // Uses the same slot layout as the sync bind. Success here means only that the request was
        // handed to bindTextureAsync; progress is read later through the status or all-completed
        // commands.
        MxeConst.MxeImagePathType pathType = MxeConst.self.MxeImagePathTypeIntToEnum.get( paramQueue.getIntValue(3) );
        MxeConst.MxeCastType	  castType = MxeConst.self.MxeCastTypeIntToEnum.get( paramQueue.getIntValue(4) );
        MxeConst.MxeBoolean		  isCaching = MxeConst.self.MxeBooleanIntToEnum.get( paramQueue.getIntValue(8) );
        String    fileName	  = paramQueue.getStringValue(0);
        String    defaultImage= paramQueue.getStringValue(1);
        String    errorImage  = paramQueue.getStringValue(2);
        int		  index		  = paramQueue.getIntValue(5);
        int		  width		  = paramQueue.getIntValue(6);
        int		  height	  = paramQueue.getIntValue(7);

        mMxeTexture.bindTextureAsync(mxeInterface, fileName, pathType, castType.getValue(), index, height, width,
                                     isCaching==MxeConst.MxeBoolean.True, defaultImage, errorImage);

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(MxeConst.MxeBindTextureAsyncResult.Success.getValue());
    }

    /**
     * 非同期テクスチャバインド状態取得
     */
    private void IF_GetBindTextureAsyncStatus(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_GetBindTextureAsyncStatus");

        // インターフェース引数の取り出し
        MxeConst.MxeCastType	castType	= MxeConst.self.MxeCastTypeIntToEnum.get( mxeCommandIO.getParamQueue().getIntValue(0) );
        // castType is only logged; the status lookup receives castIndex alone.
        int		castIndex	= mxeCommandIO.getParamQueue().getIntValue(1);

        MyLog.d(TAG, "IF_GetBindTextureAsyncStatus param: castType=" + castType + ", number=" + castIndex);

        // 非同期テクスチャの生成状況を返す
        MxeConst.MxeBindTextureAsyncStatus status = mMxeTexture.getBindTextureAsyncStatus(castIndex);

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(status.getValue());

        MyLog.d(TAG, "IF_GetBindTextureAsyncStatus result: status=" + status);
        MyLog.d(TAG, "< IF_GetBindTextureAsyncStatus");
    }

    /**
     * 非同期テクスチャバインド完了判定
     */
    private void IF_GetBindTextureAsyncAllCompleted(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_GetBindTextureAsyncAllCompleted");


        // インターフェース引数の取り出し
        MxeConst.MxeCastType	castType = MxeConst.self.MxeCastTypeIntToEnum.get( mxeCommandIO.getParamQueue().getIntValue(0) );

        // castType is only logged; the completion query takes no arguments and answers from this
        // decoder's texture manager.
        MyLog.d(TAG, "IF_GetBindTextureAsyncAllCompleted param: castType=" + castType);

        // 非同期テクスチャの生成完了判定
        MxeConst.MxeBindTextureAsyncStatus isCompleted = mMxeTexture.getBindTextureAsyncAllCompleted();

        // 戻り値の格納
        mxeCommandIO.getResultQueue().setIntValue(isCompleted.getValue());

        MyLog.d(TAG, "IF_GetBindTextureAsyncAllCompleted result: isCompleted=" + isCompleted);
        MyLog.d(TAG, "< IF_GetBindTextureAsyncAllCompleted");
    }

    /**
     * スクリーン情報取得
     */
    private void IF_GetScreenInformation(MxeInterface mxeInterface, MxeConst.MxeCommand command, MxeCommandIO mxeCommandIO) {
        MyLog.d(TAG, "> IF_GetScreenInformation");

        // Defaults stand until the block below fills them; orientation stays Portrait unless
        // rotation says otherwise.
        int width = 0;
        int height = 0;
        MxeConst.MxeScreenOrientation orientation = MxeConst.MxeScreenOrientation.Portrait;
        float scale = 0;
        int statusBarHeight = 0;
        {
            WindowManager wm = (WindowManager)mxeInterface.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay(); // 現在のディスプレイに関する情報を収めた Display クラス取得
            Point point = new Point();
            // getSize reports pixels for the current rotation, so width and height swap when the
            // device turns.
            disp.getSize(point);// Point クラスにディスプレイのサイズを格納
            width = point.x;
            height = point.y;

            // ディスプレイ方向
            switch( disp.getRotation() ) {
                // Rotations 0 and 180 map to Portrait, and 90 and 270 to Landscape; any other
                // value leaves the Portrait default.
                case Surface.ROTATION_0:
                case Surface.ROTATION_180: orientation = MxeConst.MxeScreenOrientation.Portrait;  break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270: orientation = MxeConst.MxeScreenOrientation.Landscape; break;
            }

            // スケール
            DisplayMetrics metrics = new DisplayMetrics();
            disp.getMetrics(metrics);
            // density converts dp to pixels; for example, 2.0 makes 48 dp span 96 px.
            scale = metrics.density;

            // ウィンドウ表示領域取得
            Rect rect = new Rect();
            Context context = mxeInterface.getContext();
            Window window = ((Activity)context).getWindow();
            View view = window.getDecorView();
            // The visible frame is in screen coordinates, so its top edge gives the status bar
            // height in pixels.
            view.getWindowVisibleDisplayFrame(rect);
            // The visible frame starts below the status bar.
            statusBarHeight = rect.top;

            // 戻り値の格納
            mxeCommandIO.getResultQueue().setIntValue(width);
            mxeCommandIO.getResultQueue().setIntValue(height);
            mxeCommandIO.getResultQueue().setIntValue(orientation.getValue());
            mxeCommandIO.getResultQueue().setFloatValue(scale);
            mxeCommandIO.getResultQueue().setIntValue(statusBarHeight);
        }

        MyLog.d(TAG, "IF_GetScreenInformation result: width=" + width + ", height=" + height + ", orientation=" + orientation +
                ", scale=" + scale + ", statusBarHeight=" + statusBarHeight);
        MyLog.d(TAG, "< IF_GetScreenInformation");
    }
}
