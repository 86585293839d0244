/*
 * Parcelable pair of a slot status and an ATR, returned by the service's Status call. The ATR
 * array is stored and returned as-is, so a caller changing it changes this object. A null ATR
 * survives the Parcel, because writeByteArray marks null and createByteArray gives null back.
 */
package com.welrotec.gempcsc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reader's slot status with the ATR of the last card connected.
 */
public class GemPCSC_StatusInfo implements Parcelable {

	private final int slotStatus;
	private final byte[] atr;

	public GemPCSC_StatusInfo(int slotStatus, byte[] atr) {
		this.slotStatus = slotStatus;
		this.atr = atr;
	}

	public int getSlotStatus() {
		return slotStatus;
	}

	public byte[] getATR() {
		return atr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(slotStatus);
		dest.writeByteArray(atr);
	}

	public static final Parcelable.Creator<GemPCSC_StatusInfo> CREATOR = new Parcelable.Creator<GemPCSC_StatusInfo>() {
		public GemPCSC_StatusInfo createFromParcel(Parcel in) {
			return new GemPCSC_StatusInfo(in.readInt(), in.createByteArray());
		}

		public GemPCSC_StatusInfo[] newArray(int size) {
			return new GemPCSC_StatusInfo[size];
		}
	};

}
