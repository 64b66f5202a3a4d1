/*
 * Plays back one recorded clip from a connected camera and lets the user pause, seek, step to the
 * neighbouring clip in EventList00Activity's list, take a snapshot and change the music-stream
 * volume. Device callbacks arrive through the ActionListener methods, are packed into a Bundle
 * under "did" and "resp", and are dispatched on the main thread by handler according to msg.what.
 * Each playback command is command 794 with a sub-type (16 start, 1 stop, 6 seek, 0 from
 * sendPlayCommand) built from camIndex, timeDay and filepath, and is sent only when isDeviceReady
 * accepts dev.online. A background ProgressTicker advances the seek bar once a second through pgh
 * while rendering and playFlag are both true. The flags restartPending, ready, finished and
 * playWanted coordinate clip switching, end of clip and pause/resume across onPause and onResume.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renmenix.easyringv3.activity.BaseActivity;
import com.renmenix.easyringv3.adapter.VerticalSeekBar;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HelpDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.intface.FrameEndListener;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.IpCamPlayer;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraCallback;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView265Hw;
import com.jaeger.library.StatusBarUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlayRecordActivity	extends BaseActivity
implements ActionListener, CameraCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, FrameEndListener, View.OnTouchListener, GestureDetector.OnGestureListener
{

	/**
	 * Filled by updateScreenSize; in landscape with a navigation bar the width also includes the
	 * bar's height, and both GL views are sized from this width.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private TextView tvScale;
	private RelativeLayout rlTitle;
	private RelativeLayout rlMenu;
	private TextView tvRecordTime;
	private TextView tvAllTime;
	private TextView tvCurrentProgress;

	private TextView tvSoundSwitch;
	private VerticalSeekBar vSeekBarSound;
	private AudioManager audioManager = null;

	private ImageView ivTemp;

	private TextView tvPlayPause;
	private SeekBar seekbarPlayback;

	private TextView tvResolution;

	/**
	 * onVideoSizeChanged shows glView265 for H.265 frames and glView otherwise, and snapshots are
	 * taken from whichever one is visible.
	 */
	private OpenGLCameraView glView;
	private OpenGLCameraView265Hw glView265;


	private ImageButton ibtnLeft;
	private ImageButton ibtnRight;

	private TextView tvPlayPre;
	private TextView tvDownload;
	private TextView tvPlayNext;
	private ImageButton ibtnHelp;

	private RelativeLayout  rlBottomMenu;
	private RelativeLayout rlTime;
	private TextView tvTopLine;
	private TextView tvPlayPreLand;
	private TextView tvPlayNextLand;
	
	private TextView tvPlayPauseLand;
	private RelativeLayout rlQuality;
	
	private ImageButton ibtnPlayCenter;

	/**
	 * Singleton obtained in onCreate; if it is null no views are bound and nothing else in the
	 * activity is set up.
	 */
	private DeviceConnectionManager cameraManager = null;
	/**
	 * At most one dialog is tracked at a time; every dismiss site nulls it, so the null checks
	 * keep a late response from dismissing twice.
	 */
	private CountdownLoadingDialog loadingDialog = null;

	/**
	 * Device id of this screen; the handler still updates online state for other dids but only
	 * reacts on screen for this one.
	 */
	private String did;
	/**
	 * Start time of the current clip; it is sent with every playback command and replaced by
	 * playAdjacent.
	 */
	private AVIOCTRLDEFs.STimeDay timeDay;
	/**
	 * Position of the current clip in EventList00Activity's list, kept within zero and
	 * getEventCount() minus one by playAdjacent.
	 */
	private int recordIndex = 0;
	private int camIndex = -1;
	private HostDevBean dev;
	private byte[] timebytes = new byte[8];

	private String deviceName = "";

	/**
	 * The first onResume starts playback; later resumes only resend the play command if playWanted
	 * is still set.
	 */
	private boolean firstResume = true;
	/**
	 * False after the user pauses or the clip ends, so onPause and onResume do not send a command
	 * that would restart a stopped clip.
	 */
	private boolean playWanted = true;
	
	/**
	 * Set by playAdjacent; the stop acknowledgement (message 1292 or control type 1) clears it and
	 * schedules startPlayback for the new clip.
	 */
	private boolean restartPending = false;
	/**
	 * Set by exitPlayback before finish() so that onPause skips its play command while the
	 * activity is leaving.
	 */
	private boolean leaving = false;

	//视频尺寸，源文件视频的宽度、高度
	private int videoWidth;
	private int videoHeight;
	// progress ticker thread
	private Thread progressThread = new ProgressTicker();
	// whether the progress thread has been started
	private boolean threadStarted = false;
	// keeps the progress thread looping
	private boolean continueThread = true;
	/**
	 * The ticker counts only while this is true; it is flipped by sendPlayCommand, cleared while
	 * dragging or switching, and set again by seek and frame callbacks.
	 */
	private boolean rendering = true;
	//Play and pause
	private boolean playFlag = true;
	/**
	 * Cleared while a clip switch is pending so that the next onFrameEnd, produced by the old clip
	 * stopping, is swallowed instead of being treated as the end of playback.
	 */
	private boolean ready = true;

	/**
	 * True once the clip has ended; the play button then calls startPlayback from the beginning
	 * instead of sending the pause/resume command.
	 */
	private boolean finished = false;
	/**
	 * Replaced by the "filepath" extra in onCreate and by playAdjacent, and sent with every
	 * playback command.
	 */
	private byte[] filepath = new byte[4];
	//屏幕方向
	private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Fed by onTouch from both GL views; of its callbacks only onSingleTapUp does anything.
	 */
	private GestureDetector gestureDetector = new GestureDetector(this);

	/**
	 * Whether the landscape overlay is showing; it is toggled by each single tap in landscape.
	 */
	private boolean menuShow = false;

	/**
	 * Created during activity construction, so messages run on the main looper; what is either a
	 * connection status code or the command id from an alarm payload.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle b = msg.getData();

			byte[] data = b.getByteArray("resp");
			String did = b.getString("did");
			// A message for a device that is no longer in the host list is dropped.
			CameraData deviceInfo = HostFragment.findHost(PlayRecordActivity.this, did);
			if (deviceInfo == null)
			{
				return;
			}
			switch (msg.what)
			{
			case 1: // connecting
				deviceInfo.online = 1;
				break;
			case 2: // connected
				// Devices of type 1 need a login first: command 16 carries the encoded password,
				// and online becomes 2 only when the login response reports success.
				if (cameraManager.getDeviceType(did) == 1)
				{
					deviceInfo.online = 1;
					CameraCommand cmd = new CameraCommand(did, 0, 16,
							ToastUtil.PasswordEncoder.encode(deviceInfo.pw.getBytes()));
					cameraManager.sendCommand(cmd);
					Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
				}
				else
				{
					if (did.equals(PlayRecordActivity.this.did))
					{
						ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.connstus_connected));
					}
					deviceInfo.online = 2;
				}
				break;
			case 0: // disconnected
				deviceInfo.online = 0;
				if (did.equals(PlayRecordActivity.this.did))
				{
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.connstus_disconnect));
					// The device is gone, so the stream and speaker are only switched off locally
					// and no stop command is sent.
					disconnectStream();
				}
				break;
			case 3: // wrong password
				if (did.equals(PlayRecordActivity.this.did))
				{
					ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.connstus_wrong_password));
				}
				break;
			case 16: // login response
				// A first int of 0 means the login succeeded and playback starts; any other value
				// sets online to 3, which isDeviceReady reports as a wrong password.
				if (ByteUtils.readInt(data, 0) == 0)
				{
					deviceInfo.online = 2;
					if (did.equals(PlayRecordActivity.this.did))
					{
						ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.connstus_connected));
						startPlayback();
					}
				}
				else
				{
					deviceInfo.online = 3;
					if (did.equals(PlayRecordActivity.this.did))
					{
						ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.connstus_wrong_password));
					}
				}
				break;
			case 795: // record play control response
				// The control type is a little-endian int at offset 0; the second int is read and
				// not used.
				int controlType = Packet.byteArrayToInt_Little(data, 0);
				Packet.byteArrayToInt_Little(data, 4);
				// Type 0 only needs the loading dialog closed.
				if (controlType == 0)
				{
					if(loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
				else if (controlType == 1)
				{
					Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_STOP");
					// Only a switch started by playAdjacent restarts playback here; the one-second
					// delay comes before startPlayback sends the new clip's start command, and the
					// pre/next icons are reset from their clicked state.
					if (restartPending)
					{
						restartPending = false;
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (loadingDialog != null)
								{
									loadingDialog.dismiss();
									loadingDialog = null;
								}
								CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayPre, R.mipmap.play_recode_pre);
								CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayNext, R.mipmap.play_recode_next);
								CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayPreLand, R.mipmap.play_recode_pre_normal_land);
								CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayNextLand, R.mipmap.play_recode_next_normal_land);
								startPlayback();

							}
						}, 1000);
					}
				}
				else if (controlType == 6)
				{
					if(loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					resumeRender();
				}
				else if (controlType == 7)
				{
					// The device reports the end of the clip: progress returns to 00:00, the
					// stream and speaker stop, and the play controls are shown again.
					finished = true;
					playWanted = false;
					ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.play_record_play_finished));
					cameraManager.setStreamMode(PlayRecordActivity.this.did, false, 0);
					cameraManager.setSpeakerEnabled(dev.did, false);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							tvPlayPause.setText(R.string.play);
							playFlag = false;
							tvCurrentProgress.setText("00:00");
							seekbarPlayback.setProgress(0);
							tvPlayPauseLand.setBackgroundResource(R.mipmap.play_recode_play_land);
							CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayPause, R.mipmap.play_recode_play);
							ibtnPlayCenter.setVisibility(View.VISIBLE);
						}
					});
				}
				else if (controlType == 16)
				{
					Log.i("aaaa", "AVIOCTRL_RECORD_PLAY_START");
					ByteUtils.readShort(data, 8);
					ibtnPlayCenter.setVisibility(View.GONE);
					cameraManager.setSpeakerEnabled(dev.did, true);
				}
				
				break;
			case 1290: // record play response
				// The body holds five ints: width at offset 4, height at 8 and total length in
				// seconds at 16; the others are read and not used, and a shorter body is ignored.
				if (data != null && data.length >= 20)
				{
					ByteUtils.readInt(data, 0);
					videoWidth = ByteUtils.readInt(data, 4);
					videoHeight = ByteUtils.readInt(data, 8);
					ByteUtils.readInt(data, 12);
					int total = ByteUtils.readInt(data, 16);

					tvResolution.setText(videoWidth + " x " + videoHeight);

					seekbarPlayback.setMax(total);
					seekbarPlayback.setProgress(0);
					// Formats seconds as mm:ss, e.g. total 125 gives 125/60 = 2 → "02" and 125%60
					// = 5 → "05", so "02:05"; minutes are not capped at 59.
					tvAllTime.setText((total / 60 < 10 ? "0" + total / 60 : total / 60) + ":"
							+ (total % 60 < 10 ? "0" + total % 60 : total % 60));
					tvCurrentProgress.setText("00:00");
					ibtnPlayCenter.setVisibility(View.GONE);
					
					cameraManager.setStreamMode(dev.did, true, 0);
					cameraManager.setSpeakerEnabled(dev.did, true);
				}
				break;
			case 1292: // playback stopped, restart the selected record
				// The same restart path as control type 1; whichever of the two arrives first
				// clears restartPending, so startPlayback is scheduled only once per switch.
				if (restartPending)
				{
					restartPending = false;
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (loadingDialog != null)
							{
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayPre, R.mipmap.play_recode_pre);
							CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayNext, R.mipmap.play_recode_next);
							CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayPreLand, R.mipmap.play_recode_pre_normal_land);
							CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayNextLand, R.mipmap.play_recode_next_normal_land);
							startPlayback();
						}
					}, 1000);
				}
				break;
			case 1297: // stream playing again
				resumeRender();
				break;
			}
		}
	};

	/**
	 * Receives one message from ProgressTicker per second of play; each adds one to the seek bar,
	 * which SeekBar clamps to the max set from the 1290 response, e.g. progress 61 shows "01:01".
	 */
	private Handler pgh = new Handler()
	{

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				seekbarPlayback.setProgress(seekbarPlayback.getProgress() + 1);
				int current = seekbarPlayback.getProgress();
				tvCurrentProgress.setText((current / 60 < 10 ? "0" + current / 60 : current / 60) + ":"
						+ (current % 60 < 10 ? "0" + current % 60 : current % 60));
			}

		}
	};

	/**
	 * In portrait this tears playback down and finishes; in landscape it only forces portrait and,
	 * a second later, hands orientation back to the sensor, so the first back press rotates and a
	 * later one exits. leaving and continueThread are set before stopPlayback so onPause sends
	 * nothing and the ticker loop ends within a second.
	 */
	private void exitPlayback()
	{
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			leaving = true;
			continueThread = false;
			stopPlayback();

			if (glView != null)
			{
				glView.releaseGl();
				glView = null;
			}
			if (glView265 != null)
			{
				glView265.releaseGl();
				glView265 = null;
			}

			finish();
		}
		else 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}, 1000);
		}
	}

    /**
     * Sets or clears FLAG_FULLSCREEN through the window attributes together with
     * FLAG_LAYOUT_NO_LIMITS, so that both are always applied or removed as a pair.
     */
    private void setFullScreen( boolean fullscreen ) {
	     if( fullscreen ) {
		      WindowManager.LayoutParams attrs = getWindow().getAttributes();
		      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		      getWindow().setAttributes( attrs );
		      getWindow().addFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
		    }else {
		      WindowManager.LayoutParams attrs = getWindow().getAttributes();
		      attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		      getWindow().setAttributes( attrs );
		      getWindow().clearFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
	    }
    }
	
	/**
	 * Reads the default display metrics each call; e.g. landscape 1920 px wide with a 126 px
	 * navigation bar gives screenWidth 2046, while screenHeight stays the metric height.
	 */
	private void updateScreenSize()
	{
		int ext;
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE  && CommUtil.hasNavigationBar(this))
		{
			ext = CommUtil.getNavigationBarHeight(this);
		}
		else
		{
			ext = 0;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		screenWidth = dm.widthPixels + ext;

		screenHeight = dm.heightPixels;
	}

	/**
	 * Needs cameraManager, did and timeDay already set by onCreate; it binds the views, wires the
	 * decoder callbacks and applies the layout for the current orientation, in the same way as
	 * onConfigurationChanged.
	 */
	private void initViews()
	{
		screenOrientation = getResources().getConfiguration().orientation;
		updateScreenSize();

		cameraManager.setContext(this);
		tvScale = (TextView) findViewById(R.id.tv_scale);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		rlMenu = (RelativeLayout) findViewById(R.id.rl_menu);
		tvPlayPause = (TextView) findViewById(R.id.tv_play_pause);
		
		seekbarPlayback = (SeekBar) findViewById(R.id.seekbar_playback);
		tvResolution = (TextView) findViewById(R.id.tv_fbl_val);
		tvRecordTime = (TextView) findViewById(R.id.tv_recode_time_val);
		tvRecordTime.setText(DateUtil.formatGmtDateTime(timeDay.getTimeInMillis(), false));
		tvAllTime = (TextView) findViewById(R.id.tv_all_time);
		tvCurrentProgress = (TextView) findViewById(R.id.tv_current_progress);
		
		tvPlayPause.setOnClickListener(this);

		ivTemp = (ImageView) findViewById(R.id.iv_tmp);
		seekbarPlayback.setOnSeekBarChangeListener(this);
		glView = (OpenGLCameraView) findViewById(R.id.glPlayback);
		glView265 = (OpenGLCameraView265Hw) findViewById(R.id.glPlayback265);
		
		ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
		ibtnRight = (ImageButton) findViewById(R.id.ibtn_right);

		tvPlayPre = (TextView) findViewById(R.id.tv_play_pre);
		tvDownload = (TextView) findViewById(R.id.tv_download);
		tvPlayNext = (TextView) findViewById(R.id.tv_play_next);
		ibtnPlayCenter = (ImageButton) findViewById(R.id.ibtn_play_puase_center);
		
		tvSoundSwitch = (TextView) findViewById(R.id.tv_sound_switch);
		vSeekBarSound = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);
		
		// The volume bar spans the music stream's range and starts at its current level; moving it
		// sets the system volume directly and shows the system volume UI.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		vSeekBarSound.setMax(maxVolume);
		vSeekBarSound.setProgress(currentVolume);
		
		vSeekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// A level of 0 switches the speaker icon to its minimum image.
				if (progress == 0)
				{
					CommUtil.setDrawableTop(PlayRecordActivity.this, tvSoundSwitch, R.mipmap.play_recode_sound_min);
				}
				else
				{
					CommUtil.setDrawableTop(PlayRecordActivity.this, tvSoundSwitch, R.mipmap.play_recode_sound);
				}
				if (audioManager != null)
				{
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
				}
			}
		});

		ibtnLeft.setOnClickListener(this);
		ibtnRight.setOnClickListener(this);

		tvPlayPre.setOnClickListener(this);
		tvPlayNext.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
		ibtnPlayCenter.setOnClickListener(this);
		tvSoundSwitch.setOnClickListener(this);

		ibtnHelp = (ImageButton) findViewById(R.id.ibtn_help);
		ibtnHelp.setOnClickListener(this);

		rlBottomMenu = (RelativeLayout) findViewById(R.id.rl_b_menu);
		rlTime = (RelativeLayout) findViewById(R.id.rl_time);
		tvTopLine = (TextView) findViewById(R.id.tv_top_line);
		tvPlayPreLand = (TextView) findViewById(R.id.tv_play_pre1);
		tvPlayNextLand = (TextView) findViewById(R.id.tv_play_next1);
		tvPlayPauseLand = (TextView) findViewById(R.id.tv_play_pause1);
		
		tvPlayPreLand.setOnClickListener(this);
		tvPlayNextLand.setOnClickListener(this);
		tvPlayPauseLand.setOnClickListener(this);
		
		rlQuality = (RelativeLayout) findViewById(R.id.rl_quality);

		// Both GL views are attached to the same connection, so a renderer is ready whichever
		// codec the clip uses, and this activity receives the frame callbacks.
		cameraManager.setDecodeMode(did, 1);
		cameraManager.setFrameCallback(did, this);
		cameraManager.findConnection(did).setH265Callback(glView);
		cameraManager.findConnection(did).setH264Callback(glView265);
		glView.initView(cameraManager.findConnection(did));
		glView.setOpenGLCamraInterface(this);
		
		
		glView265.initView(cameraManager.findConnection(did));
		glView265.setOpenGLCamraInterface(this);

		// Landscape hides the portrait chrome, makes the title and time bars translucent, sizes
		// the video 16:9 from the width and goes full screen; title and menu stay hidden until a
		// tap.
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			ivTemp.setVisibility(View.GONE);
			CommUtil.setLowProfileUi(this);
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rlTitle.getLayoutParams();
			lp1.topMargin = 0;
			rlTitle.setLayoutParams(lp1);
			ibtnLeft.setImageResource(R.mipmap.real_live_land_back);

			ibtnHelp.setImageResource(R.mipmap.play_recode_shoot_land);
			rlBottomMenu.setVisibility(View.GONE);
			tvPlayPauseLand.setVisibility(View.VISIBLE);
			tvPlayPreLand.setVisibility(View.GONE);
			tvPlayNextLand.setVisibility(View.GONE);

			rlTitle.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
			rlTime.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
			tvTopLine.setVisibility(View.GONE);
			
			rlQuality.setVisibility(View.GONE);
			
			tvRecordTime.setTextColor(getResources().getColor(R.color.white));

			// E.g. screenWidth 2046 gives a height of 2046*9/16 = 1150 after integer division.
			glView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
			glView265.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
			
			setFullScreen(true);
			screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
			rlMenu.setVisibility(View.GONE);
			rlTitle.setVisibility(View.GONE);
		}
		else
		{
			// In portrait the status bar is made translucent, so the title bar is pushed down by
			// the status bar height to stay below it.
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rlTitle.getLayoutParams();
			lp1.topMargin = InputValidator.getStatusBarHeight(this);
			rlTitle.setLayoutParams(lp1);
			StatusBarUtil.setTranslucentForImageView(this, 0, null);
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();

		// Drops this device's connection when the activity is destroyed, after exitPlayback has
		// already sent the stop command on the normal back path.
		cameraManager.disconnectDevice(did);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and routed to exitPlayback, so in landscape it rotates rather than
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitPlayback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPause()
	{
		super.onPause();
		
		// onPause and onResume send the same command and each flips rendering, so the ticker stops
		// while the activity is in the background and resumes afterwards; this is skipped when
		// leaving or when the user had already paused.
		if (!leaving && playWanted)
		{
			sendPlayCommand();
		}
	}

	private void sendPlayCommand()
	{
		// rendering flips before the readiness check, so it changes even when no command is sent.
		rendering = !rendering;
		if (isDeviceReady(this, dev))
		{
			byte[] param = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(camIndex, 0, 0, timeDay.toByteArray(), filepath);
			// 794: record play control command
			CameraCommand cmd = new CameraCommand(did, 0, 794, param);
			cameraManager.sendCommand(cmd);
		}
	}

	public void onResume()
	{
		super.onResume();
		// The listener is registered again on every resume so that callbacks reach this instance.
		cameraManager.setListener(this);
		if (!firstResume)
		{
			if(playWanted)
			{
				sendPlayCommand();
			}
		}
		else
		{
			startPlayback();
			firstResume = false;
		}
	}

	private void pauseRender()
	{
		rendering = false;
	}

	private void resumeRender()
	{
		rendering = true;
	}

	/**
	 * progress is the seek bar position in seconds; the device acknowledges with control type 6,
	 * which resumes the ticker.
	 */
	private void seekTo(int type, int progress)
	{

		if (isDeviceReady(this, dev))
		{
			if (timeDay != null)
			{
				// 6: seek to the given time
				byte[] playmsg = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(camIndex, 6, progress, timeDay.toByteArray(), filepath);
				CameraCommand cmd = new CameraCommand(did, 0, 794, playmsg);
				cameraManager.sendCommand(cmd);
			}
		}
	}

	private void startPlayback()
	{
		// finished is cleared first so that a later play press goes back to the pause/resume path.
		finished = false;
		if (isDeviceReady(this, dev))
		{
			// 16: start playing the record
			byte[] playmsg = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(camIndex, 16, 0,timeDay.toByteArray(), filepath);
			CameraCommand cmd = new CameraCommand(did, 0, 794, playmsg);
			cameraManager.sendCommand(cmd);
			// The player's frame size is set only if a connection exists for the device; the real
			// dimensions come later from the 1290 response and onVideoSizeChanged.
			IpCamPlayer player = cameraManager.findConnection(dev.did);
			if(player != null)
			{
				player.setFrameSize(1280, 720);
			}
			cameraManager.setStreamMode(dev.did, true, 0);
		}
	}

	/**
	 * While a record switch is pending, rendering and ready are left as playAdjacent set them. The stream and
	 * speaker are turned off even when the stop command cannot be sent.
	 */
	private void stopPlayback()
	{		
		if(!restartPending)
		{
			rendering = false;
			ready = true;
		}
                if (isDeviceReady(this, dev))
		{
			// 1: stop playing the record
			byte[] playmsg = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(camIndex, 1, 0, timeDay.toByteArray(), filepath);
			CameraCommand cmd = new CameraCommand(did, 0, 794, playmsg);

			cameraManager.sendCommand(cmd);
		}
		cameraManager.setStreamMode(dev.did, false, 0);
		cameraManager.setSpeakerEnabled(dev.did, false);
	}

	/**
	 * Local shutdown only, used when the device has disconnected and cannot receive a stop
	 * command.
	 */
	private void disconnectStream()
	{
		rendering = false;
		cameraManager.setStreamMode(dev.did, false, 0);
		cameraManager.setSpeakerEnabled(dev.did, false);
	}

	@Override
	public void onActionReceived(ActionData action)
	{
	}

	@Override
	public void onStatusChanged(ActionData action)
	{
		// The status code becomes msg.what and "resp" is null, so the handler's status cases never
		// read data.
		if (action != null)
		{
			String did = action.did;
			Bundle b = new Bundle();
			b.putString("did", did);
			b.putByteArray("resp", null);
			Message msg = handler.obtainMessage();
			msg.what = action.status;
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onAlarmChanged(ActionData action)
	{

		// ints[0] carries the command id (such as 16, 795 or 1290) and bytes the response body;
		// both are posted to handler so that the UI work runs on the main thread.
		if (action != null)
		{
			IntBytePair pair = action.payload;
			byte[] data = pair.bytes;
			int[] numbers = pair.ints;
			String did = action.did;
			Bundle b = new Bundle();
			b.putString("did", did);
			b.putByteArray("resp", data);
			Message msg = handler.obtainMessage();
			msg.what = numbers[0];
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onListReceived(ArrayList<LanDeviceInfo> alanDeviceInfo)
	{
	}

	@Override
	public void onEventReceived(ActionData action)
	{
	}

	@Override
	public void onDecodeFailed(String message)
	{
	}

	@Override
	public void onVideoSizeChanged(final int width, final int height, final boolean isH265)
	{
		
		// Runs on the UI thread so the view swap is safe from the decoder's callback thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isH265)
				{
					if(glView != null)
					{
						glView.setVisibility(View.GONE);
					}
					if(glView265 != null)
					{
						glView265.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(glView != null)
					{
						glView.setVisibility(View.VISIBLE);
					}
					if(glView265 != null)
					{
						glView265.setVisibility(View.GONE);
					}
				}
			}
		});
		
		
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// The resolution text is rewritten only when the size differs from the last one reported,
		// whether by the 1290 response or an earlier call.
		if (videoWidth != width || videoHeight != height)
		{
			videoWidth = width;
			videoHeight = height;

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					tvResolution.setText(videoWidth + " x " + videoHeight);
				}
			});
		}
		rendering = true;
		// threadStarted limits the ticker to one start, since a Thread object can be started only
		// once.
		if (!threadStarted)
		{
			threadStarted = true;
			if (progressThread != null && !progressThread.isAlive())
			{
				progressThread.start();
			}
		}
		
	}

	/**
	 * 实时生成截图
	 */
	public void onSnapshot(Bitmap bitmap)
	{

		// No bitmap means the capture failed: the dialog closes, a failure toast appears and the
		// snapshot icons return to normal.
		if (bitmap == null)
		{
			runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.live_snapshoot_no));

					if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						ibtnHelp.setBackgroundResource(R.mipmap.play_recode_shoot_land);
					}
					CommUtil.setDrawableTop(PlayRecordActivity.this, tvDownload, R.mipmap.play_recode_shoot);
				}
			});
			return;
		}
		String dir = CommUtil.getImagePath(PlayRecordActivity.this, did);
		String name = null;
		// The file is named from the device name plus the current epoch milliseconds, with
		// "noName_" used when the name is null or empty, e.g. "noName_1700000000000.png".
		if (deviceName == null || "".equals(deviceName))
		{
			name = "noName_" + new Date().getTime() + ".png";
		}
		else
		{
			name = deviceName + "_" + new Date().getTime() + ".png";
		}
		// A false result is reported as a storage problem through the insert_sdcare message.
		boolean goodSave = CommUtil.saveBitmapPng(bitmap, dir, name);
		if (goodSave)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.live_snapshoot_yes));
					if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						ibtnHelp.setImageResource(R.mipmap.play_recode_shoot_land);
						
					}
					CommUtil.setDrawableTop(PlayRecordActivity.this, tvDownload, R.mipmap.play_recode_shoot);
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingDialog != null)
					{
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					ToastUtil.showToast(PlayRecordActivity.this, getString(R.string.insert_sdcare));
					CommUtil.setDrawableTop(PlayRecordActivity.this, tvDownload, R.mipmap.play_recode_shoot);
					if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						ibtnHelp.setBackgroundResource(R.mipmap.play_recode_shoot_land);						
					}
				}
			});
		}
	}

	/**
	 * Only online 2 counts as ready; states 1, 3 and 0 show their own toast, and any other value
	 * returns false silently.
	 */
	public boolean isDeviceReady(Context context, HostDevBean dev)
	{
		if  (dev.online == 2)
		{
			return true;
		}
		else if (dev.online == 1)
		{
			ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
			return false;
		}
		else if (dev.online == 3)
		{
			ToastUtil.showToast(context, context.getString(R.string.connstus_wrong_password));
			return false;
		}
		else if (dev.online == 0)
		{
			ToastUtil.showToast(context, context.getString(R.string.connstus_disconnect));
			return false;
		}
		return false;
	}

	@Override
	public void onFrameEnd()
	{
		// ready is false only during a clip switch; the frame end caused by stopping the old clip
		// is then absorbed and ready is reset, while any other frame end is treated as the end of
		// the clip.
		if (ready)
		{
			finished = true;
			playWanted = false;
			stopPlayback();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					tvPlayPause.setText(R.string.play);
					playFlag = false;
					tvPlayPauseLand.setBackgroundResource(R.mipmap.play_recode_play_land);
					CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayPause, R.mipmap.play_recode_play);
					ibtnPlayCenter.setVisibility(View.VISIBLE);
				}
			});
		}
		else
		{
			ready = true;
		}
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.ibtn_left:
			exitPlayback();
			break;

		// The portrait snapshot uses snapShot2 on the visible view; onSnapshot later closes the
		// dialog and restores the icon.
		case R.id.tv_download:
			if (isDeviceReady(this, dev))
			{
				loadingDialog = new CountdownLoadingDialog(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
				loadingDialog.show();

				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					ibtnHelp.setImageResource(R.mipmap.play_recode_shoot_land_clicked);
				}
				CommUtil.setDrawableTop(PlayRecordActivity.this, tvDownload, R.mipmap.play_recode_shoot_clicked);
				
				if (glView.getVisibility() == View.VISIBLE)
				{
					glView.snapShot2();
				}
				else
				{
					glView265.snapShot2();
				}
			}
			
			break;

		case R.id.tv_play_pause:
		case R.id.tv_play_pause1:
		case R.id.ibtn_play_puase_center:
			if (isDeviceReady(this, dev))
			{
				// After the clip has ended, play restarts from the beginning, and break skips the
				// pause/resume command below.
				if(finished)
				{
					tvPlayPause.setText(R.string.pause);
					playFlag = true;
					playWanted = true;
					tvPlayPauseLand.setBackgroundResource(R.mipmap.play_recode_pause_land);
					CommUtil.setDrawableTop(this, tvPlayPause, R.mipmap.play_recode_pause);
					ibtnPlayCenter.setVisibility(View.GONE);				
					startPlayback();
					break;
				}
				else if (playFlag)
				{
					tvPlayPause.setText(R.string.play);
					playFlag = false;
					playWanted = false;
					tvPlayPauseLand.setBackgroundResource(R.mipmap.play_recode_play_land);
					CommUtil.setDrawableTop(this, tvPlayPause, R.mipmap.play_recode_play);
					ibtnPlayCenter.setVisibility(View.VISIBLE);
				}
				else
				{
					tvPlayPause.setText(R.string.pause);
					playFlag = true;
					playWanted = true;
					tvPlayPauseLand.setBackgroundResource(R.mipmap.play_recode_pause_land);
					CommUtil.setDrawableTop(this, tvPlayPause, R.mipmap.play_recode_pause);
					ibtnPlayCenter.setVisibility(View.GONE);
				}
				// Pause and resume send the same command, each flipping rendering, so the ticker
				// follows the button state.
				sendPlayCommand();				
			}

			break;
			

		case R.id.ibtn_help:
			// In landscape the help button serves as the snapshot button, using snapShot instead
			// of snapShot2.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				loadingDialog = new CountdownLoadingDialog(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
				loadingDialog.show();
				ibtnHelp.setImageResource(R.mipmap.play_recode_shoot_land_clicked);
				if (glView.getVisibility() == View.VISIBLE)
				{
					glView.snapShot();
				}
				else
				{
					glView265.snapShot();
				}
			}
			else
			{
				showGuide();
			}
			break;

		case R.id.tv_play_pre:
		case R.id.tv_play_pre1:
			playAdjacent(false);
			break;
		case R.id.tv_play_next:
		case R.id.tv_play_next1:
			playAdjacent(true);
			break;
			

		case R.id.tv_sound_switch:
			if (vSeekBarSound.getVisibility() == View.GONE)
			{
				vSeekBarSound.setVisibility(View.VISIBLE);
			}
			else
			{
				vSeekBarSound.setVisibility(View.GONE);
			}
			
			break;
		}
	}

	/**
	 * Switching is blocked when the activity was opened with "way" set to "recode". An index out
	 * of range is undone with a toast, e.g. with 5 events at index 4, next gives 5 == count, which
	 * is toasted and set back to 4.
	 */
	private void playAdjacent(boolean next)
	{
		if (isDeviceReady(this, dev) && !"recode".equals(getIntent().getStringExtra("way")))
		{
			if (next)
			{
				recordIndex++;
			}
			else
			{
				recordIndex--;
			}

			if (recordIndex < 0)
			{
				ToastUtil.showToast(this, getString(R.string.is_first_one));
				recordIndex++;
			}
			else if (recordIndex == EventList00Activity.getEventCount())
			{
				ToastUtil.showToast(this, getString(R.string.video_play_lase_on));
				recordIndex--;
			}
			else
			{
				// These flags make the old clip's frame end be ignored and the stop
				// acknowledgement start the new clip.
				ready = false;
				restartPending = true;
				rendering = false;
				
				// A switch after the clip has ended shows the pause state, because the new clip
				// will start playing.
				if (finished)
				{
					tvPlayPause.setText(R.string.pause);
					playFlag = true;
					tvPlayPauseLand.setBackgroundResource(R.mipmap.play_recode_pause_land);
					CommUtil.setDrawableTop(PlayRecordActivity.this, tvPlayPause, R.mipmap.play_recode_pause);
					ibtnPlayCenter.setVisibility(View.GONE);
					
				}				
				
				if (next)
				{
					CommUtil.setDrawableTop(this, tvPlayNextLand, R.mipmap.play_recode_next_land);
					CommUtil.setDrawableTop(this, tvPlayNext, R.mipmap.play_recode_next_clicked);
				}
				else
				{
					CommUtil.setDrawableTop(this, tvPlayPreLand, R.mipmap.play_recode_pre_land);
					CommUtil.setDrawableTop(this, tvPlayPre, R.mipmap.play_recode_pre_clicked);
				}
				
				timebytes = EventList00Activity.getEventUtcTime(recordIndex);
				// A missing time returns before the dialog, the stop command and the camIndex
				// update.
				if (timebytes == null)
				{
					ToastUtil.showToast(this, getString(R.string.video_play_lase_on));
					return;
				}
				
				// 获取文件位置	
				filepath = EventList00Activity.getEventFilePath(recordIndex);
				
				loadingDialog = new CountdownLoadingDialog(PlayRecordActivity.this, getString(R.string.dialog_loading), true);
				loadingDialog.show();
				timeDay = new AVIOCTRLDEFs.STimeDay(timebytes);
				tvRecordTime.setText(DateUtil.formatGmtDateTime(timeDay.getTimeInMillis(), false));

				// The new timeDay and filepath are already set, but camIndex changes only after
				// the stop command has been built; startPlayback later uses the new value.
				stopPlayback();
				camIndex = EventList00Activity.getEventCamIndex(recordIndex);
			}
		}
	}
	
	/**
	 * Each guide row is a map with "desc" text and an "icon" resource, shown in order by
	 * HelpDialog.
	 */
	private void showGuide()
	{
		ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("desc", getString(R.string.You_can_play_or_pause_this_video));
		map0.put("icon", R.mipmap.play_recode_play);
		dataList.add(map0);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("desc", getString(R.string.You_can_switch_to_play_the_last_video));
		map1.put("icon", R.mipmap.play_recode_pre);
		dataList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("desc", getString(R.string.You_can_switch_to_play_the_next_video));
		map2.put("icon", R.mipmap.play_recode_next);
		dataList.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("desc", getString(R.string.You_can_save_a_image_by_snapshot));
		map3.put("icon", R.mipmap.play_recode_shoot_land_clicked);
		dataList.add(map3);
		
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("desc", getString(R.string.You_can_adjust_the_volume_of_your_phone));
		map4.put("icon", R.mipmap.play_recode_sound);
		dataList.add(map4);

		HelpDialog helpDialog = new HelpDialog();
		helpDialog.showHelp(this, dataList);
			
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Dragging the playback bar stops the ticker so it does not move the thumb under the
		// finger.
		switch (seekBar.getId())
		{
		case R.id.seekbar_playback:
			pauseRender();
			break;
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		switch (seekBar.getId())
		{
		case R.id.seekbar_playback:
			// Releasing seeks to the bar position in seconds; the ticker resumes when the device
			// acknowledges with control type 6.
			seekTo(0, seekBar.getProgress());
			
			break;
		}
	}

	private class ProgressTicker extends Thread
	{
		public void run()
		{
			// The loop checks continueThread once a second and ends after exitPlayback clears it;
			// an interrupt is only printed and the loop continues.
			while (continueThread)
			{
				if (rendering && playFlag)
				{
					Message msg = pgh.obtainMessage(0);
					pgh.sendMessage(msg);
				}

				try
				{
					sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Applies the new orientation's layout in place; centre button visibility, resolution text
		// and seek bar max and progress are saved first and restored afterwards.
		screenOrientation = newConfig.orientation;
		updateScreenSize();

		int vis = ibtnPlayCenter.getVisibility();
		int maxValue = seekbarPlayback.getMax();
		int currentValue = seekbarPlayback.getProgress();
		String res = tvResolution.getText().toString();

		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{

			CommUtil.setLowProfileUi(this);
			
			ivTemp.setVisibility(View.GONE);
			android.widget.RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rlTitle.getLayoutParams();
			lp1.topMargin = 0;
			rlTitle.setLayoutParams(lp1);
			ibtnLeft.setImageResource(R.mipmap.real_live_land_back);
			ibtnHelp.setImageResource(R.mipmap.play_recode_shoot_land);
			rlBottomMenu.setVisibility(View.GONE);
			tvPlayPauseLand.setVisibility(View.VISIBLE);
			tvPlayPreLand.setVisibility(View.GONE);
			tvPlayNextLand.setVisibility(View.GONE);

			rlTitle.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
			rlTime.setBackgroundColor(getResources().getColor(R.color.half_translate_50));
			tvTopLine.setVisibility(View.GONE);
			
			rlQuality.setVisibility(View.GONE);

			tvRecordTime.setTextColor(getResources().getColor(R.color.white));
			glView.setAutoSize(screenWidth, screenWidth*9/16, true);
			glView265.setAutoSize(screenWidth, screenWidth*9/16, true);
			setFullScreen(true);
			rlMenu.setVisibility(View.GONE);
			rlTitle.setVisibility(View.GONE);
			
		}
		else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			ivTemp.setVisibility(View.VISIBLE);
			android.widget.RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rlTitle.getLayoutParams();
			lp1.topMargin = InputValidator.getStatusBarHeight(this);
			rlTitle.setLayoutParams(lp1);
			StatusBarUtil.setTranslucentForImageView(this, 0, null);
			
			ibtnLeft.setImageResource(R.mipmap.ibtn_back_title);
			ibtnHelp.setImageResource(R.mipmap.btn_help_other);
			
			rlTime.setBackgroundColor(getResources().getColor(R.color.translate));
			rlTitle.setBackgroundResource(R.mipmap.bar);
			rlBottomMenu.setVisibility(View.VISIBLE);
			tvPlayPauseLand.setVisibility(View.GONE);
			tvPlayPreLand.setVisibility(View.GONE);
			tvPlayNextLand.setVisibility(View.GONE);
			
			tvRecordTime.setTextColor(getResources().getColor(R.color.white));
			glView.setAutoSize(screenWidth, screenWidth*9/16, true);
			glView265.setAutoSize(screenWidth, screenWidth*9/16, true);
			setFullScreen(false);
			rlMenu.setVisibility(View.VISIBLE);
			rlTitle.setVisibility(View.VISIBLE);
		}

		ibtnPlayCenter.setVisibility(vis);
		tvResolution.setText(res);
		seekbarPlayback.setMax(maxValue);
		seekbarPlayback.setProgress(currentValue);

		// The total time is rebuilt from the saved max, e.g. 59 gives "00:59".
		tvAllTime.setText((maxValue / 60 < 10 ? "0" + maxValue / 60 : maxValue / 60) + ":"
				+ (maxValue % 60 < 10 ? "0" + maxValue % 60 : maxValue % 60));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play_record);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		cameraManager = DeviceConnectionManager.getInstance();

		if (cameraManager == null)
		{
			ToastUtil.showToast(this, getString(R.string.init_fail));
		}
		else
		{
			Bundle b = getIntent().getExtras();

			// The intent must carry "did", "index", "time", "filepath" and "camindex"; they are
			// read before initViews, which depends on did and timeDay.
			did = b.getString("did");
			dev = HostFragment.findHost(this, did);
			deviceName = dev.name;
			recordIndex = b.getInt("index");
			timeDay = new AVIOCTRLDEFs.STimeDay(b.getByteArray("time"));

			filepath = b.getByteArray("filepath");
			camIndex = b.getInt("camindex");

			// This dialog stays open until a first frame size arrives or a play-control response
			// closes it.
			loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
			loadingDialog.show();

			initViews();
			// The video is sized 16:9 from the width, e.g. 1080 px wide gives 1080*9/16 = 607 px
			// high.
			glView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
			glView265.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
			
			glView.setOnTouchListener(this);
			glView265.setOnTouchListener(this);
		}
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// Every touch on the video is consumed after passing through the gesture detector,
		// whatever it recognises.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		// In landscape a tap toggles the overlay with a fade; the fade-out sets the views to GONE
		// only when it ends, and one Animation instance drives all four views.
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (menuShow)
			{
				menuShow = false;
				Animation hiddenAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_1_to_0);
				hiddenAnim.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationEnd(Animation animation)
					{
						rlMenu.setVisibility(View.GONE);
						rlTitle.setVisibility(View.GONE);
						tvPlayPreLand.setVisibility(View.GONE);
						tvPlayNextLand.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationStart(Animation animation)
					{
						rlMenu.setVisibility(View.VISIBLE);
						rlTitle.setVisibility(View.VISIBLE);
					}

				});
				rlTitle.startAnimation(hiddenAnim);
				rlMenu.startAnimation(hiddenAnim);
				tvPlayPreLand.startAnimation(hiddenAnim);
				tvPlayNextLand.startAnimation(hiddenAnim);
			}
			else
			{
				menuShow = true;
				rlTitle.setVisibility(View.VISIBLE);
				rlMenu.setVisibility(View.VISIBLE);
				tvPlayPreLand.setVisibility(View.VISIBLE);
				tvPlayNextLand.setVisibility(View.VISIBLE);
				Animation visiableAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_0_to_1);
				visiableAnim.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationStart(Animation animation)
					{

					}
				});
				rlTitle.startAnimation(visiableAnim);
				rlMenu.startAnimation(visiableAnim);
				tvPlayPreLand.startAnimation(visiableAnim);
				tvPlayNextLand.startAnimation(visiableAnim);
			}
		}
		else
		{
			// In portrait the menu and title are always shown and the landscape pre/next buttons
			// stay hidden.
			rlMenu.setVisibility(View.VISIBLE);
			rlTitle.setVisibility(View.VISIBLE);
			tvPlayPreLand.setVisibility(View.GONE);
			tvPlayNextLand.setVisibility(View.GONE);
		}
		return true;
	}

}
