/*
 * Holds four coloured point totals (green, yellow, red and special), each with a diff, plus a log
 * id. It moves them between an encrypted JSON string, an Android Parcel and the debug log. decrypt
 * hands the key and ciphertext to Crypto.decrypt and parses the resulting text, while encrypt
 * builds the JSON and passes its text with the key to Crypto.encrypt. The diff values are read
 * from JSON when present but never written back, so only the id and the four totals survive a trip
 * through encrypt and decrypt.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.Crypto;
import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EnePointEntity implements Parcelable
{
	private static final String TAG = EnePointEntity.class.getSimpleName();

	public String id;
	public int    greenPoint;
	public int    greenDiff;
	public int    yellowPoint;
	public int    yellowDiff;
	public int    redPoint;
	public int    redDiff;
	public int    specialPoint;
	public int    specialDiff;


	/**
	 * The constructor is private, so instances come only from parseJSONObject or the Parcel
	 * CREATOR.
	 */
	private EnePointEntity()
	{
		// nothing
	}


	// region Parcelable

	protected EnePointEntity(Parcel in)
	{
		// The order must match writeToParcel: the id string first, then each point followed by its
		// diff.
		this.id = in.readString();
		this.greenPoint = in.readInt();
		this.greenDiff = in.readInt();
		this.yellowPoint = in.readInt();
		this.yellowDiff = in.readInt();
		this.redPoint = in.readInt();
		this.redDiff = in.readInt();
		this.specialPoint = in.readInt();
		this.specialDiff = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeInt(greenPoint);
		dest.writeInt(greenDiff);
		dest.writeInt(yellowPoint);
		dest.writeInt(yellowDiff);
		dest.writeInt(redPoint);
		dest.writeInt(redDiff);
		dest.writeInt(specialPoint);
		dest.writeInt(specialDiff);
	}

	public static final Parcelable.Creator<EnePointEntity> CREATOR = new Parcelable.Creator<EnePointEntity>()
	{
		@Override
		public EnePointEntity createFromParcel(Parcel source)
		{
			return new EnePointEntity(source);
		}

		@Override
		public EnePointEntity[] newArray(int size)
		{
			return new EnePointEntity[size];
		}
	};

	// endregion Parcelable


	static public EnePointEntity parseJSONObject(String jsonString)
	{
		EnePointEntity result = null;
		try
		{
			// Text that is not a JSON object throws here, and the method returns null.
			JSONObject json = new JSONObject(jsonString);

			EnePointEntity entity = new EnePointEntity();
			entity.id = json.getString("EnePointLogID");
			entity.greenPoint = json.getInt("EnePointGreen");
			// The diff keys are optional and keep the default 0 when absent, but a missing point
			// key throws and yields null. For example, "EnePointGreen": 5 with no diff key gives
			// greenPoint 5 and greenDiff 0.
			if (json.has("EnePointGreenDiff")) entity.greenDiff = json.getInt("EnePointGreenDiff");

			entity.yellowPoint = json.getInt("EnePointYellow");
			if (json.has("EnePointYellowDiff")) entity.yellowDiff = json.getInt("EnePointYellowDiff");

			entity.redPoint = json.getInt("EnePointRed");
			if (json.has("EnePointRedDiff")) entity.redDiff = json.getInt("EnePointRedDiff");

			entity.specialPoint = json.getInt("EnePointSpecial");
			if (json.has("EnePointSpecialDiff")) entity.specialDiff = json.getInt("EnePointSpecialDiff");

			result = entity;
		}
		catch (JSONException e)
		{
			MyLog.e(TAG, "error in parseJSONObject", e);
		}
		return result;
	}

	static public EnePointEntity decrypt(String encryptKey, String encryptedString)
	{
		// Whatever text Crypto.decrypt returns goes straight to parseJSONObject, so decrypted text
		// that is not a valid JSON object ends in a null result.
		String decryptedString = Crypto.decrypt(encryptKey, encryptedString);

		return EnePointEntity.parseJSONObject(decryptedString);
	}

	public JSONObject buildJSONObject()
	{
		JSONObject result = null;
		try
		{
			result = new JSONObject();
			result.put("EnePointLogID", id);
			result.put("EnePointGreen", greenPoint);
			result.put("EnePointYellow", yellowPoint);
			result.put("EnePointRed", redPoint);
			result.put("EnePointSpecial", specialPoint);
		}
		catch (JSONException e)
		{
			MyLog.e(TAG, "error in buildJSONObject", e);
			result = null;
		}
		return result;
	}

	public String encrypt(String encryptKey)
	{
		JSONObject enepointJSON = buildJSONObject();

		// JSONを暗号化
		return Crypto.encrypt(encryptKey, enepointJSON.toString());
	}

	public void printDebug()
	{
		MyLog.d(TAG, "---- EnePointEntity ----");
		MyLog.d(TAG, "id:" + id);
		MyLog.d(TAG, "greenPoint:" + greenPoint);
		MyLog.d(TAG, "greenDiff:" + greenDiff);
		MyLog.d(TAG, "yellowPoint:" + yellowPoint);
		MyLog.d(TAG, "yellowDiff:" + yellowDiff);
		MyLog.d(TAG, "redPoint:" + redPoint);
		MyLog.d(TAG, "redDiff:" + redDiff);
		MyLog.d(TAG, "specialPoint:" + specialPoint);
		MyLog.d(TAG, "specialDiff:" + specialDiff);
	}
}
