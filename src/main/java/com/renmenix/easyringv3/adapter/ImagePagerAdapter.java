/*
 * Pages through remote images in a ViewPager and loads each one with Glide. The two constructors
 * choose the source list: the three-argument one stores the circle list and a mode, while the
 * other stores the topic list and leaves mode at -1. getCount and instantiateItem both branch on
 * mode, so mode 0 reads the circle list and any other value reads the topic list.
 */
package com.renmenix.easyringv3.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.CircleListBean;
import com.renmenix.easyringv3.bean.TopicListBean;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<CircleListBean.Images> circleImages = new ArrayList<>();
    private int mode = -1;
    private com.bumptech.glide.RequestManager requestManager;
    private List<TopicListBean.Images> topicImages = new ArrayList<>();

    public ImagePagerAdapter(com.bumptech.glide.RequestManager requestManager2, List<TopicListBean.Images> images) {
        this.topicImages = images;
        this.requestManager = requestManager2;
    }

    public ImagePagerAdapter(com.bumptech.glide.RequestManager requestManager2, List<CircleListBean.Images> images, int mode2) {
        this.circleImages = images;
        this.requestManager = requestManager2;
        this.mode = mode2;
    }

    @Override
    public int getCount() {
        if (this.mode == 0) {
            return this.circleImages.size();
        }
        return this.topicImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.topic_picker_picker_item_pager, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_pager);
        // For example, mode 0 at position 2 takes the URL part of the third circle image.
        String imageUrl = this.mode == 0 ? this.circleImages.get(position).getImgUrl() : this.topicImages.get(position).getImgUrl();
        // The stored value is appended to a fixed host prefix. A tenth-size thumbnail shows first,
        // the image is fitted within 400 by 400 pixels, and the default banner appears both while
        // loading and on failure.
        this.requestManager.load("http://media.example/" + imageUrl).thumbnail(0.1f).crossFade().fitCenter().override(400, 400).placeholder(R.mipmap.banner_default).error(R.mipmap.banner_default).into(imageView);
        container.addView(imageLayout);
        // Returning the inflated layout itself lets isViewFromObject match it by identity.
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Also asks Glide to clear any request tied to the removed view.
        com.bumptech.glide.Glide.clear((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return -2;
    }
}
