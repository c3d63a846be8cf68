/*
 * Holds two unread counts, news and achievements, parsed from a JSON string and passed between
 * components as a Parcelable. parseJSONObject fills both ints or returns null. The Parcel
 * constructor reads them back in the order writeToParcel wrote them.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未読情報を保持するエンティティ
 *
 */
public class UnreadInfoEntity implements Parcelable {
    private static final String TAG = UnreadInfoEntity.class.getSimpleName();

    private UnreadInfoEntity() {
    }

    /**
     * Ints are read by position, news first and then achievement; reordering either side would
     * swap the counts with no error.
     */
    protected UnreadInfoEntity(Parcel in) {
        news = in.readInt();
        achievement = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(news);
        dest.writeInt(achievement);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UnreadInfoEntity> CREATOR = new Parcelable.Creator<UnreadInfoEntity>() {
        @Override
        public UnreadInfoEntity createFromParcel(Parcel in) {
            return new UnreadInfoEntity(in);
        }

        @Override
        public UnreadInfoEntity[] newArray(int size) {
            return new UnreadInfoEntity[size];
        }
    };

    /**
     * ニュース未読数
     */
    public int news;
    /**
     * 実績未読数
     */
    public int achievement;

    public static UnreadInfoEntity parseJSONObject(String jsonStr) {

        UnreadInfoEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new UnreadInfoEntity();

            // getInt throws JSONException when a key is missing. So
            // {"NewsCount":2,"AchievementCount":0} gives news 2 and achievement 0, while a missing
            // count gives null rather than a default of 0.
            entity.news = json.getInt("NewsCount");
            entity.achievement = json.getInt("AchievementCount");

        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- UnreadInfoEntity ----");
        MyLog.d(TAG, "news:" + news);
        MyLog.d(TAG, "achievement:" + achievement);
    }

}
