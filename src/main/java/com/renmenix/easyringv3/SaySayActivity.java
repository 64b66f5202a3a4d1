/*
 * Composes a post from text, one of seven category tags, and either photos or a video, then
 * uploads it and passes the result on through a broadcast. initViews wires the tag views, the
 * attachment popup and six thumbnail slots. onActivityResult fills those slots from the static
 * SelectPhotoActivity.selectedPhotos list or from a SelectVideoActivity pick, and records
 * videoPath. Pressing send reads the text on the UI thread, disables the send button and runs
 * submitContent on a new thread, which builds form fields, file parts and a local CircleListBean,
 * uploads them and posts the outcome to handler. On the main thread the handler either broadcasts
 * the bean and closes the screen, or re-enables sending and shows a toast.
 */
package com.renmenix.easyringv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.CircleListBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.MultipartUploader;
import com.renmenix.easyringv3.net.UploadFile;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaySayActivity extends AppCompatActivity implements View.OnClickListener {
    private PopupWindow popupWindow;
    private TextView tvLife, tvTechnology, tvOriginality, tvEmotion, tvFunny, tvEntertainment, tvFashion;
    private LinearLayout popView;
    private TextView sendView, cancelView1, mPhotoByCam, mPhotoByXiangce, mCancel;
    private ImageButton addView;
    /**
     * The six thumbnail slots in the order iv_1 to iv_6, so indexes 0 to 5 in onActivityResult
     * follow that order.
     */
    private List<ImageView> imgList = new ArrayList<>();
    private ImageView iv_1, iv_2, iv_3, iv_4, iv_5, iv_6;
    private LinearLayout ll_1, ll_2;
    private EditText editView;
    /**
     * Text read from editView on the UI thread when send is pressed, so the worker thread in
     * submitContent never touches the view.
     */
    private String contentString;
    /**
     * Request codes for the two pickers; onActivityResult tells the results apart by these values.
     */
    private final int photoRequest = 10;
    private final int videoRequest = 11;
    /**
     * Refers to SelectPhotoActivity.selectedPhotos itself when submitContent runs, not to a copy
     * made here.
     */
    private List<AlbumBean> uploadImages;
    /**
     * Path of the chosen video. A video result sets it and a photo result clears it to null. A
     * non-null value makes submitContent append a "video" file part.
     */
    private String videoPath;
    /**
     * submitContent sets this to 1 when photos are attached and 0 otherwise; it starts at -1
     * before any send.
     */
    private int uploadMode = -1;
    /**
     * Built fresh on each send as the local copy of the new post and carried in the handler
     * message.
     */
    private CircleListBean listBean;
    /**
     * Category code sent as the "type" field, "1" to "7" in the order of the tag cases in onClick.
     * The default "1" matches tvLife, which onCreate shows as selected.
     */
    private String type = "1";
    /**
     * Created when the activity is constructed on the main thread, so it runs on the main looper
     * and lets submitContent's worker thread hand back results. Message what 0 carries the result
     * code in arg1 and the post bean in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Object object = msg.obj;
                    // arg1 0 means the server accepted the post: the bean, now holding the server
                    // id, is broadcast under action "Life Send Content" and the screen closes. Any
                    // other value, such as -1 for no usable response or the server's own status,
                    // keeps the screen open and re-enables the send button that onClick disabled.
                    if (msg.arg1 == 0) {
                        CircleListBean newBean = (CircleListBean) object;
                        Intent intent = new Intent();
                        intent.setAction("Life Send Content");
                        intent.putExtra("bean", newBean);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        sendView.setEnabled(true);
                        ToastUtil.show(SaySayActivity.this, "发送失败，请稍后重试。");
                    }
                    break;
                }
            }
        }
    };
    /**
     * Holds the one highlighted category view. onCreate adds tvLife, and each tag click takes
     * element 0, restores its unselected look, then replaces it, so get(0) depends on that first
     * entry.
     */
    List<TextView> checkedList = new ArrayList<>();

    /**
     * Sets the opacity of this activity's window. showPopup uses 0.5 to dim the window behind the
     * popup, and the dismiss listener restores 1.0.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * A null window token is skipped, so the input method manager is only asked to hide for a real
     * window.
     */
    private void hideKeyboard(IBinder iBinder) {
        if (iBinder != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * On each ACTION_DOWN, hides the soft keyboard when an EditText has focus and the touch lands
     * outside it. The event still goes on to super, so the tap reaches its target.
     * getCurrentFocus() is dereferenced only after isTouchOutsideEditText returns true, which
     * needs a non-null focused view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!isTouchOutsideEditText(getCurrentFocus(), ev)) {
                    break;
                }
                hideKeyboard(getCurrentFocus().getWindowToken());
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when view is an EditText and the touch lies outside its bounds in the window; null
     * or any other view gives false. Example: an EditText at window position (40, 200) sized 600
     * by 100 gives left 40, right 640, top 200 and bottom 300. A touch at (50, 350) returns true,
     * while (50, 250) returns false. The comparisons are strict, so a touch exactly on an edge
     * such as x 40 counts as outside.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return (event.getX() > left)
                    && (event.getX() < right)
                    && (event.getY() > top)
                    && (event.getY() < bottom) ? false : true;
        }
        return false;
    }

    /**
     * Finds and wires views. The popup content is inflated with no parent, and every showPopup
     * call reuses it. The popup's two options are relabelled, so in onClick tv_photo_by_cam opens
     * the video picker and tv_photo_by_xiangce opens the photo picker.
     */
    private void initViews() {
        addView = (ImageButton) findViewById(R.id.ibtn_add);
        addView.setOnClickListener(SaySayActivity.this);

        popView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_form_buttom, null);

        mPhotoByCam = (TextView) popView.findViewById(R.id.tv_photo_by_cam);
        mPhotoByXiangce = (TextView) popView.findViewById(R.id.tv_photo_by_xiangce);
        mCancel = (TextView) popView.findViewById(R.id.tv_cancle);

        tvLife = (TextView) findViewById(R.id.tv_life);
        tvTechnology = (TextView) findViewById(R.id.tv_technology);
        tvOriginality = (TextView) findViewById(R.id.tv_originality);
        tvEmotion = (TextView) findViewById(R.id.tv_emotion);
        tvFunny = (TextView) findViewById(R.id.tv_funny);
        tvEntertainment = (TextView) findViewById(R.id.tv_entertainment);
        tvFashion = (TextView) findViewById(R.id.tv_fashion);

        mPhotoByCam.setText("视频");
        mPhotoByXiangce.setText("照片");

        mPhotoByCam.setOnClickListener(this);
        mPhotoByXiangce.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Width fills the screen and height wraps the inflated rows; this one PopupWindow is shown
        // and dismissed repeatedly.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);
        iv_4 = (ImageView) findViewById(R.id.iv_4);
        iv_5 = (ImageView) findViewById(R.id.iv_5);
        iv_6 = (ImageView) findViewById(R.id.iv_6);
        imgList.add(iv_1);
        imgList.add(iv_2);
        imgList.add(iv_3);
        imgList.add(iv_4);
        imgList.add(iv_5);
        imgList.add(iv_6);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);

        cancelView1 = (TextView) findViewById(R.id.tv_cancle1);
        sendView = (TextView) findViewById(R.id.tv_send);
        editView = (EditText) findViewById(R.id.edit_content);

        cancelView1.setOnClickListener(this);
        sendView.setOnClickListener(this);

        tvLife.setOnClickListener(this);
        tvTechnology.setOnClickListener(this);
        tvOriginality.setOnClickListener(this);
        tvEmotion.setOnClickListener(this);
        tvFunny.setOnClickListener(this);
        tvEntertainment.setOnClickListener(this);
        tvFashion.setOnClickListener(this);

    }

    /**
     * 显示窗口
     */
    public void showPopup() {
        popupWindow.setFocusable(true);//获取焦点
        // A background drawable together with focusable lets a touch outside or the back key
        // dismiss the popup, which triggers the listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.5f);
        //setWindowAlpha是修改背景色
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        //在底部显示
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT | Gravity.BOTTOM, 0, DateUtil.getNavigationBarHeight(this));
        // The listener is attached again on every show; it undoes the 0.5 dimming however the
        // popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
                //setWindowAlpha是修改背景色
            }
        });
    }

    /**
     * Routes clicks from the add button, the popup's three options, the send and cancel views and
     * the seven category tags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_add:
                showPopup();
                break;
            // Both picker options dismiss the popup after launching; their results arrive in
            // onActivityResult under videoRequest or photoRequest.
            case R.id.tv_photo_by_cam:
                Intent intent = new Intent(SaySayActivity.this, SelectVideoActivity.class);
                startActivityForResult(intent, videoRequest);
                popupWindow.dismiss();
                break;
            case R.id.tv_photo_by_xiangce:
                Intent akbumIntent = new Intent(SaySayActivity.this, SelectPhotoActivity.class);
                startActivityForResult(akbumIntent, photoRequest);
                popupWindow.dismiss();
                break;
            case R.id.tv_cancle:
                popupWindow.dismiss();
                break;
            case R.id.tv_send:
                // Disabling sendView blocks a second send until handler re-enables it on failure,
                // or until the screen finishes on success.
                popupWindow.dismiss();
                contentString = editView.getText().toString();
                sendView.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        submitContent(contentString);
                    }
                }).start();
                break;
            case R.id.tv_cancle1:
                finish();
                break;
            // Every tag case follows the same steps: set type, give the view in checkedList the
            // grey unselected style, clear the list, then highlight the clicked view in white and
            // store it. Clicking the tag that is already selected resets it and highlights it
            // again, so it stays selected.
            case R.id.tv_life:
                type = "1";
                TextView checkedView1 = checkedList.get(0);
                checkedView1.setBackgroundResource(R.drawable.life_send_not_choose_background);
                checkedView1.setTextColor(getResources().getColor(R.color.gray));
                checkedList.clear();
                tvLife.setBackgroundResource(R.drawable.life_send_choose_background);
                tvLife.setTextColor(getResources().getColor(R.color.white));
                checkedList.add(tvLife);
                break;
            case R.id.tv_technology:
                type = "2";
                TextView checkedView2 = checkedList.get(0);
                checkedView2.setBackgroundResource(R.drawable.life_send_not_choose_background);
                checkedView2.setTextColor(getResources().getColor(R.color.gray));
                checkedList.clear();
                tvTechnology.setBackgroundResource(R.drawable.life_send_choose_background);
                tvTechnology.setTextColor(getResources().getColor(R.color.white));
                checkedList.add(tvTechnology);
                break;
            case R.id.tv_originality:
                type = "3";
                TextView checkedView3 = checkedList.get(0);
                checkedView3.setBackgroundResource(R.drawable.life_send_not_choose_background);
                checkedView3.setTextColor(getResources().getColor(R.color.gray));
                checkedList.clear();
                tvOriginality.setBackgroundResource(R.drawable.life_send_choose_background);
                tvOriginality.setTextColor(getResources().getColor(R.color.white));
                checkedList.add(tvOriginality);
                break;
            case R.id.tv_emotion:
                type = "4";
                TextView checkedView4 = checkedList.get(0);
                checkedView4.setBackgroundResource(R.drawable.life_send_not_choose_background);
                checkedView4.setTextColor(getResources().getColor(R.color.gray));
                checkedList.clear();
                tvEmotion.setBackgroundResource(R.drawable.life_send_choose_background);
                tvEmotion.setTextColor(getResources().getColor(R.color.white));
                checkedList.add(tvEmotion);
                break;
            case R.id.tv_funny:
                type = "5";
                TextView checkedView5 = checkedList.get(0);
                checkedView5.setBackgroundResource(R.drawable.life_send_not_choose_background);
                checkedView5.setTextColor(getResources().getColor(R.color.gray));
                checkedList.clear();
                tvFunny.setBackgroundResource(R.drawable.life_send_choose_background);
                tvFunny.setTextColor(getResources().getColor(R.color.white));
                checkedList.add(tvFunny);
                break;
            case R.id.tv_entertainment:
                type = "6";
                TextView checkedView6 = checkedList.get(0);
                checkedView6.setBackgroundResource(R.drawable.life_send_not_choose_background);
                checkedView6.setTextColor(getResources().getColor(R.color.gray));
                checkedList.clear();
                tvEntertainment.setBackgroundResource(R.drawable.life_send_choose_background);
                tvEntertainment.setTextColor(getResources().getColor(R.color.white));
                checkedList.add(tvEntertainment);
                break;
            case R.id.tv_fashion:
                type = "7";
                TextView checkedView7 = checkedList.get(0);
                checkedView7.setBackgroundResource(R.drawable.life_send_not_choose_background);
                checkedView7.setTextColor(getResources().getColor(R.color.gray));
                checkedList.clear();
                tvFashion.setBackgroundResource(R.drawable.life_send_choose_background);
                tvFashion.setTextColor(getResources().getColor(R.color.white));
                checkedList.add(tvFashion);
                break;
        }
    }


    /**
     * Only RESULT_OK results change the form. A cancelled picker leaves the slots, videoPath and
     * the photo selection as they were, and super is called at the end in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == videoRequest) {
                // Clearing the shared photo list means a later send uploads the video without
                // earlier photos.
                if (SelectPhotoActivity.selectedPhotos != null) SelectPhotoActivity.selectedPhotos.clear();
                addView.setVisibility(View.GONE);
                ll_1.setVisibility(View.VISIBLE);
                // Slot 1 becomes an add tile that reopens the popup, and slots 2 to 5 are hidden,
                // leaving slot 0 for the video thumbnail.
                imgList.get(1).setVisibility(View.VISIBLE);
                Glide.with(SaySayActivity.this).load(R.mipmap.life_circle_add).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.mipmap.life_circle_video_default).into(new com.renmenix.easyringv3.ui.ImageViewTarget(imgList.get(1)));
                imgList.get(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup();
                    }
                });
                imgList.get(2).setVisibility(View.GONE);
                imgList.get(3).setVisibility(View.GONE);
                imgList.get(4).setVisibility(View.GONE);
                imgList.get(5).setVisibility(View.GONE);
                if (data != null) {
                    // isLocalVideo 0 picks from SelectVideoActivity.localVideos, any other value
                    // from appVideos. nowPostion indexes that list (-1 when nothing was picked).
                    // With no data, no pick or no thumbnail, slot 0 keeps its previous image.
                    int isLocalVideo = data.getIntExtra("isLocalVideo", 0);
                    int nowPostion = data.getIntExtra("nowPostion", 0);
                    AlbumBean video = isLocalVideo == 0 ? SelectVideoActivity.getLocalVideoAt(nowPostion) : SelectVideoActivity.getAppVideoAt(nowPostion);
                    videoPath = video == null ? null : video.getPath();

                    if (video == null || video.getBitmap() == null) {
                    } else if (isLocalVideo == 0) {
                        // The picker's Bitmap is encoded to PNG bytes at quality 100, so Glide can
                        // load it with the same centre crop and placeholder as the other slots.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        video.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] byteImage = baos.toByteArray();

                        Glide.with(SaySayActivity.this).load(byteImage).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.mipmap.life_circle_video_default).into(new com.renmenix.easyringv3.ui.ImageViewTarget(imgList.get(0)));
                    } else {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        video.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] byteImage = baos.toByteArray();

                        Glide.with(SaySayActivity.this).load(byteImage).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.mipmap.life_circle_video_default).into(new com.renmenix.easyringv3.ui.ImageViewTarget(imgList.get(0)));
                    }
                }
            } else {
                if (requestCode == photoRequest) {
                    // Reads the count from the shared list that SelectPhotoActivity fills.
                    // videoPath is cleared so an earlier video is not sent along with these
                    // photos.
                    int size = SelectPhotoActivity.selectedPhotos.size();
                    videoPath = null;
                    // Once size reaches 3 the second row ll_2 is shown as well. Example: 2 photos
                    // show only ll_1, while 4 show both rows.
                    if (size >= 3) {
                        addView.setVisibility(View.GONE);
                        ll_1.setVisibility(View.VISIBLE);
                        ll_2.setVisibility(View.VISIBLE);
                    } else {
                        addView.setVisibility(View.GONE);
                        ll_1.setVisibility(View.VISIBLE);
                    }
                    // Slots below size show photos with no click action, the slot at index size
                    // becomes the add tile, and later slots are hidden. Example: size 2 fills
                    // slots 0 and 1, makes slot 2 the add tile and hides 3 to 5. Size 6 fills all
                    // six and leaves no add tile, since i never equals 6.
                    for (int i = 0; i < imgList.size(); i++) {
                        if (i < size) {
                            imgList.get(i).setVisibility(View.VISIBLE);
                            imgList.get(i).setOnClickListener(null);
                            Glide.with(SaySayActivity.this).load(SelectPhotoActivity.selectedPhotos.get(i).getPath()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.mipmap.life_circle_video_default).into(new com.renmenix.easyringv3.ui.ImageViewTarget(imgList.get(i)));
                        } else if (i == size) {
                            imgList.get(i).setVisibility(View.VISIBLE);
                            Glide.with(SaySayActivity.this).load(R.mipmap.life_circle_add).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.mipmap.life_circle_video_default).into(new com.renmenix.easyringv3.ui.ImageViewTarget(imgList.get(i)));
                            imgList.get(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPopup();
                                }
                            });
                        } else {
                            imgList.get(i).setOnClickListener(null);
                            imgList.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say_say);
        initViews();
        // Clears photos left in the static list from an earlier screen, so a new post starts
        // without attachments.
        if (SelectPhotoActivity.selectedPhotos != null) SelectPhotoActivity.selectedPhotos.clear();
        // Shows tvLife as selected and seeds checkedList, matching type's default "1"; tag clicks
        // read checkedList.get(0) and need this entry.
        tvLife.setBackgroundResource(R.drawable.life_send_choose_background);
        tvLife.setTextColor(getResources().getColor(R.color.white));
        checkedList.add(tvLife);
    }

    /**
     * Runs on the worker thread started in onClick and reports back through handler. A post is
     * sent only when there is text, at least one selected photo or a video. Form fields come from
     * the given text, the current type and CommUtil fields, and attachments become multipart file
     * parts.
     */
    public void submitContent(final String contentString) {
        // Takes the static selection list itself, so the send includes whatever that list holds at
        // this moment.
        uploadImages = SelectPhotoActivity.selectedPhotos;
        listBean = new CircleListBean();

        if (!TextUtils.isEmpty(contentString) || (uploadImages != null && !uploadImages.isEmpty()) || videoPath != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", contentString);
            params.put("ip", CommUtil.noteString);
            params.put("userid", CommUtil.tempString);
            params.put("longitude", CommUtil.hintString);
            params.put("latitude", CommUtil.labelString);
            params.put("type", type);
            params.put("platform", "ANDROID");
            List<CircleListBean.Images> images = new ArrayList<>();
            UploadFile[] files = null;
            // Each photo path becomes an "image" part and an Images entry of type "1", in
            // selection order.
            if (null != uploadImages && uploadImages.size() > 0) {
                uploadMode = 1;
                files = new UploadFile[uploadImages.size()];
                int i = 0;
                for (AlbumBean path : uploadImages) {
                    files[i++] = new UploadFile(path.getPath(), "image");
                    CircleListBean.Images image = new CircleListBean.Images(path.getPath(), "1");
                    images.add(image);
                }
            } else {
                uploadMode = 0;
            }
            if (videoPath != null) {
                // The chosen video goes with the post as one more file part, recorded with type "2".
                UploadFile[] withVideo = new UploadFile[files == null ? 1 : files.length + 1];
                if (files != null) System.arraycopy(files, 0, withVideo, 0, files.length);
                withVideo[withVideo.length - 1] = new UploadFile(videoPath, "video");
                files = withVideo;
                images.add(new CircleListBean.Images(videoPath, "2"));
            }
            // 0 means success, otherwise the status returned by the server
            int resultCode = 0;
            // CommUtil.tempString, which is also sent as "userid", must parse as a decimal int
            // here, or parseInt throws NumberFormatException on this thread.
            listBean.setCreatePerson(Integer.parseInt(CommUtil.tempString));
            listBean.setCreatePersonName(CommUtil.pendingString);
            // The bean mirrors the post locally with zero counts, an empty reply list and id 0
            // until the server's id replaces it.
            listBean.setCreateTm(DateUtil.formatDateTime(new Date()));
            listBean.setFollowState(0);
            listBean.setId(0);
            listBean.setImgs(images);
            listBean.setIpAddr(CommUtil.noteString);
            listBean.setLatitude(CommUtil.labelString);
            listBean.setLongitude(CommUtil.hintString);
            listBean.setPlatform("ANDROID");
            listBean.setSharecnt(0);
            listBean.setTopicContent(contentString);
            listBean.setZanCnt(0);
            listBean.setZanId(0);
            listBean.setReplys(new ArrayList<>());
            listBean.setImgType(1);

            // The upload blocks, which is why this runs off the UI thread. files stays null when
            // there is neither a photo nor a video, and the returned string is parsed below as
            // JSON.
            String responseValue = new MultipartUploader().upload("https://bbs.forum.example/topic/add.html", params.entrySet(), files);


            Map<String, String> resultMap = null;
            // A null response, or one without "status", sets resultCode -1, so the handler
            // reports a failure and the screen stays open.
            if (null != responseValue) {
                // The body is read as a flat JSON object of string values. Example:
                // {"status":"0","data":"57"} sets the bean id to 57 and leaves resultCode 0, while
                // {"status":"3"} sets resultCode to 3.
                resultMap = new Gson().fromJson(responseValue, new TypeToken<Map<String, String>>() {
                }.getType());
                if (resultMap != null && resultMap.containsKey("status")) {
                    String status = resultMap.get("status");
                    if ("0".equals(status)) {
                        int newID = Integer.parseInt(resultMap.get("data"));
                        listBean.setId(newID);
                    } else {
                        resultCode = Integer.parseInt(resultMap.get("status"));
                    }
                }
            }
            if (resultMap == null || !resultMap.containsKey("status")) resultCode = -1;
            // Sends what 0 with resultCode in arg1 and the bean in obj; the handler then chooses
            // between broadcast-and-close and the failure toast on the main thread.
            handler.sendMessage(handler.obtainMessage(0, resultCode, 0, listBean));
        } else {
            // Send was disabled on the UI thread before this worker started, so it is re-enabled
            // through handler back on the main thread.
            handler.post(() -> sendView.setEnabled(true));
            ToastUtil.show(SaySayActivity.this, getString(R.string.Please_input_text_content_or_add_images));
        }
    }
}
