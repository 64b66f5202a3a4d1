/*
 * Binds a list of posts to rows using the view-holder pattern: each inflated row keeps its child
 * views in its tag, so recycled rows skip findViewById. The date header depends on isFirst having
 * been set on the beans beforehand; the adapter itself never compares dates. Images load through
 * Glide into an ImageViewTarget, with a placeholder shown until the first picture arrives.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.TopicListBean;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.ui.ImageViewTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts of one user's home page, one row per post: the day and month on the first post of each
 * day (TopicListBean.isFirst), the text, the first image and the number of images.
 */
public class TopicAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List<TopicListBean> topics;

    public TopicAdapter(Context context, List<TopicListBean> topics) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount and getView never see null.
        this.topics = topics != null ? topics : new ArrayList<TopicListBean>();
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<TopicListBean> topics) {
        this.topics = topics != null ? topics : new ArrayList<TopicListBean>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic, parent, false);
            holder = new ViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_topic_day);
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_topic_month);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_topic_content);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_topic_image_count);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_topic_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicListBean topic = topics.get(position);
        // Recycled rows may still carry another post's date, so posts that are not first clear
        // both fields instead of leaving them.
        if (topic.isFirst()) {
            // Both the day and the month come from the createtm text through DateUtil; the month
            // fills the a11_topic_month format string.
            holder.dayText.setText(String.valueOf(DateUtil.getDayOfMonth(topic.getCreatetm())));
            holder.monthText.setText(context.getString(R.string.a11_topic_month, DateUtil.getMonth(topic.getCreatetm())));
        } else {
            holder.dayText.setText("");
            holder.monthText.setText("");
        }
        holder.contentText.setText(topic.getTopicContent());

        List<TopicListBean.Images> images = topic.getImgs();
        // The picture and the count are shown or hidden together; GONE removes their space for
        // text-only posts.
        if (images != null && images.size() > 0) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
            // A post with 3 images shows its first picture and the a11_topic_image_count string
            // filled with 3.
            holder.countText.setText(context.getString(R.string.a11_topic_image_count, images.size()));
            // Only images[0] is loaded, addressed by a fixed prefix plus its imgUrl. It is cropped
            // to fill the view and cached on disk in all forms, with the placeholder shown while
            // it loads.
            Glide.with(context).load("http://media.example/" + images.get(0).getImgUrl()).asBitmap().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.life_circle_video_default)
                    .into(new ImageViewTarget(holder.imageView));
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView dayText;
        TextView monthText;
        TextView contentText;
        TextView countText;
        ImageView imageView;
    }
}
