/*
 * Fills a grid of album images, each with a checkbox, and keeps the number of checked photos under
 * CommUtil.maxRetries. Each cell is a square a quarter of the screen wide. Glide loads the image
 * at that size, and the checkbox state comes from each album's isCheckOrVisi value (1 means
 * checked). A check change first re-reads the count from SelectPhotoActivity.selectedPhotos, then
 * accepts or refuses the change. It then tells the AlbumActionListener and redraws. setListener
 * must be called before the first tap, because the callbacks call the listener without a null
 * check.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.SelectPhotoActivity;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.ui.ImageViewTarget;
import com.renmenix.easyringv3.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class AlbumSelectAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumBean> albums;
    /**
     * The count is static, so all instances share it, and each new adapter resets it to 0. It is
     * re-read from the picker before each use.
     */
    private static  int selectedCount;
    private DisplayMetrics metrics;
    private final int itemWidth, itemHeight;
    private AlbumActionListener listener;

    public AlbumSelectAdapter(Context context, List<AlbumBean> albums) {
        this.context = context;
        this.albums = albums;
        metrics = context.getResources().getDisplayMetrics();
        selectedCount = 0;
        // 动态设置Item的高度
        itemWidth = metrics.widthPixels / 4;
        itemHeight = itemWidth;
    }

    public void setListener(AlbumActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.albums.size();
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
        AlbumViewHolder holder;
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = View.inflate(context, R.layout.item_life_circle_gv, null);
            holder.image = (ImageView) convertView.findViewById(R.id.iv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_all);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        // The listener is removed before setChecked so that binding a reused row does not fire the
        // previous album's callback.
        holder.checkBox.setOnCheckedChangeListener(null);
        final AlbumBean album = albums.get(position);
        if (album.getIsCheckOrVisi() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Starts from the picker's real selection (the preview screen and the other list
                // change it too). Unchecking is always allowed; checking stops at the limit.
                selectedCount = SelectPhotoActivity.selectedPhotos.size();
                // For example, with a limit of 9: if 8 photos are already selected, checking makes
                // the count 9 and calls onChecked. If 9 are selected, the check is refused and a
                // toast is shown.
                if (!isChecked || selectedCount < CommUtil.maxRetries) {
                    if (isChecked) {
                        selectedCount++;
                        album.setIsCheckOrVisi(1);
                        listener.onChecked(selectedCount, album);
                    } else {
                        album.setIsCheckOrVisi(2);
                        selectedCount--;
                        // The count is kept at zero or above, so an uncheck never reports a
                        // negative count.
                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                        listener.onUnchecked(selectedCount, album);
                    }
                } else {
                    ToastUtil.showToast(context, "最多只能选择"+ CommUtil.maxRetries +"张");
                    // The redraw below clears the refused box.
                    album.setIsCheckOrVisi(2);
                }
                // The redraw rebinds every visible row from its album value, so a refused box
                // shows as unchecked again.
                notifyDataSetChanged();
            }
        });
        // override asks Glide for a bitmap the size of a cell, and centerCrop fills the square.
        // The placeholder shows until the load finishes.
        Glide.with(context).load(album.getPath()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().override(itemWidth, itemHeight)
            .placeholder(R.mipmap.life_circle_video_default)
            .into(new ImageViewTarget(holder.image));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and album are captured when the row is bound, so the tap reports the
                // item the row showed at that time.
                listener.onItemClick(position, album);
            }
        });
        return convertView;
    }
    
    class AlbumViewHolder {
        ImageView image;
        CheckBox checkBox;
    }

    public interface AlbumActionListener{
        void onUnchecked(int selectedCount, AlbumBean album);
        void onItemClick(int position, AlbumBean album);
        void onChecked(int selectedCount, AlbumBean album);
    }
}
