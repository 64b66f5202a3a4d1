/*
 * Feeds a GridView of album photos for one list entry, loading each thumbnail with Glide into a
 * square sized from the screen width. When a bean's isCheckOrVisi is -1, tapping the cell opens
 * BigImageActivity for result with request code 1, passing the grid position, the list position
 * given at construction and type 0. Otherwise a checkbox shows the bean's selection state and
 * writes changes back into the bean. The context must be an Activity for the tap to start
 * anything.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.renmenix.easyringv3.BigImageActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.ui.ImageViewTarget;

import java.util.List;

public class AlbumPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<AlbumBean> albums;
    private int listPosition;
    private DisplayMetrics metrics;

    public AlbumPhotoAdapter(Context context, List<AlbumBean> albums, int listPosition) {
        this.context = context;
        this.albums = albums;
        this.listPosition = listPosition;
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumPhotoViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new AlbumPhotoViewHolder();
            view = View.inflate(context, R.layout.item_ablum_photo_gv, null);
            holder.thumbView = (ImageView) view.findViewById(R.id.iv);
            holder.selectBox = (CheckBox) view.findViewById(R.id.cb_select_all);
            view.setTag(holder);
        } else {
            holder = (AlbumPhotoViewHolder) convertView.getTag();
            view = convertView;
        }

        final AlbumBean bean = albums.get(position);
        // Scales a 250px tile from a 1080px-wide reference, multiplying first so the integer
        // division does not truncate early. A 720px-wide screen gives 250*720/1080 = 166, and a
        // 1440px-wide screen gives 333.
        int thumbSize = 250 * metrics.widthPixels / 1080;
        if (bean.getIsCheckOrVisi() == -1) {
            holder.selectBox.setVisibility(View.INVISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BigImageActivity.class);
                    intent.putExtra("gv_postion", position);
                    intent.putExtra("lv_postion", listPosition);
                    intent.putExtra("type", 0);
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            });
        } else {
            holder.selectBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked, so restoring a recycled checkbox's
            // state does not fire the previous row's callback and rewrite that row's bean.
            holder.selectBox.setOnCheckedChangeListener(null);
            holder.selectBox.setChecked(bean.getIsCheckOrVisi() == 1);
            holder.selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking stores 1 and unchecking stores 2, so a bean never returns to 0 once
                    // touched. notifyDataSetChanged then redraws the grid from the updated beans.
                    if (isChecked) {
                        bean.setIsCheckOrVisi(1);
                    } else {
                        bean.setIsCheckOrVisi(2);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        // Uses the Glide 3 style asBitmap chain. It caches both source and resized images on disk,
        // center-crops into a thumbSize square and shows album_defalut until the load finishes.
        com.bumptech.glide.Glide.with(context).load(bean.getPath()).asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).override(thumbSize,thumbSize)
                .placeholder(R.mipmap.album_defalut).into(new ImageViewTarget(holder.thumbView));
        return view;
    }

    class AlbumPhotoViewHolder {
        ImageView thumbView;
        CheckBox selectBox;
    }
}
