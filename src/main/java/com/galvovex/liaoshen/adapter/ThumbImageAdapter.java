/*
 * Binds a list of string maps to thumbnail cells, turning each entry's "path" into a sized image
 * URL and loading it through AsyncImageLoader. Each ImageView is tagged with its URL, and the load
 * callback finds the view by that tag in the grid. The image therefore lands only in a cell still
 * showing that URL, and is then saved through CacheUtils. An entry matching the "#3003#" attId and
 * its title is shown from a local resource instead.
 */
package com.galvovex.liaoshen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.AsyncImageLoader;
import com.galvovex.liaoshen.common.CacheUtils;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.mobile.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ThumbImageAdapter  extends BaseAdapter {
	public final int defResID = R.drawable.waiting;
	private Activity activity = null;
	private  Context mContext = null;
	
	private GridView imageGrid = null;
	private LayoutInflater mInflater = null;
	private AsyncImageLoader asyncImageLoader = null;
	private String pubServer = null;
	private int parentColumnId = 0;
	private ArrayList<HashMap<String,String>> images = null;
	ReaderApplication readApp = null;
	/**
	 * Extended once in the constructor with the ImgGridImageSize string and the app's
	 * screenResolution, then appended to every non-blank image URL.
	 */
	private String imgListSize = "&size=";
	String columnId;
	private Resources res = null;
	public ThumbImageAdapter( Activity activity ,
		Context context , ArrayList<HashMap<String,String>> images , GridView imageGrid, int parentColumId, String columnId  ){
		
		this.activity = activity;
		mContext = context;
		this.images = images;
		this.imageGrid = imageGrid;
		asyncImageLoader = new AsyncImageLoader(mContext);
		this.columnId = columnId;
		readApp = (ReaderApplication)this.activity.getApplication();
		pubServer = readApp.pubServer;		
		parentColumnId=parentColumId;
		mInflater = LayoutInflater.from( mContext );
		imgListSize += mContext.getString( R.string.ImgGridImageSize )+"&resolution="+ readApp.screenResolution; 
		res = mContext.getResources();
	}
	/**
	 * Swaps the list reference only; the grid redraws after notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<HashMap<String,String>> images){
		this.images = images;		
	}	
	/**
	 * Clears in place the same list object the caller passed in.
	 */
	public void setClear(){
		if(this.images != null){
			images.clear();
		}
	}
	@Override
	public int getCount() {
		
		return images.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the map.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * 组件类
	 */
	static class Holder{
		ImageView imageView;
	}
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View curItemView = arg1;
		Holder holder;
		if( curItemView == null ){
			curItemView = mInflater.inflate( R.layout.thumb_grid_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) curItemView.findViewById( R.id.thumb_imageview);
			
			if( holder.imageView != null){
				holder.imageView.setBackgroundResource( defResID ); 
			}
			curItemView.setTag( holder );
		}else{
			holder = (Holder) curItemView.getTag();
		}
		HashMap<String, String> imageMap = images.get( position );
		String strFileId = MapUtils.getString( imageMap, "attId");
		String imageUrl = MapUtils.getString( imageMap, "path"); 
		String imageTilte = MapUtils.getString( imageMap, "title");
		// This entry is a special "more" tile. Its path holds a drawable resource id instead of a
		// URL, and it skips loading; its cell drops the URL tag, so no late callback finds it.
		if (("#3003#".equals(strFileId))&&("\u66f4\u591a\u56fe\u7247".equals(imageTilte))) {
			int resId = Integer.parseInt(imageUrl);
			holder.imageView.setTag(null);
			holder.imageView.setImageResource(resId);
			return curItemView;
		}
		// attId must parse as an int because it keys the image in AsyncImageLoader and CacheUtils;
		// a non-numeric value throws NumberFormatException.
		final int newsID = Integer.parseInt(strFileId);
		// Paths without "http" get pubServer prepended, then the size suffix and columnId are
		// appended; the full string is both the request URL and the view tag.
		if(imageUrl.indexOf("http") < 0 ) 
		   imageUrl = pubServer+imageUrl;
		if( !StringUtils.isBlank(imageUrl) ){
			imageUrl += imgListSize;
		}
		imageUrl = imageUrl + columnId;
		// The tag must be set before loadDrawable, because the callback locates the target view by
		// this URL.
		holder.imageView.setTag( imageUrl );
		final String imgUrlT = imageUrl;
		Drawable cacheDrawable = asyncImageLoader.loadDrawable(parentColumnId, newsID, imgUrlT, imgUrlT,
			new AsyncImageLoader.ImageCallback() {
			
				@Override
				public void imageLoaded(final Drawable imageDrawable,final String imageUrl) {
					ImageView imageViewByTag = ( ImageView)imageGrid.findViewWithTag( imageUrl );
					if( imageViewByTag != null ){
						if(imageDrawable != null ){
							imageViewByTag.setImageDrawable( imageDrawable);
							CacheUtils.saveDrawable(mContext, res, parentColumnId, newsID, imageUrl, imageDrawable);
						}
					}
				}
		}); 
	   // A non-null return is a drawable available at once; otherwise the placeholder stays until
	   // the callback sets the image.
	   if (cacheDrawable != null )
		   holder.imageView.setImageDrawable(cacheDrawable);
		   else{
			   	holder.imageView.setImageResource(defResID);
		    }
				return curItemView;
	}
}
