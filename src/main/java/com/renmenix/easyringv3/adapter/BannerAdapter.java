/*
 * Shows banner images in a list, one image per BannerItem, loaded through Glide into each row's
 * single ImageView. The row's holder is kept in the view tag, so recycled rows skip the view
 * lookup.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.BannerItem;
import com.renmenix.easyringv3.commutil.ViewFinder;

import java.util.List;

public class BannerAdapter extends BaseAdapter {

	public List<BannerItem> banners;

	public Context context;
	private DisplayMetrics displayMetrics;
	
	class BannerViewHolder {
		ImageView imageView ;
	}
	
	public BannerAdapter (Context context,List<BannerItem> banners) {
		this.banners = banners;
		this.context = context ;
		// Screen metrics are read once here; getView takes the width and height from them on every
		// bind.
		this.displayMetrics = context.getResources().getDisplayMetrics();
	}

	
	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public Object getItem(int position) {
		return banners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BannerViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new BannerViewHolder();
			convertView = View.inflate(context, R.layout.adapter_simple_image,
					null);
			viewHolder.imageView = (ImageView) ViewFinder.findView(convertView, R.id.iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BannerViewHolder) convertView.getTag();
		}
		// Every image is requested at the full screen size in pixels, for example 1080 by 1920,
		// whatever the row's own size.
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		String imgUrl = banners.get(position).imgUrl ;
		// A null or whitespace-only imgUrl falls back to the item's resoureId; both paths share
		// the same placeholder, cross-fade and caching.
		if(imgUrl != null && !imgUrl.trim().equals("")){
			com.bumptech.glide.Glide.with(context).load(banners.get(position).imgUrl).crossFade()
			.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).override(width, height).placeholder(R.mipmap.banner_default)
			.into(viewHolder.imageView);
		}else{
			com.bumptech.glide.Glide.with(context).load(banners.get(position).resoureId).crossFade()
			.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).override(width, height).placeholder(R.mipmap.banner_default)
			.into(viewHolder.imageView);
		}
		

		return convertView;
	}

}
