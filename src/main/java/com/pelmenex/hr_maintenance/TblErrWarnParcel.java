package com.pelmenex.hr_maintenance;

import android.os.Parcel;
import android.os.Parcelable;

public class TblErrWarnParcel implements Parcelable {
	private static TblErrWarn m_tblErrWarn;
	
	static TblErrWarnParcel obj;
	
	public static final Parcelable.Creator<TblErrWarnParcel> CREATOR = new Creator<TblErrWarnParcel>() {

		// Return the most recently constructed instance; nothing is read from the parcel.
		@Override
		public TblErrWarnParcel createFromParcel(Parcel in) {
			return obj;
		}

		@Override
		public TblErrWarnParcel[] newArray(int size) {
			return new TblErrWarnParcel[size];
		}
	};
	
	TblErrWarnParcel (TblErrWarn tblErrWarn) {
		m_tblErrWarn = tblErrWarn;
		
		obj = this;
	}
	
	TblErrWarn getTblErrWarn () {
		return m_tblErrWarn;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
