/*
 * Shows the recordings a connected device holds for one camera channel and one day, and lets the
 * user download, play or delete them. The device callbacks onStatusChanged (connection status) and
 * onAlarmChanged (command replies) only wrap their data in Messages for replyHandler. replyHandler
 * updates the host's online value (0 to 3) and parses the replies: the month's per-day flags pick
 * a day, then record-list packets fill the static recordItems until an end flag arrives. A
 * download starts in onDownloadClick and is accepted by the 1585 reply. It then advances through
 * onDownloadProgress and onDownloadComplete, which feed progressHandler. The static recordItems,
 * albumBeans and selectedIndex, together with RecodeDateActivity's static isDownloading,
 * selectedCamId and selectedCamName, carry state between these steps; only one download runs at a
 * time, and leaving for another day or for playback first asks to stop it.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.PlayRecordActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.RecodeDateActivity;
import com.renmenix.easyringv3.SelectDayActivity;
import com.renmenix.easyringv3.VideoPalyActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.RecodeListAdapter;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.RecordFile;
import com.renmenix.easyringv3.util.ToastUtil.RecordPlayCmd;
import com.renmenix.easyringv3.util.ToastUtil.RecordSearchCmd;
import com.renmenix.easyringv3.util.ToastUtil.RecordStopCmd;
import com.renmenix.easyringv3.util.ToastUtil.SdkTime;
import com.ixrelor.ipcam.lib.intface.RecordListener;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each list row is a map with the keys sRecordFile, totalSize, currentSize, size, statue and
 * index. The code sets statue to 1 when a download is requested, 2 when the device accepts it, 3
 * while bytes arrive and 4 when the file is on disk. It resets statue to 0 when a download is
 * refused, the file is deleted, or the record was never downloaded.
 */
