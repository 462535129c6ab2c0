/*
 * Adds an image address to a Column and makes it Parcelable, carrying only the column id, name and
 * image address.
 */
package com.galvovex.liaoshen.digital;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvovex.liaoshen.bean.Column;

/**
 * One page (column) of the digital newspaper; travels in Bundles between the digital views.
 */
public class DigitalColumn extends Column implements Parcelable {
	private String imageUrl = "";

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
		// Only these three values are written; anything else a DigitalColumn holds after
		// unparcelling keeps the default of a new instance.
		dest.writeInt(getColumnID());
		dest.writeString(getColumnName());
		dest.writeString(imageUrl);
	}

	public static final Parcelable.Creator<DigitalColumn> CREATOR = new Parcelable.Creator<DigitalColumn>() {
		public DigitalColumn createFromParcel(Parcel in) {
			DigitalColumn column = new DigitalColumn();
			// Reads in the order writeToParcel wrote: id, name, image address.
			column.setColumnID(in.readInt());
			column.setColumnName(in.readString());
			column.imageUrl = in.readString();
			return column;
		}

		public DigitalColumn[] newArray(int size) {
			return new DigitalColumn[size];
		}
	};
}
