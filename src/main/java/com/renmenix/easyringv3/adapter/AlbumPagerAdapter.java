/*
 * Feeds a ViewPager with one page per AlbumBean, using the page View itself as the page key.
 * instantiateItem inflates a page and starts a Glide load of the picture's file into it.
 * destroyItem removes the page and clears that load. getItemPosition forces every page to be
 * rebuilt whenever the list changes.
 */
package com.renmenix.easyringv3.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.AlbumBean;

import java.io.File;
import java.util.List;

/**
 * One full-screen page per picture of the album, loaded from its local file.
 */
public class AlbumPagerAdapter extends PagerAdapter {
    private RequestManager requestManager;
    /**
     * The caller's list is kept, not copied. After changing it, the caller must call
     * notifyDataSetChanged so getCount and the pages follow.
     */
    private List<AlbumBean> albums;

    public AlbumPagerAdapter(RequestManager requestManager, List<AlbumBean> albums) {
        this.requestManager = requestManager;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page, so a page matches its key only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.topic_picker_picker_item_pager, container, false);
        ImageView imageView = (ImageView) pageLayout.findViewById(R.id.iv_pager);
        // The same image is used as both placeholder and error image, so a missing or unreadable
        // file still shows a page.
        requestManager.load(new File(albums.get(position).getPath())).fitCenter()
                .placeholder(R.mipmap.album_defalut).error(R.mipmap.album_defalut).into(imageView);
        container.addView(pageLayout);
        return pageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the removed page's ImageView cancels a load that is still running, so it cannot
        // land on a page that is gone.
        ImageView imageView = (ImageView) ((View) object).findViewById(R.id.iv_pager);
        Glide.clear(imageView);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so a changed selection or list shows at once.
        return POSITION_NONE;
    }
}
