/*
 * Shows live video, audio and camera controls for one channel of one host device, identified by
 * the "_did" extra and driven through the DeviceConnectionManager singleton. onCreate resolves the
 * device bean, binds views and attaches the OpenGL view to the device's player. onResume registers
 * this activity as the SDK listener, starts streaming and requests the channel and sensor lists.
 * Device replies arrive in onAlarmChanged and are repackaged as messages for uiHandler, whose
 * switch on the first payload int updates lists, restarts streams and closes the shared
 * loadingDialog. Connection changes arrive in onStatusChanged and set device.online, which
 * checkDeviceOnline reads before almost every command. Each menu button keeps its on/off state as
 * a 0/1 View tag, saved before and reapplied after an orientation change.
 */
package com.renmenix.easyringv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HelpDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.SocketAdapter;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.ScamraListBean;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.callback.ItemEventListener;
import com.renmenix.easyringv3.callback.RangeListener;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.SensorFactory;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.IpCamPlayer;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraCallback;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealLiveActivity extends Activity implements ActionListener, CameraCallback, View.OnClickListener, ItemEventListener,
		RealLiveInfoInterface, View.OnLongClickListener, View.OnTouchListener, RangeListener {
	private RelativeLayout titleLayout;
	private RelativeLayout camListLayout;
	/**
	 * These layouts are hidden in landscape and shown again in portrait by onConfigurationChanged;
	 * the two lists inside them are swapped by toggleSocketList.
	 */
	private RelativeLayout socketLayout;
	private LinearLayout menuLayout;
	private LinearLayout menuLayout1;
	private LinearLayout menuLayout2;
	private RelativeLayout glBackgroundLayout;

	// 照相机设备列表布局和listview
	private LinearLayout camInfoLayout;
	private ListView camListView;
	private ListView socketListView;
	/**
	 * Despite the name, this is the SocketAdapter over sensorList shown in socketListView.
	 * bindViews creates it only once and later just reattaches it.
	 */
	private SocketAdapter cameraListAdapter;

	// 横屏菜单
	private LinearLayout landTopMenuLayout;
	private TextView fblText, fpsText, onlinesText, speedText;

	// ptz控制
	private LinearLayout positionPanelLayout;
	private TextView titleText, ptzLeftText, ptzRightText, ptzUpText, ptzDownText, ptzLeftRightText, ptzUpDownText;

	/**
	 * Passed to SpeakCommand.build in startSpeaking together with the G711 A codec id.
	 */
	private final int audioFrameSize = 160;// 音频样本大小

	/**
	 * Every read parses the tag with Integer.parseInt(getTag().toString()), so each of these views
	 * must carry a numeric tag before its first click. For listenerText and speakText, 0 means the
	 * active (highlighted) state and 1 idle; the other buttons use 1 for active.
	 */
	private TextView listenerText, speakText, recordText, snapshotText, positionText, qualityText,
			flipTbText, flipLrText, hdText, sdText;

	private TextView spareTextO, spareTextI, spareTextJ, spareTextK, spareTextL;
	private TextView tmpTitleText;// 列表标题：插座列表或摄像机列表

	private ImageView chargesImage;

	private LinearLayout listenerLayout, speakLayout, recordLayout, snapshotLayout, positionLayout, qualityLayout,
			flipTbLayout, flipLrLayout, qualityMenuLayout;

	private OpenGLCameraView glCameraView;

	private String deviceId;

	private DeviceConnectionManager sdkController = null;
	/**
	 * Starts as portrait because onCreate forces portrait, and is updated only in
	 * onConfigurationChanged. Every highlight branch reads it to choose between the portrait
	 * drawables and colours and the landscape drawables.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;// 当前界面模式
	private boolean hasPlaybackStarted = false;

	/**
	 * Resolved once in onCreate through HostFragment.findHost. Its online field (0 disconnected, 1
	 * connecting, 2 connected, 3 password error, per onStatusChanged) decides whether
	 * checkDeviceOnline lets a command through.
	 */
	private HostDevBean device;

	/**
	 * Cleared on refresh, replaced by device.getCamList() after a parsed list, and searched by
	 * channel in the delete reply.
	 */
	private List<ToastUtil.CameraItem> cameraList = new ArrayList<ToastUtil.CameraItem>();
	/**
	 * -1 means no channel has been chosen. It is set only in onItemSelected, and streaming, PTZ,
	 * flips, snapshot, recording and audio all refuse to run while it is negative. SDK calls
	 * narrow it with a byte cast.
	 */
	private int selectedChannel = -1;// 当前通道
	private int selectedIndex = -1;//当前界面的选择项
	/**
	 * Two values are used: 2 pairs with STREAM_FIRST and the hd record parameters, 4 with
	 * STREAM_SECOND and the sd record parameters. toggleQualityMenu highlights neither option for
	 * any other value.
	 */
	private byte qualityLevel = 2;// 视频清晰度

	private ImageButton leftButton, helpButton, rightButton, refreshNetworkButton;

	/**
	 * Read from sdkController.getStatus in onCreate. It selects the bitrate profile in
	 * startStreaming and in message 19; any value other than 0, 1 or 2 falls through to the
	 * default branch.
	 */
	private int modelType = -1;

	/**
	 * One slot shared by every operation. Each action stores a new dialog here, and the reply or
	 * callback that ends the action dismisses it and sets the field to null.
	 */
	private CountdownLoadingDialog loadingDialog = null;

	/**
	 * Set by the HD/SD menu items, read by message 19 to choose the stream to reinitialise, then
	 * reset to -1.
	 */
	private int pendingStreamType = -1;
	/**
	 * 1 means the top-bottom flip button was last pressed and 2 the left-right one. Message 1315
	 * reads it to know which button to reset.
	 */
	private int flipMode = 0;

	/**
	 * The four record parameters are filled from message 1303 at byte offsets 36, 40, 44 and 48.
	 * They are handed to setNetworkConfig, and toggleRecording picks the hd or sd pair by
	 * qualityLevel.
	 */
	int hdParam1 = 0;
	int hdParam2 = 0;
	int sdParam1 = 0;
	int sdParam2 = 0;
	/**
	 * Sent as the audio parameter of StreamInitCommand. Message 2 enables the speaker only when it
	 * equals SIO_TYPE_ALL or SIO_TYPE_AUDIO.
	 */
	private int sioType = ToastUtil.SioType.SIO_TYPE_VIDEO.getValue();
	/**
	 * Backing list of the socket adapter. Message 1076 appends to it, so refreshCameraList clears
	 * it before asking again.
	 */
	private List<ToastUtil.SensorInfo> sensorList = new ArrayList<>();

	// 消息处理
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 画面开始显示，隐藏背景并关闭加载框
			if (msg.what == 123456) {
				if (glBackgroundLayout.getVisibility() == View.VISIBLE) {
					glBackgroundLayout.setVisibility(View.GONE);
				}

				if (loadingDialog != null) {
					if (loadingDialog.isShowing())// 如果正在显示则隐藏
					{
						loadingDialog.dismiss();// 隐藏
						loadingDialog = null;
					}
				}
				return;
			}

			// The local deviceId shadows the field, which is why the cases below write
			// RealLiveActivity.this.deviceId when they mean the activity's own device.
			Bundle data = msg.getData();
			byte[] resp = data.getByteArray("resp");
			final String deviceId = data.getString("did");

			CameraData bean = HostFragment.findHost(RealLiveActivity.this, deviceId);
			// Messages for a device that HostFragment.findHost cannot resolve are dropped before
			// any case runs.
			if (bean == null) {
				return;
			}

			switch (msg.what) {
				// Waits 4000 ms, then empties both channel lists and the list view, asks again
				// with command 1095 for device.ch, and asks for the channel statuses.
				case 1319: {
					// 清除原有该设备的通道列表信息
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							cameraList.clear();
							device.clearCamList();// 清空当前的通道列表数据
							((android.widget.BaseAdapter) camListView.getAdapter()).notifyDataSetChanged();
							byte[] bytes = ToastUtil.CameraListCommand.build(device.ch);
							CameraCommand comm = new CameraCommand(RealLiveActivity.this.deviceId, 0, 1095,
									bytes);
							sdkController.sendCommand(comm);

							// 更新摄像头状态，是否在线、断网、离线
							requestCameraStatus();
						}
					}, 4000);

					break;
				}
				case 1096: {
					// The payload is a 4-byte count followed by fixed-size CameraItem records
					// starting at offset 4. Short or null payloads give a count of 0, so only the
					// list view is notified.
					int channel = (resp != null && resp.length >= 4) ? ByteUtils.readInt(resp, 0) : 0;

					// The loop stops at the count or at the first record that would run past the
					// buffer. For example, with a count of 3 but only 4 + 2×size bytes, just two
					// items are added. The 96-byte minimum must also hold before anything is
					// parsed.
					if (channel > 0 && resp.length >= 96 && device != null) {
						byte[] oneCamBytes = new byte[ToastUtil.CameraItem.getSize()];
						ToastUtil.CameraItem item;
						for (int item_i = 0; item_i < channel
								&& 4 + (item_i + 1) * ToastUtil.CameraItem.getSize() <= resp.length; item_i++) {
							System.arraycopy(resp, 4 + item_i * ToastUtil.CameraItem.getSize(), oneCamBytes, 0,
									ToastUtil.CameraItem.getSize());
							item = new ToastUtil.CameraItem(oneCamBytes);

							device.addCamera(item);
						}

						cameraList = device.getCamList();
					}
					((android.widget.BaseAdapter) camListView.getAdapter()).notifyDataSetChanged();
					break;
				}

				case 16: {
					// A first int of 0 means the password was accepted: the bean becomes connected
					// (2), isConnecting is cleared so a later disconnect can show the reconnect
					// dialog again, and streaming restarts if a channel is selected.
					boolean isSuccess = ByteUtils.readInt(resp, 0) == 0x00;

					if (isSuccess) //密码正确
					{
						bean.online = 2;
						isConnecting = false;
						if (selectedChannel >= 0) {
							startStreaming();
						}
						ToastUtil.showToast(RealLiveActivity.this, getString(R.string.device_online));
					} else {
						// On rejection the bean is marked 3 and the user is asked again. On OK the
						// state becomes 1 and the new password is stored. "A1" devices resend it
						// encoded as command 16, "00" devices are disconnected and reconnected
						// with it, and any other type sends nothing.
						bean.online = 3;

						final InputDialog inputDialog = new InputDialog();
						inputDialog.showInputDialog(RealLiveActivity.this, getString(R.string.host_input_correct_pwd), getString(R.string.cancel),
								getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										inputDialog.dismiss();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										inputDialog.dismiss();

										//显示正在连接
										device.online = 1;
										device.pw = inputDialog.getInputText();

										if ("A1".equals(device.dev_type)) {
											byte[] buffer = ToastUtil.PasswordEncoder.encode(device.pw.getBytes());
											CameraCommand comm = new CameraCommand(deviceId, 0, 16, buffer);
											sdkController.sendCommand(comm);
										} else if ("00".equals(device.dev_type)) {
											sdkController.disconnect(deviceId);

											sdkController.startWithPassword(deviceId, device.pw);
										}

									}
								});
					}
					break;
				}

				case 19: {
					// A pending delete suppresses any stream restart and clears the selection; the
					// camera itself is removed from the list in message 1301.
					if (pendingDeleteId >= 0) {
						selectedChannel = -1;
						selectedIndex = -1;
						return;
					}

					// After an HD/SD choice, the stream is reinitialised 1000 ms later with the
					// chosen type and a profile picked by modelType. For example, modelType 2
					// gives a GOP of 15 and bitrates 1024/1. Afterwards the pending type is
					// cleared and the quality menu is closed.
					if (pendingStreamType == ToastUtil.StreamType.STREAM_FIRST.getValue()
							|| pendingStreamType == ToastUtil.StreamType.STREAM_SECOND.getValue()) {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int gopSize = 0;
								int maxBitrate = 0, minBitrate = 0;
								if (modelType == 0){
									if (InputValidator.isFastNetwork(RealLiveActivity.this)){
										gopSize = 10;
										maxBitrate = 384;
										minBitrate = 3;
									}else {
										gopSize = 12;
										maxBitrate = 256;
										minBitrate = 1;
									}
								} else if (modelType == 1) {
									gopSize = 12;
									maxBitrate = 256;
									minBitrate = 1;
								} else if (modelType == 2) {
									gopSize = 15;
									maxBitrate = 1024;
									minBitrate = 1;
								} else {
									gopSize = 12;
									maxBitrate = 256;
									minBitrate = 1;
								}

								sendVideoParams(pendingStreamType, qualityLevel, (byte) selectedChannel, gopSize, maxBitrate, minBitrate);

								pendingStreamType = -1;

								qualityText.setTag(0);
								qualityMenuLayout.setVisibility(View.GONE);

								if (orientation == Configuration.ORIENTATION_PORTRAIT) {
									qualityLayout.setBackgroundResource(R.color.translate);
									CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
									qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
								} else {
									CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
								}
							}
						}, 1000);
					} else {
						// With no HD/SD choice pending, the level goes back to 2 and
						// startStreaming runs after 1000 ms.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								qualityLevel = 2;
								startStreaming();
							}
						}, 1000);
					}
					break;
				}

				case 2: {
					// The payload holds four ints in its first 16 bytes, and ints 1 and 2 choose
					// the HD or SD label. The channel's sound is then enabled, video rendering
					// starts on the device's connection, and the speaker is turned on only when
					// sioType includes audio.
					if (resp != null && resp.length >= 16) {
						int[] videoInfo = new int[4];
						for (int i = 0; i < 4; i++) {
							videoInfo[i] = ByteUtils.readInt(resp, i * 4);
						}

						if (videoInfo[1] != 1280 && videoInfo[2] != 720 && videoInfo[1] != 1080 && videoInfo[2] != 1920) {
							fblText.setText(getText(R.string.live_quality_sd));
						} else {
							fblText.setText(getText(R.string.live_quality_hd));
						}

						sdkController.setSoundParams(RealLiveActivity.this.deviceId, true, qualityLevel, (byte) selectedChannel);
						glCameraView.startVideo(sdkController.findConnection(RealLiveActivity.this.deviceId), true);

						if (sioType == ToastUtil.SioType.SIO_TYPE_ALL.getValue() || sioType == ToastUtil.SioType.SIO_TYPE_AUDIO.getValue()) {
							sdkController.setSpeakerEnabled(RealLiveActivity.this.deviceId, true);
						}
					} else {
						fblText.setText("0 x 0");
					}

					break;
				}
				case 1076: {
					// Closes the dialog, then parses a 4-byte count followed by SensorInfo records
					// from offset 4, stopping at the count or at the buffer end. Each record is
					// tagged with the socket sensor type id and appended.
					if (loadingDialog != null) {
						if (loadingDialog.isShowing())// 如果正在显示则隐藏
						{
							loadingDialog.dismiss();// 隐藏
							loadingDialog = null;
						}
					}
					ByteUtils.bytesToInt(resp);
					int realSize = (resp != null && resp.length >= 4) ? ByteUtils.readInt(resp, 0) : 0;

					if (realSize > 0) {
						byte[] reportBytes = new byte[ToastUtil.SensorInfo.getSize()];
						ToastUtil.SensorInfo sensorRaw;
						SensorBaseBean sensorWrap;
						for (int item_i = 0; item_i < realSize
								&& ToastUtil.SensorInfo.getSize() * (item_i + 1) + 4 <= resp.length; item_i++) {
							System.arraycopy(resp,
									ToastUtil.SensorInfo.getSize() * item_i + 4,
									reportBytes, 0,
									ToastUtil.SensorInfo.getSize());
							sensorRaw = new ToastUtil.SensorInfo(reportBytes);

							sensorWrap = sensorRaw;
							sensorWrap.setType(SensorFactory.SocketSensor.typeId);
							sensorList.add(sensorRaw);
						}
					}

					cameraListAdapter.notifyDataSetChanged();

					break;
				}

				// The layout is fixed: a 32-byte uid string at offset 0, a port at 32, four record
				// parameters at 36–48 and an 8-byte block at 52. The payload therefore needs at
				// least 60 bytes. Only when the first byte of that block is 0 is the network
				// configured and streaming restarted.
				case 1303: {
					byte[] byteArray = new byte[32];
					System.arraycopy(resp, 0, byteArray, 0, 32);
					String uid = ToastUtil.bytesToString(byteArray);
					int vrtsPort = ByteUtils.readInt(resp, 32);
					hdParam1 = ByteUtils.readInt(resp, 36);
					hdParam2 = ByteUtils.readInt(resp, 40);
					sdParam1 = ByteUtils.readInt(resp, 44);
					sdParam2 = ByteUtils.readInt(resp, 48);

					byte[] byteNetError = new byte[8];
					System.arraycopy(resp, 52, byteNetError, 0, 8);

					if (byteNetError[0] == (byte) 0x00) {
						sdkController.setNetworkConfig(RealLiveActivity.this.deviceId, uid, vrtsPort, hdParam1, hdParam2, sdParam1, sdParam2);
						startStreaming();
					}
					break;
				}

				case 1309: {
					if (loadingDialog != null) {
						loadingDialog.dismiss();// 隐藏
						loadingDialog = null;
					}

					// The first int is the result (0 for success) and the second echoes the PTZ
					// control code.
					boolean isSucc = ByteUtils.readInt(resp, 0) == 0x00;
					int control = ByteUtils.readInt(resp, 4);

					if (isSucc) {
						if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_SET_POINT.getValue()) {
							ToastUtil.showToast(RealLiveActivity.this, getText(R.string.host_setting_success).toString());
						} else if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT.getValue() && !isPtzHolding) {
							CommUtil.setDrawableTop(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left);
							ptzLeftText.setTextColor(getResources().getColor(R.color.white));
						} else if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_RIGHT.getValue() && !isPtzHolding) {
							CommUtil.setDrawableTop(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right);
							ptzRightText.setTextColor(getResources().getColor(R.color.white));
						} else if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP.getValue() && !isPtzHolding) {
							CommUtil.setDrawableTop(RealLiveActivity.this, ptzUpText, R.mipmap.real_live_land_ptz_to);
							ptzUpText.setTextColor(getResources().getColor(R.color.white));
						} else if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_DOWN.getValue() && !isPtzHolding) {
							CommUtil.setDrawableTop(RealLiveActivity.this, ptzDownText, R.mipmap.real_live_land_ptz_bottom);
							ptzDownText.setTextColor(getResources().getColor(R.color.white));
						} else if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT_RIGHT.getValue() && !isPtzHolding) {
							CommUtil.setDrawableTop(RealLiveActivity.this, ptzLeftRightText, R.mipmap.real_live_land_ptz_xh_lr);
							ptzLeftRightText.setTextColor(getResources().getColor(R.color.white));
						} else if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP_DOWN.getValue() && !isPtzHolding) {
							CommUtil.setDrawableTop(RealLiveActivity.this, ptzUpDownText, R.mipmap.real_live_land_ptz_xh_tb);
							ptzUpDownText.setTextColor(getResources().getColor(R.color.white));
						} else if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_STOP.getValue()) {
							isPtzHolding = false;
						}
					} else {
						if (control == ToastUtil.IoctrlCmd.IOCTRL_PTZ_SET_POINT.getValue()) {
							ToastUtil.showToast(RealLiveActivity.this, getText(R.string.host_setting_fail).toString());
						}
					}

					break;
				}

				case 1315: {
					// Each flip button lights up when pressed and is switched back to its off look
					// here. flipMode decides which of the two is reset.
					if (flipMode == 1) {
						flipTbText.setTag(0);

						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							flipTbLayout.setBackgroundResource(R.color.translate);
							CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb);
							flipTbText.setTextColor(getResources().getColor(R.color.color_text_7c));
						} else {
							CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land);
						}
					} else if (flipMode == 2) {
						flipLrText.setTag(0);

						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							flipLrLayout.setBackgroundResource(R.color.translate);
							CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr);
							flipLrText.setTextColor(getResources().getColor(R.color.color_text_7c));
						} else {
							CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land);
						}
					}

					break;
				}

				case 1301: {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					// On success, the first camera whose channel equals pendingDeleteId is removed
					// from cameraList and the pending id is cleared. A failure result or a null
					// payload shows the failure toast and leaves pendingDeleteId as it was.
					if (resp != null) {
						boolean success = ByteUtils.readInt(resp, 0) == 0x00;
						if (success) {
							if (pendingDeleteId >= 0 && cameraList.size() > 0) {
								ToastUtil.CameraItem delCItem = null;
								for (ToastUtil.CameraItem cam : cameraList) {
									if (cam.channel == pendingDeleteId) {
										delCItem = cam;
										break;
									}
								}
								if (delCItem != null) {
									cameraList.remove(delCItem);
								}
							}

							pendingDeleteId = -1;
							ToastUtil.showToast(RealLiveActivity.this, getText(R.string.host_delete_success).toString());
						} else {
							ToastUtil.showToast(RealLiveActivity.this, getText(R.string.host_delete_fail).toString());
						}
					} else {
						ToastUtil.showToast(RealLiveActivity.this, getText(R.string.host_delete_fail).toString());
					}
					break;
				}

				case 1299: {
					if (loadingDialog != null) {
						loadingDialog.dismiss();// 隐藏
						loadingDialog = null;
					}

					// Status records are 56 bytes each after the 4-byte count. Every known camera
					// gets its status recomputed against them by resolveCamStatus, but only when
					// both lists are non-empty.
					int channel = (resp != null && resp.length >= 4) ? ByteUtils.readInt(resp, 0) : 0;
					if (channel > 0) {
						byte[] oneCamBytes = new byte[56];

						List<ScamraListBean> list = new ArrayList<>();
						for (int i = 0; i < channel && 4 + (i + 1) * 56 <= resp.length; i++) {
							System.arraycopy(resp, 4 + i * 56, oneCamBytes, 0, 56);
							list.add(new ScamraListBean(oneCamBytes));
						}

						if (cameraList.size() > 0 && list.size() > 0) {
							for (ToastUtil.CameraItem item : cameraList) {
								item.status = resolveCamStatus(item, list);
							}
						}
					}

					break;
				}

				case 1094: {
					if (loadingDialog != null) {
						if (loadingDialog.isShowing())// 如果正在显示则隐藏
						{
							loadingDialog.dismiss();// 隐藏
							loadingDialog = null;
						}
					}

					// Only the result int decides the success or failure toast; the rest of the
					// payload is not read.
					boolean success = ByteUtils.readInt(resp, 0) == 0x00;
					if (success) {
						ToastUtil.showToast(RealLiveActivity.this, getString(R.string.host_setting_success));
					} else {
						ToastUtil.showToast(RealLiveActivity.this, getString(R.string.host_setting_fail));
					}
					break;
				}
			}
		}
	};

	/**
	 * Request code 00 is the int 0; onActivityResult restarts streaming when that request returns
	 * -1, which is Activity.RESULT_OK.
	 */
	private void openAddCamera() {
		Intent i = new Intent(this, AddHostCameraActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("_did", deviceId);
		i.putExtras(bundle);
		startActivityForResult(i, 00);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	// 返回：竖屏时关闭界面，横屏时先切回竖屏
	private void handleBackAction() {
		// In landscape, portrait is forced first so onConfigurationChanged rebuilds the portrait
		// layout. After 2000 ms control goes back to the sensor so the user can rotate again.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			finish();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}, 2000);
		}
	}

	/**
	 * Matches a camera to a status record by camera id string or by IP string and stops at the
	 * first hit. A matched item with status 0 maps to 3 and one with status 1 maps to 2. Any other
	 * status, or no match at all, returns 0. Example: an item with status 1 whose IP appears in
	 * the list gets 2.
	 */
	private byte resolveCamStatus(ToastUtil.CameraItem item, List<ScamraListBean> list) {
		byte status = 0;
		for (ScamraListBean member : list) {
			if (member.getCamID().equals(ToastUtil.bytesToString(item.camId))
					|| member.getIP().equals(ToastUtil.bytesToString(item.ip))) {
				if (item.status == 0) {
					status = 3;
				} else if (item.status == 1) {
					status = 2;
				}
				break;
			}
		}
		return status;
	}

	private void toggleFlipLr() {
		// Pressing while off sets flipMode 2, lights the button and sends command 1314 with
		// FlipCommand(channel, 2). Pressing while on only restores the off look and sends nothing;
		// normally message 1315 has already reset the tag to 0.
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (selectedChannel >= 0) {
				flipMode = 2;
				if (Integer.parseInt(flipLrText.getTag().toString()) == 0) {
					flipLrText.setTag(1);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						flipLrLayout.setBackgroundResource(R.color.color_real_live_filplr);
						CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_clicked);
						flipLrText.setTextColor(getResources().getColor(R.color.white));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land_clicked);
					}

					if (checkDeviceOnline(RealLiveActivity.this, device)) {
						byte[] bytes = ToastUtil.FlipCommand.build(selectedChannel, 2);
						CameraCommand comm = new CameraCommand(deviceId, 0, 1314, bytes);
						sdkController.sendCommand(comm);
					}

				} else {
					flipLrText.setTag(0);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						flipLrLayout.setBackgroundResource(R.color.translate);
						CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr);
						flipLrText.setTextColor(getResources().getColor(R.color.color_text_7c));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land);
					}
				}
			} else {
				ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
			}
		}
	}

	private void toggleFlipTb() {
		// Same flow as toggleFlipLr with flipMode 1 and FlipCommand(channel, 1), except that the
		// send is not re-checked for connection.
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (selectedChannel >= 0) {
				flipMode = 1;
				if (Integer.parseInt(flipTbText.getTag().toString()) == 0) {
					flipTbText.setTag(1);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						flipTbLayout.setBackgroundResource(R.color.color_real_live_filptb);
						CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_clicked);
						flipTbText.setTextColor(getResources().getColor(R.color.white));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land_clicked);
					}

					byte[] bytes = ToastUtil.FlipCommand.build(selectedChannel, 1);
					CameraCommand comm = new CameraCommand(deviceId, 0, 1314, bytes);
					sdkController.sendCommand(comm);
				} else {
					flipTbText.setTag(0);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						flipTbLayout.setBackgroundResource(R.color.translate);
						CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb);
						flipTbText.setTextColor(getResources().getColor(R.color.color_text_7c));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land);
					}
				}
			} else {
				ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
			}
		}
	}

	/**
	 * Landscape calls this with true and portrait with false, so the fullscreen and
	 * layout-no-limits window flags are always set or cleared together.
	 */
	private void setFullscreenFlag(boolean isFullscreen) {
		if (isFullscreen) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private void requestSensorList() {
		// Requests the sensor list for device.ch with command 1075. When the device is not
		// connected, checkDeviceOnline shows its own toast or prompt and nothing is sent.
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			byte[] bytes = ToastUtil.SensorListCommand.build(device.ch);
			CameraCommand comm = new CameraCommand(deviceId,
					0,
					1075,
					bytes);
			sdkController.sendCommand(comm);
		}
	}

	private void bindViews(int orientation) {
		spareTextO = (TextView) findViewById(R.id.tv_scale);
		glCameraView = (OpenGLCameraView) findViewById(R.id.glRealLive);
		titleText = (TextView) findViewById(R.id.tv_title);
		listenerText = (TextView) findViewById(R.id.tv_listener);
		speakText = (TextView) findViewById(R.id.tv_speak);
		recordText = (TextView) findViewById(R.id.tv_recode);
		snapshotText = (TextView) findViewById(R.id.tv_snapshot);
		positionText = (TextView) findViewById(R.id.tv_position);
		qualityText = (TextView) findViewById(R.id.tv_quality);
		flipTbText = (TextView) findViewById(R.id.tv_filp_tb);
		flipLrText = (TextView) findViewById(R.id.tv_filp_lr);
		qualityMenuLayout = (LinearLayout) findViewById(R.id.ll_change_quality);
		hdText = (TextView) findViewById(R.id.tv_hd);
		sdText = (TextView) findViewById(R.id.tv_sd);
		leftButton = (ImageButton) findViewById(R.id.ibtn_left);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		recordTimeLayout = (LinearLayout) findViewById(R.id.ll_recode_time);
		recordTimeText = (TextView) findViewById(R.id.tv_recode_time);
		refreshNetworkButton = (ImageButton) findViewById(R.id.ibtn_refresh_network);
		// The channel list adapter is built over device.getCamList(), so device must already be
		// resolved when this runs. A tap goes to onItemSelected, which selects that channel and
		// starts streaming.
		camListView = (ListView) findViewById(R.id.ls_real_live);
		camListView.setAdapter(new com.renmenix.easyringv3.adapter.CameraListAdapter3(this, device.getCamList()));
		camListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				onItemSelected(position);
			}
		});
		socketListView = (ListView) findViewById(R.id.ls_socket);
		rightButton = (ImageButton) findViewById(R.id.ibtn_right);

		fblText = (TextView) findViewById(R.id.tv_fbl_val);
		fpsText = (TextView) findViewById(R.id.tv_fps);
		onlinesText = (TextView) findViewById(R.id.tv_onlines);
		speedText = (TextView) findViewById(R.id.tv_speed);

		// The socket adapter is created once; on later calls the existing adapter is reattached so
		// sensorList and its listener survive.
		if (cameraListAdapter == null) {
			cameraListAdapter = new SocketAdapter(this, sensorList, deviceId);
			cameraListAdapter.setListener(this);
			socketListView.setAdapter(cameraListAdapter);
		} else {
			cameraListAdapter.setListener(this);
			socketListView.setAdapter(cameraListAdapter);
			cameraListAdapter.notifyDataSetChanged();
		}

		rightButton.setOnClickListener(this);
		refreshNetworkButton.setOnClickListener(this);

		listenerLayout = (LinearLayout) findViewById(R.id.ll_listener);
		speakLayout = (LinearLayout) findViewById(R.id.ll_speak);
		recordLayout = (LinearLayout) findViewById(R.id.ll_recode);
		snapshotLayout = (LinearLayout) findViewById(R.id.ll_snapshot);
		positionLayout = (LinearLayout) findViewById(R.id.ll_position);
		qualityLayout = (LinearLayout) findViewById(R.id.ll_quality);
		flipTbLayout = (LinearLayout) findViewById(R.id.ll_filp_tb);
		flipLrLayout = (LinearLayout) findViewById(R.id.ll_filp_lr);
		glBackgroundLayout = (RelativeLayout) findViewById(R.id.rl_gl_bg);
		tmpTitleText = (TextView) findViewById(R.id.tv_tmp);
		chargesImage = (ImageView) findViewById(R.id.iv_show_charges);

		listenerLayout.setOnClickListener(this);
		speakLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		snapshotLayout.setOnClickListener(this);
		positionLayout.setOnClickListener(this);
		qualityLayout.setOnClickListener(this);
		flipTbLayout.setOnClickListener(this);
		flipLrLayout.setOnClickListener(this);
		chargesImage.setOnClickListener(this);

		helpButton = (ImageButton) findViewById(R.id.ibtn_help);
		helpButton.setOnClickListener(this);

		// landscape
		camListLayout = (RelativeLayout) findViewById(R.id.rl_cam_list);
		// These views exist in both orientations. onConfigurationChanged only changes their
		// visibility, backgrounds and layout parameters.
		socketLayout = (RelativeLayout) findViewById(R.id.rl_chazuo);
		menuLayout1 = (LinearLayout) findViewById(R.id.ll_menu_1);
		menuLayout2 = (LinearLayout) findViewById(R.id.ll_menu_2);
		camInfoLayout = (LinearLayout) findViewById(R.id.ll_cam_info);
		landTopMenuLayout = (LinearLayout) findViewById(R.id.ll_land_top_menu);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

		ptzLeftText = (TextView) findViewById(R.id.tv_live_land_ptz_left);
		ptzRightText = (TextView) findViewById(R.id.tv_live_land_ptz_right);
		ptzUpText = (TextView) findViewById(R.id.tv_live_land_ptz_top);
		ptzDownText = (TextView) findViewById(R.id.tv_live_land_ptz_bottom);
		ptzLeftRightText = (TextView) findViewById(R.id.tv_live_land_ptz_xh_lr);
		ptzUpDownText = (TextView) findViewById(R.id.tv_live_land_ptz_xh_tb);

		ptzLeftText.setOnClickListener(this);
		ptzRightText.setOnClickListener(this);
		ptzUpText.setOnClickListener(this);
		ptzDownText.setOnClickListener(this);
		ptzLeftRightText.setOnClickListener(this);
		ptzUpDownText.setOnClickListener(this);

		// Only the four single-direction PTZ buttons get long-press and touch listeners; the two
		// cruise buttons react to clicks only.
		ptzLeftText.setOnLongClickListener(this);
		ptzRightText.setOnLongClickListener(this);
		ptzUpText.setOnLongClickListener(this);
		ptzDownText.setOnLongClickListener(this);

		ptzLeftText.setOnTouchListener(this);
		ptzRightText.setOnTouchListener(this);
		ptzUpText.setOnTouchListener(this);
		ptzDownText.setOnTouchListener(this);

		listenerText.setOnClickListener(this);
		speakText.setOnClickListener(this);
		recordText.setOnClickListener(this);
		snapshotText.setOnClickListener(this);
		positionText.setOnClickListener(this);
		qualityText.setOnClickListener(this);
		flipTbText.setOnClickListener(this);
		flipLrText.setOnClickListener(this);
		hdText.setOnClickListener(this);
		sdText.setOnClickListener(this);
		positionPanelLayout = (LinearLayout) findViewById(R.id.ll_position_panel);

		leftButton.setOnClickListener(this);
	}

	private void startStreaming() {
		//启动流传输通道
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (selectedChannel >= 0) {
				int streamType = ToastUtil.StreamType.STREAM_FIRST.getValue();

				int maxBitrate = 256;
				int gopSize = 12, minBitrate = 1;
				int frameRate;

				// Profile by modelType. Type 0 on a fast network uses STREAM_FIRST with bitrates
				// 384/3, GOP 10 and 20 fps, and on a slow network STREAM_SECOND with 256/1, GOP 12
				// and 24 fps. Type 1 uses STREAM_SECOND with 256/1, GOP 12 and 24 fps. Type 2 uses
				// STREAM_FIRST with 1024/1, GOP 15 and 30 fps. Any other type keeps STREAM_FIRST
				// with 256/1, GOP 12 and frame rate 0.
				if (modelType == 0) {
					if (InputValidator.isFastNetwork(RealLiveActivity.this)) {
						streamType = ToastUtil.StreamType.STREAM_FIRST.getValue();
						maxBitrate = 384;
						gopSize = 10;
						minBitrate = 3;
						frameRate = 20;
					} else {
						streamType = ToastUtil.StreamType.STREAM_SECOND.getValue();
						maxBitrate = 256;
						gopSize = 12;
						minBitrate = 1;
						frameRate = 24;
					}
				} else if (modelType == 1) {
					streamType = ToastUtil.StreamType.STREAM_SECOND.getValue();
					maxBitrate = 256;
					gopSize = 12;
					minBitrate = 1;
					frameRate = 24;
				} else if (modelType == 2) {
					streamType = ToastUtil.StreamType.STREAM_FIRST.getValue();
					maxBitrate = 1024;
					gopSize = 15;
					minBitrate = 1;
					frameRate = 30;
				} else {
					frameRate = 0;
				}

				byte[] bytes = ToastUtil.VideoParamsCommand.build(0, selectedChannel, streamType, -1, gopSize, maxBitrate, minBitrate, frameRate);
				CameraCommand comm = new CameraCommand(deviceId, 0, 1306, bytes);
				sdkController.sendCommand(comm);

				sendVideoParams(streamType, qualityLevel, (byte) selectedChannel, gopSize, maxBitrate, minBitrate);
			}
		}
	}

	/**
	 * 停止设备播放通道的音视频，并复位侦听和喊话状态
	 *
	 * @param selectedSound
	 * @param selectedChannel
	 */
	private void restartStream(byte selectedSound, byte selectedChannel) {
		// Turns off the channel's sound, the speaker and video rendering, then sends command 3
		// with output mode 0 for the channel.
		sdkController.setSoundParams(deviceId, false, selectedSound, selectedChannel);

		//仅视频
		sdkController.setSpeakerEnabled(deviceId, false);

		glCameraView.startVideo(sdkController.findConnection(deviceId), false);

		//音频关闭
		byte[] bytes = ToastUtil.OutputModeCommand.build(selectedChannel, 0);
		CameraCommand comm = new CameraCommand(deviceId, 0, 3, bytes);
		sdkController.sendCommand(comm);

		//重置侦听显示
		if (Integer.parseInt(listenerText.getTag().toString()) == 0) {
			listenerText.setTag(1);

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				listenerLayout.setBackgroundResource(R.color.translate);
				CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener);
				listenerText.setTextColor(getResources().getColor(R.color.color_text_7c));
			} else {
				CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land);
			}

			sdkController.setSpeakerEnabled(deviceId, false);
			byte[] bytes1 = ToastUtil.AudioListenCommand.build(selectedChannel);
			CameraCommand comm1 = new CameraCommand(deviceId, 0, 5, bytes1);
			sdkController.sendCommand(comm1);
		}

		// An active speak is only reset locally and its playback disabled; no stop command 7 is
		// sent. For that reason onPause calls stopSpeaking before calling this.
		if (Integer.parseInt(speakText.getTag().toString()) == 0) {
			speakText.setTag(1);

			//重置喊话显示
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				speakLayout.setBackgroundResource(R.color.translate);
				CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound);
				speakText.setTextColor(getResources().getColor(R.color.color_text_7c));
			} else {
				CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land);
			}

			sdkController.setPlayEnabled(deviceId, false);
		}
	}

	private void togglePositionMenu() {
		// Needs a selected channel but no connection check, since it only shows or hides the
		// preset panel.
		if (selectedChannel >= 0) {
			// Opening the preset panel closes the quality menu and clears its tag, so at most one
			// of the two panels is open.
			if (Integer.parseInt(positionText.getTag().toString()) == 0) {
				positionText.setTag(1);

				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					qualityMenuLayout.setVisibility(View.GONE);
					qualityLayout.setBackgroundResource(R.color.translate);
					qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
					qualityText.setTag(0);

					positionLayout.setBackgroundResource(R.color.color_real_live_position);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_clicked);
					positionText.setTextColor(getResources().getColor(R.color.white));
				} else {
					qualityMenuLayout.setVisibility(View.GONE);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
					qualityText.setTag(0);

					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land_clicked);
				}

				positionPanelLayout.setVisibility(View.VISIBLE);
			} else {
				positionText.setTag(0);

				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					positionLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
					positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
				}

				positionPanelLayout.setVisibility(View.GONE);
			}
		} else {
			ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
		}
	}

	//PTZ点击操作
	private void sendPtzCommand(int cmd) {
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (selectedChannel >= 0) {
				loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
				loadingDialog.show();

				if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left_clicked);
					ptzLeftText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_RIGHT.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right_clicked);
					ptzRightText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzUpText, R.mipmap.real_live_land_ptz_top_clicked);
					ptzUpText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_DOWN.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzDownText, R.mipmap.real_live_land_ptz_bottom_clicked);
					ptzDownText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT_RIGHT.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzLeftRightText, R.mipmap.real_live_land_ptz_xh_lr_clicked);
					ptzLeftRightText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP_DOWN.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzUpDownText, R.mipmap.real_live_land_ptz_xh_tb_clicked);
					ptzUpDownText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				}

				if (checkDeviceOnline(RealLiveActivity.this, device)) {
					byte[] bytes = ToastUtil.PtzCommand.build(selectedChannel, cmd, 0, 0, 0);
					CameraCommand comm = new CameraCommand(deviceId,
							0,
							1308,
							bytes);
					sdkController.sendCommand(comm);
				}
			}
		}
	}

	/**
	 * True from a long press on a direction button until its ACTION_UP. While it is true, message
	 * 1309 leaves the button highlighted, and onTouch sends the stop only when it is set.
	 */
	private boolean isPtzHolding = false;

	/**
	 * The long-press path passes 1 as the third PtzCommand argument, where a click passes 0.
	 * Releasing sends IOCTRL_PTZ_STOP with the same flag and restores the button at once instead
	 * of waiting for the reply.
	 */
	private void sendPtzMove(int cmd, boolean stop) {
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
			loadingDialog.show();

			if (!stop) {
				isPtzHolding = true;

				byte[] bytes = null;

				if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left_clicked);
					ptzLeftText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_RIGHT.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right_clicked);
					ptzRightText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzUpText, R.mipmap.real_live_land_ptz_top_clicked);
					ptzUpText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_DOWN.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzDownText, R.mipmap.real_live_land_ptz_bottom_clicked);
					ptzDownText.setTextColor(getResources().getColor(R.color.color_red_theme_us));
				}

				bytes = ToastUtil.PtzCommand.build(selectedChannel, cmd, 1, 0, 0);
				CameraCommand comm1 = new CameraCommand(deviceId,
						0,
						1308,
						bytes);
				sdkController.sendCommand(comm1);
			} else {
				isPtzHolding = false;

				if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzLeftText, R.mipmap.real_live_land_ptz_left);
					ptzLeftText.setTextColor(getResources().getColor(R.color.white));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_RIGHT.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzRightText, R.mipmap.real_live_land_ptz_right);
					ptzRightText.setTextColor(getResources().getColor(R.color.white));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzUpText, R.mipmap.real_live_land_ptz_to);
					ptzUpText.setTextColor(getResources().getColor(R.color.white));
				} else if (cmd == ToastUtil.IoctrlCmd.IOCTRL_PTZ_DOWN.getValue()) {
					CommUtil.setDrawableTop(RealLiveActivity.this, ptzDownText, R.mipmap.real_live_land_ptz_bottom);
					ptzDownText.setTextColor(getResources().getColor(R.color.white));
				}

				byte[] bytes = ToastUtil.PtzCommand.build(selectedChannel, ToastUtil.IoctrlCmd.IOCTRL_PTZ_STOP.getValue(), 1, 0, 0);
				CameraCommand comm = new CameraCommand(deviceId,
						0,
						1308,
						bytes);
				sdkController.sendCommand(comm);
			}
		}
	}

	/**
	 * Opening the menu highlights the current level in red: HD when qualityLevel is 2, SD when it
	 * is 4, neither otherwise. The preset panel is closed and its tag cleared, keeping the two
	 * panels exclusive.
	 */
	private void toggleQualityMenu() {
		if (selectedChannel >= 0) {
			if (Integer.parseInt(qualityText.getTag().toString()) == 0) {
				qualityText.setTag(1);

				if (qualityLevel == 2) {
					hdText.setTextColor(getResources().getColor(R.color.red));
					sdText.setTextColor(getResources().getColor(R.color.white));
				} else if (qualityLevel == 4) {
					hdText.setTextColor(getResources().getColor(R.color.white));
					sdText.setTextColor(getResources().getColor(R.color.red));
				} else {
					hdText.setTextColor(getResources().getColor(R.color.white));
					sdText.setTextColor(getResources().getColor(R.color.white));
				}


				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					positionPanelLayout.setVisibility(View.GONE);
					positionLayout.setBackgroundResource(R.color.translate);
					positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
					positionText.setTag(0);

					qualityLayout.setBackgroundResource(R.color.color_real_live_quality);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_clicked);
					qualityText.setTextColor(getResources().getColor(R.color.white));
				} else {
					positionPanelLayout.setVisibility(View.GONE);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
					positionText.setTag(0);

					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land_clicked);
				}

				qualityMenuLayout.setVisibility(View.VISIBLE);
			} else {
				qualityText.setTag(0);
				qualityMenuLayout.setVisibility(View.GONE);

				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					qualityLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
					qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
				}
			}
		} else {
			ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
		}
	}

	private void toggleRecording() {
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (selectedChannel >= 0) {
				// The file path is built from the device's video directory, the title, an
				// underscore, the current epoch milliseconds and ".mp4"; for a title "Cam1" and
				// time 12345 the name ends in "Cam1_12345.mp4". It is built even when stopping,
				// but then only as a non-null argument.
				int ret = Integer.parseInt(recordText.getTag().toString());
				//获取录制视频文件名
				String savePath = CommUtil.getVideoPath(RealLiveActivity.this, deviceId);
				savePath = savePath + titleText.getText().toString() + "_" + new Date().getTime() + ".mp4";

				// Starting sets the tag, shows a dialog and asks the SDK to record with the hd or
				// sd parameter pair. The timer is not started here; onInitMp4Res starts it once
				// the SDK reports the result.
				if (ret == 0) {
					recordText.setTag(1);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						recordLayout.setBackgroundResource(R.color.color_real_live_recode);
						CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode_clicked);
						recordText.setTextColor(getResources().getColor(R.color.white));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode_land_clicked);
					}

					if (savePath != null) {
						loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
						loadingDialog.show();

						if (qualityLevel == 2) {//高清
							sdkController.setStreamParams(deviceId, true, savePath,
									hdParam1, hdParam2);
						} else if (qualityLevel == 4) {//标清
							sdkController.setStreamParams(deviceId, true, savePath,
									sdParam1, sdParam2);
						}
					}
				} else {
					// Stopping tells the SDK to stop recording, then hides the timer, cancels its
					// repeating task and resets the elapsed count so the next recording starts at
					// 00:00:00.
					recordText.setTag(0);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						recordLayout.setBackgroundResource(R.color.translate);
						CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode);
						recordText.setTextColor(getResources().getColor(R.color.color_text_7c));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode_land);
					}

					if (savePath != null) {
						sdkController.setStreamParams(deviceId, false, savePath, 0, 0);
						recordTimeLayout.setVisibility(View.GONE);
						uiHandler.removeCallbacks(recordTimerTask);
						timeBuilder.setLength(0);
						recordElapsedSeconds = 0;
					}
				}
			} else {
				ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
			}
		}
	}

	/**
	 * Set on the first disconnect event so repeated disconnects don't reopen the reconnect dialog.
	 * It is cleared only when message 16 reports a correct password.
	 */
	private boolean isConnecting = false;
	/**
	 * -1 means no delete is in flight. Message 19 checks it to skip restarting the stream, and
	 * message 1301 removes the matching camera and resets it.
	 */
	private int pendingDeleteId = -1;

	/**
	 * Re-applies saved button states after onConfigurationChanged has swapped layouts. The map
	 * must hold every key read here, as collectMenuStates guarantees, because each get(...) is
	 * unboxed and a missing key would throw. In landscape, backgrounds stay translucent and only
	 * the drawable shows the state.
	 */
	private void applyMenuState(Map<String, Integer> tags) {
		if (tags != null && tags.size() > 0) {
			//录像
			if (tags.get("flg_recode") == 1) {
				recordTimeLayout.setVisibility(View.VISIBLE);

				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					recordLayout.setBackgroundResource(R.color.color_real_live_recode);
					CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode_clicked);
					recordText.setTextColor(getResources().getColor(R.color.white));
				} else {
					recordLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode_land_clicked);
				}

				menuLayout.setVisibility(View.VISIBLE);
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					recordLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode);
					recordText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					recordLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode_land);
				}
			}

			//侦听
			if (tags.get("flg_listener") == 0) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					listenerLayout.setBackgroundResource(R.color.color_real_live_listen);
					CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_clicked);
					listenerText.setTextColor(getResources().getColor(R.color.white));
				} else {
					listenerLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land_clicked);
				}
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					listenerLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener);
					listenerText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					listenerLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land);
				}
			}

			//喊话
			if (tags.get("flg_speak") == 0) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					speakLayout.setBackgroundResource(R.color.color_real_live_speak);
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_clicked);
					speakText.setTextColor(getResources().getColor(R.color.white));
				} else {
					speakLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land_clicked);
				}
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					speakLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound);
					speakText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					speakLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land);
				}
			}

			//预置位
			if (tags.get("flg_position") == 1) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					qualityMenuLayout.setVisibility(View.GONE);
					qualityLayout.setBackgroundResource(R.color.translate);
					qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
					qualityText.setTag(0);

					positionLayout.setBackgroundResource(R.color.color_real_live_position);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_clicked);
					positionText.setTextColor(getResources().getColor(R.color.white));
				} else {
					qualityMenuLayout.setVisibility(View.GONE);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
					qualityText.setTag(0);

					positionLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land_clicked);
				}

				menuLayout.setVisibility(View.VISIBLE);
				positionPanelLayout.setVisibility(View.VISIBLE);
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					positionLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
					positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					positionLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
				}
			}

			//分辨率
			if (tags.get("flg_quality") == 1) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					positionPanelLayout.setVisibility(View.GONE);
					positionLayout.setBackgroundResource(R.color.translate);
					positionText.setTextColor(getResources().getColor(R.color.color_text_7c));
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position);
					positionText.setTag(0);

					qualityLayout.setBackgroundResource(R.color.color_real_live_quality);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_clicked);
					qualityText.setTextColor(getResources().getColor(R.color.white));
				} else {
					positionPanelLayout.setVisibility(View.GONE);
					CommUtil.setDrawableTop(RealLiveActivity.this, positionText, R.mipmap.real_live_position_land);
					positionText.setTag(0);

					qualityLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land_clicked);
				}

				menuLayout.setVisibility(View.VISIBLE);
				qualityMenuLayout.setVisibility(View.VISIBLE);
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					qualityLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality);
					qualityText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					qualityLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, qualityText, R.mipmap.real_live_quality_land);
				}
			}

			//截屏
			if (tags.get("flg_snapshot") == 1) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					snapshotLayout.setBackgroundResource(R.color.color_real_live_shoot);
					CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_clicked);
					snapshotText.setTextColor(getResources().getColor(R.color.white));
				} else {
					snapshotLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land_clicked);
				}
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					snapshotLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo);
					snapshotText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					snapshotLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land);
				}
			}

			//上下翻转
			if (tags.get("flg_filp_tb") == 1) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					flipTbLayout.setBackgroundResource(R.color.color_real_live_filptb);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_clicked);
					flipTbText.setTextColor(getResources().getColor(R.color.white));
				} else {
					flipTbLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land_clicked);
				}
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					flipTbLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb);
					flipTbText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					flipTbLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipTbText, R.mipmap.real_live_filp_tb_land);
				}
			}

			//左右翻转
			if (tags.get("flg_filp_lr") == 1) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					flipLrLayout.setBackgroundResource(R.color.color_real_live_filplr);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_clicked);
					flipLrText.setTextColor(getResources().getColor(R.color.white));
				} else {
					flipLrLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land_clicked);
				}
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					flipLrLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr);
					flipLrText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					flipLrLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, flipLrText, R.mipmap.real_live_filp_lr_land);
				}
			}
		}
	}

	//列表刷新
	private void refreshCameraList() {
		//刷新通道状态列表
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
			loadingDialog.show();

			// The chargesImage tag tells which list is showing. A tag of 1 (socket list) clears
			// and re-requests sensors; otherwise both channel lists are cleared and commands 1095
			// and 1298 are sent. The dialog shown first is closed by whichever reply handler
			// dismisses it.
			if (Integer.parseInt(chargesImage.getTag().toString()) == 1) {
				sensorList.clear();
				requestSensorList();
			} else {
				cameraList.clear();
				device.clearCamList();// 清空当前的通道列表数据
				((android.widget.BaseAdapter) camListView.getAdapter()).notifyDataSetChanged();
				byte[] bytes = ToastUtil.CameraListCommand.build(device.ch);
				CameraCommand comm = new CameraCommand(deviceId,
						0,
						1095,
						bytes);
				sdkController.sendCommand(comm);

				// 更新摄像头状态，是否在线、断网、离线
				requestCameraStatus();
			}
		}
	}

	/**
	 * Keys must match the names applyMenuState reads. Each value is parsed from the view's tag, so
	 * all eight tags must be numeric at the time of a rotation.
	 */
	private Map<String, Integer> collectMenuStates() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("flg_recode", Integer.parseInt(recordText.getTag().toString()));
		map.put("flg_listener", Integer.parseInt(listenerText.getTag().toString()));
		map.put("flg_speak", Integer.parseInt(speakText.getTag().toString()));
		map.put("flg_position", Integer.parseInt(positionText.getTag().toString()));
		map.put("flg_quality", Integer.parseInt(qualityText.getTag().toString()));
		map.put("flg_snapshot", Integer.parseInt(snapshotText.getTag().toString()));
		map.put("flg_filp_tb", Integer.parseInt(flipTbText.getTag().toString()));
		map.put("flg_filp_lr", Integer.parseInt(flipLrText.getTag().toString()));
		return map;
	}

	private void sendVideoParams(int streamType, byte qualityLevel, byte channel, int gopSize, int maxBitrate, int minBitrate) {
		// The SDK is given the encoder parameters even when offline; only the device command 1,
		// carrying StreamInitCommand with sioType as its audio parameter, waits for a connection.
		int audioParam = sioType;
		sdkController.setVideoParams(deviceId, gopSize, maxBitrate, minBitrate, channel, streamType);

		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			byte[] bytes = ToastUtil.StreamInitCommand.build(streamType, audioParam, channel);
			CameraCommand comm = new CameraCommand(deviceId, 0, 1, bytes);
			sdkController.sendCommand(comm);
		}
	}

	private void requestCameraStatus() {
		// Sends command 1298 for device.ch without a connection check, so callers must check
		// first; both callers here do.
		byte[] bytes = ToastUtil.CameraStatusCommand.build(device.ch);
		CameraCommand comm = new CameraCommand(deviceId,
				0,
				1298,
				bytes);
		sdkController.sendCommand(comm);
	}

	private void toggleSocketList() {
		// Flips the tag that refreshCameraList reads. The incoming list is made visible and
		// animated when the outgoing animation starts, and the outgoing list is hidden only when
		// its animation ends, so both slide at once.
		if (Integer.parseInt(chargesImage.getTag().toString()) == 0) {
			chargesImage.setTag(1);

			tmpTitleText.setText(getText(R.string.live_socketlist_title));
			chargesImage.setImageResource(R.mipmap.real_live_charge_off);

			final android.view.animation.Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_out);
			final android.view.animation.Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);
			camListView.clearAnimation();
			socketListView.clearAnimation();
			inAnimation.reset();
			outAnimation.reset();

			camListView.startAnimation(outAnimation);
			outAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
				@Override
				public void onAnimationStart(android.view.animation.Animation animation) {
					socketListView.setVisibility(View.VISIBLE);
					socketListView.startAnimation(inAnimation);
				}

				@Override
				public void onAnimationEnd(android.view.animation.Animation animation) {
					camListView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(android.view.animation.Animation animation) {
				}
			});
		} else {
			chargesImage.setTag(0);
			tmpTitleText.setText(getText(R.string.live_camlist_title));
			chargesImage.setImageResource(R.mipmap.real_live_charge);

			final android.view.animation.Animation inAnimation1 = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_in);
			android.view.animation.Animation outAnimation1 = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_out);
			socketListView.clearAnimation();
			camListView.clearAnimation();
			outAnimation1.reset();
			inAnimation1.reset();

			socketListView.startAnimation(outAnimation1);
			outAnimation1.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
				@Override
				public void onAnimationStart(android.view.animation.Animation animation) {
					camListView.setVisibility(View.VISIBLE);
					camListView.startAnimation(inAnimation1);
				}

				@Override
				public void onAnimationEnd(android.view.animation.Animation animation) {
					socketListView.setVisibility(View.GONE);
					camListView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(android.view.animation.Animation animation) {
				}
			});
		}
	}

	private void showHelpDialog() {
		// Each entry pairs a localized description under "desc" with a drawable id under "icon";
		// HelpDialog.showHelp receives the list in this order.
		List<Map<String, Object>> help = new ArrayList<Map<String, Object>>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("desc", getString(R.string.You_can_listen_to_the_sound_of_the_device));
		map1.put("icon", R.mipmap.real_live_listener);
		help.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("desc", getString(R.string.Device_side_can_listen_to_your_voice));
		map2.put("icon", R.mipmap.real_live_sound);
		help.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("desc", getString(R.string.You_can_save_preset_and_then_remove_to_preset));
		map3.put("icon", R.mipmap.real_live_position);
		help.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("desc", getString(R.string.You_can_switch_display_quality_such_as_VGA_or_HD));
		map4.put("icon", R.mipmap.real_live_quality);
		help.add(map4);

		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
		map5.put("icon", R.mipmap.real_live_photo);
		help.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("desc", getString(R.string.You_can_save_a_video_to_device_s_photos));
		map6.put("icon", R.mipmap.real_live_recode);
		help.add(map6);

		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("desc", getString(R.string.You_can_turn_left_or_right_to_Flip_Video));
		map7.put("icon", R.mipmap.real_live_filp_lr);
		help.add(map7);

		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("desc", getString(R.string.You_can_turn_up_or_down_to_Flip_Video));
		map8.put("icon", R.mipmap.real_live_filp_tb);
		help.add(map8);

		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("desc", getString(R.string.You_can_control_the_camera_to_turn_left));
		map9.put("icon", R.mipmap.real_live_land_ptz_left_clicked);
		help.add(map9);

		Map<String, Object> map10 = new HashMap<String, Object>();
		map10.put("desc", getString(R.string.You_can_control_the_camera_to_turn_right));
		map10.put("icon", R.mipmap.real_live_land_ptz_right_clicked);
		help.add(map10);

		Map<String, Object> map11 = new HashMap<String, Object>();
		map11.put("desc", getString(R.string.You_can_control_the_camera_to_turn_up));
		map11.put("icon", R.mipmap.real_live_land_ptz_top_clicked);
		help.add(map11);

		Map<String, Object> map12 = new HashMap<String, Object>();
		map12.put("desc", getString(R.string.You_can_control_the_camera_to_turn_down));
		map12.put("icon", R.mipmap.real_live_land_ptz_bottom_clicked);
		help.add(map12);

		Map<String, Object> map13 = new HashMap<String, Object>();
		map13.put("desc", getString(R.string.You_can_control_the_camera_to_turn_between_left_and_right_click_again_to_stop));
		map13.put("icon", R.mipmap.real_live_land_ptz_xh_lr_clicked);
		help.add(map13);

		Map<String, Object> map14 = new HashMap<String, Object>();
		map14.put("desc", getString(R.string.You_can_control_the_camera_to_turn_between_up_and_down_click_again_to_stop));
		map14.put("icon", R.mipmap.real_live_land_ptz_xh_tb_clicked);
		help.add(map14);

		Map<String, Object> map15 = new HashMap<String, Object>();
		map15.put("desc", getString(R.string.You_can_refresh_camera_list));
		map15.put("icon", R.mipmap.add_refresh_icon);
		help.add(map15);

		Map<String, Object> map16 = new HashMap<String, Object>();
		map16.put("desc", getString(R.string.You_can_edit_camera_s_name));
		map16.put("icon", R.mipmap.real_live_camlist_set);
		help.add(map16);

		Map<String, Object> map17 = new HashMap<String, Object>();
		map17.put("desc", getString(R.string.You_can_remove_the_camera_from_the_device));
		map17.put("icon", R.mipmap.real_live_camlist_del);
		help.add(map17);

		Map<String, Object> map18 = new HashMap<String, Object>();
		map18.put("desc", getString(R.string.You_can_show_or_hidden_socket_list_and_control_socket_status));
		map18.put("icon", R.mipmap.real_live_charge);
		help.add(map18);

		Map<String, Object> map19 = new HashMap<String, Object>();
		map19.put("desc", getString(R.string.You_can_turn_on_or_off_power_of_these_socket));
		map19.put("icon", R.mipmap.sensor_setting_switch_on);
		help.add(map19);

		new HelpDialog().showHelp(this, help);
	}

	private void takeSnapshot() {
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (selectedChannel >= 0) {
				// Pressing while the tag is 0 shows a dialog, lights the button and asks the GL
				// view for a frame; the result comes back through onSnapshot. Pressing while the
				// tag is 1 only restores the off look.
				int ret = Integer.parseInt(snapshotText.getTag().toString());
				if (ret == 0) {
					loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getText(R.string.live_snapshooting).toString(), true);
					loadingDialog.show();

					snapshotText.setTag(1);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						snapshotLayout.setBackgroundResource(R.color.color_real_live_shoot);
						CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_clicked);
						snapshotText.setTextColor(getResources().getColor(R.color.white));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land_clicked);
					}

					glCameraView.snapShot();
				} else {
					snapshotText.setTag(0);

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						snapshotLayout.setBackgroundResource(R.color.translate);
						CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo);
						snapshotText.setTextColor(getResources().getColor(R.color.color_text_7c));
					} else {
						CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land);
					}
				}
			} else {
				ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
			}
		}
	}

	private void startSpeaking() {
		// Requires a connection and a selected channel. Sets the speak tag to 0 (active), sends
		// command 6 with the G711 A codec id, the 160-byte frame size and flag 0, then enables
		// playback in the SDK.
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (selectedChannel >= 0) {
				speakText.setTag(0);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					speakLayout.setBackgroundResource(R.color.color_real_live_speak);
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_clicked);
					speakText.setTextColor(getResources().getColor(R.color.white));
				} else {
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land_clicked);
				}

				byte[] bytes1 = ToastUtil.SpeakCommand.build(selectedChannel, ToastUtil.CodecId.CODECID_A_G711_A.getValue(), audioFrameSize, (byte) 0x00);
				CameraCommand comm = new CameraCommand(deviceId,
						0,
						6,
						bytes1);
				sdkController.sendCommand(comm);

				sdkController.setPlayEnabled(deviceId, true);
			} else {
				ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
			}
		}
	}

	/**
	 * Takes the channel as a parameter so onPause can pass the current selection explicitly. It
	 * sets the tag back to 1, sends command 7 and disables playback.
	 */
	private void stopSpeaking(int channel) {
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			if (channel >= 0) {
				speakText.setTag(1);

				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					speakLayout.setBackgroundResource(R.color.translate);
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound);
					speakText.setTextColor(getResources().getColor(R.color.color_text_7c));
				} else {
					CommUtil.setDrawableTop(RealLiveActivity.this, speakText, R.mipmap.real_live_sound_land);
				}

				byte[] bytes1 = ToastUtil.SpeakStopCommand.build(channel);
				CameraCommand comm = new CameraCommand(deviceId,
						0,
						7,
						bytes1);
				sdkController.sendCommand(comm);

				sdkController.setPlayEnabled(deviceId, false);
			} else {
				ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
			}
		}
	}

	@Override
	public void onListReceived(ArrayList<LanDeviceInfo> arrayList) {

	}

	/**
	 * Called by the SDK. All work is moved to the UI thread because it updates views and the
	 * shared dialog.
	 */
	@Override
	public void onStatusChanged(final ActionData actionData) {
		if (actionData == null) {
			return;
		}

		final String deviceId = actionData.did;
		if (deviceId == null) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HostDevBean bean = HostFragment.findHost(RealLiveActivity.this, deviceId);
				// When the event is for this activity's device, its own bean is updated, so
				// checkDeviceOnline sees the new state.
				if (device.did.equals(deviceId)) {
					bean = device;
				}

				if (bean == null)
					return;

				int status = actionData.status;
				switch (status) {
					case 0://disconnect
					{
						// On a disconnect of this device, the first event shows a reconnect dialog
						// built with arguments false and 30, stops rendering, and ends any
						// recording along with its timer. restartStream then resets the audio
						// buttons. Later disconnects are ignored until isConnecting is cleared.
						bean.online = 0;
						if (deviceId.equals(RealLiveActivity.this.deviceId)) {
							if (!isConnecting) {
								isConnecting = true;
								loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, RealLiveActivity.this.getText(R.string.dev_is_connectiong).toString(), false, 30);
								loadingDialog.show();

								if (selectedChannel >= 0) {
									sdkController.setSoundParams(RealLiveActivity.this.deviceId, false, qualityLevel, (byte) selectedChannel);
									glCameraView.startVideo(sdkController.findConnection(RealLiveActivity.this.deviceId), false);
								}

								int ret = Integer.parseInt(recordText.getTag().toString());
								if (ret == 1) {
									recordText.setTag(0);

									if (orientation == Configuration.ORIENTATION_PORTRAIT) {
										recordLayout.setBackgroundResource(R.color.translate);
										CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode);
										recordText.setTextColor(getResources().getColor(R.color.color_text_7c));
									} else {
										CommUtil.setDrawableTop(RealLiveActivity.this, recordText, R.mipmap.real_live_recode_land);
									}

									sdkController.setStreamParams(RealLiveActivity.this.deviceId, false, "", 0, 0);
									recordTimeLayout.setVisibility(View.GONE);

									uiHandler.removeCallbacks(recordTimerTask);
									timeBuilder.setLength(0);
									recordElapsedSeconds = 0;
								}

								restartStream(qualityLevel, (byte) selectedChannel);
							}
						}
						break;
					}
					case 1://connectting
					{
						bean.online = 1;
						break;
					}
					case 2://connected
					{
						boolean csta = false;
						// A "00" device counts as connected at once. An "A1" device stays
						// connecting (1) and, when it is this activity's device, gets its stored
						// password as command 16; message 16 later promotes it to 2.
						if ("00".equals(bean.dev_type)) {
							bean.online = 2;
						} else if ("A1".equals(bean.dev_type)) {
							bean.online = 1;
							if (deviceId.equals(RealLiveActivity.this.deviceId)) {
								csta = true;
							}
						}

						if (csta) {
							byte[] buffer = ToastUtil.PasswordEncoder.encode(bean.pw.getBytes());
							CameraCommand comm = new CameraCommand(deviceId, 0, 16, buffer);
							sdkController.sendCommand(comm);
						}
						break;
					}
					case 3://password error
					{
						bean.online = 3;
						break;
					}
				}
			}
		});
	}

	@Override
	public void onEventReceived(ActionData actionData) {

	}

	@Override
	public void onActionReceived(ActionData actionData) {

	}

	@Override
	public void onDecodeFailed(String deviceId) {

	}

	@Override
	public void onAlarmChanged(ActionData actionData) {
		// Turns a device reply into a uiHandler message: the first int of the payload becomes
		// msg.what, and the bytes plus the device id travel in the Bundle under "resp" and "did".
		// Handling it through the handler keeps all reply processing and view updates on the main
		// thread.
		if (actionData == null) {
			return;
		}

		IntBytePair pair = actionData.payload;
		final byte[] resp = pair.bytes;
		int[] aID = pair.ints;
		final String deviceId = actionData.did;

		Bundle data = new Bundle();
		data.putString("did", deviceId);
		data.putByteArray("resp", resp);

		Message msg = uiHandler.obtainMessage();
		msg.what = aID[0];
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}

	/**
	 * Returns true only for online state 2. Every other state closes any open loading dialog so it
	 * doesn't hang, then tells the user: a toast for 0 or 1, a password prompt for 3. Values
	 * outside 0–3 just return false.
	 */
	public boolean checkDeviceOnline(final Context context, final HostDevBean device) {
		if (device.online == 2) {
			return true;
		} else if (device.online == 1) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();// 隐藏
				loadingDialog = null;
			}

			ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
		} else if (device.online == 3) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			final InputDialog inputDialog = new InputDialog();
			inputDialog.showInputDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel),
					getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							inputDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							inputDialog.dismiss();

							//显示正在连接
							device.online = 1;
							device.pw = inputDialog.getInputText();

							// Same reconnect rule as message 16: "A1" resends the encoded password
							// as command 16, and "00" disconnects and reconnects with it.
							if ("A1".equals(device.dev_type)) {
								byte[] buffer = ToastUtil.PasswordEncoder.encode(device.pw.getBytes());
								CameraCommand comm = new CameraCommand(device.did, 0, 16, buffer);
								sdkController.sendCommand(comm);
							} else if ("00".equals(device.dev_type)) {
								sdkController.disconnect(device.did);

								sdkController.startWithPassword(device.did, device.pw);
							}
						}
					});
		} else if (device.online == 0) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			ToastUtil.showToast(context, context.getString(R.string.connstus_disconnect));
		}

		return false;
	}

	@Override
	public void onRangeChanged(String type, int v, int n) {
		// Sends command 1093 with the type string's bytes in the platform default charset plus the
		// two ints, after showing a "setting" dialog that stays open until a handler case that
		// closes loadingDialog runs.
		if (checkDeviceOnline(RealLiveActivity.this, device)) {
			loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getString(R.string.dialog_setting), true);
			loadingDialog.show();

			byte[] buffers = ToastUtil.SettingCommand.build(type.getBytes(), v, n);
			CameraCommand comm = new CameraCommand(deviceId, 0, 1093, buffers);
			sdkController.sendCommand(comm);
		}
	}

	@Override
	public void onVideoSizeChanged(int actWidth,
	                int actHeight,
	                boolean portrait) {
		// The sizes are ignored. Posting 123456 moves the placeholder and dialog updates onto the
		// handler's thread instead of touching views from this callback.
		uiHandler.sendEmptyMessage(123456);
	}

	@Override
	public void onSnapshot(final Bitmap bitmap) {
		// Saving the PNG runs on a new thread so file IO stays off the main thread; the outcome is
		// reported back through runOnUiThread. The file is named from the title, an underscore and
		// the epoch milliseconds.
		if (bitmap != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String savePath = CommUtil.getImagePath(RealLiveActivity.this, deviceId);
					String fileName = titleText.getText().toString() + "_" + new Date().getTime() + ".png";
					boolean success = CommUtil.saveBitmapPng(bitmap, savePath, fileName);
					if (success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();// 隐藏
									loadingDialog = null;
								}
								ToastUtil.showToast(RealLiveActivity.this, getText(R.string.live_snapshoot_yes).toString());

								snapshotText.setTag(0);
								if (orientation == Configuration.ORIENTATION_PORTRAIT) {
									snapshotLayout.setBackgroundResource(R.color.translate);
									CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo);
									snapshotText.setTextColor(getResources().getColor(R.color.color_text_7c));
								} else {
									CommUtil.setDrawableTop(RealLiveActivity.this, snapshotText, R.mipmap.real_live_photo_land);
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();// 隐藏
									loadingDialog = null;
								}

								// Only the success path resets the snapshot tag to 0. After a
								// failed save it stays 1, so the next press only clears the
								// highlight.
								ToastUtil.showToast(RealLiveActivity.this, getText(R.string.insert_sdcare).toString());
							}
						});
					}
				}
			}).start();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();// 隐藏
						loadingDialog = null;
					}

					ToastUtil.showToast(RealLiveActivity.this, getText(R.string.live_snapshoot_no).toString());
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 00 matches the request code used in openAddCamera, and -1 is Activity.RESULT_OK.
		if (requestCode == 00 && resultCode == -1) {
			startStreaming();
		}
	}

	@Override
	public void onClick(View view) {
		// Each menu action is wired on both its layout and its text view, so paired ids share a
		// case.
		switch (view.getId()) {
			case R.id.ll_quality:
			case R.id.tv_quality: {
				toggleQualityMenu();
				break;
			}
			case R.id.tv_hd: {
				// Choosing HD or SD first stops the current stream at the old level and records
				// the wanted stream type and level; the stream restarts only when message 19
				// arrives. Example: tapping SD while on HD calls restartStream(2, ch), then sets
				// STREAM_SECOND and level 4.
				loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
				loadingDialog.show();

				restartStream(qualityLevel, (byte) selectedChannel);

				pendingStreamType = ToastUtil.StreamType.STREAM_FIRST.getValue();
				qualityLevel = 2;
				break;
			}
			case R.id.tv_sd: {
				loadingDialog = new CountdownLoadingDialog(RealLiveActivity.this, getText(R.string.dialog_loading).toString(), true);
				loadingDialog.show();

				restartStream(qualityLevel, (byte) selectedChannel);

				pendingStreamType = ToastUtil.StreamType.STREAM_SECOND.getValue();
				qualityLevel = 4;
				break;
			}
			case R.id.tv_speak:
			case R.id.ll_speak: {
				if (Integer.parseInt(listenerText.getTag().toString()) == 0) {
					ToastUtil.showToast(RealLiveActivity.this, getString(R.string.is_listening));
					return;
				}

				if (Integer.parseInt(speakText.getTag().toString()) == 0) {
					stopSpeaking(selectedChannel);
				} else {
					startSpeaking();
				}
				break;
			}
			case R.id.tv_recode:
			case R.id.ll_recode: {
				toggleRecording();
				break;
			}
			case R.id.tv_snapshot:
			case R.id.ll_snapshot: {
				takeSnapshot();
				break;
			}
			case R.id.tv_filp_tb:
			case R.id.ll_filp_tb: {
				toggleFlipTb();
				break;
			}
			case R.id.tv_filp_lr:
			case R.id.ll_filp_lr: {
				toggleFlipLr();
				break;
			}
			case R.id.tv_listener:
			case R.id.ll_listener: {
				if (Integer.parseInt(speakText.getTag().toString()) == 0) {
					ToastUtil.showToast(RealLiveActivity.this, getString(R.string.is_speaking));
					return;
				}

				if (checkDeviceOnline(RealLiveActivity.this, device)) {
					if (selectedChannel >= 0) {
						// A tag of 0 means listening is on. Turning it off sends command 5 and
						// disables the speaker; turning it on sends command 4 and enables the
						// speaker.
						if (Integer.parseInt(listenerText.getTag().toString()) == 0) {
							if (checkDeviceOnline(RealLiveActivity.this, device)) {
								byte[] bytes = ToastUtil.AudioListenCommand.build(selectedChannel);
								CameraCommand comm = new CameraCommand(deviceId, 0, 5, bytes);
								sdkController.sendCommand(comm);
							}
							sdkController.setSpeakerEnabled(deviceId, false);
							listenerText.setTag(1);

							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								listenerLayout.setBackgroundResource(R.color.translate);
								CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener);
								listenerText.setTextColor(getResources().getColor(R.color.color_text_7c));
							} else {
								CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land);
							}
						} else {
							if (checkDeviceOnline(RealLiveActivity.this, device)) {
								byte[] bytes = ToastUtil.AudioStopCommand.build(selectedChannel);
								CameraCommand comm = new CameraCommand(deviceId, 0, 4, bytes);
								sdkController.sendCommand(comm);
							}
							sdkController.setSpeakerEnabled(deviceId, true);
							listenerText.setTag(0);

							if (orientation == Configuration.ORIENTATION_PORTRAIT) {
								listenerLayout.setBackgroundResource(R.color.color_real_live_listen);
								CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_clicked);
								listenerText.setTextColor(getResources().getColor(R.color.white));
							} else {
								CommUtil.setDrawableTop(RealLiveActivity.this, listenerText, R.mipmap.real_live_listener_land_clicked);
							}
						}
					} else {
						ToastUtil.showToast(RealLiveActivity.this, getString(R.string.live_select_a_cam));
					}
				}
				break;
			}
			case R.id.ibtn_help: {
				showHelpDialog();
				break;
			}
			case R.id.ibtn_left: {
				handleBackAction();
				break;
			}
			case R.id.ibtn_refresh_network: {
				refreshCameraList();
				break;
			}
			case R.id.iv_show_charges: {
				toggleSocketList();
				break;
			}
			case R.id.tv_position:
			case R.id.ll_position: {
				togglePositionMenu();
				break;
			}
			case R.id.ibtn_right: {
				openAddCamera();
				break;
			}
			case R.id.tv_live_land_ptz_left: {
				sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT.getValue());
				break;
			}
			case R.id.tv_live_land_ptz_right: {
				sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_RIGHT.getValue());
				break;
			}
			case R.id.tv_live_land_ptz_top: {
				sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP.getValue());
				break;
			}
			case R.id.tv_live_land_ptz_bottom: {
				sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_DOWN.getValue());
				break;
			}
			case R.id.tv_live_land_ptz_xh_lr: {
				// Cruise buttons alternate: the first press starts the sweep and sets tag 1, the
				// second sends IOCTRL_PTZ_STOP and resets the tag to 0.
				if (Integer.parseInt(ptzLeftRightText.getTag().toString()) == 0) {
					sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT_RIGHT.getValue());
					ptzLeftRightText.setTag(1);
				} else {
					sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_STOP.getValue());
					ptzLeftRightText.setTag(0);
				}
				break;
			}
			case R.id.tv_live_land_ptz_xh_tb: {
				if (Integer.parseInt(ptzUpDownText.getTag().toString()) == 0) {
					sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP_DOWN.getValue());
					ptzUpDownText.setTag(1);
				} else {
					sendPtzCommand(ToastUtil.IoctrlCmd.IOCTRL_PTZ_STOP.getValue());
					ptzUpDownText.setTag(0);
				}
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Running animations are cleared so they don't act on views whose layout rules change
		// below.
		menuLayout.clearAnimation();
		titleLayout.clearAnimation();
		orientation = newConfig.orientation;

		// Button states are saved before the views are restyled, then applied again at the end
		// through applyMenuState.
		Map<String, Integer> tags = collectMenuStates();
		DisplayMetrics display1 = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(display1);

		final int screenWidth = display1.widthPixels;
		final int screenHeight = display1.heightPixels;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			camListLayout.setVisibility(View.GONE);
			socketLayout.setVisibility(View.GONE);
			camInfoLayout.setVisibility(View.GONE);
			landTopMenuLayout.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			leftButton.setImageResource(R.mipmap.real_live_land_back);
			titleLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));

			// In landscape the video keeps 16:9 at full screen height; a 1080-pixel height gives a
			// width of 1080 × 16 / 9 = 1920.
			glCameraView.setAutoSize(screenHeight * 16 / 9, screenHeight, true);

			setFullscreenFlag(true);

			menuLayout.setBackgroundColor(getResources().getColor(R.color.half_translate));
			menuLayout.setOrientation(LinearLayout.HORIZONTAL);
			menuLayout1.setBackgroundColor(getResources().getColor(R.color.translate));
			menuLayout2.setBackgroundColor(getResources().getColor(R.color.translate));

			// 由于布局为RelativeLayout，因此进入全屏模式后，设定菜单显示在界面底部
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
			// addRule with 0 removes the BELOW rule so the menu can anchor to the bottom over the
			// video; portrait removes the bottom rule and puts BELOW back.
			params.addRule(RelativeLayout.BELOW, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			menuLayout.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			params1.weight = 1;
			params2.weight = 1;
			menuLayout1.setLayoutParams(params1);
			menuLayout2.setLayoutParams(params2);

			// In landscape the menu and title start hidden; applyMenuState shows the menu again
			// only if recording, presets or quality was active.
			menuLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			camListLayout.setVisibility(View.VISIBLE);
			socketLayout.setVisibility(View.VISIBLE);
			camInfoLayout.setVisibility(View.VISIBLE);
			landTopMenuLayout.setVisibility(View.GONE);
			helpButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			leftButton.setImageResource(R.drawable.btn_live_back);
			titleLayout.setBackgroundColor(getResources().getColor(R.color.translate));

			// In portrait the video spans the width at 16:9; a width of 1080 gives 1080 × 9 / 16 =
			// 9720 / 16 = 607 after integer division.
			glCameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);


			setFullscreenFlag(false);

			menuLayout.setOrientation(LinearLayout.VERTICAL);
			menuLayout.setBackgroundColor(getResources().getColor(R.color.white));
			menuLayout1.setBackgroundResource(R.mipmap.real_live_statue_bg);
			menuLayout2.setBackgroundResource(R.mipmap.real_live_statue_bg_shi);

			// 由于布局为RelativeLayout，因此退出全屏模式后，设定菜单显示在surfaceview之下
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.BELOW, R.id.glRealLive);
			menuLayout.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			menuLayout1.setLayoutParams(params1);
			menuLayout2.setLayoutParams(params2);

			menuLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		}

		applyMenuState(tags);

		if (CommUtil.hasNavigationBar(this))//设置隐藏操作栏
		{
			CommUtil.setImmersiveMode(getWindow());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen starts locked to portrait; handleBackAction later hands orientation back to
		// the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_real_live);

		sdkController = DeviceConnectionManager.getInstance();
		// Without the SDK singleton the activity shows a toast and returns before any view is
		// bound or the device is resolved.
		if (sdkController == null) {
			ToastUtil.showToast(this, getString(R.string.init_fail));
			return;
		}

		DisplayMetrics display = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(display);

		final int screenWidth = display.widthPixels;

		Bundle bundle = this.getIntent().getExtras();
		// device must be resolved before bindViews because the channel list adapter is built from
		// device.getCamList().
		deviceId = bundle.getString("_did");
		device = HostFragment.findHost(this, deviceId);

		modelType = sdkController.getStatus(deviceId);
		bindViews(orientation);

		sdkController.setLiveInfoListener(deviceId, this);

		// glCameraView is bound in bindViews, so it can only be attached to the player after that
		// call.
		IpCamPlayer myCamera = sdkController.findConnection(deviceId);
		myCamera.setH265Callback(glCameraView);

		sdkController.setDecodeMode(deviceId, 1);

		glCameraView.initView(myCamera);
		glCameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);

		glCameraView.setOpenGLCamraInterface(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the repeating record timer, which would otherwise keep reposting itself through
		// uiHandler after the activity is gone.
		uiHandler.removeCallbacks(recordTimerTask);

		if (glCameraView != null) {
			glCameraView.releaseGl();
		}
	}

	@Override
	public void onInitMp4Res(final int mp4_res) {
		// Closes the recording dialog on the UI thread. A result of 1 shows the timer and posts
		// its first tick immediately; any other value shows a failure toast while the record
		// button stays lit.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					if (loadingDialog.isShowing())// 如果正在显示则隐藏
					{
						loadingDialog.dismiss();// 隐藏
						loadingDialog = null;
					}
				}

				if (mp4_res == 1) {
					recordTimeLayout.setVisibility(View.VISIBLE);
					uiHandler.post(recordTimerTask);
				} else {
					ToastUtil.showToast(RealLiveActivity.this, getText(R.string.live_init_mp4_fail).toString());
				}
			}
		});

	}

	@Override
	public void onItemSelected(int index) {
		// index is a position in device.getCamList(), the same list the channel adapter displays;
		// the channel number stored there becomes selectedChannel.
		selectedIndex = index;
		selectedChannel = device.getCamList().get(index).channel;
		startStreaming();
	}

	@Override
	public void onItemRenamed(int type, String name) {

	}

	@Override
	public void onItemDeleted(int type) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so landscape returns to portrait before the activity can
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackAction();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Starts a held PTZ movement. Returning true consumes the long press, so the view doesn't also
	 * deliver the click that would send a single step.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
			case R.id.tv_live_land_ptz_left: {
				sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT.getValue(), false);
				break;
			}
			case R.id.tv_live_land_ptz_right: {
				sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_RIGHT.getValue(), false);
				break;
			}
			case R.id.tv_live_land_ptz_top: {
				sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP.getValue(), false);
				break;
			}
			case R.id.tv_live_land_ptz_bottom: {
				sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_DOWN.getValue(), false);
				break;
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Speaking is stopped first because restartStream resets the speak button without sending
		// the stop command. The SDK listener is removed last and set again in onResume.
		if (selectedChannel >= 0) {
			if (Integer.parseInt(speakText.getTag().toString()) == 0) {
				stopSpeaking(selectedChannel);
			}

			restartStream(qualityLevel, (byte) selectedChannel);
		}

		sdkController.setListener(null);
	}


	/**
	 * State for the record timer: the elapsed count is reset when recording stops, and the text is
	 * rebuilt in timeBuilder on every tick.
	 */
	private int recordHours, recordMinutes, recordSeconds;
	private int recordElapsedSeconds = 0;
	private StringBuffer timeBuilder = new StringBuffer();
	// 录像计时，每秒刷新一次 时:分:秒
	private Runnable recordTimerTask = new Runnable() {
		@Override
		public void run() {
			// Splits the elapsed seconds into zero-padded hours, minutes and seconds; 3725 seconds
			// shows 01:02:05. Hours are not wrapped, so 360000 seconds shows 100:00:00.
			timeBuilder.setLength(0);

			recordSeconds = recordElapsedSeconds % 60;
			recordMinutes = recordElapsedSeconds / 60 % 60;
			recordHours = recordElapsedSeconds / 3600;

			if (recordHours < 10) {
				timeBuilder.append("0" + recordHours);
			} else {
				timeBuilder.append(recordHours);
			}
			timeBuilder.append(":");
			if (recordMinutes < 10) {
				timeBuilder.append("0" + recordMinutes);
			} else {
				timeBuilder.append(recordMinutes);
			}
			timeBuilder.append(":");
			if (recordSeconds < 10) {
				timeBuilder.append("0" + recordSeconds);
			} else {
				timeBuilder.append(recordSeconds);
			}
			recordTimeText.setText(timeBuilder);

			// The count is incremented after display, so the first tick shows 00:00:00. Each run
			// reposts itself every 1000 ms until a removeCallbacks call stops it.
			recordElapsedSeconds++;
			uiHandler.postDelayed(this, 1000);
		}
	};
	private LinearLayout recordTimeLayout;
	private TextView recordTimeText;

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is registered before any command is sent so that replies to the following
		// requests reach this activity.
		sdkController.setListener(this);

		startStreaming();

		refreshCameraList();

		requestSensorList();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
			case R.id.tv_live_land_ptz_left: {
				// Only a release after a long press sends the stop; a plain tap leaves
				// isPtzHolding false and is handled as a click.
				if (event.getAction() == MotionEvent.ACTION_UP && isPtzHolding) {
					sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_LEFT.getValue(), true);
				}
				break;
			}
			case R.id.tv_live_land_ptz_right: {
				if (event.getAction() == MotionEvent.ACTION_UP && isPtzHolding) {
					sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_RIGHT.getValue(), true);
				}
				break;
			}
			case R.id.tv_live_land_ptz_top: {
				if (event.getAction() == MotionEvent.ACTION_UP && isPtzHolding) {
					sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_UP.getValue(), true);
				}
				break;
			}
			case R.id.tv_live_land_ptz_bottom: {
				if (event.getAction() == MotionEvent.ACTION_UP && isPtzHolding) {
					sendPtzMove(ToastUtil.IoctrlCmd.IOCTRL_PTZ_DOWN.getValue(), true);
				}
				break;
			}
		}

		// Returning false lets the view keep processing the event, so clicks and long presses are
		// still detected.
		return false;
	}

	@Override
	public void onUpdateFpsAndOnlines(final int fps, final int onlines, final int kbps) {
		// Statistics are shown only in portrait, where their container is visible. The update is
		// posted to the UI thread because it arrives from the SDK.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fpsText.setText(fps + "fps");
					onlinesText.setText(onlines + "");
					speedText.setText(kbps + "kb/s");
				}
			});
		}

	}
}
