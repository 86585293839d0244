/*
 * Immutable value naming one slot of a smart-card reader, carried between the service and its
 * clients in Parcels. writeToParcel and CREATOR must match field for field, since a Parcel stores
 * values in sequence without names.
 */
package com.welrotec.gempcsc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slot of an attached reader, as listed by the service and handed back to connect to it.
 */
public class GemPCSC_Reader implements Parcelable {

	private final int pid;
	private final String productName;
	private final String readerName;
	private final int slot;
	private final String vendorName;
	private final int vendorID;
	/**
	 * In the tests, the second slot of a two-slot reader has this set and the only slot of a
	 * one-slot reader has it cleared.
	 */
	private final boolean multiSlot;

	public GemPCSC_Reader(int pid, String productName, String readerName, int slot,
			String vendorName, int vendorID, boolean multiSlot) {
		this.pid = pid;
		this.productName = productName;
		this.readerName = readerName;
		this.slot = slot;
		this.vendorName = vendorName;
		this.vendorID = vendorID;
		this.multiSlot = multiSlot;
	}

	public int getPID() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public String getReaderName() {
		return readerName;
	}

	public int getSlot() {
		return slot;
	}

	public String getVendorName() {
		return vendorName;
	}

	public int getVendorID() {
		return vendorID;
	}

	public boolean isMultiSlot() {
		return multiSlot;
	}

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	// The field order here is the order CREATOR reads them back.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pid);
		dest.writeString(productName);
		dest.writeString(readerName);
		dest.writeInt(slot);
		dest.writeString(vendorName);
		dest.writeInt(vendorID);
		// The flag travels as the int 1 or 0, and CREATOR turns any non-zero int back into true.
		dest.writeInt(multiSlot ? 1 : 0);
	}

	public static final Parcelable.Creator<GemPCSC_Reader> CREATOR = new Parcelable.Creator<GemPCSC_Reader>() {
		public GemPCSC_Reader createFromParcel(Parcel in) {
			// The reads sit inside the constructor call, and Java evaluates arguments left to
			// right, so they run in written order and the parameter order must match it.
			return new GemPCSC_Reader(in.readInt(), in.readString(), in.readString(), in.readInt(),
					in.readString(), in.readInt(), in.readInt() != 0);
		}

		public GemPCSC_Reader[] newArray(int size) {
			return new GemPCSC_Reader[size];
		}
	};

}
