/*
 * Manages a screen built around a video surface and switches its layout between a landscape
 * full-screen mode and a portrait mode with chat and menu areas. onCreate binds the views through
 * initViews and sends every click to onClick, which toggles orientation, follow and like state,
 * shows or hides the comment input and the side settings panel, and starts an image pick.
 * Orientation requests made in onClick come back through onConfigurationChanged. That method
 * rearranges the views, resets the left and right button tags to match the new orientation, and
 * records it for onKeyDown. The image pick result arrives in onActivityResult under request code
 * 11.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 直播
 */

public class ZhiboPlayActivity extends BaseShareActivity implements View.OnClickListener {

    /**
     * Last orientation reported to onConfigurationChanged; it starts as landscape and onKeyDown
     * reads it to decide whether Back should first release the orientation.
     */
    private int screenOrientation = Configuration.ORIENTATION_LANDSCAPE;

    private ImageButton leftButton;
    private ImageButton rightButton, lockScreenButton, addPhotoButton;
    private ImageButton shareButton, followButton, settingButton;

    private LinearLayout menuLayout, commentLayout;
    private LinearLayout liveCommunicationLayout, bottomMenuLayout;

    private SurfaceView surfaceView;
    private RelativeLayout surfaceContainer;

    /**
     * Used only to post the delayed menu-reset runnables; handleMessage adds nothing beyond the
     * superclass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    private TextView communicationText, sendGiftText, zhuboText, followText, zanNumberText,
            seePeopleText;
    private TextView msgText, takePhotoText, shareText, recordText, sendCommentText;
    private ScrollView messageScrollView;

    private ListView communicationList;
    /**
     * followed flips on every follow click; liked only goes from false to true, so the like count
     * can rise by one per activity instance.
     */
    private boolean followed = false, liked = false;

    private InputMethodManager inputMethodManager;

    /**
     * Empty until prepareShareFile builds the target path; once it is set, later calls to
     * prepareShareFile keep the existing shareFile.
     */
    private String shareImagePath = "";

    private File shareFile;
    /**
     * Content URI of the image returned by the picker; stays null until a pick returns data.
     */
    private Uri pickedImageUri = null;

    /**
     * Slides the settings panel with the anim_right_to_left_hanf_in animation and sets it GONE in
     * onAnimationEnd, so it stays visible until the animation finishes. The listener is attached
     * right after startAnimation in the same call, before any frame runs.
     */
    private void hideScrollView() {
        Animation out_anim = AnimationUtils.loadAnimation(ZhiboPlayActivity.this, R
                .anim.anim_right_to_left_hanf_in);
        // Forced VISIBLE first so the animation is drawn even if the panel was hidden.
        messageScrollView.setVisibility(View.VISIBLE);
        messageScrollView.clearAnimation();
        out_anim.reset();
        messageScrollView.startAnimation(out_anim);
        out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                messageScrollView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    //helper method to set the app in fullscreen mode
    private void setFullScreen(boolean value) {
        // The two flags move together: FLAG_FULLSCREEN hides the status bar and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations. The false
        // branch clears exactly what the true branch sets, so repeated calls with the same value
        // change nothing.
        if (value) {
            //set the app in fullscreen mode
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            //disable fullscreen mode
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * Binds every view and registers this activity as the click listener, and onClick tells the
     * views apart by id. The left, right and lock buttons start with tag 0, which onClick reads as
     * the first branch of each toggle; onConfigurationChanged later rewrites the left and right
     * tags on rotation.
     */
    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.ibtn_left);
        leftButton.setTag(0);
        leftButton.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.ibtn_lan_share);
        followButton = (ImageButton) findViewById(R.id.ibtn_lan_guanzhu);
        settingButton = (ImageButton) findViewById(R.id.ibtn_lan_setting);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        lockScreenButton = (ImageButton) findViewById(R.id.ibtn_lan_lock_screen);
        addPhotoButton = (ImageButton) findViewById(R.id.ibtn_add_photo);
        rightButton.setTag(0);
        rightButton.setOnClickListener(this);
        lockScreenButton.setTag(0);
        lockScreenButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        followButton.setOnClickListener(this);

        liveCommunicationLayout = (LinearLayout) findViewById(R.id.ll_live_communication);
        communicationList = (ListView) findViewById(R.id.lv_communication);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.ll_buttom_menu);
        surfaceView = (SurfaceView) findViewById(R.id.sf_surface_view);
        surfaceContainer = (RelativeLayout) findViewById(R.id.rl_sf);
        // Tapping the video surface is how the user leaves comment mode; see the sf_surface_view
        // case.
        surfaceView.setOnClickListener(this);


        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        commentLayout = (LinearLayout) findViewById(R.id.ll_et);
        messageScrollView = (ScrollView) findViewById(R.id.sv);
        communicationText = (TextView) findViewById(R.id.tv_communication);
        sendGiftText = (TextView) findViewById(R.id.tv_send_gift);
        zhuboText = (TextView) findViewById(R.id.tv_zhubo);
        followText = (TextView) findViewById(R.id.tv_guanzhu);
        zanNumberText = (TextView) findViewById(R.id.tv_zan_number);
        seePeopleText = (TextView) findViewById(R.id.tv_see_people);

