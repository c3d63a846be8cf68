/*
 * One entry of GameDataEntity's "UserKurios" array, holding four int fields. Its JSON keys differ
 * from the field names: id is "KurioID", count is "ObtainCount", launchTime is
 * "ContentsLaunchTime" and obtainTime is "ObtainTime". The Parcel form carries the same four
 * values in declaration order.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 娯体取得状況
 */
public class KurioGetStateEntity implements Parcelable {
    private static final String TAG = KurioGetStateEntity.class.getSimpleName();

    // region Public Fields

    public int id; //娘キャラの種類。数字はgeneratorに準拠する
    public int count; //取得済み憑衣ムスメ数
    public int launchTime; //コンテンツ開始
    public int obtainTime; //取得日時unixTime

    // endregion

    // region Public Static Fields

    public static final Parcelable.Creator<KurioGetStateEntity> CREATOR
            = new Parcelable.Creator<KurioGetStateEntity>() {
        @Override
        public KurioGetStateEntity createFromParcel(Parcel source) {
            return new KurioGetStateEntity(source);
        }

        @Override
        public KurioGetStateEntity[] newArray(int size) {
            return new KurioGetStateEntity[size];
        }
    };

    // endregion

    // region Constructors

    public KurioGetStateEntity() {
    }

    /**
     * Reads id, count, launchTime and obtainTime in the same order writeToParcel writes them;
     * changing one method without the other shifts every value.
     */
    protected KurioGetStateEntity(Parcel in) {
        id = in.readInt();
        count = in.readInt();
        launchTime = in.readInt();
        obtainTime = in.readInt();
    }

    // endregion

    // region Public Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(count);
        dest.writeInt(launchTime);
        dest.writeInt(obtainTime);
    }

    /**
     * All four keys are required. If any is absent or cannot be coerced to an int, the error is
     * logged and the result is null, never a partly filled entity. GameDataEntity still adds that
     * null to its list.
     */
    public static KurioGetStateEntity parseJSONObject(JSONObject jsonObject) {
        KurioGetStateEntity entity;

        try {
            entity = new KurioGetStateEntity();

            entity.id = jsonObject.getInt("KurioID");
            entity.count = jsonObject.getInt("ObtainCount");
            entity.launchTime = jsonObject.getInt("ContentsLaunchTime");
            entity.obtainTime = jsonObject.getInt("ObtainTime");
        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            entity = null;
        }

        return entity;
    }

    /**
     * Writes the same keys parseJSONObject reads, so a round trip keeps every field. A
     * JSONException is passed to the caller, where GameDataEntity.buildJSONObject turns it into a
     * null result.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("KurioID", id);
        jsonObject.put("ObtainCount", count);
        jsonObject.put("ContentsLaunchTime", launchTime);
        jsonObject.put("ObtainTime", obtainTime);

        return jsonObject;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- KurioGetStateEntity ----");
        MyLog.d(TAG, "id:" + id);
        MyLog.d(TAG, "count:" + count);
        MyLog.d(TAG, "launchTime:" + launchTime);
        MyLog.d(TAG, "obtainTime:" + obtainTime);
    }

    // endregion
}
