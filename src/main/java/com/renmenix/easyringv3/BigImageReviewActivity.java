/*
 * Shows one remote image full size and lets the user save it as a JPEG. onCreate reads the image
 * key from the intent, shows its last path segment as the title, opens a loading dialog and sends
 * the stored token and the key through HttpTask. The reply comes back to responseHandler as a JSON
 * map, and a "0" status gives a signed URL that Glide loads into the image view. A save click
 * copies the view's drawing cache into drawingBitmap, writes it to the image cache folder and asks
 * the media scanner to index the file. onDestroy recycles that bitmap.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.ImageCacheDir;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 大图预览界面
 */
public class BigImageReviewActivity extends BaseShareActivity implements View.OnClickListener {

    private ImageView bigImageView;
    private TextView titleView;

    /**
     * Receives HttpTask replies, tagged with the request code in msg.what.
     */
    private Handler responseHandler;
    /**
     * Static, so one dialog slot is shared by every instance. It is nulled after dismiss so a
     * later reply does not dismiss it again.
     */
    private static CountdownLoadingDialog loadingDialog;

    /**
     * Matches the request code 0 given to HttpTask in onCreate.
     */
    private final int defaultIndex = 0;

    private DisplayMetrics displayMetrics;
    private int screenWidth = 0;

    /**
     * Null until a reply with status "0" arrives. cacheDrawingBitmap and saveImage do nothing
     * while it is null, so saving is impossible before the image URL is known.
     */
    private String signedUrl = null;

    /**
     * Snapshot of what the view draws at click time, at view size, not the downloaded file.
     */
    private Bitmap drawingBitmap = null;

    private String saveDirectory = ImageCacheDir.getImageDir();
    private LinearLayout maskLayout;

    /**
     * Set only when compress succeeds.
     */
    private String savedPath = null;


    public BigImageReviewActivity() {
        // Handler() with no Looper binds to the constructing thread, which is the main thread for
        // an activity, so handleMessage may touch views.
        responseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply that comes after the screen was left has nothing to show the picture in.
                if (isDestroyed()) return;
                // Replies with any other code are ignored, and the dialog stays open.
                if (msg.what == defaultIndex) {
                    if (msg.obj != null) {
                        String body = msg.obj.toString();
                        Gson gson = new Gson();
                        // Stays null when parsing throws, so neither status branch runs.
                        Map<String, String> aliMap = null;
                        try {
                            aliMap = gson.fromJson(body, new TypeToken<Map<String, String>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            // Not the server's reply, e.g. a proxy's error page.
                            ToastUtil.showToast(BigImageReviewActivity.this, BigImageReviewActivity.this.getString(R.string.sys_err));
                        }
                        if (aliMap != null) {
                            // NOTE 返回状态,0为成功
                            if ("0".equals(aliMap.get("status"))) {
                                signedUrl = aliMap.get("signurl");

                                // Nothing is written to disk for this URL. The placeholder shows
                                // until the load finishes, and dontAnimate skips the fade-in.
                                Glide.with(BigImageReviewActivity.this).load(signedUrl).dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.mipmap.markt_dan_default).into(bigImageView);
                            } else {
                                // NOTE 出错信息
                                ToastUtil.showToast(BigImageReviewActivity.this, aliMap.get("result"));
                            }
                        }
                    } else {
                        ToastUtil.showToast(BigImageReviewActivity.this, BigImageReviewActivity.this.getString(R.string.sys_err));
                    }
                    // Runs for every code-0 reply: success, error status or empty message.
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        };
    }

    /**
     * 获取且缓存图片的绘图
     */
    private void cacheDrawingBitmap() {
        // Builds the snapshot only once the signed URL is set, and reuses the existing bitmap
        // unless it was recycled. getDrawingCache can return null, which onClick checks.
        if (null != signedUrl && (null == drawingBitmap || drawingBitmap.isRecycled())) {
            bigImageView.setDrawingCacheEnabled(true);
            drawingBitmap = bigImageView.getDrawingCache();
        }
    }

    @Override
    public void onClick(View view) {
        // The snapshot is taken before the id check, so any click routed here fills the cache.
        this.cacheDrawingBitmap();
        if (null == drawingBitmap) {
            return;
        }
        if (view.getId() == R.id.tv_save_photo) {
            // NOTE 保存
            this.saveImage(1);
            // Asks the media scanner to index the file at savedPath so galleries can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedPath)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_big_image);
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigImageReviewActivity.this.finish();
            }
        });
        // The "key" extra is required here. The title is the text after the last "/":
        // "album/pic/a.jpg" gives "a.jpg", and a key without "/" gives lastIndexOf -1 + 1 = 0, so
        // the whole key.
        String imgKey = this.getIntent().getStringExtra("key");
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(imgKey.substring(imgKey.lastIndexOf("/") + 1));

        maskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        bigImageView = (ImageView) findViewById(R.id.iv_big);

        // NOTE 去获取图片url
        loadingDialog = new CountdownLoadingDialog(this, this.getString(R.string.dialog_loading), false);
        loadingDialog.show();
        // 从本地SharePreference获取accesstoken
        String accesstoken = CommUtil.getStringPref(this, "token");
        Map<String, String> signParams = new HashMap<String, String>();
        signParams.put("token", accesstoken);
        signParams.put("key", imgKey);
        signParams.put("m3u8flg", "1");

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "http://app.example/alioss/geturl.html");

        // Code 0 makes the reply arrive with what 0. urlMap carries the endpoint and signParams
        // carries the request fields.
        new HttpTask(responseHandler, 0).execute(urlMap, signParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected void onDestroy() { // 释放绘图缓存
        super.onDestroy();
        // Recycles only a live bitmap, after super.onDestroy, then turns the view's drawing cache
        // off.
        if (null != drawingBitmap && !drawingBitmap.isRecycled()) {
            drawingBitmap.recycle();
            bigImageView.setDrawingCacheEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The share item is consumed here with no further action; other items go to the
        // superclass.
        if (id == R.id.action_share) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * NOTE 保存图片
     *
     * @param flag 为1则显示"成功" 或 "失败"的Toast消息
     */
    public void saveImage(int flag) {
        // When signedUrl is null the method returns silently, even with flag 1.
        if (null != signedUrl) {
            // The name is the current time in milliseconds, for example 1700000000000.jpg, so two
            // saves in the same millisecond use the same file.
            File foFile = new File(saveDirectory, new Date().getTime() + ".jpg");
            if (null != drawingBitmap && !drawingBitmap.isRecycled()) {
                FileOutputStream foStream = null;
                try {
                    foStream = new FileOutputStream(foFile);
                    // Quality 100 is the highest JPEG setting. compress returns false when
                    // encoding fails, which leaves savedPath unchanged.
                    if (drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, foStream)) {
                        savedPath = foFile.getPath();
                        if (flag == 1) {
                            ToastUtil.showToast(BigImageReviewActivity.this, getString(R.string.save_success));
                        }
                    } else {
                        if (flag == 1) {
                            ToastUtil.showToast(BigImageReviewActivity.this, getString(R.string.save_fail));
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (flag == 1) {
                        ToastUtil.showToast(BigImageReviewActivity.this, getString(R.string.save_fail));
                    }
                } finally {
                    // The stream is closed whether compress succeeded, failed or threw. A close
                    // error is only logged.
                    if (null != foStream) {
                        try {
                            foStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Any flag other than 1 suppresses every toast, including this failure one.
                if (flag == 1) {
                    ToastUtil.showToast(BigImageReviewActivity.this, getString(R.string.save_fail));
                }
            }
        }
    }

}
