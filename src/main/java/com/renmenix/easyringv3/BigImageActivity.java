/*
 * Shows a list of album pictures in a swipeable pager, in one of three modes chosen by the "type"
 * extra: 0 browses a device album with delete and share, 1 previews pictures being picked and
 * toggles their selection, 2 starts empty and shows one picture downloaded from the device.
 * Connection callbacks from the camera library arrive off the main thread, so they are wrapped
 * into Messages and handled by connectHandler, where each message's what field picks the branch.
 * Download completion goes through albumHandler, which appends the file and rebuilds the pager.
 * The current page index in position is shared by the menu, the save and delete actions and the
 * pager listener. In modes 0 and 1 the list is a static list held by another activity, so edits
 * made here change that activity's data too.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import com.renmenix.easyringv3.activity.AlbumPhotoActivity;
import com.renmenix.easyringv3.activity.BaseActivity;
import com.renmenix.easyringv3.adapter.AlbumPagerAdapter;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.commutil.ImageCacheDir;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.intface.RecordListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览活动
 *
 */
public class BigImageActivity extends BaseActivity implements ActionListener, OnClickListener,ViewPager.OnPageChangeListener,RecordListener{

    /**
     * Pictures shown by the pager; depending on type this is AlbumPhotoActivity's list, one of
     * SelectPhotoActivity's static lists, or a new list filled by downloads.
     */
    private List<AlbumBean> albums;
	private LinearLayout maskLayout;
	private ViewPager viewPager;
	private AlbumPagerAdapter pagerAdapter;
	/**
	 * Type 2 is also handled: the pager starts empty and fills from a device download.
	 */
	private int type; //type=0，从相册中选择图片；type=1，从SelectPhotoActivity中传过来
	private LinearLayout bottomLayout;
	private RelativeLayout lifePhotoLayout;
	private LinearLayout deleteLayout;
	private TextView doneView;
	private RelativeLayout parentLayout;
	private TextView titleView;
	private View titleBar;
	private TextView lineView;

	private Bitmap bitmap;//要保存的图片
	/**
	 * Index into albums of the page on screen, changed by onPageSelected and read by save, delete,
	 * share and select.
	 */
	private int position;//当前页面编号

	private CountdownLoadingDialog progressDialog;
	private DeviceConnectionManager ipcamClient;
	private AlbumBean sharedBean; //被分享的相片
	private Toolbar actionToolbar;
	private String deviceId;
	private String sessionKey;
	/**
	 * Seconds value from the "time" extra in type 2; it names the downloaded file and, times 1000,
	 * becomes the picture's millisecond time.
	 */
	private long time = 0;
	private View offsetView;

