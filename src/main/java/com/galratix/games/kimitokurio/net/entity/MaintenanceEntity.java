/*
 * Carries a maintenance notice's title, detail text and start and end times as strings.
 * parseJSONObject builds it from a JSON string, and it is passed between components as a
 * Parcelable. The parser reads all four keys together, so an instance it returns has every field
 * set, while a missing key makes it return null instead.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceEntity implements Parcelable {
    private static final String TAG = MaintenanceEntity.class.getSimpleName();

    /**
     * Field order here must match writeToParcel: title, detail, start, end. All four are strings,
     * so a mismatch would not fail but would silently swap values.
     */
    protected MaintenanceEntity(Parcel in) {
        title = in.readString();
        detail = in.readString();
        startDatetime = in.readString();
        endDatetime = in.readString();
    }

    private MaintenanceEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(startDatetime);
        dest.writeString(endDatetime);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MaintenanceEntity> CREATOR = new Parcelable.Creator<MaintenanceEntity>() {
        @Override
        public MaintenanceEntity createFromParcel(Parcel in) {
            return new MaintenanceEntity(in);
        }

        @Override
        public MaintenanceEntity[] newArray(int size) {
            return new MaintenanceEntity[size];
        }
    };

    public String title;
    public String detail;
    public String startDatetime;
    public String endDatetime;

    /**
     * Text that is not a JSON object also throws JSONException, so callers get null for both bad
     * syntax and missing keys and must check for it.
     */
    public static MaintenanceEntity parseJSONObject(String jsonStr) {
        MaintenanceEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new MaintenanceEntity();

            entity.title = json.getString("Title");
            entity.detail = json.getString("Detail");
            entity.startDatetime = json.getString("StartDatetime");
            entity.endDatetime = json.getString("EndDatetime");

        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- AuthEntity ----");
        MyLog.d(TAG, "Token:" + title);
        MyLog.d(TAG, "Detail:" + detail);
        MyLog.d(TAG, "StartDatetime:" + startDatetime);
        MyLog.d(TAG, "EndDatetime:" + endDatetime);
    }

}
