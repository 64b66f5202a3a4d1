/*
 * Supplies the flyco banner with a newly inflated adapter_simple_image page for each position. It
 * reads the item from the inherited mDatas list and loads it with Glide into the page's ImageView.
 * Pages are built fresh on each call, not reused.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.BannerItem;
import com.renmenix.easyringv3.commutil.ViewFinder;

/**
 * Image banner (sib_banner): one page per BannerItem, the remote image when imgUrl is set,
 * otherwise the local resource in resoureId, as BannerAdapter loads its rows.
 */
public class SimpleImageBanner extends BaseIndicatorBanner<BannerItem, SimpleImageBanner> {

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View onCreateItemView(int position) {
        View inflate = View.inflate(mContext, R.layout.adapter_simple_image, null);
        ImageView iv = (ImageView) ViewFinder.findView(inflate, R.id.iv);
        // The screen size in pixels bounds the decode, so on a 1080 by 1920 screen the image is
        // loaded at up to 1080 by 1920, whatever the banner's own size.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        BannerItem item = mDatas.get(position);
        // An imgUrl that is null, empty or only spaces falls back to resoureId, with
        // banner_default shown until either load arrives.
        if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
            Glide.with(mContext).load(item.imgUrl).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(metrics.widthPixels, metrics.heightPixels).placeholder(R.mipmap.banner_default).into(iv);
        } else {
            Glide.with(mContext).load(item.resoureId).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(metrics.widthPixels, metrics.heightPixels).placeholder(R.mipmap.banner_default).into(iv);
        }
        return inflate;
    }
}