        msgText = (TextView) findViewById(R.id.tv_msg);
        takePhotoText = (TextView) findViewById(R.id.tv_take_photo);
        shareText = (TextView) findViewById(R.id.tv_share);
        recordText = (TextView) findViewById(R.id.tv_recode);
        sendCommentText = (TextView) findViewById(R.id.tv_send_comment);

        communicationText.setOnClickListener(this);
        sendGiftText.setOnClickListener(this);
        zhuboText.setOnClickListener(this);
        followText.setOnClickListener(this);
        zanNumberText.setOnClickListener(this);

        msgText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        recordText.setOnClickListener(this);
        sendCommentText.setOnClickListener(this);
    }

    /**
     * Builds the share image path once. With external storage ready, the path is the ICare folder
     * under the storage root plus _share.jpg; if storage is not ready, path stays empty and the
     * name is just _share.jpg. mkdir creates only the last folder, which is enough because the
     * storage root already exists when storage is ready.
     */
    public void prepareShareFile() {
        String path = "";
        if (shareImagePath.equals("")) {
            if (InputValidator.isExternalStorageReady()) {
                path = Environment.getExternalStorageDirectory() + File.separator + "ICare"
                        + File
                        .separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
            shareImagePath = path + "_share" + ".jpg";
            shareFile = new File(shareImagePath);
        } else {
            // Reached on every call after the first, since shareImagePath is then non-empty; it
            // only shows the insert_sdcare string and leaves shareFile as it was.
            ToastUtil.show(ZhiboPlayActivity.this, getString(R.string.insert_sdcare));
        }
    }

    /**
     * Opens the system picker for images, and request code 11 must match the check in
     * onActivityResult. shareFile is passed as EXTRA_OUTPUT, so prepareShareFile must run first,
     * as the ibtn_add_photo case does.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        //打开系统photo
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(shareFile));
        startActivityForResult(intent, 11);
    }

    /**
     * Slides the settings panel in with anim_right_to_left_hanf_out and makes it visible when the
     * animation starts; hideScrollView is its counterpart.
     */
    public void showScrollView() {
        Animation in_anim = AnimationUtils.loadAnimation(ZhiboPlayActivity
                .this, R
                .anim.anim_right_to_left_hanf_out);
        AnimationUtils.loadAnimation(ZhiboPlayActivity.this, R
                .anim.anim_right_to_left_hanf_in);
        in_anim.reset();
        messageScrollView.startAnimation(in_anim);
        in_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                messageScrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation so the panel stays at its laid-out position.
                messageScrollView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled for any resultCode: after 100 ms the bottom bar returns to its default set of
        // message, share, record and photo entries, with the comment input and the add-photo
        // button hidden.
        if (requestCode == 11) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    msgText.setVisibility(View.VISIBLE);
                    shareText.setVisibility(View.VISIBLE);
                    recordText.setVisibility(View.VISIBLE);
                    takePhotoText.setVisibility(View.VISIBLE);
                    addPhotoButton.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    sendCommentText.setVisibility(View.GONE);
                }
            }, 100);

            // A pick that returns no data or no URI skips this block, so only the menu reset runs.
            if (data != null && data.getData() != null) {
                pickedImageUri = data.getData();
                ToastUtil.show(ZhiboPlayActivity.this, "nadao==" + pickedImageUri.toString());

                try {
                    // The decoded bitmap is used only to confirm with a toast that the image can
                    // be read; an IOException is printed and the URI stays set.
                    Bitmap map = MediaStore.Images.Media.getBitmap(getContentResolver(),
                            pickedImageUri);
                    if (map != null) {
                        ToastUtil.show(ZhiboPlayActivity.this, "nadao");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Passed on for every request code, so superclass handling still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        // Each clickable view is told apart by id, and several cases pair a view tag or a boolean
        // field with a two-state toggle.
        switch (v.getId()) {
            case R.id.sf_surface_view:
                // Leaves comment mode: hides the keyboard, restores the default bottom bar 100 ms
                // later, and slides the settings panel away if it is showing.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msgText.setVisibility(View.VISIBLE);
                        shareText.setVisibility(View.VISIBLE);
                        recordText.setVisibility(View.VISIBLE);
                        takePhotoText.setVisibility(View.VISIBLE);
                        addPhotoButton.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                        sendCommentText.setVisibility(View.GONE);
                    }
                }, 100);

                if (messageScrollView.getVisibility() == View.VISIBLE) {
                    hideScrollView();
                }
                break;
            case R.id.ibtn_right:
                // Tag 0 requests sensor landscape and flips the tag to 1, while tag 1 requests
                // sensor portrait. onConfigurationChanged sets the same tags after the rotation,
                // so the next tap goes the other way.
                if ((Integer) v.getTag() == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    v.setTag(1);

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    v.setTag(0);
                }
                break;
            case R.id.ibtn_lan_lock_screen:
                // Tag 0 switches to free sensor rotation with the unlocked icon; tag 1 returns to
                // sensor landscape with the locked icon. onConfigurationChanged does not touch
                // this tag.
                if ((Integer) v.getTag() == 0) {
                    lockScreenButton.setImageResource(R.mipmap.zhibo_play_no_lock_screen);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    v.setTag(1);
                } else {
                    lockScreenButton.setImageResource(R.mipmap.zhibo_play_lock_screen);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    v.setTag(0);
                }
                break;

            case R.id.ibtn_add_photo:
                prepareShareFile();
                pickImage();
                break;

            case R.id.ibtn_left:
                // In portrait (tag 0) the left button closes the screen; in landscape
                // onConfigurationChanged sets tag 1, so the button first returns to portrait
                // instead.
                if ((Integer) v.getTag() == 0) {
                    finish();
                    v.setTag(1);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    v.setTag(0);
                }
                break;

            case R.id.ibtn_lan_setting:
                showScrollView();
                break;

            // Enters comment mode: the bottom bar swaps its entries for the input, send and
            // add-photo views, and toggleSoftInput toggles the keyboard.
            case R.id.tv_msg:
                msgText.setVisibility(View.GONE);
                shareText.setVisibility(View.GONE);
                recordText.setVisibility(View.GONE);
                takePhotoText.setVisibility(View.GONE);
                addPhotoButton.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);
                sendCommentText.setVisibility(View.VISIBLE);

                inputMethodManager.toggleSoftInput(0, InputMethodManager
                        .HIDE_NOT_ALWAYS);
                break;

            case R.id.tv_take_photo:
                ToastUtil.show(ZhiboPlayActivity.this, "快照正在开发");
                break;
            case R.id.tv_recode:
                ToastUtil.show(ZhiboPlayActivity.this, "录像正在开发");
                break;
            case R.id.tv_send_comment:
                // Toggles the keyboard away and restores the default bottom bar after 100 ms, the
                // same reset the surface tap uses.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msgText.setVisibility(View.VISIBLE);
                        shareText.setVisibility(View.VISIBLE);
                        recordText.setVisibility(View.VISIBLE);
                        takePhotoText.setVisibility(View.VISIBLE);
                        addPhotoButton.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                        sendCommentText.setVisibility(View.GONE);
                    }
                }, 100);

                break;

            case R.id.ibtn_lan_guanzhu:
            case R.id.tv_guanzhu:
                // The toolbar icon and the text share this toggle, so their looks always change
                // together; followed is flipped in each branch.
                if (!followed) {
                    followText.setBackgroundColor(getResources().getColor(R.color.white));
                    followText.setTextColor(getResources().getColor(R.color
                            .color_below_theme_black));
                    followButton.setBackgroundResource(R.mipmap.zhibo_play_lan_guanzhu_select);
                    CommUtil.setDrawableLeft(ZhiboPlayActivity.this, followText, R.mipmap
                            .zhibo_play_guanzhu_select);
                    ToastUtil.show(ZhiboPlayActivity.this, "关注成功");
                    followed = true;
                } else {
                    followed = false;
                    followText.setBackgroundColor(getResources().getColor(R.color
                            .color_red_theme_us));
                    followText.setTextColor(getResources().getColor(R.color.white));
                    followButton.setBackgroundResource(R.mipmap
                            .zhibo_play_lan_guanzhu_no_select);
                    CommUtil.setDrawableLeft(ZhiboPlayActivity.this, followText, R
                            .mipmap.zhibo_play_guanzhu_no_select);
                    ToastUtil.show(ZhiboPlayActivity.this, "取消关注成功");
                }
                break;

            case R.id.tv_zhubo:
                ToastUtil.show(ZhiboPlayActivity.this, "主播正在开发");
                break;

            case R.id.tv_send_gift:
                ToastUtil.show(ZhiboPlayActivity.this, "打赏正在开发");
                break;

            case R.id.tv_communication:
                ToastUtil.show(ZhiboPlayActivity.this, "聊天正在开发");
                break;

            case R.id.tv_zan_number:
                if (!liked) {
                    // The text must hold a decimal integer or parseInt throws; a value of 12
                    // becomes 13, and liked blocks any second increment.
                    int likeNumber = Integer.parseInt(zanNumberText.getText().toString()) + 1;
                    zanNumberText.setText(likeNumber + "");
                    liked = true;
                } else {
                    ToastUtil.show(ZhiboPlayActivity.this, "已经点赞过了");
                }
                break;


            default:
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records the new orientation for onKeyDown before the views are rearranged.
        screenOrientation = newConfig.orientation;
        // Landscape: the surface container fills the parent, the overlay buttons and the side menu
        // appear, and chat and the bottom menu are hidden. The left and right tags become 1, so
        // their next taps return to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            shareButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.drawable.btn_zhibo_no_full_screen);
            lockScreenButton.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            rightButton.setTag(1);
            leftButton.setTag(1);
            liveCommunicationLayout.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);
            liveCommunicationLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams framLayoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                    .MATCH_PARENT);
            surfaceContainer.setLayoutParams(framLayoutParams);
            setFullScreen(true);
        } else {
            // Any other orientation: the container gets a fixed 200 dp height converted to pixels
            // by DateUtil.dpToPx, the overlay controls and the settings panel are hidden, and both
            // tags reset to 0.
            messageScrollView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.drawable.btn_zhibo_play_full_screen);
            lockScreenButton.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            rightButton.setTag(0);
            leftButton.setTag(0);
            liveCommunicationLayout.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            liveCommunicationLayout.setVisibility(View.VISIBLE);
            int height = DateUtil.dpToPx(ZhiboPlayActivity.this, 200f);
            RelativeLayout.LayoutParams framLayoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, height);
            surfaceContainer.setLayoutParams(framLayoutParams);
            setFullScreen(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_play);
        initViews();
        // Fetched after initViews; the surface, message and send-comment cases use it, which works
        // because clicks arrive only after onCreate returns.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back first releases the orientation to the sensor; the event still goes to
        // the superclass, so the usual Back handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && screenOrientation == Configuration
                .ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        return super.onKeyDown(keyCode, event);
    }

}
