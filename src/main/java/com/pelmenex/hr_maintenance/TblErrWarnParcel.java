/*
 * Carries a TblErrWarn through an Android Parcel. writeToParcel writes the type, the entry count,
 * then each entry's fields in a fixed order, and CREATOR reads them back in that same order into a
 * new table. The constructor stores the table in a static field and the instance in static obj, so
 * all instances share the table passed last.
 */
package com.pelmenex.hr_maintenance;

import android.os.Parcel;
import android.os.Parcelable;

public class TblErrWarnParcel implements Parcelable {
	/**
	 * Static, so each constructor call replaces the table for every instance.
	 */
	private static TblErrWarn m_tblErrWarn;
	
	static TblErrWarnParcel obj;
	
	public static final Parcelable.Creator<TblErrWarnParcel> CREATOR = new Creator<TblErrWarnParcel>() {

		// Rebuild the table from the parcel, so it survives a restarted process.
		@Override
		public TblErrWarnParcel createFromParcel(Parcel in) {
			TblErrWarn tbl = new TblErrWarn((char) in.readInt());
			// Count comes first so the loop knows how many entries follow.
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				ErrWarn ew = new ErrWarn();
				ew.iCode = in.readInt();
				ew.strMsg = in.readString();
				ew.strCause = in.readString();
				ew.iNCheck = in.readInt();
				// Reads must match writeToParcel field for field; a field added to one side must
				// be added at the same position in the other.
				ew.straCheck = in.createStringArray();
				ew.iNRemedy = in.readInt();
				ew.straRemedy = in.createStringArray();
				ew.strHelpIdx = in.readString();
				ew.strHelpTitle = in.readString();
				tbl.m_arErrWarn.add(ew);
			}
			return new TblErrWarnParcel(tbl);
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
		// No file descriptors are written, so no special contents flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_tblErrWarn.m_cType);
		dest.writeInt(m_tblErrWarn.m_arErrWarn.size());
		for (ErrWarn ew : m_tblErrWarn.m_arErrWarn) {
			dest.writeInt(ew.iCode);
			dest.writeString(ew.strMsg);
			dest.writeString(ew.strCause);
			dest.writeInt(ew.iNCheck);
			dest.writeStringArray(ew.straCheck);
			dest.writeInt(ew.iNRemedy);
			dest.writeStringArray(ew.straRemedy);
			dest.writeString(ew.strHelpIdx);
			dest.writeString(ew.strHelpTitle);
		}
	}

}
