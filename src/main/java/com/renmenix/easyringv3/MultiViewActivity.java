/*
 * Shows up to sixteen doorbell camera streams in a landscape grid of one, four, eight or sixteen
 * slots, and lets the user move cameras in and out of slots. Slot i is the same index in four
 * parallel lists: GL view, overlay image, container and label. The GL view's tag holds the did of
 * the bound camera, and the overlay's two tags hold its state and did. Cameras taken off a slot,
 * by shrinking the grid or by a long press, go into the selectedCameras pool; the picker dialog
 * and grid growth put them back. Status events from DeviceConnectionManager update each host's
 * online value on the UI thread and rebind or mark slots, while onResume and onPause start and
 * stop video and sound for bound slots.
 */
package com.renmenix.easyringv3;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.SoundPickerDialog2;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.CameraCallback;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多视窗
 */
public class MultiViewActivity extends AppCompatActivity implements View.OnClickListener, ActionListener, RealLiveInfoInterface, CameraCallback, View.OnLongClickListener {

    /**
     * Measured display size. The layout code takes slot widths from screenHeight and heights from
     * screenWidth, so the two are used swapped.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Picker shown when an empty slot is clicked; it is kept in a field so its own onSelected
     * callback can dismiss it.
     */
    private SoundPickerDialog2 cameraPicker;

    /**
     * initViews fills each of these four lists with sixteen entries in slot order, so index i of
     * every list belongs to the same on-screen slot.
     */
    List<OpenGLCameraView> glViews = new ArrayList<>();
    List<ImageView> ivSlots = new ArrayList<>();
    List<RelativeLayout> rlSlots = new ArrayList<>();
    List<TextView> tvSlots = new ArrayList<>();

    private ImageButton btnOneView;
    private ImageButton btnFourView;
    private ImageButton btnEightView;
    private ImageButton btnSixteenView;
    private ImageButton btnBack;
    private LinearLayout changeViewLayout;
    private ImageButton btnShowChangeView;

    /**
     * The grid-size button for the current layout; it stays hidden while selected and is shown
     * again when another size is chosen.
     */
    private ImageButton currentViewButton;

    /**
     * Doorbells from HostFragment, padded with nulls to sixteen so that index i gives the camera
     * first bound to slot i, or null for an empty slot.
     */
    List<HostDevBean> hostDevs = new ArrayList<>();

    private DeviceConnectionManager cameraManager = null;
    private CountdownLoadingDialog cameraAdapter = null;

    /**
     * Number of visible slots. It starts at 16 to match btnSixteenView as the initial current
     * button, and onClick reads it before setSelectedViewButton changes it.
     */
    private int viewCount = 16;

    /**
     * Built in an instance initializer with the no-argument Handler constructor, so it runs on the
     * looper of the thread that constructs the activity; onAlarmChanged sends to it and
     * onDecodeFailed uses it for a delayed retry.
     */
    private Handler messageHandler;

