/*
 * Binds a list of article maps to a ListView as seven row types: an optional header carousel of
 * top articles, plus news, activity, food, coupon, image-set and special rows, chosen from each
 * map's articleType. InitTopListIndex splits the dataList indices into header slots and plain-row
 * slots. getCount, getItemViewType and getView all read positions through that split, so it must
 * rerun whenever the list changes; the constructors and setData do this. getView creates or reuses
 * a row holder, builds image URLs from pubServer and the size and column query strings, loads them
 * through the shared ImageLoader, and installs click handlers. The handlers go to dealItemClick,
 * dealImageItemClick or dealAdItemClick, which first close an open side panel of myMoveView and
 * otherwise launch a video player, the article detail, the image viewer or the in-app web view.
 */
package com.galvovex.liaoshen.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dpsstore.HTTPUtils;
import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.activity.ImageViewActivity;
import com.galvovex.liaoshen.activity.InnerWebView;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReadStatusHelper;
import com.galvovex.liaoshen.digital.JsonUtils;
import com.galvovex.liaoshen.firstissue.HomeSideShowActivity;
import com.galvovex.liaoshen.firstissue.HomeSideShowView;
import com.galvovex.liaoshen.firstissue.SpecialActivity;
import com.galvovex.liaoshen.view.HeaderView;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 报纸新闻列表适配器
 * 
 * @ClassName: NewsAdapter
 * @Description: com.galvovex.liaoshen.adapter
 * 
 */
public class NewsAdapter extends ArrayAdapter<HashMap<String, String>> {
	private static final String TAG = "NewsAdapter";
	/**
	 * Static, so every adapter instance shares it. When it is true, a non-Wi-Fi connection
	 * (is2Gor3G) gets placeholders instead of image loads; when it is false, images load on any
	 * network.
	 */
	public static boolean isChecked;
	Context mContext;
	/**
	 * Holds the parent activity when the given one is embedded (getParent non-null), otherwise the
	 * given one. It starts activities and reaches the application, while mContext stays the given
	 * activity for inflating views and reading resources.
	 */
	Activity activity;

	/**
	 * Must cover every TYPE_ constant (0 to 6, so seven). ListView recycles rows per view type,
	 * and getItemViewType may only return values below this count.
	 */
	final int VIEW_COUNTER = 1 + 6;
	final int TYPE_HEADER = 0;
	final int TYPE_NEWS = 1;

	final int TYPE_ACTIVITY = 2;// 活动
	final int TYPE_FOOD = 3;// 美食
	final int TYPE_COUPON = 4;// 优惠
	final int TYPE_IMAGE_SET = 5;// 图集
	final int TYPE_SPECIAL = 6;// 专题

	private LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> dataList = null;

	// imageLoader 类
	private ImageLoader imageLoader;
	/**
	 * One listener instance is passed to every displayImage call this adapter makes.
	 */
	private ImageLoadingListener animateFirstListener;
	private String pubServer = null;
	private int thisParentColumnId = 0;
	private String thisParentColumnName = "";
	/**
	 * isFromVideo and isFromMaintain pick the news-row layout. Video is tested first, so if both
	 * are set the video layout wins.
	 */
	private boolean isFromVideo;
	private boolean isFromMaintain;
	/**
	 * Requested maximum number of header articles. InitTopListIndex overwrites it with the number
	 * actually found, and any value above zero adds one header row at position 0.
	 */
	private int topArticleNum;
	private int topNum;
	/**
	 * Maps each plain-row slot (list position minus the header row) to its dataList index, in list
	 * order.
	 */
	private List arrForIndex = new ArrayList();
	/**
	 * dataList indices shown in the header carousel, in list order.
	 */
	private List topArticleListIndex = new ArrayList();

	private ReaderApplication readApp = null;
	/**
	 * Completed in the constructor to "&size=" plus a size resource, "&resolution=" and the screen
	 * resolution. The top string serves header images, the list string serves row images.
	 */
	private String imageTopSize = "&size=";
	private String imageListSize = "&size=";
	/**
	 * Becomes "&columnId=" plus the constructor's column id. It is appended to every image URL and
	 * passed to the detail and image screens.
	 */
	private String columnId = "&columnId=";
	/**
	 * True when the active network is not Wi-Fi; set through getNetType when the adapter is built.
	 */
	private boolean is2Gor3G;
	/**
	 * Holds, as text, the dataList index of the one ended activity row that shows the end_line and
	 * end_assist views. It stays empty until the first ended activity is bound.
	 */
	private String endActivity = "";

	/**
	 * Size suffixes appended to the raw image path before the server prefix and query strings.
	 * Header images use Middle_TYPE_IMAGE and list rows use SMALL_TYPE_IMAGE.
	 */
	static final String BIG_TYPE_IMAGE = "&size=1";
	static final String Middle_TYPE_IMAGE = "&size=3";
	static final String SMALL_TYPE_IMAGE = "&size=2";
	private HomeSideShowView myMoveView;
	/**
	 * pagetitles and imageViews are rebuilt on every header bind and pushed to the HeaderView. The
	 * values present when the header is first created (null before the first bind) go to its
	 * constructor.
	 */
	public String[] pagetitles;
	public List<ImageView> imageViews;
	private String specialnodeid;
	public int currentID;
	/**
	 * Written by getItemViewType as a side effect; getView uses its own local of the same name.
	 */
	public int type;

	/**
	 * Fades an image in over 100 ms only the first time its URI finishes loading. The static list
	 * is shared by every adapter, so an image already shown anywhere in the process appears
	 * without animation on later rows.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Wrapped in a synchronized list, so each contains and add call locks it. It gains one
		 * entry per distinct URI that loads with a bitmap, and nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			// A null bitmap neither animates nor records the URI, so a later successful load of
			// the same URI still fades in.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (loadedImage != null && firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 100);
				displayedImages.add(imageUri);
			}
		}
	}

	/**
	 * Variant without a header: topArticleNum stays 0, so InitTopListIndex selects no top articles
	 * and every item becomes a plain row.
	 */
	@SuppressWarnings("unchecked")
	public NewsAdapter(Activity activity, ArrayList<HashMap<String, String>> d,
			int iParentId, String iParentName, int columnId) {
		super(activity, 0, d);
		this.activity = (activity.getParent() == null ? activity : activity
				.getParent());
		this.mContext = activity;
		inflater = LayoutInflater.from(mContext);
		this.dataList = d;

		HomeSideShowActivity.isMainView = false;

		// Appending turns the field from "&columnId=" into, for example, "&columnId=12" for column
		// id 12.
		this.columnId += columnId;
		readApp = (ReaderApplication) this.activity.getApplication();
		pubServer = readApp.pubServer;
		thisParentColumnId = iParentId;
		thisParentColumnName = iParentName;

		// Both size strings end up as "&size=<size resource>&resolution=<screenResolution>", using
		// the top-size and list-size resources respectively.
		imageTopSize += (mContext.getString(R.string.NewsListTopImageSize)
				+ "&resolution=" + readApp.screenResolution);
		imageListSize += (mContext.getString(R.string.NewsListImageSize)
				+ "&resolution=" + readApp.screenResolution);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		// denyNetworkDownloads is called on the ImageLoader singleton. Being offline at
		// construction therefore limits every user of that loader to cached or local images until
		// it is called again.
		imageLoader.denyNetworkDownloads(!HTTPUtils.isOnline(mContext));

		// Sampled once here; rows bound later keep this value even if the connection changes.
		is2Gor3G = getNetType(mContext);
		// Must run after dataList and topArticleNum are set, because it reads both.
		InitTopListIndex();

	}

