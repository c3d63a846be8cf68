/*
 * Fetches master data on a worker thread and delivers APIClient's Response to the listener; null
 * is passed to APIClient, so any Bundle given to execute() is ignored and none is needed.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

/**
 * マスターデータ取得APIタスク
 *
 */
public class ReqGetMasterDataTask extends BaseAsyncTask<Bundle, Response> {

    /** コンストラクタ */
    public ReqGetMasterDataTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        return APIClient.requestGetMasterData(mContext, null);
    }
}