	/**
	 * Runs device status and command replies on the main thread; what is either a connection
	 * status or a command code, and resp holds the reply bytes (null for status changes).
	 */
	private Handler connectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] respData = bundle.getByteArray("resp");
			String did = bundle.getString("did");
			CameraData cam = HostFragment.findHost(BigImageActivity.this, did);
			// Replies for a device that has no saved host entry are dropped.
			if(cam == null) return;
			switch (msg.what) {
				case 0: {
					// The dialog is closed and the toast shown only for the device this screen was
					// opened for, and the field is nulled so a later status cannot dismiss or
					// toast again.
					if (did.equals(deviceId) && progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
						ToastUtil.show(BigImageActivity.this, getString(R.string.connstus_disconnect));
					}
					// online is set to the status value itself; the toasts show that 2 means
					// connected and 3 a wrong password.
					cam.online = 0;
					break;
				}
				case 1: {
					cam.online = 1;
					break;
				}
				case 2: {
					// A device of type 1 must still log in: the encoded password goes out as
					// command 16, and the reply comes back through onAlarmChanged into case 16
					// below.
					if (ipcamClient.getDeviceType(deviceId) == 1) {
						cam.online = 1;
						CameraCommand customCommand = new CameraCommand(did, 0,
								16, ToastUtil.PasswordEncoder.encode(cam.pw.getBytes()));
						ipcamClient.sendCommand(customCommand);
						Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
					}
					//只要不是password wrong，都认为是连上了
					else {
						if (did.equals(deviceId) && progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
							ToastUtil.show(BigImageActivity.this, getString(R.string.connstus_connected));
						}
						cam.online = 2;
					}
					break;
				}
				case 3: {
					cam.online = 3;
					ToastUtil.show(BigImageActivity.this, getString(R.string.connstus_wrong_password));
					break;
				}
				case 16: {
					// The first int of the reply is the login result, and only 0 counts as
					// success.
					int result = ByteUtils.readInt(respData, 0);
					//登录成功
					if (result == 0) {
						cam.online = 2;
						if (did.equals(deviceId) && progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
							ToastUtil.show(BigImageActivity.this, getString(R.string.connstus_connected));
						}
					}
					//登录失败
					else {
						cam.online = 3;
						if (did.equals(deviceId) && progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
							ToastUtil.show(BigImageActivity.this, getString(R.string.connstus_wrong_password));
						}
					}

					break;
				}
				case 33069:
					int filesize;
					// A positive size starts saving to a file named "1" followed by the time
					// extra, in the device's image dir. For example, time 42 gives "142.jpg". The
					// saved file is reported through onDownloadComplete.
					filesize = ByteUtils.readInt(respData, 0);
					Log.i("aaaa","filesize:"+filesize);
					 if(filesize>0){
						 ipcamClient.setLogin(did,true,CommUtil.getImageDir(BigImageActivity.this,did)+"1"+time+".jpg");
					 }
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Both the FLAG_FULLSCREEN window attribute and FLAG_LAYOUT_NO_LIMITS are set together or
	 * cleared together, so content can also draw behind the system bars in full screen.
	 */
	private void setFullScreen(boolean fullScreen) {
		if (fullScreen){
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attr);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		else{
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onActionReceived(ActionData actionData) {

	}

	@Override
	public void onStatusChanged(ActionData actionData) {
		// The status number becomes the message's what, so it lands in cases 0 to 3 of
		// connectHandler.
		if (actionData != null) {
			String did = actionData.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", null);
			Message message = connectHandler.obtainMessage();
			message.what = actionData.status;
			message.setData(bundle);
			connectHandler.sendMessage(message);
		}
	}

	@Override
	public void onListReceived(ArrayList<LanDeviceInfo> arrayList) {

	}

	/**
	 * 保存图片到系统相册
	 */
	public void saveImage() {
		// Decodes the picture at the current page from its file path, keeps it in bitmap and hands
		// it to CommUtil.saveToGallery; the success toast follows without checking the outcome.
		bitmap = BitmapFactory.decodeFile(albums.get(position).getPath());
		CommUtil.saveToGallery(this,bitmap);
		ToastUtil.show(this,getString(R.string.save_success));
	}

	@Override
	public void onAlarmChanged(ActionData actionData) {
		// The first int of the payload becomes the message's what, so a login reply with first int
		// 16 reaches case 16 and the bytes go along as "resp".
		if (actionData != null) {
			IntBytePair pair = actionData.payload;
			byte[] respData = pair.bytes;
			int[] params = pair.ints;
			String did = actionData.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", respData);
			Message message = connectHandler.obtainMessage();
			message.what = params[0];
			message.setData(bundle);
			connectHandler.sendMessage(message);
		}
	}

	@Override
	public void onEventReceived(ActionData actionData) {

	}
	@Override
	public void onDownloadProgress(int Notify) {

	}

	/**
	 * Handles onDownloadComplete on the main thread. msg.obj is {String.valueOf(i), path}. The picture
	 * is appended and the pager is rebuilt on page 0, which in type 2 is the only entry because
	 * albums starts empty.
	 */
	private Handler albumHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// When position is -1 the download is ignored apart from closing the dialog.
				if(position != -1) {
					String[] bM = ((String[]) msg.obj);
					bM[0].equals("0");
					// time is in seconds, so it is multiplied by 1000 for the millisecond APIs;
					// for example, time 60 becomes 60000.
					String name = DateUtil.formatGmtDateTime(time*1000L, false);
					AlbumBean beans = new AlbumBean();
					beans.setName(name);
					beans.setPath(bM[1]);
					beans.setTime(time * 1000L);
					beans.setIsCheckOrVisi(-1);
					albums.add(beans);

					// A new adapter is built instead of notifying the old one, and in type 2 it is
					// built here for the first time, since onCreate skips the adapter while the
					// list is empty.
					pagerAdapter = new AlbumPagerAdapter(Glide.with(BigImageActivity.this), albums);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(0);
					viewPager.setOnPageChangeListener(BigImageActivity.this);
				}
				break;
			default:
				break;
			}
			// The base handler runs after the switch, once the pager is already updated.
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDownloadComplete(int i, String s) {
		// Packs the index and the saved path as two strings so that albumHandler can build the
		// list entry on the main thread.
		String[] bM = new String[]{String.valueOf(i), s};
		Message aa = Message.obtain();
		aa.what = 0;
		aa.obj = bM;
		albumHandler.sendMessage(aa);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_save_photo:
				saveImage();
				break;
			case R.id.tv_done:
				finish();
				break;
			case R.id.ll_delete:
				// The entry and its file are taken now, so the confirm button acts on the page
				// that was showing when delete was tapped.
				final AlbumBean bean = albums.get(position);
				String url = bean.getPath();
				final File file = new File(url);
				final MessageDialog dialog = new MessageDialog();
				dialog.show(
						this,
						getText(R.string.dialog_hint).toString(),
						getString(R.string.host_delete_dev),
						getText(R.string.cancel).toString(),
						getText(R.string.ok).toString(),
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						},
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								// The entry is removed only when its file still exists. RESULT_OK
								// is set and the screen closes in both cases, so the caller should
								// reload its list.
								if (file.exists()) {
									file.delete();//删除列表对应的实际文件
									albums.remove(bean);
									pagerAdapter.notifyDataSetChanged();
								}
								setResult(RESULT_OK);
								finish();
							}
						}
				);
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides every bar and goes full screen; portrait shows the title and toolbar
		// again, but the bottom bar stays hidden in both.
		int ori = getResources().getConfiguration().orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			bottomLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			actionToolbar.setVisibility(View.GONE);
			setFullScreen(true);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			bottomLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			actionToolbar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			setFullScreen(false);
		}
		if (CommUtil.hasNavigationBar(this)) {
			CommUtil.setImmersiveMode(getWindow());
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		// Makes the status bar translucent over the picture and offsets view_need_offset so the
		// toolbar is not covered.
		com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0,offsetView =findViewById(R.id.view_need_offset));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionToolbar = (Toolbar) findViewById(R.id.toolbar);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_buttom);
		lifePhotoLayout = (RelativeLayout)findViewById(R.id.rl_life_photo);
		maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
		viewPager = (ViewPager) findViewById(R.id.pager);
		parentLayout = (RelativeLayout)findViewById(R.id.rl_parent);
		titleBar = findViewById(R.id.in_title);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		//type=0，从相册中选择图片，type=1,从SelectPhotoActivity中传过来
		int lv_position = type == 1 ? intent.getIntExtra("gv_postion", 0) : AlbumPhotoActivity.getAlbumIndex(intent.getIntExtra("lv_postion", 0), intent.getIntExtra("gv_postion", 0));
		deviceId = intent.getStringExtra("_did");
		if (type == 0) {
			parentLayout.setBackgroundColor(getResources().getColor(R.color.white));
			titleView = (TextView) findViewById(R.id.tv_title);
			// The title is the saved host name for the device id, when one was passed.
			if (deviceId != null) {
				titleView.setText(HostFragment.findHost(this,deviceId).name);
			}
			toolbar.setTitle("");
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
			toolbar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			bottomLayout.setVisibility(View.GONE);
			lifePhotoLayout.setVisibility(View.GONE);
			deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
			deleteLayout.setOnClickListener(this);
			// The shared album list is used as is, so deleting here also removes the entry from
			// AlbumPhotoActivity's list.
			albums = AlbumPhotoActivity.getAlbumList();
		} else if (type == 1) {
			toolbar.setBackgroundColor(getResources().getColor(R.color.black));
			parentLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));
			titleView = (TextView) findViewById(R.id.tv_title);
			titleView.setText("预览");
			titleView.setTextColor(getResources().getColor(R.color.white));
			actionToolbar.setTitle("");
			setSupportActionBar(actionToolbar);
			actionToolbar.setNavigationIcon(R.mipmap.real_live_land_back);
			actionToolbar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			lifePhotoLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			doneView = (TextView) findViewById(R.id.tv_done);
			doneView.setOnClickListener(this);
			// viewMode picks which of SelectPhotoActivity's static lists is previewed: selected,
			// local or app pictures.
			int viewMode = SelectPhotoActivity.viewMode;
			if (viewMode == 0) {
				albums = SelectPhotoActivity.selectedPhotos;
			}else if(viewMode == 1){
				albums = SelectPhotoActivity.localPhotos;
			}
			else if(viewMode == 2){
				albums = SelectPhotoActivity.appPhotos;
			}
			// Shows the selected count against the CommUtil.maxRetries cap, the same counter that
			// the select menu item updates.
			doneView.setText("(" + SelectPhotoActivity.selectedCount + "/" +  CommUtil.maxRetries + ")" + "  " + "完成");
		}
		else if(type == 2){
			lineView = findViewById(R.id.tv_line);
			lineView.setVisibility(View.GONE);
			parentLayout.setBackgroundColor(getResources().getColor(R.color.white));
			titleView = findViewById(R.id.tv_title);
			if (deviceId != null) {
				titleView.setText(HostFragment.findHost(this,deviceId).name);
			}
			toolbar.setTitle("");
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
			toolbar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			bottomLayout.setVisibility(View.GONE);
			lifePhotoLayout.setVisibility(View.GONE);
			deleteLayout = findViewById(R.id.ll_delete);
			deleteLayout.setOnClickListener(this);
			deleteLayout.setVisibility(View.GONE);
			// Type 2 starts with an empty list; the downloaded picture is added later by
			// albumHandler.
			albums = new ArrayList<>();
			Intent intent1 = getIntent();
			time = intent1.getLongExtra("time",0);
		}
		position = lv_position;

		// The adapter is only attached when there is something to show; an empty list leaves the
		// pager without an adapter until a download arrives.
		if (albums.size() > 0) {
			pagerAdapter = new AlbumPagerAdapter(Glide.with(this), albums);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(lv_position);
			viewPager.setOnPageChangeListener(this);
		}
		sessionKey = ImageCacheDir.getImageDir();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Type 0 gets the share menu; types 1 and 2 get the select menu, which
		// onPrepareOptionsMenu hides again for type 2.
		if (type == 0) {
			getMenuInflater().inflate(R.menu.menu_share, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_perview_life_photo, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlbumBean bean;
		switch (item.getItemId()) {
			case R.id.action_select:
				bean = albums.get(position);
				// Selection state 2 means unselected and 1 means selected. Selecting is refused at
				// the cap: with a cap of 9 and 9 already chosen, a toast is shown and nothing
				// changes.
				if (bean.getIsCheckOrVisi() == 2) {
					if (SelectPhotoActivity.selectedCount ==  CommUtil.maxRetries) {
						ToastUtil.show(this,"最多只能选择" +  CommUtil.maxRetries + "张");
					} else {
						bean.setIsCheckOrVisi(1);
						SelectPhotoActivity.selectedCount++;
						item.setIcon(R.mipmap.select_cb_select);
						SelectPhotoActivity.selectedPhotos.add(bean);
						doneView.setText("(" + SelectPhotoActivity.selectedCount + "/" +  CommUtil.maxRetries + ")" + "  " + "完成");
					}
				} else if (bean.getIsCheckOrVisi() == 1) {
					// The count guard keeps the shared counter from dropping below zero.
					if (SelectPhotoActivity.selectedCount > 0) {
						bean.setIsCheckOrVisi(2);
						item.setIcon(R.mipmap.select_cb_no_select);
						SelectPhotoActivity.selectedCount--;
						SelectPhotoActivity.selectedPhotos.remove(bean);
						doneView.setText("(" + SelectPhotoActivity.selectedCount + "/" +  CommUtil.maxRetries + ")" + "  " + "完成");
					}
				}
				// notifyDataSetChanged lets the pager pick up the new selection state.
				pagerAdapter.notifyDataSetChanged();
				return true;
			case R.id.action_share:
				// Shares the file path of the current page through ShareHelper.
				sharedBean = albums.get(position);
				if (sharedBean != null) {
					ShareHelper.share(this,sharedBean.getPath());
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		position = i;
		// Rebuilding the menu makes onPrepareOptionsMenu set the checkbox icon for the newly shown
		// page.
		invalidateOptionsMenu();
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregister the listener and event callback
		if (ipcamClient != null) {
			ipcamClient.setListener(null);
			ipcamClient.setEventCallback(deviceId, null);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (type == 1) {
			// The checkbox icon follows the current page's state, checked only for state 1.
			if (albums.get(position).getIsCheckOrVisi() == 1) {
				menu.findItem(R.id.action_select).setIcon(R.mipmap.select_cb_select);
			} else {
				menu.findItem(R.id.action_select).setIcon(R.mipmap.select_cb_no_select);
			}
		}
		else if(type == 2){
			// Returning false keeps the options menu from being shown in type 2.
			return false;
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
