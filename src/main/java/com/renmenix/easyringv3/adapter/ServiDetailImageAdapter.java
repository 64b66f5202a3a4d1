/*
 * Shows service detail images in a list, one ImageView per row, loaded through Glide at screen
 * size with a placeholder. Each image path is joined to a fixed base URL. setImages replaces the
 * backing list and triggers a redraw.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.ServiDetailImaBean;
import com.renmenix.easyringv3.commutil.ViewFinder;

import java.util.List;

public class ServiDetailImageAdapter extends BaseAdapter {

	public List<ServiDetailImaBean> images;

	public Context context;
	private DisplayMetrics displayMetrics ;
	
	class ServiDetailImageViewHolder{
		ImageView imageView ;
	}
	
	public ServiDetailImageAdapter (Context context,List<ServiDetailImaBean> images) {
		this.images = images;
		this.context = context ;
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	public void setImages(List<ServiDetailImaBean> images) {
		this.images = images;
		
		// Without this call the list would keep drawing with the old count until some other
		// refresh.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ServiDetailImageViewHolder viewHolder = null ;
		if(convertView == null){
			viewHolder = new ServiDetailImageViewHolder() ;
			convertView = View.inflate(context, R.layout.adapter_simple_image, null);
		
			viewHolder.imageView = (ImageView) ViewFinder.findView(convertView, R.id.iv);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ServiDetailImageViewHolder) convertView.getTag();
		}
	    // Images are requested at the full screen size in pixels, for example 1080 by 1920,
	    // whatever the row's own size.
	    int width = displayMetrics.widthPixels ;
	    int height = displayMetrics.heightPixels ;	
		// getImgPath must hold the part after this base, since the two are joined with no
		// separator added.
		String path = "http://media.example/" ;
		com.bumptech.glide.Glide.with(context)
		.load(path+images.get(position).getImgPath())
		.crossFade()
		.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
		.override(width, height)
		.placeholder(R.mipmap.banner_default)
		.into(viewHolder.imageView);
		
		return convertView;
	}
	

}
