/*
 * Holds one article's id, title, abstract, image address and content address so it can be passed
 * through a Bundle as a Parcelable. writeToParcel and CREATOR must write and read the five fields
 * in the same order.
 */
package com.galvovex.liaoshen.digital;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article of a digital newspaper page; travels in Bundles between the digital views.
 */
public class Article implements Parcelable {
	private int fileId;
	/**
	 * Unset strings start empty; a null passed to a setter is parcelled as null and comes back
	 * null.
	 */
	private String title = "";
	private String attAbstract = "";
	private String imageUrl = "";
	private String contentUrl = "";

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAttAbstract() {
		return attAbstract;
	}

	public void setAttAbstract(String attAbstract) {
		this.attAbstract = attAbstract;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of one int and then four strings is the format CREATOR reads back, so a new
		// field must go at the same position in both.
		dest.writeInt(fileId);
		dest.writeString(title);
		dest.writeString(attAbstract);
		dest.writeString(imageUrl);
		dest.writeString(contentUrl);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			Article article = new Article();
			article.fileId = in.readInt();
			article.title = in.readString();
			article.attAbstract = in.readString();
			article.imageUrl = in.readString();
			article.contentUrl = in.readString();
			return article;
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
