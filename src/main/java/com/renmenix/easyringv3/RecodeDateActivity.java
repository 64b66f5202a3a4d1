/*
 * Shows the recordings of one host, taken from the _did extra, with a camera picker in the toolbar
 * title and two tabs. The tabs are a recording list (currentTab 0) and recording settings
 * (currentTab 2), each a fragment created lazily from the activity and did. The chosen camera
 * lives in the public static selectedCamId and selectedCamName: setupCameraList sets it to the
 * first camera, and the popup changes it and asks the visible fragment to reload. While the static
 * isDownloading flag is set, opening settings, changing camera or leaving first asks for
 * confirmation, and leaving stops the download. onResume re-applies currentTab, which swaps the
 * fragment and toggles the save menu item.
 */
package com.renmenix.easyringv3;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.HelpDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.notify.RecodeListFragment;
import com.renmenix.easyringv3.notify.RecodeSettingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载 可随时中断
 * 设置
 * 录像日期
 */
public class RecodeDateActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Channel of the chosen camera, -1 until setupCameraList finds a camera. Being static, it
	 * keeps its last value across instances, and an empty camera list leaves it unchanged.
	 */
	public static int selectedCamId = -1;
	public static String selectedCamName;
	/**
	 * Only read in this class; when true, leaving, the settings tab and the camera popup go
	 * through a confirmation dialog first.
	 */
	public static boolean isDownloading = false;
	private final String TAG = RecodeDateActivity.class.getSimpleName();

	private TextView tabRecord, tabSetting;
	private TextView titleView;

	private LayoutInflater inflater;
	private List<com.renmenix.easyringv3.util.ToastUtil.CameraItem> camList;
	private com.renmenix.easyringv3.adapter.CameraListAdapter3 camAdapter;
	private View popupView;
	private ListView popupList;
	private PopupWindow popupWindow;
	private RecodeListFragment recordFragment;
	private RecodeSettingFragment settingFragment;
	private String did;
	/**
	 * Either 0 (list) or 2 (settings); switchTab ignores any other value.
	 */
	private int currentTab = 0;
	/**
	 * Menu from onCreateOptionsMenu; it is null before the menu is built, and then hideOkItem and
	 * showOkItem do nothing.
	 */
	private Menu menu;

	private void initTabs(){
		tabRecord = (TextView)findViewById(R.id.btn_tab1);
		tabSetting = (TextView)findViewById(R.id.btn_tab2);

		tabRecord.setOnClickListener(this);
		tabSetting.setOnClickListener(this);

		// Initial colour only: highlightTab recolours both tabs when onResume calls switchTab.
		tabSetting.setTextColor(Color.BLUE);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated once here and reused by every PopupWindow that
		// showCameraPopup creates.
		popupView = inflater.inflate(R.layout.popwindowlayout, null);
		popupList = (ListView) popupView.findViewById(R.id.lv_popwin_list);
	}

	/**
	 * 隐藏指定的保存按钮
	 */
	private void hideOkItem(){
		if(menu != null){
			int size = menu.size();
			for(int i = 0; i < size; i++){
				if(menu.getItem(i).getItemId() ==
						R.id.action_ok) {
					menu.getItem(i).setVisible(false);
				}
			}
		}
	}

	/**
	 * Needs titleView from init and a non-null camList. The first camera becomes the selection,
	 * and its channel is also kept in the title's tag.
	 */
	private void setupCameraList(){
		camAdapter = new com.renmenix.easyringv3.adapter.CameraListAdapter3(this, camList);
		popupList.setAdapter(camAdapter);

		if (camList.size() > 0){
			titleView.setText(com.renmenix.easyringv3.util.ToastUtil.toDisplayName(camList.get(0).name));
			selectedCamId = camList.get(0).channel;
			selectedCamName = com.renmenix.easyringv3.util.ToastUtil.toCamName(camList.get(0).name);
			titleView.setTag(selectedCamId);
		}else{
			// With no cameras the title shows none and a toast explains why; the static selection
			// is not reset.
			titleView.setText(getString(R.string.none));

			com.renmenix.easyringv3.util.ToastUtil.showToast(this, getString(R.string.recode_no_camera));
		}
	}

	/**
	 * Builds five help rows, each a map holding a desc string and an icon resource id, and passes
	 * them to a new HelpDialog.
	 */
	private void showHelp(){
		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		Map<String,Object> Item1 = new HashMap<String,Object>();
		Item1.put("desc", getString(R.string.You_can_switch_different_camera_to_look_up_record_file_and_settings));
		Item1.put("icon", R.mipmap.help_drop_down);
		items.add(Item1);
		Map<String,Object> Item2 = new HashMap<String,Object>();
		Item2.put("desc", getString(R.string.You_can_download_the_record_file_to_the_device_s_photos));
		Item2.put("icon", R.mipmap.recode_list_download_bg);
		items.add(Item2);
		Map<String,Object> Item3 = new HashMap<String,Object>();
		Item3.put("desc", getString(R.string.You_can_change_quality_of_video_record));
		Item3.put("icon", R.mipmap.recode_setting_quality);
		items.add(Item3);
		Map<String,Object> Item4 = new HashMap<String,Object>();
		Item4.put("desc", getString(R.string.You_can_change_mode_of_video_record_such_as_full_time_or_plan_time));
		Item4.put("icon", R.mipmap.recode_setting_mode);
		items.add(Item4);
		Map<String,Object> Item5 = new HashMap<String,Object>();
		Item5.put("desc", getString(R.string.You_can_pick_every_hours_within_a_week));
		Item5.put("icon", R.mipmap.recode_setting_date);
		items.add(Item5);

		new HelpDialog()
				.showHelp(this, items);
	}

	/**
	 * Makes every menu item visible, not only action_ok, which undoes hideOkItem.
	 */
	private void showOkItem(){
		if(menu != null){
			int k = menu.size();
			for(int j = 0; j < k; j++){
				menu.getItem(j).setVisible(true);
			}
		}
	}

	/**
	 * A new PopupWindow is built around the shared popupView on each call. Being focusable and
	 * outside-touchable with a background lets the back key and outside taps close it.
	 */
	private void showCameraPopup(){
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int xoff = 0;
		int offx = titleView.getWidth();
		int offx1 = com.renmenix.easyringv3.commutil.DateUtil.dpToPx(this, 150.0F);
		// Centres a 150dp span on the title. Example: a title 300px wide and 150dp = 450px at
		// density 3 give xoff = -(450 - 300) / 2 = -75, shifting the popup 75px left; integer
		// division drops any half pixel.
		xoff = - (offx1 - offx) / 2;

		popupWindow.showAsDropDown(titleView, xoff, 0);

		popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				TextView tv1 = (TextView)view.findViewById(R.id.tv_sensor_name);
				titleView.setText(tv1.getText());
				// Each row's tv_sensor_name tag holds the channel as text, and parseInt throws if
				// it is not a number. The name is then looked up in camList rather than taken from
				// the row.
				selectedCamId = Integer.parseInt(tv1.getTag().toString());
				selectedCamName = findCamName(selectedCamId);

				// Only the visible tab's fragment reloads for the new camera: the list keeps its
				// selectedDate, and the settings tab calls requestRecordSettings.
				switch(currentTab){
					case 0:
						if(recordFragment==null){
							try {
								recordFragment = new RecodeListFragment(RecodeDateActivity.this, did);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						recordFragment.requestRecordDay(selectedCamId, recordFragment.selectedDate);
						break;
					case 2:
						if(settingFragment == null){
							try {
								settingFragment = new RecodeSettingFragment(RecodeDateActivity.this, did);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						settingFragment.requestRecordSettings();
						break;
				}

				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * titleView must be set before setupCameraList, which writes to it. Every step runs inside one
	 * try, so an exception prints the stack trace and skips the remaining steps.
	 */
	private void init(){
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			titleView = (TextView) findViewById(R.id.tv_title);
			com.renmenix.easyringv3.commutil.CommUtil.setTitleDrawable(this, titleView, R.mipmap.sensor_list_drop_down);

			titleView.setOnClickListener(this);

			toolbar.setTitle("");
			setSupportActionBar(toolbar);

			toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// During a download, OK stops it through the list fragment, creating one if
					// needed, before finishing; Cancel only closes the dialog.
					if (isDownloading) {
						final MessageDialog messageDialog = new MessageDialog();

						messageDialog.show(RecodeDateActivity.this,
								RecodeDateActivity.this.getText(R.string.dialog_hint)
										.toString(), getString(R.string.recode_downloading),
								getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										messageDialog.dismiss();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										messageDialog.dismiss();

										if (recordFragment == null) {
											try {
												recordFragment = new RecodeListFragment(
														RecodeDateActivity.this,
														did);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										recordFragment.stopDownload();

										RecodeDateActivity.this.finish();
									}
								});
					} else {
						RecodeDateActivity.this.finish();
					}
				}
			});

			initTabs();
			setupCameraList();

			tabRecord.setText(R.string.recode_list);
			tabSetting.setText(R.string.recode_setting);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * tabOn turns red and tabOff gray, and the icons are chosen by which tab is on, so each tab
	 * shows its selected icon only while it is on.
	 */
	public void highlightTab(TextView tabOn, TextView tabOff) {
		tabOn.setTextColor(Color.RED);
		tabOff.setTextColor(Color.GRAY);

		switch (tabOn.getId()) {
			case R.id.btn_tab1:
				com.renmenix.easyringv3.commutil.CommUtil.setTabDrawable(this, tabOn, R.mipmap.recode_list_tab_list_select);

				com.renmenix.easyringv3.commutil.CommUtil.setTabDrawable(this, tabOff, R.mipmap.recode_list_tab_setting);
				break;
			case R.id.btn_tab2:
				com.renmenix.easyringv3.commutil.CommUtil.setTabDrawable(this, tabOn, R.mipmap.recode_list_tab_setting_select);

				com.renmenix.easyringv3.commutil.CommUtil.setTabDrawable(this, tabOff, R.mipmap.recode_list_tab_list);
				break;
		}
	}

	/**
	 * Returns the converted name of the first camera whose channel equals camId, or an empty
	 * string when none matches.
	 */
	public String findCamName(int camId){
		String name = "";
		for(com.renmenix.easyringv3.util.ToastUtil.CameraItem item : camList){
			if(item.channel == camId){
				name = com.renmenix.easyringv3.util.ToastUtil.toCamName(item.name);
				break;
			}
		}

		return name;
	}

	/**
	 * Creates the tab's fragment on first use, hides the save item for the list or shows it for
	 * settings, recolours the tabs and replaces recode_fragment_content.
	 */
	public void switchTab(int tabId){
		if(tabId == 0){
			if(recordFragment == null){
				try {
					recordFragment = new RecodeListFragment(this, did);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			hideOkItem();

			highlightTab(tabRecord, tabSetting);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.recode_fragment_content
							, recordFragment)
					.commit();
		}else if(tabId == 2){
			if(settingFragment == null){
				try {
					settingFragment = new RecodeSettingFragment(this, did);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			showOkItem();

			highlightTab(tabSetting, tabRecord);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.recode_fragment_content
							, settingFragment)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		// The list tab switches at once, while the settings tab and the camera title ask first
		// during a download; their OK continues without calling stopDownload.
		switch(v.getId()){
			case R.id.btn_tab1:
				currentTab = 0;
				switchTab(currentTab);
				break;
			case R.id.btn_tab2:
				if(isDownloading) {
					final MessageDialog messageDialog = new MessageDialog();

					messageDialog.show(this, getText(R.string.dialog_hint).toString(),
							getString(R.string.recode_downloading),
							getText(R.string.cancel).toString(),
							getText(R.string.ok).toString(), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									messageDialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									messageDialog.dismiss();

									currentTab = 2;
									switchTab(currentTab);
								}
							});
				}else{
					currentTab = 2;
					switchTab(currentTab);
				}
				break;
			case R.id.tv_title:
				if(isDownloading) {
					final MessageDialog messageDialog = new MessageDialog();

					messageDialog.show(this, getText(R.string.dialog_hint).toString(),
							getString(R.string.recode_downloading),
							getText(R.string.cancel).toString(),
							getText(R.string.ok).toString(), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									messageDialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									messageDialog.dismiss();

									showCameraPopup();
								}
							});
				}else{
					showCameraPopup();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recode_date);

		// did and camList come only from the extras; without extras both stay null. init runs
		// after camList is set because setupCameraList reads it.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			did = bundle.getString("_did");

			camList = com.renmenix.easyringv3.notify.HostFragment
				.findHost(this, did).getCamList();
		}

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stored for hideOkItem and showOkItem. The menu can be built after onResume has already
		// run switchTab with menu still null, so the current tab's visibility is applied here too.
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recode_date_menu, menu);

		//默认不显示保存按钮
		if(currentTab == 0){
			hideOkItem();
		}else{
			showOkItem();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps the default back handling from also running, so the screen closes
		// only through the finish calls here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The tab resets to the list only when leaving, so cancelling the dialog keeps the
			// current tab.
			if (isDownloading) {
				final MessageDialog messageDialog = new MessageDialog();

				messageDialog.show(this, getText(R.string.dialog_hint).toString(),
						getString(R.string.recode_downloading),
						getText(R.string.cancel).toString(),
						getText(R.string.ok).toString(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();

								if (recordFragment == null) {
									try {
										recordFragment = new RecodeListFragment(RecodeDateActivity.this, did);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								recordFragment.stopDownload();

								currentTab = 0;
								RecodeDateActivity.this.finish();
							}
						});

			} else {
				currentTab = 0;
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_ok sends the settings through settingFragment, creating it if that tab was never
		// opened, and action_help opens the help dialog; other items go to super.
		int id = item.getItemId();

		switch(id){
			case R.id.action_ok:
				if(settingFragment == null){
					try {
						settingFragment = new RecodeSettingFragment(this, did);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				settingFragment.sendRecordSettings();
				return true;
			case R.id.action_help:
				showHelp();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onResume(){
		// Re-applies the current tab on every resume, which replaces the fragment again; the first
		// resume shows the list because currentTab starts at 0.
		super.onResume();

		//刷新fragment
		switchTab(currentTab);
	}

}