public class RecodeListFragment extends Fragment implements ActionListener,
        View.OnClickListener, RecodeListAdapter.RecodeActionListener,RecordListener {

	/**
	 * Static, so it outlives any one fragment and is the same list the adapter is built on in
	 * onCreateView; queryRecordsByDate clears it, the record-list replies refill it and onDestroy
	 * empties it.
	 */
	private static List<Map<String, Object>> recordItems = new ArrayList<Map<String, Object>>();
	private final int mode = 1;
	/**
	 * Filled by loadLocalRecordNames and by each successful download in the same order as
	 * downloadedNames, so a row's index value points into both lists.
	 */
	public static List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
	/**
	 * Row of the download in progress, or -1 when none; onDownloadClick refuses a second download
	 * while it is set, and stopDownload, cancelRecordRequest and onDestroy reset it.
	 */
	public static int selectedIndex = -1;
	private Context appContext;
	private CountdownLoadingDialog loadingDialog = null;// 连接状态框

	private RecodeListAdapter adapter;// 录像列表适配器
	private String deviceId;// 设备id
	private HostDevBean hostDev;
	private DeviceConnectionManager deviceManager = null;
	/**
	 * One byte per day of the selected month, copied from the month-flag reply; it is handed to
	 * the day picker and stays null until that reply arrives.
	 */
	private byte[] dayFlags;
	private TextView thisDayView;
	private TextView lastDayView;
	private TextView nextDayView;

	public String selectedDate;// 选择的日期
	private ListView listView;
	/**
	 * Names here have no .mp4 suffix; the list is null when the video folder cannot be listed, and
	 * onDeleteClick blanks entries instead of removing them so positions stay aligned with
	 * albumBeans.
	 */
	private List<String> downloadedNames;// 已经下载的文件名称
	/**
	 * Kept so the 1585 reply can build the local file name from this record's start time.
	 */
	private RecordFile currentRecord;
	public long totalBytes;
	// 从activity跳转回来需要重新加载
	private boolean reloadOnResume = false;
	/**
	 * Makes the first onResume ask for the month's day flags; later resumes query a date directly.
	 */
	private boolean firstResume = true;
	private boolean isPlaying = false;

	public RecodeListFragment() {
	}

	/**
	 * Only this constructor sets appContext and deviceId. The empty one, used when the system
	 * builds the fragment again, leaves both null until onCreate takes them from the hosting screen.
	 */
	@SuppressLint("ValidFragment")
	public RecodeListFragment(Context context, String deviceId) throws Exception {
		appContext = context;
		this.deviceId = deviceId;
	}

	/**
	 * Actions, device lists and events are ignored; only status changes and command replies are
	 * handled.
	 */
	@Override
	public void onActionReceived(ActionData actionData) {

	}

	@Override
	public void onListReceived(ArrayList<LanDeviceInfo> arrayList) {

	}

	@Override
	public void onEventReceived(ActionData actionData) {

	}

	/**
	 * Copies the running byte count into currentSize and redraws just that row; progressHandler
	 * uses currentSize as the mark of the last redraw.
	 */
	private void updateRecordSize(final int itemPosition, final int totalSize) {
		Map<String, Object> rItem = recordItems.get(itemPosition);
		rItem.put("currentSize", totalSize);
		adapter.updateRecord(itemPosition, rItem);
	}

	@Override
	public void onStatusChanged(ActionData actionData) {
		if (actionData == null) {
			return;
		}
		String fromDid = actionData.did;
		// The status (0 to 3) becomes the message code and resp is null, so only replyHandler's
		// status cases can act on it, on the handler's thread.
		Bundle data = new Bundle();
		data.putString("did", fromDid);
		data.putByteArray("resp", null);
		Message msg = replyHandler.obtainMessage();
		msg.what = actionData.status;
		msg.setData(data);
		replyHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the fragment; both device callbacks post here, keeping all dialog, toast and row
	 * changes on that one thread.
	 */
	private Handler replyHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			byte[] resp = data.getByteArray("resp");
			String did = data.getString("did");

			// Messages for a device the host list does not know are dropped before any case runs,
			// command replies included.
			HostDevBean mCamera = HostFragment.findHost(getContext(), did);
			if (mCamera == null) {
				return;
			}

			switch (msg.what) {
				case 0:
					// Only the device this fragment shows gets a connecting dialog, and only one
					// at a time; status 2 or the password result closes it.
					if (did.equals(deviceId) && loadingDialog == null) {
						loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dev_is_connectiong), true, 0);
						loadingDialog.show();
					}
					mCamera.online = 0;
					break;
				case 1:
					mCamera.online = 1;
					break;
				case 2:
					// Type 00 counts as connected as soon as the link is up; type A1 stays at
					// online 1 and must first pass the password check sent here as command 16,
					// whose reply case 16 reads.
					if ("00".equals(mCamera.dev_type)) {
						if (did.equals(deviceId) && loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(getActivity(), getString(R.string.connstus_connected));
						}
						mCamera.online = 2;

					} else if ("A1".equals(mCamera.dev_type)) {
						mCamera.online = 1;
						CameraCommand command = new CameraCommand(did, 0, 16, ToastUtil.PasswordEncoder.encode(mCamera.pw.getBytes()));
						deviceManager.sendCommand(command);
					}
					break;
				case 3:
					mCamera.online = 3;
					ToastUtil.showToast(getActivity(), getString(R.string.connstus_wrong_password));
					break;

				case 16:
					if (resp == null || resp.length < 4) {
						break;
					}
					// A first int of 0 means the password was accepted (online 2); any other value
					// sets online 3, which ensureConnected answers with a password dialog.
					int commUserRes = ByteUtils.readInt(resp, 0);
					if (commUserRes == 0) {
						mCamera.online = 2;
						if (did.equals(deviceId) && loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(getActivity(), getString(R.string.connstus_connected));
						}
					} else {
						mCamera.online = 3;
						if (did.equals(deviceId) && loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(getActivity(), getString(R.string.connstus_wrong_password));
						}
					}
					break;
				case 1120:
					if (resp == null || resp.length < 12) {
						break;
					}
					// Layout read here: an int at offset 4 that must be non-zero, the end flag at
					// byte 9, the record count at byte 10, and fixed-size records from offset 12
					// on.
					int queryFinished = ByteUtils.readInt(resp, 4);
					byte isend = resp[9];
					byte recordFileCnt = resp[10];
					// A zero at offset 4 ends the query with a no-records toast; the end flag is
					// not read and the adapter is not refreshed.
					if (queryFinished==0){
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtil.showToast(getActivity(),getActivity().getString(R.string.recode_no_recode_files));
						return;
					}
					// The count is a signed byte, so a value above 127 reads as negative and adds
					// no rows.
					if (recordFileCnt > 0 && resp[10] > 0) {
						byte[] recodeFileByte = new byte[RecordFile.size()];
						// Reads no more records than fully fit after the 12-byte header: a count
						// of 5 with room for only 3 whole records reads 3.
						int availableCnt = Math.min(recordFileCnt, (resp.length - 12) / RecordFile.size());
						for (int i = 0; i < availableCnt; i++) {
							Map<String, Object> recodeItem = new HashMap<String, Object>();
							System.arraycopy(resp, RecordFile.size() * i + 12,
									recodeFileByte, 0, RecordFile.size());
							RecordFile recordFile = new RecordFile(recodeFileByte);
							recodeItem.put("sRecordFile", recordFile);
							recodeItem.put("totalSize", 0);
							recodeItem.put("currentSize", 0);
							recodeItem.put("size", 0);
							// A record counts as downloaded when the video folder holds a file
							// named camera name, channel, underscore, start time and 000, the 000
							// turning the start time in seconds into the millisecond text of the
							// file names; index is that name's position in downloadedNames.
							if (downloadedNames != null && downloadedNames.size() > 0 && downloadedNames.contains(RecodeDateActivity.selectedCamName + RecodeDateActivity.selectedCamId + "_" + recordFile.startTime + "000")) {
								recodeItem.put("statue", 4);
								recodeItem.put("index", String.valueOf(downloadedNames.indexOf(RecodeDateActivity.selectedCamName + RecodeDateActivity.selectedCamId + "_" + recordFile.startTime + "000")));
							} else {
								recodeItem.put("statue", 0);
							}
							recordItems.add(recodeItem);
						}
						// Reverses the whole accumulated list after each packet, not just the new
						// rows: packets [a, b] then [c, d] give [b, a] and then [d, c, a, b].
						Collections.reverse(recordItems);
					}
					// Only the packet whose end flag is 1 hands the rows to the adapter and closes
					// the dialog; earlier packets just accumulate.
					if (isend == 1) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						adapter.setRecords(recordItems);
						ToastUtil.showToast(getActivity(), appContext.getString(R.string.recode_list_get_success));
					}
					break;

				case 1288:
					try {
						// The day count comes from selectedDate's month; a null reply, or one
						// shorter than 4 plus that count, throws into the catch, which only closes
						// the dialog.
						int daysInMonth = DateUtil.getDaysInMonth(selectedDate);
						dayFlags = new byte[daysInMonth];
						System.arraycopy(resp, 4, dayFlags, 0, daysInMonth);
						String day = ByteUtils.bytesToString(dayFlags);
						// Takes the last day flagged "1" as the day to open: a last "1" at index
						// 14 gives day 15, while no "1" gives 0 and takes the no-records branch.
						int lastIndexOf = day.lastIndexOf("1") + 1;
						if (lastIndexOf > 0) {
							// The new date uses the current year, the month shown in thisDayView
							// and the unpadded day number; the record query then reuses the
							// loading dialog that is still showing.
							selectedDate = DateUtil.currentYear() + "-" + DateUtil.getMonth(thisDayView.getText().toString()) + "-" + lastIndexOf;
							queryRecordsByDate(RecodeDateActivity.selectedCamId);
						} else {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							adapter.setRecords(recordItems);
							ToastUtil.showToast(getActivity(), getActivity().getString(R.string.recode_no_recodes));
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
					}
					break;

				case 1585:
						if (resp == null || resp.length < 4) {
							break;
						}
						int result = ByteUtils.readInt(resp, 0);
						// The first int is scaled by 1024 × 1024 into totalSize; a positive value
						// accepts the download and points the manager at the local file name that
						// loadLocalRecordNames and the downloaded check expect. The product is
						// computed in int, so it stays exact only for values up to 2047.
						if (result > 0) {
							recordItems.get(selectedIndex).put("statue", 2);
							recordItems.get(selectedIndex).put("totalSize", result*1024*1024);
							totalBytes = result*1024*1024;
							deviceManager.setLogin(did,true, CommUtil.getVideoPath(getActivity(),did)+RecodeDateActivity.selectedCamName + RecodeDateActivity.selectedCamId + "_" + currentRecord.startTime + "000");
						} else if (selectedIndex != -1) {
							// Refused: the row can be downloaded again, and so can the others.
							recordItems.get(selectedIndex).put("statue", 0);
							selectedIndex = -1;
							RecodeDateActivity.isDownloading = false;
							ToastUtil.showToast(getActivity(), getActivity().getString(R.string.downloading_failed));
						}
						// Redraws in every case; a zero or negative result with no selected row
						// changes nothing else.
						adapter.setRecords(recordItems);
					break;
				case 1587:
					ByteUtils.readInt(resp, 0);
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onAlarmChanged(ActionData actionData) {
		if (actionData == null) {
			return;
		}
		// Command replies carry the message code in ints[0] and the raw bytes in bytes;
		// replyHandler picks its case by that code.
		IntBytePair resultPair = actionData.payload;
		byte[] resp = resultPair.bytes;
		int[] msgNum = resultPair.ints;
		String fromDid = actionData.did;
		Bundle data = new Bundle();
		data.putString("did", fromDid);
		data.putByteArray("resp", resp);
		Message msg = replyHandler.obtainMessage();
		msg.what = msgNum[0];
		msg.setData(data);
		replyHandler.sendMessage(msg);
	}

	// 设备已连接时返回true,否则提示或重新连接
	public boolean ensureConnected(final Context context, final HostDevBean cameraData) {
		// Only online 2 returns true. 1 shows a connecting toast, 3 asks for a new password and 0
		// offers to reconnect; these start a new attempt whose outcome arrives later through the
		// status callbacks, so callers must simply stop on false.
		switch (cameraData.online) {
			case 1:
				ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
				return false;
			case 2:
				return true;
			case 3:
				InputDialog passwordDialog = new InputDialog();
				passwordDialog.showInputDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						passwordDialog.dismiss();
					}

				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						passwordDialog.dismiss();
						// HostDevBean is assigned to a CameraData here, so the new password and
						// online 1 are written into the same host object the status cases update.
						CameraData cData = cameraData;
						cData.online = 1;
						cData.pw = passwordDialog.getInputText();
						// Type A1 keeps the link and resends the password as command 16; type 00
						// drops the link and reconnects with the new password.
						if ("A1".equals(cameraData.dev_type)) {
							CameraCommand command = new CameraCommand(cData.did, 0, 16,
									ToastUtil.PasswordEncoder.encode(cData.pw.getBytes()));
							deviceManager.sendCommand(command);
						} else if ("00".equals(cameraData.dev_type)) {
							deviceManager.disconnect(cameraData.did);
							deviceManager.startWithPassword(cData.did, cData.pw);
						}
					}
				});
				return false;

			case 0:
				MessageDialog repairDialog = new MessageDialog();
				repairDialog.show(context, context.getText(R.string.dialog_hint).toString(), context.getString(R.string.check_host_state_tip), context.getText(R.string.cancel).toString(), context
						.getText(R.string.ok).toString(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						repairDialog.dismiss();
					}

				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						repairDialog.dismiss();
						// Drops the old link, gets a connection for the id and restarts it with
						// the stored password.
						deviceManager.disconnect(cameraData.did);
						deviceManager.getOrCreateConnection(cameraData.did);
						deviceManager.startWithPassword(cameraData.did, cameraData.pw);
					}
				});
				return false;
			default:
				return false;
		}
	}

	// 查询有无录像
	public void requestRecordDay(int cameraId, String month) {
		// Stores the channel in RecodeDateActivity's static field, which every later query,
		// download and stop command reads.
		RecodeDateActivity.selectedCamId = cameraId;
		try {
			if (ensureConnected(appContext, hostDev)) {
				loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
				loadingDialog.show();
				// Calendar months count from 0, so a March date gives 2 and is sent as 3.
				byte[] queryMon = ToastUtil.DayQueryCmd.build(1, DateUtil.parseCalendar(month).get(Calendar.YEAR), DateUtil.parseCalendar(month).get(Calendar.MONTH) + 1, cameraId);
				CameraCommand command = new CameraCommand(deviceId, 0, 1287, queryMon);
				deviceManager.sendCommand(command);
			} else {
				ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_dev_reconnect));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取所有录像
	public void queryRecordsByDate(int cameraId) {
		if (!ensureConnected(appContext, hostDev)) {
			return;
		}
		// Keeps a dialog that is already showing, such as the one from requestRecordDay when the
		// month reply chains into this query, so only one dialog is tracked.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
			loadingDialog.show();
		}
		try {
			thisDayView.setText(selectedDate);
			// Rows are cleared before the request goes out, since the reply packets are appended
			// to this list.
			if (recordItems != null)
				recordItems.clear();
			else
				recordItems = new ArrayList<Map<String, Object>>();
			// The query covers the whole selected day, from its first to its last second.
			Date startTime = DateUtil.parseDateTime12(selectedDate + " 00:00:00");
			Date endTime = DateUtil.parseDateTime12(selectedDate + " 23:59:59");
			SdkTime sTime = new SdkTime(startTime.getTime());
			SdkTime eTime = new SdkTime(endTime.getTime());
			byte[] querryFiles = RecordSearchCmd.build(RecodeDateActivity.selectedCamId, sTime, eTime, 2);
			CameraCommand command = new CameraCommand(deviceId, 0, 1113, querryFiles);
			deviceManager.sendCommand(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取sd卡中已下载的视频文件
	public List<String> loadLocalRecordNames(final String sdPath) {
		// albumBeans is rebuilt from scratch, so its positions match the names list returned here.
		albumBeans.clear();
		List<String> sdNames = new ArrayList<String>();
		File[] files = new File(sdPath).listFiles();
		// A missing or unreadable folder gives null, not an empty list; later code checks
		// downloadedNames for null.
		if (files == null) {
			return null;
		}
		for (int idx = 0; idx < files.length; ++idx) {
			File file = files[idx];
			if (file.isFile()) {
				int lastIndex = file.getPath().lastIndexOf(".");
				// Skips files with no dot, or with a dot only at the very start of the path.
				if (lastIndex <= 0) {
					continue;
				}
				String suffix = file.getPath().substring(lastIndex).toLowerCase();
				if (suffix.equals(".mp4")) {
					AlbumBean item = new AlbumBean();
					// Text between the last "_" and ".mp4" must parse as a long, otherwise
					// Long.valueOf throws; the host name of a doorbell recording may hold "_" itself.
					String mTime = file.getName().substring(file.getName().lastIndexOf("_") + 1, file.getName().indexOf(".mp4"));
					item.setName(file.getName());
					item.setPath(file.getPath());
					item.setTime(Long.valueOf(mTime));
					item.setIsCheckOrVisi(-1);
					// Keeps the name without .mp4, for example Hall0_1234000 for
					// Hall0_1234000.mp4, the form the record rows are matched against.
					sdNames.add(file.getName().substring(0, file.getName().indexOf(".mp4")));
					albumBeans.add(item);
				}
			}
		}
		return sdNames;
	}

	public void stopDownload() {
		// Requires selectedIndex to point at a row, whose record rebuilds the same file path the
		// download was started with.
		byte[] stop = RecordStopCmd.build(RecodeDateActivity.selectedCamId);
		CameraCommand command = new CameraCommand(deviceId, 0, 1586, stop);
		deviceManager.sendCommand(command);
		RecordFile mRecordFile = (RecordFile) recordItems.get(selectedIndex).get("sRecordFile");
		deviceManager.setLogin(deviceId, false, CommUtil.getVideoPath(getActivity(), deviceId) + RecodeDateActivity.selectedCamName + RecodeDateActivity.selectedCamId + "_" + mRecordFile.startTime + "000");
		selectedIndex = -1;
		RecodeDateActivity.isDownloading = false;
	}
	/**
	 * Sends the same stop command as stopDownload but leaves the manager's file setting alone;
	 * progressHandler calls it after a download completes.
	 */
	public void cancelRecordRequest(){
		byte[] stop = RecordStopCmd.build(RecodeDateActivity.selectedCamId);
		CameraCommand command = new CameraCommand(deviceId, 0, 1586, stop);
		deviceManager.sendCommand(command);
		selectedIndex = -1;
		RecodeDateActivity.isDownloading = false;
	}
	@Override
	public void onDownloadProgress(int total) {
		// The value is an increment that progressHandler case 2 adds to the row's size; posting it
		// keeps row changes on the handler's thread.
		Message message = progressHandler.obtainMessage();
		message.what = 2;
		message.arg1 = total;
		progressHandler.sendMessage(message);
	}

	@Override
	public void onDownloadComplete(int i, String s) {
		// Packs the result code and file path as strings; progressHandler case 0 treats code "0"
		// as success and reads the path.
		String[] result = new String[]{String.valueOf(i), s};
		Message message = Message.obtain();
		message.what = 0;
		message.obj = result;
		progressHandler.sendMessage(message);
	}

	@Override
	public void onRecordClick(final long playbackTime, final int index) {
		// Playback while a download runs first needs the user to confirm stopping it; both
		// branches then start the player with the same extras.
		if (RecodeDateActivity.isDownloading) {
			final MessageDialog dialogSure = new MessageDialog();
			dialogSure.show(getActivity(), getText(R.string.dialog_hint).toString(), getActivity().getString(R.string.recode_downloading),
					getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogSure.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogSure.dismiss();
							stopDownload();
							Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
							Bundle data = new Bundle();
							data.putString("did", deviceId);
							data.putInt("ch",RecodeDateActivity.selectedCamId);
							data.putLong("playback_time",playbackTime);
							data.putInt("index", index);
							data.putString("way", "recode");
							putRecordExtras(data, playbackTime);
							intent.putExtras(data);
							startActivity(intent);
						}
					});
		} else {
			Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
			Bundle data = new Bundle();
			data.putString("did",deviceId);
			data.putInt("ch",RecodeDateActivity.selectedCamId);
			data.putLong("playback_time",playbackTime);
			data.putInt("index", index);
			data.putString("way", "recode");
			putRecordExtras(data, playbackTime);
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	/**
	 * PlayRecordActivity reads the record as "time" (STimeDay bytes of the local time),
	 * "camindex" and "filepath"; an SD recording has no device file path.
	 */
	private void putRecordExtras(Bundle data, long playbackTime) {
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, hence the + 1; DAY_OF_WEEK is passed as Calendar numbers it,
		// Sunday being 1.
		cal.setTimeInMillis(playbackTime);
		data.putByteArray("time", AVIOCTRLDEFs.STimeDay.parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
		data.putInt("camindex", RecodeDateActivity.selectedCamId);
		data.putByteArray("filepath", new byte[4]);
	}

	/**
	 * position is the row in recordItems; aPosition is the file's place in albumBeans and
	 * downloadedNames.
	 */
	@Override
	public void onDeleteClick(final int position, final int aPosition) {
		final MessageDialog dialogSure = new MessageDialog();
		dialogSure.show(getActivity(), getText(R.string.dialog_hint).toString(), appContext.getString(R.string.host_delete_dev),
				getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogSure.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogSure.dismiss();
						AlbumBean albumBean = albumBeans.get(aPosition);
						File file = new File(albumBean.getPath());
						// Blanks the name derived from the album file, so a reloaded list shows the
						// row at status 0; the names keep the album's positions, which the rows'
						// "index" values point to.
						downloadedNames.set(aPosition, "");
						// The row is reset only if the file still exists; the list is redrawn
						// either way.
						if (file.exists()) {
							file.delete();
							recordItems.get(position).put("totalSize", 0);
							recordItems.get(position).put("currentSize", 0);
							recordItems.get(position).put("size", 0);
							recordItems.get(position).put("statue", 0);
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onProgressClick(final RecordFile recordFile, final int position) {
		progressHandler.sendEmptyMessage(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the day picker, and an empty date keeps the current one. The reload
		// happens in onResume, which runs after this method when the fragment comes back, because
		// reloadOnResume was set before the picker opened.
		if (requestCode == 1 && resultCode == getActivity().RESULT_OK && data != null) {
			if (!data.getExtras().getString("date").equals(""))
				selectedDate = data.getExtras().getString("date");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		final MessageDialog dialogSure = new MessageDialog();
		switch (v.getId()) {
			// Changing the day while a download runs asks to stop it first; the same pattern
			// guards the other two day buttons.
			case R.id.tv_this_day:
				if (RecodeDateActivity.isDownloading) {
					dialogSure.show(getActivity(), getText(R.string.dialog_hint).toString(), getActivity().getString(R.string.recode_downloading),
							getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogSure.dismiss();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogSure.dismiss();
									stopDownload();
									reloadOnResume = true;
									Intent intent = new Intent(getActivity(), SelectDayActivity.class);
									intent.putExtra("flag", dayFlags);
									intent.putExtra("_did", deviceId);
									intent.putExtra("ch", RecodeDateActivity.selectedCamId);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 1);
								}
							});
				} else {
					// The flag makes onResume query selectedDate once the picker closes; dayFlags
					// is still null if the month reply never came.
					reloadOnResume = true;
					Intent intent = new Intent(getActivity(), SelectDayActivity.class);
					intent.putExtra("flag", dayFlags);
					intent.putExtra("_did", deviceId);
					intent.putExtra("ch", RecodeDateActivity.selectedCamId);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.tv_last_day:
				if (RecodeDateActivity.isDownloading) {
					dialogSure.show(getActivity(), getText(R.string.dialog_hint).toString(), getActivity().getString(R.string.recode_downloading),
							getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogSure.dismiss();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogSure.dismiss();
									stopDownload();
									loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
									loadingDialog.show();
									// The day before the date shown; queryRecordsByDate then keeps
									// this dialog instead of opening another.
									selectedDate = DateUtil.addDays(thisDayView.getText().toString(), -1);
									queryRecordsByDate(RecodeDateActivity.selectedCamId);
								}
							});
				} else {
					loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
					loadingDialog.show();
					selectedDate = DateUtil.addDays(thisDayView.getText().toString(), -1);
					queryRecordsByDate(RecodeDateActivity.selectedCamId);
				}
				break;
			case R.id.tv_next_day:
				// This is the date shown, not the next one: moving on is refused when it is today
				// or later, so today is the newest day reachable.
				final Date nextDate = DateUtil.parseDate(thisDayView.getText().toString());
				final Date today = DateUtil.parseDate(DateUtil.formatDate(new Date()));
				if (nextDate.getTime() >= today.getTime()) {
					ToastUtil.showToast(getActivity(), appContext.getString(R.string.recode_list_serch_befor));
				} else {
					if (RecodeDateActivity.isDownloading) {
						dialogSure.show(getActivity(), getText(R.string.dialog_hint).toString(), getActivity().getString(R.string.recode_downloading),
								getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogSure.dismiss();
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogSure.dismiss();
										stopDownload();
										loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
										loadingDialog.show();
										selectedDate = DateUtil.addDays(thisDayView.getText().toString(), 1);
										queryRecordsByDate(RecodeDateActivity.selectedCamId);
									}
								});
					} else {
						loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), false);
						loadingDialog.show();
						selectedDate = DateUtil.addDays(thisDayView.getText().toString(), 1);
						queryRecordsByDate(RecodeDateActivity.selectedCamId);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only true when the no-argument constructor was used; the context and device id then come
		// from the hosting activity and its _did extra.
		if (deviceId == null) {
			appContext = getActivity();
			deviceId = getActivity().getIntent().getStringExtra("_did");
		}
		deviceManager = DeviceConnectionManager.getInstance();
		if (deviceManager == null) {
			ToastUtil.showToast(getActivity(), getString(R.string.init_fail));
			return;
		}
		// Registers for this device's events, then loads the names of recordings already saved,
		// which the record rows are later matched against.
		deviceManager.setEventCallback(deviceId, this);
		hostDev = HostFragment.findHost(getContext(), deviceId);
		downloadedNames = loadLocalRecordNames(CommUtil.getVideoPath(getActivity(),deviceId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View recdoeLay = inflater.inflate(R.layout.layout_recode_list,
				container, false);
		thisDayView = (TextView) recdoeLay.findViewById(R.id.tv_this_day);
		lastDayView = (TextView) recdoeLay.findViewById(R.id.tv_last_day);
		nextDayView = (TextView) recdoeLay.findViewById(R.id.tv_next_day);
		thisDayView.setOnClickListener(this);
		lastDayView.setOnClickListener(this);
		nextDayView.setOnClickListener(this);

		// Starts on today; the first month query in onResume may move it to the last day with
		// records.
		selectedDate = DateUtil.currentDate();
		thisDayView.setText(selectedDate);
		listView = (ListView) recdoeLay.findViewById(R.id.lv_recode);
		adapter = new RecodeListAdapter(getActivity(), recordItems);
		adapter.setRecodeListener(this);
		listView.setAdapter(adapter);
		return recdoeLay;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list and selected row are static, so they are reset here or a later fragment would
		// see the old ones.
		selectedIndex = -1;
		recordItems.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is cleared while paused and set again in onResume before any query.
		deviceManager.setListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		deviceManager.setListener(this);
		if (ensureConnected(appContext, hostDev)) {
			// A negative channel means none is chosen, and no query is made.
			if (RecodeDateActivity.selectedCamId >= 0) {
				// After the day picker the chosen date is reloaded; the first resume asks for the
				// month's flags; any other resume, such as returning from playback, reloads the
				// current date.
				if (reloadOnResume) {
					reloadOnResume = false;
					queryRecordsByDate(RecodeDateActivity.selectedCamId);
				} else if (firstResume) {
					firstResume = false;
					requestRecordDay(RecodeDateActivity.selectedCamId, selectedDate);
				} else {
					queryRecordsByDate(RecodeDateActivity.selectedCamId);
				}
			}
		} else {
			ToastUtil.showToast(getActivity(), getActivity().getString(R.string.host_dev_reconnect));
		}
	}

	@Override
	public void onPlayClick(final int posi, final String way, final int index) {
		if (RecodeDateActivity.isDownloading) {
			final MessageDialog dialogSure = new MessageDialog();
			dialogSure.show(getActivity(), getText(R.string.dialog_hint).toString(), getActivity().getString(R.string.recode_downloading),
					getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogSure.dismiss();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogSure.dismiss();
							stopDownload();
							Intent intent = new Intent(getActivity(),
									VideoPalyActivity.class);
							intent.putExtra("postion", posi);
							intent.putExtra("way", way);
							intent.putExtra("index", index);
							startActivity(intent);
						}
					});
		} else {
			Intent intent = new Intent(getActivity(),
					VideoPalyActivity.class);
			intent.putExtra("postion", posi);
			intent.putExtra("way", way);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}
	/**
	 * @param position 录像列表里的下标
	 *
	 */
	@Override
	public void onDownloadClick(int position) {
		if (!ensureConnected(getActivity(), hostDev)) {
			return;
		}
		RecodeDateActivity.isDownloading = true;
		// Only one download at a time: a selected row means one is already running.
		if (selectedIndex != -1) {
			ToastUtil.showToast(getActivity(),getActivity().getString(R.string.recode_downloading));
			return;
		}
		selectedIndex = position;
		// Status 1 marks the row as requested; the 1585 reply moves it on to 2 or back to 0.
		recordItems.get(position).put("statue", 1);
		currentRecord = (RecordFile) recordItems.get(position).get("sRecordFile");
		adapter.setRecords(recordItems);
		if (ensureConnected(getActivity(), hostDev)) {
			// startTime is in seconds, while SdkTime takes milliseconds.
			SdkTime mPlayTime = new SdkTime(currentRecord.startTime*1000L);
			byte[] playCmd = RecordPlayCmd.build(RecodeDateActivity.selectedCamId, mPlayTime);
			CameraCommand command = new CameraCommand(deviceId, 0, 1584, playCmd);
			deviceManager.sendCommand(command);
		}
	}

	/**
	 * Handles download events on the fragment's looper: what 0 is completion, 1 the stop prompt
	 * from the progress button, 2 a progress increment.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://文件下载完成

					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					RecodeDateActivity.isDownloading = false;
					// Any result code ends the download and marks the row 4; only code 0 adds the
					// file to downloadedNames and albumBeans, at matching positions, so the row's
					// index serves delete and play.
					if (selectedIndex != -1) {
						String[] obj1 = (String[]) msg.obj;
						Map<String, Object> itemMap = recordItems.get(selectedIndex);
						itemMap.put("statue", 4);
						itemMap.put("currentSize", 0);
						itemMap.put("size", 0);
						if (obj1[0].equals("0")) {
							String name = obj1[1];
							// The name is the part after the last slash without .mp4, and its
							// digits after the last underscore become the album time:
							// /x/Hall0_1234000.mp4 gives Hall0_1234000 and 1234000.
							String nameSub = name.substring(name.lastIndexOf("/") + 1, name.length());
							String natmeStr = nameSub.substring(0, nameSub.indexOf(".mp4"));
							if (downloadedNames == null) {
								downloadedNames = new ArrayList<String>();
							}
							downloadedNames.add(natmeStr);
							itemMap.put("index", String.valueOf(downloadedNames.size() != 0 ? downloadedNames.size() - 1 : 0));
							AlbumBean aBean = new AlbumBean();
							aBean.setPath(obj1[1]);
							aBean.setName(nameSub);
							aBean.setTime(Long.valueOf(natmeStr.substring(natmeStr.lastIndexOf("_") + 1, natmeStr.length())));
							albumBeans.add(aBean);
						}
						// Sends the stop command and clears selectedIndex and isDownloading, so
						// another download may start.
						cancelRecordRequest();
						adapter.setRecords(recordItems);
					}
					break;
				case 1:
					// Confirming the prompt calls stopDownload, which needs the selected row still
					// set.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final MessageDialog dialogSure = new MessageDialog();
							dialogSure.show(getActivity(), getText(R.string.dialog_hint).toString(), getActivity().getString(R.string.recode_downloading), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogSure.dismiss();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogSure.dismiss();
									stopDownload();
								}
							});
						}
					});
					break;
				case 2:
					if (selectedIndex != -1) {
						// size is the running byte total, currentSize the total at the last
						// redraw, and totalSize the length from the 1585 reply. The row is redrawn
						// once the bytes since the last redraw reach a tenth of totalSize: with
						// totalSize 10485760, after 1048576 new bytes. The check uses size before
						// this message's increment is added below.
						String totalSize = recordItems.get(selectedIndex).get("size").toString();
						int mArg1 = Integer.parseInt(totalSize);
						int downloadSize = Integer.parseInt(totalSize) - Integer.parseInt(recordItems.get(selectedIndex).get("currentSize").toString());
						double progrssValue = downloadSize / Double.parseDouble(recordItems.get(selectedIndex).get("totalSize").toString());
						if (progrssValue >= 0.1) {
							updateRecordSize(selectedIndex, mArg1);
						}
						recordItems.get(selectedIndex).put("statue", 3);
						recordItems.get(selectedIndex).put("size", mArg1 + msg.arg1);
					}
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

}