    {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Messages come from onAlarmChanged, whose bundle carries the alarm bytes under
                // "resp" and the device id under "did".
                Bundle dataBundle = msg.getData();
                byte[] resp = dataBundle.getByteArray("resp");
                String did = dataBundle.getString("did");
                HostDevBean tmpCam = HostFragment.findHost(MultiViewActivity.this, did);
                if (tmpCam == null) {
                    return;
                }
            }
        };
    }

    private long lastTime = 0L;

    /**
     * Returns true when did is found in the selectedCameras pool, meaning the camera currently has
     * no slot; onCreate and onResume use this to skip such cameras.
     */
    private boolean isCameraShown(final String did) {
        for (Map<String, String> map : selectedCameras) {
            if (map.get("did").equals(did)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the offline image on the slot bound to did and sets its overlay to state 1 with that
     * did, so a click gives the connecting toast and a long press offers to stop watching. The GL
     * tag is cleared only when the host's online is 2. Otherwise the slot keeps did as its tag, so
     * a later status-2 event finds it through indexOfDid and rebinds it. onStatusChanged sets
     * online to 0 before calling this, so from there only the overlay part runs.
     */
    private void showOffline(final String did) {
        int index = indexOfDid(did);
        HostDevBean cur = HostFragment.findHost(MultiViewActivity.this, did);
        if (cur.online == 2) {
            cameraManager.setSoundParams(did, false, (byte) 0, (byte) 0);
            cameraManager.findConnection(did).setH265Callback(null);
            if (index != -1) {
                glViews.get(index).setTag(null);
            }
        }
        if (index != -1) {
            ivSlots.get(index).setVisibility(View.VISIBLE);
            ivSlots.get(index).setImageResource(R.drawable.gl_cam_offline);
            ivSlots.get(index).setTag(R.id.mutl_iv_tag1, 1);
            ivSlots.get(index).setTag(R.id.mutl_iv_tag2, did);
        }
    }

    /**
     * Detaches did from its slot for the long-press stop action. Sound and the H265 callback are
     * turned off only when online is 2. The GL tag and label are reset whenever the camera has a
     * slot, so indexOfDid no longer finds it.
     */
    private void resetSlot(final String did) {
        int index = indexOfDid(did);
        HostDevBean cur = HostFragment.findHost(MultiViewActivity.this, did);
        if (cur.online == 2) {
            cameraManager.setSoundParams(did, false, (byte) 0, (byte) 0);
            cameraManager.findConnection(did).setH265Callback(null);
        }
        if (index != -1) {
            glViews.get(index).setTag(null);
            tvSlots.get(index).setText(getString(R.string.none));
        }
    }

    /**
     * Each list must be filled in slot order 1 to 16, because every other method maps list index
     * to slot.
     */
    private void initViews() {
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_1));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_2));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_3));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_4));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_5));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_6));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_7));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_8));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_9));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_10));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_11));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_12));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_13));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_14));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_15));
        glViews.add((OpenGLCameraView) findViewById(R.id.gl_16));

        ivSlots.add((ImageView) findViewById(R.id.iv_1));
        ivSlots.add((ImageView) findViewById(R.id.iv_2));
        ivSlots.add((ImageView) findViewById(R.id.iv_3));
        ivSlots.add((ImageView) findViewById(R.id.iv_4));
        ivSlots.add((ImageView) findViewById(R.id.iv_5));
        ivSlots.add((ImageView) findViewById(R.id.iv_6));
        ivSlots.add((ImageView) findViewById(R.id.iv_7));
        ivSlots.add((ImageView) findViewById(R.id.iv_8));
        ivSlots.add((ImageView) findViewById(R.id.iv_9));
        ivSlots.add((ImageView) findViewById(R.id.iv_10));
        ivSlots.add((ImageView) findViewById(R.id.iv_11));
        ivSlots.add((ImageView) findViewById(R.id.iv_12));
        ivSlots.add((ImageView) findViewById(R.id.iv_13));
        ivSlots.add((ImageView) findViewById(R.id.iv_14));
        ivSlots.add((ImageView) findViewById(R.id.iv_15));
        ivSlots.add((ImageView) findViewById(R.id.iv_16));

        rlSlots.add((RelativeLayout) findViewById(R.id.rl_1));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_2));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_3));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_4));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_5));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_6));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_7));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_8));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_9));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_10));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_11));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_12));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_13));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_14));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_15));
        rlSlots.add((RelativeLayout) findViewById(R.id.rl_16));

        tvSlots.add((TextView) findViewById(R.id.tv_1));
        tvSlots.add((TextView) findViewById(R.id.tv_2));
        tvSlots.add((TextView) findViewById(R.id.tv_3));
        tvSlots.add((TextView) findViewById(R.id.tv_4));
        tvSlots.add((TextView) findViewById(R.id.tv_5));
        tvSlots.add((TextView) findViewById(R.id.tv_6));
        tvSlots.add((TextView) findViewById(R.id.tv_7));
        tvSlots.add((TextView) findViewById(R.id.tv_8));
        tvSlots.add((TextView) findViewById(R.id.tv_9));
        tvSlots.add((TextView) findViewById(R.id.tv_10));
        tvSlots.add((TextView) findViewById(R.id.tv_11));
        tvSlots.add((TextView) findViewById(R.id.tv_12));
        tvSlots.add((TextView) findViewById(R.id.tv_13));
        tvSlots.add((TextView) findViewById(R.id.tv_14));
        tvSlots.add((TextView) findViewById(R.id.tv_15));
        tvSlots.add((TextView) findViewById(R.id.tv_16));

        // Only the overlays get click and long-click handlers; onClick and onLongClick decide what
        // a slot tap does from the overlay's state tag.
        for (ImageView iv : ivSlots) {
            iv.setOnClickListener(this);
            iv.setOnLongClickListener(this);
        }

        btnOneView = (ImageButton) findViewById(R.id.ibtn_one_view);
        btnFourView = (ImageButton) findViewById(R.id.ibtn_four_view);
        btnEightView = (ImageButton) findViewById(R.id.ibtn_eight_view);
        btnSixteenView = (ImageButton) findViewById(R.id.ibtn_sixteen_view);
        btnBack = (ImageButton) findViewById(R.id.ibtn_back);
        // The sixteen-slot button starts as the current one, matching the initial viewCount of 16.
        currentViewButton = btnSixteenView;
        btnOneView.setOnClickListener(this);
        btnFourView.setOnClickListener(this);
        btnEightView.setOnClickListener(this);
        btnSixteenView.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        changeViewLayout = (LinearLayout) findViewById(R.id.ll_change_view);
        btnShowChangeView = (ImageButton) findViewById(R.id.ibtn_show_change_view);
        btnShowChangeView.setOnClickListener(this);

        hostDevs = HostFragment.getDoorbells();

        // Example: with 5 doorbells, 11 nulls are appended, so hostDevs.get(i) is valid for all 16
        // slots. With more than 16, the list is left as is, and the extra doorbells get no slot in
        // onCreate.
        if (hostDevs.size() < 16) {
            for (int i = hostDevs.size(); i < 16; i++) {
                hostDevs.add(null);
            }
        }
    }

    /**
     * Maps an overlay view id to its slot index by position in ivSlots, or -1 if the id is not an
     * overlay.
     */
    public int indexOfViewId(final int id) {
        for (int i = 0; i < ivSlots.size(); i++) {
            if (ivSlots.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommUtil.setFullscreen(this, true);

        cameraManager = DeviceConnectionManager.getInstance();
        // Without a manager, setup stops after the toast and no slot is bound.
        if (cameraManager == null) {
            ToastUtil.showToast(this, getString(R.string.init_fail));
            return;
        }
        cameraManager.setListener(this);

        //获取屏幕信息
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // Adds DateUtil's navigation bar height to the reported display height.
        screenHeight = displayMetrics.heightPixels + DateUtil.getNavigationBarHeight(this);

        // Landscape is requested after measuring, which is why layoutGrid and the sizes below pair
        // widths with screenHeight and heights with screenWidth.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_multi_view);

        initViews();

        // Quarter sizes for the initial sixteen-slot grid. Example: widthPixels 1080 and a total
        // height of 2160 give w = 540 and h = 270, passed to setAutoSize as width 540 and height
        // 270.
        int h = screenWidth / 4;
        int w = screenHeight / 4;

        //初始化各gl窗口并绑定对应的摄像机
        for (int i = 0; i < glViews.size(); i++) {
            glViews.get(i).setIsSupportZoom(false);

            // Slot i starts with hostDevs[i]. Its GL view is wired to that camera's connection and
            // becomes its H265 callback, and the tag records the did so indexOfDid can find the
            // slot later. Video is not started here; onResume, which follows onCreate, starts it
            // for hosts whose online is 2.
            HostDevBean tmpCam = (HostDevBean) hostDevs.get(i);
            if (tmpCam != null) {
                cameraManager.setLiveInfoListener(tmpCam.did, this);
                cameraManager.setDecodeMode(tmpCam.did, 1);

                glViews.get(i).initView(cameraManager.findConnection(tmpCam.did));
                glViews.get(i).setAutoSize(w, h, false);
                //保存gl对应的cam
                cameraManager.findConnection(tmpCam.did).setH265Callback(glViews.get(i));
                glViews.get(i).setOpenGLCamraInterface(this);
                glViews.get(i).setTag(tmpCam.did);
                // The label is blank when online is 2; otherwise it shows the name followed by the
                // disconnected text.
                if (tmpCam.online == 2) {
                    tvSlots.get(i).setText("");
                } else {
                    tvSlots.get(i).setText(tmpCam.name + " " + getString(R.string.connstus_disconnect));
                }
            } else {
                // An empty slot still gets a GL view initialized without a connection, plus a null
                // tag so indexOfDid skips it.
                glViews.get(i).setAutoSize(w, h, false);
                glViews.get(i).initView();
                glViews.get(i).setOpenGLCamraInterface(this);
                glViews.get(i).setTag(null);
                tvSlots.get(i).setText(getString(R.string.none));
            }
        }

        //设置各窗口的状态图标与标记
        for (int i = 0; i < ivSlots.size(); i++) {
            // Overlay state in tag1: 0 hides the overlay over a bound camera whose online is 2; 1
            // shows the offline image with the did in tag2; 2 shows the empty-slot image with no
            // did. onClick and onLongClick act on this value.
            HostDevBean tmpCam = (HostDevBean) hostDevs.get(i);
            if (tmpCam != null) {
                // selectedCameras is still empty during onCreate, so this branch is not taken on
                // first creation.
                if (isCameraShown(tmpCam.did)) {
                    ivSlots.get(i).setImageResource(R.drawable.gl_no_cam);
                    ivSlots.get(i).setTag(R.id.mutl_iv_tag1, 2);
                    ivSlots.get(i).setTag(R.id.mutl_iv_tag2, null);
                } else {
                    if (tmpCam.online == 2) {
                        ivSlots.get(i).setVisibility(View.GONE);
                        ivSlots.get(i).setTag(R.id.mutl_iv_tag1, 0);
                        ivSlots.get(i).setTag(R.id.mutl_iv_tag2, tmpCam.did);
                    } else {
                        ivSlots.get(i).setImageResource(R.drawable.gl_cam_offline);
                        ivSlots.get(i).setTag(R.id.mutl_iv_tag1, 1);
                        ivSlots.get(i).setTag(R.id.mutl_iv_tag2, tmpCam.did);
                    }
                }
            } else {
                ivSlots.get(i).setImageResource(R.drawable.gl_no_cam);
                ivSlots.get(i).setTag(R.id.mutl_iv_tag1, 2);
                ivSlots.get(i).setTag(R.id.mutl_iv_tag2, null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the GL resources of every view in glViews after the base teardown.
        for (OpenGLCameraView glView : glViews) {
            glView.releaseGl();
        }
    }

    /**
     * Swaps which button is hidden and sets viewCount from the new button's id. Choosing the
     * current size returns early, leaving viewCount as it was.
     */
    public void setSelectedViewButton(ImageButton v) {
        if (currentViewButton == v) {
            return;
        }
        currentViewButton.setVisibility(View.VISIBLE);
        currentViewButton = v;
        currentViewButton.setVisibility(View.GONE);
        switch (currentViewButton.getId()) {
            case R.id.ibtn_one_view:
                viewCount = 1;
                break;
            case R.id.ibtn_four_view:
                viewCount = 4;
                break;
            case R.id.ibtn_eight_view:
                viewCount = 8;
                break;
            case R.id.ibtn_sixteen_view:
                viewCount = 16;
                break;
        }
    }

    /**
     * 将因切换窗口数而移出、且原窗口序号小于count的摄像机重新绑定到窗口
     */
    public void removeCamerasFrom(int count) {
        // Matching maps are collected in tmp and removed after the loop, because removing from
        // selectedCameras while iterating it would throw ConcurrentModificationException. Only flg
        // "1" entries, written by unbindFrom, qualify; flg "0" entries from a long press stay
        // until picked. Example: a camera unbound from index 6 when the grid went from 16 to 4 has
        // glindex "6"; growing to 8 rebinds it there, while growing to 4 leaves it pooled.
        List<Map<String, String>> tmp = new ArrayList<>();
        for (Map<String, String> map : selectedCameras) {
            if ("1".equals(map.get("flg"))) {
                int index = Integer.parseInt(map.get("glindex"));
                String did = map.get("did");
                if (index < count) {
                    bindCameraToView(did, index);
                    tmp.add(map);
                }
            }
        }
        selectedCameras.removeAll(tmp);
    }

    /**
     * Binds did to slot index. The GL view becomes the connection's H265 callback and its tag
     * holds did. With online 2, the overlay is hidden, sound is turned on and video started (state
     * 0); otherwise the offline image is shown (state 1). tag2 gets did in both cases. An index of
     * -1, which indexOfDid returns for a camera with no slot, makes this do nothing.
     */
    public void bindCameraToView(String did, int index) {
        if (index != -1) {
            OpenGLCameraView gl = ((OpenGLCameraView) glViews.get(index));
            if (gl != null) {
                cameraManager.findConnection(did).setH265Callback(gl);
                gl.setTag(did);
                HostDevBean curCam = HostFragment.findHost(this, did);
                if (curCam != null && curCam.online == 2) {
                    tvSlots.get(index).setText("");
                    ivSlots.get(index).setVisibility(View.GONE);
                    cameraManager.setSoundParams(did, true, (byte) 0, (byte) 0);
                    gl.startVideo(cameraManager.findConnection(did), true);
                    ivSlots.get(index).setTag(R.id.mutl_iv_tag1, 0);
                } else {
                    tvSlots.get(index).setText(curCam.name + " " + getString(R.string.connstus_disconnect));
                    ivSlots.get(index).setVisibility(View.VISIBLE);
                    ivSlots.get(index).setImageResource(R.drawable.gl_cam_offline);
                    ivSlots.get(index).setTag(R.id.mutl_iv_tag1, 1);
                }
                ivSlots.get(index).setTag(R.id.mutl_iv_tag2, did);
            }
        }
    }

    /**
     * Clears slots from index count to the last for a smaller grid. A bound slot has its sound and
     * callback removed and its overlay set to the empty state. Its camera is pushed to
     * selectedCameras with flg "1" and the slot number as glindex, so removeCamerasFrom can put it
     * back when the grid grows past that slot. Unbound slots are only hidden and given the empty
     * image. Example: going from 16 to 4 moves the cameras at indices 4 to 15 into the pool.
     */
    public void unbindFrom(int count) {
        for (int i = count; i < glViews.size(); i++) {
            OpenGLCameraView gl = ((OpenGLCameraView) glViews.get(i));
            Object did = gl.getTag();
            if (did != null) {
                cameraManager.setSoundParams(did.toString(), false, (byte) 0, (byte) 0);
                cameraManager.findConnection(did.toString()).setH265Callback(null);
                rlSlots.get(i).setVisibility(View.GONE);
                ivSlots.get(i).setVisibility(View.VISIBLE);
                ivSlots.get(i).setImageResource(R.drawable.gl_no_cam);
                ivSlots.get(i).setTag(R.id.mutl_iv_tag1, 2);
                ivSlots.get(i).setTag(R.id.mutl_iv_tag2, null);
                tvSlots.get(i).setText(R.string.none);
                gl.setTag(null);

                Map<String, String> cam = new HashMap<>();
                cam.put("name", HostFragment.findHost(this, did.toString()).name);
                cam.put("did", did.toString());
                cam.put("flg", "1");
                cam.put("glindex", String.valueOf(i));

                selectedCameras.add(cam);
            } else {
                rlSlots.get(i).setVisibility(View.GONE);
                ivSlots.get(i).setVisibility(View.VISIBLE);
                ivSlots.get(i).setImageResource(R.drawable.gl_no_cam);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For the grid buttons, unbindFrom or removeCamerasFrom runs first because the choice
        // compares against the old viewCount. setSelectedViewButton then updates viewCount, and
        // layoutGrid resizes. Shrinking moves the extra cameras to the pool; otherwise pooled
        // cameras whose old slot fits are rebound. The one-slot button always unbinds, and the
        // sixteen-slot button always rebinds.
        switch (v.getId()) {
            case R.id.ibtn_one_view: {
                unbindFrom(1);
                setSelectedViewButton(btnOneView);
                layoutGrid(1);
            }
            break;
            case R.id.ibtn_four_view: {
                if (viewCount > 4) {
                    unbindFrom(4);
                } else {
                    removeCamerasFrom(4);
                }
                setSelectedViewButton(btnFourView);
                layoutGrid(4);
            }
            break;
            case R.id.ibtn_eight_view: {
                if (viewCount > 8) {
                    unbindFrom(8);
                } else {
                    removeCamerasFrom(8);
                }
                setSelectedViewButton(btnEightView);
                layoutGrid(8);
            }
            break;
            case R.id.ibtn_sixteen_view: {
                removeCamerasFrom(16);
                setSelectedViewButton(btnSixteenView);
                layoutGrid(16);
            }
            break;
            case R.id.iv_1:
            case R.id.iv_2:
            case R.id.iv_3:
            case R.id.iv_4:
            case R.id.iv_5:
            case R.id.iv_6:
            case R.id.iv_7:
            case R.id.iv_8:
            case R.id.iv_9:
            case R.id.iv_10:
            case R.id.iv_11:
            case R.id.iv_12:
            case R.id.iv_13:
            case R.id.iv_14:
            case R.id.iv_15:
            case R.id.iv_16: {
                // Overlay clicks act on tag1: state 1 shows a connecting toast, state 2 opens the
                // picker over the pool, and state 0 does nothing here.
                int flag = Integer.parseInt(v.getTag(R.id.mutl_iv_tag1).toString());
                if (flag == 1) {
                    ToastUtil.showToast(this, getString(R.string.connstus_connecting));
                } else if (flag == 2) {
                    // With an empty pool there is nothing to pick, so a toast replaces the picker.
                    if (selectedCameras.size() == 0) {
                        ToastUtil.showToast(this, "没有可以添加的摄像头了");
                        return;
                    }
                    // The slot index is captured before the dialog opens, so the callback binds
                    // into the clicked slot.
                    final int index = indexOfViewId(v.getId());
                    cameraPicker = new SoundPickerDialog2() {
                        @Override
                        public void onSelected(final int position) {
                            // -1 means nothing was chosen; the callback returns without dismissing
                            // the dialog.
                            if (position == -1) {
                                ToastUtil.showToast(MultiViewActivity.this, "你还没有选择摄像头");
                                return;
                            }
                            // The chosen entry is bound to the clicked slot and then removed from
                            // the pool, so it cannot be picked twice.
                            final String did = selectedCameras.get(position).get("did");
                            bindCameraToView(did, index);
                            selectedCameras.remove(selectedCameras.get(position));
                            cameraPicker.dismissDialog();
                        }
                    };
                    cameraPicker.show(this, selectedCameras);
                }
            }
            break;
            case R.id.ibtn_show_change_view: {
                // Slides in the panel of grid buttons; the listener hides the opener button when
                // the animation starts and shows the panel when it ends.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);
                changeViewLayout.clearAnimation();
                animation.reset();
                changeViewLayout.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        btnShowChangeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        changeViewLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            break;
            case R.id.ibtn_back: {
                // The slide-out hides the panel and brings back the opener button only when the
                // animation ends.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_left_to_right_out);
                changeViewLayout.clearAnimation();
                animation.reset();
                changeViewLayout.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        changeViewLayout.setVisibility(View.GONE);
                        btnShowChangeView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every host in hostDevs has its sound flag set false, and its video stopped on the slot
        // it is bound to; a camera in the pool has no slot.
        for (int i = 0; i < hostDevs.size(); i++) {
            HostDevBean tmpCam = (HostDevBean) hostDevs.get(i);
            if (tmpCam != null) {
                cameraManager.setSoundParams(tmpCam.did, false, (byte) 0, (byte) 0);
                int index = indexOfDid(tmpCam.did);
                if (index != -1) {
                    ((OpenGLCameraView) glViews.get(index)).startVideo(cameraManager.findConnection(tmpCam.did), false);
                }
            }
        }
        // Clearing the listener stops status events from reaching this activity while it is
        // paused; onResume sets it again.
        cameraManager.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered before the streams restart, so status events during the restart are
        // received.
        cameraManager.setListener(this);
        // Restarts video with sound for each doorbell that is still bound to a slot and whose
        // online is 2; pooled cameras are skipped.
        for (int i = 0; i < hostDevs.size(); i++) {
            HostDevBean tmpCam = (HostDevBean) hostDevs.get(i);
            if (tmpCam != null) {
                if (isCameraShown(tmpCam.did)) {
                    continue;
                }
                // A doorbell past the sixteenth slot has no view either.
                int index = indexOfDid(tmpCam.did);
                if (tmpCam.online == 2 && index != -1) {
                    cameraManager.setSoundParams(tmpCam.did, true, (byte) 0, (byte) 0);
                    ((OpenGLCameraView) glViews.get(index)).startVideo(DeviceConnectionManager.getInstance().findConnection(tmpCam.did), true);
                }
            }
        }
    }

    /**
     * The handling is posted to the UI thread because it changes views and host state. The host is
     * looked up by did, and events for unknown devices are dropped.
     */
    @Override
    public void onStatusChanged(ActionData actionData) {
        if (actionData != null) {
            final String uid = actionData.did;
            Bundle dataBundle = new Bundle();
            dataBundle.putString("did", uid);
            dataBundle.putByteArray("resp", null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HostDevBean curCam = HostFragment.findHost(MultiViewActivity.this, uid);
                    if (curCam == null) {
                        return;
                    }
                    // Status 2 sets online by dev_type: "00", "B1" and "C1" get 2, while "A1" gets
                    // 1 and is sent command 16 with the encoded password. Any other dev_type keeps
                    // its online value. The camera is then rebound to its slot if it has one,
                    // which starts video only when online is 2. Status 0 marks the slot offline; 1
                    // only records the value; 3 disconnects and reconnects with the stored pw;
                    // other values are ignored.
                    switch (actionData.status) {
                        case 2:
                            if ("00".equals(curCam.dev_type)) {
                                curCam.online = 2;
                            } else if ("A1".equals(curCam.dev_type)) {
                                curCam.online = 1;
                                // The host's pw bytes are encoded by ToastUtil.PasswordEncoder
                                // before they go into the command.
                                CameraCommand command = new CameraCommand(uid, 0, 16, ToastUtil.PasswordEncoder.encode(curCam.pw.getBytes()));
                                cameraManager.sendCommand(command);
                            } else if ("B1".equals(curCam.dev_type) || "C1".equals(curCam.dev_type)) {
                                curCam.online = 2;
                            }
                            // A camera with no slot gives -1, and bindCameraToView then does
                            // nothing, so a pooled camera stays in the pool.
                            int index = indexOfDid(curCam.did);
                            bindCameraToView(curCam.did, index);
                            break;
                        case 0:
                            curCam.online = 0;
                            showOffline(curCam.did);
                            break;
                        case 1:
                            curCam.online = 1;
                            break;
                        case 3:
                            curCam.online = 3;
                            cameraManager.disconnect(curCam.did);
                            cameraManager.startWithPassword(curCam.did, curCam.pw);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActionReceived(ActionData actionData) {

    }

    @Override
    public void onAlarmChanged(ActionData actionData) {
        if (actionData != null) {
            // Forwards the alarm bytes and did to messageHandler, with the payload's first int as
            // the message's what, so handling runs on the handler's looper.
            final IntBytePair alarm = actionData.payload;
            byte[] resp = alarm.bytes;
            int[] tmp = alarm.ints;
            String did = actionData.did;
            Bundle dataBundle = new Bundle();
            dataBundle.putString("did", did);
            dataBundle.putByteArray("resp", resp);
            Message msg = messageHandler.obtainMessage();
            msg.what = tmp[0];
            msg.setData(dataBundle);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onVideoSizeChanged(int w, int h, boolean mirror) {

    }

    @Override
    public void onInitMp4Res(int res) {

    }

    @Override
    public void onUpdateFpsAndOnlines(int fps, int in, int out) {

    }

    @Override
    public void onSnapshot(Bitmap bmp) {

    }

    /**
     * Finds the slot whose GL tag equals did, or -1. Tags are set by onCreate and bindCameraToView
     * and cleared by unbindFrom, resetSlot and, when online is 2, showOffline, so the result
     * reflects the current binding.
     */
    public int indexOfDid(String did) {
        for (int i = 0; i < glViews.size(); i++) {
            Object tmp = glViews.get(i).getTag();
            if (tmp != null && tmp.toString().equals(did)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles a decode failure by turning sound off and stopping video on the camera's slot. After
     * 300 ms, it reattaches that slot as the H265 callback and turns sound back on.
     */
    @Override
    public void onDecodeFailed(String did) {
        final int index = indexOfDid(did);
        cameraManager.setSoundParams(did, false, (byte) 0, (byte) 0);
        ((OpenGLCameraView) glViews.get(index)).startVideo(cameraManager.findConnection(did), false);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraManager.findConnection(did).setH265Callback(((OpenGLCameraView) glViews.get(index)));
                cameraManager.setSoundParams(did, true, (byte) 0, (byte) 0);
            }
        }, 300);
    }

    /**
     * Pool of cameras with no slot, each a map of "name", "did", "flg" and "glindex". unbindFrom
     * adds flg "1" entries that removeCamerasFrom rebinds automatically; onLongClick adds flg "0"
     * entries that return only through the picker, which lists this pool and removes what it
     * binds.
     */
    public List<Map<String, String>> selectedCameras = new ArrayList<>();

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {

    }

    @Override
    public void onEventReceived(ActionData eventData) {

    }


    /**
     * Shows the first viewCount containers and hides the rest, sizes each visible overlay and GL
     * view, then repositions containers 3 and 4. The parameter shadows the field of the same name.
     * Widths use screenHeight and heights screenWidth. With 1080 and 2160: one slot is 2160x1080,
     * four are 1080x540 each, sixteen are 540x270, and in the eight layout slot 1 is 1628x818
     * while the others are 540x270.
     */
    public void layoutGrid(int viewCount) {
        //设置各slot的显示与尺寸
        for (int i = 0; i < rlSlots.size(); i++) {
            if (i < viewCount) {
                rlSlots.get(i).setVisibility(View.VISIBLE);
                //摄像机显示窗口
                if (viewCount == 1) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSlots.get(i).getLayoutParams();
                    lp.width = screenHeight;
                    lp.height = screenWidth;
                    ivSlots.get(i).setLayoutParams(lp);
                    glViews.get(i).setAutoSize(screenHeight, screenWidth, false);
                } else if (viewCount == 4) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSlots.get(i).getLayoutParams();
                    lp.width = screenHeight * 1 / 2;
                    lp.height = screenWidth * 1 / 2;
                    ivSlots.get(i).setLayoutParams(lp);
                    glViews.get(i).setAutoSize(screenHeight * 1 / 2, screenWidth * 1 / 2, false);
                } else if (viewCount == 8) {
                    if (i == 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSlots.get(i).getLayoutParams();
                        lp.width = screenHeight * 3 / 4 + 8;
                        lp.height = screenWidth * 3 / 4 + 8;
                        ivSlots.get(i).setLayoutParams(lp);
                        glViews.get(i).setAutoSize(screenHeight * 3 / 4 + 8,
                                screenWidth * 3 / 4 + 8, false);
                    } else {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSlots.get(i).getLayoutParams();
                        lp.width = screenHeight * 1 / 4;
                        lp.height = screenWidth * 1 / 4;
                        ivSlots.get(i).setLayoutParams(lp);
                        glViews.get(i).setAutoSize(screenHeight * 1 / 4, screenWidth * 1 / 4, false);
                    }
                } else if (viewCount == 16) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivSlots.get(i).getLayoutParams();
                    lp.width = screenHeight * 1 / 4;
                    lp.height = screenWidth * 1 / 4;
                    ivSlots.get(i).setLayoutParams(lp);
                    glViews.get(i).setAutoSize(screenHeight * 1 / 4, screenWidth * 1 / 4, false);
                }
            } else {
                rlSlots.get(i).setVisibility(View.GONE);
            }
        }

        // The one-slot grid changes no rules. Passing 0 as the anchor removes a rule. Each branch
        // below clears or overwrites every rule the other branches set on containers 3 and 4, so
        // any order of switches leaves the same rules for a given size.
        if (viewCount == 1) {

        } else if (viewCount == 4) {
            //布局
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlSlots.get(2).getLayoutParams();
            // Four slots: containers 3 and 4 go below container 1, with 3 at the parent's left and
            // 4 right of 3, forming a second row under container 1.
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.addRule(RelativeLayout.BELOW, R.id.rl_1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlSlots.get(2).setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rlSlots.get(3).getLayoutParams();
            lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            lp2.addRule(RelativeLayout.RIGHT_OF, 0);
            lp2.addRule(RelativeLayout.BELOW, R.id.rl_1);
            lp2.addRule(RelativeLayout.RIGHT_OF, R.id.rl_3);
            rlSlots.get(3).setLayoutParams(lp2);
        } else if (viewCount == 8) {
            //布局
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlSlots.get(2).getLayoutParams();
            // Eight slots: containers 3 and 4 sit right of container 1, with 3 below container 2
            // and 4 below 3, so they stack beside the large first slot.
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            lp.addRule(RelativeLayout.BELOW, R.id.rl_2);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.rl_1);
            rlSlots.get(2).setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rlSlots.get(3).getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, 0);
            lp2.addRule(RelativeLayout.RIGHT_OF, 0);
            lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            lp2.addRule(RelativeLayout.BELOW, R.id.rl_3);
            lp2.addRule(RelativeLayout.RIGHT_OF, R.id.rl_1);
            rlSlots.get(3).setLayoutParams(lp2);
        } else if (viewCount == 16) {
            //布局
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlSlots.get(2).getLayoutParams();
            // Sixteen slots: containers 3 and 4 are bottom-aligned with container 1 and placed
            // right of 2 and 3, which puts them in container 1's row.
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_1);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.rl_2);
            rlSlots.get(2).setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rlSlots.get(3).getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, 0);
            lp2.addRule(RelativeLayout.RIGHT_OF, 0);
            lp2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_1);
            lp2.addRule(RelativeLayout.RIGHT_OF, R.id.rl_3);
            rlSlots.get(3).setLayoutParams(lp2);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only overlays in state 1 that carry a did offer to stop watching. Confirming resets the
        // slot, sets the empty state and adds the camera to the pool with flg "0", so growing the
        // grid does not rebind it. The false return leaves the long press unconsumed, so the click
        // handler also runs on release and shows its connecting toast.
        final int flag = Integer.parseInt(v.getTag(R.id.mutl_iv_tag1).toString());
        if (flag == 1) {
            final String did = v.getTag(R.id.mutl_iv_tag2).toString();
            final int index = indexOfViewId(v.getId());
            if (!TextUtils.isEmpty(did)) {
                final MessageDialog dialog = new MessageDialog();
                dialog.show(this, getText(R.string.dialog_hint).toString(), "是否停止观看"
                        + HostFragment.findHost(this, did).name + "?",
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetSlot(did);
                                ivSlots.get(index).setVisibility(View.VISIBLE);
                                ivSlots.get(index).setImageResource(R.drawable.gl_no_cam);
                                ivSlots.get(index).setTag(R.id.mutl_iv_tag1, 2);
                                ivSlots.get(index).setTag(R.id.mutl_iv_tag2, null);

                                Map<String, String> cam = new HashMap<>();
                                cam.put("name", HostFragment.findHost(MultiViewActivity.this, did).name);
                                cam.put("did", did);
                                cam.put("flg", "0");
                                cam.put("glindex", String.valueOf(index));
                                selectedCameras.add(cam);
                                dialog.dismiss();
                            }
                        });
            }
        }
        return false;
    }
}