	/**
	 * Variant with a header: topArticleNum is the most top articles to show. InitTopListIndex
	 * reduces it to the number of items that actually have an imageUrl.
	 */
	@SuppressWarnings("unchecked")
	public NewsAdapter(Activity activity, ArrayList<HashMap<String, String>> d,
			int iParentId, String iParentName, int topArticleNum, int columnId) {
		super(activity, 0, d);
		this.activity = (activity.getParent() == null ? activity : activity
				.getParent());
		this.mContext = activity;
		inflater = LayoutInflater.from(mContext);
		this.dataList = d;
		HomeSideShowActivity.isMainView = false;
		this.topArticleNum = topArticleNum;
		readApp = (ReaderApplication) this.activity.getApplication();
		pubServer = readApp.pubServer;
		thisParentColumnId = iParentId;
		thisParentColumnName = iParentName;
		this.columnId += columnId;

		imageTopSize += (mContext.getString(R.string.NewsListTopImageSize)
				+ "&resolution=" + readApp.screenResolution);
		imageListSize += (mContext.getString(R.string.NewsListImageSize)
				+ "&resolution=" + readApp.screenResolution);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		imageLoader.denyNetworkDownloads(!HTTPUtils.isOnline(mContext));

		is2Gor3G = getNetType(mContext);
		Log.i(TAG, "is2Gor3G===" + is2Gor3G);
		InitTopListIndex();
	}

	/**
	 * Must be called before any row is clicked: every deal* handler calls
	 * myMoveView.getNowState(), and special rows pass it in their launch bundle.
	 */
	public void setMyMoveView(HomeSideShowView myMoveView) {
		this.myMoveView = myMoveView;
	}

	/**
	 * Chooses the video layout for news rows. It only affects rows inflated afterwards, because
	 * recycled rows are reused by view type alone.
	 */
	public void setFromVideo(boolean b) {
		this.isFromVideo = b;
	}

	public void setFromMaintain(boolean b) {
		this.isFromMaintain = b;
	}

	/**
	 * Example with topArticleNum 2 and imageUrl present only at indices 1, 3 and 4 of six items:
	 * the header gets [1, 3], topArticleNum stays 2, and arrForIndex gets [0, 2, 4, 5].
	 */
	public void InitTopListIndex() {
		topArticleListIndex.clear();
		arrForIndex.clear();
		for (int j = 0; j < dataList.size(); j++) {

			String imageUrlTmp = dataList.get(j).get("imageUrl");

			if (null != imageUrlTmp && imageUrlTmp.length() > 0) {
				// The cap is checked before adding. With topArticleNum 0, the first item that has
				// an image ends the scan and nothing is selected.
				if (topArticleListIndex.size() == topArticleNum) {
					break;
				}
				topArticleListIndex.add(new Integer(j));

			}
		}

		// Overwrites the cap with the count found. setData reruns this method, so a later refresh
		// can select at most this many.
		topArticleNum = topArticleListIndex.size();

		// A set of the header indices lets the second pass test membership per item. Every other
		// index goes to arrForIndex, including items with images beyond the cap.
		Set st = new HashSet();
		Iterator itTop = topArticleListIndex.iterator();
		while (itTop.hasNext()) {
			Integer intvalue = (Integer) itTop.next();
			st.add(intvalue);
		}

		Iterator<HashMap<String, String>> it = dataList.iterator();

		int nIndex = 0;
		while (it.hasNext()) {
			it.next();
			if (!st.contains(nIndex)) {
				arrForIndex.add(new Integer(nIndex));
			}
			nIndex++;
		}

	}

	/**
	 * Returns the dataList index of the nIndex-th header article, or -1 when nIndex is past the
	 * selected ones.
	 */
	public int GetTopIndex(int nIndex) {
		if (topArticleListIndex.size() <= nIndex) {
			return -1;
		}

		return (Integer) topArticleListIndex.get(nIndex);
	}

	/**
	 * Returns the dataList index for plain-row slot nIndex, or -1 past the end. Callers pass
	 * position minus the header row, which is not negative for non-header rows.
	 */
	public int GetListIndex(int nIndex) {
		if (nIndex >= arrForIndex.size()) {
			return -1;
		}

		return (Integer) arrForIndex.get(nIndex);
	}

	/**
	 * Works in three passes. First it creates the row and its holder, or takes the holder from a
	 * recycled row's tag. Then it fills the holder from the mapped dataList entry, and finally it
	 * sets the list selector background. With a header present, position 3 reads arrForIndex slot
	 * 2.
	 */
	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCache viewCache = null;
		ViewCacheHeadLine viewCacheHeadLine = null;
		ActivityItemViewCache viewActivityItemCache = null;
		FoodViewCache footItemCache = null;
		CouponItemViewCache couponItemCache = null;
		ImageItemViewCache imageItemCache = null;
		SpecialItemViewCache specialItemCache = null;

		String imageUrl = "";
		// The recycling switch below casts the tag by this type, relying on ListView handing back
		// only views of the same type.
		int type = getItemViewType(position);

		// nCnt is 1 when the header row occupies position 0, which shifts every plain row down by
		// one slot.
		int nCnt = 0;
		if (topArticleNum > 0) {
			nCnt = 1;

		}

