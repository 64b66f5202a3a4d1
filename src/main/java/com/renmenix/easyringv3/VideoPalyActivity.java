/*
 * Plays one video picked from one of four sources named by the "way" intent extra: "album",
 * "recode", "ali" or "life_circle". onCreate resolves currentBean from that source, and initViews
 * then binds the views and either calls playBean directly or, for "ali", first sends an HTTP
 * request whose reply reaches signHandler, which plays the returned URL. While the video plays,
 * progressHandler re-posts itself about once per second of media time and drives the 0–1000 seek
 * bar and time labels through updateProgress. The shared orientation field decides the layout in
 * initViews, onConfigurationChanged and toggleControls. onClick moves currentIndex through the
 * active source list for previous and next. currentBean must be set before initViews runs, because
 * initViews reads it at once.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.VideoView;

import com.google.gson.Gson;

import com.renmenix.easyringv3.activity.AlbumVideoActivity;
import com.renmenix.easyringv3.activity.BaseActivity;
import com.renmenix.easyringv3.adapter.VerticalSeekBar;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.RecodeListFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoPalyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView coverImage;
    private RelativeLayout titleLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout bottomMenuLayout;
    private TextView prevLandButton;
    private TextView nextLandButton;
    private TextView pauseLandButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private VideoView videoView;
    private SeekBar progressSeekBar;
    private TextView prevButton;
    private TextView nextButton;
    private TextView pauseButton;


    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Together with timeFormatter, this is rebuilt on every formatTime call, so neither keeps text
     * between calls.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    private TextView recordTimeText;



    private AudioManager audioManager = null;
    private TextView soundSwitchButton;
    private VerticalSeekBar volumeSeekBar;

    private CountdownLoadingDialog loadingDialog = null;

    /**
     * Fallback for the "postion" intent extra, so a missing extra opens the first item.
     */
    private final int defaultOffset = 0;

    private String did; //设备ID
    /**
     * Day start in milliseconds from the "stimeday" extra; divided by 1000, it forms part of the
     * preference key that stores the last played path.
     */
    private long startTimeDay = 0;
    /**
     * Source selector read once in onCreate; onClick compares it again to decide which list
     * previous, next and the centre button use.
     */
    private String way;
    /**
     * Position of the current item in whichever list "way" selects; previous and next change it
     * before they look up the item.
     */
    private int currentIndex;
    private AlbumBean currentBean;

    private String videoPath = "";// 文件路径/播放URL
    private Uri videoUri;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private long videoDuration = 0;//视频文件总长度
    private boolean seeking;//是否正在拖动

    /**
     * In the "recode" branch opened without a device ID, this is swapped for
     * RecodeListFragment.albumBeans, so both then refer to the same list object.
     */
    private List<AlbumBean> recordList = new ArrayList<>();//所有的录像文件列表

    int screenWidth = 0;// 屏幕宽
    int screenHeight = 0;// 屏幕高
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Read and flipped only by the landscape branch of toggleControls; portrait mode never changes
     * it.
     */
    private boolean controlsVisible = false;

    /**
     * Receives the reply of the HttpTask created in initViews with code 0, carrying the signed
     * playback URL for the "ali" source.
     */
    private Handler signHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:

                    // A null payload is treated as a failed request: the loading dialog is closed
                    // and a generic system error is shown.
                    if (message.obj != null) {
                        String data = message.obj.toString();

                        Gson gson = new Gson();
                        // The reply body is read as a flat JSON object of string values; if
                        // parsing yields null, neither branch below runs and the dialog stays
                        // open.
                        Map<String, String> map = gson.fromJson(data, new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                        }.getType());

                        if (map != null) {
                            String status = map.get("status");
                            // Status "0" means success; any other status shows the server's
                            // "result" text instead.
                            if ("0".equals(status)) {

                                // The signed URL replaces the bean's original key, so a later
                                // replay from the centre button reuses the signed path without
                                // asking again.
                                String path = map.get("signurl");

                                currentBean.setPath(path);

                                playBean(currentBean);

                            } else {
                                // Clearing the field after dismissing stops the prepared and error
                                // callbacks from dismissing the same dialog again.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.showToast(VideoPalyActivity.this, map.get("result"));
                            }
                        }

                    } else {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.sys_err));
                    }

                    break;
            }
        }
    };

    /**
     * Progress ticker that keeps itself going: each message with code 2 updates the UI and
     * schedules the next one, but only while the video plays and the user is not dragging. A
     * pause, a drag or the end of the video breaks the chain, and onPrepared, onStopTrackingTouch
     * and the play/pause click restart it with sendEmptyMessage(2).
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!seeking && videoView.isPlaying()) {
                int pos = updateProgress();
                // Removing and sending messages by code depends on every tick using the same code
                // 2.
                msg = obtainMessage(2);

                // Lines the next tick up with the next whole media second. For example, at
                // position 3250 ms the delay is 1000 - 250 = 750 ms, so the label changes near
                // 4000 ms.
                sendMessageDelayed(msg, 1000 - (pos % 1000));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The playback bar uses a fixed scale of 0 to 1000, set in playBean, so that its progress maps
     * to a share of the duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int _progress, boolean _fromUser) {
            // Programmatic updates from updateProgress also fire this callback; returning here
            // stops them from seeking back into the video.
            if (!_fromUser) {
                return;
            }
            // Maps the bar to milliseconds, using long maths so the product cannot overflow int.
            // For example, duration 120000 ms at progress 250 gives 30000 ms.
            long newPosition = ((long) videoView.getDuration() * _progress) / 1000L;
            videoView.seekTo((int) newPosition);
            if (currentTimeText != null) {
                currentTimeText.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar _seekBar) {
            // Setting seeking and removing pending code-2 messages stops the ticker, so it does
            // not move the bar under the user's finger.
            progressHandler.sendEmptyMessage(2);
            seeking = true;
            progressHandler.removeMessages(2);
        }

        @Override
        public void onStopTrackingTouch(SeekBar _seekBar) {
            // seeking must be cleared first, because updateProgress returns early while it is
            // true.
            seeking = false;
            updateProgress();
            // Restarts the tick chain that was stopped when the drag began.
            progressHandler.sendEmptyMessage(2);
        }
    };

    private void initViews() {

        // Orientation and screen size must be known before the layout branch at the end of this
        // method sizes the video view.
        orientation = getResources().getConfiguration().orientation;
        updateScreenSize();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        bottomMenuLayout = (RelativeLayout) findViewById(R.id.rl_b_menu);

        prevLandButton = ((TextView) this.findViewById(R.id.tv_play_pre1));
        nextLandButton = ((TextView) this.findViewById(R.id.tv_play_next1));
        pauseLandButton = ((TextView) this.findViewById(R.id.tv_play_pause1));
        prevLandButton.setOnClickListener(this);
        nextLandButton.setOnClickListener(this);
        pauseLandButton.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.iv_tmp);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        menuLayout = (RelativeLayout) findViewById(R.id.rl_menu);
        leftButton = ((ImageButton) this.findViewById(R.id.ibtn_left));
        rightButton = ((ImageButton) this.findViewById(R.id.ibtn_right));
        videoView = (VideoView) this.findViewById(R.id.video_view);
        currentTimeText = (TextView) this.findViewById(R.id.tv_current_progress);
        totalTimeText = (TextView) this.findViewById(R.id.tv_all_time);
        prevButton = (TextView) this.findViewById(R.id.tv_play_pre);
        nextButton = (TextView) this.findViewById(R.id.tv_play_next);
        pauseButton = (TextView) this.findViewById(R.id.tv_play_pause);
        progressSeekBar = (SeekBar) this.findViewById(R.id.seekbar_playback);

        recordTimeText = (TextView) this.findViewById(R.id.tv_recode_time_val);

        // Times with fewer than 11 digits are taken as seconds and multiplied by 1000 before GMT
        // formatting; longer values are taken as milliseconds and formatted in local time. For
        // example, 1500000000 has 10 digits and becomes 1500000000000 ms.
        if (Long.toString(currentBean.getTime()).length() < 11){
            recordTimeText.setText(DateUtil.formatGmtDateTime(currentBean.getTime() * 1000,false));
        }else {

            recordTimeText.setText(DateUtil.formatLocalDateTime(currentBean.getTime(), false));
        }


        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);



        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        findViewById(R.id.ibtn_play_puase_center).setOnClickListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                }


                return false;
            }
        });

        soundSwitchButton = (TextView) this.findViewById(R.id.tv_sound_switch);
        soundSwitchButton.setOnClickListener(this);

        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.vseekbar_control_sound);
        // The volume bar covers the full music-stream range of the device, with its start value
        // read from the current volume.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        // The listener is attached after the first setProgress, so setting the start value does
        // not call setStreamVolume or show the system volume UI.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A volume of zero switches the speaker icon to its minimum image; any other value
                // shows the normal image.
                if (progress == 0) {
                    CommUtil.setDrawableTop(VideoPalyActivity.this, soundSwitchButton, R.mipmap.play_recode_sound_min);
                } else {
                    CommUtil.setDrawableTop(VideoPalyActivity.this, soundSwitchButton, R.mipmap.play_recode_sound);
                }

                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
                }
            }
        });
        // 播放video
        if (way.equals("ali")) {
            // For the "ali" source, the stored key cannot be played directly: the login token and
            // the key are posted, and signHandler plays the URL that comes back.
            String uuid = CommUtil.getStringPref(this, "token");
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("token", uuid);
            paramsMap.put("key", currentBean.getPath());

            // Keys ending in "m3u8" send flag "0", and all other keys send "1".
            if (currentBean.getPath().endsWith("m3u8")) {
                paramsMap.put("m3u8flg", "0");
            } else {
                paramsMap.put("m3u8flg", "1");
            }

            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", "https://server.example/alioss/geturl.html");
            // 异步执行
            HttpTask httpTask = new HttpTask(signHandler, 0);
            httpTask.execute(mapUrl, paramsMap);
        } else {
            playBean(currentBean);
        }

        // Landscape start: the cover is hidden, the bars are collapsed and only the landscape
        // pause button stays, so the video fills the screen until a tap shows the controls.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            coverImage.setVisibility(View.GONE);

            CommUtil.setLowProfileUi(this);

            // The top margin is removed in landscape because the window is full-screen there and
            // has no status bar to leave room for.
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
            titleLayoutParams.topMargin = 0;
            titleLayout.setLayoutParams(titleLayoutParams);



            titleLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);


            pauseLandButton.setVisibility(View.VISIBLE);
            prevLandButton.setVisibility(View.GONE);
            nextLandButton.setVisibility(View.GONE);

            // Landscape bars get a half-transparent background because they are drawn over the
            // video.
            titleLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_70));
            menuLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_70));

            RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playLayoutParams.width = screenWidth;
            // Height follows a 16:9 ratio of the width. For example, a width of 1920 gives 1920 *
            // 9 / 16 = 1080.
            playLayoutParams.height = playLayoutParams.width * 9 / 16;

            videoView.setLayoutParams(playLayoutParams);

            setFullScreenFlag(true);

        } else {

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
            // In portrait, the title bar is pushed below the status bar, which StatusBarUtil makes
            // translucent on the next line.
            titleLayoutParams.topMargin = InputValidator.getStatusBarHeight(this);
            titleLayout.setLayoutParams(titleLayoutParams);

            StatusBarUtil.setTranslucentForImageView(this, 0, null);
        }
    }

    /**
     * FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are always set or cleared together, so landscape
     * can draw under the system bars and portrait gets its normal insets back.
     */
    private void setFullScreenFlag(boolean isOpen) {
        if (isOpen) {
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

    /**
     * Fills screenWidth and screenHeight from the default display for the current orientation
     * field, which callers must update first.
     */
    private void updateScreenSize() {

        int HASNAVBAR = 0;

        // In landscape, the navigation bar height is added to the width so the video also covers
        // the area under the bar. For example, 1794 + 126 gives 1920.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && CommUtil.hasNavigationBar(this)) {
            HASNAVBAR = CommUtil.getNavigationBarHeight(this);
        }

        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        defaultDisplay.getMetrics(dm);

        screenWidth = dm.widthPixels + HASNAVBAR;
        screenHeight = dm.heightPixels;
    }

    /**
     * Starts playback of one bean and sets up the prepared, completion and error listeners again
     * on each call, so they always belong to the latest item. A null bean does nothing.
     */
    private void playBean(AlbumBean bean) {
        if (bean != null) {

            // Uses the same digit-count rule as initViews to choose between seconds in GMT and
            // milliseconds in local time.
            if (Long.toString(bean.getTime()).length() < 11){
                recordTimeText.setText(DateUtil.formatGmtDateTime(bean.getTime() * 1000,false));
            }else {

                recordTimeText.setText(DateUtil.formatLocalDateTime(bean.getTime(), false));
            }

            videoUri = Uri.parse(bean.getPath());
            videoPath = bean.getPath();

            // start is called before preparation ends; VideoView begins playing once it is
            // prepared, and onPrepared then fills in the duration.
            videoView.setVideoURI(videoUri);
            videoView.start();

            // Sets the fixed 0–1000 scale that seekBarListener and updateProgress rely on.
            progressSeekBar.setMax(1000);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // videoDuration is filled here, once the duration is known; before preparation
                    // the view cannot report it.
                    videoDuration = videoView.getDuration();
                    // These are the view's own pixel sizes, not the video's frame size.
                    videoWidth = videoView.getWidth();
                    videoHeight = videoView.getHeight();

                    totalTimeText.setText(formatTime(videoDuration));
                    int currentTime = videoView.getCurrentPosition();
                    currentTimeText.setText(formatTime(currentTime));

                    progressSeekBar.setProgress(0);

                    // Starts the progress tick chain for this item.
                    progressHandler.sendEmptyMessage(2);
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // On completion the button switches back to "play" and the bar is filled to
                    // 1000, because the ticker stops once isPlaying turns false.
                    pauseButton.setText(R.string.play);
                    progressSeekBar.setProgress(1000);
                    CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_play);
                    ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.play_finished));
                }
            });

            // On error, only the loading dialog is closed; returning false leaves the error marked
            // as not handled by this listener.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    return false;
                }
            });
        }

    }

    private int updateProgress() {
        // Returns 0 while the user drags, so the scheduled tick falls back to a full one-second
        // delay.
        if (videoView == null || seeking) {
            return 0;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();

        if (progressSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressSeekBar.setProgress((int) pos);
            }
            // The buffer percentage runs from 0 to 100, so multiplying by 10 moves it onto the
            // bar's 0–1000 scale.
            int percent = videoView.getBufferPercentage();
            progressSeekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(formatTime(duration));
        }

        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }

        // The raw position in milliseconds is returned so progressHandler can line up its next
        // tick.
        return position;
    }

    /**
     * Reacts to a touch on the video: in landscape it fades the overlay bars in or out, and in
     * portrait it only makes sure the bars are shown.
     */
    private void toggleControls() {

        // controlsVisible is flipped before the animation starts, so a quick second tap chooses
        // the other direction.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (controlsVisible) {

                controlsVisible = false;

                // One fade-out animation object is shared by all four views. Its start callback
                // makes the bars visible so the fade is seen, and its end callback sets them to
                // GONE.
                Animation animation = AnimationUtils.loadAnimation(VideoPalyActivity.this, R.anim.anim_alpha_1_to_0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        menuLayout.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        menuLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);

                        prevLandButton.setVisibility(View.GONE);
                        nextLandButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                titleLayout.startAnimation(animation);
                menuLayout.startAnimation(animation);
                prevLandButton.startAnimation(animation);
                nextLandButton.startAnimation(animation);

            } else {

                // For the fade-in, the views are made visible first, because an alpha animation on
                // a GONE view draws nothing.
                controlsVisible = true;
                titleLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);

                prevLandButton.setVisibility(View.VISIBLE);
                nextLandButton.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(VideoPalyActivity.this, R.anim.anim_alpha_0_to_1);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                titleLayout.startAnimation(animation);
                menuLayout.startAnimation(animation);
                prevLandButton.startAnimation(animation);
                nextLandButton.startAnimation(animation);
            }
        } else {
            // In portrait, the landscape-only previous and next buttons are always hidden.
            menuLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            prevLandButton.setVisibility(View.GONE);
            nextLandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Formats milliseconds as "H:MM:SS" when the time reaches an hour, and as "MM:SS" otherwise.
     */
    private String formatTime(long timeMs) {
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        // Integer division drops the rest. For example, 3725000 ms is 3725 s, which gives 1 h, 2
        // min and 5 s, shown as "1:02:05". 65000 ms gives "01:05".
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        timeBuilder.setLength(0);
        // The hour field has no padding, while minutes and seconds are padded to two digits.
        return hours > 0 ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : timeFormatter.format("%02d:%02d", minutes, seconds)
                .toString();
    }

    /**
     * 设备录像列表
     */
    public List<String> loadRecordings(String path) {
        // Reads a device's recording folder and adds each qualifying .mp4 to recordList, then
        // sorts that list newest first. The returned list is never filled, and onCreate ignores
        // it. A folder that listFiles cannot read returns null.
        List<String> list = new ArrayList<String>();
        // 获取文件夹下的所有文件
        File dir = new File(path);
        File[] files = dir.listFiles();

        // listFiles returns null when the path is not a readable folder.
        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                String filePathStr = file.getPath();
                int position = filePathStr.lastIndexOf(".");
                if (position > 0) {
                    String suffix = filePathStr.substring(position);
                    // The suffix is compared in lower case, so ".MP4" also passes this check.
                    if (suffix.toLowerCase().equals(".mp4")) {
                        // The time is the text between the first underscore and ".mp4". For
                        // example, "cam_1500000000.mp4" gives "1500000000". With no underscore,
                        // indexOf returns -1, so the text starts at the first character.
                        String timeStr = file.getName()
                                .substring(file.getName().indexOf("_") + 1, file.getName().indexOf(".mp4"));
                        // Time text longer than 10 characters is skipped, so only values in
                        // seconds reach the list.
                        if (timeStr.length() > 10) {
                            continue;
                        }
                        AlbumBean bean = new AlbumBean();
                        bean.setName(file.getName());
                        bean.setPath(file.getPath());
                        // Long.valueOf throws NumberFormatException if the text is not a number.
                        bean.setTime(Long.valueOf(timeStr));
                        bean.setIsCheckOrVisi(-1);
                        recordList.add(bean);
                    }
                }
            }
        }

        // Entries are added to the existing recordList without clearing it first, so the sort
        // covers everything collected so far.
        if (recordList.size() > 0) {
            Collections.sort(recordList, new TimeDescComparator());
        }

        return list;
    }

    /**
     * Orders beans by time, largest first.
     */
    public class TimeDescComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            AlbumBean bean1 = (AlbumBean) arg0;
            AlbumBean bean2 = (AlbumBean) arg1;

            // This method never returns 0: equal times give 1.
            if (bean1.getTime() > bean2.getTime()) {
                return -1;
            } else {
                return 1;
            }
        }
    }



    @Override
    public void onClick(View v) {
        // The three portrait buttons are registered again on every click.
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.ibtn_right:

                // Shares the path of the current bean through ShareHelper; with no current bean
                // nothing happens.
                if (currentBean != null) {
                    ShareHelper.shareVideo(VideoPalyActivity.this, currentBean.getPath());
                }
                break;
            case R.id.tv_sound_switch:

                // Shows the vertical volume bar when it is GONE and hides it in every other case.
                if (volumeSeekBar.getVisibility() == View.GONE) {
                    volumeSeekBar.setVisibility(View.VISIBLE);
                } else {
                    volumeSeekBar.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_play_pause1:
            // Both pause buttons update the portrait label and icon and the landscape background,
            // so the two stay in step after a rotation.
            case R.id.tv_play_pause:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pauseButton.setText(R.string.play);

                    pauseLandButton.setBackgroundResource(R.mipmap.play_recode_play_land);

                    CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_play);
                } else {
                    videoView.start();
                    pauseButton.setText(R.string.pause);

                    pauseLandButton.setBackgroundResource(R.mipmap.play_recode_pause_land);
                    CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_pause);
                }

                // Restarts the tick chain; it only continues if the video is now playing.
                progressHandler.sendEmptyMessage(2);
                break;

            // Plays the current index again from its source. The "recode" branch does nothing, and
            // "ali" replays currentBean with whatever path it now holds.
            case R.id.ibtn_play_puase_center:
                pauseButton.setText(R.string.pause);
                CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_pause);
                if (way.equals("album")) {
                    AlbumBean playBean = AlbumVideoActivity.getAlbum(currentIndex);
                    if (playBean == null) {
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playBean(playBean);
                } else if (way.equals("recode")) {

                } else if (way.equals("ali")) {
                    playBean(currentBean);
                } else if (way.equals("life_circle")) {

                    AlbumBean playBean = null;

                    // isLocalVideo chooses the local list for 0 and the app list for 1; any other
                    // value leaves playBean null and shows the no-video message.
                    if (SelectVideoActivity.isLocalVideo == 0) {
                        playBean = SelectVideoActivity.getLocalVideoAt(currentIndex);
                    } else if (SelectVideoActivity.isLocalVideo == 1) {
                        playBean = SelectVideoActivity.getAppVideoAt(currentIndex);
                    }

                    if (playBean == null) {
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playBean(playBean);
                }

                break;
            case R.id.tv_play_pre:
            case R.id.tv_play_pre1:
                // currentIndex is decremented before the check; below 0 it is put back to 0 and
                // only the "first one" message is shown.
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                    ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.is_first_one));
                    return;
                }
                // The pause label is updated only after a valid item is found, so a failed lookup
                // leaves the controls as they were.
                if (way.equals("album")) {
                    AlbumBean playBean = AlbumVideoActivity.getAlbum(currentIndex);
                    if (playBean == null) {
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    pauseButton.setText(R.string.pause);
                    CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_pause);
                    playBean(playBean);

                } else if (way.equals("recode")) {
                    // In "recode", currentBean itself is replaced, so share and later steps use
                    // the new item.
                    currentBean = recordList.get(currentIndex);
                    if (currentBean == null) {
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    pauseButton.setText(R.string.pause);
                    CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_pause);
                    playBean(currentBean);
                } else if (way.equals("life_circle")) {

                    AlbumBean playBean = null;

                    if (SelectVideoActivity.isLocalVideo == 0) {
                        playBean = SelectVideoActivity.getLocalVideoAt(currentIndex);
                    } else if (SelectVideoActivity.isLocalVideo == 1) {
                        playBean = SelectVideoActivity.getAppVideoAt(currentIndex);
                    }

                    if (playBean == null) {
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    playBean(playBean);
                }

                break;
            case R.id.tv_play_next:
            case R.id.tv_play_next1:
                // For "ali" and "life_circle", next changes currentIndex but plays nothing.
                currentIndex++;
                if (way.equals("album")) {
                    // Going past the last album moves the index back to size - 1 and shows the
                    // "last one" message.
                    if (currentIndex >= AlbumVideoActivity.albums.size()) {
                        currentIndex = AlbumVideoActivity.albums.size() - 1;
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.video_play_lase_on));
                        return;
                    }

                    AlbumBean playBean = AlbumVideoActivity.getAlbum(currentIndex);
                    if (playBean == null) {
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    pauseButton.setText(R.string.pause);

                    CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_pause);
                    playBean(playBean);
                } else if (way.equals("recode")) {
                    // Same limit as for albums, here against the size of recordList.
                    if (currentIndex >= recordList.size()) {
                        currentIndex = recordList.size() - 1;
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.video_play_lase_on));
                        return;
                    }

                    currentBean = recordList.get(currentIndex);
                    if (currentBean == null) {
                        ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
                        return;
                    }
                    pauseButton.setText(R.string.pause);
                    CommUtil.setDrawableTop(VideoPalyActivity.this, pauseButton, R.mipmap.play_recode_pause);
                    playBean(currentBean);
                } else if (way.equals("life_circle")) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the layout when the orientation changes while the activity stays alive, using the
     * same orientation and size fields as initViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;

        updateScreenSize();

        Log.i("onConfigurationChanged", "screenWidth = " + screenWidth + "----screenHeight = " + screenHeight);

        // Landscape here matches the setup in initViews, except that the video takes the full
        // screen height instead of a 16:9 height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CommUtil.setLowProfileUi(this);
            coverImage.setVisibility(View.GONE);

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
            titleLayoutParams.topMargin = 0;
            titleLayout.setLayoutParams(titleLayoutParams);

            titleLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);
            pauseLandButton.setVisibility(View.VISIBLE);
            prevLandButton.setVisibility(View.GONE);
            nextLandButton.setVisibility(View.GONE);

            titleLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_70));
            menuLayout.setBackgroundColor(getResources().getColor(R.color.half_translate_70));

            // For example, on a screen of 1920 by 1080, the view becomes 1920 by 1080.
            RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            playLayoutParams.width = screenWidth;
            playLayoutParams.height = screenHeight;
            videoView.setLayoutParams(playLayoutParams);

            setFullScreenFlag(true);


        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {


            // Portrait puts back the cover image, the bars, the status-bar margin and the opaque
            // backgrounds that landscape removed.
            coverImage.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
            titleLayoutParams.topMargin = InputValidator.getStatusBarHeight(this);
            titleLayout.setLayoutParams(titleLayoutParams);

            StatusBarUtil.setTranslucentForImageView(this, 0, null);


            titleLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            pauseLandButton.setVisibility(View.GONE);
            prevLandButton.setVisibility(View.GONE);
            nextLandButton.setVisibility(View.GONE);

            titleLayout.setBackgroundResource(R.mipmap.bar);
            menuLayout.setBackgroundColor(getResources().getColor(R.color.pagebg));

            // In portrait, the video is centred at a 16:9 height of the screen width. For example,
            // a width of 1080 gives 607.
            RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            playLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            playLayoutParams.width = screenWidth;
            playLayoutParams.height = playLayoutParams.width * 9 / 16;

            videoView.setLayoutParams(playLayoutParams);

            // Clears both full-screen flags so the system bars reserve space again.
            setFullScreenFlag(false);

        }
    }


    /**
     * Chooses the item to play from the "way" extra, then builds the views only if an item was
     * found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_paly);

        // Keeps the screen on for as long as the player window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The dialog is shown before the source is resolved; onPrepared, onError or a failed reply
        // in signHandler dismisses it.
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();

        // Each branch below must set currentBean, because the null check that follows decides
        // whether initViews runs.
        way = getIntent().getStringExtra("way");
        if (way.equals("album")) {
            // For albums, the index comes from the "postion" extra and the bean from
            // AlbumVideoActivity.
            currentIndex = getIntent().getIntExtra("postion", defaultOffset);
            currentBean = AlbumVideoActivity.getAlbum(currentIndex);
        } else if (way.equals("recode") && getIntent().getStringExtra("_did") == null) {
            // Opened from the recordings-by-date list: "index" points into its downloaded files.
            recordList = RecodeListFragment.albumBeans;
            // The index is used directly with recordList.get; a missing extra gives -1.
            currentIndex = getIntent().getIntExtra("index", -1);
            currentBean = recordList.get(currentIndex);
        } else if (way.equals("recode")) {
            did = getIntent().getStringExtra("_did");
            startTimeDay = getIntent().getLongExtra("stimeday", 0);

            // The key is the device ID, an underscore and the day start in seconds. For example, a
            // stimeday of 1500000000000 ms gives "<did>_1500000000".
            String lastPlay = CommUtil.getStringPref(this,did + "_" + startTimeDay / 1000);

            // Fills recordList from the device's video folder, sorted newest first.
            loadRecordings(CommUtil.getVideoPath(this, did));

            // Only a recording whose path equals the saved last-played path is chosen; with no
            // match, currentBean stays null and nothing plays.
            if (recordList != null && recordList.size() > 0) {
                for (int i = 0; i < recordList.size(); i++) {
                    if (recordList.get(i).getPath().equals(lastPlay)) {
                        currentIndex = i;
                        currentBean = recordList.get(currentIndex);
                        break;
                    }
                }
            }

        } else if (way.equals("ali")) {
            // For "ali", the bean holds only the stored key as its path; initViews swaps it for a
            // signed URL before playing.
            String path = getIntent().getStringExtra("path");
            currentBean = new AlbumBean();
            currentBean.setPath(path);
        } else if (way.equals("life_circle")) {

            // For "life_circle", isLocalVideo 0 uses the local list and any other value uses the
            // app list.
            currentIndex = getIntent().getIntExtra("postion", defaultOffset);

            if (SelectVideoActivity.isLocalVideo == 0) {
                currentBean = SelectVideoActivity.getLocalVideoAt(currentIndex);
            } else {
                currentBean = SelectVideoActivity.getAppVideoAt(currentIndex);
            }

        }

        // With no item, a message is shown and the method returns before initViews, so no views,
        // listeners or playback are set up.
        if (currentBean == null) {
            ToastUtil.showToast(VideoPalyActivity.this, getString(R.string.vide_play_no_video));
            return;
        }

        initViews();
    }

    /**
     * Only calls the base class; progressHandler and the loading dialog are not touched here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
