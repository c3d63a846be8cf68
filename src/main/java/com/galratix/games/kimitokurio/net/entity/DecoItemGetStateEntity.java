/*
 * Holds one decoration item's state (an id plus obtained, in-use and new flags) and moves it
 * between a server JSON object, an Android Parcel and the debug log. parseJSONObject and
 * buildJSONObject mirror each other on the same four keys, and each flag is stored as the integer
 * 1 or 0. The Parcel constructor reads the fields in exactly the order that writeToParcel writes
 * them.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DecoItemGetStateEntity implements Parcelable
{
	private static final String TAG = DecoItemGetStateEntity.class.getSimpleName();

	public int     id;
	public boolean isObtained;
	public boolean isUsing;
	public boolean isNew;


	public DecoItemGetStateEntity()
	{
		// nothing
	}


	// region Parcelable

	protected DecoItemGetStateEntity(Parcel in)
	{
		// The reads must follow writeToParcel's order: the id first, then the three flags as ints.
		// Swapping two reads would silently exchange their values.
		this.id = in.readInt();
		this.isObtained = in.readInt() != 0;
		this.isUsing = in.readInt() != 0;
		this.isNew = in.readInt() != 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.id);
		dest.writeInt(this.isObtained ? 1 : 0);
		dest.writeInt(this.isUsing ? 1 : 0);
		dest.writeInt(this.isNew ? 1 : 0);
	}

	public static final Parcelable.Creator<DecoItemGetStateEntity> CREATOR = new Parcelable.Creator<DecoItemGetStateEntity>()
	{
		@Override
		public DecoItemGetStateEntity createFromParcel(Parcel source)
		{
			return new DecoItemGetStateEntity(source);
		}

		@Override
		public DecoItemGetStateEntity[] newArray(int size)
		{
			return new DecoItemGetStateEntity[size];
		}
	};

	// endregion Parcelable


	static public DecoItemGetStateEntity parseJSONObject(JSONObject jsonObject)
	{
		// This stays null if any key is missing or is not an int, because getInt then throws and
		// the catch only logs. Callers must check the result for null.
		DecoItemGetStateEntity result = null;
		try
		{
			DecoItemGetStateEntity entity = new DecoItemGetStateEntity();

			entity.id = jsonObject.getInt("ID");
			// Only exactly 1 counts as true, so 0, 2 and -1 all become false.
			entity.isObtained = jsonObject.getInt("IsObtained") == 1 ? true : false;
			entity.isUsing = jsonObject.getInt("IsUsing") == 1 ? true : false;
			entity.isNew = jsonObject.getInt("IsNewFlag") == 1 ? true : false;

			result = entity;
		}
		catch (JSONException e)
		{
			MyLog.e(TAG, "error in parseJSONObject", e);
		}
		return result;
	}

	public JSONObject buildJSONObject() throws JSONException
	{
		JSONObject result = new JSONObject();
		result.put("ID", id);
		result.put("IsObtained", isObtained ? 1 : 0);
		result.put("IsUsing", isUsing ? 1 : 0);
		result.put("IsNewFlag", isNew ? 1 : 0);
		return result;
	}

	public void printDebug()
	{
		MyLog.d(TAG, "---- DecoItemGetStateEntity ----");
		MyLog.d(TAG, "id:" + id);
		MyLog.d(TAG, "isObtained:" + isObtained);
		MyLog.d(TAG, "isUsing:" + isUsing);
		MyLog.d(TAG, "isNew:" + isNew);
	}

}
