/*
 * Shows photos grouped by time, one list row per group. Each group is a map whose first key is the
 * time label and whose value is that group's photos, drawn as a heading over a grid with its own
 * AlbumPhotoAdapter. Every bind creates a new grid adapter and keeps it in gridAdapter, which
 * refreshGrid notifies. setAllCheckState writes a flag onto every photo without redrawing
 * anything, so callers follow it with a refresh.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.ui.NoScrollGridView;

import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, List<AlbumBean>>> groups;
    /**
     * Holds only the grid adapter of the row bound most recently; adapters of earlier rows can't
     * be reached from here.
     */
    AlbumPhotoAdapter gridAdapter;

    public AlbumAdapter(Context context, List<Map<String, List<AlbumBean>>> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void refreshGrid(){
        if(gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    /**
     * Each group map must hold at least one key, or iterator().next() throws
     * NoSuchElementException. Only the list under the first key is updated.
     */
    public void setAllCheckState(int state){
        for(Map<String, List<AlbumBean>> map:groups){
            List<AlbumBean> albumBeans = map.get(map.keySet().iterator().next());
            for(AlbumBean albumBean : albumBeans){
                albumBean.setIsCheckOrVisi(state);
            }

        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AlbumViewHolder albumViewHolder;
        if(convertView == null){
            albumViewHolder = new AlbumViewHolder();
            convertView = View.inflate(context, R.layout.item_ablum_photo, null);
            albumViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            albumViewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gv_image);
            convertView.setTag(albumViewHolder);
        }else{
            albumViewHolder = (AlbumViewHolder) convertView.getTag();
        }

        Map<String, List<AlbumBean>> group = groups.get(position);
        // Takes the first key as the heading, so a map with several keys shows only one group.
        String time = group.keySet().iterator().next();
        List<AlbumBean> albumBeans = group.get(time);

        // A group with a null or empty photo list collapses entirely, heading included.
        if(albumBeans != null && albumBeans.size() > 0){
            albumViewHolder.timeText.setVisibility(View.VISIBLE);
            albumViewHolder.gridView.setVisibility(View.VISIBLE);
            albumViewHolder.timeText.setText(time);
            gridAdapter = new AlbumPhotoAdapter(context, albumBeans, position);
            albumViewHolder.gridView.setAdapter(gridAdapter);
        }else{
            albumViewHolder.timeText.setVisibility(View.GONE);
            albumViewHolder.gridView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class AlbumViewHolder{
        TextView timeText;
        NoScrollGridView gridView;
    }
}
