/*
 * Holds the user's display name, parsed from a JSON string by parseJSONObject and passed between
 * components as a Parcelable with that one field.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザ情報を保持するエンティティ
 *
 */
public class UserDataEntity implements Parcelable {
    private static final String TAG = UserDataEntity.class.getSimpleName();

    private UserDataEntity() {
    }

    /**
     * Only name is written to the Parcel, so any new field must be written in writeToParcel and
     * read here at the same position.
     */
    protected UserDataEntity(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserDataEntity> CREATOR = new Parcelable.Creator<UserDataEntity>() {
        @Override
        public UserDataEntity createFromParcel(Parcel in) {
            return new UserDataEntity(in);
        }

        @Override
        public UserDataEntity[] newArray(int size) {
            return new UserDataEntity[size];
        }
    };

    /**
     * ユーザネーム
     */
    public String name;

    public static UserDataEntity parseJSONObject(String jsonStr) {

        UserDataEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new UserDataEntity();

            // "UserName" must be present: {"UserName":"A"} gives name "A", while a missing key, or
            // text that is not a JSON object, returns null from the catch below.
            entity.name = json.getString("UserName");

        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- UserDataEntity ----");
        MyLog.d(TAG, "Name:" + name);
    }

}
