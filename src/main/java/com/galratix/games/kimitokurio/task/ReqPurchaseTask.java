/*
 * Carries an MxeInterface and a PurchaseEntity for a purchase flow. The two-argument constructor
 * takes its Context from the MxeInterface, and the getters let a listener, which only receives the
 * task, read both values back.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseEntity;
import com.galratix.games.kimitokurio.util.MyLog;

/**
 * 課金時のAsyncTask
 *
 */
public class ReqPurchaseTask extends BaseAsyncTask<Bundle, Response> {

    private static final String TAG = ReqPurchaseTask.class.getSimpleName();

    /** MXEインターフェース */
    private MxeInterface mMxe;

    /** 購入情報保持 */
    private PurchaseEntity mEntity;

    /** コンストラクタ */
    public ReqPurchaseTask(Context context) {
        super(context);
    }

    /** MXEインターフェースゲッター */
    public MxeInterface getMxe() {
        return mMxe;
    }

    /** PurchaseEntityゲッター */
    public PurchaseEntity getEntity() {
        return mEntity;
    }

    /** コンストラクタ */
    public ReqPurchaseTask(MxeInterface mxe, PurchaseEntity result) {
        this(mxe.getContext());
        mMxe = mxe;
        mEntity = result;
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        MyLog.d(TAG, "purchase doInBackGround : " + params);
        return null;
    }
}
