/*
 * Carries a single age value for an egg between a server JSON object keyed "Age", an Android
 * Parcel and the debug log. parseJSONObject and buildJSONObject are inverses over that one key.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EggGetStateEntity implements Parcelable
{
	private static final String TAG = EggGetStateEntity.class.getSimpleName();

	public int age;


	public EggGetStateEntity()
	{
		// nothing
	}


	// region Parcelable

	protected EggGetStateEntity(Parcel in)
	{
		this.age = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.age);
	}

	public static final Parcelable.Creator<EggGetStateEntity> CREATOR = new Parcelable.Creator<EggGetStateEntity>()
	{
		@Override
		public EggGetStateEntity createFromParcel(Parcel source)
		{
			return new EggGetStateEntity(source);
		}

		@Override
		public EggGetStateEntity[] newArray(int size)
		{
			return new EggGetStateEntity[size];
		}
	};

	// endregion Parcelable


	static public EggGetStateEntity parseJSONObject(JSONObject jsonObject)
	{
		// This is returned as null when "Age" is absent or is not an int, because getInt throws
		// and the catch only logs.
		EggGetStateEntity result = null;
		try
		{
			EggGetStateEntity entity = new EggGetStateEntity();

			entity.age = jsonObject.getInt("Age");

			result = entity;
		} catch (JSONException e)
		{
			MyLog.e(TAG, "error in parseJSONObject", e);
		}
		return result;
	}

	public JSONObject buildJSONObject() throws JSONException
	{
		// Unlike parseJSONObject, this method passes a JSONException on to the caller instead of
		// logging it.
		JSONObject result = new JSONObject();
		result.put("Age", age);
		return result;
	}

	public void printDebug()
	{
		MyLog.d(TAG, "---- EggGetStateEntity ----");
		MyLog.d(TAG, "age:" + age);
	}

}
