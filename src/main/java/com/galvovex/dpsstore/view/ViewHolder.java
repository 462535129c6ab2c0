package com.galvovex.dpsstore.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.liaoshen.R;

/**
 * The views of one shelf cell (R.layout.wanda_entry_gridview_item), looked up once when asked for
 * the first time.
 */
public class ViewHolder {

	private View baseView;
	private ImageView imageView;
	private ImageView imageCover;
	private ProgressBar downloadProgressBar;
	private TextView downloadProgressValue;
	private ImageView deleteImage;
	private TextView publishDate;
	private TextView issueName;

	/**
	 * Nothing is looked up here. Each getter finds its view on the first call and keeps it.
	 */
	public ViewHolder(View baseView) {
		this.baseView = baseView;
	}

	/** The issue's cover picture. */
	public ImageView ImageView() {
		// A null result is not kept, so a missing view is looked up again on every call.
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.shelf_item_image);
		}
		return imageView;
	}

	/** The frame drawn over the cover; it shows the download state and takes the clicks. */
	public ImageView ImageCover() {
		if (imageCover == null) {
			imageCover = (ImageView) baseView.findViewById(R.id.shelf_item_cover);
		}
		return imageCover;
	}

	public ProgressBar DownloadProgressBar() {
		if (downloadProgressBar == null) {
			downloadProgressBar = (ProgressBar) baseView.findViewById(R.id.shelf_item_progress);
		}
		return downloadProgressBar;
	}

	/** The "N%" text. */
	public TextView DownloadprogressValue() {
		if (downloadProgressValue == null) {
			downloadProgressValue = (TextView) baseView.findViewById(R.id.shelf_item_progress_value);
		}
		return downloadProgressValue;
	}

	/** The delete mark shown in edit mode. */
	public ImageView DeleteImage() {
		if (deleteImage == null) {
			deleteImage = (ImageView) baseView.findViewById(R.id.shelf_item_delete);
		}
		return deleteImage;
	}

	public TextView PublishDate() {
		if (publishDate == null) {
			publishDate = (TextView) baseView.findViewById(R.id.shelf_item_date);
		}
		return publishDate;
	}

	public TextView Issuename() {
		if (issueName == null) {
			issueName = (TextView) baseView.findViewById(R.id.shelf_item_name);
		}
		return issueName;
	}
}
