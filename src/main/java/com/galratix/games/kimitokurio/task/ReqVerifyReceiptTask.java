/*
 * Sends the purchase receipt on a worker thread, passing the first execute() Bundle to APIClient
 * and delivering the Response to the listener; execute() requires at least one Bundle.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

/**
 * 購入成功通知APIタスク
 *
 */
public class ReqVerifyReceiptTask extends BaseAsyncTask<Bundle, Response> {

    /** コンストラクタ */
    public ReqVerifyReceiptTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        return APIClient.requestVerifyReceipt(mContext, params[0]);
    }
}
