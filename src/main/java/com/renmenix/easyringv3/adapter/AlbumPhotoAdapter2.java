/*
 * Binds a list of AlbumBean entries to list rows that show a capture time, a source label, a
 * thumbnail and either a share button or a selection mark. getView reuses inflated rows through a
 * holder kept in the view tag and fills them from the entry at that position. It also starts an
 * RxJava job that builds the thumbnail on the io scheduler and sets it on the main thread. Taps on
 * the row, the selection mark and the share button go by position to one OnAlbumItemClickListener,
 * which is read at tap time and so can be set or replaced whenever.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;

import java.util.List;

public class AlbumPhotoAdapter2 extends BaseAdapter {

	private Context context;
	private List<AlbumBean> albums;
	private String eventSource;
	private LayoutInflater inflater;
	private OnAlbumItemClickListener listener;
	
	public AlbumPhotoAdapter2(Context context, List<AlbumBean> albums, String eventSource) {
		this.context = context;
		this.albums = albums;
		this.eventSource = eventSource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the whole list and asks the attached view to rebind the visible rows.
	 */
	public void setAlbums(List<AlbumBean> albums) {
		this.albums = albums;
		notifyDataSetChanged();
	}
	
	public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener) {
		this.listener = listener;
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
		// Row ids are positions, so an id names a slot rather than an entry and changes when the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		AlbumViewHolder holder = null;
		if(convertView == null) {
			convertView=inflater.inflate(R.layout.item_albumphoto_list, null);

            holder = new AlbumViewHolder();

			holder.timeView=(TextView)convertView.findViewById(R.id.tv_time);
	        holder.thumbView=(ImageView)convertView.findViewById(R.id.iv_img_thumb);
	        holder.shareButton=(ImageButton)convertView.findViewById(R.id.ibtn_share);
    		holder.fromView=(TextView)convertView.findViewById(R.id.tv_from);
    		holder.selectView=(ImageView)convertView.findViewById(R.id.iv_select);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
    		
    		convertView.setTag(holder);
		}else{
			holder=(AlbumViewHolder)convertView.getTag();
		}
		
		final AlbumBean album = albums.get(position);
		// The tag records which entry this row now shows. The thumbnail callback checks it so that
		// a recycled row does not get an image meant for an earlier entry.
		holder.thumbView.setTag(album);
		// Clears the old thumbnail so a reused row shows nothing until its own image arrives.
		holder.thumbView.setImageDrawable(null);
		if (album != null) {
			// A value with fewer than 11 digits is taken as seconds: a 10-digit value is
			// multiplied by 1000 and formatted as GMT. Longer values are taken as milliseconds and
			// formatted in local time.
			if(Long.toString(album.getTime()).length()<11) {//时间戳是10位的
				holder.timeView.setText(DateUtil.formatGmtDateTime(album.getTime()*1000L, false));
			}else {
    			holder.timeView.setText(DateUtil.formatLocalDateTime(album.getTime(), false));
    		}
            holder.fromView.setText(context.getString(R.string.event_from)+" "+eventSource);

            // The four states set the selector's visibility and icon, and only -1 shows the share
            // button. Any other value sets neither view, so the row keeps what an earlier entry
            // left there.
            if(album.getIsCheckOrVisi()==-1){//不可见 不可选中状态
                holder.selectView.setVisibility(View.GONE);
				holder.shareButton.setVisibility(View.VISIBLE);
                holder.selectView.setImageResource(R.mipmap.albums_noselected);
            }else if(album.getIsCheckOrVisi()==0){//可见 不可选中状态
                holder.selectView.setVisibility(View.VISIBLE);
				holder.shareButton.setVisibility(View.GONE);
                holder.selectView.setImageResource(R.mipmap.albums_noselected);
            }else if(album.getIsCheckOrVisi()==1){//可见 选中状态
                holder.selectView.setVisibility(View.VISIBLE);
				holder.shareButton.setVisibility(View.GONE);
                holder.selectView.setImageResource(R.mipmap.albums_selecticon);
            }else if(album.getIsCheckOrVisi()==2){//可见 取消选中状态
                holder.selectView.setVisibility(View.VISIBLE);
				holder.shareButton.setVisibility(View.GONE);
                holder.selectView.setImageResource(R.mipmap.albums_noselected);
            }

			//异步加载缩略图
			final AlbumViewHolder finalHolder = holder;
            io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bitmap>(){
                @Override
                public void subscribe(io.reactivex.ObservableEmitter<Bitmap> emitter) throws Exception {
                    // Runs on an io thread because building a video thumbnail from the file path
                    // is blocking work.
                    Bitmap bitmap = CommUtil.createVideoThumbnail(album.getPath());
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new io.reactivex.Observer<Bitmap>() {
						@Override
						public void onSubscribe(io.reactivex.disposables.Disposable d) {

						}

						@Override
						public void onNext(Bitmap bitmap) {
							// Compares by identity with the tag set above. If the row has been
							// rebound to another entry in the meantime, the bitmap is dropped.
							if (finalHolder.thumbView.getTag() == album) {
								finalHolder.thumbView.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}
					});
		}

        // The listeners are set again on every call so that the captured position matches the
        // entry now shown. They are set even when the entry is null.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        holder.selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectClick(position);
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(position);
                }
            }
        });

		return convertView;
	}

	private class AlbumViewHolder {
		private TextView timeView;
        private ImageView thumbView;
        private TextView fromView;
        private ImageButton shareButton;
        private ImageView selectView;
		private RelativeLayout itemLayout;
	}

	/**
	 * Receives taps on the three targets of a row, each with the adapter position.
	 */
	public interface OnAlbumItemClickListener {
		public void onItemClick(int position);

		public void onSelectClick(int position);

		public void onShareClick(int position);
	}

}
