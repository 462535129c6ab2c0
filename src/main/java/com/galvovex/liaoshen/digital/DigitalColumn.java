package com.galvovex.liaoshen.digital;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page (column) of the digital newspaper; travels in Bundles between the digital views.
 */
public class DigitalColumn implements Parcelable {
	private int columnID;
	private String columnName = "";
	private String imageUrl = "";

	public int getColumnID() {
		return columnID;
	}

	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(columnID);
		dest.writeString(columnName);
		dest.writeString(imageUrl);
	}

	public static final Parcelable.Creator<DigitalColumn> CREATOR = new Parcelable.Creator<DigitalColumn>() {
		public DigitalColumn createFromParcel(Parcel in) {
			DigitalColumn column = new DigitalColumn();
			column.columnID = in.readInt();
			column.columnName = in.readString();
			column.imageUrl = in.readString();
			return column;
		}

		public DigitalColumn[] newArray(int size) {
			return new DigitalColumn[size];
		}
	};
}
