/*
 * Holds the IDs produced by one lottery draw. parseJSONObject builds it from a server JSON string,
 * and it is passed between Android components as a Parcelable. The parse either fills both lists
 * or returns null. The Parcel constructor and writeToParcel move the same two lists in the same
 * order, and printDebug logs every ID.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ガチャを引いた結果保持するエンティティ
 *
 */
public class LotteryEntity implements Parcelable {
    private static final String TAG = LotteryEntity.class.getSimpleName();

    /**
     * Only parseJSONObject builds instances this way, so both lists start empty and are filled
     * there.
     */
    private LotteryEntity() {
    }

    /**
     * Reads the lists in the order writeToParcel wrote them; swapping the two reads would put the
     * decoration IDs into kurios.
     */
    protected LotteryEntity(Parcel in) {
        kurios = in.readArrayList(Integer.class.getClassLoader());
        decoitems = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(kurios);
        dest.writeList(decoitems);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LotteryEntity> CREATOR = new Parcelable.Creator<LotteryEntity>() {
        @Override
        public LotteryEntity createFromParcel(Parcel in) {
            return new LotteryEntity(in);
        }

        @Override
        public LotteryEntity[] newArray(int size) {
            return new LotteryEntity[size];
        }
    };

    /**
     * 引いたKurioID
     */
    public List<Integer> kurios = new ArrayList<>();
    /**
     * 引いたDecoItemID
     */
    public List<Integer> decoitems = new ArrayList<>();

    public static LotteryEntity parseJSONObject(String jsonStr) {

        LotteryEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new LotteryEntity();

            // Both arrays are required. A missing "Kurios" or "DecoItems" throws JSONException and
            // the whole result is null, so {"Kurios":[3,5]} alone yields null even though 3 and 5
            // were already read.
            JSONArray kurios = json.getJSONArray("Kurios");
            for (int i = 0; i < kurios.length(); i++) {
                entity.kurios.add((Integer) kurios.get(i));
            }
            JSONArray decoitems = json.getJSONArray("DecoItems");
            for (int i = 0; i < decoitems.length(); i++) {
                entity.decoitems.add((Integer) decoitems.get(i));
            }

        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- LotteryEntity ----");
        for (Integer kurioId : kurios) {
            MyLog.d(TAG, "kurioid:" + kurioId);
        }
        for (Integer decoItemId : decoitems) {
            MyLog.d(TAG, "decoitemid:" + decoItemId);
        }
    }

}
