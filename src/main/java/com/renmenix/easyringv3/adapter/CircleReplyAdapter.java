/*
 * Lists the replies under a post. Each row shows the author's name, an optional reply target, the
 * creation time, the reply text and an avatar. The avatar is loaded by Glide from a URL built from
 * the author's id, at a size the constructor derives from the screen width.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.CircleListBean.Replys;
import com.renmenix.easyringv3.commutil.ViewFinder;
import com.renmenix.easyringv3.ui.ImageViewTarget;

import java.util.List;

public class CircleReplyAdapter extends BaseAdapter {

	public List<Replys> replies;
	private LayoutInflater inflater;
	public Context context;
    private final DisplayMetrics metrics ;
	private int imageSize ;
	private int quarterWidth ;
	private int thirdWidth ;
	
	class CircleReplyViewHolder{
		TextView nameText ;
		TextView replyLabel ;
		TextView toNameText ;
		TextView contentText ;
		TextView dateText ;
		TextView timeText ;
		ImageView avatarImage ;		
	}
	

	public CircleReplyAdapter(Context context,List<Replys> replys) {
		this.replies = replys;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		this.metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels ;
		// Scales 180 px on a 1080 px wide screen, so a 720 px screen gives 720*180/1080 = 120;
		// multiplying before dividing keeps the int result precise.
		imageSize = width * 180/1080 ;
		quarterWidth = width/4 ;
		// On a 720 px screen quarterWidth is 180 and thirdWidth is 720/2/3 = 120.
		thirdWidth = width/2/3 ;
	}


	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleReplyViewHolder holder = null ;
		if(convertView == null){
			holder = new CircleReplyViewHolder() ;
			convertView = View.inflate(context, R.layout.circle_detail_item_string, null);
			holder.nameText = (TextView) ViewFinder.findView(convertView, R.id.tv_name1);
			holder.replyLabel = (TextView) ViewFinder.findView(convertView, R.id.tv_huifu);
			holder.toNameText = (TextView) ViewFinder.findView(convertView, R.id.tv_name2);
			holder.contentText = (TextView) ViewFinder.findView(convertView, R.id.tv_answer_content);
			holder.dateText = (TextView) ViewFinder.findView(convertView, R.id.tv_date);
			holder.timeText = (TextView) ViewFinder.findView(convertView, R.id.tv_time);
			holder.avatarImage  = (ImageView) ViewFinder.findView(convertView, R.id.iv_personIma);
			
			convertView.setTag(holder);
		}else{
			holder = (CircleReplyViewHolder) convertView.getTag() ;
		}
		
		Replys replys = replies.get(position);
		
		String date = replys.getCreateTm();
		
		// The target name and its label appear only when the reply has a nonzero target person
		// whose name differs from the author's; a reply to oneself or with target 0 hides both.
		// getCreatePersonName must not be null, since equals is called on it.
		if(!replys.getCreatePersonName().equals(replys.getToPersonName()) && replys.getToPerson() !=0 ){
			
			holder.nameText.setText(replys.getCreatePersonName());	
			holder.toNameText.setVisibility(View.VISIBLE);
			holder.replyLabel.setVisibility(View.VISIBLE);
			holder.toNameText.setText(replys.getToPersonName());
			holder.dateText.setText(date);
			// Cleared on every bind so a recycled row never keeps old text; the creation time goes
			// to dateText as the raw string.
			holder.timeText.setText("");
			// The avatar URL is a fixed base plus the author's id and ".jpg", decoded as an
			// imageSize square with a center crop.
			Glide.with(context)
			          .load("http://media.example/"+replys.getCreatePerson()+".jpg")
			          .asBitmap().centerCrop()
			          .diskCacheStrategy(DiskCacheStrategy.ALL)
			          .override(imageSize, imageSize)
			          .placeholder(R.mipmap.navigation_view_default_icon)
			          .into(new ImageViewTarget(holder.avatarImage));
		}else{
			holder.nameText.setText(replys.getCreatePersonName());
			holder.toNameText.setVisibility(View.GONE);
			holder.replyLabel.setVisibility(View.GONE);
			holder.dateText.setText(date);
			holder.timeText.setText("");
			Glide.with(context)
	          .load("http://media.example/"+replys.getCreatePerson()+".jpg")
	          .asBitmap().centerCrop()
	          .diskCacheStrategy(DiskCacheStrategy.ALL)
	          .override(imageSize, imageSize)
	          .placeholder(R.mipmap.navigation_view_default_icon)
	          .into(new ImageViewTarget(holder.avatarImage));
		}					
		
		// Set after both branches because every reply shows its content the same way.
		holder.contentText.setText(replys.getReplyContent());   			
		return convertView;
	}

}
