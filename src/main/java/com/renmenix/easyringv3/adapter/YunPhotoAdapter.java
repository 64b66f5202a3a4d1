/*
 * Lists photo entries, each with a name, a size in kilobytes and a delete button. The delete
 * button removes nothing itself; it passes the row's photo to the PhotoListener set through
 * setDeleteListener.
 */
package com.renmenix.easyringv3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.YunPhotoBean;
import com.renmenix.easyringv3.callback.PhotoListener;

import java.util.List;

public class YunPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<YunPhotoBean> photos;
	private PhotoListener deleteListener; // 删除回调监听器
	
	// 构造方法，初始化数据
	public YunPhotoAdapter(Context context, List<YunPhotoBean> photos) {
		this.context = context;
		this.photos = photos;
	}
	
	// 设置删除监听器
	public void setDeleteListener(PhotoListener deleteListener) {
		// Can be set after rows are drawn, because the click listener reads this field when
		// tapped; with no listener set, taps do nothing.
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int i) {
		return photos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// 适配器中的缓冲类，Class ViewHolder
	class YunPhotoViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		ImageButton deleteButton;
	}

	// 返回列表的每个item
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int i, View view, ViewGroup parent) {

		YunPhotoViewHolder holder = null;

		if (view == null) {
			
			holder = new YunPhotoViewHolder();

			// 布局文件转换成View
			view = View.inflate(context, R.layout.item_yun, null);
			// icon, name, size, delete
			holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.name = (TextView) view.findViewById(R.id.tv_icon_name);
			holder.size = (TextView) view.findViewById(R.id.tv_icon_size);
			holder.deleteButton = (ImageButton) view.findViewById(R.id.ibtn_delete);

			view.setTag(holder);// 为View绑定Tag，复用时取出
		} else {// 复用已有的View
			holder = (YunPhotoViewHolder) view.getTag();
		}

		final YunPhotoBean photo = photos.get(i);
		
		// 设置文件名
		String fileName = photo.getKey().substring(photo.getKey().lastIndexOf("/") + 1);
		
		// The name is the key after its last slash, so "dir/sub/a.jpg" gives "a.jpg"; a key with
		// no slash is shown whole, since lastIndexOf returns -1.
		holder.name.setText(fileName);
		// 设置文件大小，除以1024得到KB
		int kb = Integer.parseInt(photo.getFileSize()) / 1024;
		// The size string holds bytes and must be an integer, or parseInt throws. Division
		// truncates, so 5000 gives 4KB, and anything under 1024 bytes is shown as 1KB instead of
		// 0KB.
		holder.size.setText((kb == 0?1:kb) + "KB");
		
		// 删除监听器
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 回调删除函数
				if(deleteListener != null) {
					deleteListener.onPhotoSelected(photo);
				}
			}
		});

		return view;
	}

}
