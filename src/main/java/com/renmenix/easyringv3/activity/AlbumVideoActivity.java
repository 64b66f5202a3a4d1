/*
 * Lists the .mp4 recordings in one device's video folder, newest first, and lets the user play,
 * share or delete them. loadAlbums scans the folder on an IO thread and passes each file to the
 * main thread, which adds it to the shared static albums list; the list is sorted only when the
 * scan completes. Each AlbumBean's isCheckOrVisi value drives its row state: -1 outside select
 * mode, 0 unchecked and 1 checked. The options menu toggles select mode, row callbacks flip the
 * check state, and the delete bar removes checked files from disk, from the list and from related
 * preferences after confirmation.
 */
package com.renmenix.easyringv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.ShareHelper;
import com.renmenix.easyringv3.VideoPalyActivity;
import com.renmenix.easyringv3.adapter.AlbumPhotoAdapter2;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频列表
 */
public class AlbumVideoActivity extends AppCompatActivity implements
		OnClickListener, AlbumPhotoAdapter2.OnAlbumItemClickListener {
	private MenuItem selectMenuItem;
	private boolean selectMode = false; //!< 是否编辑模式

	private AlbumPhotoAdapter2 adapter;
	private ListView videoList;
	private LinearLayout deleteLayout; //!< 删除按钮
	private String deviceId;
	private String deviceName;
	private HostDevBean hostDev;
	private TextView titleView;
	/**
	 * Static and public, so the list outlives this activity and is reachable through getAlbum;
	 * every load clears and refills it, so it holds only the most recently loaded device's videos.
	 */
	public static List<AlbumBean> albums = new ArrayList<AlbumBean>();
	private View offsetView;

	private AlbumBean selectedAlbum = null; //!< 保存选择的相册数据

	/**
	 * Returns null rather than throwing for a bad index, e.g. pos 3 with three items gives null.
	 */
	public static AlbumBean getAlbum(int pos) {
		if (albums == null || pos < 0 || pos >= albums.size()) {
			return null;
		}
		return albums.get(pos);
	}
	/**
	 * Orders by descending time: compare(5, 9) returns 1, so the item with time 9 sorts first;
	 * equal times return 0.
	 */
	public class TimeComparator implements Comparator {
		//按时间从新到旧排序
		public int compare(Object obj1, Object obj2) {
			//先强转为相册实例，方便获取其属性
			AlbumBean videoFile1 = (AlbumBean)obj1;
			AlbumBean videoFile2 = (AlbumBean)obj2;
			if (videoFile1.getTime() > videoFile2.getTime()) {
				return -1;
			} else
				return videoFile1.getTime() == videoFile2.getTime() ? 0 : 1;
		}
	}

	@Override
	public void onItemClick(int pos) {
		// Only the index is passed, under the key spelled "postion", so the receiving screen must
		// read that exact key.
		Intent intent = new Intent(this, VideoPalyActivity.class);
		intent.putExtra("postion", pos);
		intent.putExtra("way", "album");
		startActivity(intent);
	}

	@Override
	public void onSelectClick(int pos) {
		AlbumBean album = albums.get(pos);
		// Any state other than 0, including -1, becomes 0, so only an unchecked item becomes
		// checked.
		if (album.getIsCheckOrVisi()==0){//未选中
			album.setIsCheckOrVisi(1);
		}else{//选中
			album.setIsCheckOrVisi(0);
		}
		adapter.setAlbums(AlbumVideoActivity.albums);
	}

	@Override
	public void onShareClick(int pos) {
		AlbumBean album = albums.get(pos);
		selectedAlbum = album;

		if(album != null) {
			ShareHelper.shareFile(this, album.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The second dialog listener does the deletion; the first only closes the dialog.
		if (id == R.id.ll_delete) {
			final MessageDialog dialog = new MessageDialog();
			dialog.titleVisible = false;



			dialog.show(this, getText(R.string.dialog_hint).toString(),
					getString(R.string.video_del_tip),
					getText(R.string.cancel).toString(), getText(
							R.string.ok).toString(), new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// selectMenuItem is assigned in onOptionsItemSelected, so this path
							// expects select mode to have been entered through the menu first.
							selectMode = false;
							selectMenuItem.setIcon(R.mipmap.album_select);
							deleteLayout.setVisibility(View.GONE);
							// Checked items are collected here and removed after the loop, because
							// removing from albums inside the for-each would break the iteration.
							List<AlbumBean> delAlums = new ArrayList<AlbumBean>();
							for (AlbumBean album : albums) {
								if (album.getIsCheckOrVisi() == 1) {// 选中才删除
									delAlums.add(album);
									File file = new File(album.getPath());
									if (file.exists()) {
										file.delete();
									}
									// Example: a time of 123456789 has 9 digits, so the preference
									// key deviceId + "_123456789" is set to an empty string;
									// 11-digit or longer times have no preference cleared.
									if (Long.toString(album.getTime()).length() < 11) {// 较短的时间值有对应的配置项，一并清空
										CommUtil.setStringPref(AlbumVideoActivity.this, deviceId + "_"
												+ album.getTime(), "");
									}
								} else {
									album.setIsCheckOrVisi(-1);// 未选中的退出选择状态
								}
							}
							albums.removeAll(delAlums);
							adapter.setAlbums(albums);
						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_video);
		// offsetView is assigned inline while being passed to the status-bar helper with alpha 0.
		com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, offsetView = (View) findViewById(R.id.view_need_offset));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.album_video);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// deviceId must be read before loadAlbums, which uses it to find the video folder.
		deviceId = getIntent().getStringExtra("_did");
		hostDev = HostFragment.findHost(this, deviceId);
		deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
		deleteLayout.setOnClickListener(this);
		videoList = (ListView) findViewById(R.id.lv_videos);
		if (hostDev != null) {
			deviceName = hostDev.name;
		} else {
			deviceName = "";
		}

		//加入数据
		loadAlbums();

		// albums is filled asynchronously after this point. Items are added one by one and the
		// list is redrawn after each one.
		adapter = new AlbumPhotoAdapter2(this, albums,deviceName);
		adapter.setOnAlbumItemClickListener(this);
		videoList.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_album, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each selection stores the item so the delete confirmation can reset its icon later.
		selectMenuItem = item;
		int id = item.getItemId();
		if (id == R.id.select_action) {
		    // Leaving select mode sets every item back to -1; entering sets every item to 0
		    // (unchecked).
		    if (selectMode) {// 当前为编辑状态，退出编辑
				selectMode = false;
				item.setIcon(R.mipmap.album_select);
				deleteLayout.setVisibility(View.GONE);
				if (albums!=null && albums.size()>0){
					for (AlbumBean album : albums){
						album.setIsCheckOrVisi(-1);
					}
				}
			} else {
				selectMode = true;
				item.setIcon(R.mipmap.album_cancle);
				deleteLayout.setVisibility(View.VISIBLE);
				if (albums!=null && albums.size()>0){
					for (AlbumBean album : albums){
						album.setIsCheckOrVisi(0);
					}
				}
			}
			adapter.setAlbums(albums);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*加入数据*/
	public void loadAlbums(){

		Observable.create(new ObservableOnSubscribe<AlbumBean>(){
			@Override
			public void subscribe(ObservableEmitter<AlbumBean> emitter) throws Exception {
				// A null path reaches onError, which shows the message as a toast.
				String path = CommUtil.getVideoPath(AlbumVideoActivity.this, deviceId);
				if (path != null) {
					File f = new File(path);
					//把这个文件夹 里面所有内容赋值给数组
					File[] files = f.listFiles();
					if (null != files){
						for (int i = 0; i < files.length; i++) {
							File a = files[i];
							// Only plain files ending in ".mp4" are listed; subfolders and other
							// files are skipped.
							if (a.isFile()&&a.getPath().endsWith(".mp4")) {
								//通过File对象的getName()方法可以获取当前文件或者文件夹的名字
								AlbumBean file = new AlbumBean();
								String strName= a.getName();
								// Takes the text between the last "_" and the last ".":
								// "cam_1234.mp4" gives "1234"; with no "_" lastIndexOf returns -1,
								// so "1234.mp4" also gives "1234". A non-numeric part makes
								// Long.valueOf throw, which Observable.create forwards to onError.
								String strTime=strName.substring(strName.lastIndexOf("_")+1,strName.lastIndexOf("."));
								file.setName(a.getName());
								file.setPath(a.getPath());
								file.setTime(Long.valueOf(strTime));
								file.setIsCheckOrVisi(-1);
								emitter.onNext(file);
							}
						}
						// Completion is signalled only when listFiles returned an array.
						emitter.onComplete();
					}

				} else {
					emitter.onError(new Throwable("image path error"));
				}
			}
		}).subscribeOn(Schedulers.io())
				  .observeOn(AndroidSchedulers.mainThread())
				  .subscribe(new Observer<AlbumBean>(){

					  private boolean cleared = false;

					  @Override
					  public void onSubscribe(Disposable d) {
					  }
					@Override
					  public void onNext(AlbumBean value) {
						  //清空列表，重新添加后排序
						  if (!cleared) {
							  albums.clear();
							  cleared = true;
						  }
					      //添加相册数据
						AlbumVideoActivity.albums.add(value);
						adapter.notifyDataSetChanged();
					  }

					  @Override
					  public void onError(Throwable e) {
						  ToastUtil.show(AlbumVideoActivity.this, e.getMessage());
					  }

					  @Override
					  public void onComplete() {
						  // Clears here too when no file was emitted, so an empty folder yields an
						  // empty list.
						  if (!cleared) {
							  albums.clear();
							  cleared = true;
						  }
						  //按时间排序
						  if (albums.size() > 0) {
						  	//此处创建了以Comparator的子类为参数的比较器对象
							  TimeComparator com3 = new TimeComparator();
							  //此处执行排序
							  Collections.sort(albums, com3);
						  }
						  // Redraws the list after sorting.
						  adapter.notifyDataSetChanged();
					  }

			});


	}
}
