/*
 * Runs the lottery request on a worker thread, forwarding the first execute() Bundle to APIClient
 * and delivering the Response to the listener; execute() requires at least one Bundle.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

/**
 * 抽選実行APIタスク
 *
 */
public class ReqExecuteLotteryTask extends BaseAsyncTask<Bundle, Response> {

    /** コンストラクタ */
    public ReqExecuteLotteryTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        return APIClient.requestExecuteLottery(mContext, params[0]);
    }
}