		// 加载convertView
		if (convertView == null || convertView.getTag() == null) {
			// A recycled view without a tag is treated as new, so a holder always exists before
			// binding.
			switch (type) {
			case TYPE_HEADER:
				// The HeaderView receives imageViews and pagetitles as they are at this moment;
				// fresh lists are pushed later through updateDataSet.
				convertView = new HeaderView(mContext, imageViews, pagetitles,
						dataList, thisParentColumnId, thisParentColumnName,
						columnId, topArticleNum, myMoveView);
				viewCacheHeadLine = new ViewCacheHeadLine();
				viewCacheHeadLine.headerView = (HeaderView) convertView;
				convertView.setTag(viewCacheHeadLine);
				break;
			case TYPE_NEWS:
				// The three news layouts share ViewCache but fill different fields. The video
				// layout leaves abstractView null and the maintain layout leaves timeView null,
				// which is why binding skips those views under the same flags.
				if (isFromVideo) {
					convertView = inflater.inflate(
							R.layout.video_listview_item, parent, false);

					viewCache = new ViewCache();
					viewCache.titleView = (TextView) convertView
							.findViewById(R.id.video_item_title);
					viewCache.imageView = (ImageView) convertView
							.findViewById(R.id.video_imageView);
					viewCache.timeView = (TextView) convertView
							.findViewById(R.id.video_time);

					convertView.setTag(viewCache);
					// Each branch breaks on its own, so control never falls into the TYPE_ACTIVITY
					// case.
					break;
				} else if (isFromMaintain) {
					convertView = inflater.inflate(
							R.layout.maintain_listview_item, parent, false);

					viewCache = new ViewCache();
					viewCache.titleView = (TextView) convertView
							.findViewById(R.id.fix_listview_title);
					viewCache.imageView = (ImageView) convertView
							.findViewById(R.id.fix_listview_image);
					viewCache.abstractView = (TextView) convertView
							.findViewById(R.id.fix_listview_fee);
					convertView.setTag(viewCache);
					break;
				} else {
					convertView = inflater.inflate(R.layout.newslistview_item,
							parent, false);

					viewCache = new ViewCache();
					viewCache.titleView = (TextView) convertView
							.findViewById(R.id.news_item_title);
					viewCache.abstractView = (TextView) convertView
							.findViewById(R.id.news_item_abstract);
					viewCache.imageView = (ImageView) convertView
							.findViewById(R.id.news_item_image);
					viewCache.timeView = (TextView) convertView
					.findViewById(R.id.time);

					convertView.setTag(viewCache);
					break;

				}

			case TYPE_ACTIVITY:
				convertView = inflater.inflate(R.layout.activitylist_item,
						parent, false);
				viewActivityItemCache = new ActivityItemViewCache();
				viewActivityItemCache.imageView_top = (ImageView) convertView
						.findViewById(R.id.imageView_top);
				viewActivityItemCache.news_item_title = (TextView) convertView
						.findViewById(R.id.news_item_title);
				viewActivityItemCache.activity_start_end_time = (TextView) convertView
						.findViewById(R.id.activity_start_end_time);
				viewActivityItemCache.end_line = (TextView) convertView
						.findViewById(R.id.end_line);
				viewActivityItemCache.end_assist = (TextView) convertView
						.findViewById(R.id.end_assist);
				viewActivityItemCache.activity_status = (TextView) convertView
						.findViewById(R.id.activity_status);
				convertView.setTag(viewActivityItemCache);
				break;
			case TYPE_FOOD:
				convertView = inflater.inflate(
						R.layout.store_newslistview_item, parent, false);

				footItemCache = new FoodViewCache();
				footItemCache.titleView = (TextView) convertView
						.findViewById(R.id.food_item_title);
				footItemCache.phoneView = (TextView) convertView
						.findViewById(R.id.food_item_phone);
				footItemCache.imageView = (ImageView) convertView
						.findViewById(R.id.food_item_image);
				footItemCache.addressView = (TextView) convertView
						.findViewById(R.id.food_item_address);
				convertView.setTag(footItemCache);
				break;
			case TYPE_COUPON:
				convertView = inflater.inflate(R.layout.store_couponlist_item,
						parent, false);
				couponItemCache = new CouponItemViewCache();
				couponItemCache.coupon_imageView = (ImageView) convertView
						.findViewById(R.id.coupon_imageView);
				couponItemCache.coupon_item_title = (TextView) convertView
						.findViewById(R.id.coupon_item_title);
				couponItemCache.coupon_start_end_time = (TextView) convertView
						.findViewById(R.id.coupon_start_end_time);
				convertView.setTag(couponItemCache);
				break;
			case TYPE_IMAGE_SET:
				convertView = inflater.inflate(R.layout.imagelistview_item,
						parent, false);
				imageItemCache = new ImageItemViewCache();
				imageItemCache.image_title = (TextView) convertView.findViewById(R.id.imagelist_tv);
				imageItemCache.imagelist_image1 = (ImageView) convertView.findViewById(R.id.iamgelist_iv1);
				imageItemCache.imagelist_image2 = (ImageView) convertView.findViewById(R.id.iamgelist_iv2);
				imageItemCache.imagelist_image3 = (ImageView) convertView.findViewById(R.id.iamgelist_iv3);
				convertView.setTag(imageItemCache);
				break;
			case TYPE_SPECIAL:
				convertView = inflater.inflate(R.layout.speciallistview_item,
						parent, false);
				specialItemCache = new SpecialItemViewCache();
				specialItemCache.specialTitleView = (TextView) convertView
						.findViewById(R.id.special_item_title);
				specialItemCache.specialAbstractView = (TextView) convertView
						.findViewById(R.id.special_item_abstract);
				specialItemCache.specialImageView = (ImageView) convertView
						.findViewById(R.id.special_item_image);
				specialItemCache.specialStatusView = (TextView) convertView
						.findViewById(R.id.special_stuts);

				convertView.setTag(specialItemCache);
				break;
			default:
				break;
			}
		} else {
			// 复用已有的convertView
			switch (type) {
			case TYPE_HEADER:
				viewCacheHeadLine = (ViewCacheHeadLine) convertView.getTag();
				break;
			case TYPE_NEWS:
				viewCache = (ViewCache) convertView.getTag();
				break;
			case TYPE_ACTIVITY:
				viewActivityItemCache = (ActivityItemViewCache) convertView.getTag();
				break;
			case TYPE_FOOD:
				footItemCache = (FoodViewCache) convertView.getTag();
				break;
			case TYPE_COUPON:
				couponItemCache = (CouponItemViewCache) convertView.getTag();
				break;
			case TYPE_IMAGE_SET:
				imageItemCache = (ImageItemViewCache) convertView.getTag();
				break;
			case TYPE_SPECIAL:
				specialItemCache = (SpecialItemViewCache) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// 设置内容
		switch (type) {
		case TYPE_HEADER:
			// A new list and array are built on every header bind, one ImageView per selected top
			// article, so pagetitles has exactly topArticleNum entries.
			imageViews = new ArrayList<ImageView>();
			pagetitles = new String[topArticleNum];
			for (int i = 0; i < topArticleNum; i++) {
				int realItemIndex = GetTopIndex(i);
				final int currentId = realItemIndex;
				final HashMap<String, String> data = dataList.get(realItemIndex);

				// 等比例缩放后的图片URL
				String imageName = MapUtils.getString(data, "imageUrl");
				// Header URL example: imageUrl "/p/a.jpg" becomes "/p/a.jpg&size=3". It gains
				// pubServer as a prefix because it contains no "http", then gets imageTopSize and
				// columnId appended. A path that already contains "http" is used as is.
				if (StringUtils.isBlank(imageName)) {
					imageUrl = null;
				} else {
					imageName = imageName + Middle_TYPE_IMAGE;
					if (imageName.indexOf("http") < 0) {
						imageUrl = pubServer + imageName;
					} else {
						imageUrl = imageName;
					}

					if (!StringUtils.isBlank(imageUrl)) {
						imageUrl = imageUrl + imageTopSize + columnId;
					}
				}
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				// With isChecked off the image always loads; with it on, a non-Wi-Fi connection
				// gets only the list_bg placeholder. A blank URL also gets the placeholder.
				if (isChecked == false) {
					Log.d("lcy", "NewsAdapter imageUrl == " + imageUrl);
					if (StringUtils.isBlank(imageUrl)) {
						imageView.setBackgroundResource(R.drawable.list_bg);
					} else {
						imageLoader.displayImage(imageUrl, imageView, null,
								animateFirstListener);
					}
				} else {

					if (is2Gor3G) {
						imageView.setBackgroundResource(R.drawable.list_bg);
					} else {
						if (StringUtils.isBlank(imageUrl)) {
							imageView.setBackgroundResource(R.drawable.list_bg);
						} else {
							imageLoader.displayImage(imageUrl, imageView, null,
									animateFirstListener);
						}
					}
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				String headerType = MapUtils.getString(data, "articleType");
				// Clicks are routed per item. articleType "61" opens the image viewer, and a
				// contentUrl containing "getArticleContent" opens the article detail with the
				// header image URL. Anything else goes to dealAdItemClick.
				if (headerType.equalsIgnoreCase("61")) {
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dealImageItemClick(null, null, data, currentId);
						}
					});
				} else {

					String contentUrl = MapUtils.getString(data, "contentUrl");
					if (contentUrl.contains("getArticleContent")) {
						// Copied into a final local because imageUrl is reassigned by later loop
						// iterations.
						final String url = imageUrl;
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dealItemClick(null, null, data, currentId, url);
							}
						});
					} else {
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dealAdItemClick(null, null, data, currentId);
							}
						});
					}
				}
				imageViews.add(imageView);
				pagetitles[i] = MapUtils.getString(dataList.get(realItemIndex),
						"title");
			}
			// Relies on the header tag having been set or recovered above for TYPE_HEADER.
			viewCacheHeadLine.headerView.updateDataSet(imageViews, pagetitles);
			break;
		case TYPE_NEWS:
			// currentID is the dataList index, not the list position, and it is what the detail
			// screen receives.
			final int currentID = GetListIndex(position - nCnt);
			final HashMap<String, String> thisMap = dataList.get(currentID);

			viewCache.titleView.setText(MapUtils.getString(thisMap, "title"));
			if (isFromMaintain) {
				// Maintain rows alternate backgrounds by dataList index parity: index 4 gets
				// white, index 5 gets fix_item.
				switch (currentID % 2) {
				case 0:
					convertView.setBackgroundColor(mContext.getResources()
							.getColor(R.color.white));
					break;
				case 1:
					convertView.setBackgroundColor(mContext.getResources()
							.getColor(R.color.fix_item));
					break;
				default:
					break;
				}
			} else {
				// Row image URL: append SMALL_TYPE_IMAGE, prefix pubServer when there is no
				// "http", then append imageListSize and columnId. The default drawable is set
				// first, so a recycled row shows it rather than its previous picture while the new
				// one loads. A blank imageUrl hides the image view.
				String imageName = MapUtils.getString(thisMap, "imageUrl");
				if (!StringUtils.isBlank(imageName)) {
					imageName = imageName + SMALL_TYPE_IMAGE;
					viewCache.imageView.setVisibility(View.VISIBLE);

					if (isChecked == false) {
						if (imageName.indexOf("http") < 0) {
							imageUrl = pubServer + imageName;
						} else {
							imageUrl = imageName;
						}
						viewCache.imageView
								.setImageResource(R.drawable.list_image_default);

						if (!StringUtils.isBlank(imageUrl)) {
							imageUrl = imageUrl + imageListSize + columnId;

							Log.d("lcy", "NewsAdapter imageUrl == " + imageUrl);
							imageLoader.displayImage(imageUrl,
									viewCache.imageView, null,
									animateFirstListener);
						}
					} else {

						if (is2Gor3G) {
							viewCache.imageView
									.setImageResource(R.drawable.list_image_default);
						} else {
							if (imageName.indexOf("http") < 0) {
								imageUrl = pubServer + imageName;
							} else {
								imageUrl = imageName;
							}
							viewCache.imageView
									.setImageResource(R.drawable.list_image_default);

							if (!StringUtils.isBlank(imageUrl)) {
								imageUrl = imageUrl + imageListSize + columnId;

								Log.d("lcy", "NewsAdapter imageUrl == "
										+ imageUrl);
								imageLoader.displayImage(imageUrl,
										viewCache.imageView, null,
										animateFirstListener);
							}

						}

					}

				} else {
					viewCache.imageView.setVisibility(View.GONE);
				}

			}
			// Skipped for the video layout, whose abstractView is null. Unless the
			// show_news_item_abstract resource reads "false", the abstract view is set GONE but
			// still gets attAbstract, or the title when attAbstract is blank. The catch absorbs
			// any failure, such as a missing resource.
			if (!isFromVideo) {
				try {
					String isNewsIntro = mContext
							.getString(R.string.show_news_item_abstract);
					if (!"false".equals(isNewsIntro)) {
						viewCache.abstractView.setVisibility(View.GONE);
						String attAbstract = MapUtils.getString(thisMap,
								"attAbstract");
						if (!StringUtils.isBlank(attAbstract)) {
							viewCache.abstractView.setText(attAbstract);
						} else {
							viewCache.abstractView.setText(MapUtils.getString(
									thisMap, "title"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Skipped for the maintain layout, whose timeView is null.
			if (!isFromMaintain) {
				String str = MapUtils.getString(thisMap, "publishtime");
				// publishtime must be longer than 16 characters. Characters 5–9 and 11–15 are
				// shown, which for a year-month-day hour:minute:second layout gives the month-day
				// and hour:minute.
				if (str != null && str.length() > 16) {
					String date = str.substring(5,10);
					String time = str.substring(11,16);
					viewCache.timeView.setText(date+" "+time);
				}

				if (!isFromVideo) {

					viewCache.timeView.setVisibility(View.VISIBLE);
				}
			}
			// Captured as finals for the click handler; dealItemClick receives them but does not
			// read them.
			final TextView titleView = (viewCache == null ? null
					: viewCache.titleView);

			final TextView abstractView = (viewCache == null ? null
					: viewCache.abstractView);

			// Final copy of the last URL built for this row, or "" when no image URL was built,
			// for example with no imageUrl or on a non-Wi-Fi connection with isChecked on.
			final String url = imageUrl;

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dealItemClick(titleView, abstractView, thisMap, currentID,
							url);
				}
			});

			// 是否标示已阅读新闻为灰色
			if (ReadStatusHelper.isReadStatusMarked(mContext)) {
				// fileId is read as an integer to look up read state. Read rows colour title and
				// abstract with the same shade, and unread rows use the normal colours, with the
				// maintain layout using its own abstract colour. The null checks cover the video
				// layout's missing abstract view.
				if (ReadStatusHelper.isRead(activity, mContext, MapUtils
						.getInteger(thisMap, "fileId"))) {
					if (viewCache.titleView != null) {
						viewCache.titleView.setTextColor(Color
								.parseColor("#a7a7a7"));
					}
					if (viewCache.abstractView != null) {
						viewCache.abstractView.setTextColor(Color
								.parseColor("#a7a7a7"));
					}
				} else {
					if (viewCache.titleView != null) {
						viewCache.titleView.setTextColor(Color
								.parseColor("#29516b"));
					}
					if (isFromMaintain) {
						if (viewCache.abstractView != null) {
							viewCache.abstractView.setTextColor(Color
									.parseColor("#3D7FBE"));
						}
					} else {
						if (viewCache.abstractView != null) {
							viewCache.abstractView.setTextColor(Color
									.parseColor("#8A8D94"));
						}
					}
				}
			}
			break;
		case TYPE_ACTIVITY:

			// Activity rows reuse the small-image URL scheme. On a non-Wi-Fi connection with
			// isChecked on, only the default_grid background is set and nothing loads.
			final int currentID2 = GetListIndex(position - nCnt);
			final HashMap<String, String> thisMap2 = dataList.get(currentID2);
			viewActivityItemCache.news_item_title.setText(MapUtils.getString(
					thisMap2, "title"));
			String imageName = MapUtils.getString(thisMap2, "imageUrl");
			if (!StringUtils.isBlank(imageName)) {
				imageName = imageName + SMALL_TYPE_IMAGE;
				viewActivityItemCache.imageView_top.setVisibility(View.VISIBLE);

				if (isChecked == false) {
					if (imageName.indexOf("http") < 0) {
						imageUrl = pubServer + imageName;
					} else {
						imageUrl = imageName;
					}

					if (!StringUtils.isBlank(imageUrl)) {
						imageUrl = imageUrl + imageListSize + columnId;
						imageLoader.displayImage(imageUrl,
								viewActivityItemCache.imageView_top, null,
								animateFirstListener);
					}
				} else {

					if (is2Gor3G) {
						viewActivityItemCache.imageView_top
								.setBackgroundResource(R.drawable.default_grid);
					} else {
						if (imageName.indexOf("http") < 0) {
							imageUrl = pubServer + imageName;
						} else {
							imageUrl = imageName;
						}
						if (!StringUtils.isBlank(imageUrl)) {
							imageUrl = imageUrl + imageListSize + columnId;
							imageLoader.displayImage(imageUrl,
									viewActivityItemCache.imageView_top, null,
									animateFirstListener);
						}
					}
				}
			} else {
				viewActivityItemCache.imageView_top.setVisibility(View.GONE);
			}

			// The first and last characters are stripped before parsing, so "[{...}]" parses as
			// "{...}". On any failure jo stays null, the following getString throws and is caught,
			// and both times stay null.
			String extproperty = MapUtils.getString(thisMap2, "extproperty");
			JSONObject jo = null;
			String endTime = null;
			String stratTime = null;
			try {
				extproperty = extproperty.substring(1, extproperty.length() - 1);
				jo = new JSONObject(extproperty);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				endTime = jo.getString("endTime");
				stratTime = jo.getString("stratTime");
			} catch (Exception e) {
				e.printStackTrace();
			}

			viewActivityItemCache.activity_start_end_time.setText("活动时间:"
					+ stratTime);
			viewActivityItemCache.activity_start_end_time
					.setTextColor(this.activity.getResources().getColor(
							R.color.activity_start_end_time));

			Date date = new Date();
			// The end time is parsed with yyyy-MM-dd HH:mm in the device's default time zone and
			// compared with the current time. Parsing reads from the start of the string, so
			// trailing seconds are ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String strStatus = "";
			Date endDate = null;

			try {
				endDate = sdf.parse(endTime);

			} catch (Exception e) {

			}

			// The divider views are hidden first, so a recycled row does not keep them; only the
			// chosen ended row turns them back on.
			viewActivityItemCache.end_line.setVisibility(View.GONE);
			viewActivityItemCache.end_assist.setVisibility(View.GONE);

			// An end time that is missing or does not parse counts as ended.
			if (endDate != null && endDate.after(date)) {

				strStatus = "进行中";
				viewActivityItemCache.activity_status
						.setBackgroundColor(this.activity.getResources()
								.getColor(R.color.activity_status_background));

			} else {

				strStatus = "已结束";
				viewActivityItemCache.activity_status
						.setBackgroundColor(Color.GRAY);

				// Only one ended row shows end_line and end_assist. The first ended activity bound
				// claims endActivity with its dataList index, and after that only the same index
				// matches. Example: if index 7 binds first as ended, a later ended index 9 shows
				// no divider, while index 7 shows it again whenever rebound.
				String dataIndex = "" + currentID2;
				if ("".equals(endActivity) || dataIndex.equals(endActivity)) {

					viewActivityItemCache.end_line.setVisibility(View.VISIBLE);
					viewActivityItemCache.end_assist
							.setVisibility(View.VISIBLE);
					endActivity = dataIndex;

				}

			}

			viewActivityItemCache.activity_status.setText(strStatus);
			final String url2 = imageUrl;

			// A contentUrl containing "getArticleContent" opens the article detail; anything else
			// goes to dealAdItemClick for a video or the in-app web view.
			String contentUrl = MapUtils.getString(thisMap2, "contentUrl");
			if (contentUrl.contains("getArticleContent")) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dealItemClick(null, null, thisMap2, currentID2, url2);
					}
				});
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dealAdItemClick(null, null, thisMap2, currentID2);
					}
				});
			}
			// 是否标示已阅读新闻为灰色
			if (ReadStatusHelper.isReadStatusMarked(mContext)) {
				if (ReadStatusHelper.isRead(activity, mContext, MapUtils
						.getInteger(thisMap2, "fileId"))) {
					if (viewActivityItemCache.news_item_title != null) {
						viewActivityItemCache.news_item_title
								.setTextColor(Color.parseColor("#a7a7a7"));
					}
					if (viewActivityItemCache.activity_start_end_time != null) {
						viewActivityItemCache.activity_start_end_time
								.setTextColor(Color.parseColor("#a7a7a7"));
					}
				} else {
					if (viewActivityItemCache.news_item_title != null) {
						viewActivityItemCache.news_item_title
								.setTextColor(Color.parseColor("#414347"));
					}
					if (viewActivityItemCache.activity_start_end_time != null) {
						viewActivityItemCache.activity_start_end_time
								.setTextColor(Color.parseColor("#8A8D94"));
					}
				}
			}

			break;
		case TYPE_FOOD:
			// Food rows show title, image, phone and address.
			final int currentID3 = GetListIndex(position - nCnt);
			final HashMap<String, String> thisMap3 = dataList.get(currentID3);
			footItemCache.titleView.setText(MapUtils.getString(thisMap3,
					"title"));
			String imageName2 = MapUtils.getString(thisMap3, "imageUrl");
			if (!StringUtils.isBlank(imageName2)) {
				imageName2 = imageName2 + SMALL_TYPE_IMAGE;
				footItemCache.imageView.setVisibility(View.VISIBLE);

				if (isChecked == false) {
					if (imageName2.indexOf("http") < 0) {
						imageUrl = pubServer + imageName2;
					} else {
						imageUrl = imageName2;
					}
					footItemCache.imageView
							.setImageResource(R.drawable.list_image_default);

					if (!StringUtils.isBlank(imageUrl)) {
						imageUrl = imageUrl + imageListSize + columnId;
						Log.d("lcy", "NewsAdapter imageUrl == " + imageUrl);
						imageLoader.displayImage(imageUrl,
								footItemCache.imageView, null,
								animateFirstListener);
					}
				} else {

					if (is2Gor3G) {
						footItemCache.imageView
								.setImageResource(R.drawable.list_image_default);
					} else {
						if (imageName2.indexOf("http") < 0) {
							imageUrl = pubServer + imageName2;
						} else {
							imageUrl = imageName2;
						}
						if (!StringUtils.isBlank(imageUrl)) {
							imageUrl = imageUrl + imageListSize + columnId;
							Log.d("lcy", "NewsAdapter imageUrl == " + imageUrl);
							imageLoader.displayImage(imageUrl,
									footItemCache.imageView, null,
									animateFirstListener);
						}

					}
				}

			} else {
				// Without an image, the pending load for this view is cancelled and its drawable
				// cleared, so a load started for a previous row does not land here; only the
				// placeholder background remains.
				footItemCache.imageView
						.setBackgroundResource(R.drawable.list_image_default);
				imageLoader.cancelDisplayTask(footItemCache.imageView);
				footItemCache.imageView.setImageDrawable(null);
			}

			// The phone line is always made visible and prefixed with a label, whatever the phone
			// value.
			footItemCache.phoneView.setVisibility(View.VISIBLE);
			footItemCache.phoneView.setText("电话："
					+ MapUtils.getString(thisMap3, "phone"));
			String str = MapUtils.getString(thisMap3, "address");
			if (str != null) {
				footItemCache.addressView.setText("地址：" + str);
			}
			final TextView titleView2 = (footItemCache == null ? null
					: footItemCache.titleView);
			final TextView phonetView = (footItemCache == null ? null
					: footItemCache.phoneView);
			final TextView addressVie = (footItemCache == null ? null
					: footItemCache.addressView);

			final String url3 = imageUrl;
			// Food rows always go to dealItemClick, passing the phone view in the abstract slot.
			// That method does not read either view.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dealItemClick(titleView2, phonetView, thisMap3,
							currentID3, url3);
				}
			});
			// 是否标示已阅读新闻为灰色
			if (ReadStatusHelper.isReadStatusMarked(mContext)) {
				if (ReadStatusHelper.isRead(activity, mContext, MapUtils
						.getInteger(thisMap3, "fileId"))) {
					if (footItemCache.titleView != null) {
						footItemCache.titleView.setTextColor(Color
								.parseColor("#a7a7a7"));
					}
					if (footItemCache.phoneView != null) {
						footItemCache.phoneView.setTextColor(Color
								.parseColor("#a7a7a7"));
					}
					if (footItemCache.addressView != null) {
						footItemCache.addressView.setTextColor(Color
								.parseColor("#a7a7a7"));
					}
				} else {
					if (footItemCache.titleView != null) {
						footItemCache.titleView.setTextColor(Color
								.parseColor("#414347"));
					}
					if (footItemCache.phoneView != null) {
						footItemCache.phoneView.setTextColor(Color
								.parseColor("#8A8D94"));
					}
					if (footItemCache.addressView != null) {
						footItemCache.addressView.setTextColor(Color
								.parseColor("#8A8D94"));
					}
				}
			}

			break;
		case TYPE_COUPON:
			final int currentID4 = GetListIndex(position - nCnt);
			// Coupon rows show attAbstract in the start/end time view rather than parsing times.
			final HashMap<String, String> thisMap4 = dataList.get(currentID4);
			couponItemCache.coupon_item_title.setText(MapUtils.getString(
					thisMap4, "title"));
			String imageName3 = MapUtils.getString(thisMap4, "imageUrl");
			if (!StringUtils.isBlank(imageName3)) {
				imageName3 = imageName3 + SMALL_TYPE_IMAGE;
				couponItemCache.coupon_imageView.setVisibility(View.VISIBLE);
				if (isChecked == false) {
					if (imageName3.indexOf("http") < 0) {
						imageUrl = pubServer + imageName3;
					} else {
						imageUrl = imageName3;
					}

					if (!StringUtils.isBlank(imageUrl)) {
						imageUrl = imageUrl + imageListSize + columnId;
						imageLoader.displayImage(imageUrl,
								couponItemCache.coupon_imageView, null,
								animateFirstListener);
					}
				} else {

					if (is2Gor3G) {
						couponItemCache.coupon_imageView
								.setBackgroundResource(R.drawable.default_grid);
					} else {
						if (imageName3.indexOf("http") < 0) {
							imageUrl = pubServer + imageName3;
						} else {
							imageUrl = imageName3;
						}
						if (!StringUtils.isBlank(imageUrl)) {
							imageUrl = imageUrl + imageListSize + columnId;
							imageLoader.displayImage(imageUrl,
									couponItemCache.coupon_imageView, null,
									animateFirstListener);
						}
					}
				}
			} else {
				couponItemCache.coupon_imageView.setVisibility(View.GONE);
			}
			couponItemCache.coupon_start_end_time.setText(MapUtils.getString(
					thisMap4, "attAbstract"));
			String contentUrl2 = MapUtils.getString(thisMap4, "contentUrl");
			String headerType2 = MapUtils.getString(thisMap4, "articleType");
			final String url1 = imageUrl;
			// articleType "66" opens the image viewer. Otherwise contentUrl decides between the
			// article detail and dealAdItemClick, as for the header.
			if (headerType2.equalsIgnoreCase("66")) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dealImageItemClick(null, null, thisMap4, currentID4);
					}
				});
			} else if (contentUrl2.contains("getArticleContent")) {

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dealItemClick(null, null, thisMap4, currentID4, url1);
					}
				});
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dealAdItemClick(null, null, thisMap4, currentID4);
					}
				});
			}
			// 是否标示已阅读新闻为灰色
			if (ReadStatusHelper.isReadStatusMarked(mContext)) {
				if (ReadStatusHelper.isRead(activity, mContext, MapUtils
						.getInteger(thisMap4, "fileId"))) {
					if (couponItemCache.coupon_item_title != null) {
						couponItemCache.coupon_item_title.setTextColor(Color
								.parseColor("#a7a7a7"));
					}
					if (couponItemCache.coupon_start_end_time != null) {
						couponItemCache.coupon_start_end_time
								.setTextColor(Color.parseColor("#a7a7a7"));
					}
				} else {
					if (couponItemCache.coupon_item_title != null) {
						couponItemCache.coupon_item_title.setTextColor(Color
								.parseColor("#414347"));
					}
					if (couponItemCache.coupon_start_end_time != null) {
						couponItemCache.coupon_start_end_time
								.setTextColor(Color.parseColor("#8A8D94"));
					}
				}
			}

			break;
		case TYPE_IMAGE_SET:
			// Image-set rows show a title and up to three photos taken from threePhotosUrl, not
			// from imageUrl.
			final int currentID6 = GetListIndex(position - nCnt);
			final HashMap<String, String> thisMap6 = dataList.get(currentID6);
			imageItemCache.image_title.setText(MapUtils.getString(thisMap6,"title"));
			
			ArrayList<String> imageUrls = new ArrayList<String>();
			ArrayList<ImageView> imageN = new ArrayList<ImageView>();
			imageN.add(imageItemCache.imagelist_image1);
			imageN.add(imageItemCache.imagelist_image2);
			imageN.add(imageItemCache.imagelist_image3);
			
			// Example: ["a\/1.jpg","a\/2.jpg"] keeps the text between the first "[" and the last
			// "]" and splits it on commas. Each piece keeps the text between its outer quotes,
			// "\/" becomes "/", and "&size=2" is appended, giving a/1.jpg&size=2 and
			// a/2.jpg&size=2. A missing value makes the slicing throw, imageTemp stays empty and
			// no URLs result.
			String images = MapUtils.getString(thisMap6, "threePhotosUrl");
			String imageTemp = "";
			try {
				imageTemp = (images.substring(images.indexOf("[") + 1,
						images.lastIndexOf("]")));

				Log.i(TAG, "imageTemp===" + imageTemp);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String imageName6 = MapUtils.getString(thisMap6, "imageUrl");
			
			
			// A piece without both quote marks is dropped, so an empty list string adds no URL.
			String[] is = imageTemp.split(",");
			for (String imagename : is) {
				int a = imagename.indexOf("\"");
				int b = imagename.lastIndexOf("\"");
				if (-1 != a && -1 != b) {
					imagename = imagename.substring(
							imagename.indexOf("\"") + 1,
							imagename.lastIndexOf("\""));
					imagename = imagename.replaceAll("\\\\/", "/");
					imagename = imagename + SMALL_TYPE_IMAGE;
					imageUrls.add(imagename);
				}
				
			}
			// All three views are reset before loading, so a recycled row shows placeholders where
			// this item has fewer photos.
			for (ImageView imageView : imageN) {
				imageLoader.cancelDisplayTask(imageView);
				imageView.setImageResource(R.drawable.list_image_default);
			}
			if (null != imageUrls && imageUrls.size() > 0) {
				for (int i = 0; i < imageUrls.size(); i++) {
					if (isChecked == false) {
						
						String imageUrl6 = imageUrls.get(i);
						
						if(!imageUrl6.equals("")){
							// Whether pubServer is prefixed is decided once, by the item's
							// imageUrl field containing "http", and that choice applies to every
							// photo path.
							if (imageName6.indexOf("http") < 0) {
								imageUrl6 = pubServer + imageUrl6;
							}
							imageUrl6 = imageUrl6 + imageListSize + columnId;
							imageLoader.displayImage(imageUrl6,imageN.get(i), null,animateFirstListener);
						}else{
							imageN.get(i).setImageResource(R.drawable.list_image_default);
						}
					} else {
						if (is2Gor3G) {
							imageN.get(i).setImageResource(R.drawable.list_image_default);
						} else {
							imageUrl = imageUrls.get(i);
							if(!imageUrl.equals("")){
								if (imageName6.indexOf("http") < 0) {
									imageUrl = pubServer + imageUrl;
								}
								imageUrl = imageUrl + imageListSize + columnId;
								imageLoader.displayImage(imageUrl,imageN.get(i), null,animateFirstListener);
							}else{
								imageN.get(i).setImageResource(R.drawable.list_image_default);
							}
						}
					}
				}
			}
			
			
			String headerType = MapUtils.getString(thisMap6, "articleType");
			if (headerType.equalsIgnoreCase("61")) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dealImageItemClick(null, null, thisMap6, currentID6);
					}
				});
			}
		
			// Image-set rows change only the title colour for read state.
			if (ReadStatusHelper.isReadStatusMarked(mContext)) {
				if (ReadStatusHelper.isRead(activity, mContext, MapUtils.getInteger(thisMap6, "fileId"))) {
					if (imageItemCache.image_title != null) {
						imageItemCache.image_title.setTextColor(Color.parseColor("#a7a7a7"));
					}
				} else {
					if (imageItemCache.image_title != null) {
						imageItemCache.image_title.setTextColor(Color.parseColor("#414347"));
					}
				}
			}

			break;
		case TYPE_SPECIAL:

			// Special rows fall back to the title when attAbstract is blank, and their status
			// label is fixed text.
			final int currentID7 = GetListIndex(position - nCnt);
			final HashMap<String, String> thisMap7 = dataList.get(currentID7);
			specialItemCache.specialTitleView.setText(MapUtils.getString(
					thisMap7, "title"));
			String imageName7 = MapUtils.getString(thisMap7, "imageUrl");
			if (!StringUtils.isBlank(imageName7)) {
				imageName7 = imageName7 + SMALL_TYPE_IMAGE;
				specialItemCache.specialImageView.setVisibility(View.VISIBLE);
				if (isChecked == false) {
					if (imageName7.indexOf("http") < 0) {
						imageUrl = pubServer + imageName7;
					} else {
						imageUrl = imageName7;
					}

					if (!StringUtils.isBlank(imageUrl)) {
						imageUrl = imageUrl + imageListSize + columnId;
						imageLoader.displayImage(imageUrl,
								specialItemCache.specialImageView, null,
								animateFirstListener);
					}
				} else {

					if (is2Gor3G) {
						specialItemCache.specialImageView
								.setImageResource(R.drawable.list_image_default);
					} else {
						if (imageName7.indexOf("http") < 0) {
							imageUrl = pubServer + imageName7;
						} else {
							imageUrl = imageName7;
						}
						if (!StringUtils.isBlank(imageUrl)) {
							imageUrl = imageUrl + imageListSize + columnId;
							imageLoader.displayImage(imageUrl,
									specialItemCache.specialImageView, null,
									animateFirstListener);
						}
					}
				}
			} else {
				specialItemCache.specialImageView.setVisibility(View.GONE);
			}
			String absText = MapUtils.getString(thisMap7, "attAbstract");
			if (!StringUtils.isBlank(absText)) {
				specialItemCache.specialAbstractView.setText(absText);
			} else {
				specialItemCache.specialAbstractView.setText(MapUtils.getString(
						thisMap7, "title"));
			}
			specialItemCache.specialStatusView.setText("专题");
			MapUtils.getString(thisMap7, "contentUrl");
			// extproperty is parsed by JsonUtils.toHashMap; a blank value skips parsing and leaves
			// specialnodeid as it was.
			String ext = MapUtils.getString(thisMap7, "extproperty");
			HashMap<String, String> extMap = null;

			if (!StringUtils.isBlank(ext)) {
				extMap = JsonUtils.toHashMap(ext);
			}
			Log.i(TAG, "extproperty===" + extMap);
			if (extMap != null) {
				specialnodeid = MapUtils.getString(extMap, "specialnodeid");
			}
			// The click handler keeps this row's node id; the field holds the last bound row's.
			final String thisSpecialnodeid = specialnodeid;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Launches from the outer activity with the node id and the side view in the
					// bundle. This handler does not make the side-panel check the deal* methods
					// make.
					Intent intent = new Intent(NewsAdapter.this.activity,
							SpecialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("specialnodeid", thisSpecialnodeid);
					bundle.putParcelable("myMoveView", myMoveView);
					intent.putExtras(bundle);
					NewsAdapter.this.activity.startActivity(intent);

				}
			});

			// 是否标示已阅读新闻为灰色
			if (ReadStatusHelper.isReadStatusMarked(mContext)) {
				if (ReadStatusHelper.isRead(activity, mContext, MapUtils
						.getInteger(thisMap7, "fileId"))) {
					if (specialItemCache.specialTitleView != null) {
						specialItemCache.specialTitleView
								.setTextColor(Color.parseColor("#a7a7a7"));
					}
					if (specialItemCache.specialAbstractView != null) {
						specialItemCache.specialAbstractView
								.setTextColor(Color.parseColor("#a7a7a7"));
					}
				} else {
					if (specialItemCache.specialTitleView != null) {
						specialItemCache.specialTitleView
								.setTextColor(Color.parseColor("#414347"));
					}
					if (specialItemCache.specialAbstractView != null) {
						specialItemCache.specialAbstractView
								.setTextColor(Color.parseColor("#8A8D94"));
					}
				}
			}
			break;
		default:
			break;

		}

		// Set for every row type after binding, so the selector drawable is the row's final
		// background.
		convertView.setBackgroundResource(R.drawable.list_selector);
		return convertView;
	}

	/**
	 * Replaces the list reference and rebuilds the header and row index maps; it does not call
	 * notifyDataSetChanged. ArrayAdapter's own methods, such as add, still act on the list passed
	 * to the constructor.
	 */
	public void setData(ArrayList<HashMap<String, String>> d) {

		this.dataList = d;
		if (dataList != null) {
			InitTopListIndex();
		}
	}

	/**
	 * Empties the current list in place without rebuilding the indices. getCount then returns 0,
	 * so getView never reads the stale indices.
	 */
	public void setClear() {
		if (dataList != null)
			dataList.clear();
	}

	/**
	 * Counts plain items plus one header row when topArticleNum is above zero. Examples: 10 items
	 * with 3 top articles give 10 − 3 + 1 = 8, 10 items with none give 10, and an empty list gives
	 * 0. When every item is a top article, or dataList is null, it returns 1.
	 */
	@Override
	public int getCount() {
		int reCnt = 1;
		if (dataList != null && dataList.size() == 0)
			reCnt = 0;
		else if (topArticleNum == 0) {
			if (dataList != null && dataList.size() > topArticleNum) {
				reCnt = dataList.size() - topArticleNum;
			}

		} else {
			if (dataList != null && dataList.size() > topArticleNum) {
				reCnt = dataList.size() - topArticleNum + 1;
			}

		}

		return reCnt;
	}

	/**
	 * Position 0 is the header whenever topArticleNum is non-zero; other positions map through
	 * GetListIndex and take their type from articleType. "64" gives activity, "65" food, "66"
	 * coupon, "61" image set and "67" special; anything else, or a position past arrForIndex,
	 * gives news.
	 */
	@Override
	public int getItemViewType(int position) {
		if (topArticleNum != 0) {
			if (position == 0) {
				type = TYPE_HEADER;
				return type;
			}
		}

		int nCnt = 0;
		if (topArticleNum > 0) {
			nCnt = 1;
		}
		int currentID = GetListIndex(position - nCnt);
		Log.i(TAG, "position===" + position + ",nCnt===" + nCnt
				+ ",currentID===" + currentID);
		if (currentID == -1) {
			return TYPE_NEWS;
		}

		String headerType = MapUtils.getString(dataList.get(currentID),
				"articleType");
		if ("64".equals(headerType)) {
			type = TYPE_ACTIVITY;
		} else if ("65".equals(headerType)) {
			type = TYPE_FOOD;
		} else if ("66".equals(headerType)) {
			type = TYPE_COUPON;
		} else if ("61".equals(headerType)) {
			type = TYPE_IMAGE_SET;
		} else if ("67".equals(headerType)) {
			type = TYPE_SPECIAL;
		} else {
			type = TYPE_NEWS;
		}

		return type;
	}

	// 新闻布局的类型数量
	@Override
	public int getViewTypeCount() {
		return VIEW_COUNTER;
	}

	/**
	 * Indexes dataList by raw position, without the header and top-article remapping that getView
	 * applies.
	 */
	@Override
	public HashMap<String, String> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The two TextView parameters are not read. A non-empty videoUrl takes priority: with a
	 * network the video is offered to any player app under request code 0xca. Otherwise the detail
	 * screen opens under request code 0xc9.
	 */
	protected void dealItemClick(TextView titleView, TextView abstractView,
			final HashMap<String, String> thisMap,
			final int currentID, final String imageUrl) {

		int now_state = myMoveView.getNowState();

		// A LEFT or RIGHT side view state means a side panel is open. The first tap only slides
		// back to the main view, and nothing is opened.
		if (now_state == HomeSideShowView.LEFT || now_state == HomeSideShowView.RIGHT) {

			myMoveView.moveToMain(true);
			return;
		}
		Log.i(TAG, "点击了新闻");
		String videoUrl = MapUtils.getString(thisMap, "videoUrl");
		Log.i(TAG, "要播放的url====" + videoUrl);
		if (videoUrl != null && !videoUrl.equals("")) {

			Log.i(TAG, "此新闻稿件由视频信息，优先播放视频");
			boolean isnetWorkOk = InfoHelper.checkNetWork(mContext);
			if (isnetWorkOk) {
				Log.i(TAG, "开始播放视频了");
				Uri uri = Uri.parse(videoUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setType("video/*");
				intent.setDataAndType(uri, "video/*");
				try {
					activity.startActivityForResult(intent, 0xca);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(mContext, "该视频无法播放", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Log.i(TAG, "此新闻稿件中没有视频信息");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			Log.i(TAG, "点击查看新闻详情页");
			// currentID is the dataList index, not the list position, and totalCounter is the full
			// list size including header articles.
			bundle.putString("imageUrl", imageUrl);
			Log.i(TAG, "在新闻列表中查看某个新闻的imageUrl====" + imageUrl);
			bundle.putString("columnId", columnId);
			bundle.putInt("totalCounter", dataList.size());
			bundle.putInt("currentID", currentID);
			bundle.putInt("theNewsID", MapUtils.getInteger(thisMap, "fileId"));
			bundle.putInt("thisParentColumnId", thisParentColumnId);
			bundle.putString("thisParentColumnName", thisParentColumnName);
			intent.putExtras(bundle);
			intent.setClass(activity, DigitalNewsContentViewActivity.class);

			activity.startActivityForResult(intent, 0xc9);

		}
	}

	/**
	 * Opens ImageViewActivity after the same side-panel check. fileId goes in as a string here,
	 * whereas dealItemClick passes it as an int, and the parent column keys are named theParent…
	 * instead of thisParent….
	 */
	protected void dealImageItemClick(TextView titleView, TextView abstractView,
			final HashMap<String, String> thisMap,
			final int currentID) {
		int now_state = myMoveView.getNowState();
		if (now_state == HomeSideShowView.LEFT || now_state == HomeSideShowView.RIGHT) {
			myMoveView.moveToMain(true);
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		Log.i(TAG, "点击查看某一个图片");
		bundle.putString("shareUrl", MapUtils.getString(thisMap, "shareUrl"));
		bundle.putBoolean("isCollect", false);
		bundle.putString("fileId",  MapUtils.getString(thisMap, "fileId"));
		bundle.putString("columnId", columnId);
		bundle.putInt("theParentColumnId", thisParentColumnId);
		bundle.putString("theParentColumnName", thisParentColumnName);
		intent.putExtras(bundle);
		intent.setClass(mContext, ImageViewActivity.class);
		activity.startActivity(intent);

	}

	/**
	 * Handles videos the same way as dealItemClick; without a video it opens contentUrl in
	 * InnerWebView.
	 */
	protected void dealAdItemClick(TextView titleView, TextView abstractView,
			final HashMap<String, String> thisMap,
			final int currentID) {

		int now_state = myMoveView.getNowState();

		if (now_state == HomeSideShowView.LEFT || now_state == HomeSideShowView.RIGHT) {

			myMoveView.moveToMain(true);
			return;
		}
		String url;
		url = MapUtils.getString(thisMap, "contentUrl");
		String videoUrl = MapUtils.getString(thisMap, "videoUrl");
		Log.i(TAG, "要播放的url====" + videoUrl);
		if (videoUrl != null && !videoUrl.equals("")) {

			Log.i(TAG, "广告稿件中有视频资源");
			boolean isnetWorkOk = InfoHelper.checkNetWork(mContext);
			if (isnetWorkOk) {
				Log.i(TAG, "开始播放视频了");
				Uri uri = Uri.parse(videoUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setType("video/*");
				intent.setDataAndType(uri, "video/*");
				try {
					activity.startActivityForResult(intent, 0xca);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(mContext, "该视频无法播放", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Log.i(TAG, "广告稿件中没有视频资源");
			if (url.startsWith("HTTP://")) {
				url = "http" + url.substring(4);
			} else if (url.startsWith("HTTPS://")) {
				url = "https" + url.substring(5);
			}

			Intent intent = new Intent(activity, InnerWebView.class);
			intent.putExtra("URL", url);
			// NO_HISTORY keeps the web view out of the back stack once the user leaves it, and the
			// slide transition replaces the default animation.
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(intent.FLAG_ACTIVITY_NO_HISTORY);
			try {
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} catch (ActivityNotFoundException ex) {
				Log.w(TAG, "Nothing available to handle " + intent);
			}
		}
	}

	/**
	 * Holders stored in each row's tag, one class per view type, so binding does not repeat
	 * findViewById.
	 */
	private static final class ViewCacheHeadLine {
		HeaderView headerView = null;
	}

	/**
	 * Shared by all three news layouts; fields a layout lacks stay null.
	 */
	private static final class ViewCache {
		TextView titleView = null;
		TextView abstractView = null;
		ImageView imageView = null;
		TextView timeView = null;
	}

	private static final class ImageItemViewCache {
		TextView image_title = null;
		ImageView imagelist_image1 = null;
		ImageView imagelist_image2 = null;
		ImageView imagelist_image3 = null;

	}

	private static final class ActivityItemViewCache {
		ImageView imageView_top = null;
		TextView news_item_title = null;
		TextView activity_start_end_time = null;
		TextView activity_status = null;
		TextView end_line = null;
		TextView end_assist = null;
	}

	private static final class FoodViewCache {
		TextView titleView = null;
		TextView phoneView = null;
		ImageView imageView = null;
		TextView addressView = null;
	}

	private static final class CouponItemViewCache {
		ImageView coupon_imageView = null;
		TextView coupon_item_title = null;
		TextView coupon_start_end_time = null;
	}

	private static final class SpecialItemViewCache {
		TextView specialTitleView = null;
		TextView specialAbstractView = null;
		ImageView specialImageView = null;
		TextView specialStatusView = null;
	}

	/**
	 * Returns true for any active connection whose type name is not "wifi" (case ignored), and
	 * also writes is2Gor3G. With no active network, getActiveNetworkInfo returns null and the
	 * resulting exception is swallowed, so it returns false while is2Gor3G keeps its old value.
	 */
	public boolean getNetType(Context context) {
		boolean mobile = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info.getTypeName().toLowerCase().equalsIgnoreCase("wifi")) {
				is2Gor3G = false;
			} else {
				is2Gor3G = true;
			}
			mobile = is2Gor3G;
		} catch (Exception e) {

		}
		return mobile;
	}
}
