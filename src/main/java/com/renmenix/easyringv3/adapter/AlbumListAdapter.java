/*
 * Feeds a ListView with one row per AlbumBean, showing its time, a "from" label built from the
 * sourceName given at construction, and a thumbnail decoded from the bean's file path on an RxJava
 * io thread and applied on the main thread. Each bean's isCheckOrVisi value picks whether its row
 * is in share mode or selection mode. Row, select-icon and share taps are forwarded by position to
 * an optional AlbumListActionListener, and with none set they do nothing. setAlbums swaps the
 * backing list and redraws.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.renmenix.easyringv3.commutil.DateUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
	private Context context;
	private List<AlbumBean> albums;
	private LayoutInflater inflater;
	private AlbumListActionListener listener;
	private String sourceName;
	public AlbumListAdapter(Context context, List<AlbumBean> albums, String sourceName) {
		this.context = context;
		this.albums = albums;
		this.sourceName = sourceName;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Opens the file at path and decodes it with BitmapFactory. It returns null, after printing
	 * the stack trace, when the file cannot be opened, and otherwise returns whatever decodeStream
	 * gives. The bitmap is already built before the finally block closes the stream, and the close
	 * runs on both paths.
	 */
	public static Bitmap decodeBitmap(String path) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Keeps the caller's list reference, so later edits to that list appear on the next redraw.
	 */
	public void setAlbums(List<AlbumBean> albums) {
		this.albums = albums;
		this.notifyDataSetChanged();
	}
	
	public void setActionListener(AlbumListActionListener listener) {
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
		// Positions double as ids, so an id follows the position and not the album when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlbumListViewHolder viewHolder;
		// Only new rows are inflated and have their child views cached in a holder. Recycled rows
		// get the holder back from the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_albumphoto_list, null);
			viewHolder = new AlbumListViewHolder();
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.iv_img_thumb);
			viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.ibtn_share);
			viewHolder.fromText = (TextView) convertView.findViewById(R.id.tv_from);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AlbumListViewHolder) convertView.getTag();
		}
		
		final AlbumBean album = albums.get(position);
		if (album != null) {
			viewHolder.timeText.setText(DateUtil.formatDateTime(album.getTime(), false));
			
			viewHolder.fromText.setText(context.getString(R.string.event_from) + " " + sourceName);
			// A value of -1 shows the share button and hides the select icon. Values 0 and 2 show
			// the unselected icon and 1 shows the selected icon. Any other value leaves the
			// recycled row's visibility and icon as they were.
			if(album.getIsCheckOrVisi() == -1){
				viewHolder.selectIcon.setVisibility(View.GONE);
				viewHolder.shareButton.setVisibility(View.VISIBLE);
				viewHolder.selectIcon.setImageResource(R.mipmap.albums_noselected);
			}else if(album.getIsCheckOrVisi() == 0){
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
				viewHolder.shareButton.setVisibility(View.GONE);
				viewHolder.selectIcon.setImageResource(R.mipmap.albums_noselected);
			}else if(album.getIsCheckOrVisi() == 1){
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
				viewHolder.shareButton.setVisibility(View.GONE);
				viewHolder.selectIcon.setImageResource(R.mipmap.albums_selecticon);
			}else if(album.getIsCheckOrVisi() == 2){
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
				viewHolder.shareButton.setVisibility(View.GONE);
				viewHolder.selectIcon.setImageResource(R.mipmap.albums_noselected);
			}
			final AlbumListViewHolder holder = viewHolder;
			// Tagging the image view with this bean and clearing the old bitmap stops a recycled
			// row from showing the previous item's thumbnail while the new one decodes.
			holder.thumbView.setTag(album);
			holder.thumbView.setImageBitmap(null);
			// decode the thumbnail off the main thread, then show it on the main thread
			io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bitmap>() {

				@Override
				public void subscribe(io.reactivex.ObservableEmitter<Bitmap> emitter)
						throws Exception {
					// RxJava 2 rejects a null onNext, so a failed decode turns into an error that
					// onError ignores, and the thumbnail stays blank.
					emitter.onNext(decodeBitmap(album.getPath()));
					emitter.onComplete();
				}
			}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(new io.reactivex.Observer<Bitmap>() {
				@Override
				public void onError(Throwable throwable) {	}

				@Override
				public void onNext(Bitmap bitmap) {
					// The bitmap is applied only if the view is still tagged with the same bean.
					// If the row was rebound to another album in the meantime, the late result is
					// dropped.
					if (holder.thumbView.getTag() == album) {
						holder.thumbView.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onSubscribe(io.reactivex.disposables.Disposable disposable) {}

				@Override
				public void onComplete() {}
			});
		}
		
		// Click listeners are reattached on every bind, so the position each one captures matches
		// the row's current item.
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
				
			}
		});

		viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCheckClick(position);
					}
				}
		});
		
		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShareClick(position);
				}
				
			}
		});
		return convertView;
	}
	
	private class AlbumListViewHolder {
		TextView timeText;
		TextView fromText;
		ImageButton shareButton;
		ImageView thumbView;
		ImageView selectIcon;
		private RelativeLayout itemLayout;
	}
	
	/**
	 * Each callback receives the adapter position, which the receiver maps back to its own album
	 * list.
	 */
	public interface AlbumListActionListener {
		public void onItemClick(int position);
		public void onCheckClick(int position);
		public void onShareClick(int position);
	}
}
