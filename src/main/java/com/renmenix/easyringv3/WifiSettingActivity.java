/*
 * Lets the user see the Wi-Fi access points a host device reports and join one of them with a
 * password. onCreate finds the host by the "_did" extra, and initViews sends a list request if
 * checkDeviceOnline reports the host connected. Tapping a list item sends a set request built from
 * the chosen entry and the typed password. The manager's callbacks wrap a code, the device id and
 * the reply bytes in a Message for messageHandler, which updates the device's online state,
 * dismisses the loading dialog, rebuilds wifiApList and refreshes the adapter. loadingDialog is
 * shared: each request shows a new one, and the handler dismisses it and sets it to null when a
 * reply arrives.
 */
package com.renmenix.easyringv3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.WifiListAdapter;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/*
* The Class WifiSettingActivity
*
* @Description: This is WIFI list of Host
* @functions:
*        onCreate()	create WIFI ListView
*        checkDeviceOnline()	check Device Is Online
*        onClick()	click refresh list
* */

public class WifiSettingActivity extends AppCompatActivity implements
		ActionListener, View.OnClickListener {

	private View offsetView;

	private TextView titleView;

	private ListView wifiListView;

	private ImageButton refreshButton;

	/**
	 * Shared connection manager; when it is null, initViews never runs and no listener is
	 * registered, so no callbacks reach this screen.
	 */
	private DeviceConnectionManager ipCamClient = null;

	private String deviceId;

	private HostDevBean device;

	/**
	 * Backing list of wifiAdapter; the handler clears and refills it, and selectedAp points at one
	 * of its instances.
	 */
	private List<AVIOCTRLDEFs.SWifiAp> wifiApList = new ArrayList<>();

	private WifiListAdapter wifiAdapter;

	/**
	 * Non-null only while a request awaits its reply; the handler shows "connected" or
	 * "disconnected" toasts only when it finds a dialog here.
	 */
	private CountdownLoadingDialog loadingDialog = null;

	/**
	 * Compared by reference when a set reply arrives, so it matches only while the list has not
	 * been rebuilt since the tap.
	 */
	private AVIOCTRLDEFs.SWifiAp selectedAp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_setting);

		com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0,
				offsetView = findViewById(R.id.view_need_offset));

		// Obtain DeviceConnectionManager instance
		ipCamClient = DeviceConnectionManager.getInstance();
		if (ipCamClient == null) {
			ToastUtil.showToast(WifiSettingActivity.this, getString(R.string.init_fail));
		} else {
			deviceId = getIntent().getStringExtra("_did");
			device = HostFragment.findHost(this, deviceId);
			initViews();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-set the listener
		if (ipCamClient != null) {
			// Registering in onResume sets the listener again each time the screen comes back to
			// the foreground.
			ipCamClient.setListener(this);
		}
	}

	/*
	 * Initialize Views
	 */
	private void initViews() {
		// Initialize the Top Title Bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.host_setting_wifi);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Get Views
		wifiListView = (ListView) findViewById(R.id.lv_wifi);
		refreshButton = (ImageButton) findViewById(R.id.ibtn_refresh_network);
		refreshButton.setOnClickListener(this);

		// The list request goes out only when the host is connected (state 2); otherwise
		// checkDeviceOnline shows a toast or dialog and the list stays empty.
		if (checkDeviceOnline(this, device)) {
			loadingDialog = new CountdownLoadingDialog(this,
					getString(R.string.dialog_loading), false);
			loadingDialog.show();
			// Get the list of WIFI
			byte[] listWifiReq = AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq
					.parseContent();
			CameraCommand cameraCommand = new CameraCommand(
					deviceId, 0,
					832, listWifiReq);
			ipCamClient.sendCommand(cameraCommand);
		}
		// The adapter wraps wifiApList itself, so the handler only edits that list and calls
		// notifyDataSetChanged.
		wifiAdapter = new WifiListAdapter(this, wifiApList);
		wifiListView.setAdapter(wifiAdapter);
		wifiListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// The connection state is checked again on each tap, because it can change
						// after the list was loaded.
						if (checkDeviceOnline(WifiSettingActivity.this,
								device)) {
							// Select the WIFI to connect to

							selectedAp = wifiApList.get(position);
							InputDialog dialog2 = new InputDialog();
							dialog2.showPasswordDialog(
									WifiSettingActivity.this,

									getString(R.string.wifi_setting_connet_wifi)
											+ ToastUtil.bytesToString(selectedAp.ssid),
									getString(R.string.cancel),
									getString(R.string.ok),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog2.dismiss();
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog2.dismiss();
											String password = dialog2
													.getInputText();
											// Show loading animation
											loadingDialog = new CountdownLoadingDialog(
													WifiSettingActivity.this,
													getString(R.string.dialog_loading),
													false);
											loadingDialog.show();
											// The request reuses the ssid, mode and enctype the
											// device reported for the chosen entry, plus the typed
											// password as UTF-8 bytes.
											try {
												// Set up WIFI connections
												byte[] setWifiReq = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
														.parseContent(

																selectedAp.ssid,
																password
																		.getBytes("utf-8"),

																selectedAp.mode,
																selectedAp.enctype);
												CameraCommand cameraCommand = new CameraCommand(
														deviceId,
														0,
														834,
														setWifiReq);
												ipCamClient
														.sendCommand(cameraCommand);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog2.togglePasswordVisibility(WifiSettingActivity.this);
										}
									});

						}
					}
				});
	}

	/*
	 * Message callback for DeviceConnectionManager
	 */
	private Handler messageHandler = new Handler() {
		// A Handler built with no looper argument binds to the thread that creates the activity,
		// so listener callbacks reach the views through this handler on that thread.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] resp = bundle.getByteArray("resp");
			// This local deviceId hides the field; checks against the screen's own host use
			// WifiSettingActivity.this.deviceId.
			String deviceId = bundle.getString("did");

			CameraData device = HostFragment.findHost(
					WifiSettingActivity.this, deviceId);
			// Messages for hosts that findHost cannot find are dropped before any state change or
			// adapter refresh.
			if (device == null) {
				return;
			}
			switch (msg.what) {

				case 0:
					// Disconnected
					if (deviceId.equals(WifiSettingActivity.this.deviceId)) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(WifiSettingActivity.this,
									getString(R.string.connstus_disconnect));
						}
					}
					device.online = 0;
					break;
				case 2:

					// For device type 1 a link is not enough: the state stays connecting (1) and a
					// login command with the encoded stored password is sent, whose reply is
					// handled by case 16. Other types count as connected at once.
					if (ipCamClient.getDeviceType(deviceId) == 1) {
						device.online = 1;

						CameraCommand cmd = new CameraCommand(deviceId, 0,
								16,
								ToastUtil.passwordEncoder
										.encode(device.pw.getBytes()));

						ipCamClient.sendCommand(cmd);
						Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
					} else {
						device.online = 2;
						if (deviceId.equals(WifiSettingActivity.this.deviceId)) {
							if (loadingDialog != null) {

								loadingDialog.dismiss();
								loadingDialog = null;
								ToastUtil.showToast(WifiSettingActivity.this,
										getString(R.string.connstus_connected));
							}

						}

					}

					break;
				case 3:
					// Wrong password
					device.online = 3;
					ToastUtil.showToast(WifiSettingActivity.this,getString(R.string.connstus_wrong_password));
					break;

				// A first 4-byte int of zero means the login succeeded (state 2); any other value
				// sets wrong password (state 3).
				case 16:
					// Login response

					if (ByteUtils.readInt(resp, 0) == 0) {
						device.online = 2;

						if (deviceId.equals(WifiSettingActivity.this.deviceId)) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;

								ToastUtil.showToast(WifiSettingActivity.this,
										getString(R.string.connstus_connected));
							}
						}
					} else {
						device.online = 3;

						if (deviceId.equals(WifiSettingActivity.this.deviceId)) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
								ToastUtil.showToast(
										WifiSettingActivity.this,
										getString(R.string.connstus_wrong_password));
							}
						}
					}

					break;
				case 833:
					// Obtain the list of WIFI
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					wifiApList.clear();
					// The reply is a 4-byte count followed by fixed-size SWifiAp records. The
					// count is clamped to the whole records present, so a count of 5 in a reply
					// holding 3 records gives 3 entries, and a reply too short for one record
					// gives none.
					int ApNumber = ByteUtils.readInt(resp, 0);
					byte[] wifiApArray = new byte[AVIOCTRLDEFs.SWifiAp.getTotalSize()];
					int maxApNumber = Math.max(0, (resp.length - 4)
							/ AVIOCTRLDEFs.SWifiAp.getTotalSize());
					if (ApNumber > maxApNumber) {
						ApNumber = maxApNumber;
					}
					if (ApNumber > 0) {
						for (int i = 0; i < ApNumber; i++) {
							// Record i starts at byte 4 + i × record size and is copied into
							// wifiApArray before being turned into an SWifiAp.
							System.arraycopy(resp, 4 + i
									* AVIOCTRLDEFs.SWifiAp.getTotalSize(), wifiApArray, 0,
									AVIOCTRLDEFs.SWifiAp.getTotalSize());
							AVIOCTRLDEFs.SWifiAp wifiAp = new AVIOCTRLDEFs.SWifiAp(wifiApArray);
							wifiApList.add(wifiAp);
						}
					}
					break;
				case 835:
					// Set up the connection
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					// On success the chosen entry gets status 1 and every other entry status 2; on
					// failure no status changes.
					if (ByteUtils.readInt(resp, 0) == 0) {
						ToastUtil.showToast(WifiSettingActivity.this,
								getString(R.string.host_setting_success));
						for (int i = 0; i < wifiApList.size(); i++) {
							AVIOCTRLDEFs.SWifiAp wifiAp = wifiApList.get(i);
							// If a refresh rebuilt the list after the tap, no entry matches and
							// all get status 2.
							if (wifiAp == selectedAp) {
								wifiAp.status = 1;
							} else {
								wifiAp.status = 2;
							}
						}
					} else {
						// Settings failed
						ToastUtil.showToast(WifiSettingActivity.this,
								getString(R.string.host_setting_fail));
					}
					break;
				case 1:
					// Connecting
					device.online = 1;
					break;
				default:
					break;
			}
			// This runs for every message that passed the device lookup, including messages for
			// other hosts.
			wifiAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	/*
	 * Check the device status
	 */
	public boolean checkDeviceOnline(Context context, HostDevBean d) {

		// Returns true only for state 2; every other state shows feedback and returns false, so
		// the caller skips its request.
		switch (d.online) {
			case 2:
				// connected
				return true;
			case 1:
				// connecting
				ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
				return false;
			case 3:
				// Wrong password
				InputDialog dialog = new InputDialog();
				dialog.showInputDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						},
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The new password is stored and the state set to connecting; type
								// "A1" retries the login command, type "00" restarts the
								// connection with the password, and any other type only stores it.
								d.online = 1;
								d.pw = dialog.getInputText();

								if ("A1".equals(d.dev_type)) {
									CameraCommand cmd = new CameraCommand(
											d.did, 0,
											16,
											ToastUtil.passwordEncoder
													.encode(d.pw
															.getBytes()));

									ipCamClient.sendCommand(cmd);
								} else if ("00".equals(d.dev_type)) {
									ipCamClient.disconnect(d.did);
									ipCamClient
											.startWithPassword(
													d.did,d.pw);
								}
							}
						});
				return false;
			case 0:
				// Disconnect
				com.renmenix.easyringv3.adapter.MessageDialog dialog2 = new com.renmenix.easyringv3.adapter.MessageDialog();
				dialog2.show(context, context.getText(R.string.dialog_hint).toString(), context
								.getString(R.string.check_host_state_tip),
						context.getText(R.string.cancel).toString(), context.getText(R.string.ok).toString(), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog2.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog2.dismiss();
								// On confirmation the connection is dropped, recreated and started
								// again with the stored password.
								ipCamClient.disconnect(d.did);
								
								ipCamClient
										.getOrCreateConnection(d.did);
								ipCamClient
										.startWithPassword(
												d.did,d.pw);
								
							}
						});
			// Case 0 falls through to here, so after showing its dialog it also returns false.
			default:
				return false;
		}

	}

	@Override
	public void onStatusChanged(ActionData m) {
		if (m != null) {
			int status = m.status;
			String dDeviceId = m.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", dDeviceId);
			// Status updates carry no payload; resp is always null on this path, and only the
			// handler branches for codes 0 to 3 work without it.
			byte[] data = null;
			bundle.putByteArray("resp", data);
			Message msg = messageHandler.obtainMessage();
			msg.what = status;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void onActionReceived(ActionData m) {
	}

	@Override
	public void onListReceived(ArrayList<LanDeviceInfo> m) {
	}

	@Override
	public void onEventReceived(ActionData m) {
	}

	@Override
	public void onAlarmChanged(ActionData m) {
		if (m != null) {
			// The payload's first int picks the handler branch, and its bytes become resp, which
			// the 16, 833 and 835 branches read from offset 0.
			IntBytePair data = m.payload;

			byte[] resp = data.bytes;
			int[] status = data.ints;

			String dDeviceId = m.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", dDeviceId);
			bundle.putByteArray("resp", resp);
			Message msg = messageHandler.obtainMessage();
			msg.what = status[0];
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_refresh_network:
				// This sends the same list request as initViews; the handler clears wifiApList
				// before refilling it, so repeated refreshes do not duplicate entries.
				if (checkDeviceOnline(this, device)) {
					// Re-obtain the list of WIFI
					loadingDialog = new CountdownLoadingDialog(this,
							getString(R.string.dialog_loading), false);
					loadingDialog.show();
					byte[] listWifiReq = AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq
							.parseContent();
					CameraCommand cameraCommand = new CameraCommand(
							deviceId, 0,
							832,
							listWifiReq);
					ipCamClient.sendCommand(cameraCommand);
				}
				break;


			default:
				break;
		}

	}
}
